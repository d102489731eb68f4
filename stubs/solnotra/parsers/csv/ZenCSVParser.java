package solnotra.parsers.csv;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class ZenCSVParser {
    public boolean useZPETypes;

    public Object CSV_String_To_Object(String s) {
        throw new UnsupportedOperationException("not yet written");
    }
}
