package in.gov.selteza.dsc7.exception;

/**
 * XML processing error; validateAndSign rethrows it unchanged before its DSCAppException handler
 * can catch it.
 */
public class XMLException extends DSCAppException {

	private static final long serialVersionUID = 1L;
	
	public XMLException(String message) {
		super(message);
	}
	
	public XMLException(String message, Throwable t) {
		super(message, t);
	}
}
