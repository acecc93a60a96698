package in.gov.selteza.dsc.model;

import in.gov.selteza.dsc7.exception.DSCAppException;

/**
 * The 6.1 name of the application exception; messages start with their code ("DSC-21::...").
 */
public class DSCException extends DSCAppException {

	private static final long serialVersionUID = 1L;

	public DSCException(String message, Throwable t) {
		super(message, t);
	}

	public DSCException(String message) {
		super(message);
	}

	public DSCException(Throwable t) {
		super(t);
	}
}
