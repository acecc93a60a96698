/*
 * User-side password error; both listing paths catch it, or pass it on, as a DSCUserException
 * whose message starts with a code.
 */
package in.gov.selteza.dsc7.exception;

public class InvalidPasswordException extends DSCUserException {

	private static final long serialVersionUID = 1L;
	
	public InvalidPasswordException(String errorMessage) {
		super(errorMessage);
	}
	
	public InvalidPasswordException(String errorMessage, Throwable error) {
		super(errorMessage, error);
	}

}
