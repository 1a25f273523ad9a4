package com.cyvonor.configuration;

/**
 * A character parameter; it may accept ranges (see IRangeContainer).
 */
public interface IMCharacter extends IParameter {

  /**
   * The default bounds stay null until the template's default element gives a bound that converts
   * to a character.
   */
  Character getDefaultMin();

  void setDefaultMin(Character min);

  Character getDefaultMax();

  void setDefaultMax(Character max);
}
