package selreVel;

/**
 * Brings an attribute=value token into the form that is used as its DHT key.
 */
public class KeywordFormalize {

	/**
	 * @return the token without white space, or null when it is not of the form attribute=value
	 */
	public String formalize(String token) {
		if (token == null)
			return null;
		token = token.replaceAll("\\s", "");
		int idx = token.indexOf("=");
		// Rejects a missing, leading or trailing '=': "x", "=x" and "x=" give null, and "a = b"
		// gives "a=b".
		if (idx <= 0 || idx == token.length() - 1)
			return null;
		return token;
	}
}
