package contentmanagement.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This interface abstracts the details of databases for executing SQL
 * statements, reading results, committing and releasing the connection
 * back to the pool.
 */

public interface DBStatementInterface {

  /**
   * Releases the Connection back to the pool.
   */
  public void releaseConnection();

  /**
   * Executes a SQL statement.
   *
   * @param sql A plain SQL statement.
   * @return boolean True if the first result is a result set, false if it is
   *   an update count or there is no result.
   * @exception SQLException Throwed on errors during database access.
   */
  public boolean execute(String sql) throws SQLException;

  /**
   * Returns the result of the last executed query statement.
   *
   * @return ResultSet
   */
  public ResultSet getResultSet() throws SQLException;

  /**
   * Commits changes in the scope of this transaction.
   *
   * @throws SQLException
   */
  public void commit() throws SQLException;

  /**
   * Closes the statement.
   */
  public void close() throws SQLException;
}
