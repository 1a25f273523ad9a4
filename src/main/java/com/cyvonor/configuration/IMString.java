package com.cyvonor.configuration;

/**
 * A string parameter. An encrypted string keeps its key and its values encrypted in the files:
 * the key is stored encrypted with the key decryptor, the values with the key.
 */
public interface IMString extends IParameter {

  boolean isEncrypted();

  void setEncryptionFlag(boolean encrypted);

  String getKey();

  void setKey(String key);

  /**
   * @return The key that the stored key is encrypted with.
   */
  String getKeyDecryptor();

  /**
   * With a null or empty key, or a null value, MString returns the value unchanged in both
   * directions.
   */
  String decrypt(String key, String value);

  String encrypt(String key, String value);
}
