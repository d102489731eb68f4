package solnotra.zpe.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * A structure instance, object literal or included library: named members (fields as "$x",
 * methods by bare name) that the accessor operator reads, writes and calls.
 */
public class ZPEObject implements VariableContainer, Serializable {

    private static final long serialVersionUID = -6032719185532417340L;
    String id = "";
    HashMap<String, ZPEVariable> variables = new HashMap<>();
    byte scope = 2;
    int module = -1;
    /**
     * The scope the object was made in, asked for names that are not members.
     */
    private transient VariableContainer parent;
    private transient ZenithEngine zx;

    ZPEObject(ZenithEngine z) {
        zx = z;
    }

    ZPEObject(ZPEFunction parent, ZenithEngine z) {
        this(z);
        this.parent = parent;
    }

    ZPEObject(String id, ZPEFunction parent, ZenithEngine z) {
        this(parent, z);
        this.id = id;
    }

    @Override
    public String toString() {
        return "Object: " + id;
    }

    /**
     * The key under which a member is held: the name as written, or the same name with or without
     * its "$", so $o->x and $o->$x reach the same member.
     */
    private String key(String n) {
        if (variables.containsKey(n)) {
            return n;
        }
        String other = n.startsWith("$") ? n.substring(1) : "$" + n;
        return variables.containsKey(other) ? other : n;
    }

    @Override
    public Object getVariable(String n) {
        ZPEVariable v = variables.get(key(n));
        if (v != null) {
            return v.getValue();
        }
        if (parent != null) {
            return parent.getVariable(n);
        }
        if (zx.interpreter_global_variable_exists(n)) {
            return zx.interpreter_get_global_variable(n);
        }
        return zx.UNDEFINED;
    }

    @Override
    public void addVariable(String n, Object value) {
        variables.put(key(n), new ZPEVariable(value));
    }

    @Override
    public void removeVariable(String n) {
        variables.remove(key(n));
    }

    @Override
    public boolean hasVariable(String n) {
        return variables.containsKey(key(n));
    }

    /**
     * Evaluates the member part of an accessor node (node.value) against this object.
     */
    Object interpreter_accessor_evaluate_inner(AST node) {
        AST m = (AST) node.value;
        switch (m.type) {
            case VAR: {
                ZPEVariable v = variables.get(key(m.id));
                return v == null ? zx.UNDEFINED : v.getValue();
            }
            case ASSIGN: {
                Object v = zx.interpreter_get_value((AST) m.value, zx.getCurrentFunction());
                addVariable(m.id, v);
                return v;
            }
            case NAME:
            case LAMBDA_CALL: {
                if (m.chained) {
                    // $o->$l.f(): the receiver is read from this object, the arguments follow it.
                    AST receiver = (AST) m.value;
                    ArrayList<Object> q = new ArrayList<>();
                    q.add(zx.interpreter_get_value(receiver, this));
                    if (receiver.right != null) {
                        q.addAll(zx.interpreter_generate_parameters(receiver.right));
                    }
                    return zx.interpreter_evaluate_function(m.id, q.toArray(), true, receiver);
                }
                Object member = getVariable(m.id);
                // Under case_insensitive_compile a structure's methods are held by their folded names.
                if (!(member instanceof ZPEFunction) && zx.caseInsensitive) {
                    member = getVariable(m.id.toLowerCase());
                }
                if (!(member instanceof ZPEFunction)) {
                    return zx.UNDEFINED;
                }
                // A fresh copy runs in this engine with the object as its parent, so this-> and
                // the members are reached from the method's body.
                Object[] parameters = zx.interpreter_generate_parameters((AST) m.value).toArray();
                return zx.interpreter_run_copy((ZPEFunction) member, parameters, (AST) m.value, this);
            }
            case ACCESSOR: {
                // The middle of a chain is read from this object; a call there runs as its method.
                AST middle = new AST();
                middle.value = m.middle;
                Object inner = m.middle.type == VAR ? zx.interpreter_get_value(m.middle, this) : interpreter_accessor_evaluate_inner(middle);
                if (!(inner instanceof ZPEObject)) {
                    zx.interpreter_throw_error("Type not structure or Object type found in accessor evaluation.");
                }
                return ((ZPEObject) inner).interpreter_accessor_evaluate_inner(m);
            }
            case INDEX_SET: {
                // $o->$l[i] = v runs the function's own indexed assignment with this object as the
                // scope that holds the list.
                ZPEFunction scope = new ZPEFunction("", null, zx);
                scope.parent = this;
                scope.traverse(m);
                return null;
            }
            default:
                return zx.interpreter_get_value(m, this);
        }
    }
}
