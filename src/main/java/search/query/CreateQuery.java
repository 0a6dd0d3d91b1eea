/*
 * Turns a raw search string into a MinQuery. start first rewrites attribute=value pairs with
 * preCompileQueryString, then splits the result into plain terms and attribute tokens with
 * extractQueryTerm. It next rewrites tagged keywords in the term part with
 * preCompileTaggedQueryString and picks query mode 1, 2 or 3 by which part is empty. start sets
 * qTerm, qAtt and originalQueryString, which the queryMode methods and getQuery read, so those
 * methods depend on start having run. The config map loaded at construction supplies the
 * keywordHack and stemming4queries switches.
 */
package search.query;

import indexing.stemmer.Stemmer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selreVel.KeywordFormalize;

import peer.config.PeerConfig;

import search.minervapi.MinQuery;

/**
 * A CreateQuery object builds a query from a query string.
 * 
 */
public class CreateQuery {
	protected int searchMode;
	/**
	 * getQuery passes this into every MinQuery it builds.
	 */
	String peerEmail = null;

	// Stemmer object to get terms and stems of every term.
	protected Stemmer stemmer = new Stemmer();

	/**
	 * Plain-term part of the last query, set by start and read by queryMode1 and queryMode3.
	 */
	public String qTerm = "";

	/**
	 * Attribute part of the last query, set by start and empty when it trims to two characters or
	 * fewer.
	 */
	public String qAtt = "";

	// keeps the original query string as input in the search textfield
	private String originalQueryString;
	
	// boolean to activate keywordhack
	private boolean keywordhack = false; 
	
	public boolean isPostedAll = false;
	
	public List postedList;
	
	/**
	 * Loaded per instance from a classpath resource; this class reads its keywordHack and
	 * stemming4queries entries.
	 */
	private Map configMap = PeerConfig.getConfigFromStream(CreateQuery.class.getClassLoader().getResourceAsStream("resources/conf/minervaconfig.xml"),false);
	/**
	 * Maps lowercase attribute names to short codes; both precompile methods upper-case names that
	 * are not listed here.
	 */
	HashMap mapping = new HashMap();
	
	/**
	 * Tags recognised by preCompileTaggedQueryString; any other tag is stripped from that token
	 * and from all later tokens.
	 */
	public final String[] tagtokens = new String[] {"author","location","description","comment","date","title","nick","name","tag","photo"};
	/**
	 * Separator joining an attribute code to its values in tagged output, as in LOC$=#berlin.
	 */
	public static final String DL = "$=#";
	
	public CreateQuery() {
		// attribute name mapping
		mapping.put("author","NICK");
		mapping.put("location", "LOC");
		mapping.put("description", "DESC");
		mapping.put("comment", "COM");
		// Boolean(String) yields true only for "true" in any case, so a missing keywordHack entry
		// turns the hack off.
		keywordhack = new Boolean((String)configMap.get("keywordHack")).booleanValue();
	}

	/**
	 * Loop flag kept as a field, so the tag loop resets it to false after each use.
	 */
	boolean done=false;
	
	
	/**
	 * Rewrites tagged keywords token by token. For example, "<location>berlin</location> cat"
	 * becomes "LOC$=#berlin cat". A tag spanning tokens, as in "<title>big dog</title>", pulls in
	 * later tokens until the closing tag and yields "TITLE$=#big$=#dog". Untagged tokens have
	 * non-word runs replaced by spaces, and with keywordSearchHack each is repeated under the TAG,
	 * COM and TITLE codes.
	 */
	public String preCompileTaggedQueryString(String qstring, boolean keywordSearchHack){
		
		String res ="";
		StringTokenizer st = new StringTokenizer(qstring);
		HashSet deltokens = new HashSet();
		while(st.hasMoreElements()){
			String attrib = null;
			String value = "";
			String token = ((String)st.nextElement()).toLowerCase().trim();
			// clean token from deleted tags
			Iterator it = deltokens.iterator();
			while(it.hasNext()){
				// case <tag> or case </tag>
				token = token.replaceAll("<(/?"+(String)it.next()+")>","");
			}
			
			token = token.trim();
		
			if(token.length() > 0){
				// Group 1 is the text before the first tag, group 2 the tag name with an optional
				// slash, and group 3 the bare name, so "</title>" still gives "title".
				Pattern pat = Pattern.compile("(.*?)<(/?(\\w*))>.*?");
				Matcher mat = pat.matcher(token);
				boolean bol = mat.matches();
				String tokenpat1 = null;
				String tokenpat2 = null;
				String prev = null;
				if(bol){
					// got token with tag
					// prev contains the text before the tag
					prev = mat.group(1).trim();
					tokenpat1 = mat.group(3);
					tokenpat2 = mat.group(2);
					
					// handle previous token
					if(prev.length() > 0) res += " "+prev.replaceAll("\\W+"," ");
					
					// check if token without / is from tagset -> otherwise delete and add to deltoken
					for(int i=0;i<tagtokens.length;i++){
						if(tagtokens[i].equalsIgnoreCase(tokenpat1)) break;
						// Reached only when the last tag in the set also failed to match, meaning
						// the tag is unknown.
						if(i >= tagtokens.length-1){
							// delete token occurences
							token = token.replaceAll("<(/?"+tokenpat1+")>","");
							token = token.trim();
							deltokens.add(tokenpat1);
							break;
						}
					}
				
				}
				if(token.length() > 0){
					// check tokenset for tag
					for(int i=0;i<tagtokens.length;i++){
						if(token.startsWith("<"+tagtokens[i]+">")){
							// check if string ends with a tag pair
							String tokenrest = token.substring(("<"+tagtokens[i]+">").length(),token.length()).trim();
							int cnt= 0;
							int idx = -1;
							do{
								// Keeps appending whitespace tokens from the outer tokenizer to
								// tokenrest until the closing tag appears or the input runs out.
								if((idx=tokenrest.indexOf("</"+tagtokens[i]+">"))>-1){
									// found match
									String terms = tokenrest.substring(0,idx).trim();
									if(terms.length() > 0){
										attrib = tagtokens[i];
										StringTokenizer tst = new StringTokenizer(terms);
										while(tst.hasMoreElements()){
											String termtoken = ((String)tst.nextElement()).toLowerCase().trim();
											if(termtoken.length() > 0){
												value += (cnt == 0 ? termtoken : DL+termtoken);
												cnt++;
											}
										}
									}
									done = true;
								}else if(st.hasMoreElements()){
									// token with no tag
									String dummy = ((String)st.nextElement()).toLowerCase().trim();
									// skip tag
									tokenrest += (dummy.equals("</"+tagtokens[i]+">")|| tokenrest.length() == 0  ? dummy : DL+dummy); 
									if(attrib == null){
										if(tokenrest.length() > 0) attrib = tagtokens[i];
									}
								}else{
									// Input ended with nothing gathered after the opening tag, so
									// the token falls through as plain text.
									if(attrib == null) break;
									// reach end of query
									if(tokenrest.trim().length() > 0) value += (cnt == 0 ? tokenrest.trim() : DL+tokenrest.trim());
									done = true;
								}
							}while(!done);
							done = false; 
							break;
						}
					}
					// add to query string
					if(attrib != null) {
						// Photo values carry no attribute code; with the hack on they are spread
						// over TAG, COM and TITLE.
						if( "photo".equals(attrib.toLowerCase())) {
							if(keywordSearchHack)
								res += " "+"TAG"+DL+value+" "+"COM"+DL+value+" "+"TITLE"+DL+value;
							else
								res += " "+value;
						}
						else if("description".equals(attrib.toLowerCase())){
							// A description token is copied as it stands, tags included.
							res += " "+token;
						}
						else res += " "+(mapping.get(attrib) != null ? (String)mapping.get(attrib) : attrib.toUpperCase())+DL+value;
					}
					else {
						token = token.replaceAll("\\W+"," ");
						if(keywordSearchHack)
							res += " "+"TAG"+DL+token+" "+"COM"+DL+token+" "+"TITLE"+DL+token;
						else
							res += " "+token;
					}
				}
			}
		}
		return res.trim();
	}
	
	
	/**
	 * Rewrites each name=value token as NAME, the given DL and the value, using mapping for known
	 * names. A quoted value spanning tokens is joined with DL; with DL "=", attrib0="value0a
	 * value0b" becomes ATTRIB0=value0a=value0b and location=germany becomes LOC=germany.
	 */
	public String preCompileQueryString(String qstring, String DL){
		String res ="";
		StringTokenizer st = new StringTokenizer(qstring);
		while(st.hasMoreElements()){
			int idx=0;
			String token = (String)st.nextElement();
			// An index above 0 requires a name before '='; tokens without '=', or starting with
			// it, are copied unchanged.
			if((idx=token.indexOf("="))>0){
				String nextToken;
				do{
					nextToken = null;
					// position of '=' in the current token
					idx = token.indexOf("=");
					String attrib = token.substring(0,idx);
					// lookup attrib in mapping
					attrib = (String)mapping.get(attrib.toLowerCase());
					if(attrib == null) attrib = token.substring(0,idx).toUpperCase();
					String value = token.substring(idx+1,token.length());
					// look for '\"' and '"'
					int startidx = 0; 
					int endidx = value.length();
					// A backslash-quoted value keeps its quote marks: \"value4\" becomes "value4".
					if(value.startsWith("\\\"")){
						startidx++;
						if(value.endsWith("\\\"")){
							// case \" value \" 
							value = value.substring(0,value.length()-2)+"\"";
						}
						endidx = value.length();
					}else if(value.startsWith("\"")){
						startidx++;
						if(value.length() > 1 && value.endsWith("\"")){
							// case " value "
							endidx = value.length()-1;
						}else{
							boolean stop = false;
							// look for next "token
							while(!stop){
								if(st.hasMoreElements()){
									nextToken = st.nextToken();
									// A token with '=' ends the quoted value and stays in
									// nextToken, so the do-while processes it as the next pair.
									if(nextToken.contains("=")){
										stop=true;
										continue;
									}
									if(nextToken.endsWith("\\\"")){
										// next token
										nextToken = nextToken.substring(0,nextToken.length()-2)+"\"";
									}else if(nextToken.endsWith("\"")){
										// next token
										nextToken = nextToken.substring(0,nextToken.length()-1);
										stop=true;
									}
									// next token
									value+= (value.equals("\"") ? "" : DL)+nextToken;
									endidx = value.length();
									nextToken = null;
								}else stop=true;
							}
						}
					}
					value = value.substring(startidx,endidx);
					token = nextToken;
					// Pairs whose attribute name or value is shorter than two characters, such as
					// a=b, are dropped.
					if(attrib.length() > 1 && value.length() > 1) res += " "+attrib+DL+value;
				}while(nextToken != null);
			}else res += " "+token;
		}
		return res.trim();
	}
	
	
	// return the query object
	public MinQuery start(String queryString) {
		originalQueryString = queryString;
		System.out.println("executing query...");
		MinQuery query = null; 

		// Using "=" as the separator keeps pairs as NAME=value, which extractQueryTerm then
		// detects by the '='.
		queryString = preCompileQueryString(queryString,"=");
		String[] qSet = extractQueryTerm(queryString);

		System.out.println("Term : " + qSet[0]);
		System.out.println("Att : " + qSet[1]);
		qTerm = qSet[0];
		qAtt = qSet[1];

		// pre compile keywords as tagged keywords
		qTerm = preCompileTaggedQueryString(qTerm,keywordhack);
		System.out.println("Term: "+qTerm);
		System.out.println("Attribute: "+qAtt);
		// With neither terms nor attributes no query is built and null is returned.
		if (qAtt.equals("")) {
			if (qTerm.equals("")) {
				System.out
						.println("error please add term or attribute to make a query");
				System.out.println("ERROR: Please provide at least one term or attribute.");
			} else {
				// Mode 1: queryTerm exists & queryAtt does not exist
				query = new MinQuery(queryString);
				// Search only with query Term
				query = queryMode1();
			}
		} else {
			if (qTerm.equals("")) {
				// Mode 2: queryTerm does not exist & queryAtt exists
				// search only with query Attributes
				query = queryMode2();
			} else {
				// Mode 3: queryTerm exists & queryAtt exists
				// search with query Term and Attributes
				query = queryMode3();
			}
		}
		return query;
	}


	// queryString -> qTerm & qAtt
	public String[] extractQueryTerm(String qString) {
		String[] termSet = new String[2];

		char[] charArray = qString.toCharArray();
		String term = "";
		String attributes = "";
		boolean isAtt = false;
		List tmp = new ArrayList();

		for (int i = 0; i < charArray.length; i++) {
			char[] c = new char[1];
			c[0] = charArray[i];
			String cs = new String(c);

			if (cs.equals(" ") || i == charArray.length - 1) {

				if (i == charArray.length - 1) {
					// The last character is added before the word is closed, so it is not lost.
					tmp.add(cs);
				}

				if (isAtt) {
					String att = "";
					for (int j = 0; j < (tmp.size()); j++) {
						att += (String)tmp.get(j);
					}
					if (!(attributes.equals(""))) {
						attributes = attributes + " ";
					}
					// formalize the attribute; a null result is dropped
					KeywordFormalize f = new KeywordFormalize();
					att = f.formalize(att);
					if(att != null)
						attributes = attributes + att;
					tmp = new ArrayList();
					isAtt = false;
				} else {
					int t_size = tmp.size();
					if (!(term.equals(""))) {
						term = term + " ";
					}
					for (int j = 0; j < (tmp.size()); j++) {
						term +=  (String)tmp.get(j);
					}
					tmp = new ArrayList();
				}
			} else if (cs.equals("=")) {
				isAtt = true;
				tmp.add(cs);
			} else {
				tmp.add(cs);
			}
		}
		termSet[0] = (String)term;

		if (attributes.trim().length() > 2) {
			termSet[1] = attributes;
		} else {
			termSet[1] = "";
		}

		return termSet;
	}

	// getting a query (use mode 1-3 as protected method)
	protected MinQuery queryMode1() {
		MinQuery query = getQuery(qTerm, true);
		System.out.println(query.toString());
		query.setMinervaMode(1);
		return query;
	}

	protected MinQuery queryMode2() {
		System.out.println("Query with attributes only");
		MinQuery query = getQuery(qAtt, false);
		System.out.println(query.toString());
		query.setMinervaMode(2);
		return query;
	}

	/**
	 * Builds the attribute query separately and attaches it to the term query; both are marked
	 * mode 3.
	 */
	protected MinQuery queryMode3() {
		System.out.println("Query with terms and attributes");
		MinQuery queryAtt = getQuery(qAtt, false);
		System.out.println(queryAtt.toString());
		queryAtt.setMinervaMode(3);
		MinQuery query = getQuery(qTerm, true);
		query.setAttributes(queryAtt);
		System.out.println(query.toString());
		query.setMinervaMode(3);
		return query;
	}

	/**
	 * Stems each whitespace token for terms, or formalizes it for attributes, and drops null
	 * results. It wraps the rest as keywords of weight 1.0 in a new MinQuery that carries the
	 * original input string.
	 */
	protected MinQuery getQuery(String queryString, boolean isTerm) {
		System.out.println("getQuery : " + queryString);
		LinkedList keywordObjects = new LinkedList();
		StringTokenizer queryTerms = new StringTokenizer(
				queryString);
		while (queryTerms.hasMoreTokens()) {
			String nextToken = queryTerms.nextToken();
			if (isTerm) {
				String stem = (String)configMap.get("stemming4queries");
				/*
				 * Stem the query term unless stemming4queries is configured
				 * to something other than "true".
				 */
				if (stem == null || stem.equals("true"))
					nextToken = stemmer.stem(nextToken);
			} else {
				KeywordFormalize form = new KeywordFormalize();
				nextToken = form.formalize(nextToken);
			}
			if (nextToken != null)
				keywordObjects.add(nextToken);
		}
		KeywordObject[] keywordObjectArray = new KeywordObject[keywordObjects
				.size()];
		for (int i = 0; i < keywordObjects.size(); i++) {
			KeywordObject ko = new KeywordObject(
					(String) keywordObjects.get(i), 1.0d);
			keywordObjectArray[i] = ko;
		}
		
		// create a new query
		MinQuery query = new MinQuery(
				keywordObjectArray, 10, 10, peerEmail,
				System.currentTimeMillis());
		if(query == null) System.out.println("getQuery -> null");
		
		query.setQueryString(originalQueryString);
		
		return query;
	}
	
	
	/**
	 * Demo run of both precompile steps and a full start on a sample string.
	 */
	public static void main(String[] args) {
		CreateQuery x = new CreateQuery();
		String q1 = "attrib0=\"value0a value0b\" <tag>blub</tag> attrib4=\\\"value4\\\" word1 word5 attrib3=\"value3\" word2 location=germany ATtrib1=value1 attrib2=\"value2a value2b\" word3 description=hallo word7";
		System.out.println( "String: "+ q1);
		String s = x.preCompileQueryString(q1,"=");
		System.out.println( "Precomopiled: "+ s);
		
		String q2 = "<owner username = \"exampleuser\"></owner>";
		System.out.println( "\nString: "+ q2);
		String ss = x.preCompileTaggedQueryString(q2,false);
		System.out.println( "Precomopiled: "+ ss);
		x.start(q1);
	}
}
