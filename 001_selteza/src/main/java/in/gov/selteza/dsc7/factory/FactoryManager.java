/*
 * Lists the certificates on plugged crypto tokens and signs request content, answering the
 * Locale-taking methods with XML responses. Listing loads certificates through CryptoTokenManager
 * into a static list shared by all instances. It copies sanitized or escaped fields into
 * CertificateDetails and, for chains of three or more, adds a revocation request for each level.
 * Signing decodes the Base64 request and runs CertificateValidator's input check and then its
 * certificate check. Only then does it sign the contents with Pkcs7Signer and attach either CRL
 * chain details or OCSP chain certificates. Most failures become status "0" responses that carry a
 * DSCError whose code comes from localized message keys.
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
import in.gov.selteza.dsc7.util.Pkcs7Signer;
import in.gov.selteza.dsc7.util.InputSanitizer;
import in.gov.selteza.dsc7.util.XmlUtil;
import in.gov.selteza.dsc7.xml.common.Revocation;
import in.gov.selteza.dsc7.xml.request.DSCRequest;
import in.gov.selteza.dsc7.xml.request.RevocationRequest;
import in.gov.selteza.dsc7.xml.response.CertListResponse;
import in.gov.selteza.dsc7.xml.response.ChainCertificates;
import in.gov.selteza.dsc7.xml.response.DSCResponse;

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
	 * One validator per instance; validateAndSign calls its validateInput and then its
	 * validateCert on the same decoded content.
	 */
	private final CertificateValidator validator = new CertificateValidator();
	private final static Logger logger = LogManager.getLogger(FactoryManager.class);
	/**
	 * Static, so all instances share it; each loadCertificates call overwrites it with the latest
	 * read.
	 */
	private static List<DSCertificate> certificates = null;

	private FileOperation fileOperation;
	private CryptoTokenManager cryptoDeviceHandler;

	public FactoryManager() {
		this.cryptoDeviceHandler = new CryptoTokenManager();
		this.fileOperation = FileOperation.getInstance();
	}

	/**
	 * Reads the certificates of the named token through its library, then clears the key store.
	 * The list must be taken before clearing.
	 */
	private List<DSCertificate> loadCertificates(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException,
			SigningInterruptedException {
		cryptoDeviceHandler.reloadKeyStoreForToken(tokenName, tokenPath);
		certificates = CryptoTokenManager.getAllCertificates();
		CryptoTokenManager.clearKeyStore();
		return certificates;

	}

	/**
	 * Refreshes the key store and reads its certificates, but does not clear the store afterwards
	 * as the token-named overload does.
	 */
	private List<DSCertificate> loadCertificates() throws InvalidPasswordException, CryptoDeviceException,
			LibraryConfigurationException, DSCAppException, SigningInterruptedException {
		cryptoDeviceHandler.refreshKeyStore();
		certificates = CryptoTokenManager.getAllCertificates();
		return certificates;

	}

	@Override
	public String getDscContentList(Locale locale, MessageSource messageSource) throws XMLException {
		String response = null;
		CertListResponse certResp = new CertListResponse();

		try {
			// Any failure while loading lands in the catch blocks below and becomes a status "0"
			// response instead of an exception.
			List<DSCertificate> certs = loadCertificates();
			// A null list and an empty list both take the else branch and report the localized
			// dscu-02 error.
			if (certs != null && certs.size() > 0) {
				for (int i = 0; i < certs.size(); i++) {
					CertListResponse.CertificateDetails certDetail = new CertListResponse.CertificateDetails();
					certDetail.setSerialNumber(certs.get(i).getSerialNumber());
					// Hex form of the serial, e.g. serial 255 gives "ff"; BigInteger.toString(16)
					// uses lower case with no leading zeros.
					certDetail.setSerialNumberHex(certs.get(i).getSerialNumber().toString(16));
					certDetail.setCdpPoint(InputSanitizer.sanitize(certs.get(i).getCdpPoint()));
					certDetail.setCertType(InputSanitizer.sanitize(certs.get(i).getUsageDescription()));
					// Names are Java-escaped rather than sanitized like the other fields, so
					// quotes and non-ASCII characters come out as backslash escapes.
					certDetail.setIssuedTo(StringEscapeUtils.escapeJava(certs.get(i).getIssuedTo()));
					certDetail.setIssuedBy(StringEscapeUtils.escapeJava(certs.get(i).getIssuer()));
					certDetail.setNotAfter(InputSanitizer.sanitize(String.valueOf(certs.get(i).getNotAfter())));
					// Only chains of three or more certificates count; a null chain or one of
					// length 2 sets containChain to false and builds no revocation data.
					if (certs.get(i).getCertChain() != null && certs.get(i).getCertChain().length > 2) {
						certDetail.setContainChain(true);
						List<RevocationRequest> revReqs = new ArrayList<RevocationRequest>();
						// Builds one revocation request per chain level, where level j is the
						// index in the chain. Each request carries the first CRL distribution
						// point, the decimal serial and the Base64 DER encoding of that
						// certificate.
						for (int j = 0; j < certs.get(i).getCertChain().length; j++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(InputSanitizer.sanitize(String.valueOf(j)));
							revReq.setCdpPoint(
									InputSanitizer.sanitize(CryptoTokenManager.getCrlDistributionPoints(certs.get(i).getCertChain()[j]).get(0)));
							revReq.setSerialNumber(InputSanitizer.sanitize(String.valueOf(certs.get(i).getCertChain()[j].getSerialNumber())));
							revReq.setCertificate(
									InputSanitizer.sanitize(Base64.encodeBase64String(certs.get(i).getCertChain()[j].getEncoded())));
							revReqs.add(revReq);

						}
						Revocation revocation = new Revocation();
						// The token list read from file is attached only on Mac or Unix; on other
						// systems the revocation has no token list.
						if (OSValidator.isMac() || OSValidator.isUnix()) {
							List tokenList = fileOperation.readNewToken();
							Revocation.TokenList toList = new Revocation.TokenList();
							toList.setTokenInfoList(tokenList);
							revocation.setTokenList(toList);
						}
						revocation.setRevReq(revReqs);
						certDetail.setRevocation(revocation);
					} else {
						logger.info("Certificate chain not found for " + certDetail.getSerialNumber());
						certDetail.setContainChain(false);
					}
					certResp.getCertificates().add(certDetail);
					certResp.setStatus("1");
					certResp.setMsg("Plugged DSC(s) list has been returned.");
					logger.info("Plugged DSC(s) list has been returned. Total Certifcates = " + certResp.getCertificates().size());
					// Marshals and signs the whole response built so far on every pass, so the
					// value kept is the one from the last certificate, covering the full list.
					response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certResp));
				}
			} else {
				certResp.setStatus("0");
				certResp.setDscError(new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-02.msg"), messageSource
						.getMessage("dsc.dscu-02.msg", null, locale), ErrorType.USER, messageSource.getMessage("dsc.dscu-02.code", null, locale)));
				response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certResp));
			}
		} catch (InvalidPasswordException | CryptoDeviceException | LibraryConfigurationException | SigningInterruptedException e) {
			// The code is the message text before the first colon, trimmed and lower-cased; e.g.
			// "ABC-7: locked" gives "abc-7", which is looked up as "dsc.abc-7.msg" and reported as
			// "ABC-7".
			String code = e.getMessage().split(":")[0].trim().toLowerCase();
			String msg = DscConstants.LOCALIZER_ENG.getMessage("dsc." + code + ".msg");
			logger.debug(msg, e);
			DSCError dscError = new DSCError(msg, messageSource.getMessage("dsc." + code + ".msg", null, locale), ErrorType.USER,
					code.toUpperCase());
			certResp.setStatus("0");
			certResp.setDscError(dscError);
			// Replaces any details already added, so a failed load never returns a partial list.
			certResp.setCertificates(Collections.<CertListResponse.CertificateDetails>emptyList());
			certResp.setMsg(null);
			response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certResp));
			return response;
		} catch (CertificateEncodingException | DSCAppException e) {
			certResp.setDscError(new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			certResp.setStatus("0");
			certResp.setCertificates(Collections.<CertListResponse.CertificateDetails>emptyList());
			certResp.setMsg(null);
			response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certResp));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code") + " : " + e.getMessage(), e);
			return response;
		} catch (Exception e) {
			certResp.setDscError(new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			certResp.setStatus("0");
			certResp.setCertificates(Collections.<CertListResponse.CertificateDetails>emptyList());
			certResp.setMsg(null);
			response = XmlUtil.sign(XmlUtil.marshalToXml(CertListResponse.class, certResp));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code") + " : " + e.getMessage(), e);
			System.out.println(response);
			return response;
		}

		return response;
	}

	/**
	 * Token-specific variant that returns plain details with no revocation requests and no XML.
	 * Loader exceptions propagate to the caller, and a token with no certificates yields an empty
	 * list.
	 */
	@Override
	public List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, SigningInterruptedException, DSCAppException {
		List<CertListResponse.CertificateDetails> certDetailList = new ArrayList<>();
		List<DSCertificate> certs = loadCertificates(tokenName, tokenPath);
		if (certs != null && certs.size() > 0) {
			for (int i = 0; i < certs.size(); i++) {
				CertListResponse.CertificateDetails certDetail = new CertListResponse.CertificateDetails();
				certDetail.setSerialNumber(certs.get(i).getSerialNumber());
				certDetail.setSerialNumberHex(certs.get(i).getSerialNumber().toString(16));
				certDetail.setCdpPoint(InputSanitizer.sanitize(certs.get(i).getCdpPoint()));
				certDetail.setCertType(InputSanitizer.sanitize(certs.get(i).getUsageDescription()));
				certDetail.setIssuedTo(StringEscapeUtils.escapeJava(certs.get(i).getIssuedTo()));
				certDetail.setIssuedBy(StringEscapeUtils.escapeJava(certs.get(i).getIssuer()));
				certDetail.setNotAfter(InputSanitizer.sanitize(String.valueOf(certs.get(i).getNotAfter())));
				if (certs.get(i).getCertChain() != null && certs.get(i).getCertChain().length > 2) {
					certDetail.setContainChain(true);

				} else {
					logger.info("Certificate chain not found for " + certDetail.getSerialNumber());
					certDetail.setContainChain(false);
				}
				certDetailList.add(certDetail);
			}
		} else {
			Collections.emptyList();
		}

		return certDetailList;
	}

	@Override
	public String validateAndSign(String data, Locale locale, MessageSource messageSource) throws XMLException {
		String content;
		DSCResponse dscResponse = new DSCResponse();
		try {
			// The request arrives Base64-encoded; the decoded bytes become text with the platform
			// default charset before validation.
			content = new String(Base64.decodeBase64(data));
			// Certificate checks run only if the input checks pass, and the response XML prebuilt
			// by the first failing stage is returned as is.
			ValidationModel validModel = validator.validateInput(content, locale, messageSource);
			if (!validModel.isHasError()) {
				validModel = validator.validateCert(content, locale, messageSource);
				if (!validModel.isHasError()) {
					return buildSigningResponse(validModel, content);
				} else {
					return validModel.getDscResponseXml();
				}
			} else {
				return validModel.getDscResponseXml();
			}
		} catch (XMLException e) {
			e.printStackTrace();
			throw e;
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			dscResponse.setDscError(new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			dscResponse.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
		} catch (DSCUserException e) {
			String code = e.getMessage().split(":")[0].trim().toLowerCase();
			String msg = DscConstants.LOCALIZER_ENG.getMessage("dsc." + code + ".msg");
			logger.debug(msg, e);
			dscResponse.setDscError(new DSCError(msg, messageSource.getMessage("dsc." + code + ".msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc." + code + ".code")));
			dscResponse.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
		} catch (UnsupportedEncodingException | DSCAppException e) {
			logger.debug(e.getMessage(), e);
			dscResponse.setDscError(new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			dscResponse.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			dscResponse.setDscError(new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			dscResponse.setStatus("0");
			return XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
		}
	}

	/**
	 * Runs only after both validation stages pass, and signs with the certificate the validator
	 * selected.
	 */
	private String buildSigningResponse(ValidationModel validModel, String content)
			throws DateException, CertificateNotFoundException, UnsupportedEncodingException, DSCAppException, CertificateEncodingException {

		DSCResponse dscResponse = new DSCResponse();
		String xmlResponse = null;
		List<String> signedData = null;
		DSCRequest dscRequest = null;

		// The validated content is unmarshalled again as a DSCRequest to read the purpose,
		// contents, server date and revocation data.
		dscRequest = XmlUtil.unmarshalFromXml(DSCRequest.class, content);
		String purpose = dscRequest.getPurpose();

		DSCertificate selectedDSC = validModel.getCertSelected();
		logger.info("going to sign.");
		// Signs the request's content list with the selected certificate, passing purpose and
		// server date; the returned list becomes the response's PKCS#7 signatures.
		signedData = Pkcs7Signer.sign(dscRequest.getContentsToSign().getContentList(), selectedDSC, purpose, dscRequest.getServerDate());
		logger.info("signed pkcs7 response has been generated.");
		DSCResponse.PKCS7Signatures sigloFList = new DSCResponse.PKCS7Signatures();
		sigloFList.setPkcs7Signatures(signedData);
		dscResponse.setPKCS7Signatures(sigloFList);
		dscResponse.setStatus("1");

		// Any revocation type other than "CRL" takes the OCSP branch.
		if (dscRequest.getRevocationType().equals("CRL")) {
			dscResponse.setRevocationType("CRL");
			ChainCertificates chainCerts = new ChainCertificates();
			List<ChainCertificates.CertificateDetail> certDetails = chainCerts.getChainCerts();
			// Chain certificates and revocation responses are paired by position. Certificate i is
			// included only when its serial equals entry i's serial parsed as a decimal
			// BigInteger; e.g. chain serial 4660 matches the text "4660" but not "1234".
			for (int i = 0; i < selectedDSC.getCertChain().length; i++) {
				if (selectedDSC.getCertChain()[i].getSerialNumber()
						.equals(new BigInteger(dscRequest.getRevResp().getRevResp().get(i).getSerialNumber()))) {
					ChainCertificates.CertificateDetail certDetail = new ChainCertificates.CertificateDetail();
					certDetail.setSerialNumber(InputSanitizer.sanitize(selectedDSC.getCertChain()[i].getSerialNumber().toString()));
					certDetail.setCdpPoint(
							InputSanitizer.sanitize(CryptoTokenManager.getCrlDistributionPoints(selectedDSC.getCertChain()[i]).get(0)));
					certDetail.setCertContent(
							InputSanitizer.sanitize(Base64.encodeBase64String(selectedDSC.getCertChain()[i].getEncoded())));
					certDetail.setCdpPoint(
							InputSanitizer.sanitize(CryptoTokenManager.getCrlDistributionPoints(selectedDSC.getCertChain()[i]).get(0)));
					certDetail.setCertLevel(InputSanitizer.sanitize(String.valueOf(i)));
					certDetail.setCrlFileName(InputSanitizer.sanitize(dscRequest.getRevResp().getRevResp().get(i).getCrlFileName()));
					logger.info("CRL Web Service response : " + dscRequest.getRevocationStatus());
					certDetail.setCrlDigest(dscRequest.getRevResp().getRevResp().get(i).getCrlDigest());
					certDetails.add(certDetail);
				}
			}
			dscResponse.setChainCerts(chainCerts);

		} else {
			dscResponse.setRevocationType("OCSP");
			// For OCSP, the chain certificates gathered during validation are passed through
			// unchanged.
			dscResponse.setChainCerts(validModel.getChainCertificates());

		}

		// The response is marshalled and signed the same way as the other responses in this class.
		xmlResponse = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
		logger.info("Signing process has been completed.");
		return xmlResponse;
	}

}
