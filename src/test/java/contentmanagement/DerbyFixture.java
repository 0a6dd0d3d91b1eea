package contentmanagement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.tools.ij;

import contentmanagement.db.DBAccess;
import contentmanagement.db.DBSettings;

/**
 * A Derby database made for a test: the shipped import schema loaded with ij, then the given rows.
 */
public class DerbyFixture {

	public static void create(File db, String... rows) throws Exception {
		// create=true makes the database when it is absent.
		Connection c = DriverManager.getConnection("jdbc:derby:" + db + ";create=true", "minerva", "minerva");
		// The script's output goes to a buffer that is never read.
		ij.runScript(c, DerbyFixture.class.getResourceAsStream("/contentmanagement/import-tables.sql"), "UTF-8", new ByteArrayOutputStream(), "UTF-8");
		Statement s = c.createStatement();
		for (String row : rows)
			s.execute(row);
		c.close();
		// Shut down so that a program in another JVM, such as the importer, can boot it.
		shutdown(db);
	}

	/** Closes the database so that another JVM can open it. */
	public static void shutdown(File db) {
		try {
			// Derby reports a successful shutdown by throwing SQLException, so the exception is
			// expected.
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException expected) {
		}
	}

	public static DBAccess access(File db) {
		DBSettings settings = new DBSettings();
		settings.setP2pServiceID(db.getPath());
		settings.setP2pUserName("minerva");
		settings.setP2pUserPassword("minerva");
		return new DBAccess(settings);
	}
}
