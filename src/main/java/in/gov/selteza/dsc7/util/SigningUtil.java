/*
 * Creates and verifies detached PKCS#7/CMS signatures with Bouncy Castle. sign() walks each
 * requested item and base64-decodes its value as a precomputed digest. getCMSSignedData() places
 * that digest directly in the messageDigest signed attribute and signs with the certificate's
 * private key and algorithm. It also embeds the certificate chain and leaves the content out. The
 * two verify methods rebuild CMSSignedData from the signature bytes, plus the content when
 * supplied, and check signers against embedded certificates matched by signer id.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.exception.CertificateNotFoundException;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.DateException;
import in.gov.selteza.dsc7.model.DSCertificate;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

public class SigningUtil {
	private static final Logger logger = LogManager.getLogger(SigningUtil.class);

	static {
		// Runs once when the class loads, adding the Bouncy Castle provider to the JVM-wide
		// provider list.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Returns one signature per input item, in input order; an empty list yields an empty list.
	 * Any exception from one item aborts the whole batch, so no partial list is returned.
	 */
	public static List<DSCResponse.PKCS7Signatures.PKCS7Signature> sign(List<DSCRequest.ContentsToSign.Content> contentsList, DSCertificate dscCert, String purpose,
			String serverDate) throws DateException, CertificateNotFoundException, DSCAppException, UnsupportedEncodingException {
		List<DSCResponse.PKCS7Signatures.PKCS7Signature> docSigList = new ArrayList<>();
		logger.debug("Inside SigningUtil.sign(...)");
		for (int i = 0; i < contentsList.size(); i++) {
			logger.debug("Going to sign " + contentsList.get(i).getContentType() + " with Content Id: "
					+ contentsList.get(i).getContentId() + " hash during " + purpose.toLowerCase() + " process.");
			// The content value is base64 text, taken as UTF-8 bytes and then decoded. The result
			// is used as the digest itself and is not hashed again.
			CMSSignedData cmsSignedData = getCMSSignedData(
					Base64.decodeBase64((contentsList.get(i).getContentValue()).getBytes("UTF-8")), dscCert, serverDate);
			DSCResponse.PKCS7Signatures.PKCS7Signature docSig = new DSCResponse.PKCS7Signatures.PKCS7Signature();
			docSig.setSignatureId((contentsList.get(i).getContentId()));
			try {
				// The encoded CMS structure is returned as base64. The signature id repeats the
				// content id so results can be matched to requests.
				docSig.setSignatureValue(Base64.encodeBase64String(cmsSignedData.getEncoded()));
			} catch (IOException e) {
				logger.debug("Error: ", e);
				throw new DSCAppException(e);
			}
			docSig.setContentType(contentsList.get(i).getContentType());
			// Only PDF items get the visibility and custom-sign flags copied; other content types
			// leave them unset.
			if (contentsList.get(i).getContentType().equals("PDF")) {
				logger.debug("Visibility = " + contentsList.get(i).getIsVisible());
				logger.debug("Is Custom Sign = " + contentsList.get(i).getIsCustomSign() + "\n");
				docSig.setIsVisible(contentsList.get(i).getIsVisible());
				docSig.setIsCustomSign(contentsList.get(i).getIsCustomSign());
			}
			docSigList.add(docSig);
		}
		logger.debug("Inside SigningUtil.sign(...) and signing has been completed.");

		return docSigList;
	}

	/**
	 * Verifies a detached signature over the raw input bytes. Every signer is tried, and signers
	 * with no matching embedded certificate are skipped. The first successful verification returns
	 * true, and false means no signer verified. A digest mismatch throws
	 * CMSSignerDigestMismatchException out of verify, and it propagates from this method.
	 */
	public static boolean validateTextContent(byte[] input, byte[] pkcs7Resp) throws CMSException,
			OperatorCreationException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(input), pkcs7Resp);

		Store<X509CertificateHolder> certStore = cms.getCertificates();

		// getMatches(null) returns every certificate in the store, so this logs how many
		// certificates are embedded.
		logger.info("Certificate Chain length:: {}", certStore.getMatches(null).size());

		SignerInformationStore signers = cms.getSignerInfos();
		for (SignerInformation signer : signers.getSigners()) {

			Collection<X509CertificateHolder> certs = certStore.getMatches(signer.getSID());
			if (certs.isEmpty()) {
				logger.warn("No certificate found for signer");
				continue;
			}
			X509CertificateHolder certHolder = certs.iterator().next();
			boolean verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certHolder));

			if (verified) {
				return true;
			}
		}

		return false;
	}

	/**
	 * verifyPkcs7 to verify the signature and their content supplied in byte array
	 * 
	 * @param envelopedSign
	 * @param content
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws CMSException
	 * @throws CertificateException
	 * @throws OperatorCreationException
	 */
	public static boolean verifyPkcs7(byte[] envelopedSign, byte[] content) throws UnsupportedEncodingException, CMSException,
			CertificateException, OperatorCreationException {
		// With content, envelopedSign must be raw DER and the content is supplied as detached
		// data. Without content, envelopedSign is base64 text of a signature that must carry its
		// own content.
		CMSSignedData cms = null;
		if (content != null) {
			CMSProcessable signedContent = new CMSProcessableByteArray(content);
			InputStream is = new ByteArrayInputStream(envelopedSign);
			cms = new CMSSignedData(signedContent, is);
		} else {
			cms = new CMSSignedData(Base64.decodeBase64(envelopedSign));
		}
		
		@SuppressWarnings("deprecation")
		Store store = cms.getCertificates();
		SignerInformationStore signers = cms.getSignerInfos();
		Collection<SignerInformation> sigInfoList = signers.getSigners();
		Iterator<SignerInformation> signerInfoIt = sigInfoList.iterator();
		boolean result = false;
		// Only the first signer is checked, and no signers gives false. A certificate matching
		// that signer must be embedded, or next() throws NoSuchElementException.
		if (signerInfoIt.hasNext()) {
			SignerInformation signerInfo = signerInfoIt.next();
			BouncyCastleProvider provider = new BouncyCastleProvider();
			try {
				@SuppressWarnings("unchecked")
				Collection<?> certCollection = store.getMatches(signerInfo.getSID());
				@SuppressWarnings("unchecked")
				Iterator<?> certIt = certCollection.iterator();
				X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
				X509Certificate cert = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certHolder);
				result = signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(cert));
			} catch (CMSSignerDigestMismatchException ex) {
				result = false;
			}
		}
		return result;
	}

	private static CMSSignedData getCMSSignedData(byte[] decodeContent, DSCertificate dscCert, String serverDate) throws DateException, CertificateNotFoundException, DSCAppException {
		CMSSignedData cmsSignedData;
		try {
			// Signing stops with a DateException when isValidClientMachineDate rejects the server
			// date, parsed with DscConstants.sdf, against the local clock. A parse failure reaches
			// the catch below and is wrapped in DSCAppException.
			if (!dscCert.isValidClientMachineDate(DscConstants.sdf.parse(serverDate), new Date()))
				throw new DateException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-13.msg"));
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			Store certStore = new JcaCertStore(Arrays.asList(dscCert.getCertChain()));
			// The decoded bytes go in unchanged as the messageDigest value. Because the table
			// already holds messageDigest and contentType, the default attribute generator keeps
			// these values and does not compute a digest of the absent content.
			Attribute attrHash = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(decodeContent)));
			Attribute attrcontentType = new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data));
			ASN1EncodableVector signedAttributes = new ASN1EncodableVector();
			signedAttributes.add(attrHash);
			signedAttributes.add(attrcontentType);
			ContentSigner contentSigner = new JcaContentSignerBuilder(dscCert.getSigAlgName())
					.build(dscCert.getPrivateKey());
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.setSignedAttributeGenerator(
							new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttributes)))
					.build(contentSigner, dscCert.getCertificate()));
			gen.addCertificates(certStore);
			// CMSAbsentContent with encapsulate set to false produces a signature that carries no
			// content. Verification must therefore be given the original data separately.
			cmsSignedData = gen.generate(new CMSAbsentContent(), false);
		} catch (Exception e) {
			logger.debug("Error: ", e);
			logger.error("Inside PdfHash.getCMSSingedData(...) catch and signing interrupted : " + e.getMessage());
			// DateException passes through unchanged. A RuntimeOperatorException raised while
			// generating the signature becomes CertificateNotFoundException with a localized
			// message. Any other exception is wrapped in DSCAppException.
			if (e instanceof DateException)
				throw (DateException) e;
			else if (e instanceof RuntimeOperatorException)
				throw new CertificateNotFoundException(
						DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-14.msg"));
			else
				throw new DSCAppException(e);
		}
		return cmsSignedData;
	}

}
