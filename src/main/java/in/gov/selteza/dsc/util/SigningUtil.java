/*
 * Makes and checks detached PKCS#7/CMS signatures with the BouncyCastle provider, which the static
 * block registers once when the class loads. sign walks a request's contents; for each it
 * Base64-decodes the content value, passes those bytes to getCMSSignedData, and wraps the Base64
 * DER result in a response signature carrying the same id and type. getCMSSignedData puts the
 * supplied bytes straight into the messageDigest signed attribute, so it signs a digest computed
 * elsewhere instead of hashing any content. validateTextContent and verifyPkcs7 rebuild a
 * CMSSignedData from a signature and its content, and check signers against certificates stored
 * inside the signature.
 */
package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc.xml.request.DSCRequest;
import in.gov.selteza.dsc.xml.response.DSCResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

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

public class SigningUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private static final Logger logger = LogManager.getLogger(SigningUtil.class);

	/**
	 * The output keeps the order of contentsList, one signature per content, and an empty list
	 * gives an empty result; a failure on any item aborts the whole call, so no partial list is
	 * returned.
	 */
	public static List<DSCResponse.PKCS7Signatures.PKCS7Signature> sign(List<DSCRequest.ContentsToSign.Content> contentsList,
			DSCertificate dscCert, String purpose, String serverDate) throws DSCException {
		List<DSCResponse.PKCS7Signatures.PKCS7Signature> docSigList = new ArrayList<DSCResponse.PKCS7Signatures.PKCS7Signature>();

		logger.debug("Inside SigningUtil.sign(...)");
		try {
			for (int i = 0; i < contentsList.size(); i++) {
				logger.debug("Going to sign " + contentsList.get(i).getContentType() + " with Content Id: "
						+ contentsList.get(i).getContentId() + " hash during " + purpose.toLowerCase() + " process.");

				// getContentValue is Base64 text whose decoded bytes become the messageDigest
				// value, so they must already be a digest of the document.
				CMSSignedData cmsSignedData = getCMSSignedData(
						Base64.decodeBase64(contentsList.get(i).getContentValue().getBytes("UTF-8")), dscCert, serverDate);

				DSCResponse.PKCS7Signatures.PKCS7Signature docSig = new DSCResponse.PKCS7Signatures.PKCS7Signature();
				docSig.setSignatureId(contentsList.get(i).getContentId());
				docSig.setSignatureValue(Base64.encodeBase64String(cmsSignedData.getEncoded()));
				docSig.setContentType(contentsList.get(i).getContentType());

				// Only PDF entries get the isVisible and isCustomSign flags; for other types this
				// method leaves them unset.
				if (contentsList.get(i).getContentType().equals("PDF")) {
					logger.debug("Visibility = " + contentsList.get(i).getIsVisible());
					logger.debug("Is Custom Sign = " + contentsList.get(i).getIsCustomSign() + "\n");
					docSig.setIsVisible(contentsList.get(i).getIsVisible());
					docSig.setIsCustomSign(contentsList.get(i).getIsCustomSign());
				}

				docSigList.add(docSig);
			}

			logger.debug("Inside SigningUtil.sign(...) and signing has been completed.");
		} catch (Exception ex) {
			// From getCMSSignedData this exception carries the DSC-32 message, so only its text is
			// passed on; every other exception, including a DSCException such as DSC-31, is
			// rewrapped keeping its message and cause.
			if (ex instanceof RuntimeOperatorException) {
				logger.error("Inside PdfHash.signTextHash(...) catch and signing interrupted : " + ex.getMessage(), ex);
				throw new DSCException(ex.getMessage());
			} else {
				logger.error("Inside PdfHash.signTextHash(...) catch and signing interrupted", ex);
				throw new DSCException(ex.getMessage(), ex);
			}
		}
		return docSigList;
	}

	public static boolean validateTextContent(byte[] input, byte[] pkcs7Resp)
			throws CMSException, OperatorCreationException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {

		// input is the signed content supplied separately and pkcs7Resp the DER bytes of the
		// signature, so the digest is recomputed from input during verify.
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(input), pkcs7Resp);

		Store<X509CertificateHolder> certStore = cms.getCertificates();
		// getMatches(null) matches every certificate, so this logs how many certificates the
		// signature carries.
		logger.info("Certificate Chain length:: {}", certStore.getMatches(null).size());
		SignerInformationStore signers = cms.getSignerInfos();

		// Returns true as soon as one signer verifies against the first certificate matching its
		// identifier; a signer without a certificate is skipped with a warning, and false means
		// none verified. A digest mismatch is not caught here, so it reaches the caller as an
		// exception rather than false.
		for (SignerInformation signer : signers.getSigners()) {
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> certs = certStore.getMatches(signer.getSID());
			if (certs.isEmpty()) {
				logger.warn("No certificate found for signer");
			} else {
				X509CertificateHolder certHolder = certs.iterator().next();
				boolean verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certHolder));
				if (verified) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean verifyPkcs7(byte[] envelopedSign, byte[] content)
			throws UnsupportedEncodingException, CMSException, CertificateException, OperatorCreationException {
		CMSSignedData cms = null;
		// With content given, envelopedSign is the raw DER of a detached signature; with null
		// content it is Base64 text of a signature that carries its own content, decoded first.
		if (content != null) {
			CMSProcessable signedContent = new CMSProcessableByteArray(content);
			InputStream is = new ByteArrayInputStream(envelopedSign);
			cms = new CMSSignedData(signedContent, is);
		} else {
			cms = new CMSSignedData(Base64.decodeBase64(envelopedSign));
		}
		Store store = cms.getCertificates();
		SignerInformationStore signers = cms.getSignerInfos();
		Collection sigInfoList = signers.getSigners();
		Iterator signerInfoIt = sigInfoList.iterator();
		boolean result = false;
		// Only the first signer is checked, and a signature with no signers yields false.
		if (signerInfoIt.hasNext()) {
			SignerInformation signerInfo = (SignerInformation) signerInfoIt.next();
			BouncyCastleProvider provider = new BouncyCastleProvider();
			try {
				Collection certCollection = store.getMatches(signerInfo.getSID());
				Iterator certIt = certCollection.iterator();
				X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
				X509Certificate cert = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certHolder);

				result = signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(cert));
			} catch (CMSSignerDigestMismatchException ex) {
				result = false;
			}
		}
		return result;
	}

	private static CMSSignedData getCMSSignedData(byte[] decodeContent, DSCertificate dscCert, String serverDate)
			throws DSCException {
		CMSSignedData cmsSignedData = null;
		try {
			
			// serverDate must follow dd-MM-yyyy HH:mm:ss or parsing throws, which the catch below
			// rewraps as a DSCException; the certificate object then compares that time with the
			// local clock, and DSC-31 is thrown when it returns false.
			if (!dscCert.isValidClientMachineDate(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(serverDate),
					new Date())) {
				throw new DSCException("DSC-31::Client machine date has been changed during process.");
			}
			
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			// The whole chain from getCertChain is embedded so a verifier can find the signer
			// certificate inside the signature, as validateTextContent and verifyPkcs7 do.
			Store certStore = new JcaCertStore(Arrays.asList(dscCert.getCertChain()));
			// DefaultSignedAttributeTableGenerator keeps attributes already in the table, so this
			// supplied digest, not one computed by the generator, is what gets signed; contentType
			// data marks the payload as plain data.
			Attribute attrHash = new Attribute(CMSAttributes.messageDigest,
					new DERSet(new DEROctetString(decodeContent)));
			Attribute attrcontentType = new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data));

			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(attrHash);
			v.add(attrcontentType);

			// The signature algorithm is chosen by the certificate's algorithm name, and signing
			// runs with the private key returned by dscCert.
			ContentSigner contentSigner = new JcaContentSignerBuilder(dscCert.getSigAlgName()).build(dscCert.getPrivateKey());

			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build())
							.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(v)))
							.build(contentSigner, dscCert.getCertificate()));
			gen.addCertificates(certStore);
			// CMSAbsentContent with encapsulate false yields a detached signature holding only
			// signer info, signed attributes and certificates, with no content.
			cmsSignedData = gen.generate(new CMSAbsentContent(), false);

			return cmsSignedData;
		} catch (Exception e) {
			logger.debug("Error: ", e);
			// A RuntimeOperatorException from signing is replaced by one with the DSC-32 text,
			// which sign turns into a DSCException; the DSC-31 DSCException thrown above also
			// lands here and is rewrapped with its message kept.
			if (e instanceof RuntimeOperatorException) {
				throw new RuntimeOperatorException("DSC-32::Certificate not found. It may be due to faulty USB Port/Token or token has been plugged-out.");
			} else {
				throw new DSCException(e.getMessage(), e);
			}
		}
	}

}
