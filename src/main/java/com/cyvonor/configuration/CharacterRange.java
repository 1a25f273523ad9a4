package com.cyvonor.configuration;

/**
 * A range of characters from min to max, written "min..max".
 */
public class CharacterRange implements IRange {

  private final Character min;
  private final Character max;

  /**
   * @throws IllegalArgumentException When a bound is missing.
   */
  public CharacterRange(Character min, Character max) {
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
    // Two ranges are equal only when both bounds are equal, which keeps equals in line with
    // hashCode.
    return o instanceof CharacterRange && min.equals(((CharacterRange) o).min) && max.equals(((CharacterRange) o).max);
  }

  public int hashCode() {
    // For 'a'..'b': 37 * 97 + 98 = 3687.
    return 37 * min.hashCode() + max.hashCode();
  }

  public String toString() {
    return min + ".." + max;
  }
}
