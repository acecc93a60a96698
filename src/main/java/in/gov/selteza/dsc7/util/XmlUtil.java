/*
 * Converts JAXB objects to XML text and back, and signs or verifies whole XML documents with an
 * enveloped XML digital signature. Both sign and validateSignature get their key material from
 * loadSigningKey, so signing uses the private key of one keystore entry and verification uses the
 * public key of that same entry's certificate. Each public method catches any failure, wraps it in
 * an XMLException built from a localized message with the original as cause, logs it at debug
 * level and rethrows it.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.exception.XMLException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlUtil {

	private static final Logger logger = LogManager.getLogger(XmlUtil.class);

	/**
	 * To convert a JAXB object o class c into xml string.
	 * 
	 * @param c
	 *            Class
	 * @param jaxbObject
	 *            Object
	 * @return String marshalledXml
	 */
	public static String marshalToXml(Class c, Object jaxbObject) throws XMLException {
		logger.debug("Inside marshallOjectToXml(...)");
		String marshalledXml = null;
		try {
			logger.debug("generating xml using :: " + c.getClass().getName());
			// A new JAXBContext is built on every call from the given class, so c must be a
			// JAXB-bound type that can marshal jaxbObject. Formatted output adds line breaks and
			// indentation to the returned string.
			JAXBContext context = JAXBContext.newInstance(c);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			StringWriter sw = new StringWriter();
			marshaller.marshal(jaxbObject, sw);
			marshalledXml = sw.toString();
			logger.debug("xml generation completed using :: " + c.getClass().getName());
		} catch (Exception e) {
			// Any failure is reported this way, including a null class, a null object or an
			// unbound type; the caller never receives a partial string.
			XMLException xmlException = new XMLException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-02.msg"), e);
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-02.msg"));
			logger.debug("Error while generating " + c.getClass().getName() + "xml", xmlException);
			throw xmlException;
		}
		return marshalledXml;
	}

	/**
	 * To unmarshall xml c(type) into java object.
	 * 
	 * @param type
	 *            Class
	 * @param xml
	 *            String
	 * @return Object
	 * @throws XMLException
	 */
	public static Object unmarshalFromXml(Class type, String xml) throws XMLException {
		logger.debug("Inside unmarshalXmlToObject(...)");
		Object unmarshalledObject = null;
		try {
			logger.debug("started unmarshalling :: " + type.getClass().getName() + "xml");
			// The context is built from type alone, so classes that type refers to only at run
			// time are not known to it.
			JAXBContext jaxbContext = JAXBContext.newInstance(type);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// The XML is read through an explicit SAX reader rather than handed to JAXB as a plain
			// string, so that the entity features set below apply to this parse.
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// no external entities in parsed input
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputSource inputSource = new InputSource(new StringReader(xml));

			// The overload that takes a class binds the root element to type whatever its element
			// name, and getValue unwraps the JAXBElement. The caller must cast the result to type.
			unmarshalledObject = (jaxbUnmarshaller.unmarshal(new SAXSource(reader, inputSource), type)).getValue();
			logger.debug("unmarshalling completed of:: " + type.getClass().getName() + "class");
		} catch (Exception e) {
			XMLException xmlException = new XMLException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-03.msg"), e);
			logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-03.msg"));
			logger.debug("error while unmarshalling " + type.getClass().getName() + "xml", xmlException);
			throw xmlException;
		}
		return unmarshalledObject;
	}

	public static String sign(final String unsSignedXml) throws XMLException {
		logger.debug("Inside XmlUtil.sign(...)");
		DOMSource domSource = null;
		try {
			String signedXml = null;
			X509Certificate cert = null;
			XMLSignatureFactory fac = null;
			Document doc = null;
			KeyStore.PrivateKeyEntry keyEntry = null;
			DocumentBuilder db = null;
			DOMSignContext signContext = null;
			Transformer transformer = null;
			fac = XMLSignatureFactory.getInstance("DOM");
			// The empty URI makes the reference cover the whole document. The enveloped transform
			// leaves the Signature element out of its own SHA-256 digest, so adding the signature
			// does not change what was digested.
			Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
					Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null,
					null);
			// Inclusive canonicalization and RSA-SHA256 are fixed here, so the private key loaded
			// below must be an RSA key.
			SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
					(C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
					Collections.singletonList(ref));
			keyEntry = loadSigningKey();
			logger.debug("Keystore initialized.");
			cert = (X509Certificate) keyEntry.getCertificate();
			KeyInfoFactory keyInfoFact = fac.getKeyInfoFactory();
			// The X509Data holds both the subject distinguished name string and the certificate,
			// so a verifier can read the signer's certificate from the signed document.
			List keyList_ = new ArrayList();
			keyList_.add(cert.getSubjectX500Principal().getName());
			keyList_.add(cert);
			KeyInfo kif = keyInfoFact.newKeyInfo(Collections.singletonList(keyInfoFact.newX509Data(keyList_)));
			// The XML signature API needs a namespace-aware DOM. The other settings stop the
			// parser from resolving external entities or expanding entity references in the
			// unsigned input.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			dbf.setNamespaceAware(true);
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			StringReader reader = new StringReader(unsSignedXml);
			is.setCharacterStream(reader);
			doc = db.parse(is);
			// Passing the document element as parent means the Signature is appended as that root
			// element's last child.
			signContext = new DOMSignContext(keyEntry.getPrivateKey(), doc.getDocumentElement());
			XMLSignature signature = fac.newXMLSignature(si, kif);
			logger.debug("Signing response xml..");
			signature.sign(signContext);
			logger.debug("Signing completed.");
			TransformerFactory tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(baos));
			Transformer transformer_new = tf.newTransformer();
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			domSource = new DOMSource(doc);
			// The signed DOM is serialized with a default transformer and no indentation.
			// Reformatting the returned string would change whitespace that inclusive
			// canonicalization digests, and would break verification.
			transformer_new.transform(domSource, result);
			signedXml = (writer.getBuffer()).toString();
			logger.debug("Xml Signing completed.");
			return signedXml;
		} catch (Exception e) {
			XMLException xmlException = new XMLException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-04.msg"), e);
			logger.debug("Inside XmlUtil.sign(...) catch.", xmlException);
			throw xmlException;
		}
	}

	public static boolean validateSignature(String xmlAsString) throws XMLException {
		logger.debug("Inside XmlUtil.validateXmlSignature(...)");
		boolean validFlag = false;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			StringReader reader = new StringReader(xmlAsString);
			is.setCharacterStream(reader);
			Document doc = db.parse(is);
			// Only the first Signature element in the XML signature namespace is checked. A
			// document without one yields false instead of an exception.
			NodeList nodes = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			if (nodes.getLength() == 0) {
				System.out.println("Cannot find Signature element");
				return false;
			}
			// The key comes from the local keystore, not from the KeyInfo in the document, so only
			// documents signed with this entry's private key can pass.
			KeyStore.PrivateKeyEntry keyEntry = loadSigningKey();
			logger.debug("Keystore initialized.");
			X509Certificate cert = (X509Certificate) keyEntry.getCertificate();
			PublicKey key = cert.getPublicKey();
			DOMValidateContext valContext = new DOMValidateContext(key, nodes.item(0));
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			XMLSignature signature = factory.unmarshalXMLSignature(valContext);
			logger.debug("verifying request xml.");
			// Core validation checks the signature value and every reference digest. The signature
			// value is then checked again on its own, and validFlag stays false unless both checks
			// pass.
			boolean coreValidity = signature.validate(valContext);
			if (coreValidity) {
				validFlag = signature.getSignatureValue().validate(valContext);
			}
			logger.debug("verification completed.");
		} catch (Exception ex) {
			XMLException xmlException = new XMLException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-05.msg"), ex);
			logger.debug("Some error has been occured while validating Xml Signature.", xmlException);
			throw xmlException;
		}
		return validFlag;
	}

	/**
	 * The properties file and the keystore are read again on every call; nothing is cached between
	 * sign and validate calls.
	 */
	private static KeyStore.PrivateKeyEntry loadSigningKey() throws XMLException, IOException {

		logger.debug("inside getKeyFromKeyStore()");
		// the keystore password is a setting of application.properties, not a constant of the code
		Properties settings = new Properties();
		try (InputStream settingsStream = XmlUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
			settings.load(settingsStream);
		}
		// This read is outside the try below. If the property is missing, getProperty returns null
		// and toCharArray throws NullPointerException instead of XMLException.
		char[] passwd = settings.getProperty("signer.service.signerCert.password").toCharArray();
		String alias = null;
		Enumeration enumeration;
		InputStream inputStream = null;
		KeyStore.PrivateKeyEntry keyEntry = null;
		KeyStore keyStore;
		KeyStore.ProtectionParameter protParam;
		try {
			logger.debug("Initialiizing keystore to verify/sign request/response xml");
			keyStore = KeyStore.getInstance("PKCS12");
			// The keystore comes from the thread context class loader, while the settings file
			// comes from this class's loader. The same password unlocks both the store and the
			// entry.
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("signerCert.pfx");
			keyStore.load(inputStream, passwd);
			enumeration = keyStore.aliases();
			// the last alias in the keystore is used
			while (enumeration.hasMoreElements()) {
				alias = (String) enumeration.nextElement();
			}
			protParam = new KeyStore.PasswordProtection(passwd);
			// If the store is empty, alias stays null. That case, a wrong password, or an entry
			// that is not a private-key entry all fail here or in the cast, and each is reported
			// through the catch as XMLException.
			keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, protParam);
			inputStream.close();
			logger.debug("keytore initialized");
		} catch (Exception exp) {
			// The stream is closed here only on failure. If closing also fails, an IOException
			// with a localized message is thrown instead, and the original exception is not passed
			// on.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					throw new IOException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-07.msg"));
				}
			}
			XMLException xmlException = new XMLException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-06.msg"), exp);
			logger.debug("Error while initialiizing keystore to verify/sign request/response xml", xmlException);
			throw xmlException;
		}
		return keyEntry;
	}

}
