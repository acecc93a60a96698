/*
 * User-side date error; buildSigningResponse declares it, and validateAndSign's DSCUserException
 * handler reports it.
 */
package in.gov.selteza.dsc7.exception;

public class DateException extends DSCUserException{

	private static final long serialVersionUID = 1L;

	public DateException(String message) {
		super(message);
	}
	
	public DateException(String message, Throwable t) {
		super(message, t);
	}
}
