/*
 * Copies every row of p2p_statistics from an Oracle database into a newly created table of the
 * same name in the embedded Derby database crawlt1. Each row goes through one prepared insert of
 * seven values, with a running row number printed. Both connections are closed only after the
 * final commit; any failure prints its stack trace instead.
 */
package contentmanagement.cloudscape;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ImportStatistics {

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

			//create statistics table
			Statement stmt_create_statistics = c_cloudscape.createStatement();
			// Throws if p2p_statistics already exists in Derby, so the copy only runs into a fresh
			// table.
			stmt_create_statistics.executeUpdate(
					"CREATE TABLE p2p_statistics(term varchar(255), hash bigint, "+
					"maxtf bigint, maxrtf decimal, df bigint, sumoftf bigint, " +
					"sumofdocumentlengths bigint)");

			PreparedStatement pstmt_insert = c_cloudscape.prepareStatement(
					"INSERT INTO p2p_statistics values(?,?,?,?,?,?,?)");

			//write stuff
			Statement stmt_select = c_oracle.createStatement();
			// SELECT * relies on the Oracle column order term, hash, maxtf, maxrtf, df, sumoftf,
			// sumofdocumentlengths matching the seven insert parameters.
			ResultSet rset = stmt_select.executeQuery("SELECT * FROM p2p_statistics");
			
			int count = 1;
			while (rset.next())
			{
				System.out.println(count+"");
				count++;
				pstmt_insert.setString	(1, rset.getString(1));
				// getLong and getDouble return 0 for SQL NULL, so missing numeric values, such as
				// an absent hash, are stored as 0.
				pstmt_insert.setLong	(2, rset.getLong(2));
				pstmt_insert.setLong	(3, rset.getLong(3));
				pstmt_insert.setDouble	(4, rset.getDouble(4));
				pstmt_insert.setLong	(5, rset.getLong(5));
				pstmt_insert.setLong	(6, rset.getLong(6));
				pstmt_insert.setLong	(7, rset.getLong(7));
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
