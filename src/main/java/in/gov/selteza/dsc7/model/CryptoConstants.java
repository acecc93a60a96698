package in.gov.selteza.dsc7.model;

/**
 * JCA algorithm names. The slash forms are algorithm/mode/padding transformations for
 * Cipher.getInstance. SHA-1 keeps its hyphen as a MessageDigest name.
 */
public class CryptoConstants {

	public static final String AES = "AES";
	public static final String RSA = "RSA";
	
	public static final String SHA1withRSA = "SHA1withRSA";
	public static final String SHA256withRSA = "SHA256withRSA";

	public static final String AESECBPKCS5Padding = "AES/ECB/PKCS5Padding";
	public static final String RSAECBNoPadding = "RSA/ECB/NoPadding";
	public static final String RSANoneNoPadding = "RSA/None/NoPadding";
	public static final String RSAECBPKCS1Padding = "RSA/ECB/PKCS1Padding";

	public static final String SHA1 = "SHA-1";

	// version of the keystore that is currently loaded
	public static StringBuilder LOADED_KEYSTORE_VERSION = new StringBuilder("0");

	// mode in which the application is currently being used
	public static StringBuilder CURRENT_USED_VERSION = new StringBuilder("UI");

}
