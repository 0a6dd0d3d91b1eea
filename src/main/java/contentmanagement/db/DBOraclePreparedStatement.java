package contentmanagement.db;

import java.io.Reader;
import java.sql.Array;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.ARRAY;
import oracle.sql.CLOB;

/**
 * This class implements the methods for using precompiled SQL statements.
 */
public class DBOraclePreparedStatement
    extends DBOracleStatement
    implements DBPreparedStatementInterface {

  /**
   * Size of the batch.
   */
  private int myBatchSize;

  /**
   * Prepares the given SQL statement on the physical connection and sets
   * the Oracle execute batch size.
   */
  protected DBOraclePreparedStatement(DBOracleConnection connection,
                                      String sql, int batchSize) throws
      SQLException {
    // The wrapper is kept for releasing the connection to the pool; the unwrapped Oracle
    // connection is what prepares the statement and exposes the Oracle batching API.
    this.myDBOracleConnection = connection;
    this.myPhysicalConnection = (OracleConnection) myDBOracleConnection.
        getPhysicalConnection();
    this.myStatement = myPhysicalConnection.prepareStatement(sql);
    // A second statement on the same physical connection sends COMMIT, so committing never
    // replaces the current result or parameters of the prepared statement.
    commitStatement = myPhysicalConnection.createStatement();
    myBatchSize = batchSize;
    //use the only execute batch method
    ( (OraclePreparedStatement) this.myStatement).setExecuteBatch(myBatchSize);
    // Each temporary CLOB handed to setClob is held here until the next commit that frees it. A
    // set means a CLOB bound to several parameters or rows is kept, and freed, only once.
    temporaryClobMemory = new HashSet();
  }

  /**
   * Sets the designated parameter to a Java int value.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if a database access error occurs or this method is
   *   called on a closed PreparedStatement
   */
  public void setInt(int parameterIndex, int x) throws SQLException {
    ( (OraclePreparedStatement) this.myStatement).setInt(parameterIndex, x);
  }

  /**
   * Sets the designated parameter to a Java long value. The driver converts
   * this to a SQL BIGINT value when it sends it to the database.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if a database access error occurs or this method is
   *   called on a closed PreparedStatement
   */
  public void setLong(int parameterIndex, long x) throws SQLException {
    ( (OraclePreparedStatement) this.myStatement).setLong(parameterIndex, x);
  }

  /**
   * Sets the designated parameter to a Java float value. The driver converts
   * this to a SQL FLOAT value when it sends it to the database.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if a database access error occurs or this method is
   *   called on a closed PreparedStatement
   */
  public void setFloat(int parameterIndex, float x) throws SQLException {
    ( (OraclePreparedStatement) this.myStatement).setFloat(parameterIndex, x);
  }

  /**
   * Sets the designated parameter to a Java double value. The driver converts
   * this to a SQL DOUBLE value when it sends it to the database.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if a database access error occurs or this method is
   *   called on a closed PreparedStatement
   */
  public void setDouble(int parameterIndex, double x) throws SQLException {
    ( (OraclePreparedStatement) this.myStatement).setDouble(parameterIndex, x);
  }

/**
 * Sets the designated parameter to a Java String value. The driver converts
 * this to a SQL VARCHAR or LONGVARCHAR value (depending on the argument's
 * size relative to the driver's limits on VARCHARs) when it sends it to the
 * database.
 *
 * @param parameterIndex the first parameter is 1, the second is 2, ...
 * @param x the parameter value
 * @throws SQLException if a database access error occurs or this method is
 *   called on a closed PreparedStatement
 */
public void setString(int parameterIndex, String x) throws SQLException {
    ( (OraclePreparedStatement) this.myStatement).setString(parameterIndex, x);
}


  /**
   * Remember temporary lobs.
   */
  private Set temporaryClobMemory;


  /**
   * Sets the designated parameter to the given java.sql.Clob object.
   *
   * The Clob must be an Oracle CLOB. If it is temporary, it is remembered
   * and freed after the next successful update or commit.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param clob the java.sql.Clob object to be passed.
   * @throws SQLException if a database access error occurs or this method is
   *   called on a closed PreparedStatement
   */
  public void setClob(int parameterIndex, Clob clob) throws SQLException {
    // The argument must be an Oracle CLOB. Any other Clob implementation fails this cast with a
    // ClassCastException, and a null argument fails on isTemporary before anything is bound.
    CLOB oracleClob = (oracle.sql.CLOB) clob;
    if (oracleClob.isTemporary()) {
      // Only temporary CLOBs are remembered. Persistent ones belong to the database row and are
      // never freed here.
      temporaryClobMemory.add(oracleClob);
    }
    ( (OraclePreparedStatement) this.myStatement).setClob(parameterIndex, clob);
  }

  /**
   * Sets the designated parameter to a java.sql.Timestamp value.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param t the parameter value interpreted as a SQL TIMESTAMP value
   * @throws SQLException if a database access error occurs or this method is
   *   called on a closed PreparedStatement
   */
  public void setTimestamp(int parameterIndex, Timestamp t) throws
      SQLException {
    ( (OraclePreparedStatement) this.myStatement).setTimestamp(parameterIndex,
        t);
  }

  /**
   * Executes the SQL query in this PreparedStatement object and returns the
   * ResultSet object generated by the query.
   *
   * @return a ResultSet object that contains the data produced by the query;
   *   never null
   * @throws SQLException if a database access error occurs or the SQL statement
   *   does not return a ResultSet object
   */
  public ResultSet executeQuery() throws SQLException {
    // Queries neither commit nor free the remembered temporary CLOBs.
    return ( (OraclePreparedStatement) this.myStatement).executeQuery();
  }

  /**
   * Executes the SQL statement in this PreparedStatement object, which may be
   * any kind of SQL statement. Some prepared statements return multiple
   * results; the execute method handles these complex statements as well as the
   * simpler form of statements handled by the methods executeQuery and
   * executeUpdate.
   *
   * @return true if the first result is a <code>ResultSet</code> object; false
   *   if it is an update count or there are no results
   * @throws SQLException if a database access error occurs or an SQL statement
   *   is executed that returns more than one ResultSet object
   */
  public boolean execute() throws SQLException {
    // Unlike executeUpdate, this never commits, so changes made through it stay uncommitted until
    // commit is called.
    return ( (OraclePreparedStatement) myStatement).execute();
  }

  /**
   * Executes the SQL statement in this PreparedStatement object, which must be
   * an SQL INSERT, UPDATE or DELETE statement; or an SQL statement that returns
   * nothing, such as a DDL statement. If rows were affected, the changes are
   * committed and the temporary Clobs are freed.
   *
   * @return either (1) the row count for INSERT, UPDATE or DELETE statements or
   *   (2) 0 for SQL statements that return nothing
   * @throws SQLException if a database access error occurs or the SQL statement
   *   returns a ResultSet object
   */
  public int executeUpdate() throws SQLException {
    // With the Oracle execute batch size set in the constructor, a call whose row is only queued
    // may report 0 rows. In that case nothing is committed here; commit() flushes the queue.
    int result = ( (OraclePreparedStatement) this.myStatement).executeUpdate();
    // A zero count skips both the COMMIT and the freeing, so remembered CLOBs stay alive until a
    // later update affects rows or commit is called.
    if (result > 0) {
      // The COMMIT runs before the CLOBs are freed. If it throws, the CLOBs stay remembered.
      commitStatement.execute("COMMIT");
      freeTemporaryClobs();
    }
    // This is the driver's count for this call, not a total of all rows committed.
    return result;
  }

  /**
   * Sends the pending batch and commits all updates done.
   *
   * @throws SQLException
   */
  @Override
  public void commit() throws SQLException {
    ( (OraclePreparedStatement) this.myStatement).sendBatch();
    // The queue is sent first, so rows still waiting in the Oracle execute batch are part of this
    // commit. Reversing the two steps would leave them uncommitted.
    commitStatement.execute("COMMIT");
    // Temporary CLOBs are freed only after the COMMIT succeeds.
    freeTemporaryClobs();
  }

  /**
   * Frees all remembered temporary Clobs and forgets them.
   */
  private void freeTemporaryClobs() throws SQLException {
    // Each entry is freed and then removed through the iterator. If freeTemporary throws, that
    // CLOB and any not yet visited stay in the set for the next attempt.
    Iterator clobs = this.temporaryClobMemory.iterator();
    while (clobs.hasNext()) {
      CLOB clob = (CLOB) clobs.next();
      clob.freeTemporary();
      // Removing through the iterator avoids a ConcurrentModificationException while the set is
      // being emptied.
      clobs.remove();
    }

  }

  /**
   * Sets the designated parameter to the given <code>Reader</code> object,
   * which is the given number of characters long. When a very large UNICODE
   * value is input to a <code>LONGVARCHAR</code> parameter, it may be more
   * practical to send it via a <code>java.io.Reader</code> object. The data
   * will be read from the stream as needed until end-of-file is reached. The
   * JDBC driver will do any necessary conversion from UNICODE to the database
   * char format.
   *
   * <P><B>Note:</B> This stream object can either be a standard Java stream
   * object or your own subclass that implements the standard interface.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param reader the <code>java.io.Reader</code> object that contains the
   *   Unicode data
   * @param length the number of characters in the stream
   * @exception SQLException if a database access error occurs or this method is
   *   called on a closed <code>PreparedStatement</code>
   */
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws
      SQLException {
    ( (OraclePreparedStatement) myStatement).setCharacterStream(parameterIndex,
        reader, length);
  }

  /**
   * Sets the designated parameter to the given Array object.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param array an object representing an SQL array
   * @exception SQLException if a database access error occurs or if something
   *   unexpected went wrong while casting the array.
   *
   */
  public void setArray(int parameterIndex, Array array) throws SQLException {
    ( (OraclePreparedStatement) myStatement).setARRAY(parameterIndex, (ARRAY) array);
  }

  /**
   * Adds a set of parameters to this PreparedStatement object's batch of
   * commands.
   *
   * @exception SQLException if a database access error occurs
   * @see java.sql.Statement#addBatch
   */

  public void addBatch() throws SQLException {
    ( (OraclePreparedStatement) myStatement).addBatch();
  }

  /**
   * Submits a batch of commands to the database for execution. This method is
   * optional.
   *
   * @return an array of update counts containing one element for each command
   *   in the batch.The array is ordered according to the order in which
   *   commands were inserted into the batch.
   * @exception SQLException if a database-access error occurs, or the driver
   *   does not support batch statements
   * @see java.sql.Statement#addBatch
   */

  public int[] executeBatch() throws SQLException {
    // This is the standard JDBC batch built by addBatch, separate from the Oracle execute batch.
    // It neither commits nor frees temporary CLOBs.
    return ( (OraclePreparedStatement) myStatement).executeBatch();
  }

  /**
   * Empties this PreparedStatement object's current list of SQL commands.
   *
   * @exception SQLException if a database access error occurs
   * @see java.sql.Statement#addBatch
   */

  public void clearBatch() throws SQLException {
    ( (OraclePreparedStatement) myStatement).clearBatch();
  }

}
