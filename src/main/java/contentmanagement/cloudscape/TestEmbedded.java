/*
 * Opens a file-based HSQLDB database, inserts one row into the existing table testtable, then
 * issues SHUTDOWN so HSQLDB closes the database before the connection closes.
 */
package contentmanagement.cloudscape;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class TestEmbedded {

	public static void main(String[] args)
	{
		try
		{
			Class.forName("org.hsqldb.jdbcDriver").newInstance();
			Connection c = DriverManager.getConnection("jdbc:hsqldb:file:F:/hsqldb/testdb", "sa", "");
			
			
			Statement stmt_insert = c.createStatement();
			stmt_insert.executeUpdate("INSERT INTO testtable values(1288424, 'Das ist ein Test!')");
			
			Statement stmt = c.createStatement();
			
			
			stmt.execute("SHUTDOWN");
			
			c.close();
		}
		catch (Exception e)
		{e.printStackTrace();}
	}
}
