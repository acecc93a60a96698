package in.gov.selteza.dsc7.exception;

/**
 * The signature just made does not verify with the certificate's public key.
 */
public class InvalidSignatureException extends DSCAppException {

	private static final long serialVersionUID = 1L;

	public InvalidSignatureException(String message) {
		super(message);
	}
}
