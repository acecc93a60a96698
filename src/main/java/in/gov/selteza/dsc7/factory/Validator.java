/*
 * Checks a signed DSC request in two stages and returns a ValidationModel that either reports
 * success or carries a signed error reply. validateInput checks the raw request in this order: it
 * is non-empty, its XML signature is valid, it has a purpose, a serial number and a valid server
 * date, the client has not reported a CRL revocation, and it has content to sign. validateCert
 * parses the request again and loads the keystore. It then finds the certificate by serial number
 * and checks its validity, the client clock, the chain length and the keys, plus signing ability
 * for registration, and runs OCSP when the client's CRL status allows it. Every failure sets
 * status "0" and attaches a DSCError, then marshals and signs the response XML.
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
import in.gov.selteza.dsc7.util.DSCUtil;
import in.gov.selteza.dsc7.util.Util;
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

/**
 * Registered as a Spring component; per-request data lives in locals, while the messageSource
 * field is rewritten on each call.
 */
@Component
class Validator
{

	private static final Logger logger=LogManager.getLogger(Validator.class);
	/**
	 * validateCert calls initKeyStore on this instance before each static serial-number lookup.
	 */
	private DSCUtil dscUtil = new DSCUtil();
	/**
	 * validateCert declares a local of the same name, which shadows this field.
	 */
	private DSCertificate certSelected = null;
	/**
	 * Assigned at the start of both public methods; getDSCError reads it, so getDSCError works
	 * only after one of those assignments has run.
	 */
	private MessageSource messageSource;
	
	/**
	 * Validates the incoming client request
	 * 
	 * @param dscRequestXml
	 * @param locale
	 * @return validation status in form of a model
	 * @throws XMLException
	 */
	ValidationModel validateInput(String dscRequestXml, Locale locale, MessageSource messageSource) throws XMLException
	{
		// This must come before any getDSCError call below, including the ones in the catch
		// blocks.
		this.messageSource = messageSource;
		
		DSCRequest dscRequest = null;
		String purpose = null;
		
		ValidationModel validationModel = new ValidationModel();
		boolean hasError = false;
		
		// The reply is built up front with IP and MAC, so every error reply carries them.
		DSCResponse dscResponse = new DSCResponse();
		dscResponse.setIP(Util.getIp());
		dscResponse.setMAC(Util.getMac());
		
		logger.info("Inside validateInput(...) ,before request xml validation.");
		
		// Check for null or no data
		try
		{
			// Checks run in a fixed order and each failure returns at once, so a reply reports
			// only the first problem found.
			if(!Util.isEmptyString(dscRequestXml))
			{
				// Validate input XML signature
				if (XmlUtil.validateXmlSignature(dscRequestXml))
				{
					// Parse xml
					dscRequest = (DSCRequest) XmlUtil.unmarshalXmlToObject(DSCRequest.class, dscRequestXml);
					purpose = dscRequest.getPurpose();
					
					// The transaction id is echoed in error replies; a null id leaves it unset.
					if(dscRequest.getTransactionId()!=null)
					{
						dscResponse.setTransactionId(dscRequest.getTransactionId());
					}
					
					// Each error branch follows the same pattern: status "0", a DSCError made by
					// getDSCError from the English description and code, then marshal and sign.
					if(Util.isEmptyString(purpose))
					{
						dscResponse.setStatus("0");
						
						// No purpose
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.code"),locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						// Signing works on the marshalled text, so every setter on dscResponse
						// must run before this line.
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
					
					if(Util.isEmptyString(dscRequest.getSerialNumber()))
					{
						dscResponse.setStatus("0");
						
						// No serial no => No DSC selected
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.code"),locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
					
					// The server date must be present and must pass Util.isValidDate; validateCert
					// later parses it with DscConstants.sdf.
					if(Util.isEmptyString(dscRequest.getServerDate()))
					{
						dscResponse.setStatus("0");
						
						// No server date
						DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.code"),locale);
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"));
						hasError = true;
						dscResponse.setDscError(dscError);
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
					else
					{
						if(!Util.isValidDate(dscRequest.getServerDate()))
						{
							dscResponse.setStatus("0");
							
							// No valid server date
							DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.code"),locale);
							logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"));
							hasError = true;
							dscResponse.setDscError(dscError);
							String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
							validationModel.setHasError(true);
							validationModel.setDscResponseXml(dscResponseXml);
							return validationModel;
						}
					}
					
					logger.info("Revocation Type: " + dscRequest.getRevocationType());
					logger.info("Revocation Status: " + dscRequest.getRevocationStatus());
					logger.info("Revocation Message: " + dscRequest.getRevokedMsg());
					// Client side CRL check reported status 002
					if(dscRequest.getRevocationType().equals("CRL")&&dscRequest.getRevocationStatus().equals("002"))
					{
						dscResponse.setStatus("0");
						
						// Revoked certificate
						DSCError dscError = new DSCError(dscRequest.getRevokedMsg(), messageSource.getMessage("dsc.dscu-23.msg", null, locale), ErrorType.USER, messageSource.getMessage("dsc.dscu-23.code", null, locale));
						dscResponse.setDscError(dscError);
						String dscRespXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscRespXml);
						return validationModel;						
					}
					
					// This is the only passing exit: a non-null, non-empty content list. The model
					// returns with no response XML.
					if(dscRequest.getContentsToSign().getContentList() != null && !dscRequest.getContentsToSign().getContentList().isEmpty())
					{
						validationModel.setHasError(false);
						return validationModel;
					}
					else
					{
						dscResponse.setStatus("0");
						
						// The purpose picks the message. A purpose other than these three leaves
						// dscError unset, yet the reply still has status "0" and hasError true.
						if(purpose.equalsIgnoreCase("REGISTRATION"))
						{	
							// No content to sign
							DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.code"),locale);
							hasError = true;
							dscResponse.setDscError(dscError);
							logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"));
						}
						else
							if(purpose.equalsIgnoreCase("SIGNING"))
							{
								// No content to sign
								DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.code"),locale);
								hasError = true;
								dscResponse.setDscError(dscError);
								logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"));
							}
							else
								if(purpose.equalsIgnoreCase("AUTHENTICATION"))
								{
									// No content to sign
									DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.code"),locale);
									hasError = true;
									dscResponse.setDscError(dscError);
									logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"));
								}
						
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
				}
				else
				{	
					// Reached when validateXmlSignature returns false.
					dscResponse.setStatus("0");
					
					DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.code"),locale);
					logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"));
					hasError = true;
					dscResponse.setDscError(dscError);
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
					validationModel.setHasError(hasError);
					validationModel.setDscResponseXml(dscResponseXml);
					return validationModel;
				}
			}
			else
			{
				// Reached for a null or empty request string.
				dscResponse.setStatus("0");
				
				// No request xml passed
				DSCError dscError = getDSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"),DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.code"),locale);
				logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"));
				hasError = true;
				dscResponse.setDscError(dscError);
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(hasError);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
		}
		catch(XMLException e)
		{
			dscResponse.setStatus("0");
			
			logger.debug(e.getMessage(), e);
			
			// The message is read as "CODE: text". The text before the first colon is trimmed and
			// lowercased; for example, "XYZ-1 : bad tag" gives "xyz-1" and the key
			// "dsc.xyz-1.code".
			String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
					
			// Can not parse xml
			DSCError dscError = getDSCError(e.getMessage(),DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".code"),locale);
			hasError = true;
			dscResponse.setDscError(dscError);
			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			validationModel.setHasError(hasError);
			validationModel.setDscResponseXml(dscResponseXml);
			return validationModel;
		}
		
		catch(Exception e)
		{
			// Any other exception becomes an APPLICATION error. Its user message is dscu-01 in the
			// caller's locale and its code comes from the English localizer.
			dscResponse.setStatus("0");
			
			logger.debug(e.getMessage(), e);
			
			// Exception occurred => DSC_APP_ERROR
			DSCError dscError = new DSCError(e.getMessage(), messageSource.getMessage("dsc.dscu-01.msg",null, locale), ErrorType.APPLICATION,
					DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
			hasError = true;
			dscResponse.setDscError(dscError);
			String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			validationModel.setHasError(hasError);
			validationModel.setDscResponseXml(dscResponseXml);
			return validationModel;
		}
	}
	
	/**
	 * Parses the request again without validateInput's emptiness and signature checks. A missing
	 * serial number, purpose or date throws, and the catch block turns that into an error reply.
	 */
	public ValidationModel validateCert(String dscRequestXml, Locale locale, MessageSource messageSource) throws XMLException
	{
		this.messageSource = messageSource;
		
		// Initialize the model
		ValidationModel validationModel = new ValidationModel();
		DSCRequest dscRequest = null;
		String purpose = null;
		// Held per call, so two requests at once never share the selected certificate.
		DSCertificate certSelected = null;
		// Local machine time taken when the call starts; isValidClientMachineDate compares it with
		// the server date.
		Date clientDate = new Date();
		
		DSCResponse dscResponse = new DSCResponse();
		dscResponse.setIP(Util.getIp());
		dscResponse.setMAC(Util.getMac());
		
		logger.info("Inside validateCert(..) ,before request xml validation.");
		
		try
		{
			// Parse xml
			dscRequest = (DSCRequest) XmlUtil.unmarshalXmlToObject(DSCRequest.class, dscRequestXml);
			// The serial number must be a decimal digit string. Text such as "1A" makes BigInteger
			// throw, which ends in the generic dscu-01 branch.
			BigInteger bigIntSno = new BigInteger(dscRequest.getSerialNumber());
			purpose = dscRequest.getPurpose();
			
			// Initialize Keystore with chain
			dscUtil.initKeyStore();
			
			// Select certificate by serial number
			certSelected = DSCUtil.findBySerialNumber(bigIntSno);
			// If client certificate is not initialized
			if(certSelected == null)
			{
				String errorMsg = null;
				String errorCode = null;
				String errorDesc = null;
				
				// A purpose other than registration or authentication, including signing, falls
				// through to dscu-17.
				if(purpose.equalsIgnoreCase("REGISTRATION"))
				{
					errorDesc = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-15.msg");
					errorMsg = messageSource.getMessage("dsc.dscu-15.msg", null, locale);
					errorCode = messageSource.getMessage("dsc.dscu-15.code", null, locale);
				}
				else if(purpose.equalsIgnoreCase("AUTHENTICATION"))
				{
					errorDesc = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-16.msg");
					errorMsg = messageSource.getMessage("dsc.dscu-16.msg", null, locale);
					errorCode = messageSource.getMessage("dsc.dscu-16.code", null, locale);
				}
				else
				{
					errorDesc = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-17.msg");
					errorMsg = messageSource.getMessage("dsc.dscu-17.msg", null, locale);
					errorCode = messageSource.getMessage("dsc.dscu-17.code", null, locale);
				}
				
				// DSC initialization problem
				DSCError dscError = new DSCError(errorDesc, errorMsg, ErrorType.USER, errorCode);
				dscResponse.setStatus("0");
				dscResponse.setDscError(dscError);
				logger.info(purpose+" failed due to client certificate initialization error "
						+ "due to one of the following reasons:\n\n 1. No DSC is plugged in the system.\n" +
						"2. The plugged DSC is not matching with the registered DSC.\n" +
						"3.The plugged DSC already has been revoked.\n" +
						"4.The system has been restarted after installation of DSC driver.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			
			// Check certificate validity
			else if(!certSelected.isValid(DscConstants.sdf.parse(dscRequest.getServerDate())))
			{
				dscResponse.setStatus("0");
				
				String errorMsg = messageSource.getMessage("dsc.dscu-19.msg", null, locale);
				
				// Certificate error
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-19.msg"),errorMsg, 
						ErrorType.USER, messageSource.getMessage("dsc.dscu-19.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(purpose+" : The selected certificate is not valid any more.Check your system date and certificate validity.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			
			// Check client system date
			else if(!certSelected.isValidClientMachineDate(DscConstants.sdf.parse(dscRequest.getServerDate()), clientDate))
			{
				dscResponse.setStatus("0");
				
				String errorMsg = messageSource.getMessage("dsc.dscu-20.msg", null, locale);
				
				// Certificate error
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-20.msg"),errorMsg, 
						ErrorType.USER, messageSource.getMessage("dsc.dscu-20.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(purpose+" : System date is not valid. Kindly check system date. SERVER DATE: " + DscConstants.sdf.parse(dscRequest.getServerDate()));
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			
			// Error: Chain size less than 3
			else if(certSelected.getCertChain().length<=2)
			{
				dscResponse.setStatus("0");
				
				String errorMsg = messageSource.getMessage("dsc.dscu-03.msg", null, locale);
				
				// Chain error
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"),errorMsg, 
						ErrorType.USER, messageSource.getMessage("dsc.dscu-03.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(purpose.toUpperCase()+" : Selected certificate chain is not found.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			
			// Check keys
			else if(certSelected.getPublicKey()==null||certSelected.getPrivateKey()==null)
			{
				dscResponse.setStatus("0");
				
				String errorMsg = messageSource.getMessage("dsc.dscu-21.msg", null, locale);
				
				// Certificate error
				DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"),errorMsg, 
						ErrorType.USER, messageSource.getMessage("dsc.dscu-21.code", null, locale));
				dscResponse.setDscError(dscError);
				logger.info(purpose.toUpperCase()+" : Selected certificate is not valid for " + purpose.toLowerCase() + ".\n One of the certificate key (Private/Public key) is missing.");
				String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
				validationModel.setHasError(true);
				validationModel.setDscResponseXml(dscResponseXml);
				return validationModel;
			}
			else
			{
				logger.info("System is checking signing capabilities for the selected certificate ["+ certSelected.getSerialNumber()+"] Usage ["+certSelected.getUsageType()+"] Description ["+ certSelected.getUsageDescription()+"]");
				
				// Check signing capability for registration
				if(purpose.equalsIgnoreCase("REGISTRATION"))
				{
					
					if(!DSCUtil.isValidForSigning(certSelected.getSigAlgName(), certSelected.getPrivateKey(), certSelected.getPublicKey()))
					{
						dscResponse.setStatus("0");
						
						String errorMsg = messageSource.getMessage("dsc.dscu-21.msg", null, locale);
						
						// Certificate error
						DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"),errorMsg, 
								ErrorType.USER, messageSource.getMessage("dsc.dscu-21.code", null, locale));
						dscResponse.setDscError(dscError);
						logger.info(purpose.toUpperCase()+" : Selected certificate is not valid for signing.");
						String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
						validationModel.setHasError(true);
						validationModel.setDscResponseXml(dscResponseXml);
						return validationModel;
					}
				}
			}
			
			// Perform OCSP check
			ChainCertificates chainCertificates = new ChainCertificates();
			logger.info("CRL status is " + dscRequest.getRevocationStatus());
			
			// OCSP runs only when the client reported a CRL type with a status other than "001" or
			// "002"; any other revocation type skips it.
			if(dscRequest.getRevocationType().equals("CRL")&&!dscRequest.getRevocationStatus().equals("001")&&!dscRequest.getRevocationStatus().equals("002"))
			{
				// Get responses
				List<OCSPResponseModel> ocspRespList = OCSPManager.getOCSPResponse(certSelected.getCertChain(), purpose);
				
				// Validate OCSP
				boolean valid = true;
				// Both flags start true. A status other than GOOD or OCSP_ROOT_CERT sets both
				// false, and REVOKED then sets revoked back to true. So the last non-good status
				// wins: [GOOD, REVOKED, UNKNOWN] ends false/false (dscu-24), while [UNKNOWN,
				// REVOKED] ends false/true (dscu-23).
				boolean revoked = true;
				
				List<ChainCertificates.CertificateDetail> cetDetails = chainCertificates.getChainCerts();
				int i=0;
				for(OCSPResponseModel model: ocspRespList)
				{
					ChainCertificates.CertificateDetail details = new ChainCertificates.CertificateDetail();
					// Each value goes through removeInvalidChar before it is placed in the
					// response XML.
					details.setSerialNumber(Util.removeInvalidChar(certSelected.getCertChain()[i].getSerialNumber().toString()));
					details.setCertLevel(Util.removeInvalidChar(String.valueOf(i)));
					// Takes the first distribution point of each certificate. An empty list throws
					// and ends in the generic catch.
					details.setCdpPoint(Util.removeInvalidChar((String) DSCUtil.getCDP(certSelected.getCertChain()[i]).get(0)));
					details.setOcspstatus(Util.removeInvalidChar(model.getOcspStatus()));
					// A null OCSP response is stored as an empty string.
					details.setOcspResp(model.getOcspResponse()!=null?Util.removeInvalidChar(model.getOcspResponse()):"");
					cetDetails.add(details);
					
					if(!model.getOcspStatus().equals("GOOD")&&!model.getOcspStatus().equals("OCSP_ROOT_CERT"))
					{
						valid = false;
						revoked = false;
					}
					
					if(model.getOcspStatus().equals("REVOKED"))
					{
						valid = false;
						revoked = true;
					}
					i++;
				}
				
				// Only the error replies below send this response; on success the model carries
				// chainCertificates instead.
				dscResponse.setRevocationType("OCSP");
				
				// If none of the above then application error occurred
				if(!valid && !revoked)
				{
					dscResponse.setStatus("0");
					
					String errorMsg = messageSource.getMessage("dsc.dscu-24.msg", null, locale);
					
					// Could not perform OCSP check
					DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-24.msg"),errorMsg, 
							ErrorType.USER, messageSource.getMessage("dsc.dscu-24.code", null, locale));
					dscResponse.setDscError(dscError);
					dscResponse.setChainCerts(chainCertificates);
					logger.info(purpose.toUpperCase()+"OCSP validation failed due to some unknown reason.");
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(dscResponseXml);
					return validationModel;
				}
				else if(!valid && revoked)
				{
					dscResponse.setStatus("0");
					
					String errorMsg = messageSource.getMessage("dsc.dscu-23.msg", null, locale);
					
					// OCSP error
					DSCError dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-23.msg"),errorMsg, 
							ErrorType.USER, messageSource.getMessage("dsc.dscu-23.code", null, locale));
					dscResponse.setDscError(dscError);
					dscResponse.setChainCerts(chainCertificates);
					logger.info(purpose.toUpperCase()+": [ "+certSelected.getCertificate().getSerialNumber()+"]  is Revoked by the CA.");
					String dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
					validationModel.setHasError(true);
					validationModel.setDscResponseXml(dscResponseXml);
					return validationModel;
				}
			}
			
			// Fill model from info selected
			validationModel.setHasError(false);
			validationModel.setChainCertificates(chainCertificates);
			validationModel.setCertSelected(certSelected);
			return validationModel;
		}
		catch(Exception e)
		{
			logger.debug("Error: ", e);
			
			String dscResponseXml = null;
			
			DSCError dscError = null;
			
			// Exception occurred
			if(e instanceof DSCUserException)
			{
				String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
				String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
				String msg = messageSource.getMessage("dsc."+errorCode+".msg", null, locale);
				logger.info(errorCode.toUpperCase()+" : "+desc);
				dscError = new DSCError(desc,msg, ErrorType.USER, errorCode.toUpperCase());
			}
			else
				if(e instanceof DSCAppException)
				{
					String errorCode = e.getMessage().split(":")[0].trim().toLowerCase();
					String desc = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
					logger.info(errorCode.toUpperCase()+" : "+desc);
					dscError = getDSCError(desc,errorCode.toUpperCase(),locale);
				}
				else
					{
						String desc = e.getMessage();
						logger.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.msg")+" : "+desc);
						dscError = new DSCError(desc, messageSource.getMessage("dsc.dscu-01.msg",null, locale), ErrorType.USER,
								DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
					}
			
			// This shared tail marshals and signs the reply for all three exception kinds.
			dscResponse.setStatus("0");
			dscResponse.setDscError(dscError);
			dscResponseXml = XmlUtil.sign(XmlUtil.marshallOjectToXml(DSCResponse.class, dscResponse));
			validationModel.setHasError(true);
			validationModel.setDscResponseXml(dscResponseXml);
			return validationModel;
		}
	}
	
	/**
	 * Builds an APPLICATION error whose user text is the code, then " : ", then the localized
	 * common message; for example, code "Q7" gives "Q7 : " followed by that message. It reads the
	 * messageSource field, so a public method must have set it first.
	 */
	private DSCError getDSCError(String desc, String errorCode, Locale locale)
	{
		String userMsg = errorCode + " : " + messageSource.getMessage("dsc.commonerror.msg",null, locale);		
		DSCError dscError = new DSCError(desc, userMsg, ErrorType.APPLICATION, errorCode);
		return dscError;
	}
}
