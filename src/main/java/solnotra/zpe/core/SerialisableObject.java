package solnotra.zpe.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The on-disk form of a ZPEObject, written by serialise and read by deserialise.
 */
class SerialisableObject implements Serializable {

    private static final long serialVersionUID = 5514802256424853401L;
    String name;
    Map<String, ZPEVariable> variables = new HashMap<>();
}
