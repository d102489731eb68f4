package solnotra.zpe.core;

import solnotra.becl.ImageEffects;
import solnotra.zpe.HelperFunctions;

import java.awt.Image;
import java.awt.image.BufferedImage;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * Evaluates expression trees for the engine: concatenation, logic, comparisons and arithmetic. The
 * logic and arithmetic passes rewrite nodes in place, so they work on a copy made by copyAST.
 */
public class LAMPParser {

    private ZenithEngine zx;

    public LAMPParser(ZenithEngine z) {
        zx = z;
    }

    /**
     * Makes a deep copy of an AST node and all of its children.
     *
     * @param m AST
     * @return AST
     */
    private AST copyAST(AST m) {
        // Only AST values are copied recursively; any other value object is shared with the source
        // node, so changing it in place affects both trees.
        AST s = new AST();

        if (m.value != null) {
            if (m.value instanceof AST) {
                s.value = copyAST((AST) m.value);
            } else {
                s.value = m.value;
            }
        }
        s.type = m.type;
        s.id = m.id;

        if (m.left != null) {
            s.left = copyAST(m.left);
        }

        if (m.middle != null) {
            s.middle = copyAST(m.middle);
        }

        if (m.right != null) {
            s.right = copyAST(m.right);
        }

        return s;
    }


    /**
     * Operator codes reduced by lamp_evaluate_mathematics; MINUS also counts as a value in is_value.
     */
    static boolean is_maths_operator(int symbol) {
        if (symbol == PLUS || symbol == MINUS || symbol == MULT || symbol == DIVIDE || symbol == MODULO) {
            return true;
        }
        return false;
    }


    /**
     * Node types read directly with interpreter_get_value in the conditional branches instead of
     * being traversed; MATHEMATICAL_EXPRESSION and LOGICAL_EXPRESSION are whole expressions.
     */
    static boolean is_value(int s) {
        if (s == MINUS || s == INT || s == DOUBLE || s == BOOL || s == STRING || s == VAR || s == NULL || s == MATHEMATICAL_EXPRESSION || s == LOGICAL_EXPRESSION) {
            return true;
        }
        return false;
    }

    /**
     * Codes reduced to booleans by lamp_evaluate_comparisons.
     */
    static boolean is_comparison(int s) {
        if (s == EQUAL || s == NEQUAL || s == LT || s == GT || s == LTE || s == GTE) {
            return true;
        }
        return false;
    }

    /**
     * Codes joining logical terms; LAND is folded by lamp_evaluate_and, and the remaining links are
     * read by lamp_evaluate_or.
     */
    static boolean is_logical_join(int s) {
        if (s == LAND || s == LOR) {
            return true;
        }
        return false;
    }



    /*
        lamp_single_evaluation()

        This either evaluates the AST as a logical expression, but only if it is
        just the actual statement itself (result). If it is just a single variable,
        value, or function, then this will get that.
     */
    private Object lamp_single_evaluation(AST m) {
        // A node folded by lamp_evaluate_and holds its result in left.value; a null node, or any
        // other non-join node that still has a left or right child, yields null.
        if (m != null) {
            if (is_logical_join(m.type)) {
                return lamp_evaluate_logic(m);
            } else {
                if (m.left == null && m.right == null) {
                    return zx.interpreter_get_value(m, zx.getCurrentFunction());
                } else if (m.right == null && m.value == null) {
                    return m.left.value;
                }
            }
        }
        return null;
    }


    /**
     * An LBRA node wraps another node; inner_value is the unwrapped node's type, so a bracketed
     * comparison still counts as logical.
     */
    private boolean lamp_is_logical(byte type, byte inner_value) {
        if (is_logical_join(type) || is_comparison(type)|| (type == LBRA && (is_logical_join(inner_value) || is_comparison(inner_value)))) {
            return true;
        }
        return false;
    }


    /**
     * When expr.left is set it holds two branches: left.left is used when the result is truthy,
     * left.middle otherwise.
     */
    Object lamp_evaluate_expressions(AST expr) {
        Object results = null;

        // Stays -1 unless expr itself is LBRA.
        byte inner_value = -1;
        AST x = null;

        // A VAR node without a value is a plain variable; x is then null, so it reaches the
        // getVariable call below.
        if (expr.value != null || expr.type == VAR) {
            // Unwrap any nested brackets
            x = (AST) expr.value;
            while (x != null && x.type == LBRA) {
                x = (AST) x.value;
            }
            if (expr.type == LBRA) {
                inner_value = x.type;
            }

            // A node with no left child, a function (FUNCTION, or THREADED when threaded) or a bracketed
            // expression with its own ?: is fetched directly without building a copy for the
            // evaluators.
            if (x != null && (x.left == null || x.type == FUNCTION || x.type == THREADED || zx.is_expression(x.type)) && x.type != LBRA) {

                Object value = zx.interpreter_get_value(x, zx.getCurrentFunction());
                if (value instanceof String) {
                    value = value.toString();
                }

                results = value;
                return lamp_choose_branch(expr.left, results);
            } else {
                if (expr.type == VAR) {
                    return zx.getCurrentFunction().getVariable(expr.id);
                }
            }
        }
        results = null;
        // Value type CONCAT means concatenation, also inside brackets, logic is next, and arithmetic
        // is the fallback.
        if (x != null && x.type == CONCAT) {
            results = lamp_evaluate_concatenation(x);
        } else if (expr.type == LOGICAL_EXPRESSION || (expr.value != null && expr.value instanceof AST && lamp_is_logical(((AST) expr.value).type, inner_value))) {
            results = lamp_evaluate_logic((AST) expr.value);
        } else {
            results = lamp_evaluate_mathematics((AST) expr.value);
        }


        // Same branch choice as above, applied to the computed result.
        return lamp_choose_branch(expr.left, results);
    }

    /*
        With the ?: branches of an expression (null when it has none), gives the value of the first
        branch when the result is truthy, else of the second; with no branches, the result itself.
     */
    private Object lamp_choose_branch(AST branches, Object results) {
        if (branches == null) {
            return results;
        }
        // Truthy means not null and not the text "false", "0" or "0.0".
        AST branch = branches.middle;
        if (results != null && !results.toString().equals("false") && !results.toString().equals("0") && !results.toString().equals("0.0")) {
            branch = branches.left;
        }
        if (is_value(branch.type)) {
            return zx.interpreter_get_value(branch, zx.getCurrentFunction());
        } else {
            return zx.getCurrentFunction().traverse(branch);
        }
    }


    private String lamp_evaluate_concatenation(AST m) {
        // String operands are used as they are; other operands are evaluated first. The left
        // operand is a bracket or a bare value, call, variable or index; the right one an
        // expression, so nested concatenations recurse through lamp_evaluate_expressions.
        String l = "";
        if (m.left.value != null && m.left.value instanceof String) {
            l = m.left.value.toString();
        } else if (m.left.type == LBRA) {
            l = lamp_evaluate_expressions(m.left).toString();
        } else {
            l = String.valueOf(zx.interpreter_get_value(m.left, zx.getCurrentFunction()));
        }
        String r = "";
        if (m.right.value != null && m.right.value instanceof String) {
            r = m.right.value.toString();
        } else {
            r = String.valueOf(lamp_evaluate_expressions(m.right));
        }

        return zx.interpreter_generate_comparable_string(l).toString() + zx.interpreter_generate_comparable_string(r).toString();
    }

    private boolean lamp_evaluate_logic(AST m) {
        // The copy keeps the caller's tree unchanged, so the same expression can be evaluated
        // again.
        AST q = copyAST(m);

        // Variables, calls, indexed reads and maths subtrees become plain values first, so later
        // passes only see values.
        q = lamp_evaluate_logic_basics(q);

        q = lamp_evaluate_brackets(q);

        // Comparisons are reduced to true or false before the and/or passes
        q = lamp_evaluate_comparisons(q);

        // The and links are folded before the or pass, so and binds tighter than or.
        q = lamp_evaluate_and(q);

        return HelperFunctions.ToBoolean(lamp_evaluate_or(q));

    }

    /**
     * Post-order: children are reduced before the node itself, so an operator sees resolved
     * operands. An arithmetic chain is reduced whole from its head, so its tail is not reduced
     * first.
     */
    private AST lamp_evaluate_logic_basics(AST m) {
        if (m.left != null) {
            m.left = lamp_evaluate_logic_basics(m.left);
        }

        if (m.middle != null) {
            m.middle = lamp_evaluate_logic_basics(m.middle);
        }

        if (m.right != null && !is_maths_operator(m.type)) {
            m.right = lamp_evaluate_logic_basics(m.right);
        }


        // The node takes the DOUBLE arithmetic result of the whole chain, which it replaces.
        if (is_maths_operator(m.type)) {
            m.value = lamp_evaluate_mathematics(m);
            m.type = DOUBLE;
            m.left = null;
            m.middle = null;
            m.right = null;
            m.id = "";

        }

        if (m.type == NAME) {
            Object v = zx.interpeter_evaluate_function(m);
            // Images and numbers are kept as they are, so a number in any form stays orderable.
            m.value = v instanceof Image || v instanceof Number ? v : v.toString();
            // Type -1 with an empty id marks a resolved node, so no later pass resolves it again.
            m.type = -1;
            m.id = "";
        }

        if(m.type == INDEX_GET) {
            // Indexed read: lists use an integer index, associative arrays the raw index, strings
            // a character position.
            Object v = zx.getCurrentFunction().getVariable(m.id);
            Object index = zx.interpreter_get_value((AST) m.value, zx.getCurrentFunction());

            if (v instanceof ZPEList) {
                v = ((ZPEList) v).get(HelperFunctions.StringToInteger(index.toString()));
            } else if (v instanceof ZPEAssociativeArray) {
                v = ((ZPEAssociativeArray) v).get(index);
            } else if (v instanceof String) {
                v = ((String) v).charAt(HelperFunctions.StringToInteger(index.toString()));
            }

            // A number is kept as it is and any other item stored as text; a missing item stays null.
            m.value = v == null || v instanceof Number ? v : v.toString();

            m.type = -1;
            m.id = "";
        }

        if (m.type == VAR) {
            m.value = zx.getCurrentFunction().getVariable(m.id);
            m.type = -1;
            m.id = "";
        }

        // A call of a function value runs it with the call's arguments and uses its result.
        if (m.type == LAMBDA_CALL) {
            Object value = zx.interpreter_get_value(m, zx.getCurrentFunction());
            m.value = value instanceof Number ? value : value.toString();
            m.type = -1;
            m.id = "";
        }

        if (m.type == FUNCTION || m.type == ACCESSOR) {
            Object v = zx.interpreter_get_value(m, zx.getCurrentFunction());
            if(v instanceof ZPEFunction){
                v = ((ZPEFunction)v).run();
            }
            m.value = v instanceof Number ? v : v.toString();
            m.type = -1;
            m.id = "";
        }

        return m;
    }

    private AST lamp_evaluate_comparisons(AST m) {
        // Operands are left and middle; right continues the chain and is reduced first.
        if (m.left != null) {
            m.left = lamp_evaluate_comparisons(m.left);
        }

        if (m.right != null) {
            m.right = lamp_evaluate_comparisons(m.right);
        }


        if (is_comparison(m.type)) {
            boolean v = false;

            Object v1 = lamp_single_evaluation(m.left);
            Object v2 = lamp_single_evaluation(m.middle);


            if (m.type == EQUAL || m.type == NEQUAL) {

                // Two images compare through ImageEffects; an image and another value compare
                // as text below, so they differ.
                if (v1 instanceof BufferedImage && v2 instanceof BufferedImage) {
                    v = ImageEffects.TestImageEquality((BufferedImage) v1, (BufferedImage) v2);

                } else if (v1 instanceof Undefined || v2 instanceof Undefined) {
                    // Undefined equals only the same instance.
                    v = (v1 == v2);

                } else {
                    if (v1 != null && v2 != null) {


                        // Integer and Double compare numerically, so 2 equals 2.0. Other pairs
                        // compare as text without a whole number's ".0", so 1 and 1.0 equal the
                        // String "1".
                        if ((v1 instanceof Double || v1 instanceof Integer) && (v2 instanceof Double || v2 instanceof Integer) ) {

                            double v1x = HelperFunctions.StringToDouble(v1.toString());
                            double v2x = HelperFunctions.StringToDouble(v2.toString());
                            v = (v1x == v2x);

                        } else {
                            v = (HelperFunctions.RemoveExcessDecimalPoints(v1.toString()).equals(HelperFunctions.RemoveExcessDecimalPoints(v2.toString())));
                        }
                    } else {
                        // When either side is null, the two are equal only if both are null.
                        v = (v1 == v2);
                    }
                }


                if (m.type == NEQUAL) {
                    v = !v;
                }
            }

            // Ordering needs both sides numeric; any other pair gives false.
            if (m.type == GT || m.type == LT || m.type == GTE ||  m.type == LTE) {
                if ((v1 instanceof Double || v1 instanceof Integer) && (v2 instanceof Double || v2 instanceof Integer) ) {
                    if (m.type == GT) {
                        v = (HelperFunctions.StringToDouble(v1.toString()) > HelperFunctions.StringToDouble(v2.toString()));
                    }
                    if (m.type == LT) {
                        v = (HelperFunctions.StringToDouble(v1.toString()) < HelperFunctions.StringToDouble(v2.toString()));
                    }

                    if (m.type == GTE) {
                        v = (HelperFunctions.StringToDouble(v1.toString()) >= HelperFunctions.StringToDouble(v2.toString()));
                    }
                    if (m.type == LTE) {
                        v = (HelperFunctions.StringToDouble(v1.toString()) <= HelperFunctions.StringToDouble(v2.toString()));
                    }
                } else {
                    v = false;
                }
            }


            // The node becomes a BOOL only when it has a second operand.
            if (m.middle != null) {


                m.left = null;
                m.middle = null;
                m.type = BOOL;
                m.value = v;
            }


            return m;
        } else {

            return m;
        }
    }

    /**
     * Walks to the end of the chain first, then folds each and node into its right neighbour and
     * returns that neighbour, so the and node drops out.
     */
    private AST lamp_evaluate_and(AST m) {

        if (m.right != null) {
            m.right = lamp_evaluate_and(m.right);
        }
        if (m.type == LAND) {
            boolean v = false;
            Object v1 = lamp_single_evaluation(m.left);

            // The result is false as soon as the left side is false.
            if (!HelperFunctions.ToBoolean(v1)) {
                // The right side is not evaluated when the left side is false
                v = false;
            } else {

                Object v2 = lamp_single_evaluation(m.right);

                v = (HelperFunctions.ToBoolean(v1) && HelperFunctions.ToBoolean(v2));
            }

            // The result becomes the neighbour's left value and its own value is cleared, so
            // lamp_evaluate_or reads it from left.value.
            if (m.right != null) {
                m.right.left = new AST();
                m.right.left.value = v;
                m.right.value = null;
            }

            return m.right;
        } else {
            return m;
        }
    }

    private boolean lamp_evaluate_or(AST m) {
        boolean tot = false;
        boolean l = false;

        // A leaf with a value and no left child is read directly. Otherwise each link's left.value
        // is ORed down the right chain, and a link without one counts as false.
        if (m.value != null && m.left == null) {
            l = HelperFunctions.ToBoolean(m.value);
            tot = tot || l;
        } else {
            if (m.left != null && m.left.value != null) {
                l = HelperFunctions.ToBoolean(m.left.value);
            }
            if (m.right != null) {

                tot = (tot || l || lamp_evaluate_or(m.right));
            } else {
                tot = (tot || l);
            }
        }

        return tot;
    }


    private double lamp_evaluate_mathematics(AST m) {
        // Precedence comes from the pass order: brackets, then %, /, *, -, and finally + sums what
        // remains.
        AST q = copyAST(m);

        q = lamp_evaluate_math_basics(q);

        q = lamp_evaluate_brackets(q);

        q = lamp_evaluate_modulo(q);

        // This operator looks at values to the left and one to the right!
        q = lamp_evaluate_division(q);

        q = lamp_evaluate_multiplication(q);

        q = lamp_evaluate_subtraction(q);

        return lamp_evaluate_addition(q);

    }


    /**
     * This deals with basic things such as variables and running functions for the maths function
     */
    private AST lamp_evaluate_math_basics(AST m) {
        if (m.left != null) {
            m.left = lamp_evaluate_math_basics(m.left);
        }

        if (m.middle != null && m.type != ACCESSOR) {
            m.middle = lamp_evaluate_math_basics(m.middle);
        }

        if (m.right != null) {
            m.right = lamp_evaluate_math_basics(m.right);
        }


        // Every resolved value becomes a double here, unlike the logic pass, which
        // keeps numbers and makes other results text.
        if (m.type == NAME) {
            m.value = HelperFunctions.StringToDouble(zx.interpeter_evaluate_function(m).toString());
            m.type = -1;
            m.id = "";
        }

        if (m.type == VAR) {
            m.value = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.id).toString());
            m.type = -1;
            m.id = "";
        }

        if(m.type == INDEX_GET) {
            Object v = zx.getCurrentFunction().getVariable(m.id);
            Object index = zx.interpreter_get_value((AST) m.value, zx.getCurrentFunction());

            if (v instanceof ZPEList) {
                v = ((ZPEList) v).get(HelperFunctions.StringToInteger(index.toString()));
            } else if (v instanceof ZPEAssociativeArray) {
                v = ((ZPEAssociativeArray) v).get(index);
            } else if (v instanceof String) {
                v = ((String) v).charAt(HelperFunctions.StringToInteger(index.toString()));
            }


            m.value = HelperFunctions.StringToDouble(v.toString());
            m.type = -1;
            m.id = "";
        }

        if (m.type == LAMBDA_CALL) {
            Object value = zx.interpreter_get_value(m, zx.getCurrentFunction());

            m.value = HelperFunctions.StringToDouble(value.toString());
            m.type = -1;
            m.id = "";
        }

        if (m.type == FUNCTION || m.type == ACCESSOR) {
            Object v = zx.interpreter_get_value(m, zx.getCurrentFunction());
            if(v instanceof ZPEFunction){
                v = ((ZPEFunction)v).run();
            }
            m.value = HelperFunctions.StringToDouble(v.toString());
            m.type = -1;
            m.id = "";
        }

        return m;
    }

    /**
     * LBRA nodes are evaluated as whole sub-expressions and replaced by their value. A bracket
     * in a left operand is also resolved, so the operator passes can read left.value.
     */
    private AST lamp_evaluate_brackets(AST m) {
        if (m.left != null) {
            m.left = lamp_evaluate_brackets(m.left);
        }

        if (m.middle != null) {
            m.middle = lamp_evaluate_brackets(m.middle);
        }

        if (m.right != null) {
            m.right = lamp_evaluate_brackets(m.right);
        }


        if (m.type == LBRA) {
            m.value = lamp_evaluate_expressions(m);
            m.type = BOOL;
            m.id = "";
        }

        if (m.left != null && m.left.type == LBRA) {
            m.left.value = lamp_evaluate_expressions(m.left);
            m.left.type = -1;
            m.left.id = "";
        }

        return m;
    }



    /**
     * A % node combines its left operand with the right neighbour's value, stores the result as
     * that neighbour's left value and goes on from the neighbour. With left 7 and neighbour value
     * 3, the neighbour's left becomes 1.0.
     */
    private AST lamp_evaluate_modulo(AST m) {
        if (m.type != MODULO && m.right != null) {
            m.right = lamp_evaluate_modulo(m.right);
        }

        if (m.type == MODULO) {
            m.type = m.right.type;
            double q = 0;
            double l = 0;

            if (m.left != null && m.left.type == VAR) {
                l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.left.id).toString());
                m.left.type = -1;
                m.left.id = "";

            } else if (m.left != null && (m.left.type == PRE_INCREMENT || m.left.type == PRE_DECREMENT || m.left.type == POST_INCREMENT || m.left.type == POST_DECREMENT)) {
                l = lamp_increment_decrement_value(m.left);

            } else {
                l = HelperFunctions.StringToDouble(m.left.value.toString());

            }

            if (m.right != null && m.right.type == VAR) {
                q = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.right.id).toString());
                m.right.type = -1;
                m.right.id = "";

            } else if (m.right != null && (m.right.type == PRE_INCREMENT || m.right.type == PRE_DECREMENT || m.right.type == POST_INCREMENT || m.right.type == POST_DECREMENT)) {
                q = lamp_increment_decrement_value(m.right);

            } else {
                // The right operand comes from the neighbour's left value, else its own value; if
                // both are null, q stays 0.
                if (m.right.left != null && m.right.left.value != null) {
                    q = HelperFunctions.StringToDouble(m.right.left.value.toString());

                } else {
                    if (m.right.value != null) {

                        q = HelperFunctions.StringToDouble(m.right.value.toString());
                    }

                }
            }

            // Double remainder keeps the sign of l, so -7 % 3 is -1.0; a q of 0 gives NaN.
            double v = l % q;


            if (m.right != null) {
                m.right.left = new AST();
                m.right.left.value = v;
                m.right.value = null;
            }

            return lamp_evaluate_modulo(m.right);
        } else {
            return m;
        }
    }

    /**
     * Same fold as lamp_evaluate_modulo, using /.
     */
    private AST lamp_evaluate_division(AST m) {
        if (m.type != DIVIDE && m.right != null) {
            m.right = lamp_evaluate_division(m.right);
        }

        if (m.type == DIVIDE) {
            m.type = m.right.type;
            double q = 0;
            double l = 0;

            if (m.left != null && m.left.type == VAR) {
                l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.left.id).toString());
                m.left.type = -1;
                m.left.id = "";

            } else if (m.left != null && (m.left.type == PRE_INCREMENT || m.left.type == PRE_DECREMENT || m.left.type == POST_INCREMENT || m.left.type == POST_DECREMENT)) {
                l = lamp_increment_decrement_value(m.left);

            } else {
                l = HelperFunctions.StringToDouble(m.left.value.toString());

            }

            if (m.right != null && m.right.type == VAR) {
                q = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.right.id).toString());
                m.right.type = -1;
                m.right.id = "";

            } else if (m.right != null && (m.right.type == PRE_INCREMENT || m.right.type == PRE_DECREMENT || m.right.type == POST_INCREMENT || m.right.type == POST_DECREMENT)) {
                q = lamp_increment_decrement_value(m.right);

            } else {
                if (m.right.left != null && m.right.left.value != null) {
                    q = HelperFunctions.StringToDouble(m.right.left.value.toString());

                } else {
                    if (m.right.value != null) {

                        q = HelperFunctions.StringToDouble(m.right.value.toString());
                    }

                }
            }

            // A zero divisor gives Infinity, for example 5 / 0, or NaN for 0 / 0.
            double v = l / q;


            if (m.right != null) {
                m.right.left = new AST();
                m.right.left.value = v;
                m.right.value = null;
            }

            return lamp_evaluate_division(m.right);
        } else {
            return m;
        }
    }

    /**
     * Same fold as lamp_evaluate_modulo, using *.
     */
    private AST lamp_evaluate_multiplication(AST m) {
        if (m.right != null) {
            m.right = lamp_evaluate_multiplication(m.right);
        }

        if (m.type == MULT) {
            m.type = m.right.type;
            // q starts at 1, so a right operand without a value leaves l unchanged.
            double q = 1;
            double l = 0;

            if (m.left != null && m.left.type == VAR) {
                l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.left.id).toString());
                m.left.type = -1;
                m.left.id = "";


            } else if (m.left != null && (m.left.type == PRE_INCREMENT || m.left.type == PRE_DECREMENT || m.left.type == POST_INCREMENT || m.left.type == POST_DECREMENT)) {
                l = lamp_increment_decrement_value(m.left);

            } else {
                l = HelperFunctions.StringToDouble(m.left.value.toString());
            }

            if (m.right != null && m.right.type == VAR) {
                q = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.right.id).toString());
                m.right.type = -1;
                m.right.id = "";

            } else if (m.right != null && (m.right.type == PRE_INCREMENT || m.right.type == PRE_DECREMENT || m.right.type == POST_INCREMENT || m.right.type == POST_DECREMENT)) {
                q = lamp_increment_decrement_value(m.right);

            } else {
                if (m.right.left != null && m.right.left.value != null) {
                    q = HelperFunctions.StringToDouble(m.right.left.value.toString());
                } else {
                    if (m.right.value != null) {

                        q = HelperFunctions.StringToDouble(m.right.value.toString());
                    }

                }
            }

            double v = l * q;


            if (m.right != null) {
                m.right.left = new AST();
                m.right.left.value = v;
                m.right.value = null;
            }

            return m.right;
        } else {
            return m;
        }
    }

    /**
     * Same fold as lamp_evaluate_modulo, using -.
     */
    private AST lamp_evaluate_subtraction(AST m) {
        // Folding from the left, so 10 - 2 - 3 is (10 - 2) - 3.
        if (m.type != MINUS && m.right != null) {
            m.right = lamp_evaluate_subtraction(m.right);
        }

        if (m.type == MINUS) {
            m.type = m.right.type;
            double q = 0;
            double l = 0;

            if (m.left != null && m.left.type == VAR) {
                l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.left.id).toString());
                m.left.type = -1;
                m.left.id = "";

            } else if (m.left != null && (m.left.type == PRE_INCREMENT || m.left.type == PRE_DECREMENT || m.left.type == POST_INCREMENT || m.left.type == POST_DECREMENT)) {
                l = lamp_increment_decrement_value(m.left);

            } else {
                l = HelperFunctions.StringToDouble(m.left.value.toString());

            }

            if (m.right != null && m.right.type == VAR) {
                q = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.right.id).toString());
                m.right.type = -1;
                m.right.id = "";

            } else if (m.right != null && (m.right.type == PRE_INCREMENT || m.right.type == PRE_DECREMENT || m.right.type == POST_INCREMENT || m.right.type == POST_DECREMENT)) {
                q = lamp_increment_decrement_value(m.right);

            } else {
                if (m.right.left != null && m.right.left.value != null) {
                    q = HelperFunctions.StringToDouble(m.right.left.value.toString());

                } else {
                    if (m.right.value != null) {

                        q = HelperFunctions.StringToDouble(m.right.value.toString());

                    }

                }
            }

            double v = l - q;


            if (m.right != null) {
                m.right.left = new AST();
                m.right.left.value = v;
                m.right.value = null;
            }

            return lamp_evaluate_subtraction(m.right);
        } else {
            return m;
        }
    }

    /**
     * Sums the whole right chain. Each link adds its own value, else its left value, else a
     * variable or increment in its left; a link with none of these adds 0.
     */
    private double lamp_evaluate_addition(AST m) {
        double tot = 0;

        if (m.type == VAR) {
            tot = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.id).toString());
            m.id = "";

        } else if (m.type == PRE_INCREMENT || m.type == PRE_DECREMENT || m.type == POST_INCREMENT || m.type == POST_DECREMENT) {
            tot = lamp_increment_decrement_value(m);


            m.id = "";
        } else {
            if (m.value != null) {
                tot = HelperFunctions.StringToDouble(m.value.toString());

            } else if (m.left != null && m.left.value != null) {
                tot = HelperFunctions.StringToDouble(m.left.value.toString());


            } else if (m.left != null && m.left.type == VAR) {
                tot = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.left.id).toString());


            } else if (m.left != null && (m.left.type == PRE_INCREMENT || m.left.type == PRE_DECREMENT || m.left.type == POST_INCREMENT || m.left.type == POST_DECREMENT)) {
                tot = lamp_increment_decrement_value(m.left);

            }
        }

        if (m.right != null) {
            tot += lamp_evaluate_addition(m.right);
        }

        return tot;
    }

    // PRE_INCREMENT and PRE_DECREMENT return the updated value, POST_INCREMENT and POST_DECREMENT the original value
    private double lamp_increment_decrement_value(AST m) {
        double l = 0;

        if (m.type == PRE_INCREMENT) {
            l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.id).toString()) + 1;
            // Stored back as a double, so an integer variable becomes a Double after the update.
            zx.getCurrentFunction().addVariable(m.id, l);

        }
        if (m.type == PRE_DECREMENT) {
            l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.id).toString()) - 1;
            zx.getCurrentFunction().addVariable(m.id, l);

        }
        if (m.type == POST_INCREMENT) {
            l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.id).toString());
            zx.getCurrentFunction().addVariable(m.id, l + 1);

        }
        if (m.type == POST_DECREMENT) {
            l = HelperFunctions.StringToDouble(zx.getCurrentFunction().getVariable(m.id).toString());
            zx.getCurrentFunction().addVariable(m.id, l - 1);

        }
        // Retyping to INT keeps later passes from applying the increment or decrement a second time.
        m.type = INT;
        return l;
    }
}
