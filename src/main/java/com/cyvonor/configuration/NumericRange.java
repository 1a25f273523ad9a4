package com.cyvonor.configuration;

/**
 * A range of numbers from min to max, written "min..max".
 */
public class NumericRange implements IRange {

  private final Number min;
  private final Number max;

  /**
   * @throws IllegalArgumentException When a bound is missing.
   */
  public NumericRange(Number min, Number max) {
    // Both bounds are required, but their order and their Number classes are not checked.
    if (min == null || max == null) {
      throw new IllegalArgumentException("A range needs both bounds: " + min + ".." + max);
    }
    this.min = min;
    this.max = max;
  }

  public Object getMin() {
    return min;
  }

  public Object getMax() {
    return max;
  }

  public boolean equals(Object o) {
    // Uses Number.equals, so the Long range 1..5 and the Double range 1.0..5.0 are not equal.
    return o instanceof NumericRange && min.equals(((NumericRange) o).min) && max.equals(((NumericRange) o).max);
  }

  public int hashCode() {
    return 37 * min.hashCode() + max.hashCode();
  }

  public String toString() {
    // Gives the same min..max form that the factory splits on "..".
    return min + ".." + max;
  }
}
