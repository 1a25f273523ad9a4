package com.cyvonor.configuration;

/**
 * A character parameter. Its value is a Character or a CharacterRange; text set as value is
 * turned into a Character.
 */
public class MCharacter extends Parameter implements IMCharacter, IRangeContainer {

  private boolean acceptsRange;
  private Character defaultMin;
  private Character defaultMax;

  public MCharacter(String name) {
    super(name, (short) 7);
  }

  /**
   * @param s One character, or "\\u" and four hex digits.
   * @return The character, or null when s is neither.
   */
  public static Character getCharacterFromString(String s) {
    // Null input returns null rather than throwing.
    if (s == null) {
      return null;
    }
    if (s.length() == 1) {
      return Character.valueOf(s.charAt(0));
    }
    if (s.length() == 6 && s.startsWith("\\u")) {
      try {
        return Character.valueOf((char) Integer.parseInt(s.substring(2), 16));
      }
      catch (NumberFormatException ex) {
        return null;
      }
    }
    return null;
  }

  /**
   * The value class is Character, even though a stored value may also be a CharacterRange.
   */
  public Class getValueClass() {
    return Character.class;
  }

  /**
   * @throws IllegalArgumentException For text that is not one character.
   */
  public void setValue(Object value) {
    if (value instanceof String) {
      String s = (String) value;
      // Empty text clears the value to null. Any other text must convert to exactly one character.
      value = s.length() == 0 ? null : getCharacterFromString(s);
      if (s.length() > 0 && value == null) {
        throw new IllegalArgumentException("Not a character: " + s);
      }
    }
    // Values that are not text, including a CharacterRange or null, are stored without a check.
    super.setValue(value);
  }

  public boolean acceptsRange() {
    return acceptsRange;
  }

  public void setAcceptsRange(boolean acceptsRange) {
    this.acceptsRange = acceptsRange;
  }

  public Character getDefaultMin() {
    return defaultMin;
  }

  public void setDefaultMin(Character min) {
    defaultMin = min;
  }

  public Character getDefaultMax() {
    return defaultMax;
  }

  public void setDefaultMax(Character max) {
    defaultMax = max;
  }
}
