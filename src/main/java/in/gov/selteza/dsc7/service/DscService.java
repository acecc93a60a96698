/*
 * Declares the signing and certificate-listing operations an implementation provides, plus a
 * logger shared through the interface.
 */
package in.gov.selteza.dsc7.service;

import in.gov.selteza.dsc7.exception.CryptoDeviceException;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.InvalidPasswordException;
import in.gov.selteza.dsc7.exception.LibraryConfigurationException;
import in.gov.selteza.dsc7.exception.SigningInterruptedException;
import in.gov.selteza.dsc7.exception.XMLException;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.MessageSource;

public interface DscService {
	
	/**
	 * As an interface field it is implicitly public, static and final, and shared by every
	 * implementation.
	 */
	final static Logger logger = LogManager.getLogger(DscService.class);

	String validateAndSign(String xmlString, Locale locale, MessageSource messageSource) throws XMLException;
	
	String getDscContentList(Locale locale, MessageSource messageSource) throws XMLException;

	/**
	 * This overload takes a token name and path and returns certificate details as a list rather
	 * than a String.
	 */
	List<CertListResponse.CertificateDetails> getDscContentList(String tokenName, String tokenPath) throws InvalidPasswordException,
			CryptoDeviceException, LibraryConfigurationException, SigningInterruptedException, DSCAppException;
}
