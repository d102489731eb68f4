package solnotra.parsers.xml;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class ZenXMLParser {
    public Object ParseXMLString(String s) {
        throw new UnsupportedOperationException("not yet written");
    }
}
