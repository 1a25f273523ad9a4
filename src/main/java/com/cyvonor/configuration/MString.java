package com.cyvonor.configuration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A string parameter. Encrypted text is the Base64 form of the UTF-8 bytes combined (XOR) with
 * the bytes of the key, repeated; with no key the text is kept as it is.
 */
public class MString extends Parameter implements IMString {

  /**
   * The key that a parameter's stored key is encrypted with.
   */
  private static final String KEY_DECRYPTOR = "com.cyvonor.configuration";

  private boolean encrypted;
  private String key;

  public MString(String name) {
    super(name, (short) 2);
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public void setEncryptionFlag(boolean encrypted) {
    this.encrypted = encrypted;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Every instance returns the same constant. The factory decrypts a template's key attribute with
   * it before calling setKey.
   */
  public String getKeyDecryptor() {
    return KEY_DECRYPTOR;
  }

  public String decrypt(String key, String value) {
    // The empty-key check keeps k.length above zero, so the modulo in combine cannot divide by
    // zero.
    if (key == null || key.length() == 0 || value == null) {
      return value;
    }
    // The value is trimmed before Base64 decoding, and malformed Base64 throws
    // IllegalArgumentException. Bytes that are not valid UTF-8 decode to replacement characters.
    return new String(combine(Base64.getDecoder().decode(value.trim()), key), StandardCharsets.UTF_8);
  }

  public String encrypt(String key, String value) {
    if (key == null || key.length() == 0 || value == null) {
      return value;
    }
    // The output is Base64 text without line breaks, which decrypt reads back.
    return Base64.getEncoder().encodeToString(combine(value.getBytes(StandardCharsets.UTF_8), key));
  }

  /**
   * XOR is its own inverse, so the same routine serves both directions. Key bytes repeat: with a
   * 3-byte key, data byte 3 uses key byte 0 (3 % 3).
   */
  private static byte[] combine(byte[] data, String key) {
    byte[] k = key.getBytes(StandardCharsets.UTF_8);
    byte[] out = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      out[i] = (byte) (data[i] ^ k[i % k.length]);
    }
    return out;
  }
}
