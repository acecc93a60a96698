/*
 * Serves the 7.0 signing and certificate-list endpoints under /dsc. Each handler derives a Locale
 * from the Accept-Language header and delegates to serviceManager.service() along with the
 * injected MessageSource. On success it returns the service's text with no-cache and
 * private-network-access headers, then records a hash file and marks the token used through the
 * shared FileOperation singleton. An XMLException from the service becomes an empty 500 response,
 * and the optional version header is only logged.
 */
package in.gov.selteza.dsc7.controller;

import in.gov.selteza.dsc.service.di.ServiceManager;
import in.gov.selteza.dsc7.exception.XMLException;
import in.gov.selteza.dsc7.util.FileOperation;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/dsc")
public class DSCRequestController {

	@Autowired
	ServiceManager serviceManager;
	@Autowired
	private MessageSource messageSource;
	private static final Logger logger = LogManager.getLogger(DSCRequestController.class);

    /**
     * DSC rest request method that process for digital signature request.
     * @param dscRequestXml the request XML to be validated and signed.
     * @return by default responseEntity method returns a String containing the signed
     * XML.
     * @throws UnsupportedEncodingException
     * @throws NoSuchFieldException
     * @throws SecurityException
     */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping(value = "/signer_service/7.0/signer_service", method = RequestMethod.POST, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> initiateActionPost(@RequestBody String dscRequestXml, @RequestHeader(name = "Accept-Language", required = false) String language, @RequestHeader(name = "version", required = false) String version) throws UnsupportedEncodingException, NoSuchFieldException, SecurityException {
		// The raw header value becomes the language code as-is, with en when the header is
		// missing; the AcceptHeaderLocaleResolver bean is not consulted.
		Locale locale = new Locale(language == null ? "en" : language);
		try {
			logger.info("======================= PROCESS STARTED with Version {} =================================",
					version);
			// An XMLException thrown here skips the hash-file and used-token steps below, so those
			// run only after a successful signing.
			String dscResponseXml = serviceManager.service().validateAndSign(dscRequestXml, locale, messageSource);
			HttpHeaders httpHeaders = new HttpHeaders();
			FileOperation fileOperation = FileOperation.getInstance();
			httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
			// Answers browser private network access checks so pages served from other origins can
			// reach this locally running service.
			httpHeaders.add("Access-Control-Allow-Private-Network", "true");
			logger.info("======================= PROCESS COMPLTETED with Version {} =================================",
					version);
			// Runs only on success and after the completion line is logged. Unlike getDscList, the
			// hash file is written here before the token is marked used.
			fileOperation.createHashFile(fileOperation.generateLogHash());
			fileOperation.setUsedToken();
			// The raw ResponseEntity constructor here is why rawtypes and unchecked warnings are
			// suppressed on the method.
			return new ResponseEntity(dscResponseXml, httpHeaders, HttpStatus.OK);
		} catch (XMLException e) {
			logger.debug(e.getMessage(), e);
			// Only XMLException is mapped to a 500 with no body, logged at debug level; any other
			// exception propagates out of the handler.
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

    /**
     * DSC rest request method that process for DSC Certificate request. 
     */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping(value = "/getCertList/7.0/getCertList", method = RequestMethod.GET, produces = MediaType.TEXT_PLAIN_VALUE)
	public @ResponseBody ResponseEntity<String> getDscList(@RequestHeader(name = "Accept-Language", required = false) String language, @RequestHeader(name = "version", required = false) String version) {
		logger.info("Requesting for available certificate(s) list the system keystore.");
		try {
			logger.info(
					"======================= REQUESTING FOR CERTIFICATE LIST with Version {} =================================",
					version);
			String signedPluggedDscList = null;
			// Same locale rule as the signing endpoint: the raw header value, or en when the
			// header is absent.
			Locale locale = new Locale(language == null ? "en" : language);
			signedPluggedDscList = serviceManager.service().getDscContentList(locale, messageSource);
			logger.info("Certificate(s) list is returned.");
			FileOperation fileOperation = FileOperation.getInstance();
			// Here the token is marked used before the hash file is written, the reverse of the
			// order in initiateActionPost.
			fileOperation.setUsedToken();
			HttpHeaders httpHeaders = new HttpHeaders();
			httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
			httpHeaders.add("Access-Control-Allow-Private-Network", "true");
			logger.info(
					"======================= CERTIFICATE LIST IS RETURNED with Version {} =================================",
					version);
			fileOperation.createHashFile(fileOperation.generateLogHash());
			return new ResponseEntity(signedPluggedDscList, httpHeaders, HttpStatus.OK);
		} catch (XMLException e) {
			logger.debug(e.getMessage(), e);
			return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

}
