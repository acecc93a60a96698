/*
 * Models a certificate chain as a ChainCerts list of Certificate entries. Each entry carries
 * serialNumber, certLevel, cdpPoint and ocspStatus as attributes, and certificate text, CRL file
 * name and content, OCSP response and CRL digest as child elements. Callers build entries through
 * setters and add them to the list from getChainCerts. The marshaller reads the fields directly.
 */
package in.gov.selteza.dsc.xml.response;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root ChainCerts, which DSCResponse also embeds under the same element name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ChainCerts")
public class ChainCertificates implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each entry is one Certificate element with no wrapper, and an empty list writes no children.
	 */
	@XmlElement(name = "Certificate")
	private List<CertificateDetail> chainCerts = new ArrayList<>();

	/**
	 * Returns the live list, not a copy, so entries added through it are marshalled. After
	 * setChainCerts(null) it returns null, and no Certificate elements are written.
	 */
	public List<CertificateDetail> getChainCerts() {
		return chainCerts;
	}

	public void setChainCerts(List<CertificateDetail> chainCerts) {
		this.chainCerts = chainCerts;
	}

	/**
	 * A named type only, not a root, so its element name Certificate comes from the chainCerts
	 * field annotation.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "Certificate")
	public static class CertificateDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "serialNumber")
		private String serialNumber;
		@XmlAttribute(name = "certLevel")
		private String certLevel;
		/**
		 * Written as element text, so it can hold content an attribute value would escape or
		 * normalise.
		 */
		@XmlElement(name = "CertContent")
		private String certContent;
		@XmlAttribute(name = "cdpPoint")
		private String cdpPoint;
		/**
		 * A null element field is left out on marshal, so an entry without CRL data has no
		 * CrlFileName or CrlFileContent children.
		 */
		@XmlElement(name = "CrlFileName")
		private String crlFileName;
		@XmlElement(name = "CrlFileContent")
		private String crlFileContent;
		/**
		 * The field is spelled ocspstatus but the attribute is ocspStatus, and renaming the field
		 * leaves the XML unchanged.
		 */
		@XmlAttribute(name = "ocspStatus")
		private String ocspstatus;
		@XmlElement(name = "OcspResp")
		private String ocspResp;
		@XmlElement(name = "CrlDigest")
		private String crlDigest;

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

		public String getCertContent() {
			return certContent;
		}

		public void setCertContent(String certContent) {
			this.certContent = certContent;
		}

		public String getCdpPoint() {
			return cdpPoint;
		}

		public void setCdpPoint(String cdpPoint) {
			this.cdpPoint = cdpPoint;
		}

		public String getCrlFileName() {
			return crlFileName;
		}

		public void setCrlFileName(String crlFileName) {
			this.crlFileName = crlFileName;
		}

		public String getCrlFileContent() {
			return crlFileContent;
		}

		public void setCrlFileContent(String crlFileContent) {
			this.crlFileContent = crlFileContent;
		}
		/**
		 * FIELD access lets the marshaller read ocspstatus, ocspResp and crlDigest straight from
		 * their fields, so setting them is enough for them to be written.
		 */
		public void setOcspstatus(String ocspstatus) {
			this.ocspstatus = ocspstatus;
		}

		public void setOcspResp(String ocspResp) {
			this.ocspResp = ocspResp;
		}

		public void setCrlDigest(String crlDigest) {
			this.crlDigest = crlDigest;
		}

	}
}
