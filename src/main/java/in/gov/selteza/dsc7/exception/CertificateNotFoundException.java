/*
 * User-side error for a certificate that cannot be found; buildSigningResponse declares it.
 */
package in.gov.selteza.dsc7.exception;

public class CertificateNotFoundException extends DSCUserException {

	private static final long serialVersionUID = 1L;
	
	public CertificateNotFoundException(String errorMessage) {
		super(errorMessage);
	}
	
	public CertificateNotFoundException(String errorMessage, Throwable error) {
		super(errorMessage, error);
	}
	
	/**
	 * In this form the message is the cause's toString, which may lack a colon-separated code.
	 */
	public CertificateNotFoundException(Throwable error) {
		super(error);
	}

}
