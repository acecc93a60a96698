package in.gov.selteza.dsc7.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * SHA-256 digest of a text and its hexadecimal form, used for the log hash.
 */
public class HashUtil {

	public static byte[] getSHA(String input) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
	}

	public static String toHexString(byte[] hash) {
		return Hex.encodeHexString(hash);
	}
}
