/*
 * Checks each certificate of a chain for revocation over OCSP and reports the outcome as
 * OCSPResponseModel objects. The chain method walks an array from leaf to root and pairs each
 * certificate with the one after it as its issuer. It passes each pair to the single-certificate
 * method, which turns the status word from checkCertificateStatus into a model and turns any
 * exception into a not-checked model. checkCertificateStatus reads the responder URL from the
 * certificate and posts a SHA-1 based request over HTTP. It then checks the response status, the
 * signature, the matching CertID and freshness before giving GOOD, REVOKED or UNKNOWN.
 */
package in.gov.selteza.dsc7.factory;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc7.model.OCSPResponseModel;
import in.gov.selteza.dsc7.util.DSCUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

 class OCSPManager {

	private static final Logger logger = LogManager.getLogger(OCSPManager.class);
	
	
	/**
	 * Only GOOD and REVOKED produce a model marked checked; every other status word gives UNKNOWN
	 * marked not checked. The second model argument is the Base64 form of the status word itself,
	 * not the raw OCSP response; for example "GOOD" becomes "R09PRA==".
	 */
	private static OCSPResponseModel getOCSPResponse(X509Certificate userCert, X509Certificate caCert) {

		logger.info("checking OCSP response for {}",
				userCert.getSubjectDN().getName());
		try {
			String status = checkCertificateStatus(userCert, caCert);
			String encodedStatus = Base64.getEncoder().encodeToString(status.getBytes(StandardCharsets.UTF_8));
			OCSPResponseModel ocspResponse;
			switch (status) {
			case "GOOD":
				logger.info("OCSP response for {}/{} is GOOD.", userCert.getSerialNumber(),
						userCert.getSerialNumber().toString(16));
				ocspResponse = new OCSPResponseModel("GOOD", encodedStatus, true);
				break;
			case "REVOKED":
				logger.info("OCSP response for {}/{} is REVOKED.", userCert.getSerialNumber(),
						userCert.getSerialNumber().toString(16));
				ocspResponse = new OCSPResponseModel("REVOKED", encodedStatus, true);
				break;
			default:
				logger.info("OCSP response for {}/{} is UNKNOWN.", userCert.getSerialNumber(),
						userCert.getSerialNumber().toString(16));
				ocspResponse = new OCSPResponseModel("UNKNOWN", encodedStatus, false);
				break;
			}

			
			return ocspResponse;
		} catch (Exception exception) {
			String errorMessage = "";
			// A null message takes the generic wording, as does any message that does not contain
			// "Network". Either way the exception is logged only at debug level.
			if (exception.getMessage() != null && exception.getMessage().contains("Network")) 
				errorMessage = "Unable to check OCSP response due to network error for " +userCert.getSerialNumber();
			else
				errorMessage = "Some error occurred while getting OCSP response for " +userCert.getSerialNumber();

			logger.debug(errorMessage,exception);
			// In this failure model the second slot holds the readable error text rather than a
			// Base64 status.
			return new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION", errorMessage, false);
				
		}
	}

	/**
	 * It accepts X509Certificate and checks the certificate status from the OCSP
	 * responder named in its Authority Information Access extension.
	 * 
	 * @param certificate the certificate to check
	 * @param issuerCertificate the certificate of its issuer
	 * @return one of the following values GOOD, REVOKED, UNKNOWN
	 */
	private static String checkCertificateStatus(X509Certificate certificate, X509Certificate issuerCertificate)
			throws Exception {


		// getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the value is
		// parsed twice: once to unwrap the octets, then again as AuthorityInformationAccess.
		byte[] extensionValue = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
		if (extensionValue == null)
			throw new Exception("OCSP responder URL not present in certificate.");

		String ocspUrl = null;
        URI ocspUri=null;
		
		try (ASN1InputStream ais = new ASN1InputStream(new ByteArrayInputStream(extensionValue))) {
			ASN1OctetString octs = (ASN1OctetString) ais.readObject();
			try (ASN1InputStream aiaInput = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()))) {
				AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(aiaInput.readObject());
				// The first OCSP access description whose location is a URI wins; OCSP entries
				// holding other general-name types are skipped.
				for (AccessDescription ad : aia.getAccessDescriptions()) {
					if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())) {
						GeneralName gn = ad.getAccessLocation();
						if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
							ASN1IA5String uri = ASN1IA5String.getInstance(gn.getName());
							ocspUrl = uri.getString(); 
							break;
						}
					}
				}
			}
		}
		// A missing extension throws a plain Exception and a missing OCSP URI throws DSCException;
		// the caller catches both and reports them as not checked.
		if (ocspUrl == null)
			throw new DSCException("OCSP responder URL not found in certificate.");


        ocspUri = URI.create(ocspUrl);
      
        DigestCalculatorProvider digCalcProv = new JcaDigestCalculatorProviderBuilder().build();
        // The CertificateID holds SHA-1 hashes of the issuer's name and public key plus the serial
        // number. The same id object is reused below to pick the matching answer out of the
        // response.
        CertificateID id = new CertificateID(
                digCalcProv.get(CertificateID.HASH_SHA1),
                new JcaX509CertificateHolder(issuerCertificate),
                certificate.getSerialNumber());

        OCSPReqBuilder reqBuilder = new OCSPReqBuilder();
        reqBuilder.addRequest(id);
        OCSPReq request = reqBuilder.build();

        HttpURLConnection con = (HttpURLConnection) new URL(ocspUri.toString()).openConnection();
		// Connect and read each time out after 15 seconds; a timeout throws and ends as a
		// not-checked result.
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        con.setRequestProperty("Accept", "application/ocsp-response");

        try (OutputStream out = con.getOutputStream()) {
            out.write(request.getEncoded());
        }

        // For HTTP error codes HttpURLConnection throws from getInputStream, so those also surface
        // as exceptions, not as UNKNOWN.
        try (InputStream input = con.getInputStream()) {
            OCSPResp response = new OCSPResp(input.readAllBytes());

            // Any non-successful responder status, such as tryLater, is treated as a failure
            // rather than an answer.
            if (response.getStatus() != OCSPResponseStatus.SUCCESSFUL)
                throw new Exception("OCSP responder returned status " + response.getStatus());

            BasicOCSPResp basicResp = (BasicOCSPResp) response.getResponseObject();
            if (!isSignedByIssuerOrResponder(basicResp, issuerCertificate))
                throw new Exception("OCSP response signature could not be verified.");

            SingleResp[] responses = basicResp.getResponses();
            if (responses.length == 0)
                return "UNKNOWN";

            // A responder may answer for several certificates, so only the entry whose CertID
            // equals the request's id counts; if none matches, the result is UNKNOWN.
            SingleResp singleResp = null;
            for (SingleResp candidate : responses) {
                if (id.equals(candidate.getCertID())) {
                    singleResp = candidate;
                    break;
                }
            }
            if (singleResp == null)
                return "UNKNOWN";

            Date nextUpdate = singleResp.getNextUpdate();
            // A response whose nextUpdate has already passed is rejected; a null nextUpdate skips
            // this check.
            if (nextUpdate != null && nextUpdate.before(new Date()))
                throw new Exception("OCSP response is out of date.");

            // In BouncyCastle CertificateStatus.GOOD is null, so the reference comparison catches
            // exactly the good case. Any status that is neither good nor RevokedStatus falls
            // through to UNKNOWN.
            CertificateStatus status = singleResp.getCertStatus();
            if (status == CertificateStatus.GOOD)
                return "GOOD";
            else if (status instanceof RevokedStatus)
                return "REVOKED";
            else
                return "UNKNOWN";
        }
		
	}

	/**
	 * Two routes are accepted: the response signed directly by the issuer key, or signed by a
	 * certificate embedded in the response. That certificate must carry OCSP-signing extended key
	 * usage, be valid now and be signed by the issuer. An exception on either route only rejects
	 * that route or that certificate, and false comes back when nothing verifies.
	 */
	private static boolean isSignedByIssuerOrResponder(BasicOCSPResp basicResp, X509Certificate issuerCertificate) {
		JcaContentVerifierProviderBuilder verifierBuilder = new JcaContentVerifierProviderBuilder();
		try {
			if (basicResp.isSignatureValid(verifierBuilder.build(issuerCertificate)))
				return true;
		} catch (Exception e) {
			logger.debug("OCSP response not signed by issuer key", e);
		}
		Date now = new Date();
		for (X509CertificateHolder responderCert : basicResp.getCerts()) {
			try {
				if (responderCert.getExtensions() == null)
					continue;
				ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responderCert.getExtensions());
				if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
						&& responderCert.isValidOn(now)
						&& responderCert.isSignatureValid(verifierBuilder.build(issuerCertificate))
						&& basicResp.isSignatureValid(verifierBuilder.build(responderCert)))
					return true;
			} catch (Exception e) {
				logger.debug("OCSP responder certificate could not be verified", e);
			}
		}
		return false;
	}


	/**
	 * Returns one model per array entry, in the same order. The purpose string is used only in log
	 * messages.
	 */
	static List<OCSPResponseModel> getOCSPResponse(X509Certificate[] certificates, String purpose) {

		logger.info("Inside getOCSPResponse(X509Certificate[] certificates, String purpose) ");
		logger.info("checking OCSP for " + purpose.toUpperCase() + "purpose.");
		List<OCSPResponseModel> respList = new ArrayList<OCSPResponseModel>();
		
		int chainLength = certificates.length;
		for (int i = 0; i < chainLength; i++) {
			X509Certificate cert = certificates[i];

			// A self-signed certificate gets OCSP_ROOT_CERT without a network call only when it is
			// last. One that is self-signed but not last still falls through and is checked
			// against the next entry.
			if (DSCUtil.isSelfSigned(cert)) {
				if(chainLength==i+1) {
					OCSPResponseModel ocspResponse = new OCSPResponseModel();
					ocspResponse.setChecked(false);
					ocspResponse.setOcspStatus("OCSP_ROOT_CERT");
					respList.add(ocspResponse);
					continue;
				}
				
			} 
				// Each certificate is checked against the next one, so the array must run from
				// leaf to root, with each certificate followed by its issuer. A last certificate
				// that is not self-signed has none here and comes back not checked.
				X509Certificate caCertificate = i + 1 < chainLength ? certificates[i + 1] : null;
				// Failures never escape this call, so one bad certificate does not stop the rest
				// of the chain from being checked.
				OCSPResponseModel ocspResp = getOCSPResponse(cert, caCertificate);
				respList.add(ocspResp);
		}
		return respList;
	}

}
