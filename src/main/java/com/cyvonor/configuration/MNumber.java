/*
 * Holds a number parameter of type code 0. fromText turns resolved directory text into a Number
 * when Parameter.getValue resolves a reference, and the range flag and default bounds are settings
 * that XMLTemplateWriter writes out.
 */
package com.cyvonor.configuration;

import java.text.NumberFormat;

/**
 * A number parameter. Its value is a Number, a NumericRange, or (outside runtime) the text read.
 */
public class MNumber extends Parameter implements IMNumber, IRangeContainer {

  private boolean acceptsRange;
  private Number defaultMin;
  private Number defaultMax;

  public MNumber(String name) {
    super(name, (short) 0);
  }

  public Class getValueClass() {
    return Number.class;
  }

  /**
   * Uses the default locale's NumberFormat, which reads only from the start, so "12abc" gives 12
   * and text with no leading number throws ParseException.
   */
  protected Object fromText(String text) throws Exception {
    return NumberFormat.getInstance().parse(text);
  }

  public boolean acceptsRange() {
    return acceptsRange;
  }

  public void setAcceptsRange(boolean acceptsRange) {
    this.acceptsRange = acceptsRange;
  }

  public Number getDefaultMin() {
    return defaultMin;
  }

  public void setDefaultMin(Number min) {
    defaultMin = min;
  }

  public Number getDefaultMax() {
    return defaultMax;
  }

  public void setDefaultMax(Number max) {
    defaultMax = max;
  }
}
