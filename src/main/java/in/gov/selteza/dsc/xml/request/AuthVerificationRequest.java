package in.gov.selteza.dsc.xml.request;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

/**
 * Root element VerifyText, carrying Content and Pkcs7Resp as child elements. FIELD access, as in
 * the other classes, binds each annotated field once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "VerifyText")
public class AuthVerificationRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlElement(name = "Content")
	private String content;
	@XmlElement(name = "Pkcs7Resp")
	private String pkcs7Resp;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPkcs7Resp() {
		return pkcs7Resp;
	}

	public void setPkcs7Resp(String pkcs7Resp) {
		this.pkcs7Resp = pkcs7Resp;
	}
}
