/*
 * User-side library configuration error; getDscContentList maps the code before the first colon of
 * its message to a localized message.
 */
package in.gov.selteza.dsc7.exception;

public class LibraryConfigurationException extends DSCUserException {

	private static final long serialVersionUID = 1L;
	
	public LibraryConfigurationException(String errorMessage) {
		super(errorMessage);
	}
	
	public LibraryConfigurationException(String errorMessage, Throwable error) {
		super(errorMessage, error);
	}
	
}
