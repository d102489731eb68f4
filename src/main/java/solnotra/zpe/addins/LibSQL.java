package solnotra.zpe.addins;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class LibSQL {
    public Object connect(String host, String database, String username, String password) {
        throw new UnsupportedOperationException("not yet written");
    }
}
