/*
 * Sends SQL text through one plain JDBC Statement of a DBCloudscapeConnection; commit and close
 * act on that connection's physical Connection and on the statements held here.
 * DBCloudscapePreparedStatement extends this class and puts a prepared statement in myStatement.
 */
package contentmanagement.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBCloudscapeStatement implements DBStatementInterface {
    protected DBCloudscapeConnection myDBCloudscapeConnection;
    protected Connection myPhysicalConnection;
    protected Statement myStatement;
    protected Statement commitStatement;

    /**
     * Leaves every field null; a subclass using it must set myDBCloudscapeConnection,
     * myPhysicalConnection, myStatement and commitStatement itself, since commit and close use
     * them.
     */
    DBCloudscapeStatement() {
    }
    
    protected DBCloudscapeStatement(DBCloudscapeConnection connection)
            throws SQLException {
        myDBCloudscapeConnection = connection;
        myPhysicalConnection = myDBCloudscapeConnection.getPhysicalConnection();
        myStatement = myPhysicalConnection.createStatement();
        commitStatement=myPhysicalConnection.createStatement();
    }
    
    /**
     * Hands the owning connection back to its pool; a second call only logs a warning.
     */
    public void releaseConnection() {
        myDBCloudscapeConnection.release();
    }

    public boolean execute(String sql) throws SQLException {
        return myStatement.execute(sql);
    }
    
    public ResultSet getResultSet() throws SQLException {
        return myStatement.getResultSet();
    }

    public void commit() throws SQLException {
        myDBCloudscapeConnection.getPhysicalConnection().commit();
    }

    /**
     * Closes myStatement and commitStatement; the physical connection stays open.
     */
    public void close() throws SQLException {
        myStatement.close();
        commitStatement.close();
    }
}
