/*
 * Checked exception type that carries a message and, through one constructor, the underlying
 * cause.
 */
package in.gov.selteza.dsc.exception;

public class DSCIncorrectPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public DSCIncorrectPasswordException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DSCIncorrectPasswordException(String msg) {
		super(msg);
	}

}
