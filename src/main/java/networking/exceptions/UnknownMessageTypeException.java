/*
 * Checked exception offering an empty constructor and one passing a message to Exception.
 */
package networking.exceptions;

public class UnknownMessageTypeException extends Exception {
	private static final long serialVersionUID = 2101663500700426776L;

	public UnknownMessageTypeException(){
		
	}
	
	public UnknownMessageTypeException(String message) {
		super(message);
	}
	
}
