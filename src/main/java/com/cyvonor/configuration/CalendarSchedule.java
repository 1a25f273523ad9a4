/*
 * A calendar-schedule parameter with type code 5 and value class Date, adding five short calendar
 * fields, each with a matching default. All ten fields start at -1, meaning not set, and the
 * setters store any value without a range check. Period codes are indexes into PERIODS:
 * getPeriod(String) maps a name to its code, and getPeriodType maps a code back to its name.
 */
package com.cyvonor.configuration;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * A calendar schedule parameter; its value is the start Date. Fields are -1 when not set.
 */
public class CalendarSchedule extends Parameter implements ICalendarSchedule {

  /**
   * Period names by period code.
   */
  private static final String[] PERIODS = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

  private short dayOfWeek = -1;
  private short defaultDayOfWeek = -1;
  private short nthDayOfWeek = -1;
  private short defaultNthDayOfWeek = -1;
  private short nthDayOfMonth = -1;
  private short defaultNthDayOfMonth = -1;
  private short month = -1;
  private short defaultMonth = -1;
  private short period = -1;
  private short defaultPeriod = -1;

  public CalendarSchedule(String name) {
    // Type code 5 is "calendarSchedule" in IParameter.TYPES.
    super(name, (short) 5);
  }

  public Class getValueClass() {
    return Date.class;
  }

  public short getPeriod(String name) {
    // The match ignores letter case, so "weekly" gives 1; a null or unknown name gives -1.
    for (short i = 0; i < PERIODS.length; i++) {
      if (PERIODS[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return The period name, or the localizable "unknownType" text for a code that names none.
   */
  public String getPeriodType(short period) {
    // The bounds check also sends the unset code -1 to the unknown text.
    if (period >= 0 && period < PERIODS.length) {
      return PERIODS[period];
    }
    // The bundle is looked up on every call; a missing bundle or key throws
    // MissingResourceException.
    return ResourceBundle.getBundle("com/cyvonor/configuration/localizable").getString("unknownType");
  }

  public short getDayOfWeek() {
    return dayOfWeek;
  }

  public void setDayOfWeek(short day) {
    dayOfWeek = day;
  }

  public short getDefaultDayOfWeek() {
    return defaultDayOfWeek;
  }

  public void setDefaultDayOfWeek(short day) {
    defaultDayOfWeek = day;
  }

  public short getNthDayOfWeek() {
    return nthDayOfWeek;
  }

  public void setNthDayOfWeek(short n) {
    nthDayOfWeek = n;
  }

  public short getDefaultNthDayOfWeek() {
    return defaultNthDayOfWeek;
  }

  public void setDefaultNthDayOfWeek(short n) {
    defaultNthDayOfWeek = n;
  }

  public short getNthDayOfMonth() {
    return nthDayOfMonth;
  }

  public void setNthDayOfMonth(short n) {
    nthDayOfMonth = n;
  }

  public short getDefaultNthDayOfMonth() {
    return defaultNthDayOfMonth;
  }

  public void setDefaultNthDayOfMonth(short n) {
    defaultNthDayOfMonth = n;
  }

  public short getMonth() {
    return month;
  }

  public void setMonth(short month) {
    this.month = month;
  }

  public short getDefaultMonth() {
    return defaultMonth;
  }

  public void setDefaultMonth(short month) {
    defaultMonth = month;
  }

  public short getPeriod() {
    return period;
  }

  public void setPeriod(short period) {
    this.period = period;
  }

  public short getDefaultPeriod() {
    return defaultPeriod;
  }

  public void setDefaultPeriod(short period) {
    defaultPeriod = period;
  }
}
