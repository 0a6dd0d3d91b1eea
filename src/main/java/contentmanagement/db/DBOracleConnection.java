/*
 * Hands out Oracle statements on a pooled physical connection: the constructor installs an Oracle
 * plain statement, and prepareStatement gives Oracle prepared statements, kept in statementCache
 * by their SQL text when cacheable.
 */
package contentmanagement.db;

import java.sql.Connection;
import java.sql.SQLException;

import peer.config.Log4Us;

/**
 * The Oracle twin of DBCloudscapeConnection: the same pooling, caching and flushing, with Oracle
 * statements on the physical connection.
 */
public class DBOracleConnection extends DBCloudscapeConnection {

    protected DBOracleConnection(Connection underlyingConnection,
                                 DBConnectionPool pool) {
        super(underlyingConnection, pool);
        try{
          statement=new DBOracleStatement(this);
        }catch(Exception e){
          Log4Us.fatal(e);
        }
    }

    public DBPreparedStatementInterface prepareStatement(String sql, boolean cacheable) throws SQLException {
        if(!cacheable)
              return new DBOraclePreparedStatement(this,sql,batchSize);
        // A cacheable statement is made once per distinct SQL text, and each later caller with the
        // same text gets that same object back.
        if(statementCache.get(sql)==null)
            statementCache.put(sql,new DBOraclePreparedStatement(this,sql,batchSize));
        return (DBPreparedStatementInterface)statementCache.get(sql);
    }
}
