/*
 * DSCUserException subtype carrying a message, optionally with a cause; getDscContentList catches
 * it among the user errors.
 */
package in.gov.selteza.dsc7.exception;

public class CryptoDeviceException extends DSCUserException {

	private static final long serialVersionUID = 1L;

	public CryptoDeviceException(String message) {
		super(message);
	}

	public CryptoDeviceException(String message, Throwable cause) {
		super(message, cause);
	}
}
