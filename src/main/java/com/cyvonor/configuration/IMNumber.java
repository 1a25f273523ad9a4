package com.cyvonor.configuration;

/**
 * A number parameter; it may accept ranges (see IRangeContainer).
 */
public interface IMNumber extends IParameter {

  /**
   * Null means no bound. The factory passes null when the attribute is absent.
   */
  Number getDefaultMin();

  void setDefaultMin(Number min);

  Number getDefaultMax();

  void setDefaultMax(Number max);
}
