/*
 * User-side error for an interrupted signing; its message should begin with a code followed by a
 * colon for the handlers.
 */
package in.gov.selteza.dsc7.exception;

public class SigningInterruptedException extends DSCUserException {

	private static final long serialVersionUID = 1L;
	
	public SigningInterruptedException(String errorMessage) {
		super(errorMessage);
	}
	
	public SigningInterruptedException(String errorMessage, Throwable error) {
		super(errorMessage, error);
	}
}
