/*
 * Copies every row of p2p_documents from an Oracle database into a newly created table of the same
 * name in the embedded Derby database crawlt1. Each row is inserted with its own prepared
 * statement execution, and a running row number is printed. Both connections are closed only after
 * the final commit; any failure prints its stack trace instead.
 */
package contentmanagement.cloudscape;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ImportDocuments {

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
			
			
			//create documents table
			Statement stmt_create_documents = c_cloudscape.createStatement();
			// Throws if p2p_documents already exists in Derby, so the copy only ever fills a fresh
			// table.
			stmt_create_documents.executeUpdate(
					"CREATE TABLE p2p_documents(id bigint, url varchar(510), status " +
					"varchar(1), lastmod date, title varchar(500), class bigint)");			
			PreparedStatement pstmt_insert = c_cloudscape.prepareStatement(
					"INSERT INTO p2p_documents values(?,?,?,?,?,?)");

			Statement stmt_select = c_oracle.createStatement();
			// SELECT * relies on the Oracle columns coming in the order id, url, status, lastmod,
			// title, class, matching the six insert parameters.
			ResultSet rset = stmt_select.executeQuery("SELECT * FROM p2p_documents");
			
			int count = 1;
			while (rset.next())
			{
				System.out.println(count+"");
				count++;
				pstmt_insert.setLong	(1, rset.getLong(1));
				pstmt_insert.setString	(2, rset.getString(2));
				pstmt_insert.setString	(3, rset.getString(3));
				pstmt_insert.setDate	(4, rset.getDate(4));
				pstmt_insert.setString	(5, rset.getString(5));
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
