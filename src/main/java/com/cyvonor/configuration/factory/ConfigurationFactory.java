package com.cyvonor.configuration.factory;

import com.cyvonor.configuration.IConfiguration;

import java.io.InputStream;

/**
 * Builds a configuration from a template and, optionally, an instance (null: template only).
 */
public interface ConfigurationFactory {

  /**
   * The instance is optional and is read only when non-null. Reading and parsing failures surface
   * as FormatException.
   */
  IConfiguration getConfiguration(String templateFileName, String instanceFileName) throws FormatException;

  IConfiguration getConfiguration(byte[] template, byte[] instance) throws FormatException;

  IConfiguration getConfiguration(InputStream template, InputStream instance) throws FormatException;
}
