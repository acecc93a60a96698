/*
 * Declares the signer operations without any behaviour of its own: it takes request XML and
 * returns strings or certificate details, and it also covers certificate conversion and revocation
 * lookup.
 */
package in.gov.selteza.dsc.service;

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

/**
 * The 6.1 signer service, as DscServiceDI and the 6.1 controller call it.
 */
public interface DscService {

	String validateDscResquest(String dscRequestXml);

	String getDscContentList();

	/**
	 * Overloads the no-argument form, but returns structured details rather than a String and may
	 * throw any checked exception.
	 */
	List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath) throws Exception;

	String getX509CertAsString(X509Certificate objX509Cert) throws CertificateEncodingException;

	/**
	 * Callers must handle four checked exceptions here, unlike the String-returning methods, which
	 * declare none.
	 */
	Certificate getPublicCertFromString(String certString)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException;

	String getUserCertificateFromPkcs7Response(byte[] pkcs7Resp);

	String getRevocationStatus(Revocation revocation);
}
