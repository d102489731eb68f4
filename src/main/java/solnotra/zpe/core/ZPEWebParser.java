package solnotra.zpe.core;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
class ZPEWebParser {
    static void Parse(String page) {
        throw new UnsupportedOperationException("not yet written");
    }
}
