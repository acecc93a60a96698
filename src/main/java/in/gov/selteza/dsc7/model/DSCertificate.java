/*
 * Wraps one X.509 certificate with its alias and, optionally, a private key, certificate path,
 * chain and distribution-point text. At construction it copies the serial number, algorithm,
 * public key, issuer and subject names, validity dates and key usage out of the certificate. The
 * constructors chain, each richer form calling a simpler one and then adding its extra field. Date
 * checks go to the held certificate, while the usage methods read the copied key-usage bits. The
 * certificate and private key are transient, so after Java deserialisation only the copied fields
 * are available.
 */
package in.gov.selteza.dsc7.model;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.util.EnumDSCUsage;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DSCertificate implements Serializable {
	
	private static final Logger logger = LogManager.getLogger(DSCertificate.class);
	
	private static final long serialVersionUID = -3044552322015466511L;

    /**
     * Sets the width of the window in isValidClientMachineDate: 30 of these, 1,800,000 ms, on each
     * side.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 60000;

	/**
	 * Codes returned by getUsageType; both bits set gives 2 and neither bit gives -1.
	 */
	public static int USAGE_SIGNING = 0;
	public static int USAGE_ENCRYPT = 1;
	public static int USAGE_SIGN_ENCRYPT = 2;
	public static int USAGE_INVALID = -1;
	
	/**
	 * Java serialisation does not write these two fields, so methods that call into certificate
	 * need an instance built in this process.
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
     * As returned by X509Certificate.getKeyUsage, which is null when the certificate has no
     * key-usage extension.
     */
    private boolean[] keyUsage;
	private String hashAlgo;
	
	public String getHashAlgo() {
		return hashAlgo;
	}

	public void setHashAlgo(String hashAlgo) {
		this.hashAlgo = hashAlgo;
	}

	private X509Certificate[] certChain;
	/**
	 * Set from outside and only read back through its getter; nothing in this class uses it.
	 */
	private boolean isRevokedWSCheckStatus;
	
	public boolean isRevokedWSCheckStatus() {
		return isRevokedWSCheckStatus;
	}

	public void setRevokedWSCheckStatus(boolean isRevokedWSCheckStatus) {
		this.isRevokedWSCheckStatus = isRevokedWSCheckStatus;
	}

	public DSCertificate() {
		
	}
	
	public DSCertificate(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Every field is copied from the certificate at once, so a null certificate throws
	 * NullPointerException here.
	 */
	public DSCertificate(X509Certificate certificate) {
		this.certificate = certificate;
		this.serialNumber = certificate.getSerialNumber();
		this.sigAlgName = certificate.getSigAlgName();
		this.publicKey = certificate.getPublicKey();
		setIssuer(certificate.getIssuerDN().toString());
		setIssuedTo(certificate.getSubjectDN().toString());
		this.notAfter = certificate.getNotAfter();
		this.notBefore = certificate.getNotBefore();
		this.keyUsage = certificate.getKeyUsage();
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
	 * Delegates to the four-argument cdpPoint constructor, which sets the alias, certificate,
	 * fields and key, and then adds certPath.
	 */
	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath, PrivateKey privateKey, String cdpPoint) {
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
	 * Checks against the local clock; both expired and not-yet-valid give false after a debug log,
	 * and a null certificate throws instead.
	 */
	public boolean isValid() {
		try {
			certificate.checkValidity(new Date());
			return true;
		} catch (CertificateExpiredException e) {
			logger.debug("Error: ",e);
		} catch (CertificateNotYetValidException e) {
			logger.debug("Error: ",e);
		}
		return false;
	}

	public boolean isValid(Date serverDate) {
		try {
			certificate.checkValidity(serverDate);
			return true;
		} catch (CertificateExpiredException e) {
			logger.debug("Error: ",e);
		} catch (CertificateNotYetValidException e) {
			logger.debug("Error: ",e);
		}
		return false;
	}

	/**
	 * "Authentic" here means only that a private key is held; no cryptographic check is made.
	 */
	public boolean isAuthentic() {
		return privateKey != null;
	}
	
	public boolean isRevoked() {
		return revoked;
	}

	public void setRevoked(boolean revoked) {
		this.revoked = revoked;
	}

	/**
	 * Indexes the key usage bits by EnumDSCUsage ordinal, so the enum's constant order must match
	 * the bit positions. Both bits set is tested first, so it wins over either alone. A null
	 * keyUsage is invalid.
	 */
	public int getUsageType() {
		if (getKeyUsage() == null) {
			return USAGE_INVALID;
		} else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()] && getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return USAGE_SIGN_ENCRYPT;
		} else if (getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return USAGE_ENCRYPT;
		} else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			return USAGE_SIGNING;
		} else {
			return USAGE_INVALID;
		}
	}
	
	/**
	 * Uses the same branch order as getUsageType, so with both bits set the two usage texts are
	 * joined by " & ".
	 */
	public String getUsageDescription() {
		if (getKeyUsage() == null) {
			return EnumDSCUsage.invalidUsage.getUsage();
		} else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()] && getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return EnumDSCUsage.digitalSignature.getUsage() + " & "+ EnumDSCUsage.keyEncipherment.getUsage();
		} else if (getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			return EnumDSCUsage.keyEncipherment.getUsage();
		} else if (getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			return EnumDSCUsage.digitalSignature.getUsage();
		} else {
			return EnumDSCUsage.invalidUsage.getUsage();
		}
		
	}
	
	public BigInteger getSerialNumber() {
		return serialNumber;
	}
	
	/**
	 * Ignored once a certificate is set, so the serial stays the one copied from that certificate.
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		if (this.certificate == null) {
			this.serialNumber = serialNumber;
		}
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
	 * Reads the live certificate rather than the copied issuedTo, so it needs a non-null
	 * certificate.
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
	 * Each bound is formatted and reparsed with the shared DscConstants.sdf in Asia/Calcutta,
	 * which cuts it to that formatter's precision and leaves that time zone set on the formatter.
	 * With a current date of 10:00, the bounds are 9:30 and 10:30, so a server date of 10:20
	 * passes and 10:45 fails.
	 */
	public boolean isValidClientMachineDate(Date serverDate, Date currentDate) throws ParseException {
        
		TimeZone tz;
		Date serverDateBefore30, serverDateAfter30;
		
		// Accept a server date within 30 minutes either side of the client date
	    long serverMillisBefore = currentDate.getTime() - 30 * ONE_MINUTE_IN_MILLIS;
        long serverMillisAfter = currentDate.getTime() + 30 * ONE_MINUTE_IN_MILLIS;

		tz = TimeZone.getTimeZone("Asia/Calcutta");
		DscConstants.sdf.setTimeZone(tz);
		serverDateBefore30 = DscConstants.sdf.parse(DscConstants.sdf.format(new Date(serverMillisBefore)));
		serverDateAfter30 = DscConstants.sdf.parse(DscConstants.sdf.format(new Date(serverMillisAfter)));
		
		// Both bounds are inclusive: a server date exactly on either bound is accepted.
		boolean isValid = !(serverDateBefore30.after(serverDate) || serverDateAfter30.before(serverDate));
		
		return isValid;
	}
	
	/**
	 * The window test runs only when the certificate is valid at the client date, after that date
	 * has been reformatted the same way.
	 */
	private boolean isValidOnClientMachine(Date serverDate, Date clientDate) throws ParseException {
		TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
		DscConstants.sdf.setTimeZone(tz);
		Date today = DscConstants.sdf.parse(DscConstants.sdf.format(clientDate));
		boolean isValidDate = isValid(today);
		
		if (isValidDate) {
			return isValidClientMachineDate(serverDate, clientDate);
		}
		
		return false;
	}

	@Override
	public String toString() {
		// certificate and privateKey are left out of the text; the public key and chain are
		// printed through their own toString.
		return "DSCertificate [certPath=" + certPath + ", alias=" + alias + ", sigAlgName=" + sigAlgName
				+ ", serialNumber=" + serialNumber + ", publicKey=" + publicKey + ", revoked=" + revoked + ", issuer="
				+ issuer  + ", issuedTo="  + issuedTo + ", cdpPoint=" + cdpPoint + ", notAfter=" + notAfter + ", notBefore=" + notBefore
				+ ", keyUsage=" + Arrays.toString(keyUsage) + ", certChain=" + Arrays.toString(certChain) + "]";
	}
	
}
