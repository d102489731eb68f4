/*
 * Serializable record pairing a name with an AST, an access value taken from scope, and a module
 * index starting at -1.
 */
package solnotra.zpe.core;

import java.io.Serializable;

class PrototypeStructure implements Serializable {

    private static final long serialVersionUID = 4408064178506526528L;
    String name = "";
    AST code = null;
    int access = 0;
    int module = -1;

    public PrototypeStructure(String n, AST c, int scope) {
        this.name = n;
        this.code = c;
        this.access = scope;
    }
}
