/*
 * Implements DscService by reading certificates from a cryptographic token and by checking and
 * signing Base64-encoded XML requests, answering with XML passed through XmlUtil.sign. Both
 * getDscContentList variants load certificates through CryptoTokenManager into the static
 * cachedCertificates list, then map each DSCertificate to a CertListResponse.CertificateDetails;
 * the Locale variant also adds revocation requests for each chain certificate and, on Mac or Unix,
 * token information read by FileOperation. validateAndSign decodes the request and runs
 * CertificateValidator's input checks and then its certificate checks. Only when both pass does it
 * call buildSignedResponse, which signs the contents with the selected certificate and attaches
 * CRL or OCSP chain data. Failures become status "0" responses whose DSCError text comes from the
 * English localizer and the caller's MessageSource.
 */
package in.gov.selteza.dsc7.factory;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.constants.ErrorType;
import in.gov.selteza.dsc7.exception.CertificateNotFoundException;
import in.gov.selteza.dsc7.exception.CryptoDeviceException;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.DSCUserException;
import in.gov.selteza.dsc7.exception.DateException;
import in.gov.selteza.dsc7.exception.InvalidPasswordException;
import in.gov.selteza.dsc7.exception.LibraryConfigurationException;
import in.gov.selteza.dsc7.exception.SigningInterruptedException;
import in.gov.selteza.dsc7.exception.XMLException;
import in.gov.selteza.dsc7.model.DSCError;
import in.gov.selteza.dsc7.model.DSCertificate;
import in.gov.selteza.dsc7.model.ValidationModel;
import in.gov.selteza.dsc7.service.DscService;
import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.OSValidator;
import in.gov.selteza.dsc7.util.CryptoTokenManager;
import in.gov.selteza.dsc7.util.SigningUtil;
import in.gov.selteza.dsc7.util.NetworkUtil;
import in.gov.selteza.dsc7.util.XmlUtil;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.request.RevocationRequest;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.MessageSource;

public class FactoryManager implements DscService {

	/**
	 * Runs both validation stages in validateAndSign; the certificate it selects and the OCSP
	 * chain it builds are read back from the ValidationModel in buildSignedResponse.
	 */
	private final CertificateValidator validationProcessor;

	private static final Logger logger = LogManager.getLogger(FactoryManager.class);
	/**
	 * Static, so the last list loaded by either loadCertificates overload is shared by every
	 * FactoryManager instance.
	 */
	@SuppressWarnings("unchecked")
	private static List<DSCertificate> cachedCertificates = null;

	/**
	 * Instance used for the token-level calls (loadTokenKeyStore, refreshKeyStore), while
	 * certificate reading and CDP lookup go through CryptoTokenManager's static methods.
	 */
	private CryptoTokenManager certificateLoader;

	private FileOperation fileOperation;

	/**
	 * The FileOperation comes from getInstance, so every FactoryManager uses the object that call
	 * returns rather than creating its own.
	 */
	public FactoryManager() {
		validationProcessor = new CertificateValidator();
		certificateLoader = new CryptoTokenManager();
		fileOperation = FileOperation.getInstance();
	}

	/**
	 * Opens the named token through its library (the PIN is asked in the PIN dialog), reads its
	 * certificates, then clears the key store. The returned list stays in cachedCertificates after
	 * the store is cleared.
	 */
	@SuppressWarnings("unchecked")
	private List<DSCertificate> loadCertificates(final String tokenName, final String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException,
			SigningInterruptedException {
		certificateLoader.loadTokenKeyStore(tokenName, tokenPath);
		cachedCertificates = CryptoTokenManager.getAllCertificates();
		CryptoTokenManager.clearKeyStore();
		return cachedCertificates;
	}

	/**
	 * Unlike the token-name overload, this refreshes the key store already in use and does not
	 * clear it afterwards.
	 */
	@SuppressWarnings("unchecked")
	private List<DSCertificate> loadCertificates()
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
			DSCAppException, SigningInterruptedException {
		certificateLoader.refreshKeyStore();
		cachedCertificates = CryptoTokenManager.getAllCertificates();
		return cachedCertificates;
	}

	@Override
	public String getDscContentList(final Locale locale, final MessageSource localizer) throws XMLException {
		// Stays null only if a runtime failure occurs before any branch assigns it; every handled
		// path below assigns a signed XML string.
		String response = null;
		CertListResponse certListResponse = new CertListResponse();
		try {
			List<DSCertificate> certificateDetails = loadCertificates();
			// A null or empty list gives status "0" with the dscu-02 message, English text first
			// and localized text second.
			if (certificateDetails == null || certificateDetails.size() <= 0) {
				certListResponse.setStatus("0");
				certListResponse.setDscError(new DSCError(
						DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-02.msg"),
						localizer.getMessage("dsc.dscu-02.msg", null, locale), ErrorType.USER,
						localizer.getMessage("dsc.dscu-02.code", null, locale)));
				response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certListResponse));
				return response;
			}

			// Each DSCertificate becomes one CertificateDetails entry; the same mapping is
			// repeated in the token-name overload.
			for (int index = 0; index < certificateDetails.size(); index++) {
				CertListResponse.CertificateDetails certInfo = new CertListResponse.CertificateDetails();
				certInfo.setSerialNumber(certificateDetails.get(index).getSerialNumber().toString());
				// Base-16 form of the same serial, for example 255 gives "ff".
				certInfo.setSerialNumberHex(certificateDetails.get(index).getSerialNumber().toString(16));
				certInfo.setCdpPoint(NetworkUtil.removeNullChars(certificateDetails.get(index).getCdpPoint()));

				certInfo.setCertType(NetworkUtil.removeNullChars(certificateDetails.get(index).getUsageDescription()));
				certInfo.setIssuedTo(StringEscapeUtils.escapeJava(certificateDetails.get(index).getIssuedTo()));
				certInfo.setIssuedBy(StringEscapeUtils.escapeJava(certificateDetails.get(index).getIssuer()));
				// String concatenation turns a null expiry into the text "null" instead of
				// failing.
				certInfo.setNotAfter(NetworkUtil.removeNullChars(certificateDetails.get(index).getNotAfter() + ""));

				// Only chains of three or more certificates count as containing a chain; a leaf
				// plus root only (length 2) goes to the else branch and gets no revocation data.
				if (certificateDetails.get(index).getCertChain() != null && certificateDetails.get(index).getCertChain().length > 2) {
					certInfo.setContainChain(true);
					List<RevocationRequest> revocationReqList = new ArrayList<>();
					// One RevocationRequest per chain certificate, with certLevel set to the
					// certificate's index in getCertChain order.
					for (int i = 0; i < certificateDetails.get(index).getCertChain().length; i++) {
						RevocationRequest revocationRequest = new RevocationRequest();
						revocationRequest.setCertLevel(NetworkUtil.removeNullChars(i + ""));
						// Uses only the first entry of the list getCDP returns for that chain
						// certificate.
						revocationRequest.setCdpPoint(NetworkUtil.removeNullChars(CryptoTokenManager.getCDP(certificateDetails.get(index).getCertChain()[i]).get(0)));
						// The serial is written in decimal; buildSignedResponse later parses the
						// returned serial with new BigInteger and compares it against the chain in
						// the same index order.
						revocationRequest.setSerialNumber(
								NetworkUtil.removeNullChars(certificateDetails.get(index).getCertChain()[i].getSerialNumber() + ""));
						revocationRequest.setCertificate(
								NetworkUtil.removeNullChars(Base64.encodeBase64String(certificateDetails.get(index).getCertChain()[i].getEncoded())));
						revocationReqList.add(revocationRequest);
					}

					Revocation revocation = new Revocation();

					// Token information from readNewToken is attached only on Mac or Unix; on
					// other systems the Revocation carries just the request list.
					if (OSValidator.isMac() || OSValidator.isUnix()) {
						List tokenInfo = fileOperation.readNewToken();
						Revocation.TokenList tokenList = new Revocation.TokenList();
						tokenList.setTokenInfoList(tokenInfo);
						revocation.setTokenList(tokenList);
					}

					revocation.setRevReqList(revocationReqList);
					certInfo.setRevocation(revocation);
				} else {
					logger.info("Certificate chain not found for " + certInfo.getSerialNumber());
					certInfo.setContainChain(false);
				}
				certListResponse.getCertificates().add(certInfo);
				// Status, message and signed XML are rebuilt after every certificate, so the XML
				// kept after the loop is the one holding all entries.
				certListResponse.setStatus("1");
				certListResponse.setMsg("Plugged DSC(s) list has been returned.");
				logger.info("Plugged DSC(s) list has been returned. Total Certifcates = "
						+ certListResponse.getCertificates().size());
				response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certListResponse));
			}
		} catch (InvalidPasswordException | CryptoDeviceException | LibraryConfigurationException
				| SigningInterruptedException exception) {
			// the error code before ':' selects the message keys
			String msg = exception.getMessage().split(":")[0].trim().toLowerCase();
			// For a message such as "DSCU-01 : text" the code is "dscu-01" and the key is
			// "dsc.dscu-01.msg"; the upper-cased code "DSCU-01" becomes the DSCError code.
			String errorMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc." + msg + ".msg");
			logger.debug(errorMessage, exception);
			DSCError dscError = new DSCError(errorMessage,
					localizer.getMessage("dsc." + msg + ".msg", null, locale), ErrorType.USER,
					msg.toUpperCase());
			certListResponse.setStatus("0");
			certListResponse.setDscError(dscError);
			// Clearing the list drops any entries already added before the failure, so an error
			// response never carries partial certificate data.
			certListResponse.setCertificates(Collections.emptyList());
			certListResponse.setMsg(null);
			response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certListResponse));
		} catch (CertificateEncodingException | DSCAppException exception) {
			// Encoding and application errors keep their own exception message as the English text
			// but use the generic dscu-01 localized message and code.
			certListResponse.setDscError(new DSCError(exception.getMessage(),
					localizer.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			certListResponse.setStatus("0");
			certListResponse.setCertificates(Collections.emptyList());
			certListResponse.setMsg(null);
			response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certListResponse));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code") + " : " + exception.getMessage(),
					exception);
		} catch (Exception exception) {
			// Any other failure, including runtime exceptions raised inside the loop, is reported
			// the same way as the previous catch.
			certListResponse.setDscError(new DSCError(exception.getMessage(),
					localizer.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			certListResponse.setStatus("0");
			certListResponse.setCertificates(Collections.emptyList());
			certListResponse.setMsg(null);
			response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certListResponse));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code") + " : " + exception.getMessage(),
					exception);
		}
		return response;
	}

	/**
	 * Returns plain CertificateDetails without revocation data or XML, and lets token errors
	 * propagate to the caller instead of turning them into a response.
	 */
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
			SigningInterruptedException, DSCAppException {
		List<CertListResponse.CertificateDetails> certList = new ArrayList<>();
		List<DSCertificate> certificateDetails = loadCertificates(tokenName, tokenPath);
		// A null or empty certificate list yields an empty, modifiable ArrayList.
		if (certificateDetails == null || certificateDetails.size() <= 0) {
			Collections.emptyList();
			return certList;
		}

		for (int index = 0; index < certificateDetails.size(); index++) {
			CertListResponse.CertificateDetails certInfo = new CertListResponse.CertificateDetails();
			certInfo.setSerialNumber(certificateDetails.get(index).getSerialNumber().toString());
			certInfo.setSerialNumberHex(certificateDetails.get(index).getSerialNumber().toString(16));
			certInfo.setCdpPoint(NetworkUtil.removeNullChars(certificateDetails.get(index).getCdpPoint()));

			certInfo.setCertType(NetworkUtil.removeNullChars(certificateDetails.get(index).getUsageDescription()));
			certInfo.setIssuedTo(StringEscapeUtils.escapeJava(certificateDetails.get(index).getIssuedTo()));
			certInfo.setIssuedBy(StringEscapeUtils.escapeJava(certificateDetails.get(index).getIssuer()));
			certInfo.setNotAfter(NetworkUtil.removeNullChars(certificateDetails.get(index).getNotAfter() + ""));

			// Uses the same three-certificate threshold as the Locale variant, but only records
			// the flag.
			if (certificateDetails.get(index).getCertChain() != null && certificateDetails.get(index).getCertChain().length > 2) {
				certInfo.setContainChain(true);
			} else {
				logger.info("Certificate chain not found for " + certInfo.getSerialNumber());
				certInfo.setContainChain(false);
			}
			certList.add(certInfo);
		}
		return certList;
	}

	/**
	 * xmlRequest is Base64-encoded XML. Input checks run first, then certificate checks, and the
	 * first error's XML is returned as is. XMLException is rethrown; the other exceptions give a
	 * signed response with their error.
	 */
	@Override
	public String validateAndSign(final String xmlRequest, final Locale locale, final MessageSource localizer)
			throws XMLException {
		DSCResponse response = new DSCResponse();
		try {
			// new String without a charset decodes the bytes with the platform default charset.
			final String decodedRequest = new String(Base64.decodeBase64(xmlRequest));
			ValidationModel validationModel = validationProcessor.validateInput(decodedRequest, locale, localizer);
			// The validator's error XML is returned as it is, so it is not passed through
			// XmlUtil.sign again here.
			if (validationModel.isHasError()) {
				return validationModel.getDscResponseXml();
			}

			// Certificate checks parse the decoded request again and run only after the input
			// checks have passed.
			validationModel = validationProcessor.validateCert(decodedRequest, locale, localizer);
			if (validationModel.isHasError()) {
				return validationModel.getDscResponseXml();
			}
			return buildSignedResponse(validationModel, decodedRequest);
		} catch (XMLException exception) {
			logger.debug("Error: ", exception);
			// Rethrown rather than turned into a response, so callers see XML failures as
			// XMLException.
			throw exception;
		} catch (CertificateEncodingException exception) {
			logger.debug("Error: ", exception);
			response.setDscError(new DSCError(exception.getMessage(),
					localizer.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			response.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, response));
		} catch (DSCUserException exception) {
			// the error code before ':' selects the message keys
			String msg = exception.getMessage().split(":")[0].trim().toLowerCase();
			String errorMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc." + msg + ".msg");
			logger.debug(errorMessage, exception);
			// Unlike getDscContentList, the error code is looked up under "dsc.<code>.code"
			// instead of being the upper-cased code itself.
			response.setDscError(new DSCError(errorMessage,
					localizer.getMessage("dsc." + msg + ".msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc." + msg + ".code")));
			response.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, response));
		} catch (UnsupportedEncodingException | DSCAppException exception) {
			logger.debug(exception.getMessage(), exception);
			response.setDscError(new DSCError(exception.getMessage(),
					localizer.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			response.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, response));
		} catch (Exception exception) {
			logger.debug(exception.getMessage(), exception);
			response.setDscError(new DSCError(exception.getMessage(),
					localizer.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			response.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, response));
		}
	}

	/**
	 * Expects validationModel to come from a successful validateCert call, since it reads the
	 * selected certificate and its OCSP chain from it.
	 */
	private String buildSignedResponse(final ValidationModel validationModel, String xmlRequest)
			throws DateException, CertificateNotFoundException, UnsupportedEncodingException, DSCAppException,
			CertificateEncodingException {
		DSCResponse response = new DSCResponse();
		// The request is unmarshalled here a further time to read purpose, contents, server date
		// and revocation data.
		DSCRequest dscRequest = (DSCRequest) XmlUtil.unmarshalFromXml(DSCRequest.class, xmlRequest);
		String purpose = dscRequest.getPurpose();
		DSCertificate certificate = validationModel.getCertSelected();
		logger.info("going to sign.");

		// Signs every entry of the content list with the selected certificate; the purpose and the
		// request's server date are passed through to SigningUtil.
		List pkcs7List = SigningUtil
				.sign(dscRequest.getContentsToSign().getContentList(), certificate, purpose, dscRequest.getServerDate());

		logger.info("signed pkcs7 response has been generated.");
		DSCResponse.PKCS7Signatures pkcs7Signatures = new DSCResponse.PKCS7Signatures();
		pkcs7Signatures.setPkcs7Signatures(pkcs7List);

		response.setPKCS7Signatures(pkcs7Signatures);
		response.setStatus("1");

		// The comparison is case-sensitive, so any value other than "CRL" takes the OCSP branch.
		if (dscRequest.getRevocationType().equals("CRL")) {
			response.setRevocationType("CRL");
			ChainCertificates chainCertificates = new ChainCertificates();
			List<ChainCertificates.CertificateDetail> certificateList = chainCertificates.getChainCerts();

			for (int i = 0; i < certificate.getCertChain().length; i++) {
				// Pairs chain position i with revocation response i and includes the certificate
				// only when the serials match; this needs the response list in the same order, and
				// at least as long, as the chain.
				if (certificate.getCertChain()[i].getSerialNumber().equals(
						new BigInteger(dscRequest.getRevResp().getRevRespList().get(i).getSerialNumber()))) {
					ChainCertificates.CertificateDetail certificateDetail = new ChainCertificates.CertificateDetail();
					certificateDetail
							.setSerialNumber(NetworkUtil.removeNullChars(certificate.getCertChain()[i].getSerialNumber() + ""));
					certificateDetail
							.setCdpPoint(NetworkUtil.removeNullChars(CryptoTokenManager.getCDP(certificate.getCertChain()[i]).get(0)));
					certificateDetail
							.setCertContent(NetworkUtil.removeNullChars(Base64.encodeBase64String(certificate.getCertChain()[i].getEncoded())));
					certificateDetail
							.setCdpPoint(NetworkUtil.removeNullChars(CryptoTokenManager.getCDP(certificate.getCertChain()[i]).get(0)));
					certificateDetail.setCertLevel(NetworkUtil.removeNullChars(i + ""));
					certificateDetail.setCrlFileName(
							NetworkUtil.removeNullChars(dscRequest.getRevResp().getRevRespList().get(i).getCrlFileName()));
					// Logs the request's overall revocation status once for each matched
					// certificate.
					logger.info("CRL Web Service response : " + dscRequest.getRevocationStatus());
					// The CRL digest is copied from the request without any change.
					certificateDetail.setCrlDigest(dscRequest.getRevResp().getRevRespList().get(i).getCrlDigest());
					certificateList.add(certificateDetail);
				}
			}
			response.setChainCerts(chainCertificates);
		} else {
			response.setRevocationType("OCSP");
			// For OCSP the chain certificates are the ones CertificateValidator stored during
			// validateCert.
			response.setChainCerts(validationModel.getChainCertificates());
		}

		// Both branches produce the same signed DSCResponse XML with status "1".
		String xmlResponse = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, response));
		logger.info("Signing process has been completed.");
		return xmlResponse;
	}
}
