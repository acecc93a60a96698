/*
 * Queries OCSP for each certificate of a chain through the JDK's internal sun.security OCSP class
 * and returns one OCSPResponseModel per certificate, in chain order. getOcspResponses walks the
 * chain and treats the next element as each certificate's issuer. A self-signed last element is
 * marked OCSP_ROOT_CERT without a query. checkOcsp does one lookup and maps its outcome, or any
 * exception, to a status string.
 */
package in.gov.selteza.dsc7.factory;

import in.gov.selteza.dsc7.model.OCSPResponseModel;
import in.gov.selteza.dsc7.util.CryptoTokenManager;

import java.net.URI;
import java.security.AccessController;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.action.GetIntegerAction;
import sun.security.provider.certpath.OCSP;

class OcspValidator {
	private static final Logger logger = LogManager.getLogger(OcspValidator.class);
	
	static {
		
		// Sets the JDK OCSP timeout property to 4 and reads it back only to log it. Being a static
		// initializer, it runs once, before the first call into this class.
		System.setProperty("com.sun.security.ocsp.timeout","4");
	      Integer timeout = AccessController.doPrivileged(
	          new GetIntegerAction("com.sun.security.ocsp.timeout"));
	      logger.debug("OCSP Timeout setted for "+timeout+" seconds.");
	}
	
	/**
	 * Returns GOOD, REVOKED or UNKNOWN with the Base64 of the status object's string form,
	 * OCSP_URL_NOT_FOUND when no responder URI is found, or OCSP_NOT_CHECKED_DUE_TO_EXCEPTION when
	 * the lookup throws.
	 */
	private static OCSPResponseModel checkOcsp(X509Certificate cert, X509Certificate issuerCert) {
		OCSPResponseModel ocspModel = null;
		logger.info("checking OCSP response for "+ cert.getSubjectDN().getName());
    	try {
    		URI ocspURI = OCSP.getResponderURI(cert);
    		if(ocspURI != null) {
    			logger.info("OCSP URL : "+ocspURI.toString());
    			// The issuer certificate is passed both as issuer and as responder certificate,
    			// and the check is made against the current time.
    			OCSP.RevocationStatus ocspStatus = OCSP.check(cert, issuerCert, ocspURI, issuerCert,new Date());
    			if(ocspStatus.getCertStatus().name().equals("GOOD")) {
    				ocspModel = new OCSPResponseModel("GOOD",Base64.getEncoder().encodeToString(ocspStatus.toString().getBytes()),true);
    				logger.info("OCSP response for "+cert.getSerialNumber()+"/"+cert.getSerialNumber().toString(16)+" is GOOD.");
    			}
    			if(ocspStatus.getCertStatus().name().equals("REVOKED")) {
    				ocspModel = new OCSPResponseModel("REVOKED",Base64.getEncoder().encodeToString(ocspStatus.toString().getBytes()),true);
    				logger.info("OCSP response for "+cert.getSerialNumber()+"/"+cert.getSerialNumber().toString(16)+" is  REVOKED.");
    			}
    			if(ocspStatus.getCertStatus().name().equals("UNKNOWN")) {
    				ocspModel = new OCSPResponseModel("UNKNOWN",Base64.getEncoder().encodeToString(ocspStatus.toString().getBytes()),false);
    				logger.info("OCSP response for "+cert.getSerialNumber()+"/"+cert.getSerialNumber().toString(16)+" is  UNKNOWN.");
    			}	
    		}else {
    			String message = "OCSP URL not found for "+cert.getSerialNumber()+"/"+cert.getSerialNumber().toString(16);
    			ocspModel = new OCSPResponseModel("OCSP_URL_NOT_FOUND",message,false);
    			logger.info(message);
    		}
    	}catch(Exception e) {
    		// Both exception branches yield the same status; only the message text differs.
    		if(e.getMessage() != null && e.getMessage().contains("Unable to determine revocation status due to network error")) {
    			String message = "Unable to check OCSP response due to network error for "+cert.getSerialNumber(); 
    			logger.debug(message, e);
    			ocspModel = new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION",message,false);
    		}else {
    			String message = "Some error occured while getting OCSP response for "+cert.getSerialNumber();
    			logger.debug(message, e);
    			ocspModel = new OCSPResponseModel("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION",message,false);
    		}
    		e.printStackTrace();
    	}
    	return ocspModel;
	}
	
	/**
	 * For a three-element chain ending in a self-signed root, element 0 is checked against element
	 * 1, element 1 against element 2, and element 2 gets OCSP_ROOT_CERT with checked false. A
	 * self-signed certificate that is not last is queried like any other.
	 */
	static List<OCSPResponseModel> getOcspResponses(X509Certificate[] chain,String purpose) {
		logger.info("Inside getOCSPResponse(X509Certificate[] certificates, String purpose) ");
    	logger.info("checking OCSP for "+purpose.toUpperCase()+"purpose.");
    	List<OCSPResponseModel> ocspModels = new ArrayList<>();
    	int length = chain.length;
    	for(int i=0;i<length;i++) {
    		X509Certificate cert = chain[i];
    		
    		if(CryptoTokenManager.isSelfSigned(cert) && length == (i+1)) {
    			OCSPResponseModel ocspModel = new OCSPResponseModel();
    			ocspModel.setChecked(false);
    			ocspModel.setOcspStatus("OCSP_ROOT_CERT");
    			ocspModels.add(ocspModel);
    		}else {
    			ocspModels.add(checkOcsp(cert,i+1 < length ? chain[i+1] : null)); // no issuer in the chain: not checked
    		}
    		
    	}
    	return ocspModels;
    }
}
