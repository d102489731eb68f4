package solnotra.zpe.core;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
class ZPEServer {
    ZPEServer(boolean showGUI, ZenithEngine z) {
    }

    void start(int port, int permissionLevel, boolean commandMode, String passcode) {
        throw new UnsupportedOperationException("not yet written");
    }
}
