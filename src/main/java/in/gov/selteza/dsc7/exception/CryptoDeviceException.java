/*
 * User-side crypto device error; getDscContentList turns the text before the first colon of its
 * message into a localized code.
 */
package in.gov.selteza.dsc7.exception;

public class CryptoDeviceException extends DSCUserException {

	private static final long serialVersionUID = 1L;
	
	public CryptoDeviceException(String errorMessage) {
		super(errorMessage);
	}
	
	public CryptoDeviceException(String errorMessage, Throwable error) {
		super(errorMessage, error);
	}

}
