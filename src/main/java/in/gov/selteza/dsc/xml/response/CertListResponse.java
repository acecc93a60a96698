/*
 * Binds the Certificates XML root, which returns a list of certificates together with an overall
 * status, message and error code, through JAXB field access. Each CertificateDetails entry becomes
 * a CertificateDetail element. Its attributes give the serial number as two strings, issuedTo,
 * issuedBy, certType, notAfter, cdpPoint, alias, a hasChain flag and a message, and it may carry a
 * nested Revocation element. An optional DSCError element can sit beside the list.
 */
package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc7.model.DSCError;

import in.gov.selteza.dsc.xml.common.Revocation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "Certificates")
@XmlAccessorType(XmlAccessType.FIELD)
public class CertListResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The error code accessors sit above the field declarations. Their position does not affect
	 * binding, because with FIELD access JAXB reads the annotated errorCode field directly.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@XmlElement(name = "CertificateDetail")
	private List<CertificateDetails> certificates = new ArrayList<>();
	@XmlAttribute(name = "status")
	private String status;
	@XmlAttribute(name = "msg")
	private String msg;
	@XmlAttribute(name = "errorCode")
	private String errorCode;
	@XmlElement(name = "DSCError")
	private DSCError dscError;

	public List<CertificateDetails> getCertificates() {
		return certificates;
	}

	public void setCertificates(List<CertificateDetails> certificates) {
		this.certificates = certificates;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setDscError(DSCError dscError) {
		this.dscError = dscError;
	}


	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "CertificateDetail")
	public static class CertificateDetails implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlAttribute(name = "serialNumber")
		private String serialNumber;
		@XmlAttribute(name = "serialNumberHex")
		private String serialNumberHex;
		@XmlAttribute(name = "issuedTo")
		private String issuedTo;
		@XmlAttribute(name = "issuedBy")
		private String issuedBy;
		@XmlAttribute(name = "certType")
		private String certType;
		@XmlAttribute(name = "notAfter")
		private String notAfter;
		@XmlAttribute(name = "cdpPoint")
		private String cdpPoint;
		@XmlAttribute(name = "alias")
		private String alias;
		@XmlElement(name = "Revocation")
		private Revocation revocation;
		@XmlAttribute(name = "hasChain")
		private boolean containChain;
		@XmlAttribute(name = "msg")
		private String msg;

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		public String getIssuedTo() {
			return issuedTo;
		}

		public void setIssuedTo(String issuedTo) {
			this.issuedTo = issuedTo;
		}

		public String getIssuedBy() {
			return issuedBy;
		}

		public void setIssuedBy(String issuedBy) {
			this.issuedBy = issuedBy;
		}

		public String getCertType() {
			return certType;
		}

		public void setCertType(String certType) {
			this.certType = certType;
		}

		public String getNotAfter() {
			return notAfter;
		}

		public void setNotAfter(String notAfter) {
			this.notAfter = notAfter;
		}

		public String getCdpPoint() {
			return cdpPoint;
		}

		public void setCdpPoint(String cdpPoint) {
			this.cdpPoint = cdpPoint;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public Revocation getRevocation() {
			return revocation;
		}

		public void setRevocation(Revocation revocation) {
			this.revocation = revocation;
		}

		public boolean isContainChain() {
			return containChain;
		}

		public void setContainChain(boolean containChain) {
			this.containChain = containChain;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getSerialNumberHex() {
			return serialNumberHex;
		}

		public void setSerialNumberHex(String serialNumberHex) {
			this.serialNumberHex = serialNumberHex;
		}

	}
}
