package solnotra.zpe.addins;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The MySQL add-in: connects over JDBC with a MySQL-protocol driver (MySQL Connector/J).
 */
public class LibSQL {
    public Object connect(String host, String database, String username, String password) {
        try {
            return DriverManager.getConnection("jdbc:mysql://" + host + "/" + database, username, password);
        } catch (SQLException e) {
            return false;
        }
    }
}
