/*
 * Binds a DSCRequest document that lists contents to sign, through JAXB field access. The
 * transaction id, serial number, server date and purpose travel as attributes. ContentsToSign
 * wraps one Content element per item, each carrying id, value and type attributes plus custom-sign
 * and visibility flags held as strings. A Revocation element of the shared type can be attached.
 * Three further revocation attributes can only be filled from XML.
 */
package in.gov.selteza.dsc.xml.request;

import in.gov.selteza.dsc.xml.common.Revocation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DSCRequest")
public class DSCRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlAttribute(name = "txnId")
	private String transactionId;
	@XmlAttribute(name = "serialNumber")
	private String serialNumber;
	@XmlAttribute(name = "serverDate")
	private String serverDate;
	@XmlAttribute(name = "purpose")
	private String purpose;
	@XmlElement(name = "ContentsToSign")
	private ContentsToSign contentsToSign;
	/**
	 * The field is called revResp, but the element is named Revocation. It uses the same
	 * Revocation type found in DSCResponse and in each CertificateDetail.
	 */
	@XmlElement(name = "Revocation")
	private Revocation revResp;
	/**
	 * revocationType, revocationStatus and revokedMsg have getters but no setters. With FIELD
	 * access, JAXB still writes them straight from the attributes when a document is unmarshalled,
	 * and that is the only way they get a value.
	 */
	@XmlAttribute(name = "revocationType")
	private String revocationType;
	@XmlAttribute(name = "revocationStatus")
	private String revocationStatus;
	@XmlAttribute(name = "revokedMsg")
	private String revokedMsg;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getServerDate() {
		return serverDate;
	}

	public void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}

	public ContentsToSign getContentsToSign() {
		return contentsToSign;
	}

	public void setContentsToSign(ContentsToSign contentsToSign) {
		this.contentsToSign = contentsToSign;
	}

	public Revocation getRevResp() {
		return revResp;
	}

	public void setRevResp(Revocation revResp) {
		this.revResp = revResp;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getRevocationType() {
		return revocationType;
	}

	public String getRevocationStatus() {
		return revocationStatus;
	}

	public String getRevokedMsg() {
		return revokedMsg;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "ContentsToSign")
	public static class ContentsToSign implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlElement(name = "Content")
		List<Content> contentList = new ArrayList<>();

		public List<Content> getContentList() {
			return contentList;
		}

		public void setContentList(List<Content> contentList) {
			this.contentList = contentList;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "Content")
		@XmlRootElement(name = "Content")
		public static class Content implements Serializable {
			private static final long serialVersionUID = 1L;
			@XmlAttribute(name = "contentId")
			private String contentId;
			@XmlAttribute(name = "contentValue")
			private String contentValue;
			@XmlAttribute(name = "contentType")
			private String contentType;
			/**
			 * These flags are strings rather than booleans, so JAXB copies whatever text the
			 * attribute carries and this class does no true/false parsing.
			 */
			@XmlAttribute(name = "isCustomSign")
			private String isCustomSign;
			@XmlAttribute(name = "isVisible")
			private String isVisible;

			public String getIsCustomSign() {
				return isCustomSign;
			}

			public void setIsCustomSign(String isCustomSign) {
				this.isCustomSign = isCustomSign;
			}

			public String getIsVisible() {
				return isVisible;
			}

			public void setIsVisible(String isVisible) {
				this.isVisible = isVisible;
			}

			public String getContentId() {
				return contentId;
			}

			public void setContentId(String contentId) {
				this.contentId = contentId;
			}

			public String getContentValue() {
				return contentValue;
			}

			public void setContentValue(String contentValue) {
				this.contentValue = contentValue;
			}

			public String getContentType() {
				return contentType;
			}

			public void setContentType(String contentType) {
				this.contentType = contentType;
			}
		}
	}
}
