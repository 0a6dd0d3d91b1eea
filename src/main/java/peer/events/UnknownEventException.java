/*
 * Checked exception, created either without a message or with one passed to Exception.
 */
package peer.events;

public class UnknownEventException extends Exception {

	private static final long serialVersionUID = -5105343852959338331L;

	public UnknownEventException() {
	}

	public UnknownEventException(String message) {
		super(message);
	}
	
}
