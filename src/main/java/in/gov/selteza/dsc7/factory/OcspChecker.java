package in.gov.selteza.dsc7.factory;

import in.gov.selteza.dsc7.model.OCSPResponseModel;
import in.gov.selteza.dsc7.util.CryptoTokenManager;

import java.net.URI;
import java.security.AccessController;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.action.GetIntegerAction;
import sun.security.provider.certpath.OCSP;

/**
 * Checks revocation through the JDK-internal sun.security.provider.certpath.OCSP class, so it
 * needs access to that package at run time.
 */
class OcspChecker {
	private static final Logger logger = LogManager.getLogger(OcspChecker.class);

	static {
		// The value is in seconds. This is a JVM-wide system property, so it affects every OCSP
		// lookup in the process, not only this class.
		System.setProperty("com.sun.security.ocsp.timeout", "4");
		// Read back only so the effective value can be logged.
		Integer timeout = AccessController.doPrivileged(new GetIntegerAction("com.sun.security.ocsp.timeout"));
		logger.debug("OCSP Timeout setted for " + timeout + " seconds.");
	}

	/**
	 * Queries the OCSP responder of the certificate, using its issuer as the
	 * responder certificate.
	 * 
	 * @return the OCSP result of the certificate
	 */
	private static OCSPResponseModel checkOcspStatus(X509Certificate certToCheckOcspResponseFor,
			X509Certificate responderCert) {
		// Stays null if the status is none of GOOD, REVOKED or UNKNOWN.
		OCSPResponseModel ocspResponseModel = null;
		logger.info("checking OCSP response for " + certToCheckOcspResponseFor.getSubjectDN().getName());
		try {
			URI ocspUri = OCSP.getResponderURI(certToCheckOcspResponseFor);
			if (ocspUri != null) {
				logger.info("OCSP URL : " + ocspUri.toString());

				// The same certificate is passed as both the issuer and the responder certificate,
				// and the status is checked as of now.
				OCSP.RevocationStatus revocationStatus = OCSP.check(certToCheckOcspResponseFor, responderCert,
						ocspUri, responderCert, new Date());

				// The stored payload is Base64 of the status object's text, not the raw responder
				// reply. GOOD and REVOKED are marked checked, while UNKNOWN is not.
				if (revocationStatus.getCertStatus().name().equals("GOOD")) {
					ocspResponseModel = new OCSPResponseModel("GOOD",
							Base64.getEncoder().encodeToString(revocationStatus.toString().getBytes()), true);
					logger.info("OCSP response for " + certToCheckOcspResponseFor.getSerialNumber() + "/"
							+ certToCheckOcspResponseFor.getSerialNumber().toString(16) + " is " + "GOOD"
							+ ".");
				}

				if (revocationStatus.getCertStatus().name().equals("REVOKED")) {
					ocspResponseModel = new OCSPResponseModel("REVOKED",
							Base64.getEncoder().encodeToString(revocationStatus.toString().getBytes()), true);
					logger.info("OCSP response for " + certToCheckOcspResponseFor.getSerialNumber() + "/"
							+ certToCheckOcspResponseFor.getSerialNumber().toString(16) + " is "
							+ " REVOKED.");
				}

				if (revocationStatus.getCertStatus().name().equals("UNKNOWN")) {
					ocspResponseModel = new OCSPResponseModel("UNKNOWN",
							Base64.getEncoder().encodeToString(revocationStatus.toString().getBytes()), false);
					logger.info("OCSP response for " + certToCheckOcspResponseFor.getSerialNumber() + "/"
							+ certToCheckOcspResponseFor.getSerialNumber().toString(16) + " is "
							+ " UNKNOWN.");
				}

			} else {
				String message = "OCSP URL not found for " + certToCheckOcspResponseFor.getSerialNumber() + "/"
						+ certToCheckOcspResponseFor.getSerialNumber().toString(16);
				ocspResponseModel = new OCSPResponseModel("OCSP_URL_NOT_FOUND", message, false);
				logger.info(message);
			}
		} catch (Exception exception) {
			// Matching the message text only picks the log message. Both paths give the status
			// OCSP_NOT_CHECKED_DUE_TO_EXCEPTION.
			if (exception.getMessage() != null
					&& exception.getMessage().contains("Unable to determine revocation status due to network error")) {
				String message = "Unable to check OCSP response due to network error for "
						+ certToCheckOcspResponseFor.getSerialNumber();
				logger.debug(message, exception);
				ocspResponseModel = new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION", message, false);
			} else {
				String message = "Some error occured while getting OCSP response for "
						+ certToCheckOcspResponseFor.getSerialNumber();
				logger.debug(message, exception);
				ocspResponseModel = new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION", message, false);
			}
			logger.debug("Error: ", exception);
		}
		return ocspResponseModel;
	}

	/**
	 * Expects the chain ordered leaf first, each certificate followed by its issuer, and returns
	 * one result per certificate in the same order. For example, [leaf, intermediate, root] checks
	 * the leaf against the intermediate and the intermediate against the root, and marks the root
	 * OCSP_ROOT_CERT. If the last certificate is not self-signed, its issuer is not in the chain,
	 * so it is checked against none and comes back OCSP_NOT_CHECKED_DUE_TO_EXCEPTION. A null
	 * purpose throws NullPointerException.
	 */
	static List<OCSPResponseModel> getOcspResponses(X509Certificate[] certChain, String purpose) {
		logger.info("Inside getOCSPResponse(X509Certificate[] certificates, String purpose) ");
		logger.info("checking OCSP for " + purpose.toUpperCase() + "purpose.");
		List<OCSPResponseModel> ocspResponses = new ArrayList<>();
		int chainLength = certChain.length;
		for (int index = 0; index < certChain.length; index++) {
			X509Certificate currentCert = certChain[index];

			// A self-signed certificate that is not last is still checked against the next one.
			if (CryptoTokenManager.isSelfSigned(currentCert) && chainLength == (index + 1)) {
				// the self-signed last certificate is the root and is not checked
				OCSPResponseModel ocspResponseModel = new OCSPResponseModel();
				ocspResponseModel.setChecked(false);
				ocspResponseModel.setOcspStatus("OCSP_ROOT_CERT");
				ocspResponses.add(ocspResponseModel);
			} else {
				OCSPResponseModel ocspResponses2 = checkOcspStatus(certChain[index],
						index + 1 < chainLength ? certChain[index + 1] : null);
				ocspResponses.add(ocspResponses2);
			}
		}
		return ocspResponses;
	}
}
