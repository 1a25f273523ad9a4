package com.cyvonor.configuration;

/**
 * A parameter whose values may be ranges.
 */
public interface IRangeContainer {

  /**
   * False unless the template sets it. The factory parses "a..b" range text without consulting
   * this flag.
   */
  boolean acceptsRange();

  void setAcceptsRange(boolean acceptsRange);
}
