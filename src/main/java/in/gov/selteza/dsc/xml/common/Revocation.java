/*
 * Describes the Revocation XML element that DSCRequest, DSCResponse and each CertificateDetail
 * embed to carry certificate revocation data, bound through JAXB field access. A Revocation holds
 * a repeated RevocationRequest list, a repeated RevocationResponse list, an optional TokenList and
 * a status attribute. TokenList wraps TokenInfo children, each described by name, path, os and
 * status attributes. The classes only hold values: JAXB fills them on unmarshalling and reads them
 * on marshalling.
 */
package in.gov.selteza.dsc.xml.common;

import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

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
@XmlType(name = "Revocation")
@XmlRootElement(name = "Revocation")
public class Revocation implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlElement(name = "RevocationRequest")
	private List<RevocationRequest> revReqList = new ArrayList<>();
	@XmlElement(name = "RevocationResponse")
	private List<RevocationResponse> revRespList = new ArrayList<>();
	@XmlElement(name = "TokenList")
	private TokenList tokenList;
	@XmlAttribute(name = "status")
	private String status;

	public List<RevocationRequest> getRevReqList() {
		return revReqList;
	}

	public void setRevReqList(List<RevocationRequest> revReqList) {
		this.revReqList = revReqList;
	}

	public List<RevocationResponse> getRevRespList() {
		return revRespList;
	}

	public void setRevRespList(List<RevocationResponse> revRespList) {
		this.revRespList = revRespList;
	}

	public TokenList getTokenList() {
		return tokenList;
	}

	public void setTokenList(TokenList tokenList) {
		this.tokenList = tokenList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "TokenList")
	public static class TokenList implements Serializable {
		private static final long serialVersionUID = 1L;
		@XmlElement(name = "TokenInfo")
		private List<TokenInfo> tokenInfoList;

		public List<TokenInfo> getTokenInfoList() {
			return tokenInfoList;
		}

		public void setTokenInfoList(List<TokenInfo> tokenInfoList) {
			this.tokenInfoList = tokenInfoList;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "TokenInfo")
		public static class TokenInfo implements Serializable {
			private static final long serialVersionUID = 1L;
			@XmlAttribute(name = "tokenName")
			private String tokenName;
			/**
			 * The XML attribute name is all lower case, tokenpath, while the field is camel case.
			 * Renaming the field leaves the attribute name unchanged because this annotation fixes
			 * it.
			 */
			@XmlAttribute(name = "tokenpath")
			private String tokenPath;
			@XmlAttribute(name = "os")
			private String os;
			@XmlAttribute(name = "status")
			private String status;

			public String getTokenName() {
				return tokenName;
			}

			public void setTokenName(String tokenName) {
				this.tokenName = tokenName;
			}

			public String getTokenPath() {
				return tokenPath;
			}

			public void setTokenPath(String tokenPath) {
				this.tokenPath = tokenPath;
			}

			public String getOs() {
				return os;
			}

			public void setOs(String os) {
				this.os = os;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}
		}
	}
}
