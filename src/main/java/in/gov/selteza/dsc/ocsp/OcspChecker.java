package in.gov.selteza.dsc.ocsp;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.provider.certpath.OCSP;

/**
 * This class is used to check the revocation status of DSC on the given date
 * (or the current system time) and returns the response in the format of a
 * HashMap.
 * 
 *
 */
public class OcspChecker {
	private static final Logger log = LogManager.getLogger(OcspChecker.class);

	/**
	 * @param dsc
	 *            The current DSC from which user wants to check to revoked
	 *            status.
	 * @param currentDate
	 *            The date for which user wants to check the OCSP response.
	 *            Passing null will get the current date from system.
	 * @return The revocation status for a particular date as an map.
	 * @throws DSCException
	 *             if the chain certificate is missing or the OCSP check fails.
	 */
	public Map<String, String> checkRevocationStatus(final DSCertificate dsc, final Date currentDate) throws DSCException {

		final Map<String, String> statusMap = new HashMap<String, String>();

		try {
			// The responder URI is read from the certificate itself, not from configuration.
			final URI responder = OCSP.getResponderURI(dsc.getCertificate());
			// Index 1 of the chain serves as both issuer and responder certificate. A chain
			// shorter than two entries throws ArrayIndexOutOfBoundsException, which is reported as
			// DSC-37. A null date checks against the current time.
			final OCSP.RevocationStatus revocationStatus = OCSP.check(dsc.getCertificate(), dsc.getCertChain()[1], responder,
					dsc.getCertChain()[1], (currentDate == null ? new Date() : currentDate));

			// At most one key is put, named after the status. Its value is the Base64 of the
			// status object's toString text, not the raw OCSP response bytes.
			if (revocationStatus.getCertStatus().name().equals("GOOD")) {
				statusMap.put("GOOD", Base64.encodeBase64String(revocationStatus.toString().getBytes()));
				log.info("OCSP response for " + dsc.getCertificate().getSerialNumber() + "ïs GOOD.");
			}
			if (revocationStatus.getCertStatus().name().equals("REVOKED")) {
				statusMap.put("REVOKED", Base64.encodeBase64String(revocationStatus.toString().getBytes()));
				log.info("OCSP response for " + dsc.getCertificate().getSerialNumber() + "ïs REVOKED.");
			}
			if (revocationStatus.getCertStatus().name().equals("UNKNOWN")) {
				statusMap.put("UNKNOWN", Base64.encodeBase64String(revocationStatus.toString().getBytes()));
				log.info("OCSP response for " + dsc.getCertificate().getSerialNumber() + "ïs UNKNOWN.");
			}
			return statusMap;
		} catch (final ArrayIndexOutOfBoundsException e) {
			log.debug("Chain certificate not found for certificate serial no " + dsc.getCertificate().getSerialNumber() + " while getting OCSP response", e);
			throw new DSCException("DSC-37::Chain certificate not found for certificate serial no " + dsc.getCertificate().getSerialNumber() + "\nwhile getting OCSP response", e);
		} catch (final Exception e) {
			// Network failures are recognised only by this message text. If the wording differs,
			// the error is reported as the generic DSC-36.
			if (e.getMessage() != null && e.getMessage().contains("Unable to determine revocation status due to network error")) {
				log.debug("Unable to check OCSP response due to network error for " + dsc.getCertificate().getSerialNumber(), e);
				throw new DSCException("DSC-38::Unable to check OCSP response due to network error.\nKindly contact your system administrator.", e);
			} else {
				log.debug("Some error occured while getting OCSP response for " + dsc.getCertificate().getSerialNumber(), e);
				throw new DSCException("DSC-36::Some error occured while getting OCSP response.", e);
			}
		}
	}
}
