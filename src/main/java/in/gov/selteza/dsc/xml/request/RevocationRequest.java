/*
 * Holds one certificate's SerialNumber, CdpPoint, CertLevel and Certificate text, written as one
 * entry in Revocation's list of RevocationRequest elements. Each field maps to one child element,
 * and a field left null writes no element for it.
 */
package in.gov.selteza.dsc.xml.request;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;

/**
 * Only a named type, not a root, so it is marshalled only inside Revocation. Unlike
 * RevocationResponse, its values are child elements, not attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationRequest")
public class RevocationRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlElement(name = "SerialNumber")
	private String serialNumber;
	@XmlElement(name = "CdpPoint")
	private String cdpPoint;
	@XmlElement(name = "CertLevel")
	private String certLevel;
	@XmlElement(name = "Certificate")
	private String certificate;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public String getCertLevel() {
		return certLevel;
	}

	public void setCertLevel(String certLevel) {
		this.certLevel = certLevel;
	}
	/**
	 * Certificate is bound through the field, so it is marshalled and unmarshalled whatever
	 * accessor methods exist.
	 */
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

}
