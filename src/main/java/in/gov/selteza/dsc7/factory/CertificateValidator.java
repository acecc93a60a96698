/*
 * Validates signed XML requests for a digital signature certificate flow in two stages, and turns
 * the first failed check of each stage into a signed error response inside a ValidationModel.
 * validateInput checks the request's XML signature and required fields. validateCert unmarshals
 * the request again, finds the certificate by serial number in the crypto token, and checks its
 * dates, chain length, keys, signing ability and OCSP revocation status. Every failure sets status
 * "0", attaches a DSCError, signs the marshalled DSCResponse and sets hasError; on success
 * hasError is false and no response XML is set. Each public method overwrites the shared
 * messageSource and certificate fields, and buildError reads messageSource, so it must be set
 * first.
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
import in.gov.selteza.dsc7.util.NetworkUtil;
import in.gov.selteza.dsc7.util.XmlUtil;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.ChainCertificates;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
class CertificateValidator  {

    private static final Logger log = LogManager.getLogger(CertificateValidator.class);
    /**
     * Used here only to reload the key store; the certificate lookup, signature test and CDP reads
     * go through static methods of the same class.
     */
    private CryptoTokenManager certHelper = new CryptoTokenManager();
    /**
     * Holds the certificate found by the latest validateCert call; it is overwritten on every call
     * and returned in the model only when all checks pass.
     */
    private DSCertificate certificate = null;
    /**
     * Assigned from the argument at the start of each public method; buildError reads this field
     * rather than taking it as a parameter.
     */
    private MessageSource messageSource;


    /**
     * <h1>validateInput</h1>
     * It basically validates the request XML data and build the response.
     *
     * @param data
     * @param locale
     * @param messageSource
     * @return {@link ValidationModel}
     * @throws XMLException
     */
    ValidationModel validateInput(final String data, Locale locale,MessageSource messageSource) throws XMLException {
        // Must be assigned before any buildError call below, because buildError reads the field.
        this.messageSource = messageSource;
        DSCError dscError = null;
        String message = null;
        ValidationModel vm = new ValidationModel();
        DSCRequest dscRequest = null;
        DSCResponse dscResponse = new DSCResponse();

        // IP and MAC are set before any check, so every response, error or success, carries them.
        dscResponse.setIP(NetworkUtil.getIpAddresses());
        dscResponse.setMAC(NetworkUtil.getMacAddresses());

        log.info("Inside validateInput(...) ,before request xml validation.");
        try {
                // A blank payload skips all parsing and falls to the outer else, which reports
                // dsca-08.
                if (!NetworkUtil.isBlank(data)) {
                    // The signature is verified before unmarshalling, so unsigned or tampered XML
                    // is never parsed; failure goes to the else branch with dsca-09.
                    if(XmlUtil.validateSignature(data)) {
                        dscRequest = (DSCRequest) XmlUtil.unmarshalFromXml(DSCRequest.class,data);
                        String purpose = dscRequest.getPurpose();

                        // Copied before the field checks so that each error response below echoes
                        // the caller's transaction id.
                        if(dscRequest.getTransactionId() != null){
                            dscResponse.setTransactionId(dscRequest.getTransactionId());
                        }

                        // Field checks run in a fixed order (purpose, serial number, server date
                        // present, server date format), and only the first failing one is
                        // reported.
                        if (NetworkUtil.isBlank(purpose)) {
                            dscResponse.setStatus("0");
                            dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"),
                                    DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.code"), locale);
                            log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-10.msg"));
                            dscResponse.setDscError(dscError);
                            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                            vm.setHasError(true);
                            vm.setDscResponseXml(message);
                            return vm;
                        }

                        if (NetworkUtil.isBlank(dscRequest.getSerialNumber())) {
                            dscResponse.setStatus("0");
                            dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"),
                                    DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.code"), locale);
                            log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-11.msg"));
                            dscResponse.setDscError(dscError);
                            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                            vm.setHasError(true);
                            vm.setDscResponseXml(message);
                            return vm;
                        }

                        if (NetworkUtil.isBlank(dscRequest.getServerDate())) {
                            dscResponse.setStatus("0");
                            dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"),
                                    DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.code"), locale);
                            log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-12.msg"));
                            dscResponse.setDscError(dscError);
                            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                            vm.setHasError(true);
                            vm.setDscResponseXml(message);
                            return vm;
                        }

                        // The format check runs only after the blank check, so isValidDate always
                        // receives a non-blank string.
                        if (!NetworkUtil.isValidDate(dscRequest.getServerDate())) {
                            dscResponse.setStatus("0");
                            dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"),
                                    DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.code"), locale);
                            log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-13.msg"));
                            dscResponse.setDscError(dscError);
                            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                            vm.setHasError(true);
                            vm.setDscResponseXml(message);
                            return vm;
                        }

                        log.info("Revocation Type: " + dscRequest.getRevocationType());
                        log.info("Revocation Status: " + dscRequest.getRevocationStatus());
                        log.info("Revocation Message: " + dscRequest.getRevokedMsg());

                        // Status "002" under CRL means the request already reports the certificate
                        // as revoked; the request's own revoked message becomes the English text.
                        // A null revocation type or status throws here and ends in the generic
                        // catch as dscu-01.
                        if (dscRequest.getRevocationType().equals("CRL") && dscRequest.getRevocationStatus().equals("002")) {
                            dscResponse.setStatus("0");
                            dscResponse.setDscError(new DSCError(dscRequest.getRevokedMsg(),
                                    messageSource.getMessage("dsc.dscu-23.msg", null, locale),
                                    ErrorType.USER,
                                    messageSource.getMessage("dsc.dscu-23.code", null, locale)));
                            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                            vm.setHasError(true);
                            vm.setDscResponseXml(message);
                            return vm;
                        }

                        // The error chosen depends on purpose. A purpose other than REGISTRATION,
                        // SIGNING or AUTHENTICATION still returns status "0" and hasError, but
                        // with no DSCError set.
                        if (dscRequest.getContentsToSign().getContentList() == null ||
                                dscRequest.getContentsToSign().getContentList().isEmpty()) {
                            dscResponse.setStatus("0");

                            if (purpose.equalsIgnoreCase("REGISTRATION")) {
                                dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"),
                                        DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.code"), locale);
                                dscResponse.setDscError(dscError);
                                log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-15.msg"));
                            } else if (purpose.equalsIgnoreCase("SIGNING")) {
                                dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"),
                                        DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.code"), locale);
                                dscResponse.setDscError(dscError);
                                log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-16.msg"));
                            } else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {
                                dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"),
                                        DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.code"), locale);
                                dscResponse.setDscError(dscError);
                                log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-17.msg"));
                            }

                            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                            vm.setHasError(true);
                            vm.setDscResponseXml(message);
                            return vm;
                        }
                    }else {
                        // Reached when validateSignature returns false; the request is not
                        // unmarshalled.
                        dscResponse.setStatus("0");
                        dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"),
                                DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.code"), locale);
                        log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-09.msg"));
                        dscResponse.setDscError(dscError);
                        message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                        vm.setHasError(true);
                        vm.setDscResponseXml(message);
                        return vm;
                    }
                } else {
                    dscResponse.setStatus("0");
                    dscError = buildError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"),
                            DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.code"), locale);
                    log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-08.msg"));
                    dscResponse.setDscError(dscError);
                    message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                    vm.setHasError(true);
                    vm.setDscResponseXml(message);
                    return vm;
                }
        } catch (XMLException ex) {
            dscResponse.setStatus("0");
            log.debug(ex.getMessage(), ex);
            // The message key comes from the text before the first colon of the exception message.
            // For example, "DSCA-05 : bad xml" gives the key "dsc.dsca-05.code". An XMLException
            // thrown by sign or marshal inside this catch block is not caught here and leaves the
            // method.
            String key = "dsc." + ex.getMessage().split(":")[0].trim().toLowerCase() + ".code";
            dscError = buildError(ex.getMessage(), DscConstants.LOCALIZER_ENG.getMessage(key), locale);
            dscResponse.setDscError(dscError);
            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
            vm.setHasError(true);
            vm.setDscResponseXml(message);
            return vm;
        } catch(Exception ex) {
            dscResponse.setStatus("0");
            log.debug(ex.getMessage(), ex);
            dscError = new DSCError(ex.getMessage(),
                    messageSource.getMessage("dsc.dscu-01.msg", null, locale),
                    ErrorType.APPLICATION,
                    DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
            dscResponse.setDscError(dscError);
            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
            vm.setHasError(true);
            vm.setDscResponseXml(message);
            return vm;
        }
        // Reached only when every check passes; the model then carries no response XML.
        vm.setHasError(false);
        return vm;
    }



    /**
     * <h1>validateCert</h1>
     * It basically validate client certificate and build the response object.
     *
     * @param content
     * @param locale
     * @param messageSource
     * @return {@link ValidationModel}
     * @throws XMLException
     */
    public ValidationModel validateCert(final String content, Locale locale,MessageSource messageSource) throws XMLException {
        this.messageSource = messageSource;
        ValidationModel vm = new ValidationModel();
        String message = null;
        DSCError dscError = null;
        DSCRequest dscRequest = null;
        ChainCertificates chainCertificates = null;
        // The current clock of this machine, compared below with the server date that the request
        // supplies.
        Date serverDate = new Date();
        DSCResponse dscResponse = new DSCResponse();

        dscResponse.setIP(NetworkUtil.getIpAddresses());
        dscResponse.setMAC(NetworkUtil.getMacAddresses());

        log.info("Inside validateCert(..) ,before request xml validation.");
        try {
            dscRequest = (DSCRequest) XmlUtil.unmarshalFromXml(DSCRequest.class, content);
            // The serial number must be a decimal string; a non-numeric value throws
            // NumberFormatException, which the generic catch reports as dscu-01.
            BigInteger seralNumber = new BigInteger(dscRequest.getSerialNumber());
            String purpose = dscRequest.getPurpose();

            // The key store is reloaded on every call before the serial lookup.
            certHelper.refreshKeyStore();
            certificate = CryptoTokenManager.getCertificateBySerial(seralNumber);

            // No certificate matched the serial number. The message depends on purpose:
            // REGISTRATION gives dscu-15, AUTHENTICATION gives dscu-16, and any other purpose,
            // SIGNING included, gives dscu-17.
            if (null == certificate) {
                String engError = null;
                String hinError = null;
                String errorCode = null;
                if (purpose.equalsIgnoreCase("REGISTRATION")) {
                    engError = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-15.msg");
                    hinError = messageSource.getMessage("dsc.dscu-15.msg", null, locale);
                    errorCode = messageSource.getMessage("dsc.dscu-15.code", null, locale);
                } else if (purpose.equalsIgnoreCase("AUTHENTICATION")) {
                    engError = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-16.msg");
                    hinError = messageSource.getMessage("dsc.dscu-16.msg", null, locale);
                    errorCode = messageSource.getMessage("dsc.dscu-16.code", null, locale);
                } else {
                    engError = DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-17.msg");
                    hinError = messageSource.getMessage("dsc.dscu-17.msg", null, locale);
                    errorCode = messageSource.getMessage("dsc.dscu-17.code", null, locale);
                }
                dscError = new DSCError(engError, hinError, ErrorType.USER, errorCode);
                dscResponse.setStatus("0");
                dscResponse.setDscError(dscError);

                log.info(purpose + " failed due to client certificate initialization error due to one of the following reasons:\n"
                        + "\n 1. No DSC is plugged in the system."
                        + "\n2. The plugged DSC is not matching with the registered DSC."
                        + "\n3.The plugged DSC already has been revoked."
                        + "\n4.The system has been restarted after installation of DSC driver.");
                message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                vm.setHasError(true);
                vm.setDscResponseXml(message);
                return vm;
            }

            // Validity is tested against the request's server date, not the local clock. The date
            // is parsed with the shared DscConstants.sdf, and a ParseException is reported by the
            // catch below.
            if(!certificate.isValid(DscConstants.sdf.parse(dscRequest.getServerDate()))) {
                dscResponse.setStatus("0");
                dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-19.msg"),
                        messageSource.getMessage("dsc.dscu-19.msg", null, locale),
                        ErrorType.USER,
                        messageSource.getMessage("dsc.dscu-19.code", null, locale));
                dscResponse.setDscError(dscError);

                log.info(purpose + " : The selected certificate is not valid any more."
                        + "Check your system date and certificate validity.");
                message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                vm.setHasError(true);
                vm.setDscResponseXml(message);
                return vm;
            }

            // Compares the request's server date with this machine's clock, so a client whose
            // system date drifts is rejected with dscu-20.
            if (!certificate.isValidClientMachineDate(DscConstants.sdf.parse(dscRequest.getServerDate()), serverDate)) {
                dscResponse.setStatus("0");
                dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-20.msg"),
                        messageSource.getMessage("dsc.dscu-20.msg", null, locale),
                        ErrorType.USER,
                        messageSource.getMessage("dsc.dscu-20.code", null, locale));
                dscResponse.setDscError(dscError);
                log.info(purpose + " : System date is not valid. Kindly check system date. SERVER DATE: "
                        + DscConstants.sdf.parse(dscRequest.getServerDate()));

                message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                vm.setHasError(true);
                vm.setDscResponseXml(message);
                return vm;
            }

            // A chain of zero, one or two certificates is rejected, so at least three entries are
            // required to continue.
            if (certificate.getCertChain().length <= 2) {
                dscResponse.setStatus("0");
                dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"),
                        messageSource.getMessage("dsc.dscu-03.msg", null, locale),
                        ErrorType.USER,
                        messageSource.getMessage("dsc.dscu-03.code", null, locale));
                dscResponse.setDscError(dscError);

                log.info(purpose.toUpperCase() + " : Selected certificate chain is not found.");
                message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                vm.setHasError(true);
                vm.setDscResponseXml(message);
                return vm;
            }

            // A missing private or public key gives dscu-21, the same code as the signing test
            // below.
            if (certificate.getPublicKey() == null || certificate.getPrivateKey() == null) {
                dscResponse.setStatus("0");
                dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"),
                        messageSource.getMessage("dsc.dscu-21.msg", null, locale),
                        ErrorType.USER,
                        messageSource.getMessage("dsc.dscu-21.code", null, locale));
                dscResponse.setDscError(dscError);

                log.info(purpose.toUpperCase() + " : Selected certificate is not valid for " + purpose.toLowerCase() + ".\n One of the certificate key (Private/Public key) is missing.");
                message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                vm.setHasError(true);
                vm.setDscResponseXml(message);
                return vm;
            }

            log.info("System is checking signing capabilities for the selected certificate ["
                    + certificate.getSerialNumber() + "] Usage ["
                    + certificate.getUsageType() + "] Description ["
                    + certificate.getUsageDescription() + "]");

            // Only REGISTRATION runs the signing test, which uses the certificate's signature
            // algorithm and its key pair; AUTHENTICATION and SIGNING skip it.
            if (purpose.equalsIgnoreCase("REGISTRATION")
                    && !CryptoTokenManager.verifySignature(certificate.getSigAlgName(), certificate.getPrivateKey(), certificate.getPublicKey())) {
                dscResponse.setStatus("0");
                dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-21.msg"),
                        messageSource.getMessage("dsc.dscu-21.msg", null, locale),
                        ErrorType.USER,
                        messageSource.getMessage("dsc.dscu-21.code", null, locale));
                dscResponse.setDscError(dscError);

                log.info(purpose.toUpperCase() + " : Selected certificate is not valid for signing.");
                message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                vm.setHasError(true);
                vm.setDscResponseXml(message);
                return vm;
            }
            // Created before the revocation step so that a non-null, possibly empty chain list is
            // returned on success even when no OCSP query runs.
            chainCertificates = new ChainCertificates();
            // to set Revocation status
            boolean goodCert = true, revoked = true;

            // The flags start true; the pair (true, true) means revocation passed, and it stays
            // that way when no OCSP query runs.
            log.info("CRL status is "+dscRequest.getRevocationStatus());

            // Revocation checks run only for type "CRL"; any other type skips straight to success.
            if (dscRequest.getRevocationType().equals("CRL")) {
                // OCSP is queried only when the status is neither "001" nor "002". A request
                // reporting "002" is normally rejected earlier by validateInput.
                if ((!dscRequest.getRevocationStatus().equals("001")) && (!dscRequest.getRevocationStatus().equals("002"))) {
                    List<OCSPResponseModel> ocspResponses = OcspChecker.getOcspResponses(certificate.getCertChain(), purpose);
                    // k walks the certificate chain in step with the OCSP responses, so the n-th
                    // response is paired with chain entry n. The first CDP entry of each
                    // certificate is recorded.
                    int k = 0;
                    List<ChainCertificates.CertificateDetail> list = chainCertificates.getChainCerts();

                    for (OCSPResponseModel ocspResponse : ocspResponses) {
                        ChainCertificates.CertificateDetail detail = new ChainCertificates.CertificateDetail();
                        detail.setSerialNumber(NetworkUtil.removeNullChars(certificate.getCertChain()[k].getSerialNumber().toString()));
                        detail.setCertLevel(NetworkUtil.removeNullChars(String.valueOf(k)));
                        detail.setCdpPoint(NetworkUtil.removeNullChars(CryptoTokenManager.getCDP(certificate.getCertChain()[k]).get(0)));
                        detail.setOcspstatus(NetworkUtil.removeNullChars(ocspResponse.getOcspStatus()));
                        detail.setOcspResp(ocspResponse.getOcspResponse() != null ? NetworkUtil.removeNullChars(ocspResponse.getOcspResponse()) : "");

                        list.add(detail);
                        // Each response can overwrite the flags, and goodCert never returns to
                        // true. For example, [REVOKED, UNKNOWN] ends as (false, false) and gives
                        // dscu-24, while [UNKNOWN, REVOKED] ends as (false, true) and gives
                        // dscu-23.
                        if (!(ocspResponse.getOcspStatus().equals("GOOD")) && !(ocspResponse.getOcspStatus().equals("OCSP_ROOT_CERT"))) {
                            goodCert = false;
                            revoked = false;
                        }
                        if ((ocspResponse.getOcspStatus().equals("REVOKED"))) {
                            goodCert = false;
                            revoked = true;
                        }
                        k = k + 1;
                    }

                    // The response reports OCSP as the revocation type once the chain has been
                    // queried.
                    dscResponse.setRevocationType("OCSP");
                }

                // This branch is checked even when OCSP was skipped; in that case both flags are
                // still true and neither branch fires.
                if (goodCert == false && revoked == false) {
                    dscResponse.setStatus("0");
                    dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-24.msg"),
                            messageSource.getMessage("dsc.dscu-24.msg", null, locale),
                            ErrorType.USER,
                            messageSource.getMessage("dsc.dscu-24.code", null, locale));
                    dscResponse.setDscError(dscError);
                    // The per-certificate OCSP details are attached to the error response, so the
                    // caller can see which chain level failed.
                    dscResponse.setChainCerts(chainCertificates);
                    log.info(purpose.toUpperCase() + "OCSP validation failed due to some unknown reason.");
                    message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                    vm.setHasError(true);
                    vm.setDscResponseXml(message);
                    return vm;
                } else if (goodCert == false && revoked == true) {
                    dscResponse.setStatus("0");
                    dscError = new DSCError(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-23.msg"),
                            messageSource.getMessage("dsc.dscu-23.msg", null, locale),
                            ErrorType.USER,
                            messageSource.getMessage("dsc.dscu-23.code", null, locale));
                    dscResponse.setDscError(dscError);
                    dscResponse.setChainCerts(chainCertificates);
                    log.info(purpose.toUpperCase() + ":" + " [ " + certificate.getCertificate().getSerialNumber() + "] " + " is Revoked by the CA.");
                    message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
                    vm.setHasError(true);
                    vm.setDscResponseXml(message);
                    return vm;
                }
            } // end if crl check

        } catch (Exception ex) {
            log.debug("Error: ", ex);
            // The error code is the text before the first colon of the message. For example,
            // "DSCU-18: ..." gives "dscu-18", which looks up both messages; the code is then
            // stored in upper case as "DSCU-18".
            if (ex instanceof DSCUserException) {
                String errorCode = ex.getMessage().split(":")[0].trim().toLowerCase();
                String engError = DscConstants.LOCALIZER_ENG.getMessage("dsc."+errorCode+".msg");
                String hinError = messageSource.getMessage("dsc."+errorCode+".msg", null, locale);
                log.info(errorCode.toUpperCase() + " : " + engError);
                dscError = new DSCError(engError, hinError, ErrorType.USER, errorCode.toUpperCase());
            } else if (ex instanceof DSCAppException) {
                String errorCode = ex.getMessage().split(":")[0].trim().toLowerCase();
                String engError = DscConstants.LOCALIZER_ENG.getMessage("dsc." + errorCode+".msg");
                log.info(errorCode.toUpperCase() + " : " + engError);
                dscError = buildError(engError, errorCode.toUpperCase(), locale);
            } else {
                String errorCode = ex.getMessage();
                log.info(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.msg") + " : " + errorCode);

                dscError = new DSCError(ex.getMessage(),
                        messageSource.getMessage("dsc.dscu-01.msg", null, locale),
                        ErrorType.USER,
                        DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-01.code"));
            }

            dscResponse.setStatus("0");
            dscResponse.setDscError(dscError);
            message = XmlUtil.sign(XmlUtil.marshalToXml(DSCResponse.class, dscResponse));
            vm.setHasError(true);
            vm.setDscResponseXml(message);
            return vm;
        }

        // On success the model carries the chain details and the selected certificate, but no
        // signed response XML.
        vm.setHasError(false);
        vm.setChainCertificates(chainCertificates);
        vm.setCertSelected(certificate);

        return vm;
    }


    /**
     * Keeps the given English text and always uses ErrorType.APPLICATION; the localized text is
     * the code followed by the common message. For example, "DSCA-10" gives "DSCA-10 : " plus the
     * text of dsc.commonerror.msg in the locale. It reads the messageSource field, which the
     * calling method sets.
     */
    private DSCError buildError(String ex, String errorCode, Locale locale) {
        String hinError = errorCode+ " : " + messageSource.getMessage("dsc.commonerror.msg", null, locale);
        return new DSCError(ex,hinError,ErrorType.APPLICATION,errorCode);
    }
}
