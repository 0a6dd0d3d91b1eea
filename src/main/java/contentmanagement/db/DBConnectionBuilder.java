/*
 * Opens a new physical JDBC connection for DBConnectionPool according to the pool settings' type
 * and wraps it in the matching DBConnectionInterface. For "cloudscape" it pings a Derby network
 * server; if that succeeds it uses the client driver with host, port and service ID, otherwise the
 * embedded driver with the service ID alone. For "oracle" it builds a thin-driver URL and turns
 * auto-commit off. A failed connect is logged and rethrown as IllegalStateException, and an
 * unknown type yields null.
 */
package contentmanagement.db;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.jdbc.ClientDriver;
import org.apache.derby.jdbc.EmbeddedDriver;

import peer.config.Log4Us;

public class DBConnectionBuilder {
    protected static DBConnectionInterface createConnection(DBConnectionPool pool) {
        if (pool.getSettings().type.equals("cloudscape")) {
            return createCloudscapeConnection(pool);
        } else if (pool.getSettings().type.equals("oracle")) {
            return createOracleConnection(pool);
        } else {
            return null;
        }
    }

    private static DBConnectionInterface createCloudscapeConnection(DBConnectionPool pool) {
        String protocol = "jdbc:derby:";
        try {
            String url;
            try {
                    // Any exception from the ping, including no server answering, falls through to
                    // the embedded driver.
                    NetworkServerControl nsc= new NetworkServerControl();
                    nsc.ping();
                    DriverManager.registerDriver(new ClientDriver());
                    url = protocol + "//" + pool.getSettings().getP2pHostName() + ":" + pool.getSettings().getP2pPort() + "/" +
                    pool.getSettings().getP2pServiceID();
            } catch (Exception de) {
                    DriverManager.registerDriver(new EmbeddedDriver());
                    url=protocol + pool.getSettings().getP2pServiceID();
            }

            Log4Us.debug("[DBCOnnectionBuilder] Connection URL = " + url);
            // Auto-commit is left at the driver default in this branch, unlike the oracle branch.
            Connection conn = DriverManager.getConnection(
                    url,
                    pool.getSettings().getP2pUserName(),
                    pool.getSettings().getP2pUserPassword());
            return new DBCloudscapeConnection(conn, pool);
        } catch (Exception e) {
            Log4Us.fatal(e);
            // the pool cannot hand out a connection it could not open
            throw new IllegalStateException("no database connection", e);
        }
    }
    
    private static DBConnectionInterface createOracleConnection(DBConnectionPool pool) {
        // With host h, port p and service ID s this gives jdbc:oracle:thin:@h:p:s.
        String thin = "jdbc:oracle:thin:@"+pool.getSettings().getP2pHostName()+":"+
        pool.getSettings().getP2pPort()+":"+pool.getSettings().getP2pServiceID();
        
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            Connection conn = DriverManager.getConnection(
                    thin,
                    pool.getSettings().getP2pUserName(),
                    pool.getSettings().getP2pUserPassword());
            // Turned off so that changes stay pending until an explicit commit.
            conn.setAutoCommit(false);
            return new DBOracleConnection(conn, pool);
        } catch (Exception e) {
            Log4Us.fatal(e);
            // the pool cannot hand out a connection it could not open
            throw new IllegalStateException("no database connection", e);
        }
    }

}
