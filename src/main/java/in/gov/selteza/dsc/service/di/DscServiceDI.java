/*
 * Exposes the Spring bean named dscService, whose public methods each pass their arguments
 * unchanged to an injected DscService and return its result, letting any checked exception from
 * the delegate propagate to the caller. No method adds checks or state of its own, so behaviour on
 * null or bad input is whatever the delegate does.
 */
package in.gov.selteza.dsc.service.di;

import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dscService")
public class DscServiceDI {

	/**
	 * Starts null and is filled only by the setter below, so the delegating methods must not run
	 * before Spring has injected it.
	 */
	private DscService dscService;

	@Autowired
	public void setDscService(final DscService dscService) {

		this.dscService = dscService;
	}

	public String validateDscResquest(final String dscRequestXml) {

		return dscService.validateDscResquest(dscRequestXml);
	}

	public String getDscContentList() throws Exception {

		return dscService.getDscContentList();
	}

	/**
	 * This overload takes token arguments and returns parsed certificate details, while the
	 * no-argument form returns a String.
	 */
	public List<CertListResponse.CertificateDetails> getDscContentList(final String tokenName, final String tokenPath)
			throws Exception {

		return dscService.getDscContentList(tokenName, tokenPath);
	}

	public String getX509CertAsString(final X509Certificate objX509Cert) throws CertificateEncodingException {

		return dscService.getX509CertAsString(objX509Cert);
	}

	public Certificate getPublicCertFromString(final String certString)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException {

		return dscService.getPublicCertFromString(certString);
	}

	public String getUserCertificateFromPkcs7Response(final byte[] pkcs7Resp) {

		return dscService.getUserCertificateFromPkcs7Response(pkcs7Resp);
	}

	public String getRevocationStatus(final Revocation revocation) {

		return dscService.getRevocationStatus(revocation);
	}

}
