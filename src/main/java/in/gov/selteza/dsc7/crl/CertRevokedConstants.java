/*
 * Holds fixed revocation status strings: the zero-padded codes "001" to "011" for CRL outcomes and
 * uppercase words for OCSP outcomes.
 */
package in.gov.selteza.dsc7.crl;

public class CertRevokedConstants {
	/**
	 * These are strings, so compare them with equals; "001" and "1" are different values.
	 */
	public final static String NOT_REVOKED = "001";
	public final static String REVOKED  ="002";
	public final static String CRL_FILE_NOT_FOUND = "003";
	public final static String CRL_VERIFIER_WEB_SERVICE_NOT_CALLED = "004";
	public final static String CDP_POINT_DOES_NOT_EXIST = "005";
	public final static String CORRUPTED_CRL_FILE = "006";
	public final static String CRL_FILE_NOT_UPDATED ="007";
	public final static String CRL_CHECK_NOT_PERFORMED_DUE_TO_EXCEPTION="008";
	public final static String CRL_PATH_NOT_FOUND="009";
	public final static String REVOCATION_REQUEST_CHAIN_MISSING="010";
	public final static String REVOCATION_REQUEST_CHAIN_TAMPERED="011";
	/**
	 * OCSP values are uppercase words and share no value with the CRL codes.
	 */
	public final static String OCSP_GOOD = "GOOD";
	public final static String OCSP_REVOKED = "REVOKED";
	public final static String OCSP_UNKNOWN = "UNKNOWN";
	public final static String OCSP_NOT_CHECKED_DUE_TO_EXCEPTION ="OCSP_NOT_CHECKED_DUE_TO_EXCEPTION";
	public final static String OCSP_CHAIN_MISSING ="CHAIN_CERT_MISSING";
	public final static String OCSP_ROOT_CERT ="OCSP_ROOT_CERT";
	public final static String OCSP_URL_NOT_FOUND ="OCSP_URL_NOT_FOUND";
}
