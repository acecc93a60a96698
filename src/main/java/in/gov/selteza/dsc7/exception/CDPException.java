/*
 * Application-side error for CDP failures; as a DSCAppException, handlers for DSCUserException do
 * not catch it.
 */
package in.gov.selteza.dsc7.exception;

public class CDPException extends DSCAppException{

	private static final long serialVersionUID = 1L;

	public CDPException(String message) {
		super(message);
	}

	public CDPException(String message, Throwable t) {
		super(message, t);
	}
}
