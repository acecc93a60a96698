/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 text. A key string passed on each call drives both directions. Every failure is logged at
 * debug level and returned as null.
 */
package in.gov.selteza.dsc7.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is AES utility class. For encryption and decryption.
 *
 */
public class AesUtil
{
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    public static String defaultKey = "CHANGE_ME_16BYTE";
    private static final Logger logger=LogManager.getLogger(AesUtil.class);
  public static String encrypt( String plainText,String dynamicKey ) {
      
       
        if (plainText == null || plainText.isEmpty()) {
            return null;
        }
        try {

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // getBytes uses the platform default charset, and AES accepts only 16, 24 or 32 key
            // bytes. Any other length, or a null key, ends in the catch with a null result.
            Key key = new SecretKeySpec(dynamicKey.getBytes(), ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherText = cipher.doFinal(plainText.getBytes());
            // Padding rounds up to whole 16-byte blocks. A 5-byte text gives 16 cipher bytes and
            // 24 Base64 characters; a 16-byte text gives 32 bytes.
            return Base64.encodeBase64String(cipherText);

        } catch (Exception e) {
            logger.debug("Error: ", e);
          
        }
        return null;
    }

    /**
     * We will take two parameters 1) content that need to decrypted 2) Key
     * use for decryption
     *
     * @param content
     * @param dynamicKey
     * @return
     */
    public static String decrypt(String content,String dynamicKey) {
        
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            Key key = new SecretKeySpec(dynamicKey.getBytes(), ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key usually fails the padding check, so the result is null. new String uses
            // the default charset, so both ends must share it.
            byte[] plainText = cipher.doFinal(Base64.decodeBase64(content));
            return new String(plainText);

        } catch (Exception e) {
              logger.debug("Error: ", e);
        }
        return null;
    }
}
