/*
 * Opens the embedded Derby database under database/crawlt1, creating it if absent, and builds one
 * index on p2p_features over term and id and one on p2p_documents over id, url and title,
 * committing after each; any exception is printed and ends the run.
 */
package contentmanagement.cloudscape;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Creates indexes on the features and documents tables of the embedded database.
 */
public class CreateIndexe {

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
			
			//create indexes
			Statement stmt = c_cloudscape.createStatement();
			// An existing Term_ID index makes this statement throw, so a second run stops here and
			// never reaches the documents index.
			stmt.execute("CREATE INDEX Term_ID on p2p_features (term, id)");
			c_cloudscape.commit();
			System.out.println("Starting Indexes on Documents...");
			stmt.execute("CREATE INDEX doc_part on p2p_documents (id, url, title)");
			c_cloudscape.commit();
			System.out.println("---");
			c_cloudscape.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
