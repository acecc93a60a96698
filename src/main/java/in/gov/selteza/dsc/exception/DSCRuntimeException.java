/*
 * Unchecked exception built on Bouncy Castle's RuntimeOperatorException, so callers need no throws
 * clause; it takes a message and optionally a cause.
 */
package in.gov.selteza.dsc.exception;

import org.bouncycastle.operator.RuntimeOperatorException;

public class DSCRuntimeException extends RuntimeOperatorException {

	private static final long serialVersionUID = 1L;

	public DSCRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DSCRuntimeException(String msg) {
		super(msg);
	}

}
