/*
 * Wraps one JDBC Connection lent by DBConnectionPool. It adds a cache of prepared statements keyed
 * by SQL text, one plain statement, and a released flag. The flag ties it to the pool: release
 * sets the flag and hands the connection back, and flush commits only while the flag is set. A
 * commit asked for while the connection is still lent is therefore left for the pool to do on
 * release.
 */
package contentmanagement.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import peer.config.Log4Us;

public class DBCloudscapeConnection implements DBConnectionInterface {
    /**
     * Maps SQL text to its DBCloudscapePreparedStatement for the life of this connection, so
     * repeated SQL reuses one statement together with any parameters still bound to it.
     */
    protected HashMap statementCache;
    protected DBStatementInterface statement;
    protected DBConnectionPool pool;
    protected int batchSize;
    protected Connection underlyingConnection;
    protected boolean released;
    protected String requestor;
    
    protected DBCloudscapeConnection(Connection underlyingConnection,
                                     DBConnectionPool pool) {
        this.underlyingConnection=underlyingConnection;
        this.pool=pool;
        this.statementCache=new HashMap();
        // The configured batch size also becomes the fetch size of every prepared statement
        // created here.
        this.batchSize=pool.getSettings().getBatchSize();
        try{
      	  statement=new DBCloudscapeStatement(this);
      	}catch(Exception e){
      	  Log4Us.fatal(e);
      	}
    }

    public DBPreparedStatementInterface prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql,true);
    }
    
    public DBPreparedStatementInterface prepareStatement(String sql, boolean cacheable) throws SQLException {
        // Non-cacheable statements are built fresh on each call and are not tracked, so nothing
        // here closes them.
        if(!cacheable)
              return new DBCloudscapePreparedStatement(this,sql,batchSize);
        if(statementCache.get(sql)==null)
            statementCache.put(sql,new DBCloudscapePreparedStatement(this,sql,batchSize));
        return (DBCloudscapePreparedStatement)statementCache.get(sql);
    }

    public void setReleasedState(boolean releasedState) {
        this.released = releasedState;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        // A second release only logs a warning, so the pool's usedConnections count is not
        // decremented twice.
        if (released) {
            Log4Us.warn("Connection has already been released!");
        } else {
            // Set before pool.release, because release calls flush and flush commits only when
            // this flag is true.
            released = true;
            try {
                pool.release(this);
            } catch (SQLException e) {
                Log4Us.fatal(e);
            }
        }
    }

    public boolean flush() throws SQLException {
        if (released) {
            underlyingConnection.commit();
            return true;
        }
        
        return false;
    }

    public void close() throws SQLException {
        underlyingConnection.close();
    }

    public Connection getPhysicalConnection() {
        return underlyingConnection;
    }

	public DBStatementInterface getStatement() {
        return statement;
	}

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }
}
