/*
 * Wraps one X.509 certificate, optionally with its private key, certification path, chain and a
 * cdpPoint string. Every constructor chains down to the certificate-only constructor. That
 * constructor copies the serial number, signature algorithm, public key, issuer and subject names,
 * validity dates and key usage bits into plain fields, so those getters still work when the
 * certificate itself is absent. The key usage bits drive getUsageType and getUsageDescription,
 * while the validity checks and a few getters read the certificate directly. Revocation flags are
 * only stored here and are set from outside.
 */
package in.gov.selteza.dsc7.model;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.util.KeyUsageFlag;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class DSCertificate implements Serializable {

	private static final long serialVersionUID = -3044552322015466511L;

	private static final long ONE_MINUTE_IN_MILLIS = 60000;

	public static int USAGE_SIGNING = 0;
	public static int USAGE_ENCRYPT = 1;
	public static int USAGE_SIGN_ENCRYPT = 2;
	public static int USAGE_INVALID = -1;

	/**
	 * Transient, so this and the private key are null after deserialization; isAuthentic then
	 * returns false, and isValid, getSubjectName, getType and getVersion throw
	 * NullPointerException until setCertificate is called.
	 */
	private transient X509Certificate certificate;
	private transient PrivateKey privateKey;

	private CertPath certPath;

	private String alias;
	private String sigAlgName;
	private BigInteger serialNumber;

	private PublicKey publicKey;

	private boolean revoked;

	private String issuer;

	private String issuedTo;

	private String cdpPoint;

	private Date notAfter;
	private Date notBefore;

	/**
	 * Copied from the certificate and null when it has no key usage extension, which both usage
	 * methods report as invalid.
	 */
	private boolean[] keyUsage;

	private String hashAlgo;

	private X509Certificate[] certChain;

	private boolean isRevokedWSCheckStatus;

	public String getHashAlgo() {
		return hashAlgo;
	}

	public void setHashAlgo(String hashAlgo) {
		this.hashAlgo = hashAlgo;
	}

	public boolean isRevokedWSCheckStatus() {
		return isRevokedWSCheckStatus;
	}

	public void setRevokedWSCheckStatus(boolean isRevokedWSCheckStatus) {
		this.isRevokedWSCheckStatus = isRevokedWSCheckStatus;
	}

	/**
	 * Leaves every field unset; setCertificate later stores only the certificate, so dates, key
	 * usage and public key stay null unless set separately.
	 */
	public DSCertificate() {
	}

	public DSCertificate(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * The details are copied once here; later setters change single fields without keeping the
	 * others in step with the certificate.
	 */
	public DSCertificate(X509Certificate certificate) {
		this.certificate = certificate;

		serialNumber = certificate.getSerialNumber();
		sigAlgName = certificate.getSigAlgName();
		publicKey = certificate.getPublicKey();
		setIssuer(certificate.getIssuerDN().toString());
		setIssuedTo(certificate.getSubjectDN().toString());

		notAfter = certificate.getNotAfter();
		notBefore = certificate.getNotBefore();

		keyUsage = certificate.getKeyUsage();
	}

	public DSCertificate(String alias, X509Certificate certificate) {
		this(certificate);
		this.alias = alias;
	}

	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath) {
		this(alias, certificate);
		this.certPath = certPath;
	}

	public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey) {
		this(alias, certificate);
		this.privateKey = privateKey;
	}

	/**
	 * Runs through the alias, certificate, private key and cdpPoint constructor first, then sets
	 * the path.
	 */
	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath, PrivateKey privateKey,
			String cdpPoint) {
		this(alias, certificate, privateKey, cdpPoint);
		this.certPath = certPath;
	}

	public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey, String cdpPoint) {
		this(alias, certificate, privateKey);
		setCdpPoint(cdpPoint);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public boolean[] getKeyUsage() {
		return keyUsage;
	}

	/**
	 * Checks against the current clock; an expired or not-yet-valid certificate gives false after
	 * its stack trace is printed.
	 */
	public boolean isValid() {
		try {
			certificate.checkValidity(new Date());
			return true;
		} catch (CertificateExpiredException e) {
			e.printStackTrace();
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean isValid(Date date) {
		try {
			certificate.checkValidity(date);
			return true;
		} catch (CertificateExpiredException e) {
			e.printStackTrace();
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Counts as authentic purely by having a private key attached; the key itself is not checked.
	 */
	public boolean isAuthentic() {
		return null != privateKey;
	}

	public boolean isRevoked() {
		return revoked;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}

	/**
	 * The combined case is tested first; otherwise a dual-use key would report encrypt only. It
	 * indexes by KeyUsageFlag ordinal, so that enum must follow the KeyUsage bit order:
	 * digitalSignature 0, keyEncipherment 2. A null keyUsage is invalid.
	 */
	public int getUsageType() {
		if (getKeyUsage() == null)
			return USAGE_INVALID;
		if (getKeyUsage()[KeyUsageFlag.digitalSignature.ordinal()] && getKeyUsage()[KeyUsageFlag.keyEncipherment.ordinal()])
			return USAGE_SIGN_ENCRYPT;
		if (getKeyUsage()[KeyUsageFlag.keyEncipherment.ordinal()])
			return USAGE_ENCRYPT;
		if (getKeyUsage()[KeyUsageFlag.digitalSignature.ordinal()])
			return USAGE_SIGNING;
		return USAGE_INVALID;
	}

	/**
	 * Follows the same branch order as getUsageType; with both digitalSignature and
	 * keyEncipherment set it returns the two KeyUsageFlag descriptions joined by " & ".
	 */
	public String getUsageDescription() {
		if (getKeyUsage() == null)
			return KeyUsageFlag.invalidUsage.getDescription();
		if (getKeyUsage()[KeyUsageFlag.digitalSignature.ordinal()] && getKeyUsage()[KeyUsageFlag.keyEncipherment.ordinal()])
			return (KeyUsageFlag.digitalSignature.getDescription() + " & " + KeyUsageFlag.keyEncipherment.getDescription());
		if (getKeyUsage()[KeyUsageFlag.keyEncipherment.ordinal()])
			return KeyUsageFlag.keyEncipherment.getDescription();
		if (getKeyUsage()[KeyUsageFlag.digitalSignature.ordinal()])
			return KeyUsageFlag.digitalSignature.getDescription();
		return KeyUsageFlag.invalidUsage.getDescription();
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Ignored once a certificate is attached, so the serial copied from it cannot be overwritten;
	 * after deserialization the transient certificate is null and the setter takes effect again.
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		if (null == certificate)
			this.serialNumber = serialNumber;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getIssuedTo() {
		return issuedTo;
	}

	/**
	 * Read live from the certificate, unlike issuedTo, which was copied through toString at
	 * construction.
	 */
	public String getSubjectName() {
		return certificate.getSubjectDN().getName();
	}

	public String getType() {
		return certificate.getType();
	}

	public int getVersion() {
		return certificate.getVersion();
	}

	public CertPath getCertPath() {
		return certPath;
	}

	public void setCertPath(CertPath certPath) {
		this.certPath = certPath;
	}

	public String getSigAlgName() {
		return sigAlgName;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getCdpPoint() {
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint) {
		this.cdpPoint = cdpPoint;
	}

	public X509Certificate[] getCertChain() {
		return certChain;
	}

	public void setCertChain(X509Certificate[] certChain) {
		this.certChain = certChain;
	}

	/**
	 * Accepts checkDate when it lies within 30 minutes either side of date, bounds included
	 * because only strictly after or before fails. Example: date 10:00 gives bounds 09:30 and
	 * 10:30, so 10:30 passes and 10:31 fails. Both bounds are formatted and reparsed with
	 * DscConstants.sdf, so they keep only what that format holds.
	 */
	public boolean isValidClientMachineDate(Date checkDate, Date date) throws ParseException {
		long minTime = date.getTime() - (ONE_MINUTE_IN_MILLIS * 30);
		long maxTime = date.getTime() + (ONE_MINUTE_IN_MILLIS * 30);

		// compare the times in the Asia/Calcutta time zone
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
		// The zone is set on the shared DscConstants.sdf and stays set after return, so other
		// users of that formatter see it too.
		DscConstants.sdf.setTimeZone(timeZone);

		Date lowerBound = DscConstants.sdf.parse(DscConstants.sdf.format(new Date(minTime)));
		Date upperBound = DscConstants.sdf.parse(DscConstants.sdf.format(new Date(maxTime)));

		if (lowerBound.after(checkDate) || upperBound.before(checkDate)) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param checkDate the date to check
	 * @param date      the client machine date
	 * @return boolean
	 * @throws ParseException
	 */
	private boolean isValidOnClientMachine(Date checkDate, Date date) throws ParseException {
		// compare the dates in the Asia/Calcutta time zone
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Calcutta");
		// The client date is formatted and reparsed in that zone before the validity check, so
		// detail beyond the format's pattern is dropped.
		DscConstants.sdf.setTimeZone(timeZone);
		if (isValid(DscConstants.sdf.parse(DscConstants.sdf.format(date)))) { // certificate must be valid on the client machine date
			if (isValidClientMachineDate(checkDate, date)) { // and the date to check must lie within 30 minutes of it
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Leaves out the certificate, private key, hashAlgo and isRevokedWSCheckStatus; keyUsage
		// and certChain go through Arrays.toString, which prints a null array as "null".
		return "DSCertificate [certPath=" + certPath + ", alias=" + alias + ", sigAlgName=" + sigAlgName
				+ ", serialNumber=" + serialNumber + ", publicKey=" + publicKey + ", revoked=" + revoked + ", issuer="
				+ issuer + ", issuedTo=" + issuedTo + ", cdpPoint=" + cdpPoint + ", notAfter=" + notAfter
				+ ", notBefore=" + notBefore + ", keyUsage=" + Arrays.toString(keyUsage) + ", certChain="
				+ Arrays.toString(certChain) + "]";
	}

}
