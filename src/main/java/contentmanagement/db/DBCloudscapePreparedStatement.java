/*
 * Wraps one JDBC PreparedStatement made on the owning connection's physical Connection and
 * forwards parameter setters, queries and batch calls to it. It tracks whether batch rows are
 * queued, so that commit sends them first. executeUpdate commits as soon as any row changed.
 * Setting a Clob or an Array throws UnsupportedOperationException.
 */
package contentmanagement.db;

import java.io.Reader;
import java.sql.Array;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

public class DBCloudscapePreparedStatement extends DBCloudscapeStatement implements DBPreparedStatementInterface {

    private int myBatchSize;
    private Set temporaryClobMemory;
    /**
     * True while rows queued with addBatch have not been sent.
     */
    private boolean batched;

    /**
     * Fills the inherited fields itself rather than calling the superclass constructor that makes
     * a plain Statement; the casts below rely on myStatement being the PreparedStatement.
     */
    protected DBCloudscapePreparedStatement(DBCloudscapeConnection connection,
                                            String sql,
                                            int batchSize) throws SQLException {
        myDBCloudscapeConnection=connection;
        myPhysicalConnection=myDBCloudscapeConnection.getPhysicalConnection();
        myStatement = myPhysicalConnection.prepareStatement(sql);
        // The inherited close closes this statement along with myStatement.
        commitStatement=myPhysicalConnection.createStatement();
        myBatchSize = batchSize;
        ((PreparedStatement)myStatement).setFetchSize(myBatchSize);
        temporaryClobMemory=new HashSet();
    }
    
    public void setInt(int parameterIndex, int x) throws SQLException {
    	((PreparedStatement)myStatement).setInt(parameterIndex,x);
    }

    public void setLong(int parameterIndex,long x) throws SQLException{
      ((PreparedStatement)myStatement).setLong(parameterIndex,x);
    }

    public void setFloat(int parameterIndex,float x) throws SQLException{
      ((PreparedStatement)myStatement).setFloat(parameterIndex,x);
    }

    public void setDouble(int parameterIndex,double x) throws SQLException{
      ((PreparedStatement)myStatement).setDouble(parameterIndex, x);
    }
    
    public void setString(int parameterIndex,String x) throws SQLException{
      ((PreparedStatement)myStatement).setString(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob clob) throws SQLException {
        throw new UnsupportedOperationException("");
    }

    public void setTimestamp(int parameterIndex, Timestamp t) throws SQLException {
        ((PreparedStatement)myStatement).setTimestamp(parameterIndex, t);
    }

    public ResultSet executeQuery() throws SQLException {
        return ((PreparedStatement)myStatement).executeQuery();
    }

    public boolean execute() throws SQLException {
    	return ((PreparedStatement)myStatement).execute();
    }

    public int executeUpdate() throws SQLException {
        int result=((PreparedStatement)myStatement).executeUpdate();
        // Commits only when a row changed; an UPDATE matching no row returns 0, skips the commit
        // and leaves the transaction open.
        if(result>0){
            myPhysicalConnection.commit();
            freeTemporaryClobs();
        }
        return result;
    }

    /**
     * The physical commit runs even with nothing batched, so it also commits earlier execute or
     * executeUpdate work on the same connection.
     */
    @Override
    public void commit() throws SQLException{
      // An empty batch is not executed: executing the statement would close its open ResultSet.
      if(batched)
        executeBatch();
      myPhysicalConnection.commit();
    }
    
    private void freeTemporaryClobs() throws SQLException {
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    	((PreparedStatement)myStatement).setCharacterStream(parameterIndex, reader, length); 
    }

	public void setArray(int parameterIndex, Array array) throws SQLException {
		throw new UnsupportedOperationException();
	}

	public void addBatch() throws SQLException {
		((PreparedStatement)myStatement).addBatch();
		// Tells commit that it must run executeBatch before committing.
		batched = true;
	}

	public int[] executeBatch() throws SQLException {
		// Cleared before the driver call, so even if executeBatch throws, the next commit does not
		// run it again.
		batched = false;
		return ((PreparedStatement)myStatement).executeBatch();
	}

	public void clearBatch() throws SQLException {
		((PreparedStatement)myStatement).clearBatch();
	}
}
