/*
 * Maps one RevocationResponse entry, repeated inside the shared Revocation element, through JAXB
 * field access. The serial number, certLevel, revoked status and message, cdpPoint and tokenStatus
 * are attributes, while CrlFileName, CrlFile and CrlDigest are child elements with text content.
 * Values are stored as given, with no checks.
 */
package in.gov.selteza.dsc.xml.response;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationResponse")
public class RevocationResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	@XmlAttribute(name = "certLevel")
	private String certLevel;
	@XmlAttribute(name = "revokedStatus")
	private String revokedStatus;
	@XmlAttribute(name = "revokedMsg")
	private String revokedMsg;
	@XmlElement(name = "CrlFileName")
	private String crlFileName;
	@XmlElement(name = "CrlFile")
	private String crlFile;
	@XmlAttribute(name = "cdpPoint")
	private String cdpPoint;
	@XmlAttribute(name = "tokenStatus")
	private String tokenStatus;
	/**
	 * Has a getter but no setter, so it gets a value only when JAXB reads a CrlDigest element into
	 * the field.
	 */
	@XmlElement(name = "CrlDigest")
	private String crlDigest;

	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling. Declaring the
	 * seven-argument constructor below removes the implicit one, so this empty constructor must
	 * stay.
	 */
	public RevocationResponse() {

	}

	/**
	 * Fills seven of the nine fields. tokenStatus and crlDigest stay null and are omitted when
	 * marshalled, unless setTokenStatus is called afterwards.
	 */
	public RevocationResponse(String serialNumber, String certLevel, String revokedStatus, String revokedMsg,
			String crlFileName, String crlFile, String cdpPoint) {
		this.serialNumber = serialNumber;
		this.certLevel = certLevel;
		this.revokedStatus = revokedStatus;
		this.revokedMsg = revokedMsg;
		this.crlFileName = crlFileName;
		this.crlFile = crlFile;
		this.cdpPoint = cdpPoint;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCertLevel() {
		return certLevel;
	}

	public void setCertLevel(String certLevel) {
		this.certLevel = certLevel;
	}

	public String getRevokedStatus() {
		return revokedStatus;
	}

	public void setRevokedStatus(String revokedStatus) {
		this.revokedStatus = revokedStatus;
	}

	public String getRevokedMsg() {
		return revokedMsg;
	}

	public void setRevokedMsg(String revokedMsg) {
		this.revokedMsg = revokedMsg;
	}

	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public String getTokenStatus() {
		return tokenStatus;
	}

	public void setTokenStatus(String tokenStatus) {
		this.tokenStatus = tokenStatus;
	}

	public String getCrlFileName() {
		return crlFileName;
	}

	public void setCrlFileName(String crlFileName) {
		this.crlFileName = crlFileName;
	}

	public String getCrlFile() {
		return crlFile;
	}

	public void setCrlFile(String crlFile) {
		this.crlFile = crlFile;
	}

	public String getCrlDigest() {
		return crlDigest;
	}

}
