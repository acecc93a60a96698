/*
 * Carries ocspStatus and ocspResponse strings plus a checked flag, filled either through setters
 * after the empty constructor or all at once by the three-argument one, with no validation.
 */
package in.gov.selteza.dsc7.model;

import java.io.Serializable;

public class OCSPResponseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ocspStatus;

	private String ocspResponse;

	/**
	 * False after the no-argument constructor until setChecked is called.
	 */
	private boolean checked;

	 public OCSPResponseModel() {
	 }

	public OCSPResponseModel(String ocspStatus, String ocspResponse, boolean checked) {
		super();
		this.ocspStatus = ocspStatus;
		this.ocspResponse = ocspResponse;
		this.checked = checked;
	}

	public String getOcspStatus() {
		return ocspStatus;
	}

	public void setOcspStatus(String ocspStatus) {
		this.ocspStatus = ocspStatus;
	}

	public String getOcspResponse() {
		return ocspResponse;
	}

	public void setOcspResponse(String ocspResponse) {
		this.ocspResponse = ocspResponse;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
