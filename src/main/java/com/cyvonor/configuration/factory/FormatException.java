package com.cyvonor.configuration.factory;

/**
 * A template or instance that cannot be read into a configuration.
 */
public class FormatException extends Exception {

  /**
   * Carries only a message, with no cause attached.
   */
  public FormatException(String message) {
    super(message);
  }
}
