/*
 * Defines a checked exception that callers must catch or declare, carrying a message and
 * optionally the wrapped cause.
 */
package in.gov.selteza.dsc.exception;

public class DscWrapperException extends Exception {
	private static final long serialVersionUID = 1L;

	public DscWrapperException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public DscWrapperException(final String message) {
		super(message);
	}
}
