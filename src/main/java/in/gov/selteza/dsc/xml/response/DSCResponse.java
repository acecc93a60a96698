/*
 * Binds the DSCResponse XML root that reports the result of a transaction, through JAXB field
 * access. The transaction id, status, error code, message, ip, mac and revocation type are
 * attributes. Child elements carry the user certificate and DigestPk as text, a Revocation
 * element, OcspResp text, a Signatures list, ChainCerts and an optional DSCError. PKCS7Signatures
 * groups one PKCS7Signature per signature: its text body is the signature value, and its
 * attributes tie it to a signature id and content type. Null fields are left out when marshalled.
 */
package in.gov.selteza.dsc.xml.response;

import in.gov.selteza.dsc7.model.DSCError;

import in.gov.selteza.dsc.xml.common.Revocation;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DSCResponse")
public class DSCResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlAttribute(name = "txnId")
	private String transactionId;
	@XmlElement(name = "UserX509Certificate")
	private String userX509Certificate;
	@XmlElement(name = "DigestPk")
	private String digestPk;
	@XmlAttribute(name = "status")
	private String status;
	@XmlAttribute(name = "errorCode")
	private String errorCode;
	@XmlAttribute(name = "msg")
	private String msg;
	/**
	 * The fields IP and MAC are upper case, but the XML attributes are the lower-case ip and mac.
	 * These annotations fix the attribute names, not the field names.
	 */
	@XmlAttribute(name = "ip")
	private String IP;
	@XmlAttribute(name = "mac")
	private String MAC;
	@XmlElement(name = "Revocation")
	private Revocation revResp;
	@XmlElement(name = "OcspResp")
	private String ocspResponse;
	/**
	 * Written as an element named Signatures. This field annotation decides the name here, not the
	 * PKCS7Signatures name declared on the nested class.
	 */
	@XmlElement(name = "Signatures")
	private PKCS7Signatures pkcs7signatures;
	@XmlElement(name = "ChainCerts")
	private ChainCertificates chainCerts;
	/**
	 * Reachable only through setDscError. With no getter in this class, JAXB reads the field
	 * itself when marshalling and omits the element while it is null.
	 */
	@XmlElement(name = "DSCError")
	private DSCError dscError;
	/**
	 * Also has only a setter. It appears as the revocationType attribute when set and is omitted
	 * while null.
	 */
	@XmlAttribute(name = "revocationType")
	private String revocationType;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getUserX509Certificate() {
		return userX509Certificate;
	}

	public void setUserX509Certificate(String userX509Certificate) {
		this.userX509Certificate = userX509Certificate;
	}

	public String getDigestPk() {
		return digestPk;
	}

	public void setDigestPk(String digestPk) {
		this.digestPk = digestPk;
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

	/**
	 * The parameter is named errorMsg, but it fills the general msg attribute, which is the same
	 * value getMsg returns.
	 */
	public void setMsg(String errorMsg) {
		this.msg = errorMsg;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String mAC) {
		MAC = mAC;
	}

	public Revocation getRevResp() {
		return revResp;
	}

	public void setRevResp(Revocation revResp) {
		this.revResp = revResp;
	}

	public String getOcspResponse() {
		return ocspResponse;
	}

	public void setOcspResponse(String ocspResponse) {
		this.ocspResponse = ocspResponse;
	}

	public PKCS7Signatures getPKCS7Signatures() {
		return pkcs7signatures;
	}

	public void setPKCS7Signatures(PKCS7Signatures pkcs7signatures) {
		this.pkcs7signatures = pkcs7signatures;
	}

	public ChainCertificates getChainCerts() {
		return chainCerts;
	}

	public void setChainCerts(ChainCertificates chainCerts) {
		this.chainCerts = chainCerts;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlRootElement(name = "PKCS7Signatures")
	public static class PKCS7Signatures implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlElement(name = "PKCS7Signature")
		private List<PKCS7Signature> pkcs7Signatures = new ArrayList<>();

		public List<PKCS7Signature> getPkcs7Signatures() {
			return pkcs7Signatures;
		}

		public void setPkcs7Signatures(List<PKCS7Signature> docSignatures) {
			this.pkcs7Signatures = docSignatures;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "PKCS7Signature")
		public static class PKCS7Signature implements Serializable {
			private static final long serialVersionUID = 1L;
			@XmlAttribute(name = "signatureId")
			private String signatureId;
			@XmlAttribute(name = "contentType")
			private String contentType;
			/**
			 * XmlValue makes the signature value the text content of the PKCS7Signature element.
			 * JAXB permits this only because every other field in this class is an attribute, so
			 * adding a child-element field here would make the mapping invalid.
			 */
			@XmlValue
			private String signatureValue;
			/**
			 * Uses the same attribute names and string type as the flags on DSCRequest Content,
			 * and no conversion happens in this class.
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

			public String getSignatureId() {
				return signatureId;
			}

			public void setSignatureId(String signatureId) {
				this.signatureId = signatureId;
			}

			public String getSignatureValue() {
				return signatureValue;
			}

			public void setSignatureValue(String signatureValue) {
				this.signatureValue = signatureValue;
			}

			public String getContentType() {
				return contentType;
			}

			public void setContentType(String contentType) {
				this.contentType = contentType;
			}
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public void setDscError(DSCError dscError) {
		this.dscError = dscError;
	}

	public void setRevocationType(String revocationType) {
		this.revocationType = revocationType;
	}

}
