package contentmanagement.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleConnection;

/**
 * This class uses an {@link java.sql.Statement Statement}
 * to use SQL statements on an Oracle database.
 * <br>
 */
public class DBOracleStatement
    implements DBStatementInterface {

  /**
   * Simple wrapper for the used connection.
   */
  protected DBOracleConnection myDBOracleConnection;

  /**
   * Unwrapped connection for accessing Oracle specific classes.
   */
  protected OracleConnection myPhysicalConnection;

  /**
   * The statement.
   */
  protected Statement myStatement;

  /**
   * Separate statement used to send COMMIT to the database.
   */

  protected Statement commitStatement;


  /**
   * Empty constructor.
   */
  DBOracleStatement() {
  }

  /**
   * Creates the statements on the physical connection of the given wrapper.
   */
  protected DBOracleStatement(DBOracleConnection connection) throws
      SQLException {
    // The wrapper is kept so releaseConnection can return it to the pool later.
    this.myDBOracleConnection = connection;
    this.myPhysicalConnection =
        (OracleConnection) myDBOracleConnection.getPhysicalConnection();
    myStatement = myPhysicalConnection.createStatement();
     // COMMIT goes through its own statement, so committing never discards a result set still open
     // on myStatement.
     commitStatement = myPhysicalConnection.createStatement();
  }

  /**
   * Releases the Connection back to the pool.
   */
  public void releaseConnection() {
    // The wrapper is released, but neither statement is closed here.
    this.myDBOracleConnection.release();
  }

  /**
   * Executes a SQL statement.
   *
   * @param sql A plain SQL statement.
   * @return boolean True if the first result is a result set, false if it is
   *   an update count or there is no result.
   * @exception SQLException Throwed on errors during database access.
   */
  public boolean execute(String sql) throws SQLException {
    // No commit is sent here. Changes stay pending until commit is called.
    return myStatement.execute(sql);
  }

  /**
   * Returns the result of the last executed query statement.
   *
   * @return ResultSet
   */
  public ResultSet getResultSet() throws SQLException {
    return myStatement.getResultSet();
  }

  /**
   * Commits all updates done.
   *
   * @throws SQLException
   */
  public void commit() throws SQLException {
    // The transaction is committed by plain SQL on the separate statement, so it covers all work
    // done on this physical connection.
    this.commitStatement.execute("COMMIT");
  }

  /**
   * Closes the statement.
   */
  public void close() throws SQLException {
    myStatement.close();
    commitStatement.close();
  }
}
