package in.gov.selteza.dsc7.exception;

/**
 * Checked base for user-side errors, kept separate from DSCAppException; handlers read a code from
 * the message text before its first colon.
 */
public class DSCUserException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DSCUserException(String message, Throwable t) {
		super(message, t);
	}
	
	public DSCUserException(String message) {
		super(message);
	}
	
	public DSCUserException(Throwable t) {
		super(t);
	}
}
