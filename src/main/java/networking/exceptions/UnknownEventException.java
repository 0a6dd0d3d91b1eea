/*
 * Checked exception with a no-argument constructor and a message constructor.
 */
package networking.exceptions;

public class UnknownEventException extends Exception {
    private static final long serialVersionUID = -5105343852959338331L;

    public UnknownEventException() {
	}

    public UnknownEventException(String message) {
		super(message);
	}

}
