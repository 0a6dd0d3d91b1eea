package contentmanagement.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBConnectionInterface {
    public DBPreparedStatementInterface prepareStatement(String sql) throws SQLException;

    public DBPreparedStatementInterface prepareStatement(String sql, boolean cacheable) throws SQLException;

    /**
     * commit and set that connection can be used at another thread
     */
    public boolean flush() throws SQLException;

    /**
     * call this if the connection should not be flushed
     */
    public void setReleasedState(boolean releasedState);

    /**
     * set the requestor to identify connection leaks
     */
    public void setRequestor(String requestor);

    /**
     * release connection back to pool
     */
    public void release();

    /**
     * The pool's closeAll flushes each idle connection before closing it.
     */
    public void close() throws SQLException;

    /**
     * Work done directly on this connection bypasses the prepared statement cache.
     */
    public Connection getPhysicalConnection();

    public DBStatementInterface getStatement();
}
