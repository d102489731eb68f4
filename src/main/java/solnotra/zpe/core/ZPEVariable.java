package solnotra.zpe.core;

import java.io.Serializable;

/**
 * A value held in a scope, with the scope it was declared with and the module it came from (-1
 * for this program).
 */
class ZPEVariable implements Serializable {

    private static final long serialVersionUID = -3370419532740716162L;
    private Object value;
    int scope = 2;
    int module = -1;

    ZPEVariable(Object value) {
        // A variable is never wrapped in another one, so a read always gives the plain value.
        if (value instanceof ZPEVariable) {
            value = ((ZPEVariable) value).getValue();
        }
        this.value = value;
    }

    ZPEVariable(Object value, int scope, int module) {
        this(value);
        this.scope = scope;
        this.module = module;
    }

    Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
