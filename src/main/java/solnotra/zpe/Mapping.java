package solnotra.zpe;

import java.io.Serializable;

/**
 * A name paired with a value, as stored in a compiled file.
 */
public class Mapping implements Serializable {

    private static final long serialVersionUID = 2712395620196134719L;
    private final String name;
    private final Object value;

    public Mapping(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
