package solnotra.parsers.json;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class ZenJSONParser {
    public Object ParseJSONString(String s) {
        throw new UnsupportedOperationException("not yet written");
    }

    public String ParseJSONObject(Object o) {
        throw new UnsupportedOperationException("not yet written");
    }
}
