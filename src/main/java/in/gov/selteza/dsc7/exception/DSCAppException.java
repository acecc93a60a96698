package in.gov.selteza.dsc7.exception;

/**
 * Checked base for application-side errors; FactoryManager reports these under the generic dscu-01
 * code without parsing their messages.
 */
public class DSCAppException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DSCAppException(String message, Throwable t) {
		super(message, t);
	}
	
	public DSCAppException(String message) {
		super(message);
	}
	
	public DSCAppException(Throwable t) {
		super(t);
	}
}
