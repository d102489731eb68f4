package solnotra.zpe.core;

import java.io.Serializable;

/**
 * A node of the abstract syntax tree that the compiler builds and the interpreter walks. The right
 * link is also the "next" link of every chain (statements, parameters, list items).
 */
public class AST implements Serializable {

    private static final long serialVersionUID = 7052245178893441190L;
    /**
     * Function name, variable name ("$x"), member name or "Program"; never null.
     */
    public String id = "";
    /**
     * A YASSByteCodes code.
     */
    public byte type;
    /**
     * A literal word, the root status, a child node or a parameter chain.
     */
    public Object value;
    public AST left, middle, right;
    /**
     * 0 private, 1 public, 2 friendly.
     */
    public byte access;
    public boolean chained;
    public String documentation = "";
    public byte return_type;
}
