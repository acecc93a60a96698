/*
 * Checked DSCUserException subtype with no state of its own; its constructors pass a message, a
 * cause, or both to the superclass.
 */
package in.gov.selteza.dsc7.exception;

public class CertificateChainNotFoundException extends DSCUserException {

	private static final long serialVersionUID = 1L;

	public CertificateChainNotFoundException(String message) {
		super(message);
	}

	public CertificateChainNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CertificateChainNotFoundException(Throwable cause) {
		super(cause);
	}

}
