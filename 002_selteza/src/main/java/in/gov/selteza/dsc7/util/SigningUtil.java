/*
 * Produces and checks detached CMS (PKCS#7) signatures over digests the caller supplies, using the
 * key, certificate and chain held in a DSCertificate. sign walks each requested content and
 * Base64-decodes its value into a hash. generateCmsSignature then signs that hash as a
 * messageDigest attribute with the certificate's private key, and sign returns the Base64 result
 * keyed by content id. Signing is refused when the client machine date fails the certificate's
 * check against the current time. verifyPkcs7 and verifySignature check only the first signer of
 * an existing signature against supplied detached bytes; verifySignature also accepts Base64 input
 * with no detached part.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.exception.CertificateNotFoundException;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.DateException;
import in.gov.selteza.dsc7.model.DSCertificate;
import in.gov.selteza.dsc7.xml.request.DSCRequest;
import in.gov.selteza.dsc7.xml.response.DSCResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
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
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.ParsingException;

public class SigningUtil {
	private static final Logger logger;
	
	/**
	 * Registering the provider at class load lets verifyPkcs7 name "BC" in getCertificatesAndCRLs
	 * and signer.verify. Without it, those lookups throw NoSuchProviderException.
	 */
	static
	{
	Security.addProvider(new BouncyCastleProvider());
	logger=LogManager.getLogger(SigningUtil.class);
	}

	

	/**
	 * Each content yields one signature, in input order. The first failure throws, and no partial
	 * list is returned. siginingProcess only feeds the log line but must be non-null because of
	 * toLowerCase there. clientMachineDate is rechecked for every content.
	 */
	public static List<DSCResponse.PKCS7Signatures.PKCS7Signature> sign(List<DSCRequest.ContentsToSign.Content> contentsToSign,DSCertificate dscertificate,String siginingProcess,String clientMachineDate) throws DateException, CertificateNotFoundException, DSCAppException, UnsupportedEncodingException {
		List<DSCResponse.PKCS7Signatures.PKCS7Signature> signatures=new ArrayList<DSCResponse.PKCS7Signatures.PKCS7Signature>();
		logger.debug("Inside SigningUtil.sign(...)");
		for (int i = 0; i < contentsToSign.size(); i++) {
			logger.debug("Going to sign "+contentsToSign.get(i).getContentType()+" with Content Id: "+contentsToSign.get(i).getContentId()+" hash during "+siginingProcess.toLowerCase()+" process.");
			// The value is Base64 text of the digest itself. For example, a 44-character value
			// decodes to a 32-byte SHA-256 hash that goes straight into the messageDigest
			// attribute.
			byte[] contentHash=Base64.decodeBase64(contentsToSign.get(i).getContentValue().getBytes("UTF-8"));
			CMSSignedData cmsSignedData=generateCmsSignature(contentHash, dscertificate,clientMachineDate);
			DSCResponse.PKCS7Signatures.PKCS7Signature signature = new DSCResponse.PKCS7Signatures.PKCS7Signature();
			signature.setSignatureId(contentsToSign.get(i).getContentId());
			try {
				signature.setSignatureValue(Base64.encodeBase64String(cmsSignedData.getEncoded()));
			} catch (IOException e) {
				logger.debug("Error: ", e);
				throw new DSCAppException(e);
			}
			signature.setContentType(contentsToSign.get(i).getContentType());
			// The comparison is case-sensitive. Only PDF signatures receive the visibility and
			// custom-sign flags; other types leave them unset.
			if(contentsToSign.get(i).getContentType().equals("PDF"))
			{
				logger.debug("Visibility = "+contentsToSign.get(i).getIsVisible());
				logger.debug("Is Custom Sign = "+contentsToSign.get(i).getIsCustomSign()+"\n");
				signature.setIsVisible(contentsToSign.get(i).getIsVisible());
				signature.setIsCustomSign(contentsToSign.get(i).getIsCustomSign());
			}
			signatures.add(signature);
		}
		logger.debug("Inside SigningUtil.sign(...) and signing has been completed.");
		return signatures;
	}
	
	public static boolean verifyPkcs7(byte[] originalContentHash,byte[] signatureBytes) throws CMSException, OperatorException, CertStoreException, CertificateExpiredException, CertificateNotYetValidException, NoSuchAlgorithmException, NoSuchProviderException, ParsingException
	{
		boolean verified=false;
		// This parse only feeds the chain-length log, but malformed input already fails here with
		// ParsingException.
		PKCS7 pkcs7=new PKCS7(signatureBytes);
		logger.info("Certificate Chain length:: "+pkcs7.getCertificates().length);
		// The first argument is the detached content. The verifier digests these bytes and
		// compares the result with the signed messageDigest attribute.
		CMSSignedData sp = new CMSSignedData(new CMSProcessableByteArray(originalContentHash), signatureBytes);
		CertStore certStore = sp.getCertificatesAndCRLs("Collection", "BC");
		SignerInformationStore signers = sp.getSignerInfos();
		Collection<SignerInformation> s = signers.getSigners();              
		// only the first signer is verified
		for(SignerInformation signer : s) {
			// The signer id selects its certificate from the embedded set. If none matches, next()
			// throws an uncaught NoSuchElementException. With no signers the loop never runs and
			// false is returned.
			X509Certificate certificate=(X509Certificate) certStore.getCertificates((CertSelector) signer.getSID()).iterator().next();
			// This provider-named verify also checks the certificate against the signed signing
			// time when one is present, which is where the declared expired and not-yet-valid
			// exceptions arise.
			verified = signer.verify(certificate,"BC");
			break;
		}
		return verified;
	}
	
	public static boolean verifySignature(byte[] encodedPkcs7,byte[] contentHash) throws UnsupportedEncodingException, CMSException, CertificateException, OperatorCreationException
	{
		CMSSignedData signedData=null;
		// With contentHash given, encodedPkcs7 must be raw DER and contentHash becomes the
		// detached content.
		if(contentHash!=null)
		{
			CMSProcessableByteArray cmsProcessableByteArray = new CMSProcessableByteArray(contentHash);
			ByteArrayInputStream is = new ByteArrayInputStream(encodedPkcs7);
			signedData = new CMSSignedData(cmsProcessableByteArray, is);
		}
		else
		{
			// Without contentHash, encodedPkcs7 is treated as Base64 text and decoded before
			// parsing.
			signedData= new CMSSignedData(Base64.decodeBase64(encodedPkcs7));
		}
		Store certs = signedData.getCertificates();
		SignerInformationStore signerInformationStore = signedData.getSignerInfos();
		List signers = new ArrayList(signerInformationStore.getSigners());
		boolean verified=false;
		// only the first signer is verified
		for (int i = 0; i < signers.size(); i++) {
			SignerInformation signer = (SignerInformation) signers.get(i);
			// A fresh provider instance goes directly to the converter and verifier builder, so
			// this path does not rely on the static registration.
			Provider provider = new BouncyCastleProvider();
			try
			{
				// As in verifyPkcs7, an unmatched signer id makes next() throw
				// NoSuchElementException, which propagates.
				X509CertificateHolder certHolder = (X509CertificateHolder) certs.getMatches(signer.getSID()).iterator().next();
				X509Certificate cert = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certHolder);
				verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider).build(cert));		
				break;
			}
			catch (CMSSignerDigestMismatchException e) {
				verified=false;
				break;
			}
		}
		
		return verified;
	}
	
	private static CMSSignedData generateCmsSignature(byte[] contentHash,DSCertificate dscertificate,String clientMachineDate) throws DateException, CertificateNotFoundException, DSCAppException
	{
		CMSSignedData cmsSignedData=null;
		 
		try
		{
		// A parse failure on the shared DscConstants.sdf falls to the generic catch and surfaces
		// as DSCAppException, not DateException.
		Date clientMachineCurrentDate=DscConstants.sdf.parse(clientMachineDate);
		// The parsed client date and the server's current Date are both handed to the
		// certificate's check. A failure refuses to sign, using the localized dsc.dscu-13 message.
		if(!dscertificate.isValidClientMachineDate(clientMachineCurrentDate,new Date()))
		{
			throw new DateException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-13.msg"));
		}
		CMSSignedDataGenerator cmsSignedDataGenerator=new CMSSignedDataGenerator();
		// The whole chain is embedded so verifiers can match the signer id from the signature
		// alone.
		JcaCertStore certStore=new JcaCertStore(Arrays.asList(dscertificate.getCertChain()));
		// Because the caller's hash is already in the table, it becomes the signed messageDigest
		// in place of a digest of content, which is absent here. The signature then covers these
		// attributes.
		Attribute shaAttribute = new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(contentHash)));
		Attribute contentType = new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data));
		ASN1EncodableVector shaVector = new ASN1EncodableVector();
		shaVector.add(shaAttribute);
		shaVector.add(contentType);
		// sigAlgName, e.g. "SHA256withRSA", fixes the signature and digest algorithms. The
		// supplied hash must come from that same digest for verifiers to accept it.
		ContentSigner signer = new JcaContentSignerBuilder(dscertificate.getSigAlgName()).build(dscertificate.getPrivateKey());
		cmsSignedDataGenerator.addSignerInfoGenerator(
				new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(shaVector)))
				.build(signer, dscertificate.getCertificate()));
		cmsSignedDataGenerator.addCertificates(certStore);
		// encapsulate=false with CMSAbsentContent gives a detached signature: attributes,
		// signature value and certificates, but no content.
		cmsSignedData = cmsSignedDataGenerator.generate(new CMSAbsentContent(),false);
		}
		catch(Exception e)
		{
			logger.debug("Error: ", e);
			logger.error("Inside PdfHash.getCMSSingedData(...) catch and signing interrupted : " + e.getMessage());
			// DateException is rethrown unchanged. A RuntimeOperatorException, raised when the
			// signer fails with the private key, becomes CertificateNotFoundException with the
			// dsc.dscu-14 message. Everything else is wrapped in DSCAppException.
			if(e instanceof DateException)
			{
				throw (DateException) e;
			}
			else if(e instanceof RuntimeOperatorException)
			{
				throw new  CertificateNotFoundException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-14.msg"));
			}
			else
			{
			throw new DSCAppException(e);
			}
		}
		return cmsSignedData;	
	}
	
}
