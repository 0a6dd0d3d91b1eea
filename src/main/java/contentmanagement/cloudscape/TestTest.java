/*
 * Connects to an HSQLDB server on localhost and prints the six columns of every p2p_features row,
 * each row followed by a separator line. It then sends SHUTDOWN, which closes the server's
 * database before the connection is closed.
 */
package contentmanagement.cloudscape;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestTest {

	public static void main(String[] args)
	{
		try
		{
			Class.forName("org.hsqldb.jdbcDriver").newInstance();
			// Server-mode URL: a running HSQLDB server hosting crawlt1neu is required, otherwise
			// this throws and the stack trace is printed.
			Connection c_hsqldb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/crawlt1neu", "sa", "");
			
			Statement stmt_select = c_hsqldb.createStatement();
			ResultSet rset = stmt_select.executeQuery("SELECT * FROM p2p_features");
			while (rset.next())
			{
				System.out.println(rset.getString(1));
				System.out.println(rset.getLong(2));
				System.out.println(rset.getDouble(3));
				System.out.println(rset.getLong(4));
				System.out.println(rset.getDouble(5));
				System.out.println(rset.getLong(6));
				System.out.println("-------------------");
			}
			
			Statement stmt = c_hsqldb.createStatement();
			stmt.execute("SHUTDOWN");
			
			
			c_hsqldb.close();
		}
		catch (Exception e)
		{e.printStackTrace();}
	}
}
