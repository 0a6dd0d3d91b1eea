/*
 * Checks that FromFlickrCollectionToMinerva.work turns the tag rows of a Derby database into
 * P2P_FEATURES and P2P_STATISTICS rows. A picture's tags, attributed tags and attributed comment
 * terms each count as one occurrence of a term.
 */
package contentmanagement.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import contentmanagement.DerbyFixture;

public class FromFlickrCollectionToMinervaTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tagRowsBecomeFeaturesAndStatistics() throws Exception {
		File db = new File(folder.getRoot(), "database/flickr");
		// picture 1: beach twice (as tag and as attributed tag) and sea; picture 2: beach and sand
		DerbyFixture.create(db,
				"INSERT INTO TAGS VALUES ('1', 'beach'), ('1', 'sea'), ('2', 'beach')",
				"INSERT INTO ATTRIBUTED_TAGS VALUES ('1', 'beach')",
				"INSERT INTO ATTRIBUTED_COMMENTTERMS VALUES ('2', 'sand')");
		FromFlickrCollectionToMinerva.work("minerva", "minerva", db.getPath(), true);

		Connection c = DriverManager.getConnection("jdbc:derby:" + db, "minerva", "minerva");
		try {
			List<String> features = new ArrayList<String>();
			ResultSet rows = c.createStatement().executeQuery("SELECT TERM, ID, TF, RTF, SCORE FROM P2P_FEATURES ORDER BY ID, TERM");
			// rtf and score are multiplied by 1000 and rounded, so the doubles compare as whole
			// numbers.
			while (rows.next())
				features.add(rows.getString(1) + " " + rows.getLong(2) + " " + rows.getLong(3) + " " + Math.round(rows.getDouble(4) * 1000) + " "
						+ Math.round(rows.getDouble(5) * 1000));
			// score = tf * ln(N/df) over N = 2 pictures; rtf = tf / sum of the picture's tf
			long ln2 = Math.round(Math.log(2) * 1000);
			// Picture 1 has beach twice and sea once, giving rtf 2/3 (667) and 1/3 (333). Beach is
			// in both pictures, so ln(2/2) = 0 makes its score 0. Sea and sand are each in one
			// picture, so each scores 1 * ln 2.
			assertEquals(Arrays.asList("beach 1 2 667 0", "sea 1 1 333 " + ln2, "beach 2 1 500 0", "sand 2 1 500 " + ln2), features);

			List<String> statistics = new ArrayList<String>();
			rows = c.createStatement().executeQuery("SELECT TERM, DF, MAXTF FROM P2P_STATISTICS ORDER BY TERM");
			while (rows.next())
				statistics.add(rows.getString(1) + " " + rows.getLong(2) + " " + rows.getLong(3));
			assertEquals(Arrays.asList("beach 2 2", "sand 1 1", "sea 1 1"), statistics);
		} finally {
			c.close();
			DerbyFixture.shutdown(db);
		}
	}
}
