/*
 * Declares a set of conversions between strings and numeric, date, byte-array and big-number
 * values, mostly in to-string and from-string pairs. Every method also takes a format string, a
 * left-justify flag and a padding argument, so callers pass the same layout settings in either
 * direction.
 */
package com.cyvonor.codegen.util;

import com.cyvonor.otd.xsd.datatype.Date2001;
import com.cyvonor.otd.xsd.datatype.DateTime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Type Converter Service Provider
 */

public interface TypeConverter
{
  /**
   * These number-to-string methods take padding as a String, while the string-to-number methods
   * below take a numeric padding value, so the two directions are not called with the same padding
   * argument.
   */
  public String shortToString(short value, String fmt, boolean leftJustify, String paddingStr);
  public String intToString(int value, String fmt, boolean leftJustify, String paddingStr);
  public String floatToString(float value, String fmt, boolean leftJustify, String paddingStr);
  public String longToString(long value, String fmt, boolean leftJustify, String paddingStr);
  public String doubleToString(double value, String fmt, boolean leftJustify, String paddingStr);
  
  public short stringToShort(String value, String fmt, boolean leftJustify, int padding);
  public int stringToInt(String value, String fmt, boolean leftJustify, int padding);
  public long stringToLong(String value, String fmt, boolean leftJustify, long padding);
  /**
   * Padding here is a double, the same type stringToDouble uses, not a float.
   */
  public float stringToFloat(String value, String fmt, boolean leftJustify, double padding);
  public double stringToDouble(String value, String fmt, boolean leftJustify, double padding);
  
  public Date stringToDate(String value, String fmt, boolean leftJustify, String paddingStr);
  public java.sql.Date stringToSQLDate(String value, String fmt, boolean leftJustify, String paddingStr);
  /**
   * This returns the com.cyvonor.otd.xsd.datatype DateTime, while dateToString below accepts the
   * com.cyvonor.runtime.dt types, so the two directions do not work on the same class.
   */
  public DateTime stringToDateTime(String value, String fmt, boolean leftJustify, String paddingStr);
  public Date2001 stringToDate2001(String value, String fmt, boolean leftJustify, String paddingStr);
  public Timestamp stringToTimestamp(String value, String fmt, boolean leftJustify, String paddingStr);
  /**
   * java.sql.Date and Timestamp both extend java.util.Date, so values from stringToSQLDate and
   * stringToTimestamp are turned back into strings through this overload.
   */
  public java.lang.String dateToString(Date value, String fmt, boolean leftJustify, String paddingStr);
  /**
   * The overload is picked at compile time from the argument's declared type.
   */
  public java.lang.String dateToString(com.cyvonor.runtime.dt.DateTime value, String fmt, boolean leftJustify, String paddingStr);
  public java.lang.String dateToString(com.cyvonor.runtime.dt.Date value, String fmt, boolean leftJustify, String paddingStr);
  public java.lang.String byteArrayToString(byte[] value, String fmt, boolean leftJustify, String paddingStr);
  
  public byte[] stringToByteArray(String value, String fmt, boolean leftJustify, String paddingStr);
  
  public String bigDecimalToString(BigDecimal value, String fmt, boolean leftJustify, String paddingStr);
  public String bigIntegerToString(BigInteger value, String fmt, boolean leftJustify, String paddingStr);
  
  public BigDecimal stringToBigDecimal(String value, String fmt, boolean leftJustify, String paddingStr);
  public BigInteger stringToBigInteger(String value, String fmt, boolean leftJustify, String paddingStr);
}
