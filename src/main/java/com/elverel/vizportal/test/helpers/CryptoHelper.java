package com.elverel.vizportal.test.helpers;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;

/**
 * RSA helpers that take hex-encoded public key parts. They return null instead of throwing on
 * checked crypto or encoding errors.
 */
public class CryptoHelper {
  protected static Logger s_logger = Logger.getLogger(CryptoHelper.class);

  protected static SecureRandom s_secureRandom = new SecureRandom();

  /**
   * Creates a keyChain.
   * @param modulus the hex-encoded modulus of the public key
   * @param exponent the hex-encoded key exponent
   * @return the hex-encoded encrypted key, or null on failure
   */
  public static String createKeyChain(String modulus, String exponent) {
    // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, so the 96 bytes
    // fit, for example, in the 117 allowed by a 1024-bit key.
    byte[] keyBytes = new byte[96];
    s_secureRandom.nextBytes(keyBytes);
    try {
      return encrypt(modulus, exponent, new String(keyBytes, "Cp1252"));
    } catch (UnsupportedEncodingException e) {
      s_logger.error("Error creating keychain.");
      s_logger.error(e.toString());
      return null;
    }
  }

  /**
   * Encrypts clear text under the specified public key
   * @param modulus the modulus of the public key
   * @param exponent the exponent of the public key
   * @param str the string to encrypt under the public key
   * @return the encrypted message
   */
  public static String encrypt(String modulus, String exponent, String str) {
    // Missing key parts give null, the same result as a failure.
    if (modulus == null || exponent == null) {
      return null;
    }
    try {
      PublicKey pubKey = makePublicKey(modulus, exponent);

      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

      cipher.init(Cipher.ENCRYPT_MODE, pubKey);
      byte[] encrypted = cipher.doFinal(str.getBytes("Cp1252"));

      // Lowercase hex at two characters per byte, so a 1024-bit key yields 256 characters.
      return Hex.encodeHexString(encrypted);
    } catch (GeneralSecurityException | UnsupportedEncodingException e) {
      s_logger.error("Error encrypting string.");
      s_logger.error(e.toString());
      return null;
    }
  }

  /**
   * Generates a public key
   * @param modulus the modulus of the public key
   * @param exponent the exponent of the public key
   * @return the public key
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   */
  public static PublicKey makePublicKey(String modulus, String exponent)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    if (modulus == null || exponent == null) {
      return null;
    }
    // Non-hex input throws NumberFormatException, which is unchecked and is not caught by encrypt.
    BigInteger mod = new BigInteger(modulus, 16);
    BigInteger exp = new BigInteger(exponent, 16);

    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);
    return keyFactory.generatePublic(keySpec);
  }
}
