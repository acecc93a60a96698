/*
 * Checked error outside the DSCUserException family; FactoryManager answers it with the generic
 * dscu-01 code, not one parsed from its message.
 */
package in.gov.selteza.dsc7.exception;

public class DSCAppException extends Exception {

	private static final long serialVersionUID = 1L;

	public DSCAppException(String message, Throwable cause) {
		super(message, cause);
	}

	public DSCAppException(String message) {
		super(message);
	}

	public DSCAppException(Throwable cause) {
		super(cause);
	}
}
