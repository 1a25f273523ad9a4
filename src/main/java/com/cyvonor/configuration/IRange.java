package com.cyvonor.configuration;

/**
 * A closed range of values.
 */
public interface IRange {

  /**
   * Bounds have the parameter's value type, for example Number for a NumericRange. NumericRange
   * does not check that min is at most max.
   */
  Object getMin();

  Object getMax();
}
