/*
 * Serves the 6.1 signing and certificate-list endpoints under the same /dsc prefix as the 7.0
 * controller, delegating to serviceManager.service6() and declaring XML output. Neither handler
 * reads a locale or version header. Neither catches exceptions, so any failure from the service
 * propagates out of the handler instead of becoming an empty 500. On success each handler writes
 * the hash file through the FileOperation singleton and marks the token used only outside Windows.
 * Each then returns the result with the same no-cache and private-network headers as the 7.0
 * endpoints.
 */
package in.gov.selteza.dsc7.controller;

import in.gov.selteza.dsc.service.di.ServiceManager;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc7.util.FileOperation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/dsc")
public class DSCRequestController6 {

    /**
     * Same ServiceManager type as the 7.0 controller, but only its service6() accessor is used
     * here.
     */
    @Autowired
    ServiceManager serviceManager;
    private static final Logger logger = LogManager.getLogger(DSCRequestController6.class);

    /**
     * DSC rest request method that process for digital signature request.
     *
     * @param dscRequestXml the request XML to be validated and signed.
     * @return by default responseEntity method returns a String containing the
     * signed XML.
     */
    @RequestMapping(value = "/signer_service/6.1/signer_service", method = RequestMethod.POST, produces = MediaType.APPLICATION_XML_VALUE)
    public @ResponseBody
    ResponseEntity<String> initiateActionPost(@RequestBody String dscRequestXml) {
        logger.info("======================= PROCESS STARTED with Version 6 =================================");
        // Only the request body is passed; no locale or MessageSource reaches the 6.1 service
        // call.
        String dscResponseXml = serviceManager.service6().validateDscResquest(dscRequestXml);

        FileOperation fileOperation = FileOperation.getInstance();
        // Written on every successful call, before the platform-dependent token step below.
        fileOperation.createHashFile(fileOperation.generateLogHash());
        // This OSValidator is the in.gov.selteza.dsc.util one, not the dsc7 class. The used token is
        // set only outside Windows, whereas the 7.0 endpoints set it on every platform.
        if (!OSValidator.isWindows()) {
            fileOperation.setUsedToken();
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
        // Same headers as the 7.0 endpoints, so caching and private network access behave alike
        // across both API versions.
        httpHeaders.add("Access-Control-Allow-Private-Network", "true");
        logger.info("======================= PROCESS COMPLTETED with Version 6 =================================");
        return new ResponseEntity<>(dscResponseXml, httpHeaders, HttpStatus.OK);
    }

    /**
     * DSC rest request method that process for DSC Certificate request.
     */
    @RequestMapping(value = "/getCertList/6.1/getCertList", method = RequestMethod.GET, produces = MediaType.APPLICATION_XML_VALUE)
    public @ResponseBody
    ResponseEntity<String> getDscList() {
        logger.info(
                "======================= REQUESTING FOR CERTIFICATE LIST with Version 6 =================================");
        logger.info("Requesting for available certificate(s) list the system keystore.");
        String signedPluggedDscList = null;
        // Takes no arguments, unlike the 7.0 call, so no locale is passed with the list request.
        signedPluggedDscList = serviceManager.service6().getDscContentList();
        logger.info("Certificate(s) list is returned.");
        FileOperation fileOperation = FileOperation.getInstance();
        fileOperation.createHashFile(fileOperation.generateLogHash());

        // Same platform rule as the signing endpoint: on Windows the used token is left unset.
        if (!OSValidator.isWindows()) {
            fileOperation.setUsedToken();
        }

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
        httpHeaders.add("Access-Control-Allow-Private-Network", "true");

        logger.info(
                "======================= CERTIFICATE LIST IS RETURNED with Version 6 =================================");
        // Declared as application/xml, whereas the 7.0 list endpoint declares text/plain for its
        // response.
        return new ResponseEntity<>(signedPluggedDscList, httpHeaders, HttpStatus.OK);
    }

}
