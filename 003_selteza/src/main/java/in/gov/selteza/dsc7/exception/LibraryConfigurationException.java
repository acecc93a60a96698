/*
 * DSCUserException subtype with message-only and message-plus-cause constructors;
 * getDscContentList catches it among the user errors.
 */
package in.gov.selteza.dsc7.exception;

public class LibraryConfigurationException extends DSCUserException {

	private static final long serialVersionUID = 1L;

	public LibraryConfigurationException(String message) {
		super(message);
	}

	public LibraryConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
