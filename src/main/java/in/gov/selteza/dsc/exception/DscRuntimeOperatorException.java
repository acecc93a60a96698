/*
 * Defines an unchecked exception inside the BouncyCastle operator hierarchy, so handlers of
 * RuntimeOperatorException also catch it.
 */
package in.gov.selteza.dsc.exception;

import org.bouncycastle.operator.RuntimeOperatorException;

public class DscRuntimeOperatorException extends RuntimeOperatorException {

	private static final long serialVersionUID = 1L;

	public DscRuntimeOperatorException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Use this form when no underlying exception exists; the cause stays unset.
	 */
	public DscRuntimeOperatorException(final String message) {
		super(message);
	}
}
