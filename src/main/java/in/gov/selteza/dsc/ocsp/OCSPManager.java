/*
 * Looks up a certificate's revocation status with its OCSP responder. getOCSPResponse takes the
 * issuer from the certificate chain and passes both to checkCertificateStatus. That method reads
 * the responder URL from the Authority Information Access extension, posts a request over HTTP and
 * checks the reply's signature through isSignedByIssuerOrResponder. It then checks that the reply
 * is current before reducing it to "GOOD", "REVOKED" or "UNKNOWN". Failures are turned into
 * DSCException messages with code DSC-36, DSC-37 or DSC-38.
 */
package in.gov.selteza.dsc.ocsp;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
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
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class OCSPManager
{
	private static final Logger logger = LogManager.getLogger(OCSPManager.class);

	/**
	 * Bouncy Castle is added under the name "BC" only when no provider of that name is already
	 * registered, so an existing registration is left in place.
	 */
	static
	{
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Returns a one-entry map whose key is the status text and whose value is that text's UTF-8
	 * bytes in Base64; for example, "GOOD" maps to "R09PRA==".
	 */
	public Map<String, String> getOCSPResponse(DSCertificate cert, Date serverDate) throws DSCException
	{
		Map<String, String> revocationStatusMap = new HashMap<>();
		try
		{
			// The issuer is read from index 1 of the chain, so a null chain or one with fewer than
			// two entries fails with DSC-37 before any network call.
			if (cert.getCertChain() == null || cert.getCertChain().length < 2) {
				throw new DSCException("DSC-37::Issuer certificate not found in certificate chain.");
			}
			String status = checkCertificateStatus(cert.getCertificate(), cert.getCertChain()[1]);
			String encodedStatus = Base64.encodeBase64String(status.getBytes(StandardCharsets.UTF_8));
			revocationStatusMap.put(status, encodedStatus);
			logger.info("OCSP response for {} is {}", cert.getCertificate().getSerialNumber(), status);
			return revocationStatusMap;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			// An index error raised anywhere in the lookup is reported as a missing chain
			// certificate with code DSC-37.
			logger.debug("Chain certificate not found for certificate serial no {}", cert.getCertificate().getSerialNumber(), ex);
			throw new DSCException("DSC-37::Chain certificate not found for certificate serial no " + cert.getCertificate().getSerialNumber(), ex);
		}
		catch (Exception ex)
		{
			String message = ex.getMessage();
			// The DSC-37 thrown above lands in this general handler, so it is rethrown unchanged
			// rather than rewrapped as DSC-36.
			if (ex instanceof DSCException && message != null && message.startsWith("DSC-37::")) {
				throw (DSCException) ex;
			}
			// Network failures are recognised only by case-sensitive substrings of the message;
			// for example, "Read timed out" becomes DSC-38, while a timeout worded differently
			// falls through to DSC-36.
			if (message != null && (message.contains("Connection timed out") || message.contains("Read timed out") || message.contains("Network")))
			{
				logger.debug("Unable to check OCSP response due to network error for {}", cert.getCertificate().getSerialNumber(), ex);
				throw new DSCException("DSC-38::Unable to check OCSP response due to network error.\n "
						+ "Kindly contact your system administrator.", ex);
			}
			// All other failures become DSC-36, including a missing responder URL, a responder
			// error status, a bad signature or a stale reply.
			logger.debug("Some error occurred while getting OCSP response for {}", cert.getCertificate().getSerialNumber(), ex);
			throw new DSCException("DSC-36::Some error occurred while getting OCSP response.", ex);
		}
	}

	/**
	 * Throws rather than returns for any reply that cannot be trusted or used. It returns
	 * "UNKNOWN" both for an explicit unknown status and when the reply has no entry for this
	 * certificate.
	 */
	private String checkCertificateStatus(X509Certificate certificate,
			X509Certificate issuerCertificate) throws Exception {
		// A null value means the certificate has no Authority Information Access extension.
		byte[] aiaExtension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
		if (aiaExtension == null) {
			throw new Exception("OCSP responder URL not present in certificate.");
		}
		URI responderUri = null;
		// The extension value is an OCTET STRING wrapping the encoded AuthorityInformationAccess
		try (ASN1InputStream outer = new ASN1InputStream(new ByteArrayInputStream(aiaExtension))) {
			ASN1OctetString octetString = (ASN1OctetString) outer.readObject();
			try (ASN1InputStream inner = new ASN1InputStream(new ByteArrayInputStream(octetString.getOctets()))) {
				AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(inner.readObject());
				// Only the first OCSP access description whose location is a URI is used; OCSP
				// entries with other name forms are skipped.
				for (AccessDescription ad : aia.getAccessDescriptions()) {
					if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())) {
						GeneralName location = ad.getAccessLocation();
						if (location.getTagNo() == GeneralName.uniformResourceIdentifier) {
							responderUri = URI.create(ASN1IA5String.getInstance(location.getName()).getString());
							break;
						}
					}
				}
			}
		}
		// Reached when the extension exists but lists no OCSP URI.
		if (responderUri == null) {
			throw new DSCException("OCSP responder URL not found in certificate.");
		}

		DigestCalculatorProvider digestProvider = new JcaDigestCalculatorProviderBuilder().build();
		// The identifier hashes the issuer's name and key with SHA-1 and adds the serial number.
		// The same object is later compared against each single response, so the hash choice must
		// match on both sides.
		CertificateID certificateId = new CertificateID(
				digestProvider.get(CertificateID.HASH_SHA1),
				new JcaX509CertificateHolder(issuerCertificate),
				certificate.getSerialNumber());

		OCSPReqBuilder requestBuilder = new OCSPReqBuilder();
		requestBuilder.addRequest(certificateId);
		// No request extensions are set, so the reply is tied to this request only by the
		// identifier match and the time checks below.
		OCSPReq request = requestBuilder.build();

		// Connecting and reading are each limited to 15 seconds; a timeout propagates to
		// getOCSPResponse.
		HttpURLConnection connection = (HttpURLConnection) new URL(responderUri.toString()).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/ocsp-request");
		connection.setRequestProperty("Accept", "application/ocsp-response");

		try (OutputStream output = connection.getOutputStream()) {
			output.write(request.getEncoded());
		}

		// Per HttpURLConnection, an HTTP status of 400 or above makes getInputStream throw an
		// IOException.
		try (InputStream input = connection.getInputStream()) {
			OCSPResp response = new OCSPResp(input.readAllBytes());
			// Only a SUCCESSFUL status carries a response body; other statuses are responder-level
			// errors.
			if (response.getStatus() != OCSPResp.SUCCESSFUL) {
				throw new Exception("OCSP responder returned status " + response.getStatus());
			}

			BasicOCSPResp basicResponse = (BasicOCSPResp) response.getResponseObject();
			if (!isSignedByIssuerOrResponder(basicResponse, issuerCertificate)) {
				throw new Exception("OCSP response signature could not be verified.");
			}
			SingleResp[] responses = basicResponse.getResponses();
			SingleResp matching = null;
			// A reply that covers only other certificates yields "UNKNOWN" rather than an error.
			for (SingleResp single : responses) {
				if (certificateId.equals(single.getCertID())) {
					matching = single;
					break;
				}
			}
			if (matching == null) {
				return "UNKNOWN";
			}
			// The answer must be current: issued by now and valid until its next update (or, when it
			// names none, issued about now), with 15 minutes of clock skew either way.
			long now = System.currentTimeMillis(), skew = 15 * 60 * 1000L;
			// For example, with thisUpdate 10:00 and nextUpdate 12:00, a check at 12:10 passes
			// (12:00 is not before 11:55), but a check at 12:20 fails (12:00 is before 12:05).
			// Without a nextUpdate, the reply may be at most 15 minutes old.
			Date validUntil = matching.getNextUpdate() != null ? matching.getNextUpdate() : matching.getThisUpdate();
			if (matching.getThisUpdate().getTime() > now + skew || validUntil.getTime() < now - skew) {
				throw new Exception("OCSP response is out of date.");
			}

			CertificateStatus certificateStatus = matching.getCertStatus();
			// Any status other than GOOD or RevokedStatus, such as UnknownStatus, maps to
			// "UNKNOWN".
			if (certificateStatus == CertificateStatus.GOOD) {
				return "GOOD";
			} else if (certificateStatus instanceof RevokedStatus) {
				return "REVOKED";
			} else {
				return "UNKNOWN";
			}
		}
	}

	/**
	 * The issuer's own key is tried first. Otherwise a certificate embedded in the reply is
	 * accepted if it has the OCSP signing purpose, is valid now, is signed by the issuer's key,
	 * and its own key verifies the reply.
	 */
	private boolean isSignedByIssuerOrResponder(BasicOCSPResp basicResponse,
			X509Certificate issuerCertificate) throws Exception {
		JcaContentVerifierProviderBuilder verifierBuilder = new JcaContentVerifierProviderBuilder();
		ContentVerifierProvider issuerVerifier = verifierBuilder.build(issuerCertificate.getPublicKey());
		if (basicResponse.isSignatureValid(issuerVerifier)) {
			return true;
		}
		// Delegated responder: certificate issued by the issuer with the OCSP signing purpose
		for (X509CertificateHolder responderCert : basicResponse.getCerts()) {
			// A certificate without extensions cannot carry an extended key usage, so it cannot be
			// a delegated responder.
			if (responderCert.getExtensions() == null) {
				continue;
			}
			ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responderCert.getExtensions());
			// All four conditions must hold for the same certificate. The validity test uses the
			// local clock with no skew allowance, unlike the 15 minutes allowed for the reply's
			// own dates.
			if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
					&& responderCert.isValidOn(new Date())
					&& responderCert.isSignatureValid(verifierBuilder.build(issuerCertificate.getPublicKey()))
					&& basicResponse.isSignatureValid(verifierBuilder.build(responderCert))) {
				return true;
			}
		}
		// A false result makes checkCertificateStatus throw, and the caller reports it as DSC-36.
		return false;
	}

}
