/*
 * Implements DscService on top of a hardware-token key store. It lists plugged certificates as
 * signed XML, converts certificates to and from Base64, pulls the first certificate out of a
 * PKCS#7 blob, folds per-level revocation results into one status code, and validates and signs an
 * XML DSC request. Certificates come from KeyStoreManager, which is refreshed or loaded on each
 * call and copied into a static list shared by every instance. The two XML-returning methods wrap
 * each outcome in a response object, marshal it, sign it through XmlMarshaller, and map errors
 * from "CODE::text" messages. validateDscResquest runs its checks in a fixed order and returns at
 * the first failure.
 */
package in.gov.selteza.dsc.factory;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.ocsp.OcspChecker;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.CertificateSigner;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.KeyStoreManager;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc.util.ResponseValueUtil;
import in.gov.selteza.dsc.util.XmlMarshaller;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.pkcs.PKCS7;

public class FactoryManager implements DscService {

	private static final Logger log = LogManager.getLogger(FactoryManager.class);

	/**
	 * Static, so every instance reads and overwrites the same list. It is null until the first
	 * load or fetch, and each later call replaces it.
	 */
	private static List<DSCertificate> cachedCertificates = null;
	/**
	 * Set by validateDscResquest after each key store refresh and read by every later step of that
	 * request. It is null when no certificate matches the requested serial, and a later request on
	 * the same instance replaces it.
	 */
	private DSCertificate selectedCertificate = null;
	/**
	 * Each instance owns its own KeyStoreManager for loading and refreshing. Certificates are then
	 * read through static KeyStoreManager methods (getAllCertificates, findBySerialNumber,
	 * clearKeyStore).
	 */
	private KeyStoreManager repository = new KeyStoreManager();
	private FileOperation fileOperation = null;

	public FactoryManager() {

		// The singleton is used to read token info on Mac or Unix in getDscContentList and to
		// store the token status reported with a revocation response.
		fileOperation = FileOperation.getInstance();
	}

	/**
	 * Loads the key store of a named token at a given path, copies all its certificates into the
	 * shared cache, then clears the key store. The returned list is the copy taken before the
	 * clear. A DSCException is logged and rethrown unchanged, and clearKeyStore is skipped when
	 * loading or reading throws.
	 */
	private List<DSCertificate> loadCertificates(String tokenName, String tokenPath) throws DSCException {

		try {

			repository.loadKeyStoreForToken(tokenName, tokenPath);
			cachedCertificates = KeyStoreManager.getAllCertificates();

			KeyStoreManager.clearKeyStore();

		} catch (DSCException e) {

			log.debug(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}

		return cachedCertificates;
	}

	/**
	 * Refreshes the current key store. A DSCException is logged and passed on to the caller.
	 */
	private List<DSCertificate> fetchCertificates() throws DSCException {

		try {

			// Unlike loadCertificates, the key store is left loaded after its certificates are
			// read.
			repository.refreshKeyStore();
			cachedCertificates = KeyStoreManager.getAllCertificates();

		} catch (DSCException e) {

			log.debug(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}

		return cachedCertificates;
	}

	/**
	 * Builds signed CertListResponse XML for the certificates found after a key store refresh.
	 * Each certificate gets encoded summary fields. When its chain has more than two entries, it
	 * also gets one revocation request per chain level, plus token info on Mac or Unix. Any
	 * exception becomes a status "0" response instead of propagating.
	 */
	@Override
	public String getDscContentList() {

		String certListXml = null;

		CertListResponse listResponse = new CertListResponse();
		CertListResponse.CertificateDetails certDetail;

		try {

			List<DSCertificate> dscCerts = fetchCertificates();

			// A null or empty certificate list produces a status "0" response with error code
			// DSC-01.
			if (dscCerts != null && dscCerts.size() > 0) {

				for (int i = 0; i < dscCerts.size(); i++) {

					certDetail = new CertListResponse.CertificateDetails();

					certDetail.setSerialNumber(
							ResponseValueUtil.encode(String.valueOf((dscCerts.get(i).getSerialNumber()))));
					certDetail.setCdpPoint(ResponseValueUtil.encode(dscCerts.get(i).getCdpPoint()));
					certDetail.setCertType(ResponseValueUtil.encode(dscCerts.get(i).getUsageDescription()));
					certDetail.setIssuedTo(ResponseValueUtil.encode(dscCerts.get(i).getIssuedTo()));
					certDetail.setIssuedBy(ResponseValueUtil.encode(dscCerts.get(i).getIssuer()));
					certDetail.setNotAfter(ResponseValueUtil.encode(String.valueOf(dscCerts.get(i).getNotAfter())));

					// A chain that is null or has at most two entries counts as missing. For
					// example, a certificate stored with only its issuer (length 2) reports
					// containChain false and gets no revocation requests.
					if (dscCerts.get(i).getCertChain() == null || dscCerts.get(i).getCertChain().length <= 2) {

						log.info("Certificate chain not found for " + certDetail.getSerialNumber());
						certDetail.setContainChain(false);
						certDetail.setMsg("Certificate chain not found for this certificate.");

					} else {

						certDetail.setContainChain(true);

						List<RevocationRequest> revocationReqs = new ArrayList<>();
						RevocationRequest revocationReq;

						// Level j follows the chain order, so level "0" is the first chain entry.
						// The CDP is the first CRL URL of that entry. An empty URL list makes
						// get(0) throw, and the outer catch turns that into an error response.
						for (int j = 0; j < dscCerts.get(i).getCertChain().length; j++) {

							revocationReq = new RevocationRequest();
							revocationReq.setCertLevel(ResponseValueUtil.encode(String.valueOf(j)));
							revocationReq.setCdpPoint(ResponseValueUtil.encode(
									(String) KeyStoreManager.getCrlUrls(dscCerts.get(i).getCertChain()[j]).get(0)));
							revocationReq
									.setSerialNumber(ResponseValueUtil.encode(String.valueOf(dscCerts.get(i).getCertChain()[j].getSerialNumber())));
							revocationReqs.add(revocationReq);

						}

						Revocation revocation = new Revocation();

						// Token info is read and attached only on Mac or Unix. On other systems
						// the Revocation carries only the request list.
						if (OSValidator.isMac() || OSValidator.isUnix()) {

							List tokenInfos = fileOperation.readNewToken();

							Revocation.TokenList tokenList = new Revocation.TokenList();
							tokenList.setTokenInfoList(tokenInfos);

							revocation.setTokenList(tokenList);

						}

						revocation.setRevReqList(revocationReqs);

						certDetail.setRevocation(revocation);
					}

					// Status, message and the signed XML are recomputed after each certificate is
					// added. The value left after the final pass covers every certificate in the
					// list.
					listResponse.getCertificates().add(certDetail);
					listResponse.setStatus("1");
					listResponse.setMsg("Plugged DSC(s) list has been returned.");

					certListXml = XmlMarshaller.signXml(
							XmlMarshaller.marshal(CertListResponse.class, listResponse));
				}

			} else {

				listResponse.setStatus("0");
				listResponse.setMsg("No Certificate Found.");
				listResponse.setErrorCode("DSC-01");
				certListXml = XmlMarshaller.signXml(
						XmlMarshaller.marshal(CertListResponse.class, listResponse));
			}

		} catch (Exception e) {

			e.printStackTrace();

			// Any exception reaching here, including DSCException from the refresh, yields status
			// "0" with a code and text taken from the message.
			listResponse.setStatus("0");

			// Error messages carry "CODE::text". Index 0 becomes the error code and index 1 the
			// message, so "DSC-39::Some unknown error occurred." yields code "DSC-39". The default
			// keeps the split working when the message is null or carries no code.
			String errorMessage = (e.getMessage() != null && e.getMessage().contains("::")) ? e.getMessage() : "DSC-39::Some unknown error occurred.";

			listResponse.setMsg(errorMessage.split("::")[1]);
			listResponse.setErrorCode(errorMessage.split("::")[0]);

			// If signing the error response fails too, the failure is only logged. certListXml
			// keeps whatever it held before: null, or XML signed during an earlier loop pass.
			try {

				certListXml = XmlMarshaller.signXml(
						XmlMarshaller.marshal(CertListResponse.class, listResponse));

			} catch (Exception e1) {

				log.debug(e1.getMessage(), e1);
			}
		}

		return certListXml;
	}

	/**
	 * Loads a named token through loadCertificates and returns detail objects rather than XML.
	 * Only the chain flag is computed here; no revocation requests are built. A null or empty
	 * store leads to the empty list created above being returned.
	 */
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath) throws Exception {

		List<CertListResponse.CertificateDetails> certificateDetailsList = new ArrayList<>();
		CertListResponse.CertificateDetails certDetail;

		try {

			List<DSCertificate> dscCerts = loadCertificates(tokenName, tokenPath);

			if (dscCerts != null && dscCerts.size() > 0) {

				for (int i = 0; i < dscCerts.size(); i++) {

					certDetail = new CertListResponse.CertificateDetails();

					certDetail.setSerialNumber(
							ResponseValueUtil.encode(String.valueOf((dscCerts.get(i).getSerialNumber()))));
					certDetail.setCdpPoint(ResponseValueUtil.encode(dscCerts.get(i).getCdpPoint()));
					certDetail.setCertType(ResponseValueUtil.encode(dscCerts.get(i).getUsageDescription()));
					certDetail.setIssuedTo(ResponseValueUtil.encode(dscCerts.get(i).getIssuedTo()));
					certDetail.setIssuedBy(ResponseValueUtil.encode(dscCerts.get(i).getIssuer()));
					certDetail.setNotAfter(ResponseValueUtil.encode(String.valueOf(dscCerts.get(i).getNotAfter())));

					if (dscCerts.get(i).getCertChain() == null || dscCerts.get(i).getCertChain().length <= 2) {
						log.info("Certificate chain not found for " + certDetail.getSerialNumber());
						certDetail.setContainChain(false);
						certDetail.setMsg("Certificate chain not found for this certificate.");
					} else {

						certDetail.setContainChain(true);
					}

					certificateDetailsList.add(certDetail);
				}

			} else {

				Collections.emptyList();
			}

		} catch (DSCException e) {

			// A DSCException is rethrown as is, so callers still see its "CODE::text" message.
			throw e;

		} catch (Exception e) {

			// Any other exception is rewrapped as a plain Exception that keeps only the message;
			// the original type and cause are dropped.
			throw new Exception(e.getMessage());
		}

		return certificateDetailsList;
	}

	/**
	 * Returns the certificate's DER encoding as Base64 text without PEM header lines.
	 * getPublicCertFromString parses this form back into a certificate.
	 */
	@Override
	public String getX509CertAsString(X509Certificate certificate) throws CertificateEncodingException {

		StringBuilder x509CertPemSb = new StringBuilder();
		x509CertPemSb.append(Base64.encodeBase64String(certificate.getEncoded()));

		return x509CertPemSb.toString();
	}

	/**
	 * Decodes Base64 to DER bytes and parses them with the standard X.509 CertificateFactory.
	 * Parse failures propagate as CertificateException.
	 */
	@Override
	public Certificate getPublicCertFromString(String encodedCertificate)
			throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException {

		X509Certificate certificate = null;

		byte[] data = Base64.decodeBase64(encodedCertificate);
		InputStream inStream = new ByteArrayInputStream(data);

		certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inStream);

		return certificate;
	}

	/**
	 * Parses a PKCS#7 structure and returns its first certificate as PEM text between BEGIN and
	 * END CERTIFICATE lines. Any failure, including a PKCS#7 with no certificates, is printed and
	 * null is returned.
	 */
	@Override
	public String getUserCertificateFromPkcs7Response(byte[] firstUserPKCS7Certificate) {

		PKCS7 p7;

		String userCertificateString = null;

		try {

			p7 = new PKCS7(firstUserPKCS7Certificate);

			// The certificate at index 0 is taken as the user certificate, so the result depends
			// on the order inside the PKCS#7 content.
			X509Certificate userCertificateX509 = p7.getCertificates()[0];

			StringBuilder userCertificateSb = new StringBuilder();

			userCertificateSb.append("-----BEGIN CERTIFICATE-----\n");
			userCertificateSb.append(Base64.encodeBase64String(userCertificateX509.getEncoded()));
			userCertificateSb.append("\n-----END CERTIFICATE-----");

			userCertificateString = userCertificateSb.toString();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return userCertificateString;

	}

	/**
	 * Folds per-level revocation results into one code. Any "002" returns "002". If every level is
	 * "001" or "005", the result is "001". Otherwise the raw codes come back joined by "$". For
	 * example, [001, 005, 001] gives "001$005$001$", counts 2+1=3 equal the size 3, so the result
	 * is "001". [001, 004] gives "004$001$", and 1≠2 keeps that string. An empty response list
	 * gives "" and 0==0, so "001". A null revocation returns "".
	 */
	@Override
	public String getRevocationStatus(Revocation revocation) {

		log.info("getting revocation status");

		String revocationStatusCode = "";
		StringBuilder revocationStatusCodeSb = new StringBuilder("");
		String revokedStatus = "";
		int successCount = 0; //For 001 Code
		int successCount1 = 0; //For 005 Code

		int failureCount = 0; //For 002 Code

		if (revocation != null) {

			List<RevocationResponse> revocationResponses = revocation.getRevRespList();

			for (int i = 0; i < revocationResponses.size(); i++) {

				revokedStatus = revocationResponses.get(i).getRevokedStatus();

				// The first "002" stops the scan, so later levels are not collected; failureCount
				// then decides the result.
				if (revokedStatus.equals("002")) {

					failureCount = 1;
					break;
				} else {

					// Inserting at position 0 reverses the order and leaves a trailing "$". Only
					// the counts matter for the "001" decision, but a mixed result is returned in
					// this reversed form.
					revocationStatusCodeSb.insert(0, revocationResponses.get(i).getRevokedStatus() + "$");

				}

			}

			revocationStatusCode = revocationStatusCodeSb.toString();

			successCount=countStatusCode(revocationStatusCode, "001");
			successCount1=countStatusCode(revocationStatusCode, "005");
			int totalSuccess =successCount+successCount1;
			// Revocation is checked before success, so "002" wins even if other levels report
			// "001".
			if (failureCount == 1) {

				revocationStatusCode = "002";

			}else if (totalSuccess == revocationResponses.size()) {
				revocationStatusCode = "001";
			}

		}

		return revocationStatusCode;
	}

	/**
	 * Counts exact matches of statusCode among the "$"-separated parts. The "$" is escaped because
	 * split takes a regex, and split drops the trailing empty part. For example, "004$001$" splits
	 * to [004, 001], and counting "001" gives 1.
	 */
	private int countStatusCode(String revocationStatusCode, String statusCode){
		int successCount = 0;
		String []revStatusCode = revocationStatusCode.split("\\$");

		for (int i=0; i < revStatusCode.length; i++){
			if(revStatusCode[i].equals(statusCode)){
				successCount++;
			}
		}
		return successCount;

	}

	/**
	 * Validates a signed DSC request and, if every check passes, signs its contents. The order is:
	 * XML signature, purpose, serial number, server date, certificate lookup, certificate validity
	 * at server date, client clock, chain length, keys, contents, a registration self-test, then
	 * revocation via the web service result or OCSP. Each failure returns signed XML with status
	 * "0" and a DSC error code. Success returns PKCS#7 signatures plus the chain.
	 */
	@Override
	public String validateDscResquest(String dscRequestXml) {

		String dscResponseXml = null;
		DSCResponse dscResponse = null;
		DSCResponse.PKCS7Signatures pkcs7Signatures = null;

		// Captured once at the start; it is compared with the server date by
		// isValidClientMachineDate.
		Date systemDate = new Date();

		ChainCertificates chainCerts = null;

		dscResponse = new DSCResponse();
		// IP and MAC are set before any check, so every response, including failures, carries
		// them.
		dscResponse.setIP(ResponseValueUtil.getIpAddress());
		dscResponse.setMAC(ResponseValueUtil.getMacAddress());

		log.info("Before request xml validation.");

		try {

			// Verify the signature of the request XML
			if (!XmlMarshaller.verifySignature(dscRequestXml)) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("DSC : Xml Signature Verification Failed. ");
				log.info("DSC : Xml Signature Verification Failed.");
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// The request is unmarshalled only after its XML signature has been verified.
			DSCRequest dscRequest = (DSCRequest) XmlMarshaller.unmarshal(DSCRequest.class, dscRequestXml);

			String purpose = dscRequest.getPurpose();

			// The transaction id is echoed from here on, so the earlier signature-failure response
			// does not carry it.
			if (dscRequest.getTransactionId() != null) {
				dscResponse.setTransactionId(dscRequest.getTransactionId());
			}

			if (purpose == null || "".equals(purpose.trim())) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("DSC-02:Purpose is not defined in request.");
				dscResponse.setErrorCode("DSC-02");

				log.info("DSC : Purpose is not defined in request.");
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;

			}

			if (dscRequest.getSerialNumber() == null || "".equals(dscRequest.getSerialNumber().trim())) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("Serial number not found in request.");
				dscResponse.setErrorCode("DSC-03");

				log.info("DSC-" + purpose.toUpperCase() + " : Serial number not found in request.");
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// The serial is parsed as a decimal BigInteger. A non-numeric value throws
			// NumberFormatException, which the outer catch turns into a status "0" response.
			BigInteger serialNumber = new BigInteger(dscRequest.getSerialNumber());

			if (dscRequest.getServerDate() == null || "".equals(dscRequest.getServerDate().trim())) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("Server Date not found in request.");
				dscResponse.setErrorCode("DSC-04");

				log.info("DSC-" + purpose.toUpperCase() + " : Server Date not found in request.");
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			try {

				// The refresh runs before the lookup so a token plugged in since the last call can
				// be found. A DSCException from either call is mapped through its "CODE::text"
				// message.
				repository.refreshKeyStore();
				selectedCertificate = KeyStoreManager.findBySerialNumber(serialNumber);

			} catch (DSCException e) {

				dscResponse.setStatus("0");
				String errorMessage = (e.getMessage() != null && e.getMessage().contains("::")) ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				dscResponse.setMsg(errorMessage.split("::")[1]);
				dscResponse.setErrorCode(errorMessage.split("::")[0]);

				log.debug("DSC-" + purpose.toUpperCase()
						+ " : Some Error has been occured while getting certificate.", e);
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Null means no certificate in the refreshed key store has the requested serial.
			if (selectedCertificate == null) {

				dscResponse.setStatus("0");
				dscResponse.setMsg(purpose.toUpperCase()
						+ " failed due to client certificate initialization error due to one of "
						+ "the following reasons:\\n1. No DSC is plugged in the system.\\n2. "
						+ "The plugged DSC is not matching with the registered DSC."
						+ "\\n4.The system has been restarted after installation of DSC driver.");
				dscResponse.setErrorCode("DSC-06");

				log.info("DSC-" + purpose.toUpperCase() + " : " + purpose.substring(0, 1).toUpperCase()
						+ purpose.substring(1).toLowerCase()
						+ " failed due to client certificate initialization error due to one of the following reasons:\n"
						+ "\n 1. No DSC is plugged in the system."
						+ "\n2. The plugged DSC is not matching with the registered DSC."
						+ "\n3.The plugged DSC already has been revoked."
						+ "\n4.The system has been restarted after installation of DSC driver.");

				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// The server date must follow the pattern dd-MM-yyyy HH:mm:ss in English. A
			// ParseException from any parse below is handled by the outer catch.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

			// Validity is judged against the server-supplied date, not the local clock.
			if (!selectedCertificate.isValid(sdf.parse(dscRequest.getServerDate()))) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("The selected certificate is not valid any more. Check your system date and certificate validity.");
				dscResponse.setErrorCode("DSC-08");

				log.info(
						"DSC-" + purpose.toUpperCase() + " : The selected certificate is not valid any "
								+ "more." + "Check your system date and certificate validity.");

				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Compares the server date with the local time captured at the start; a mismatch is
			// reported as DSC-05.
			if (!selectedCertificate.isValidClientMachineDate(sdf.parse(dscRequest.getServerDate()), systemDate)) {

				dscResponse.setStatus("0");
				dscResponse.setMsg(
						"DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date.");
				dscResponse.setErrorCode("DSC-05");

				log.info(
						"DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date. SERVER DATE: "
								+ sdf.parse(dscRequest.getServerDate()));
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Uses the same two-entry threshold as the certificate listing.
			if (selectedCertificate.getCertChain().length <= 2) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("Selected certificate chain is not found.");
				dscResponse.setErrorCode("DSC-07");

				log.info("DSC-" + purpose.toUpperCase() + " : Selected certificate chain is not found.");

				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;

			}

			if (selectedCertificate.getPublicKey() == null || selectedCertificate.getPrivateKey() == null) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("The certificate inserted is not valid for " + purpose.toLowerCase()
						+ ".\n One of the certificate keys are missing.");
				dscResponse.setErrorCode("DSC-09");

				log.info("DSC-" + purpose.toUpperCase() + " : The certificate inserted is not valid for "
						+ purpose.toLowerCase() + ".\n One of the certificate keys are missing.");

				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// The error code depends on purpose: REGISTRATION→DSC-10, SIGNING→DSC-11,
			// AUTHENTICATION→DSC-12. For any other purpose the message stays null and no error
			// code is set.
			if (dscRequest.getContentsToSign().getContentList() == null
					|| dscRequest.getContentsToSign().getContentList().isEmpty()) {

				dscResponse.setStatus("0");
				String errorMessage = null;

				if (purpose.equalsIgnoreCase("REGISTRATION")) {

					errorMessage = "No input found to check if certificate is valid for registration.";
					dscResponse.setErrorCode("DSC-10");

				} else if (purpose.equalsIgnoreCase("SIGNING")) {

					errorMessage = "No content found to sign.";
					dscResponse.setErrorCode("DSC-11");

				} else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {

					errorMessage = "No login seed found to authenticate.";
					dscResponse.setErrorCode("DSC-12");

				}

				dscResponse.setMsg(errorMessage);

				log.info("DSC-" + purpose.toUpperCase() + " : " + errorMessage);
				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			log.info("System is checking signing capabilities for the selected certificate ["
					+ selectedCertificate.getSerialNumber() + "] Usage [" + selectedCertificate.getUsageType()
					+ "] Description [" + selectedCertificate.getUsageDescription() + "]");

			// Only registration runs a sign-and-verify test with the certificate's key pair before
			// going on.
			if (purpose.equalsIgnoreCase("REGISTRATION")) {

				if (!KeyStoreManager.signAndVerify(selectedCertificate.getSigAlgName(),
						selectedCertificate.getPrivateKey(), selectedCertificate.getPublicKey())) {

					dscResponse.setStatus("0");
					dscResponse.setMsg("The selected certificate is not valid for signing.");
					dscResponse.setErrorCode("DSC-13");

					log.info("DSC-" + purpose.toUpperCase() + " : The selected certificate is not valid for signing.");
					dscResponseXml = XmlMarshaller
							.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
					return dscResponseXml;
				}
			}

			String webServStatusCode = null;

			// When the request carries web service revocation results, they are folded by
			// getRevocationStatus and the reported token status is stored through fileOperation
			// before the code is interpreted.
			if (dscRequest.getRevResp() != null) {

				webServStatusCode = getRevocationStatus(dscRequest.getRevResp());

				log.info("Updating Token Status  " + dscRequest.getRevResp().getStatus());
				fileOperation.updateTokenStatus(dscRequest.getRevResp().getStatus());

				log.info("CRL Web service response = " + webServStatusCode);

				// A code containing "$" means mixed results with no "002", so the web service
				// check counts as failed and OCSP runs. "001" passes the check. "002" stops with
				// DSC-14 and echoes the revocation data.
				if (!webServStatusCode.contains("$")) {

					if (webServStatusCode.equals("001")) {
						selectedCertificate.setRevokedWSCheckStatus(true);

					} else if (webServStatusCode.equals("002")) {

						selectedCertificate.setRevokedWSCheckStatus(true);

						dscResponse.setStatus("0");
						dscResponse.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
						dscResponse.setErrorCode("DSC-14");

						log.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");

						dscResponse.setRevResp(dscRequest.getRevResp());
						dscResponseXml = XmlMarshaller
								.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
						return dscResponseXml;

					} else {

						log.info("Error Code for certificates during CRL web service check: " + webServStatusCode);
						selectedCertificate.setRevokedWSCheckStatus(false);
					}
				} else {
					log.info("Error Code for certificates during CRL web service check = " + webServStatusCode);
					selectedCertificate.setRevokedWSCheckStatus(false);
				}
			}

			log.info("CRL Verification Web Service status =  " + selectedCertificate.isRevokedWSCheckStatus());

			String ocspStatus = null;
			String ocspResponse = null;
			OcspChecker ocspChecker = new OcspChecker();
			Map<String, String> ocspResponseMap = new HashMap<>();

			// Web service revocation check is not done, hence if one of the certificates in cer chain
			// has errors then OCSP check is performed
			if (!selectedCertificate.isRevokedWSCheckStatus()) {

				// OCSP runs whenever the web service check status is false. When the request has
				// no revocation results, no setter above runs, and the status is read as the
				// certificate already holds it.
				ocspResponseMap = ocspChecker.checkRevocationStatus(selectedCertificate, sdf.parse(dscRequest.getServerDate()));

				// The loop keeps the last entry's key and value. The key is the status tested
				// below, and the value is the raw OCSP response attached to a failure.
				for (Map.Entry<String, String> entry : ocspResponseMap.entrySet()) {
					{
						ocspStatus = entry.getKey();
						ocspResponse = entry.getValue();
					}
				}

				// Only "REVOKED" and "UNKNOWN" stop the request. Any other key continues to
				// signing.
				if (ocspStatus.equals("REVOKED")) {

					dscResponse.setStatus("0");
					dscResponse.setMsg("OCSP validation failed. The selected certificate is revoked by the CA.");
					dscResponse.setErrorCode("DSC-15");

					log.info(
							"DSC-" + purpose.toUpperCase() + " : OCSP validation failed. The selected certificate is revoked by the CA.");
					dscResponse.setOcspResponse(ocspResponse);
					dscResponseXml = XmlMarshaller
							.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
					return dscResponseXml;

				} else if (ocspStatus.equals("UNKNOWN")) {

					dscResponse.setStatus("0");
					dscResponse.setMsg("OCSP validation failed. Responder does not know the status of the certificate.");
					dscResponse.setErrorCode("DSC-16");

					log.info("DSC-" + purpose.toUpperCase()
							+ " : OCSP validation failed. Responder does not know the status of the certificate.");
					dscResponse.setOcspResponse(ocspResponse);
					dscResponseXml = XmlMarshaller
							.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
					return dscResponseXml;
				}
			}

			try {

				log.info("going to sign.");

				List signatureList = null;

				// Signs every content item with the selected certificate. Purpose and the raw
				// server date string are passed along. A DSCException is mapped in the catch
				// below; other exceptions reach the outer catch.
				signatureList = CertificateSigner
						.sign(dscRequest.getContentsToSign().getContentList(), selectedCertificate,
								purpose, dscRequest.getServerDate());

				log.info("signing completed.");

				pkcs7Signatures = new DSCResponse.PKCS7Signatures();
				pkcs7Signatures.setPkcs7Signatures(signatureList);
				dscResponse.setPKCS7Signatures(pkcs7Signatures);
				dscResponse.setStatus("1");

				// CRL data is attached only when the web service check passed with "001". Chain
				// entry i is paired with response entry i by position and included only if the
				// serials match. For example, chain serials [A,B,C] against responses [A,B,C]
				// include all three with their CRL file names and content.
				if (selectedCertificate.isRevokedWSCheckStatus() && webServStatusCode.equals("001")) {
					chainCerts = new ChainCertificates();
					List<ChainCertificates.CertificateDetail> certificateDetailList = chainCerts.getChainCerts();
					ChainCertificates.CertificateDetail certDetail;
					for (int i = 0; i < selectedCertificate.getCertChain().length; i++) {

						if (selectedCertificate.getCertChain()[i].getSerialNumber().equals(
								new BigInteger(dscRequest.getRevResp().getRevRespList().get(i).getSerialNumber()))) {

							certDetail = new ChainCertificates.CertificateDetail();

							certDetail.setSerialNumber(ResponseValueUtil.encode(
									String.valueOf(selectedCertificate.getCertChain()[i].getSerialNumber())));

							certDetail.setCdpPoint(ResponseValueUtil.encode((String) KeyStoreManager
									.getCrlUrls(selectedCertificate.getCertChain()[i]).get(0)));

							certDetail.setCertContent(ResponseValueUtil
									.encode(Base64.encodeBase64String(selectedCertificate.getCertChain()[i].getEncoded())));

							certDetail.setCdpPoint(ResponseValueUtil.encode(
									(String) KeyStoreManager.getCrlUrls(selectedCertificate.getCertChain()[i]).get(0)));

							// The level is the chain index, the same numbering used for the
							// revocation requests in getDscContentList.
							certDetail.setCertLevel(ResponseValueUtil.encode(String.valueOf(i)));
							certDetail.setCrlFileName(
									ResponseValueUtil.encode(dscRequest.getRevResp().getRevRespList().get(i).getCrlFileName()));
							certDetail.setCrlFileContent(
									ResponseValueUtil.encode(dscRequest.getRevResp().getRevRespList().get(i).getCrlFile()));

							certificateDetailList.add(certDetail);
						}
					}

					dscResponse.setChainCerts(chainCerts);
				} else {

					// Without a passing web service check, the chain goes out without CRL data.
					chainCerts = new ChainCertificates();
					List<ChainCertificates.CertificateDetail> certificateDetailList = chainCerts
							.getChainCerts();
					ChainCertificates.CertificateDetail certDetail;

					for (int i = 0; i < selectedCertificate.getCertChain().length; i++) {

						certDetail = new ChainCertificates.CertificateDetail();

						certDetail.setSerialNumber(ResponseValueUtil
								.encode(selectedCertificate.getCertChain()[i].getSerialNumber().toString()));

						certDetail.setCertContent(ResponseValueUtil
								.encode(Base64.encodeBase64String(selectedCertificate.getCertChain()[i].getEncoded())));

						certDetail.setCertLevel(ResponseValueUtil.encode(String.valueOf(i)));

						certificateDetailList.add(certDetail);
					}

					dscResponse.setChainCerts(chainCerts);
					// The OCSP response stored under "GOOD" is attached. It is null when OCSP did
					// not run or reported under another key.
					dscResponse.setOcspResponse(ocspResponseMap.get("GOOD"));
				}

				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));

				log.info("Signing has been completed.");

			} catch (DSCException e) {

				dscResponse.setStatus("0");
				String errorMessage = (e.getMessage() != null && e.getMessage().contains("::")) ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				dscResponse.setMsg(errorMessage.split("::")[1]);
				dscResponse.setErrorCode(errorMessage.split("::")[0]);

				log.debug("DSC-" + purpose.toUpperCase() + " : " + e.getMessage(), e);

				dscResponseXml = XmlMarshaller
						.signXml(XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

		} catch (Exception e) {

			e.printStackTrace();

			// A cancellation is recognised only by this message prefix and reported as DSC-17.
			if (e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")) {

				dscResponse.setStatus("0");
				dscResponse.setMsg("The action has been cancelled by the user.");
				dscResponse.setErrorCode("DSC-17");
				log.debug("The action was cancelled by the user.");

				try {
					dscResponseXml = XmlMarshaller.signXml(
							XmlMarshaller.marshal(DSCResponse.class, dscResponse));
				} catch (Exception e1) {
					log.debug(e1.getMessage(), e1);
				}

				return dscResponseXml;
			}

			dscResponse.setStatus("0");
			// Every other exception is mapped like the others: "CODE::text" messages are split,
			// and anything else becomes DSC-39.
			String errorMessage = (e.getMessage() != null && e.getMessage().contains("::")) ? e.getMessage() : "DSC-39::Some unknown error occurred.";

			dscResponse.setMsg(errorMessage.split("::")[1]);
			dscResponse.setErrorCode(errorMessage.split("::")[0]);
			log.debug("DSC : " + e.getMessage());
			// If signing the error response fails, the failure is only logged and dscResponseXml
			// is returned as it stood, possibly null.
			try {

				dscResponseXml = XmlMarshaller.signXml(
						XmlMarshaller.marshal(DSCResponse.class, dscResponse));

			} catch (Exception e1) {

				log.debug(e1.getMessage(), e1);
			}

			return dscResponseXml;
		}

		// Reached only after the signatures and chain were added and the success response was
		// signed.
		return dscResponseXml;
	}
}
