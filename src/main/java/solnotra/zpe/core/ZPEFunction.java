/*
 * Runs one function of the interpreted language and acts as the variable scope for its body. Name
 * lookups go from locals to parameters, then to the parent container, and only when there is no
 * parent to the globals kept by the ZenithEngine. Writes follow a similar path, but a new name
 * lands in the locals. run pushes the function on the call stack, walks its AST statement chain
 * through traverse and inner_traverse, copies by-reference parameters back to the caller, and
 * clears the per-call maps. Return and break travel as the flags mustReturn and break_exp, shared
 * by every nested traverse of one run, so each caller must fill parameterMap and references again
 * before each run.
 */
package solnotra.zpe.core;

import solnotra.zpe.HelperFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import static solnotra.zpe.core.YASSByteCodes.*;

public class ZPEFunction implements VariableContainer, Serializable
{


    private static final long serialVersionUID = -850016119239300066L;
    /**
     * Lookups and writes that miss this function go here first, and globals are used only when it
     * is null.
     */
    VariableContainer parent = null;
    int module = -1;
    int scope = 0;
    /**
     * An empty name marks an anonymous function, which toString reports as such.
     */
    String name = "";
    /**
     * Locals are stored wrapped in ZPEVariable and unwrapped by getVariable, while parameterMap
     * holds raw values.
     */
    Map<String, ZPEVariable> localVariableMap = new HashMap<>();
    Map<String, Object> parameterMap = new HashMap<>();
    /**
     * Keeps declaration order, which a map cannot, and is not cleared by run_backend.
     */
    ArrayList<String> parameterNames = new ArrayList<>();
    /**
     * A FUNCTION declaration passes this same map object to the function it creates, so every
     * function declared in one body shares one map.
     */
    Map<String, ZPEFunction> localFunctionMap = new HashMap<>();
    /**
     * By-reference parameters of this call, each with the caller's variable that receives its last
     * value when the call ends.
     */
    Map<String, String> references = new HashMap<>();
    String documentation = "";
    /**
     * Head of the body's statement chain, linked through right; run_backend skips the walk when it
     * is null.
     */
    AST code;
    /**
     * The FUNCTION node that declared this function, when it was made by a declaration in
     * inner_traverse.
     */
    AST function_basic;
    /**
     * Reset to "" at the start of each run, so a body that never reaches RETURN yields "".
     */
    private Object lastReturn = "";
    private boolean mustReturn = false, break_exp = false;
    /**
     * Zero runs the body on the calling thread; any other value makes run start a new thread.
     */
    int threaded = 0;
    private ZenithEngine zx;

    @Override
    public String toString()
    {
        if (name.equals(""))
        {
            return "Anonymous function";
        }
        return "Function: " + name;
    }

    ZPEFunction(String n, AST c, ZenithEngine z)
    {
        name = n;
        code = c;
        zx = z;
    }

    @Override
    public boolean hasVariable(String n)
    {
        // Locals, parameters and the parent are checked, not globals.
        return (localVariableMap.containsKey(n) || parameterMap.containsKey(n) || parent != null && parent.hasVariable(n));
    }

    //TODO: Take into account scope when removing variables...

    @Override
    public void removeVariable(String n)
    {
        // Removes from the nearest scope holding the name: a local, then a parameter; globals are
        // consulted only when there is no parent.
        if (localVariableMap.containsKey(n))
        {
            localVariableMap.remove(n);
        }
        else if (parameterMap.containsKey(n))
        {
            parameterMap.remove(n);
        }
        else
        {
            if (parent != null)
            {
                if (parent.hasVariable(n))
                {
                    parent.removeVariable(n);
                }
            }
            else
            {

                if (zx.interpreter_global_variable_exists(n))
                {
                    zx.interpreter_remove_global_variable(n);
                }
            }
        }
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void addVariable(String n, Object value)
    {
        // An existing local is replaced with a fresh ZPEVariable, so the stored value is never
        // changed in place.
        if (localVariableMap.containsKey(n))
        {
            localVariableMap.put(n, new ZPEVariable(value, 0, 0));
        }
        else if (parameterMap.containsKey(n))
        {
            // The parameter moves into localVariableMap so each name lives in only one map.
            parameterMap.remove(n);
            localVariableMap.put(n, new ZPEVariable(value, 0, 0));
        }
        else
        { //not in this function at all, must create
            // A name the parent holds is written there, so an outer variable keeps the new value
            // after this call ends.
            if (parent != null && parent.hasVariable(n))
            { // not in the function, but in parent function
                parent.addVariable(n, new ZPEVariable(value, 0, 0));
            }
            else if (zx.interpreter_global_variable_exists(n))
            {//not in parent function but in global

                // A known global is overwritten through the engine instead of being shadowed by a
                // local.
                zx.interpreter_add_global_variable(n, value, 0);
            }
            else
            { //not in parent and not global, create new
                localVariableMap.put(n, new ZPEVariable(value, 0, 0));
            }
        }
    }

    @Override
    public Object getVariable(String n)
    {
        if (localVariableMap.containsKey(n))
        {//function
            return localVariableMap.get(n).getValue();
        }

        if (parameterMap.containsKey(n))
        {
            return parameterMap.get(n);
        }

        // With a parent, the result is whatever the parent finds, so globals are reached only
        // through the parent's own lookup.
        if (parent != null)
        {//parent function
            return parent.getVariable(n);
        }

        if (zx.interpreter_global_variable_exists(n))
        {//global variable
            return zx.interpreter_get_global_variable(n);
        }
        // The engine's shared Undefined is returned on every miss, so callers can compare with it.
        return zx.UNDEFINED;

    }

    /**
     * Only the unthreaded path gives the caller a value; the threaded path returns null at once,
     * and the result of its run_backend is dropped.
     */
    Object run()
    {
        if (threaded == 0)
        {
            return run_backend();
        }
        new Thread(new run_thread()).start();

        return null;
    }

    class run_thread implements Runnable
    {

        @Override
        public void run()
        {
            run_backend();
        }

    }

    /**
     * Runs one call: it checks depth, pushes this function, walks the body, pops, copies
     * references back and clears per-call state. If traverse throws, the exception leaves right
     * after the pop, so neither the copy-back nor the clearing below happens.
     */
    private Object run_backend()
    {
        // Cleared here and not when the call ends, so a flag left by the previous run cannot stop
        // this body before its first statement.
        mustReturn = false;
        Stack<ZPEFunction> callStack = zx.callStack.get();
        // More than 2500 frames already on this stack ends the whole process through System.exit,
        // so nothing after this check runs on that path.
        if (callStack.size() > 2500)
        {
            zx.Print("Function call limit reached");
            System.exit(-1);
        }
        else
        {
            lastReturn = "";
            callStack.push(this);
            try
            {
                if (code != null)
                {
                    traverse(code);
                }
            }
            finally
            {
                callStack.pop();//this pops the newly added signature from the callstack, also after an error
            }
            // Must run before parameterMap and localVariableMap are cleared, because getVariable
            // reads the final value from them. It runs after the pop, so the target is whatever
            // zx.getCurrentFunction returns once this frame is gone.
            for (Map.Entry<String, String> r : references.entrySet())
            {
                zx.getCurrentFunction().addVariable(r.getValue(), getVariable(r.getKey()));
            }
        }

        // Values are cleared after each run while parameterNames is kept, so the names survive
        // between calls but every call must fill parameterMap and references again, including the
        // empty defaults set when the function was declared.
        parameterMap.clear();
        localVariableMap.clear();
        references.clear();

        return lastReturn;
    }

    void PrintStack()
    {
        for (StackTraceElement o : Thread.currentThread().getStackTrace())
        {
            zx.Print(o.getMethodName());
        }
    }

    /**
     * Returns the value of the last statement it ran, which is null for most node types and the
     * returned value for RETURN.
     */
    Object traverse(AST code)
    {

        Object last = null;
        AST current = code;
        while (current != null)
        {
            // Once a return has set mustReturn, or a break has set break_exp, each enclosing
            // traverse in this function stops before its next statement and unwinds to the loop.
            if (mustReturn || break_exp)
            {
                return last;
            }
            last = inner_traverse(current);
            // Sibling statements are linked by right, so the walk follows that link until it
            // reaches null.
            current = current.right;
        }

        return last;
    }

    private Object inner_traverse(AST node)
    {
        // A statement reached after a return in this run does nothing and hands back the value
        // already returned.
        if (mustReturn)
        {
            return lastReturn;
        }

        switch (node.type)
        {
            // A NAME node used as a statement is a call: it is evaluated for its effects and the
            // result is discarded.
            case NAME:
            {
                zx.interpeter_evaluate_function(node);
                break;
            }

            case FUNCTION:
            {
                //declares a local function with its parameter names
                ZPEFunction f = new ZPEFunction(node.id, node.left, zx);
                // The constructor and this declaration leave f.parent null, so lookups from the
                // new function that miss its own maps go straight to globals and not to this
                // function's locals.
                f.function_basic = node;
                // It sees this function's local functions, so it can call itself and its siblings.
                f.localFunctionMap = localFunctionMap;
                // Parameter names come from the chain in node.value, linked by right; each entry's
                // name is the id of its AST value when it has one, otherwise its own id.
                AST cnode = (AST) node.value;
                boolean working = true;
                while (working)
                {
                    if (cnode != null)
                    {
                        // An empty parameter list is a lone node with no value: one parameter named "".
                        String id = cnode.value instanceof AST ? ((AST) cnode.value).id : cnode.id;
                        // Each parameter starts with the value "", which a call is expected to
                        // replace.
                        f.parameterMap.put(id, "");
                        f.parameterNames.add(id);
                    }
                    if (cnode.right != null)
                    {
                        cnode = cnode.right;
                    }
                    else
                    {
                        working = false;
                    }
                }

                // Declaring a name that already exists replaces the earlier function in the shared
                // map.
                localFunctionMap.put(node.id, f);
                break;
            }

            case ASSIGN:
            {

                Object value = null;
                // A String value is a literal stored as is, an AST value is evaluated in this
                // scope, and any other value leaves null as the assigned value.
                if (node.value instanceof String)
                {
                    value = node.value;
                }
                else if (node.value instanceof AST)
                {
                    value = zx.interpreter_get_value((AST) node.value, this);
                }

                addVariable(node.id, value);
                break;
            }

            case IF:
            {
                //if statement with optional else-if and else branches
                AST n = (AST) node.value;
                // The condition is evaluated and then turned to a boolean by ToBoolean; only when
                // it is true does node.left run, and the whole else chain is then skipped.
                boolean eval = HelperFunctions.ToBoolean(zx.LAMP.lamp_evaluate_expressions(n));
                if (eval)
                {
                    traverse(node.left);
                    break;
                }

                if (node.middle != null)
                {
                    // node.middle holds the else chain: ELSEIF nodes linked by right, each with
                    // its condition in value and its body in left.
                    AST cur = node.middle;
                    while (cur != null)
                    {
                        // The first node in the chain that is not ELSEIF is the last branch and
                        // ends the search.
                        if (cur.type != ELSEIF)
                        {
                            traverse(cur);
                            break;
                        }

                        AST v = (AST) cur.value;

                        if (HelperFunctions.ToBoolean(zx.LAMP.lamp_evaluate_expressions(v)))
                        {
                            traverse(cur.left);
                            break;
                        }
                        cur = cur.right;
                    }
                }

                break;
            }

            case WHEN:
            {
                //switch statement
                String v = node.value.toString();
                // The subject is first substituted through the engine and then passed through
                // RemoveExcessDecimalPoints. The matching below is a plain string comparison
                // against each label's value text, which is not substituted.
                String c = zx.interpreter_substitute(v).toString();
                c = HelperFunctions.RemoveExcessDecimalPoints(c);

                boolean go_otherwise = true;

                AST cur = node.left;
                while (cur != null)
                {
                    // Only IS nodes are case labels; any other node in the chain is skipped.
                    if (cur.type != IS)
                    {
                        cur = cur.right;
                        continue;
                    }
                    // The first matching label wins with no fall-through.
                    if (cur.value.toString().equals(c))
                    {
                        go_otherwise = false;
                        traverse(cur.left);
                        break;
                    }

                    cur = cur.right;
                }

                // node.middle is the otherwise branch and runs only when no label matched.
                if (go_otherwise)
                {
                    if (node.middle != null)
                    {
                        traverse(node.middle);
                    }

                }
                // Cleared so a break leaves only this switch and not the loop or function around it.
                break_exp = false;
                break;

            }

            case WHILE:
            {
                //while loop
                AST n = (AST) node.value;
                boolean eval = true;
                // The body's own traverse stops at a return or break, and these checks then end
                // the loop before the condition is evaluated again.
                while (eval && !mustReturn && !break_exp)
                {
                    // The condition is tested before each pass, so a false condition at the start
                    // runs the body zero times.
                    eval = HelperFunctions.ToBoolean(zx.LAMP.lamp_evaluate_expressions(n));
                    if (!eval)
                    {
                        break;
                    }
                    if (node.left != null)
                    {
                        traverse(node.left);
                    }

                }
                // A break ends only the innermost loop, because the flag is cleared here before
                // the enclosing statements continue.
                break_exp = false;
                break;
            }

            case UNTIL:
            {
                //loops while the condition is false
                AST n = (AST) node.value;
                boolean eval = false;
                // Mirror of WHILE: it stops as soon as the condition is true, which may happen
                // before the first pass.
                while (!eval && !mustReturn && !break_exp)
                {
                    eval = HelperFunctions.ToBoolean(zx.LAMP.lamp_evaluate_expressions(n));
                    if (eval)
                    {
                        break;
                    }
                    if (node.left != null)
                    {
                        traverse(node.left);
                    }

                }
                break_exp = false;
                break;
            }

            case FOR:
            {
                //for loop
                String id = node.middle.left.id;
                // The counter is removed after the loop only if it was not already a local here. A
                // counter found in the parent or among globals is written there and keeps its
                // final value.
                boolean delete_after = true;
                if (this.localVariableMap.containsKey(id))
                {
                    delete_after = false;
                }

                // node.middle.left is the initialiser: an ASSIGN node runs as a statement, and any
                // other node is evaluated against zx.getCurrentFunction() and stored under the
                // counter's name.
                if (node.middle.left.type == ASSIGN)
                {
                    traverse(node.middle.left);
                }
                else
                {
                    addVariable(id, zx.interpreter_get_value(node.middle.left, zx.getCurrentFunction()));
                }

                boolean single_number_increment = false;
                int inc = 0;
                // A non-AST node.value is an inclusive upper bound given as text; an AST
                // node.value is a condition to test before each pass.
                if (!(node.value instanceof AST))
                {
                    //here we have a simple counter like: for $i = 0 to 100

                    int value = HelperFunctions.StringToInteger(getVariable(id).toString());

                    // inc is still 0 on this path, so this line only turns the start value into an
                    // integer and stores it.
                    value = HelperFunctions.StringToInteger("" + value) + inc;
                    addVariable(id, value);
                    int max = HelperFunctions.StringToInteger(node.value.toString());

                    // The bound is inclusive. For "for $i = 0 to 3" the body runs with 0, 1, 2 and
                    // 3, and 4 is stored before the test fails.
                    while (value <= max)
                    {

                        if (mustReturn)
                        {
                            break;
                        }

                        // The body is the chain that starts at node.left.right, so node.left must
                        // not be null.
                        if (node.left.right != null)
                        {
                            traverse(node.left.right);
                        }

                        // The break check comes after the body and clears the flag itself, so the
                        // counter is not stepped on the pass that broke.
                        if (break_exp)
                        {
                            break_exp = false;
                            break;
                        }

                        value++;
                        addVariable(id, value);
                    }
                }
                else
                {
                    //single_number_increment specifies whether, at the end of the iteration, the counter should just be incremented or assessed again
                    if (node.middle.value instanceof String)
                    {
                        single_number_increment = true;
                        inc = HelperFunctions.StringToInteger(node.middle.value.toString());
                    }
                    AST condexp = (AST) node.value;
                    boolean eval = true;

                    while (eval && !mustReturn)
                    {

                        // With a step of "2", a start of 0 and a condition such as $i < 5, the
                        // body runs with 0, 2 and 4, then 6 is stored and the loop ends.
                        eval = HelperFunctions.ToBoolean(zx.LAMP.lamp_evaluate_expressions(condexp));
                        if (!eval)
                        {
                            break;
                        }

                        if (node.left.right != null)
                        {
                            traverse(node.left.right);
                        }

                        if (break_exp)
                        {
                            break_exp = false;
                            break;
                        }

                        //the counter is stepped by a fixed amount
                        if (single_number_increment)
                        {
                            // The counter is read back after the body, so a change the body makes
                            // to it carries into the next step.
                            int value = HelperFunctions.StringToInteger(getVariable(id).toString());
                            value = HelperFunctions.StringToInteger("" + value) + inc;
                            addVariable(id, value);
                        }
                        else
                        {
                            traverse((AST) node.middle.value);
                        }
                    }
                }

                // Only localVariableMap is checked, so a counter that lives in the parent or among
                // globals is never removed here.
                if (localVariableMap.containsKey(id))
                {
                    if (delete_after)
                    {
                        localVariableMap.remove(id);
                    }

                }
                break;
            }

            // Pre and post forms do the same thing as statements: the stored value becomes its
            // integer form plus one, and no value is given back.
            case POST_INCREMENT:
            {

                String id = node.id;

                Object value = getVariable(id);
                value = HelperFunctions.StringToInteger(value.toString()) + 1;
                addVariable(id, value);
                break;
            }

            case PRE_INCREMENT:
            {
                String id = node.id;

                Object value = getVariable(id);
                value = HelperFunctions.StringToInteger(value.toString()) + 1;
                addVariable(id, value);
                break;
            }

            case POST_DECREMENT:
            {

                String id = node.id;

                Object value = getVariable(id);
                value = HelperFunctions.StringToInteger(value.toString()) - 1;
                addVariable(id, value);
                break;
            }

            // Like the increments, the stored value becomes its integer form minus one.
            case PRE_DECREMENT:
            {
                String id = node.id;

                Object value = getVariable(id);
                value = HelperFunctions.StringToInteger(value.toString()) - 1;
                addVariable(id, value);
                break;
            }

            // The arithmetic is done in double, so the result is stored as a Double even for whole
            // numbers; for example 5 plus an INT node of 2 stores 7.0.
            case INCREMENT:
            {
                String id = node.id;

                Object value = getVariable(id);
                double inc = 0.0;
                AST val = (AST) node.value;

                // INT or DOUBLE nodes are read directly from their value text; anything else is
                // evaluated in this function first.
                if (val.type == INT || val.type == DOUBLE)
                {
                    inc = HelperFunctions.StringToDouble(val.value.toString());
                }
                else
                {
                    inc = HelperFunctions.StringToDouble(zx.interpreter_get_value(val, this).toString());
                }

                value = HelperFunctions.StringToDouble(value.toString()) + inc;
                addVariable(id, value);
                break;
            }

            // Mirrors INCREMENT with subtraction, so the result is again a Double.
            case DECREMENT:
            {
                String id = node.id;

                Object value = getVariable(id);
                double inc = 0.0;
                AST val = (AST) node.value;

                if (val.type == INT || val.type == DOUBLE)
                {
                    inc = HelperFunctions.StringToDouble(val.value.toString());
                }
                else
                {
                    inc = HelperFunctions.StringToDouble(zx.interpreter_get_value(val, this).toString());
                }

                value = HelperFunctions.StringToDouble(value.toString()) - inc;
                addVariable(id, value);
                break;
            }

            case DO:

            {
                //body runs first, then repeats while the condition is true
                AST n = (AST) node.value;
                // The body always runs at least once, because eval starts false and the condition
                // is checked only after the body; eval is true once the condition is false.
                boolean eval = false;
                while (!eval && !mustReturn && !break_exp)
                {

                    if (node.left != null)
                    {

                        traverse(node.left);
                    }
                    // The condition is negated because eval means stop here, so the loop repeats
                    // while the condition holds.
                    eval = !HelperFunctions.ToBoolean(zx.LAMP.lamp_evaluate_expressions(n));
                }
                break_exp = false;
                break;
            }

            // node.left holds the header: the loop variable's name is in its middle node's value,
            // and the source of the items is its left node, chosen by type below. The body is
            // node.middle, and a break is checked before each item.
            case EACH:
            {
                //for each loop
                AST assign = node.left;
                String id = assign.middle.value.toString();
                // The loop variable is removed afterwards only if it did not exist before the loop.
                boolean delete_after = getVariable(id) == zx.UNDEFINED;

                // The variable's name is substituted through the engine, and any Iterable result
                // is looped over; a value of any other type runs the body zero times.
                if (assign.left.type == VAR)//ie when a variable in the form of a string
                {
                    String s = assign.left.id;
                    Object o = zx.interpreter_substitute(s);
                    if (o instanceof Iterable)
                    {
                        Iterable<?> arr = (Iterable) o;
                        for (Object ob : arr)
                        {
                            if (break_exp)
                            {
                                break;
                            }

                            addVariable(id, ob);
                            if (node.middle != null)
                            {
                                traverse(node.middle);
                            }
                        }
                    }
                }
                else if (assign.left.type == LIST)
                {//ie a literal list like [1, 2, 3, 4, 5]
                    // The literal list is evaluated in this scope and cast to Iterable.
                    Iterable<?> value = (Iterable) zx.interpreter_get_value((AST) assign.left.value, this);
                    for (Object ob : value)
                    {
                        if (break_exp)
                        {
                            break_exp = false;
                            break;
                        }

                        addVariable(id, ob);
                        if (node.middle != null)
                        {
                            traverse(node.middle);
                        }
                    }
                }
                else if (assign.left.type == ACCESSOR)
                {
                    // An accessor result and the NAME call result below are looped over only when
                    // they are a ZPEList; anything else is skipped.
                    Object o = zx.interpreter_accessor_evaluate((AST) assign.left.value);
                    if (o instanceof ZPEList)
                    {
                        ZPEList arr = (ZPEList) o;
                        for (Object ob : arr)
                        {
                            if (break_exp)
                            {
                                break_exp = false;
                                break;
                            }

                            addVariable(id, ob);
                            if (node.middle != null)
                            {
                                traverse(node.middle);
                            }
                        }
                    }
                }
                else if (assign.left.type == NAME)
                {
                    Object o = zx.interpeter_evaluate_function((AST) assign.left.value);
                    if (o instanceof ZPEList)
                    {
                        ZPEList arr = (ZPEList) o;
                        for (Object ob : arr)
                        {
                            if (break_exp)
                            {
                                break_exp = false;
                                break;
                            }

                            addVariable(id, ob);
                            if (node.middle != null)
                            {
                                traverse(node.middle);
                            }
                        }
                    }
                }
                else if (assign.left.type == FUNCTION)
                {
                    // An inline anonymous function: n.left is its body, n.value its parameter
                    // chain and n.middle its argument expressions, matched by position.
                    AST n = (AST) assign.left.value;
                    ZPEFunction f = new ZPEFunction("", n.left, zx);
                    AST cnode = (AST) n.value;
                    AST midNode = n.middle;

                    while (true)
                    {

                        // A parameter with no matching argument receives the text "null".
                        // Arguments left over after the parameter chain ends are never evaluated.
                        Object value = "null";
                        if (midNode != null)
                        {
                            // Arguments are evaluated against zx.getCurrentFunction() rather than
                            // this function.
                            value = zx.interpreter_get_value(midNode, zx.getCurrentFunction());
                            midNode = midNode.right;
                        }
                        if (cnode != null)
                        {
                            String pid = cnode.value instanceof AST ? ((AST) cnode.value).id : cnode.id;
                            f.parameterMap.put(pid, value);
                            f.parameterNames.add(pid);
                        }
                        if (cnode.right != null)
                        {
                            cnode = cnode.right;
                        }
                        else
                        {
                            break;
                        }
                    }

                    // threaded is 0 for a new ZPEFunction, so this run is synchronous and returns
                    // the function's result.
                    Object o = f.run();
                    if (o instanceof ZPEList)
                    {
                        ZPEList arr = (ZPEList) o;
                        for (Object ob : arr)
                        {
                            if (break_exp)
                            {
                                break_exp = false;
                                break;
                            }

                            addVariable(id, ob);
                            if (node.middle != null)
                            {
                                traverse(node.middle);
                            }
                        }
                    }

                }
                // Runs after every source branch, including the ones whose value was not iterable,
                // so a name created only for the loop does not outlive it.
                if (delete_after)
                {
                    removeVariable(id);
                }
                // Cleared so a break leaves only this loop, also when it came in the last pass.
                break_exp = false;
                break;
            }

            // The accessor is evaluated only for its effects, and the result is discarded.
            case ACCESSOR:
            {
                zx.interpreter_accessor_evaluate(node);
                break;
            }

            case DOT:
            {
                // Only a variable holding a ZPEObject is changed; any other value, or a missing
                // name, leaves everything as it was.
                Object current = this.getVariable(node.id);
                if (current != null)
                {
                    if (current instanceof ZPEObject)
                    {
                        ZPEObject zobj = (ZPEObject) current;
                        // Evaluating the DOT node gives back an AST, which is then evaluated in
                        // this scope to get the value to store.
                        AST item = (AST) zx.interpreter_get_value(node, this);

                        Object value = zx.interpreter_get_value(item, this);

                        // The member's name is the id of node.value, and the object's own
                        // addVariable decides where it is stored.
                        zobj.addVariable(((AST) node.value).id, value);
                    }
                }
                break;
            }

            case LAMBDA_CALL:
            {
                String id = node.id;
                // The variable must hold a ZPEFunction; the cast below relies on
                // interpreter_throw_error not returning normally for anything else.
                Object v = this.getVariable(id);
                if (!(v instanceof ZPEFunction))
                {
                    zx.interpreter_throw_error("Variable not of type FUNCTION in LAMBDA_CALL");
                }
                ZPEFunction f = (ZPEFunction) v;
                ArrayList<Object> q = zx.interpreter_generate_parameters((AST) node.value);
                // The call gets the function's own parent rather than this function, and its
                // result is discarded.
                zx.interpreter_run_copy(f, q.toArray(), (AST) node.value, f.parent);
                break;
            }

            case CUSTOM_MODULE:

                // The module is found by node.id and walks node.value itself with access to the
                // engine.
                zx.custom_modules.get(node.id).Traverse(zx, (AST) node.value);

                break;

            case TRY:
            {
                //try statement
                AST good_path = node.left;
                AST bad_path = node.middle;

                // With no catch variable the name is "", and the error message is still written
                // under that name.
                String id = "";
                if (node.value != null)
                {
                    id = node.value.toString();
                }
                //here we're going to store the previous state of $id in case, when we run the error

                Object temp_value = null;
                boolean reset_after = false;

                // A value the name already has is saved before the body runs, so it can be put
                // back after the error handler.
                if (this.getVariable(id) != zx.UNDEFINED)
                {
                    temp_value = this.getVariable(id);
                    reset_after = true;
                }

                try
                {
                    if (good_path != null)
                    {
                        traverse(good_path);
                    }

                }
                catch (Exception e)
                {

                    //run the bad path
                    addVariable(id, e.getMessage());

                    if (bad_path != null)
                    {
                        traverse(bad_path);
                    }
                    // The catch variable is restored or removed only on the error path; a body
                    // that finishes normally leaves the variable untouched.
                    if (reset_after)
                    {
                        addVariable(id, temp_value);
                    }
                    else
                    {
                        removeVariable(id);
                    }
                }
                break;
            }

            case RETURN:
            {
                //return
                Object value = zx.LAMP.lamp_evaluate_expressions(node.left);
                // lastReturn becomes the result of run_backend, and mustReturn makes every
                // enclosing traverse of this run stop.
                lastReturn = value;
                mustReturn = true;
                return value;
            }

            case BREAK:
            {
                //break
                break_exp = true;
                return null;
            }

            case INDEX_SET:
            {
                //assigns a value at an index of a list or associative array

                Object value = null;
                // As with ASSIGN, a String is stored as a literal, an AST is evaluated, and any
                // other value stores null.
                if (node.value instanceof String)
                {
                    value = node.value;
                }
                else if (node.value instanceof AST)
                {
                    value = zx.interpreter_get_value((AST) node.value, this);
                }

                // node.left names the container variable, and its value holds the index, either as
                // an expression or as a raw value.
                Object current = this.getVariable(node.left.id);

                // A list index is turned to an integer, while an associative array key is kept as
                // the object given; a variable of any other type is left unchanged.
                if (current instanceof ZPEList)
                {
                    ZPEList l = (ZPEList) current;
                    Object index = 0;
                    if (node.left.value instanceof AST)
                    {
                        index = zx.interpreter_get_value((AST) node.left.value, this);
                    }
                    else
                    {
                        index = node.left.value;
                    }

                    int i = HelperFunctions.StringToInteger(index.toString());
                    // With Main.SAFETY on, the list is padded with UNDEFINED up to the index. For
                    // example, a list of size 2 set at index 4 gains three UNDEFINED entries,
                    // reaching size 5, before index 4 is set.
                    if (Main.SAFETY)
                    {
                        while (i + 1 > l.size())
                        {
                            l.add(zx.UNDEFINED);
                        }
                    }
                    l.set(i, value);
                    // The same list object is assigned back under its name, following the usual
                    // scope rules of addVariable.
                    this.addVariable(node.left.id, l);
                }
                else if (current instanceof ZPEAssociativeArray)
                {
                    ZPEAssociativeArray l = (ZPEAssociativeArray) current;
                    Object index = 0;
                    if (node.left.value instanceof AST)
                    {
                        index = zx.interpreter_get_value((AST) node.left.value, this);
                    }
                    else
                    {
                        index = node.left.value;
                    }
                    l.put(index, value);
                    this.addVariable(node.left.id, l);
                }
                break;
            }
            // Node types with no case here do nothing as statements.
            default:
                break;
        }
        return null;
    }
}
