/*
 * Checks how CreateQuery.start turns a query string into a MinQuery: its mode, its stemmed
 * keywords, its attribute keys, and null for a token that is no pair.
 */
package search.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import search.minervapi.MinQuery;

public class CreateQueryTest {

	/**
	 * Joins the keywords with single spaces; a query with no keywords gives the empty string.
	 */
	private static String keywords(MinQuery query) {
		String s = "";
		for (KeywordObject k : query.getKeywordObjects())
			s += (s.isEmpty() ? "" : " ") + k.getKeyword();
		return s;
	}

	@Test
	public void termsAreStemmedAndStopWordsDropped() {
		MinQuery query = new CreateQuery().start("The running dogs and their owners");
		// As asserted here, mode 1 is terms only, 2 attributes only and 3 both.
		assertEquals(1, query.getMinervaMode());
		assertEquals("run dog owner", keywords(query));
		assertEquals("The running dogs and their owners", query.getQueryString());
	}

	@Test
	public void attributeValueTokensBecomeKeys() {
		MinQuery attributesOnly = new CreateQuery().start("location=germany title=\"red sea\"");
		assertEquals(2, attributesOnly.getMinervaMode());
		// The location key becomes LOC, and the words of a quoted value are joined with '='.
		assertEquals("LOC=germany TITLE=red=sea", keywords(attributesOnly));
		// a lone opening quote, the words after it
		assertEquals("TITLE=red=sea", keywords(new CreateQuery().start("title=\" red sea\"")));

		MinQuery both = new CreateQuery().start("sunsets tag=beach");
		assertEquals(3, both.getMinervaMode());
		// In mode 3 only the terms stay keywords; the pairs move to getAttributes().
		assertEquals("sunset", keywords(both));
		assertEquals("TAG=beach", keywords(both.getAttributes()));
	}

	@Test
	public void tokenThatIsNoPairLeavesNoQuery() {
		assertNull(new CreateQuery().start("=x"));
	}
}
