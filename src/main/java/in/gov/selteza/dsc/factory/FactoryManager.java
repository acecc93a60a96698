/*
 * Lists the certificates on a token and validates signed XML requests before signing content with
 * the chosen certificate. The XML-producing methods build a response object, marshal it with
 * XmlUtil and sign it, so errors come back as signed XML with status "0" and a code rather than as
 * exceptions. validateDscResquest runs a fixed order of checks: request signature, required
 * fields, certificate lookup by serial, validity at the server date, client clock drift, chain
 * length, keys, content and, for registration, the key pair. It then folds in a CRL web-service
 * result and, when that does not settle the status, an OCSP query, and finally signs through
 * SigningUtil. The static certificates list is shared by every instance and replaced by each
 * listing call, while certSelected holds the certificate of the current request.
 */
package in.gov.selteza.dsc.factory;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.ocsp.OCSPManager;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.util.TokenManager;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc.util.SigningUtil;
import in.gov.selteza.dsc7.util.NetworkUtil;
import in.gov.selteza.dsc7.util.XmlUtil;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;

public class FactoryManager implements DscService {

	private static final Logger logger = LogManager.getLogger(FactoryManager.class);

	/**
	 * Static, so every instance sees the list from the latest getAllCertificates call of any
	 * instance; both overloads replace it and then return it.
	 */
	private static List<DSCertificate> certificates = null;
	/**
	 * Set by the serial lookup in validateDscResquest and read by every later step of the same
	 * call; it keeps the previous request's certificate until the next lookup.
	 */
	private DSCertificate certSelected = null;

	/**
	 * Each instance builds its own TokenManager, although the certificate reads and clearKeyStore
	 * below are static calls.
	 */
	private TokenManager tokenManager = new TokenManager();
	private FileOperation fileOperation = FileOperation.getInstance();

	/**
	 * Opens the named token at tokenPath, copies its certificates and then clears the key store,
	 * so only the returned list remains. Failures are logged at debug level and rethrown
	 * unchanged.
	 */
	private List<DSCertificate> getAllCertificates(String tokenName, String tokenPath) throws DSCException {

		try {
			tokenManager.initKeyStore(tokenName, tokenPath);
			certificates = TokenManager.getAllCertificates();
			// Reached only on success; if initKeyStore or the read throws, the key store is not
			// cleared here.
			TokenManager.clearKeyStore();
		} catch (DSCException ex) {
			logger.debug(ex.getMessage() != null ? ex.getMessage() : "Error: ", ex);
			throw ex;
		}
		return certificates;
	}

	/**
	 * Reloads the key store already known to tokenManager instead of naming a token, and does not
	 * clear it afterwards, unlike the overload above.
	 */
	private List<DSCertificate> getAllCertificates() throws DSCException {

		try {
			tokenManager.refreshKeyStore();
			certificates = TokenManager.getAllCertificates();
		} catch (DSCException ex) {
			logger.debug(ex.getMessage() != null ? ex.getMessage() : "Error: ", ex);
			throw ex;
		}
		return certificates;
	}

	/**
	 * Builds the signed CertListResponse XML for the plugged tokens. A certificate with three or
	 * more chain entries also carries one revocation request per entry. An empty or null list
	 * gives status "0" with DSC-01. Any exception gives status "0" with the code and text split
	 * from its message. If marshalling or signing that error response also fails, null is
	 * returned.
	 */
	public String getDscContentList() {
		String certListResp = null;

		CertListResponse certificates = new CertListResponse();

		try {
			List<DSCertificate> certificateList = getAllCertificates();
			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertListResponse.CertificateDetails certificate = new CertListResponse.CertificateDetails();
					// removeNullChars is applied to every text field placed in the response;
					// String.valueOf turns a null serial or date into the text "null" before that.
					certificate.setSerialNumber(NetworkUtil.removeNullChars(String.valueOf(certificateList.get(i).getSerialNumber())));
					certificate.setCdpPoint(NetworkUtil.removeNullChars(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(NetworkUtil.removeNullChars(certificateList.get(i).getUsageDescription()));
					certificate.setIssuedTo(NetworkUtil.removeNullChars(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(NetworkUtil.removeNullChars(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(NetworkUtil.removeNullChars(String.valueOf(certificateList.get(i).getNotAfter())));

					// A chain counts as present only with more than two certificates; a chain of
					// two or fewer, or none, is marked containChain false and given a message
					// instead.
					if (certificateList.get(i).getCertChain() != null && certificateList.get(i).getCertChain().length > 2) {
						certificate.setContainChain(true);
						// one revocation request per certificate of the chain
						ArrayList<RevocationRequest> revocationRequest = new ArrayList<RevocationRequest>();
						// certLevel is the chain index, starting at 0 for the first entry, so each
						// request can be matched back to its chain position.
						for (int j = 0; j < certificateList.get(i).getCertChain().length; j++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(NetworkUtil.removeNullChars(String.valueOf(j)));
							// Only the first CRL distribution point of each chain certificate is
							// sent; get(0) on an empty list throws, which lands in the catch below
							// with the DSC-39 fallback.
							revReq.setCdpPoint(NetworkUtil.removeNullChars(TokenManager.getCrlDistributionPoints(certificateList.get(i).getCertChain()[j]).get(0)));
							revReq.setSerialNumber(NetworkUtil.removeNullChars(String.valueOf(certificateList.get(i).getCertChain()[j].getSerialNumber())));
							revocationRequest.add(revReq);
						}
						Revocation revocation = new Revocation();
						// Only on macOS or Unix is the token list from fileOperation attached; on
						// other systems the Revocation carries just the requests.
						if (OSValidator.isMac() || OSValidator.isUnix()) {
							List<Revocation.TokenList.TokenInfo> newTokenList = fileOperation.readNewToken();
							Revocation.TokenList tokenList = new Revocation.TokenList();
							tokenList.setTokenInfoList(newTokenList);
							revocation.setTokenList(tokenList);
						}
						revocation.setRevReqList(revocationRequest);
						certificate.setRevocation(revocation);
					} else {
						logger.info("Certificate chain not found for " + certificate.getSerialNumber());
						certificate.setContainChain(false);
						certificate.setMsg("Certificate chain not found for this certificate.");
					}
					// The response, its status and its message are rewritten on each pass, and the
					// whole list so far is marshalled and signed again, so the result of the last
					// pass, holding every entry, is what gets returned.
					List<CertListResponse.CertificateDetails> certificatesList = certificates.getCertificates();
					certificatesList.add(certificate);
					certificates.setStatus("1");
					certificates.setMsg("Plugged DSC(s) list has been returned.");
					certListResp = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certificates));
				}
			} else {
				certificates.setStatus("0");
				certificates.setMsg("No Certificate Found.");
				certificates.setErrorCode("DSC-01");
				certListResp = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certificates));
			}
		} catch (Exception e) {
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e);
			certificates.setStatus("0");
			// Error messages carry "CODE::text"; for example "DSC-21::text" gives code DSC-21 and
			// message "text". Any message without "::", or a null one, falls back to DSC-39.
			String message = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
			certificates.setMsg(message.split("::")[1]);
			certificates.setErrorCode(message.split("::")[0]);
			try {
				// If signing the error response fails too, only a debug log is written and null is
				// returned.
				certListResp = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certificates));
			} catch (Exception e1) {
				logger.debug(e1.getMessage() != null ? e1.getMessage() : "Error: ", e1);
			}
		}
		return certListResp;
	}

	/**
	 * Returns the same per-certificate details as the XML variant, but for a token named by the
	 * caller, without revocation requests or signing. An empty or null list gives an empty result.
	 * A DSCException passes through unchanged, and any other exception is rethrown as a
	 * DSCException carrying its message.
	 */
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath) throws Exception {

		List<CertListResponse.CertificateDetails> certList = new ArrayList<CertListResponse.CertificateDetails>();

		try {
			List<DSCertificate> certificateList = getAllCertificates(tokenName, tokenPath);

			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertListResponse.CertificateDetails certificate = new CertListResponse.CertificateDetails();
					certificate.setSerialNumber(NetworkUtil.removeNullChars(String.valueOf(certificateList.get(i).getSerialNumber())));
					certificate.setCdpPoint(NetworkUtil.removeNullChars(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(NetworkUtil.removeNullChars(certificateList.get(i).getUsageDescription()));
					certificate.setIssuedTo(NetworkUtil.removeNullChars(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(NetworkUtil.removeNullChars(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(NetworkUtil.removeNullChars(String.valueOf(certificateList.get(i).getNotAfter())));
					// Same three-certificate threshold as the XML listing.
					if (certificateList.get(i).getCertChain() != null && certificateList.get(i).getCertChain().length > 2) {
						certificate.setContainChain(true);
					} else {
						logger.info("Certificate chain not found for " + certificate.getSerialNumber());
						certificate.setContainChain(false);
						certificate.setMsg("Certificate chain not found for this certificate.");
					}
					certList.add(certificate);
				}
			} else {
				Collections.emptyList();
			}
		} catch (Exception e) {
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e);
			if (e instanceof DSCException) {
				throw e;
			} else {
				throw new DSCException(e.getMessage());
			}
		}
		return certList;
	}

	/**
	 * Returns the DER encoding as Base64 text with no PEM header or footer;
	 * getPublicCertFromString turns such text back into a certificate.
	 */
	public String getX509CertAsString(X509Certificate objX509Cert) throws CertificateEncodingException {
		StringBuilder certInitials = new StringBuilder();

		certInitials.append(Base64.encodeBase64String(objX509Cert.getEncoded()));
		return certInitials.toString();
	}

	/**
	 * Decodes the Base64 text and parses one X.509 certificate from the bytes; malformed
	 * certificate data surfaces as a CertificateException from the factory.
	 */
	public Certificate getPublicCertFromString(String certString) throws InvalidKeySpecException, IOException, NoSuchAlgorithmException, CertificateException {
		byte[] publicBytes = Base64.decodeBase64(certString);
		InputStream targetStream = new ByteArrayInputStream(publicBytes);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(targetStream);

		return cert;
	}

	/**
	 * Returns the first certificate of the PKCS7 response in PEM form.
	 * 
	 * @param pkcs7Resp encoded PKCS7 signed data
	 * @return the PEM certificate, or null if none is found or parsing fails
	 */
	public String getUserCertificateFromPkcs7Response(byte[] pkcs7Resp) {
		// getMatches(null) returns every certificate in the signed data; the first one the
		// collection yields is taken, without matching it to a signer.
		try {
			CMSSignedData cmsSignedData = new CMSSignedData(pkcs7Resp);
			Collection<X509CertificateHolder> certHolders = cmsSignedData.getCertificates().getMatches(null);
			if (certHolders.isEmpty()) {
				return null;
			}
			X509CertificateHolder certHolder = certHolders.iterator().next();
			X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(certHolder);
			String encodedCert = Base64.encodeBase64String(certificate.getEncoded());
			// Wraps the Base64 body between PEM header and footer lines, each followed by a
			// newline.
			return "-----BEGIN CERTIFICATE-----\n%s\n-----END CERTIFICATE-----\n".formatted(encodedCert);
		} catch (Exception e) {
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error:", e);
			return null;
		}
	}

	/**
	 * Reduces the per-certificate CRL codes to one result: "002" if any response is 002, "001" if
	 * every response is 001 or 005, or else the codes joined by "$" last to first with a trailing
	 * "$". Example: 001, 005, 003 builds "003$005$001$"; the counts give 2 of 3, so that string is
	 * returned. A null revocation gives an empty string, and an empty list gives "001" because
	 * both counts and the size are zero.
	 */
	public String getRevocationStatus(Revocation revocation) {
		logger.info("getting revocation status");
		StringBuilder revocationStatusCode = new StringBuilder("");
		if (revocation != null) {
			List<RevocationResponse> revResponse = revocation.getRevRespList();

			boolean isRevoked = false;
			for (int i = 0; i < revResponse.size(); i++) {
				// The scan stops at the first 002, so codes after it are not collected; the result
				// is replaced by 002 below anyway.
				if (revResponse.get(i).getRevokedStatus().equals("002")) {
					isRevoked = true;
					break;
				} else {
					// Prepends each code, so the joined string lists the responses last to first.
					revocationStatusCode = new StringBuilder(revResponse.get(i).getRevokedStatus()).append("$").append(revocationStatusCode);
				}
			}

			// Counts are taken on whole tokens of the joined string, so a code seen twice counts
			// twice and codes such as 003 count toward neither.
			int countOne = countOccurrences(revocationStatusCode.toString(), "001");
			int countFive = countOccurrences(revocationStatusCode.toString(), "005");
			int countOneAndFive = countOne + countFive;
			// 002 takes priority over the 001 rule; if neither applies, the joined string is
			// returned as built.
			if (isRevoked) {
				revocationStatusCode = new StringBuilder("002");
			} else if (countOneAndFive == revResponse.size()) {
				revocationStatusCode = new StringBuilder("001");
			}
		}
		return revocationStatusCode.toString();
	}

	/**
	 * Counts exact tokens between "$" separators; split drops trailing empty tokens, so "001$005$"
	 * yields two tokens and an empty string yields one empty token.
	 */
	private int countOccurrences(String string, String word) {
		int count = 0;
		String[] words = string.split("\\$");
		for (int i = 0; i < words.length; i++) {
			if (words[i].equals(word)) {
				count++;
			}
		}
		return count;

	}

	/**
	 * Validates a signed DSCRequest and, if every check passes, signs its contents with the token
	 * certificate whose serial it names. Checks run in order and the first failure returns a
	 * signed DSCResponse with status "0". Later checks rely on earlier ones: the lookup needs a
	 * parsed serial, and the date checks need a non-null certSelected.
	 */
	public String validateDscResquest(String dscRequestXml) {

		DSCRequest dscRequest = null;

		String purpose = null;
		// Client time is taken once, at the start, and later compared with the server date for the
		// 30-minute drift check.
		Date clientDate = new Date();

		DSCResponse dscResponse = new DSCResponse();
		// The host's IP and MAC addresses go into every response built here, including error
		// responses.
		dscResponse.setIP(NetworkUtil.getIpAddresses());
		dscResponse.setMAC(NetworkUtil.getMacAddresses());
		logger.info("Before request xml validation.");
		try {
			// Checked before unmarshalling, so a request whose signature fails is rejected without
			// reading any field; this response carries a message but no error code.
			if (!XmlUtil.validateSignature(dscRequestXml)) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("DSC : Xml Signature Verification Failed. ");
				logger.info("DSC : Xml Signature Verification Failed.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}
			dscRequest = (DSCRequest) XmlUtil.unmarshalFromXml(DSCRequest.class, dscRequestXml);

			purpose = dscRequest.getPurpose();

			// Echoed only when present, so the error responses below can also be matched to the
			// request.
			if (dscRequest.getTransactionId() != null) {
				dscResponse.setTransactionId(dscRequest.getTransactionId());
			}

			// A blank purpose is rejected first because later messages call purpose.toUpperCase().
			if (purpose == null || "".equals(purpose.trim())) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("DSC-02:Purpose is not defined in request.");
				dscResponse.setErrorCode("DSC-02");
				logger.info("DSC : Purpose is not defined in request.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}
			if (dscRequest.getSerialNumber() == null || "".equals(dscRequest.getSerialNumber().trim())) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("Serial number not found in request.");
				dscResponse.setErrorCode("DSC-03");
				logger.info("DSC-" + purpose.toUpperCase() + " : Serial number not found in request.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Parsed as a decimal BigInteger; a non-numeric serial throws NumberFormatException,
			// which the outer catch maps to DSC-39 when its message has no "::".
			BigInteger bigIntSno = new BigInteger(dscRequest.getSerialNumber());

			if (dscRequest.getServerDate() == null || "".equals(dscRequest.getServerDate().trim())) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("Server Date not found in request.");
				dscResponse.setErrorCode("DSC-04");
				logger.info("DSC-" + purpose.toUpperCase() + " : Server Date not found in request.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// find selected certificate
			try {
				// The key store is refreshed before the lookup. A DSCException from either call is
				// mapped to its own code, while a serial with no match leaves certSelected null,
				// which is handled next.
				tokenManager.refreshKeyStore();
				certSelected = TokenManager.getCertificateBySerial(bigIntSno);
			} catch (DSCException e) {
				dscResponse.setStatus("0");
				String message = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				dscResponse.setMsg(message.split("::")[1]);
				dscResponse.setErrorCode(message.split("::")[0]);
				logger.debug("DSC-" + purpose.toUpperCase() + " : Some Error has been occured while getting certificate.", e);
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Null means no loaded certificate has the requested serial; the response text uses a
			// literal backslash-n sequence, while the log text uses real line breaks.
			if (certSelected == null) {
				dscResponse.setStatus("0");
				dscResponse.setMsg(purpose.toUpperCase()
						+ " failed due to client certificate initialization error due to one of the following reasons:\\n1. No DSC is plugged in the system.\\n2. The plugged DSC is not matching with the registered DSC.\\n4.The system has been restarted after installation of DSC driver.");
				dscResponse.setErrorCode("DSC-06");
				logger.info("DSC-" + purpose.toUpperCase() + " : " + purpose.substring(0, 1).toUpperCase() + purpose.substring(1).toLowerCase()
						+ " failed due to client certificate initialization error due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n2. The plugged DSC is not matching with the registered DSC.\n3.The plugged DSC already has been revoked.\n4.The system has been restarted after installation of DSC driver.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// check certificate validity
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

			// The server date uses the pattern dd-MM-yyyy HH:mm:ss and is parsed in the JVM
			// default time zone, since no zone is set on this formatter. A value in another
			// pattern throws ParseException into the outer catch, which gives DSC-39.
			if (!certSelected.isValid(sdf.parse(dscRequest.getServerDate()))) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("The selected certificate is not valid any more. Check your system date and certificate validity.");
				dscResponse.setErrorCode("DSC-08");
				logger.info("DSC-" + purpose.toUpperCase() + " : The selected certificate is not valid any more.Check your system date and certificate validity.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Rejects the request when the client clock differs from the server date by more than
			// 30 minutes either way. Certificate validity above used the server date, so a wrong
			// local clock alone fails here, not there.
			if (!certSelected.isValidClientMachineDate(sdf.parse(dscRequest.getServerDate()), clientDate)) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date.");
				dscResponse.setErrorCode("DSC-05");
				logger.info("DSC-" + purpose.toUpperCase() + " : System date is not valid. Kindly check system date. SERVER DATE: " + sdf.parse(dscRequest.getServerDate()));
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// Same threshold as the listing: a chain of fewer than three certificates fails with
			// DSC-07.
			if (certSelected.getCertChain().length <= 2) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("Selected certificate chain is not found.");
				dscResponse.setErrorCode("DSC-07");
				logger.info("DSC-" + purpose.toUpperCase() + " : Selected certificate chain is not found.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}
			// check pvt and pub key are available or not
			if (certSelected.getPublicKey() == null || certSelected.getPrivateKey() == null) {
				// Both keys must be present for any purpose; this runs before the content check,
				// so a missing key is reported even when there is nothing to sign.
				dscResponse.setStatus("0");
				dscResponse.setMsg("The certificate inserted is not valid for " + purpose.toLowerCase() + ".\n One of the certificate keys are missing.");
				dscResponse.setErrorCode("DSC-09");
				logger.info("DSC-" + purpose.toUpperCase() + " : The certificate inserted is not valid for " + purpose.toLowerCase()
						+ ".\n One of the certificate keys are missing.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			// check content to sign
			if (dscRequest.getContentsToSign().getContentList() == null || dscRequest.getContentsToSign().getContentList().isEmpty()) {
				// The error code depends on purpose: REGISTRATION gives DSC-10, SIGNING DSC-11 and
				// AUTHENTICATION DSC-12, while any other purpose leaves both message and code
				// null.
				dscResponse.setStatus("0");
				String msg = null;
				if (purpose.equalsIgnoreCase("REGISTRATION")) {
					msg = "No input found to check if certificate is valid for registration.";
					dscResponse.setErrorCode("DSC-10");
				} else if (purpose.equalsIgnoreCase("SIGNING")) {
					msg = "No content found to sign.";
					dscResponse.setErrorCode("DSC-11");
				} else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {
					msg = "No login seed found to authenticate.";
					dscResponse.setErrorCode("DSC-12");
				}

				dscResponse.setMsg(msg);
				logger.info("DSC-" + purpose.toUpperCase() + " : " + msg);
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}

			logger.info("System is checking signing capabilities for the selected certificate [" + certSelected.getSerialNumber() + "] Usage ["
					+ certSelected.getUsageType() + "] Description [" + certSelected.getUsageDescription() + "]");
			// Only registration tests that the private and public keys form a pair under the
			// certificate's signature algorithm; other purposes go on without this test.
			if (purpose.equalsIgnoreCase("REGISTRATION")) {
				if (!TokenManager.checkKeyPair(certSelected.getSigAlgName(), certSelected.getPrivateKey(), certSelected.getPublicKey())) {
					dscResponse.setStatus("0");
					dscResponse.setMsg("The selected certificate is not valid for signing.");
					dscResponse.setErrorCode("DSC-13");
					logger.info("DSC-" + purpose.toUpperCase() + " : The selected certificate is not valid for signing.");
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
					return dscResponseXml;
				}
			}

			/* Check Certificate status from CRL via WS */
			String revocationStatus = null;
			// A CRL web-service result is optional. The reduced code "001" marks the certificate
			// as checked, so OCSP is skipped. "002" rejects with DSC-14. Anything else, including
			// mixed codes joined by "$", leaves it unchecked so that OCSP decides.
			if (dscRequest.getRevResp() != null) {
				revocationStatus = getRevocationStatus(dscRequest.getRevResp());
				logger.info("Updating Token Status  " + dscRequest.getRevResp().getStatus());
				// The token status from the response is stored before the revocation outcome is
				// decided, so it is written even when the request is then rejected.
				fileOperation.updateTokenStatus(dscRequest.getRevResp().getStatus());
				logger.info("CRL Web service response = " + revocationStatus);
				if (!revocationStatus.contains("$")) {
					if (revocationStatus.equals("001")) {
						certSelected.setRevokedWSCheckStatus(true);
					} else if (revocationStatus.equals("002")) {
						{
							certSelected.setRevokedWSCheckStatus(true);
							dscResponse.setStatus("0");
							dscResponse.setMsg("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							dscResponse.setErrorCode("DSC-14");
							logger.info("DSCR_WS : CRL validation failed. The selected certificate is revoked by the CA.");
							dscResponse.setRevResp(dscRequest.getRevResp());
							String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
							return dscResponseXml;
						}
					} else {
						// some unknown error occurred while verifying CRL via web- service
						logger.info("Error Code for certificates during CRL web service check: " + revocationStatus);
						certSelected.setRevokedWSCheckStatus(false);
					}
				} else {
					// the CRL web service returned mixed status codes for the chain
					logger.info("Error Code for certificates during CRL web service check = " + revocationStatus);
					certSelected.setRevokedWSCheckStatus(false);
				}
			}
			logger.info("CRL Verification Web Service status =  " + certSelected.isRevokedWSCheckStatus());
			/* Check Certificate status from OCSP code */
			String certStatus = null;
			String certResp = null;

			OCSPManager ocspManager = new OCSPManager();
			Map<String, String> ocspResp = new HashMap<String, String>();
			// OCSP is queried only when the CRL step did not mark the certificate checked,
			// including when no revocation response was sent. REVOKED gives DSC-15 and UNKNOWN
			// gives DSC-16, each with the OCSP response attached; any other status goes on to
			// signing.
			if (!certSelected.isRevokedWSCheckStatus()) {
				ocspResp = ocspManager.getOCSPResponse(certSelected, sdf.parse(dscRequest.getServerDate()));
				// The loop keeps the last entry it visits, so a single GOOD entry sets certStatus
				// to GOOD and certResp to its value.
				for (Map.Entry<String, String> entry : ocspResp.entrySet()) {
					certStatus = entry.getKey();
					certResp = entry.getValue();
				}
				if (certStatus.equals("REVOKED")) {
					dscResponse.setStatus("0");
					dscResponse.setMsg("OCSP validation failed. The selected certificate is revoked by the CA.");
					dscResponse.setErrorCode("DSC-15");
					logger.info("DSC-" + purpose.toUpperCase() + " : OCSP validation failed. The selected certificate is revoked by the CA.");
					dscResponse.setOcspResponse(certResp);
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
					return dscResponseXml;
				} else if (certStatus.equals("UNKNOWN")) {
					dscResponse.setStatus("0");
					dscResponse.setMsg("OCSP validation failed. Responder does not know the status of the certificate.");
					dscResponse.setErrorCode("DSC-16");
					logger.info("DSC-" + purpose.toUpperCase() + " : OCSP validation failed. Responder does not know the status of the certificate.");
					dscResponse.setOcspResponse(certResp);
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
					return dscResponseXml;
				}
			}
			/* Signing begins */
			List<DSCResponse.PKCS7Signatures.PKCS7Signature> docSigList = null;
			try {
				logger.info("going to sign.");
				// SigningUtil.sign gets the content list, certificate, purpose and the raw server
				// date string. A DSCException from it or from building the chain details is mapped
				// by the catch below, and other exceptions by the outer catch.
				docSigList = SigningUtil.sign(dscRequest.getContentsToSign().getContentList(), certSelected, purpose, dscRequest.getServerDate());
				logger.info("signing completed.");
				DSCResponse.PKCS7Signatures signatures = new DSCResponse.PKCS7Signatures();
				signatures.setPkcs7Signatures(docSigList);
				dscResponse.setPKCS7Signatures(signatures);
				dscResponse.setStatus("1");
				// With a 001 CRL result, each chain certificate is paired with the revocation
				// response at the same index and included only when their serial numbers match,
				// together with its CDP, CRL file name and content. The response list must have an
				// entry for every chain position, since index i is read for each one.
				if (certSelected.isRevokedWSCheckStatus() && (revocationStatus.equals("001"))) {
					ChainCertificates chainCertificates = new ChainCertificates();
					List<ChainCertificates.CertificateDetail> cetDetails = chainCertificates.getChainCerts();
					for (int i = 0; i < certSelected.getCertChain().length; i++) {
						if (certSelected.getCertChain()[i].getSerialNumber()
								.equals(new BigInteger(dscRequest.getRevResp().getRevRespList().get(i).getSerialNumber()))) {
							ChainCertificates.CertificateDetail certDetail = new ChainCertificates.CertificateDetail();
							certDetail.setSerialNumber(NetworkUtil.removeNullChars(certSelected.getCertChain()[i].getSerialNumber().toString()));
							certDetail.setCdpPoint(NetworkUtil.removeNullChars(TokenManager.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0)));
							certDetail.setCertContent(NetworkUtil.removeNullChars(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded())));
							certDetail.setCdpPoint(NetworkUtil.removeNullChars(TokenManager.getCrlDistributionPoints(certSelected.getCertChain()[i]).get(0)));
							certDetail.setCertLevel(NetworkUtil.removeNullChars(String.valueOf(i)));
							certDetail.setCrlFileName(NetworkUtil.removeNullChars(dscRequest.getRevResp().getRevRespList().get(i).getCrlFileName()));
							certDetail.setCrlFileContent(NetworkUtil.removeNullChars(dscRequest.getRevResp().getRevRespList().get(i).getCrlFile()));
							cetDetails.add(certDetail);
						}
					}
					dscResponse.setChainCerts(chainCertificates);
				} else {
					// Otherwise every chain certificate is sent with serial, content and level
					// only, and the OCSP response stored under GOOD is attached; it is null when
					// the map has no GOOD entry.
					ChainCertificates chainCertificates = new ChainCertificates();
					List<ChainCertificates.CertificateDetail> cetDetails = chainCertificates.getChainCerts();
					for (int i = 0; i < certSelected.getCertChain().length; i++) {
						ChainCertificates.CertificateDetail certDetail = new ChainCertificates.CertificateDetail();
						certDetail.setSerialNumber(NetworkUtil.removeNullChars(certSelected.getCertChain()[i].getSerialNumber().toString()));
						certDetail.setCertContent(NetworkUtil.removeNullChars(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded())));
						certDetail.setCertLevel(NetworkUtil.removeNullChars(String.valueOf(i)));
						cetDetails.add(certDetail);
					}
					dscResponse.setChainCerts(chainCertificates);
					dscResponse.setOcspResponse(ocspResp.get("GOOD"));
				}
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				logger.info("Signing has been completed.");
				return dscResponseXml;
			} catch (DSCException e) {
				dscResponse.setStatus("0");
				// Same CODE::text mapping as in the listing, with DSC-39 as the fallback.
				String message = e.getMessage() != null && e.getMessage().contains("::") ? e.getMessage() : "DSC-39::Some unknown error occurred.";
				dscResponse.setMsg(message.split("::")[1]);
				dscResponse.setErrorCode(message.split("::")[0]);
				logger.debug("DSC-" + purpose.toUpperCase() + " : " + e.getMessage(), e);
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				return dscResponseXml;
			}
		} catch (Exception ex) {
			String excep = ex.getMessage();
			// A message starting with "The action was cancelled" is reported as a user
			// cancellation with DSC-17; every other exception takes the CODE::text mapping.
			if (excep != null && excep.startsWith("The action was cancelled")) {
				dscResponse.setStatus("0");
				dscResponse.setMsg("The action has been cancelled by the user.");
				dscResponse.setErrorCode("DSC-17");
				logger.debug("The action was cancelled by the user.", ex);
				String dscResponseXml = null;
				try {
					// If signing the error response fails, null is returned after a debug log.
					dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				} catch (Exception e1) {
					logger.debug(e1.getMessage() != null ? e1.getMessage() : "Error: ", e1);
				}
				return dscResponseXml;
			} else {
				dscResponse.setStatus("0");
				String message = ex.getMessage() != null && ex.getMessage().contains("::") ? ex.getMessage() : "DSC-39::Some unknown error occurred.";
				dscResponse.setMsg(message.split("::")[1]);
				dscResponse.setErrorCode(message.split("::")[0]);
				logger.debug(ex.getMessage() != null ? ex.getMessage() : "Error: ", ex);
				String dscResponseXml = null;
				try {
					dscResponseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
				} catch (Exception e1) {
					logger.debug(e1.getMessage() != null ? e1.getMessage() : "Error: ", e1);
				}
				return dscResponseXml;
			}

		}
	}
}
