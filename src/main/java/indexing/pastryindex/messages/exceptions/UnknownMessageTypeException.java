/*
 * Plain checked exception, built with no message or with a given message text.
 */
package indexing.pastryindex.messages.exceptions;

public class UnknownMessageTypeException extends Exception {
	private static final long serialVersionUID = 2101663500700426776L;

	public UnknownMessageTypeException(){
		super();
	}
	
	public UnknownMessageTypeException(String message){
		super(message);
	}
}
