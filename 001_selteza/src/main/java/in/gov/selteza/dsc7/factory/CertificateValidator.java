/*
 * Validates a signed DSC request XML in two stages and turns every rejection into a signed
 * DSCResponse XML held in a ValidationModel. validateInput checks the envelope in a fixed order:
 * the XML signature, then the required fields, then the CRL status, then the content list.
 * validateCert reads the same XML again, finds the plugged certificate by serial number, and
 * checks the dates, chain length and keys, a signing test for registration and, when asked, the
 * OCSP status of the chain. Both methods store the caller's MessageSource in a field first,
 * because buildError reads that field. A successful validateCert returns the chosen certificate
 * and chain details instead of response XML.
 */
package in.gov.selteza.dsc7.factory;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.constants.ErrorType;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.DSCUserException;
import in.gov.selteza.dsc7.exception.XMLException;
import in.gov.selteza.dsc7.model.DSCError;
import in.gov.selteza.dsc7.model.DSCertificate;
import in.gov.selteza.dsc7.model.OCSPResponseModel;
import in.gov.selteza.dsc7.model.ValidationModel;
import in.gov.selteza.dsc7.util.CryptoTokenManager;
import in.gov.selteza.dsc7.util.InputSanitizer;
import in.gov.selteza.dsc7.util.XmlUtil;
import in.gov.selteza.dsc7.xml.request.DSCRequest;
import in.gov.selteza.dsc7.xml.response.ChainCertificates;
import in.gov.selteza.dsc7.xml.response.DSCResponse;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
class CertificateValidator {

	private static final Logger logger = LogManager.getLogger(CertificateValidator.class);
	private CryptoTokenManager certStore = new CryptoTokenManager();
	private DSCertificate selectedCert = null;
	private MessageSource messageSource;

	/**
	 * Returns hasError false with no response XML only when every check passes. Every failure path
	 * sets status 0, attaches one DSCError and stores the signed response XML. The first failing
	 * check wins: a request missing both purpose and serial number reports only the dsca-10 error.
	 */
	ValidationModel validateInput(String signRequestXML, Locale locale, MessageSource messageSource) throws XMLException {
		// Must be assigned before any buildError call, since buildError reads the field rather
		// than this parameter.
		this.messageSource = messageSource;
		DSCRequest signRequest = null;
		DSCResponse signResponse = null;
		ValidationModel validationModel = new ValidationModel();
		int errorCode = 0; //no error , by default
		
		// The response is created before parsing, so IP and MAC are present even when the XML is
		// empty or its signature fails.
		signResponse = new DSCResponse();
		signResponse.setIP(InputSanitizer.getClientIp());
		signResponse.setMAC(InputSanitizer.getMacAddress());
		logger.info("Inside validateInput(...) ,before request xml validation.");
		try {
			if (!InputSanitizer.isEmpty(signRequestXML)) {
				// The signature is verified on the raw string before unmarshalling, so a request
				// that fails verification is rejected with dsca-09 without being parsed.
				if (XmlUtil.validateSignature(signRequestXML)) {
					signRequest = XmlUtil.unmarshalFromXml(DSCRequest.class, signRequestXML);

					String purpose = signRequest.getPurpose();
					// Copied before the field checks so every later error response echoes the
					// caller's transaction id; a null id leaves it unset.
					if (signRequest.getTransactionId() != null)
						signResponse.setTransactionId(signRequest.getTransactionId());
					if (InputSanitizer.isEmpty(purpose)) {
						errorCode++;
						signResponse.setStatus("0");
						// The detail text comes from the English localizer, while buildError adds
						// the locale-specific common message, so only part of each response
						// follows the caller's locale.
						String dscaPurpose = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg");
						String dscaPurposeCode = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.code");
						DSCError error = buildError(dscaPurpose, dscaPurposeCode,locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"));
						signResponse.setDscError(error);
						String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(responseXml);
						return validationModel;
					}

					// Required here because validateCert parses this value to find the
					// certificate.
					if (InputSanitizer.isEmpty(signRequest.getSerialNumber())) {
						errorCode++;
						signResponse.setStatus("0");
						String certIDMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg");
						String certIDCodeMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.code");
						DSCError error = buildError(certIDMsg, certIDCodeMsg,locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"));
						signResponse.setDscError(error);
						String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(responseXml);
						return validationModel;
					}

					// The server date is the reference that validateCert uses for both certificate
					// validity and the client clock check.
					if (InputSanitizer.isEmpty(signRequest.getServerDate())) {
						errorCode++;
						signResponse.setStatus("0");
						String serverDateMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg");
						String serverDateCodeMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.code");
						DSCError error = buildError(serverDateMsg, serverDateCodeMsg,locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"));
						signResponse.setDscError(error);
						String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(responseXml);
						return validationModel;
					}

					// Emptiness is checked before format so each case gets its own code: an absent
					// date yields dsca-12, and a present but rejected one yields dsca-13.
					if (!InputSanitizer.isValidDate(signRequest.getServerDate())) {
						errorCode++;
						signResponse.setStatus("0");
						String invalidServerDate = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg");
						 String invalidServerDateCodeMsg =
						 DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.code");
						DSCError error = buildError(invalidServerDate, invalidServerDateCodeMsg,locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"));
						signResponse.setDscError(error);
						String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(responseXml);
						return validationModel;
					}
					
					logger.info("Revocation Type: "+signRequest.getRevocationType());
					logger.info("Revocation Status: "+signRequest.getRevocationStatus());
					logger.info("Revocation Message: "+signRequest.getRevokedMsg());
		            
					// equals is called on the request's revocation type and status directly, so a
					// request lacking either throws NullPointerException and ends in the generic
					// catch with dscu-01.
					if(signRequest.getRevocationType().equals("CRL")) {
		            	// With type CRL, status 002 is rejected here. The request's own revokedMsg
		            	// becomes the detail, together with the localized dscu-23 text, the same
		            	// code validateCert uses for an OCSP REVOKED answer. Other statuses fall
		            	// through.
		            	if(signRequest.getRevocationStatus().equals("002")) {
		            		errorCode++;
		                    signResponse.setStatus("0");
		                    DSCError error = new DSCError(signRequest.getRevokedMsg(),messageSource.getMessage("dsc.dscu-23.msg", null, locale),ErrorType.USER,messageSource.getMessage("dsc.dscu-23.code",null,locale));
		                    signResponse.setDscError(error);
		                    String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
							validationModel.setHasError(true);
							validationModel.setDscResponseXml(responseXml);
							return validationModel;
		            	}
		            }
		                   
					// A non-null, non-empty content list is the only success exit of this method;
					// it leaves dscResponseXml unset.
					if ((signRequest.getContentsToSign().getContentList() != null
							&& !signRequest.getContentsToSign().getContentList().isEmpty())) {
						validationModel.setHasError(false);
						return validationModel;
					} else {
						errorCode++;
						signResponse.setStatus("0");
						// The error code depends on the purpose, compared ignoring case. A purpose
						// outside these three still returns hasError true and status 0, but with
						// no DSCError attached.
						if (purpose.equalsIgnoreCase("REGISTRATION")) {
							String contentListInRegistration = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg");
							String contentListInRegistrationCode = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.code");
							DSCError error = buildError(contentListInRegistration, contentListInRegistrationCode,locale);
							signResponse.setDscError(error);
							logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"));
						}else if (purpose.equalsIgnoreCase("SIGNING")) {
							String contentListInDscSigning = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg");
							String contentListInDscSigningCode = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.code");
							DSCError error = buildError(contentListInDscSigning, contentListInDscSigningCode,locale);
							signResponse.setDscError(error);
							logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"));
						}else if(purpose.equalsIgnoreCase("AUTHENTICATION")) {
							String contentListInDscAuth = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg");
							String contentListInDscAuthCode = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.code");
							DSCError error = buildError(contentListInDscAuth, contentListInDscAuthCode,locale);
							signResponse.setDscError(error);
							logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"));
						}
						
						String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(responseXml);
						return validationModel;
					}
				} else {
					errorCode++;
					signResponse.setStatus("0");
					String sigVerFailMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg");
					String sigVerFailCodeMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.code");
					DSCError error = buildError(sigVerFailMsg, sigVerFailCodeMsg,locale);
					logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"));
					signResponse.setDscError(error);
					String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(responseXml);
					return validationModel;
				}

			} else {
				// Reached when InputSanitizer.isEmpty reports the request string as empty; nothing
				// is parsed.
				errorCode++;
				signResponse.setStatus("0");

				String invalidRequestXmlMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg");
				String invalidRequestXmlCodeMsg = DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.code");
				DSCError error = buildError(invalidRequestXmlMsg, invalidRequestXmlCodeMsg,locale);
				logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"));
				signResponse.setDscError(error);
				String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(responseXml);
				return validationModel;
			}
		} catch (XMLException e) {
			e.printStackTrace();
			errorCode++;
			signResponse.setStatus("0");
			logger.debug(e.getMessage(), e);
			// The code key is the text before the first colon, trimmed and lowercased. For
			// example, the message "DSCA-09: bad" gives key dsca-09 and the lookup
			// dsc.dsca-09.code, while the full message becomes the detail text.
			String key = e.getMessage().split(":")[0].trim().toLowerCase();
			
			String message = e.getMessage();
			String messageCode = DscConstants.LOCALIZER_ENG.getMessage("dsc."+key+".code");
			DSCError error = buildError(message, messageCode, locale);
			signResponse.setDscError(error);
			// Marshalling and signing run in the catch, outside the try, so an XMLException they
			// raise propagates to the caller; that is why the method declares throws XMLException.
			String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
			validationModel.setHasError(true);
			validationModel.setDscResponseXml(responseXml);
			return validationModel;
		}catch(Exception e) {
			e.printStackTrace();
			errorCode++;
			signResponse.setStatus("0");
			logger.debug(e.getMessage(), e);
			String errorMessage = e.getMessage();
			// Only the summary text is localized; the code comes from the English bundle.
			String applicationMessage = messageSource.getMessage("dsc.dscu-01.msg", null, locale);
			DSCError error = new DSCError(errorMessage,applicationMessage,ErrorType.APPLICATION,DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			signResponse.setDscError(error);
			String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
			validationModel.setHasError(true);
			validationModel.setDscResponseXml(responseXml);
			return validationModel;
		}

	}
	
	/**
	 * Parses the request again without repeating validateInput's signature or field checks, so it
	 * expects a request that already passed them. Checks run in order, and the first failure
	 * returns signed error XML. On success it returns hasError false with the selected certificate
	 * and the chain details, which are empty when OCSP was not run.
	 */
	public ValidationModel validateCert(String signRequestXML, Locale locale, MessageSource messageSource) throws XMLException {
		this.messageSource = messageSource;
		DSCRequest signRequest;
		ValidationModel validationModel = new ValidationModel();
		DSCError error = null;
		// The client clock is captured once at entry and later compared with the server date by
		// isValidClientMachineDate.
		Date clientTime = new Date();
		DSCResponse signResponse = new DSCResponse();
		signResponse.setIP(InputSanitizer.getClientIp());
		signResponse.setMAC(InputSanitizer.getMacAddress());
		logger.info("Inside validateCert(..) ,before request xml validation.");
		try {
			signRequest = XmlUtil.unmarshalFromXml(DSCRequest.class, signRequestXML);
			// Parsed as a decimal number: "12345" works, but a serial such as "3A" throws
			// NumberFormatException and is reported through the catch as dscu-01.
			BigInteger certSerialNo = new BigInteger(signRequest.getSerialNumber());
			String purpose = signRequest.getPurpose();
			// The store is reloaded before each lookup, so the search runs against its current
			// contents rather than the state loaded at construction.
			this.certStore.refreshKeyStore();
			this.selectedCert = CryptoTokenManager.findCertificateBySerial(certSerialNo);
			
			//**************null certificate check ****************
			if(this.selectedCert==null) {
				
				String userMessage = null;
				String applicationMessage = null;
				String codeMessage = null;
				// Same purpose split as validateInput, but with a catch-all: SIGNING and any other
				// purpose get the dscu-17 texts. The user text is English; the application text
				// and the code are localized.
				if(purpose.equalsIgnoreCase("REGISTRATION")) {
					userMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-15.msg");
					applicationMessage = messageSource.getMessage("dsc.dscu-15.msg", null, locale);
					codeMessage = messageSource.getMessage("dsc.dscu-15.code",null,locale);
				}else if(purpose.equalsIgnoreCase("AUTHENTICATION")) {
					userMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-16.msg");
					applicationMessage = messageSource.getMessage("dsc.dscu-16.msg", null, locale);
					codeMessage = messageSource.getMessage("dsc.dscu-16.code", null, locale);
				}else{
					userMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-17.msg");
					applicationMessage = messageSource.getMessage("dsc.dscu-17.msg", null, locale); 
					codeMessage = messageSource.getMessage("dsc.dscu-17.code", null, locale);
				} 
				error = new DSCError(userMessage,applicationMessage,ErrorType.USER,codeMessage);
				signResponse.setStatus("0");
				signResponse.setDscError(error);
				logger.info(purpose+" failed due to client certificate initialization error due to one of the following reasons:\n\n "
						+ "1. No DSC is plugged in the system.\n"
						+ "2. The plugged DSC is not matching with the registered DSC.\n"
						+ "3.The plugged DSC already has been revoked.\n"
						+ "4.The system has been restarted after installation of DSC driver.");
				String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(responseXml);
				return validationModel;
			}
			
			//*****************certificate validation with server date***********************
			if(!this.selectedCert.isValid(DscConstants.sdf.parse(signRequest.getServerDate()))) {
				// Validity is judged at the server's date, parsed with the shared
				// DscConstants.sdf, not at the local clock. A date the formatter rejects throws
				// ParseException into the catch.
				signResponse.setStatus("0");
				String applicationMessage = messageSource.getMessage("dsc.dscu-19.msg", null, locale);
				DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-19.msg"),
						applicationMessage,
						ErrorType.USER,
						messageSource.getMessage("dsc.dscu-19.code",null,locale));
				signResponse.setDscError(errorVal);
				logger.info(purpose+" : The selected certificate is not valid any more.Check your system date and certificate validity."); 
				String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(responseXml);
				return validationModel;
			}
			
			//****** check for client system date  *********** 
			if(!this.selectedCert.isValidClientMachineDate(DscConstants.sdf.parse(signRequest.getServerDate()), clientTime)) {
				// Compares the server date with the client time captured at entry; the allowed
				// difference is decided inside isValidClientMachineDate.
				signResponse.setStatus("0");
				String applicationMessage = messageSource.getMessage("dsc.dscu-20.msg", null, locale);
				DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-20.msg"),
						applicationMessage,
						ErrorType.USER,
						messageSource.getMessage("dsc.dscu-20.code",null,locale));
				signResponse.setDscError(errorVal);
				logger.info(purpose+" : System date is not valid. Kindly check system date. SERVER DATE: " +DscConstants.sdf.parse(signRequest.getServerDate()));
				String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(responseXml);
				return validationModel;
			}
			
			//******************certificate chain length validation**************************
			if(this.selectedCert.getCertChain().length <= 2 ) {
				// The chain must hold at least three certificates, so a chain of one or two
				// entries is rejected here whatever its validity.
				signResponse.setStatus("0");
				String applicationMessage = messageSource.getMessage("dsc.dscu-03.msg", null, locale);
				DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"),
						applicationMessage,
						ErrorType.USER,
						messageSource.getMessage("dsc.dscu-03.code",null,locale));
				signResponse.setDscError(errorVal);
				logger.info(purpose.toUpperCase()+" : Selected certificate chain is not found.");
				String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(responseXml);
				return validationModel;
			}
			
			//**************check for private key and public key for selected cert *****************
			if(this.selectedCert.getPublicKey() == null || this.selectedCert.getPrivateKey() == null ) {
				// Both keys must be present; the registration test below uses both.
				signResponse.setStatus("0");
				String applicationMessage = messageSource.getMessage("dsc.dscu-21.msg", null, locale);
				DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"),
						applicationMessage,
						ErrorType.USER,
						messageSource.getMessage("dsc.dscu-21.code",null,locale));
				signResponse.setDscError(errorVal);
				logger.info(purpose.toUpperCase()+" : Selected certificate is not valid for "+purpose.toLowerCase()+".\n One of the certificate key (Private/Public key) is missing.");
				String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(responseXml);
				return validationModel;
			}
			
			logger.info("System is checking signing capabilities for the selected certificate ["
			+this.selectedCert.getSerialNumber()+"] Usage ["+this.selectedCert.getUsageType()+"] Description ["+this.selectedCert.getUsageDescription()+"]");
			if(purpose.equalsIgnoreCase("REGISTRATION")) {
				// Only REGISTRATION passes the certificate's signature algorithm name and both
				// keys to verifySignature. A false result reuses the dscu-21 error used for
				// missing keys; other purposes skip this step.
				boolean validDsc = CryptoTokenManager.verifySignature(this.selectedCert.getSigAlgName(),this.selectedCert.getPrivateKey(),this.selectedCert.getPublicKey());
				if(!validDsc) {
					signResponse.setStatus("0");
					String applicationMessage = messageSource.getMessage("dsc.dscu-21.msg", null, locale);
					DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"),
							applicationMessage,
							ErrorType.USER,
							messageSource.getMessage("dsc.dscu-21.code",null,locale));
					signResponse.setDscError(errorVal);
					logger.info(purpose.toUpperCase()+" : Selected certificate is not valid for signing.");
					String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(responseXml);
					return validationModel;
				}
			}
			
			/*****Check for the Certificate Chain ********/
			
			List<OCSPResponseModel> ocspModels;
			// Created before the branch so the success path always returns a chain object, which
			// stays empty when OCSP is skipped.
			ChainCertificates chainCerts = new ChainCertificates();
			logger.info("CRL status is "+signRequest.getRevocationStatus());
			// OCSP runs only for CRL-type requests whose status is neither 001 nor 002, and 002 is
			// the status validateInput rejects. Any other type or status skips straight to
			// success.
			if(signRequest.getRevocationType().equals("CRL") &&
					!signRequest.getRevocationStatus().equals("001") &&
					!signRequest.getRevocationStatus().equals("002")
					) {
				ocspModels = OcspValidator.getOcspResponses(this.selectedCert.getCertChain(), purpose);
				// itemIndex pairs each OCSP result with the chain certificate at the same
				// position. This relies on getOcspResponses returning one entry per chain element,
				// in order.
				int itemIndex = 0;
				// allGood falls on any status other than GOOD or OCSP_ROOT_CERT; hasUnknown is
				// then cleared and set back only by REVOKED, so the last non-passing entry decides
				// the error. Examples: GOOD, REVOKED, OCSP_ROOT_CERT gives dscu-23; REVOKED then
				// UNKNOWN gives dscu-24; OCSP_URL_NOT_FOUND also gives dscu-24; all GOOD ending in
				// OCSP_ROOT_CERT passes.
				boolean allGood = true;
				boolean hasUnknown = true;
				
				List<ChainCertificates.CertificateDetail> cl = chainCerts.getChainCerts();
				for(OCSPResponseModel model : ocspModels) {
	
					ChainCertificates.CertificateDetail c = new ChainCertificates.CertificateDetail();
	                // Every string placed in the chain detail passes through
	                // InputSanitizer.sanitize first.
	                c.setSerialNumber(InputSanitizer.sanitize(this.selectedCert.getCertChain()[itemIndex].getSerialNumber().toString()));
	                c.setCertLevel(InputSanitizer.sanitize(String.valueOf(itemIndex)));
	                // Only the first CRL distribution point of each certificate is recorded.
	                c.setCdpPoint(InputSanitizer.sanitize(CryptoTokenManager.getCrlDistributionPoints(this.selectedCert.getCertChain()[itemIndex]).get(0)));
	                c.setOcspstatus(InputSanitizer.sanitize(model.getOcspStatus()));
	                // Entries with no response text get an empty string rather than null.
	                c.setOcspResp(model.getOcspResponse() != null ? InputSanitizer.sanitize(model.getOcspResponse()):"");
	                cl.add(c);
	                if(!model.getOcspStatus().equals("GOOD") && !model.getOcspStatus().equals("OCSP_ROOT_CERT")) {
	                	allGood = false;
	                	hasUnknown = false;		
	                }
	                if(model.getOcspStatus().equals("REVOKED")) {
	                	allGood = false;
	                	hasUnknown = true;
	                }
	                itemIndex++;
				}
				// Only the error responses built below carry this type, since the success path
				// builds no response XML.
				signResponse.setRevocationType("OCSP");
				// Both failure responses include the collected chain details, so the caller sees
				// each certificate's OCSP status.
				if(!allGood && !hasUnknown) {
					
					signResponse.setStatus("0");
					String applicationMessage = messageSource.getMessage("dsc.dscu-24.msg", null, locale);
					DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-24.msg"),
							applicationMessage,
							ErrorType.USER,
							messageSource.getMessage("dsc.dscu-24.code", null, locale)); 
                    signResponse.setDscError(errorVal);
                    signResponse.setChainCerts(chainCerts);
					logger.info(purpose.toUpperCase()+"OCSP validation failed due to some unknown reason.");
					String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(responseXml);
					return validationModel;
				}else if(!allGood && hasUnknown) {
					signResponse.setStatus("0");
					String applicationMessage = messageSource.getMessage("dsc.dscu-23.msg", null, locale);
					DSCError errorVal = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-23.msg"),
							applicationMessage,
							ErrorType.USER,
							messageSource.getMessage("dsc.dscu-23.code", null, locale)); 
                    signResponse.setDscError(errorVal);
                    signResponse.setChainCerts(chainCerts);
					logger.info(purpose.toUpperCase()+": [ "+this.selectedCert.getCertificate().getSerialNumber()+"]  is Revoked by the CA.");
					String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(responseXml);
					return validationModel;
				}
			}
			/****** if Chain is valid.....***/
			validationModel.setHasError(false);
			validationModel.setChainCertificates(chainCerts);
			validationModel.setCertSelected(this.selectedCert);
			return validationModel;
			
		} catch (Exception e) {
			e.printStackTrace();
			signResponse.setStatus("0");
			DSCError errorVal;
			if(e instanceof DSCUserException) {
				String key = e.getMessage().split(":")[0].trim().toLowerCase();
				String applicationMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc."+key+".msg");
				String userMessage = messageSource.getMessage("dsc."+key+".msg",null,locale);
				logger.info(key.toUpperCase()+" : "+applicationMessage);
				errorVal = new DSCError(applicationMessage,
						userMessage,
						ErrorType.USER,
						key.toUpperCase());
			}else if(e instanceof DSCAppException) {
				String key = e.getMessage().split(":")[0].trim().toLowerCase();
				String userMessage = DscConstants.LOCALIZER_ENG.getMessage("dsc."+key+".msg");
				logger.info(key.toUpperCase()+" : "+userMessage);
				errorVal = this.buildError(userMessage, key.toUpperCase(), locale);
			}
			else{
				String userMessage = e.getMessage();
				logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.msg")+" : "+userMessage);
				errorVal = new DSCError(userMessage,
						messageSource.getMessage("dsc.dscu-01.msg", null, locale),
						ErrorType.USER,
						DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.msg"));
			}
			signResponse.setDscError(errorVal);
			// Signing here is outside the try, so an XMLException from marshalling or signing
			// reaches the caller.
			String responseXml = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, signResponse));
			validationModel.setHasError(true);
			validationModel.setDscResponseXml(responseXml);
			return validationModel;
		}
	}
	
	/* utilities */

	private DSCError buildError(String message, String code, Locale locale) {
		// Builds an APPLICATION error whose second text joins the code to the localized common
		// message: code DSCA-10 gives "DSCA-10 : " followed by the dsc.commonerror.msg text. The
		// message argument is kept as the detail. Reads the messageSource field, so a validate
		// method must have assigned it first.
		String commonErrorMessage = messageSource.getMessage("dsc.commonerror.msg", null, locale);
		String definedMessage = code + " : " + commonErrorMessage;
		return new DSCError(message, definedMessage, ErrorType.APPLICATION, code);
	}	

}
