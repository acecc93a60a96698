package in.gov.selteza.dsc.model;

import in.gov.selteza.dsc.util.EnumDSCUsage;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps an X509Certificate and copies its main fields at construction. certificate and privateKey
 * are transient, so they are null after deserialization. Methods that read certificate directly
 * then throw NullPointerException. These are isValid, getSubjectName, getType and getVersion.
 */
public class DSCertificate implements Serializable
{

	private static final Logger logger = LogManager.getLogger(DSCertificate.class);
	private static final long serialVersionUID = -3044552322015466511L;
	private static final long ONE_MINUTE_IN_MILLIS = 60000;
	/**
	 * Codes returned by getUsageType(). USAGE_INVALID means neither the digital signature bit nor
	 * the key encipherment bit is set.
	 */
	public static int USAGE_SIGNING = 0;
	public static int USAGE_ENCRYPT = 1;
	public static int USAGE_SIGN_ENCRYPT = 2;
	public static int USAGE_INVALID = -1;

	/**
	 * Not serialized, so both are null after deserialization.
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
	private boolean[] keyUsage;
	private String hashAlgo;
	private X509Certificate[] certChain;
	private boolean isRevokedWSCheckStatus;

	public String getHashAlgo()
	{
		return hashAlgo;
	}

	public void setHashAlgo(String hashAlgo)
	{
		this.hashAlgo = hashAlgo;
	}

	public boolean isRevokedWSCheckStatus()
	{
		return isRevokedWSCheckStatus;
	}

	public void setRevokedWSCheckStatus(boolean isRevokedWSCheckStatus)
	{
		this.isRevokedWSCheckStatus = isRevokedWSCheckStatus;
	}

	public DSCertificate()
	{

	}

	/**
	 * DSCertificate constructor holding only a serial number
	 * 
	 * @param serialNumber
	 */
	public DSCertificate(BigInteger serialNumber)
	{
		// certificate stays null here, so setSerialNumber can still change the serial later.
		this.serialNumber = serialNumber;
	}

	/**
	 * DSCertificate constructor user DSC
	 * 
	 * @param certificate
	 */
	public DSCertificate(X509Certificate certificate)
	{
		// certificate must be non-null, because the next lines dereference it. The fields are
		// copied once and are not refreshed if the certificate is replaced later.
		this.certificate = certificate;
		this.serialNumber = this.certificate.getSerialNumber();
		this.sigAlgName = this.certificate.getSigAlgName();
		this.publicKey = this.certificate.getPublicKey();
		this.setIssuer(this.certificate.getIssuerDN().toString());
		this.setIssuedTo(this.certificate.getSubjectDN().toString());
		notAfter = certificate.getNotAfter();
		notBefore = certificate.getNotBefore();
		// Null when the certificate has no key usage extension. getUsageType and
		// getUsageDescription index this array.
		this.keyUsage = this.certificate.getKeyUsage();
	}

	/**
	 * DSCertificate constructor for user DSC
	 * 
	 * @param alias
	 * @param certificate
	 */
	public DSCertificate(String alias, X509Certificate certificate)
	{
		this(certificate);
		this.alias = alias;
	}

	/**
	 * DSCertificate constructor for user DSC having Certification path
	 * 
	 * @param alias
	 * @param certificate
	 * @param certPath
	 */
	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath)
	{
		this(alias, certificate);
		this.certPath = certPath;
	}

	/**
	 * DSCertificate constructor for user DSC with Private key
	 * 
	 * @param alias
	 * @param certificate
	 * @param privateKey
	 */
	public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey)
	{
		this(alias, certificate);
		this.privateKey = privateKey;
	}

	/**
	 * DSCertificate constructor user DSC having Certification path and Private
	 * key
	 * 
	 * @param alias
	 * @param certificate
	 * @param certPath
	 * @param privateKey
	 * @param cdpPoint
	 */
	public DSCertificate(String alias, X509Certificate certificate, CertPath certPath, PrivateKey privateKey, String cdpPoint)
	{
		// Chains through the cdpPoint, privateKey and alias constructors, then sets certPath last.
		this(alias, certificate, privateKey, cdpPoint);
		this.certPath = certPath;
	}

	/**
	 * DSCertificate constructor for user DSC with private key
	 * 
	 * @param alias
	 * @param certificate
	 * @param privateKey
	 * @param cdpPoint
	 */
	public DSCertificate(String alias, X509Certificate certificate, PrivateKey privateKey, String cdpPoint)
	{
		this(alias, certificate, privateKey);
		this.setCdpPoint(cdpPoint);
	}

	/**
	 * Get Alias
	 * 
	 * @return alias the alias to get
	 */
	public String getAlias()
	{
		return alias;
	}

	/**
	 * Set Alias
	 * 
	 * @param alias the alias to set
	 */
	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	/**
	 * Get Certificate
	 * 
	 * @return certificate the certificate to get
	 */
	public X509Certificate getCertificate()
	{
		return certificate;
	}

	/**
	 * Set Certificate
	 * 
	 * @param certificate the certificate to set
	 */
	public void setCertificate(X509Certificate certificate)
	{
		// Only replaces the reference. serialNumber, issuer, issuedTo, dates and keyUsage keep the
		// values copied earlier.
		this.certificate = certificate;
	}

	/**
	 * Get Private Key
	 * 
	 * @return privateKey the privateKey to get
	 */
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/**
	 * Set Private key
	 * 
	 * @param privateKey the privateKey to set
	 */
	public void setPrivateKey(PrivateKey privateKey)
	{
		this.privateKey = privateKey;
	}

	/**
	 * Get public key
	 * 
	 * @return publicKey the public key to get
	 */
	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	/**
	 * Set Public key
	 * 
	 * @param publicKey the publicKey to set
	 */
	public void setPublicKey(PublicKey publicKey)
	{
		this.publicKey = publicKey;
	}

	/**
	 * Get Key Usage
	 * 
	 * @return keyUsage the keyUsage to get
	 */
	public boolean[] getKeyUsage()
	{
		return keyUsage;
	}

	/**
	 * Check Validity of DSC
	 * 
	 * @return true if DSC is valid false if DSC is invalid
	 */
	public boolean isValid()
	{
		try
		{
			// Checks against the local clock. An expired or not-yet-valid certificate is logged at
			// debug level and reported as false.
			this.certificate.checkValidity(new Date());
			return true;
		}
		catch (CertificateExpiredException e)
		{
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e);
		}
		catch (CertificateNotYetValidException e)
		{
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e);
		}
		return false;
	}

	/**
	 * Check Validity of DSC
	 * 
	 * @return true if DSC is valid false if DSC is invalid
	 */
	public boolean isValid(Date serverDate)
	{
		try
		{
			// Same check, but against a date supplied by the caller, so the local clock plays no
			// part.
			this.certificate.checkValidity(serverDate);
			return true;
		}
		catch (CertificateExpiredException e)
		{
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e);
		}
		catch (CertificateNotYetValidException e)
		{
			logger.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e);
		}
		return false;
	}

	/**
	 * Check Key Validation
	 * 
	 * @return true if a private key is present for signing
	 */
	public boolean isAuthentic()
	{
		// Only checks that a key is present, not that it pairs with publicKey.
		return this.privateKey != null;
	}

	/**
	 * Check the DSC is revoked or not.
	 * 
	 * @return true if DSC is revoked false if DSC not revoked
	 */
	public boolean isRevoked()
	{
		return this.revoked;
	}

	/**
	 * Set Revoked status
	 * 
	 * @param revoked the revoked to set
	 */
	public void setRevoked(boolean revoked)
	{
		this.revoked = revoked;
	}

	/**
	 * Get Usage Type
	 * 
	 * @return usageType of certificate
	 */
	public int getUsageType()
	{
		// Indexes keyUsage by EnumDSCUsage ordinal, so each constant's ordinal must equal its
		// KeyUsage bit position. Reordering the enum changes the result. Both bits set is tested
		// first, so it wins over either single bit. A certificate without key usage is invalid.
		if (this.getKeyUsage() == null)
			return USAGE_INVALID;
		else if (this.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()] && this.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()])
			return USAGE_SIGN_ENCRYPT;
		else if (this.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()])
			return USAGE_ENCRYPT;
		else if (this.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()])
			return USAGE_SIGNING;
		else
			return USAGE_INVALID;
	}

	/**
	 * Get Usage Description
	 * 
	 * @return usage description of certificate
	 */
	public String getUsageDescription()
	{
		// Same branch order as getUsageType(); keep the two in step.
		if (this.getKeyUsage() == null)
			return EnumDSCUsage.invalidUsage.getUsage();
		else if (this.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()] && this.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()])
			return EnumDSCUsage.digitalSignature.getUsage() + " & " + EnumDSCUsage.keyEncipherment.getUsage();
		else if (this.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()])
			return EnumDSCUsage.keyEncipherment.getUsage();
		else if (this.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()])
			return EnumDSCUsage.digitalSignature.getUsage();
		else
			return EnumDSCUsage.invalidUsage.getUsage();
	}

	/**
	 * Get Serial Number of Certificate
	 * 
	 * @return serialNumber of certificate
	 */
	public BigInteger getSerialNumber()
	{
		return serialNumber;
	}

	/**
	 * @param serialNumber the serialNumber to set
	 */
	public void setSerialNumber(BigInteger serialNumber)
	{
		// Once a certificate is set, the serial number is fixed and this call does nothing.
		if (this.certificate == null)
		{
			this.serialNumber = serialNumber;
		}
	}

	public Date getNotAfter()
	{
		return notAfter;
	}

	public Date getNotBefore()
	{
		return notBefore;
	}

	/**
	 * Get Issuer Of Certificate
	 * 
	 * @return issuer name of certificate
	 */
	public String getIssuer()
	{
		return issuer;
	}

	/**
	 * Get Issuer To Name of DSC
	 * 
	 * @return issuer to name of certificate
	 */
	public String getIssuedTo()
	{
		return issuedTo;
	}

	/**
	 * Get Subject Name
	 * 
	 * @return subject name of certificate
	 */
	public String getSubjectName()
	{
		return this.certificate.getSubjectDN().getName();
	}

	/**
	 * Get Type of Certificate
	 * 
	 * @return type of certificate
	 */
	public String getType()
	{
		return this.certificate.getType();
	}

	/**
	 * Get version of Certificate
	 * 
	 * @return version of certificate
	 */
	public int getVersion()
	{
		return this.certificate.getVersion();
	}

	/**
	 * Get certificate path
	 * 
	 * @return certificate path
	 */
	public CertPath getCertPath()
	{
		return certPath;
	}

	/**
	 * Set certificate path
	 * 
	 * @param certPath certificate path
	 */
	public void setCertPath(CertPath certPath)
	{
		this.certPath = certPath;
	}

	/**
	 * @return the sigAlgName
	 */
	public String getSigAlgName()
	{
		return this.sigAlgName;
	}

	public void setIssuer(String issuer)
	{
		this.issuer = issuer;
	}

	public void setIssuedTo(String issuedTo)
	{
		this.issuedTo = issuedTo;
	}

	public String getCdpPoint()
	{
		return cdpPoint;
	}

	public void setCdpPoint(String cdpPoint)
	{
		this.cdpPoint = cdpPoint;
	}

	public X509Certificate[] getCertChain()
	{
		return certChain;
	}

	public void setCertChain(X509Certificate[] certChain)
	{
		this.certChain = certChain;
	}

	/**
	 * True when serverDate lies within 30 minutes either side of currentDate, both bounds
	 * inclusive. Example: currentDate 10:00:00 accepts 09:30:00 through 10:30:00, but not
	 * 10:30:01.
	 */
	public boolean isValidClientMachineDate(Date serverDate, Date currentDate) throws ParseException
	{
		// 30 min window before and after current date (client machine date)
		long millisBefore = currentDate.getTime() - (ONE_MINUTE_IN_MILLIS * 30);
		long millisAfter = currentDate.getTime() + (ONE_MINUTE_IN_MILLIS * 30);

		// Formatting and parsing in the same zone keeps the instant but drops milliseconds. For
		// example, 09:30:00.750 becomes 09:30:00.000.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
		sdf.setTimeZone(tz);
		// Changing after and before millis to date format
		Date dateBefore = sdf.parse(sdf.format(new Date(millisBefore)));
		Date dateAfter = sdf.parse(sdf.format(new Date(millisAfter)));

		boolean isValid = !(dateBefore.after(serverDate) || dateAfter.before(serverDate));
		return isValid;
	}

	/**
	 * Both checks must pass. The certificate must be valid at the client date cut to whole
	 * seconds, and the client clock must be within 30 minutes of serverDate.
	 */
	private boolean isValidOnClientMachine(Date serverDate, Date clientDate) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
		sdf.setTimeZone(tz);
		Date today = sdf.parse(sdf.format(clientDate));
		if (isValid(today))
		{
			return isValidClientMachineDate(serverDate, clientDate);
		}
		return false;
	}

	/**
	 * 
	 * A Method to get data from DSCertificate
	 * 
	 * @return a string which contains data of DSC viz certPath, alias, sigAlg, serial number, public key, revoked status, issuer, issued to,
	 *         CDP Point, validity dates, Key Usage, certChain
	 */
	@Override
	public String toString()
	{
		// privateKey, certificate and hashAlgo are not included.
		return "DSCertificate [certPath=" + this.certPath + ", alias=" + this.alias + ", sigAlgName=" + this.sigAlgName + ", serialNumber="
				+ this.serialNumber + ", publicKey=" + this.publicKey + ", revoked=" + this.revoked + ", issuer=" + this.issuer + ", issuedTo="
				+ this.issuedTo + ", cdpPoint=" + this.cdpPoint + ", notAfter=" + this.notAfter + ", notBefore="
				+ this.notBefore + ", keyUsage=" + Arrays.toString(this.keyUsage) + ", certChain=" + Arrays.toString(this.certChain) + "]";
	}// end toString()
}
