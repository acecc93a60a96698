/*
 * Holds the outcome of a certificate operation: the response XML, an error flag, the chosen
 * certificate and its chain. Setters store values unchecked, so any field may be null.
 */
package in.gov.selteza.dsc7.model;

import in.gov.selteza.dsc.xml.response.ChainCertificates;

import java.io.Serializable;

/**
 * certSelected keeps only its non-transient fields when serialized. The certificate and private
 * key do not travel with this model.
 */
public class ValidationModel implements Serializable {

	/**
	 * Kept at 1L so instances serialized earlier still deserialize; changing it makes them fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String dscResponseXml;

	/**
	 * Starts false until setHasError is called.
	 */
	private boolean hasError;

	private DSCertificate certSelected;

	/**
	 * Serialized with the model, so a non-null value must be Serializable or writing throws
	 * NotSerializableException.
	 */
	private ChainCertificates chainCertificates;

	public ChainCertificates getChainCertificates() {
		return chainCertificates;
	}

	public void setChainCertificates(ChainCertificates chainCertificates) {
		this.chainCertificates = chainCertificates;
	}

	public String getDscResponseXml() {
		return dscResponseXml;
	}

	public void setDscResponseXml(String dscResponseXml) {
		this.dscResponseXml = dscResponseXml;
	}

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public DSCertificate getCertSelected() {
		return certSelected;
	}

	public void setCertSelected(DSCertificate certSelected) {
		this.certSelected = certSelected;
	}

}
