/*
 * User-side error for a missing certificate chain, handled through the DSCUserException branches.
 */
package in.gov.selteza.dsc7.exception;

public class CertificateChainNotFoundException extends DSCUserException {

	private static final long serialVersionUID = 1L;
	
	public CertificateChainNotFoundException(String errorMessage) {
		super(errorMessage);
	}
	
	public CertificateChainNotFoundException(String errorMessage, Throwable error) {
		super(errorMessage, error);
	}
	
	/**
	 * In this form the message is the cause's toString, which may lack the code prefix that
	 * handlers split on.
	 */
	public CertificateChainNotFoundException(Throwable error) {
		super(error);
	}

}
