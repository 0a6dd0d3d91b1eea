/*
 * Copies every row of p2p_features from an Oracle database into a newly created table of the same
 * name in the embedded Derby database crawlt1. Each row is inserted through one prepared statement
 * while the row number and the score are printed. Both connections are closed only after the final
 * commit; any failure prints its stack trace instead.
 */
package contentmanagement.cloudscape;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ImportFeatures {

	public static void main(String[] args)
	{
		try
		{
			//Cloudscape (embedded)
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			String user= "minerva";
			String passwd= "minerva";
			String sServiceName = "crawlt1";

			String url = "jdbc:derby:database/" + sServiceName +";create=true";
			Connection c_cloudscape = DriverManager.getConnection(url, user, passwd);
			
			//read oracle			
			Class.forName("oracle.jdbc.driver.OracleDriver"); 
			String thin = "jdbc:oracle:thin:@oracle-host.example:1521:ORO"; 
			Connection c_oracle = DriverManager.getConnection(thin, "CRAWLT1", "PASSWORD");

			//create features table
			Statement stmt_create_features = c_cloudscape.createStatement();
			// Throws if p2p_features already exists in Derby, so the copy only runs into a fresh
			// table.
			stmt_create_features.executeUpdate(
					"CREATE TABLE p2p_features(term varchar(255), tf integer, rtf decimal, "+
					"id bigint,  score decimal, class bigint)");

			PreparedStatement pstmt_insert = c_cloudscape.prepareStatement(
					"INSERT INTO p2p_features values(?,?,?,?,?,?)");

			//write stuff
			Statement stmt_select = c_oracle.createStatement();
			// SELECT * relies on the Oracle column order term, tf, rtf, id, score, class matching
			// the six insert parameters.
			ResultSet rset = stmt_select.executeQuery("SELECT * FROM p2p_features");
			
			int count = 1;
			while (rset.next())
			{
				System.out.println(count+"");
				count++;
				pstmt_insert.setString	(1, rset.getString(1));
				pstmt_insert.setLong	(2, rset.getLong(2));
				pstmt_insert.setDouble	(3, rset.getDouble(3));
				pstmt_insert.setLong	(4, rset.getLong(4));
				pstmt_insert.setDouble	(5, rset.getDouble(5));
				// Every row therefore prints two lines: its count, then its score.
				System.out.println(rset.getDouble(5)+"");
				// getLong returns 0 for SQL NULL, so a missing class is stored as 0.
				pstmt_insert.setLong	(6, rset.getLong(6));
				pstmt_insert.execute();
			}	
			c_cloudscape.commit();
			c_cloudscape.close();
			c_oracle.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
