package solnotra.zpe.core;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
class ZPEClient {
    ZPEClient(String host, int port, ZenithEngine z) {
    }

    void Open() {
        throw new UnsupportedOperationException("not yet written");
    }

    Object SendRequest(String request) {
        throw new UnsupportedOperationException("not yet written");
    }
}
