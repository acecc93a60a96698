/*
 * Checked base of the user error family; FactoryManager takes its message text before the first
 * colon as the error code to look up.
 */
package in.gov.selteza.dsc7.exception;

public class DSCUserException extends Exception {

	private static final long serialVersionUID = 1L;

	public DSCUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public DSCUserException(String message) {
		super(message);
	}

	public DSCUserException(Throwable cause) {
		super(cause);
	}
}
