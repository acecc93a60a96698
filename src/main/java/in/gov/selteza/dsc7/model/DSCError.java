package in.gov.selteza.dsc7.model;

import in.gov.selteza.dsc7.constants.ErrorType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Error sent in a response: the English message, the message in the request's language, its
 * type and its code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DSCError")
public class DSCError {

	@XmlAttribute(name = "msg")
	private String message;
	@XmlAttribute(name = "localizedMsg")
	private String localizedMessage;
	@XmlAttribute(name = "errorType")
	private ErrorType errorType;
	@XmlAttribute(name = "errorCode")
	private String errorCode;

	public DSCError() {
	}

	public DSCError(String message, String localizedMessage, ErrorType errorType, String errorCode) {
		this.message = message;
		this.localizedMessage = localizedMessage;
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

}
