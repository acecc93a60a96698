/*
 * DSCUserException subtype built from a message or a message and cause; FactoryManager maps it to
 * localized text through its message prefix.
 */
package in.gov.selteza.dsc7.exception;

public class SigningInterruptedException extends DSCUserException {

	private static final long serialVersionUID = 1L;

	public SigningInterruptedException(String message) {
		super(message);
	}

	public SigningInterruptedException(String message, Throwable cause) {
		super(message, cause);
	}
}
