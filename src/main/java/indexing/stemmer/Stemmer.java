package indexing.stemmer;

import org.tartarus.snowball.SnowballProgram;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import peer.config.Log4Us;

/**
 * Provides a Stemmer for the English and German language.
 */
public class Stemmer {
	private SnowballProgram stemmer;

	private Method stemMethod;

	private Object[] emptyArgs;

	private int repeat = 1;

	/**
	 * Static, so every instance shares it. setStemmerLanguage on one instance changes the class
	 * the next Init of any instance instantiates.
	 */
	public static Class stemClass = null;
	
	/**
	 * Shared by all instances and rebuilt by each setStemmerLanguage call.
	 */
	private static HashSet stopWords;
	
	public static URL sStopwordFile;	
		
	private static final String[] languages = {"english", "german"};
	
	private int language_id = 0;
	
	private String STOPWORDS_PATH = "indexing/stemmer/stopwords.txt";	
	
	public Stemmer(){
		Init();
	}
	
	/**
	 * The language is set before Init so that Init loads that language's class.
	 */
	public Stemmer(int _language_id){
		set_language(_language_id);
		Init();
	}
	
	/**
	 * Called from the constructor
	 */
	public void Init(){
		try {
			setStemmerLanguage(languages[this.language_id]);
			// If loading failed, the exception is printed and stemmer keeps its previous value,
			// which is null on first use.
			stemmer = (SnowballProgram)stemClass.newInstance();
			stemMethod = stemClass.getMethod("stem");
			emptyArgs = new Object[0];
			
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
	
	public void set_language(int _language_id){
		// Ids outside 0..1 are ignored, keeping the current language (english by default).
		if(_language_id >= 0 && _language_id < Stemmer.languages.length)
			this.language_id = _language_id;			
	}
	
	/**
	 * Paired by index with replacements; both arrays need the same length and order.
	 */
	public static Pattern[] patterns = new Pattern[] { Pattern.compile("ä"),
		Pattern.compile("ü"), Pattern.compile("ö"), Pattern.compile("ß") };
	
	/**
	 * Change the language of this stemmer. Errors while loading the class are printed.
	 *
	 * @param language Possible values are the languages, in which the class resides.
	 */
	public void setStemmerLanguage(String language) {
		try {
			/*
			 * load the dynamically generated class from this package
			 */
			stemClass = getClass().getClassLoader().loadClass("org.tartarus.snowball.ext."+language+"Stemmer");
			setStopwords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void set_stopwords_path(String x){
		// Null paths or paths of up to four characters are ignored. The constructor has already
		// loaded stopwords, so a new path only applies from the next setStemmerLanguage call.
		if(x!=null && x.length()>4)
			STOPWORDS_PATH =x;
	}
	
	private void setStopwords() {
		try {
			Log4Us.debug("stopwords path:"+STOPWORDS_PATH);
			// Resolved on the classpath. If the resource is missing, the exception is printed and
			// stopWords keeps its previous set.
			sStopwordFile = getClass().getClassLoader().getResource(STOPWORDS_PATH);
			/* initialize stopwords */
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					sStopwordFile.openStream()));
			String tmp;
			StringTokenizer st = null;
			stopWords = new HashSet();
			while ((tmp = buf.readLine()) != null) {
				tmp = tmp.replaceAll("\\W", " ");
				st = new StringTokenizer(tmp);
				while (st.hasMoreTokens()) {
					// Stored lowercase, and isStopword is case-sensitive, so terms must be
					// lowercased before lookup.
					String token = st.nextToken().toLowerCase().trim();
					if (token != null && token.length() > 0) {
						
						stopWords.add(token);
						
					}
				}
			}
		
			buf.close();
			buf = null;
		} catch (Exception e) {
			/* error while loading stopwords */
			/* print debug output */
			e.printStackTrace();
		}
	}
	
	public static String[] replacements = new String[] { "ae", "ue", "oe", "ss" };
	
	public boolean isStopword(String term){
		return stopWords.contains(term);
	}
	
	/**
	 * Returns the stem for a single word.
	 *
	 * @param input the string that should be stemmed
	 * @return The stemmed string or null if no stem was found.
	 */
	public String stem(String input) {
		// Only the first kept word's stem is returned. Result is null for a stopword, for input
		// without letters, or for one-letter words.
		ArrayList AL = this.stem(input.toCharArray());
		if(AL!=null && AL.size()!=0){
		TextItem TI = (TextItem)AL.get(0);
		
		return TI.stem;
		}
		else
			return null;
	}
	
	/**
	 * Tokenizes and stems the whole character array.
	 *
	 * @param data the characters containing the words to be stemmed.
	 * @return An ArrayList of TextItems for the stemmed words.
	 */
	public ArrayList stem(char[] data)
	{
		return stem(data,data.length);
	}
	/**
	 * Stems the text in array in the range 0 to pos
	 *
	 * @param array the characters containing the text
	 * @param pos the number of characters to read
	 * @return An ArrayList of TextItems for the stemmed words.
	 */
	public ArrayList stem(char[] array, int pos)
	{
		// pos must not exceed array.length.
		ArrayList tokens = new ArrayList(200);
		
		//============ start tokenize hack
		int a=0;
		int b=0;		
		while(a<pos){
			// Only ASCII letters, German umlauts and ß form words; digits and everything else
			// separate them.
			if( (array[a]>='A' && array[a]<='Z')
					||(array[a]>='a' && array[a]<='z')
					|| array[a]=='Ä'
					|| array[a]=='Ö'
					|| array[a]=='Ü'
					|| array[a]=='ä'
					|| array[a]=='ö'
					|| array[a]=='ü'
					|| array[a]=='ß'
			){
				for(b=a+1;b<pos && ((array[b]>='A' && array[b]<='Z')
				||(array[b]>='a' && array[b]<='z')
				|| array[b]=='Ä'
				|| array[b]=='Ö'
				|| array[b]=='Ü'
				|| array[b]=='ä'
				|| array[b]=='ö'
				|| array[b]=='ü'
				|| array[b]=='ß'
		);b++);
				// all letters until the index b belong to one word
				int len = b-a;
				// One-letter words are dropped.
				if(len > 1){
					String token = (new String(array, a, len)).toLowerCase();
					// Applied after lowercasing, e.g. "Größe" becomes "groesse".
					for (int i = 0; i < patterns.length; i++) {
						Matcher m = patterns[i].matcher(token);
						token = m.replaceAll(replacements[i]);
						m = null;
					}
					tokens.add(token);
					token = null;
				}
				// Skips position b, which is a non-letter or pos.
				a = b + 1;				
				continue;
			}
			a++;
		}//============ end tokenize hack
		ArrayList result = stem(tokens); //stem the tokens
		tokens = null;
		return result;
	}
	
	/**
	 * Stems the data, skipping stopwords.
	 *
	 * @param data the words to be stemmed
	 * @return An ArrayList of TextItems for the stemmed words.
	 */
	public ArrayList stem(Collection data) 
	{
		ArrayList resultWords = new ArrayList(data.size()); 

		int pos = 0;			
		
		Iterator it = data.iterator();
		
		while(it.hasNext())
		{
			String token = (String)it.next();
			
			// Stopwords are skipped before counting, so positions number only kept words from 1.
			if(isStopword(token)) continue;

			TextItem item = new TextItem(token);
			item.isStopword = false;
			pos++;
			item.position = pos;
			
			token = null;
			
			stemmer.setCurrent(item.term); //the term, which should be stemmed
			
			// Applies stem to its own output repeat times; repeat must not be negative or this
			// never ends.
			for (int i = repeat; i != 0; i--) 
			{
				try 
				{
					stemMethod.invoke(stemmer, emptyArgs); //stem the term
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			item.stem = stemmer.getCurrent(); //this one contains now the stem
			
			// The position is already consumed, so dropped one-letter stems leave gaps in
			// positions.
			if(item.stem.length() > 1) //if the stem is one letter long then ignore it.
				resultWords.add(item); //add the item
			
			item = null;
		}
		it = null;
		
		return resultWords;

	} // stem
}
