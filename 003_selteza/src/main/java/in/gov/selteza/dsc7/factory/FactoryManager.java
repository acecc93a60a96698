/*
 * Reads the certificates on the plugged token through DSCUtil and signs request content through
 * SigningUtil. The string-returning service methods wrap their results in XML that XmlUtil
 * marshals and then signs. The XML listing turns each DSCertificate into a CertificateDetails
 * entry and, for chains of three or more certificates, attaches per-level revocation requests; the
 * list-returning variant builds the same entries without revocation data and lets its exceptions
 * escape. validateAndSign decodes a Base64 request, runs Validator's input check and then its
 * certificate check, and hands the selected certificate to signData only when both pass. Success
 * sets status "1"; handled failures become status "0" with a DSCError holding English text,
 * localized text and a code.
 */
package in.gov.selteza.dsc7.factory;

import in.gov.selteza.dsc.model.DSCException;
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
import in.gov.selteza.dsc7.util.DSCUtil;
import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.OSValidator;
import in.gov.selteza.dsc7.util.SigningUtil;
import in.gov.selteza.dsc7.util.Util;
import in.gov.selteza.dsc7.util.XmlUtil;
import in.gov.selteza.dsc7.xml.common.Revocation;
import in.gov.selteza.dsc7.xml.common.Revocation.TokenList;
import in.gov.selteza.dsc7.xml.common.Revocation.TokenList.TokenInfo;
import in.gov.selteza.dsc7.xml.request.DSCRequest;
import in.gov.selteza.dsc7.xml.request.RevocationRequest;
import in.gov.selteza.dsc7.xml.response.CertListResponse;
import in.gov.selteza.dsc7.xml.response.CertListResponse.CertificateDetails;
import in.gov.selteza.dsc7.xml.response.ChainCertificates;
import in.gov.selteza.dsc7.xml.response.ChainCertificates.CertificateDetail;
import in.gov.selteza.dsc7.xml.response.DSCResponse;
import in.gov.selteza.dsc7.xml.response.DSCResponse.PKCS7Signatures;
import in.gov.selteza.dsc7.xml.response.DSCResponse.PKCS7Signatures.PKCS7Signature;
import in.gov.selteza.dsc7.xml.response.RevocationResponse;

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
	 * validateAndSign calls it in two stages, input first and certificate second; each returns a
	 * ValidationModel that holds either a ready error XML or the selected certificate.
	 */
	private final Validator validator = new Validator();

	private static final Logger logger = LogManager.getLogger(FactoryManager.class);
	/**
	 * Static, so all instances share it and each certificate read overwrites it; the callers here
	 * use the returned list, not this field.
	 */
	private static List<DSCertificate> certificates = null;
	/**
	 * Instance needed because initKeyStore is called on an object, while getAllCertificates and
	 * destroyKeyStore are called on the class.
	 */
	private DSCUtil dscUtil = new DSCUtil();

	private FileOperation fileOperation = FileOperation.getInstance();

	/**
	 * Opens the keystore for the given token name and path, reads the certificates, then calls
	 * destroyKeyStore; the read depends on the store opened just before it, so the order init,
	 * read, destroy must be kept.
	 */
	private List<DSCertificate> getAllCertificates(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException, DSCAppException,
			SigningInterruptedException{
		dscUtil.initKeyStore(tokenName, tokenPath);
		certificates = DSCUtil.getAllCertificates();
		DSCUtil.destroyKeyStore();
		return certificates;
	}

	/**
	 * Opens the keystore with no token arguments and reads the certificates; unlike the
	 * token-specific variant it does not call destroyKeyStore.
	 */
	private List<DSCertificate> getAllCertificates() throws InvalidPasswordException, CryptoDeviceException,
			LibraryConfigurationException, DSCAppException, SigningInterruptedException, DSCException {
		dscUtil.initKeyStore();
		certificates = DSCUtil.getAllCertificates();
		return certificates;
	}

	/**
	 * Returns the certificate list as signed XML; any exception from the read or the conversion is
	 * turned into a status "0" response, so only failures while building that XML can leave.
	 */
	@Override
	public String getDscContentList(Locale locale, MessageSource messageSource) throws XMLException {
		String certListResp = null;

		// Its name shadows the static certificates field within this method.
		CertListResponse certificates = new CertListResponse();

		try {
			List<DSCertificate> certificateList = getAllCertificates();
			// A null or empty list skips the loop and takes the dscu-02 branch.
			if (certificateList != null && certificateList.size() > 0) {
				for (int i = 0; i < certificateList.size(); i++) {
					CertificateDetails certificate = new CertificateDetails();
					certificate.setSerialNumber(certificateList.get(i).getSerialNumber());
					// Hex form of the same serial, e.g. 255 becomes "ff" and 4096 becomes "1000".
					certificate.setSerialNumberHex(certificateList.get(i).getSerialNumber().toString(16));
					certificate.setCdpPoint(Util.removeInvalidChar(certificateList.get(i).getCdpPoint()));
					certificate.setCertType(Util.removeInvalidChar(certificateList.get(i).getUsageDescription()));
					// escapeJava rewrites quotes, backslashes, control and non-ASCII characters as
					// Java escapes, e.g. a double quote in a name becomes \".
					certificate.setIssuedTo(StringEscapeUtils.escapeJava(certificateList.get(i).getIssuedTo()));
					certificate.setIssuedBy(StringEscapeUtils.escapeJava(certificateList.get(i).getIssuer()));
					certificate.setNotAfter(Util.removeInvalidChar(String.valueOf(certificateList.get(i).getNotAfter())));
					// Only a chain of three or more certificates counts: a null chain or one of
					// length 0, 1 or 2 sets containChain false and adds no revocation data, so
					// length 2 lands here and length 3 in the else.
					if (certificateList.get(i).getCertChain() == null || certificateList.get(i).getCertChain().length <= 2) {
						logger.info("Certificate chain not found for " + certificate.getSerialNumber());
						certificate.setContainChain(false);
					} else {
						certificate.setContainChain(true);
						// One revocation request per chain entry, indexed by position: j = 0 is
						// the first certificate of getCertChain and gets level "0".
						ArrayList<RevocationRequest> revocationRequest = new ArrayList<RevocationRequest>();
						for (int j = 0; j < certificateList.get(i).getCertChain().length; j++) {
							RevocationRequest revReq = new RevocationRequest();
							revReq.setCertLevel(Util.removeInvalidChar(String.valueOf(j)));
							// Only the first distribution point returned by getCDP is used for
							// each level.
							revReq.setCdpPoint(Util
									.removeInvalidChar((String) DSCUtil.getCDP(certificateList.get(i).getCertChain()[j]).get(0)));
							revReq.setSerialNumber(Util.removeInvalidChar(String.valueOf(certificateList.get(i).getCertChain()[j].getSerialNumber())));
							// A CertificateEncodingException from getEncoded is caught below and
							// reported as dscu-01.
							revReq.setCertificate(Util
									.removeInvalidChar(Base64.encodeBase64String(certificateList.get(i).getCertChain()[j].getEncoded())));
							revocationRequest.add(revReq);
						}
						Revocation revocation = new Revocation();
						
					    
					    // The token list from FileOperation is attached only on Mac or Unix;
					    // elsewhere the Revocation holds just the requests.
					    if(OSValidator.isMac() || OSValidator.isUnix()){
					    	List<TokenInfo> newTokenList = fileOperation.readNewToken();
							TokenList tokenList = new TokenList();
							tokenList.setTokenInfoList(newTokenList);
							revocation.setTokenList(tokenList);
					    }
						revocation.setRevReq(revocationRequest);
						certificate.setRevocation(revocation);
					}

					// Status, message and the signed XML are rebuilt on every pass, so
					// certListResp is overwritten each time and the value after the last
					// certificate holds the full list.
					List<CertificateDetails> certificatesList = certificates.getCertificates();
					certificatesList.add(certificate);
					certificates.setStatus("1");
					certificates.setMsg("Plugged DSC(s) list has been returned.");
					logger.info("Plugged DSC(s) list has been returned. Total Certifcates = "
							+ certificates.getCertificates().size());

					certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
				}
			} else {
				// Empty result: English text comes from LOCALIZER_ENG, while localized text and
				// code come from messageSource for the caller's locale.
				certificates.setStatus("0");
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-02.msg"),
						messageSource.getMessage("dsc.dscu-02.msg", null, locale), ErrorType.USER,
						messageSource.getMessage("dsc.dscu-02.code", null, locale));
				certificates.setDscError(dscError);
				certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			}

		} catch (InvalidPasswordException | CryptoDeviceException | LibraryConfigurationException
				| SigningInterruptedException e) {
			// The error code is the message text before the first colon, trimmed and lower-cased,
			// e.g. "E1: no token" gives "e1", the key "dsc.e1.msg" and the code "E1"; a message
			// without a colon is used whole.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc." + errorCode + ".msg");
			logger.debug(desc, e);
			DSCError dscError = new DSCError(desc, messageSource.getMessage("dsc." + errorCode + ".msg", null, locale),
					ErrorType.USER, errorCode.toUpperCase());
			certificates.setStatus("0");
			certificates.setDscError(dscError);
			// Certificates added before the failure are dropped, so an error response never
			// carries a partial list.
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));

		} catch (CertificateEncodingException | DSCAppException e) {
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			certificates.setDscError(dscError);
			certificates.setStatus("0");
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code") + " : " + e.getMessage(), e);
		} catch (Exception e) {
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			certificates.setDscError(dscError);
			certificates.setStatus("0");
			certificates.setCertificates(Collections.emptyList());
			certificates.setMsg(null);
			certListResp = XmlUtil.sign(XmlUtil.marshallOjectToXml(CertListResponse.class, certificates));
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code") + " : " + e.getMessage(), e);

		}

		return certListResp;
	}

	/**
	 * Same field mapping and chain rule as the XML variant, but no revocation requests, no XML and
	 * no error translation, so checked exceptions from the read reach the caller.
	 */
	@Override
	public List<CertificateDetails> getDscContentList(String tokenName, String tokenPath)
			throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
			SigningInterruptedException, DSCAppException {
		List<CertificateDetails> certList = new ArrayList<>();
		List<DSCertificate> certificateList = getAllCertificates(tokenName, tokenPath);
		if (certificateList != null && certificateList.size() > 0) {
			for (int i = 0; i < certificateList.size(); i++) {
				CertificateDetails certificate = new CertificateDetails();
				certificate.setSerialNumber(certificateList.get(i).getSerialNumber());
				certificate.setSerialNumberHex(certificateList.get(i).getSerialNumber().toString(16));
				certificate.setCdpPoint(Util.removeInvalidChar(certificateList.get(i).getCdpPoint()));
				certificate.setCertType(Util.removeInvalidChar(certificateList.get(i).getUsageDescription()));
				certificate.setIssuedTo(StringEscapeUtils.escapeJava(certificateList.get(i).getIssuedTo()));
				certificate.setIssuedBy(StringEscapeUtils.escapeJava(certificateList.get(i).getIssuer()));
				certificate.setNotAfter(Util.removeInvalidChar(String.valueOf(certificateList.get(i).getNotAfter())));
				// Fewer than three chain certificates, or no chain, means containChain is false.
				if (certificateList.get(i).getCertChain() == null || certificateList.get(i).getCertChain().length <= 2) {
					logger.info("Certificate chain not found for " + certificate.getSerialNumber());
					certificate.setContainChain(false);
				} else {
					certificate.setContainChain(true);
				}
				certList.add(certificate);
			}
		} else {
			Collections.emptyList();
		}

		// Empty, not null, when the token returned no certificates.
		return certList;
	}

	/**
	 * Validates a Base64-encoded request XML and signs its content; handled outcomes, success or
	 * error, come back as signed XML, and only XMLException is rethrown.
	 */
	@Override
	public String validateAndSign(String dscRequestXml, Locale locale, MessageSource messageSource) throws XMLException {
		DSCResponse dscResponse = new DSCResponse();
		try {
			
			// Decodes with the platform's default charset; both validation steps and signData
			// parse this decoded text.
			String decodedReq = new String(Base64.decodeBase64(dscRequestXml));
			// Validation process
			ValidationModel inputValidation = validator.validateInput(decodedReq, locale, messageSource);

			// Certificate validation runs only after input validation passes; each stage's own
			// error XML is returned as it is.
			if (!inputValidation.isHasError()) {

				// Also carries the selected certificate and the chain certificates that signData
				// reads.
				ValidationModel certValidation = validator.validateCert(decodedReq, locale, messageSource);

				if (!certValidation.isHasError()) {
					return signData(certValidation, decodedReq);
				} else {
					// Return the certificate validation error response.
					return certValidation.getDscResponseXml();
				}
			} else {
				// Set input validation error message in XML and returns back.
				return inputValidation.getDscResponseXml();
			}
		} catch (XMLException e) {
			logger.debug("Error: ", e);
			throw e;
		} catch (CertificateEncodingException e) {
			// Execution then reaches the final return of this error.
			logger.debug("Error: ", e);
			dscResponse.setDscError(new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code")));
			dscResponse.setStatus("0");
		} catch (DSCUserException e) {
			// Same prefix rule as the listing, e.g. "E1: locked" gives "e1", but the code is
			// looked up from "dsc.e1.code" instead of upper-casing the prefix.
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
			String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc." + errorCode + ".msg");
			logger.debug(desc, e);
			DSCError dscError = new DSCError(desc, messageSource.getMessage("dsc." + errorCode + ".msg", null, locale),
					ErrorType.USER, DscConstants.LOCALIZER_ENG.getMessage("dsc." + errorCode + ".code"));
			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");
			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));

			return dscResponseXml;
		} catch (UnsupportedEncodingException | DSCAppException e) {
			logger.debug(e.getMessage(), e);
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");
			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));

			return dscResponseXml;

		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			// Set message in XML when other exception happen.
			DSCError dscError = new DSCError(e.getMessage(),
					messageSource.getMessage("dsc.dscu-01.msg", null, locale), ErrorType.USER,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			dscResponse.setDscError(dscError);
			dscResponse.setStatus("0");
			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));

			return dscResponseXml;
		}
		return XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
	}

	/**
	 * Parses the request, signs its content with the selected certificate, sets status "1" and
	 * attaches chain details by revocation type; any exception goes to validateAndSign's handlers,
	 * which build a fresh error response without the signatures.
	 */
	private String signData(ValidationModel validationModel, String dscRequestXml) throws DateException,
			CertificateNotFoundException, UnsupportedEncodingException, DSCAppException, CertificateEncodingException {
		DSCResponse dscResponse = new DSCResponse();
		List<PKCS7Signature> docSigList = null;
		String purpose = null;
		
		// Purpose and server date come from the parsed request and go to SigningUtil with the
		// content list.
		DSCRequest dscRequest = (DSCRequest) XmlUtil.unmarshalXmlToObject(DSCRequest.class, dscRequestXml);
		purpose = dscRequest.getPurpose();

		DSCertificate certSelected = validationModel.getCertSelected();

		// Signing
		logger.info("going to sign.");
		docSigList = SigningUtil.sign(dscRequest.getContentsToSign().getContentList(), certSelected, purpose,
				dscRequest.getServerDate());
		logger.info("signed pkcs7 response has been generated.");
		PKCS7Signatures signatures = new PKCS7Signatures();
		signatures.setPkcs7Signatures(docSigList);
		dscResponse.setPKCS7Signatures(signatures);
		dscResponse.setStatus("1");

		// Exact, case-sensitive match on "CRL"; any other value, "crl" included, takes the OCSP
		// branch, and a null type throws NullPointerException, which validateAndSign reports as
		// dscu-01.
		if (dscRequest.getRevocationType().equals("CRL")) {
			dscResponse.setRevocationType("CRL");
			
			ChainCertificates chainCertificates = new ChainCertificates();
			List<CertificateDetail> cetDetails = chainCertificates.getChainCerts();
			
			// Chain position i is paired with the i-th revocation response and kept only when the
			// serials agree; the response serial is parsed as decimal, so "255" matches a chain
			// serial of 255 while "ff" throws NumberFormatException.
			for (int i = 0; i < certSelected.getCertChain().length; i++) {
				if (certSelected.getCertChain()[i].getSerialNumber().equals(
						new BigInteger(((RevocationResponse) dscRequest.getRevResp().getRevResp().get(i)).getSerialNumber()))) {
					CertificateDetail certDetail = new CertificateDetail();
					certDetail.setSerialNumber(Util.removeInvalidChar(certSelected.getCertChain()[i].getSerialNumber().toString()));
					certDetail.setCdpPoint(Util.removeInvalidChar((String) DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					certDetail.setCertContent(Util
							.removeInvalidChar(Base64.encodeBase64String(certSelected.getCertChain()[i].getEncoded())));
					
					certDetail.setCdpPoint(Util.removeInvalidChar((String) DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					// Level is the chain index as text, the same numbering the listing uses for
					// certLevel.
					certDetail.setCertLevel(Util.removeInvalidChar(String.valueOf(i)));
					// CRL file name and digest are copied from the matching revocation response,
					// not computed here.
					certDetail.setCrlFileName(
							Util.removeInvalidChar(((RevocationResponse) dscRequest.getRevResp().getRevResp().get(i)).getCrlFileName()));
					logger.info("CRL Web Service response : " + dscRequest.getRevocationStatus());
					certDetail
							.setCrlDigest(((RevocationResponse) dscRequest.getRevResp().getRevResp().get(i)).getCrlDigest());
					cetDetails.add(certDetail);
				}
			}
			dscResponse.setChainCerts(chainCertificates);
		} else {
			// Any non-CRL type is labelled OCSP and reuses the chain certificates prepared during
			// certificate validation.
			dscResponse.setRevocationType("OCSP");
			dscResponse.setChainCerts(validationModel.getChainCertificates());
		}

		// set all value in XML format
		String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));

		logger.info("Signing process has been completed.");

		return dscResponseXml;
	}
}
