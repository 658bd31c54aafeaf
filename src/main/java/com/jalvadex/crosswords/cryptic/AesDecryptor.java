/*
 * Decodes a Base64 string and decrypts it with AES in ECB mode with no padding, using one of two
 * built-in keys chosen by keyNum. It returns the trimmed UTF-8 text, or null if decoding, key
 * setup or decryption throws.
 */
package com.jalvadex.crosswords.cryptic;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesDecryptor {

  private static final String CIPHER_ALGORITHM = "AES/ECB/NoPadding";
  private static final String KEY_ALGORITHM = "AES";

  static String decrypt(String encrypted, int keyNum) {
    String key="";
    if(keyNum==0) { key = "PLACEHOLDER_KEY0"; }
    else if(keyNum==1) { key = "PLACEHOLDER_KEY1"; }
    byte[] ciphertext = Base64.decode(encrypted, Base64.DEFAULT);
    try {
      Cipher c = Cipher.getInstance(CIPHER_ALGORITHM);
      SecretKeySpec k = new SecretKeySpec(key.getBytes(), KEY_ALGORITHM);
      c.init(Cipher.DECRYPT_MODE, k);
      byte[] cleartext = c.doFinal(ciphertext);
      // With NoPadding the output is whole 16-byte blocks, so trim() strips leading and trailing
      // characters at or below space, including any such fill at the end.
      return new String(cleartext, "UTF-8").trim();
    } catch (Exception e) {
      return null;
    }
  }

}
