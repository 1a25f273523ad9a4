package com.cyvonor.configuration;

/**
 * A schedule by calendar fields (-1 when not set) and a period kind. Its value is the start date.
 */
public interface ICalendarSchedule extends IParameter {

  /**
   * Each calendar field holds -1 when not set. The factory never stores "-1" read from a file, so
   * an absent or "-1" attribute keeps the current value.
   */
  short getDayOfWeek();

  void setDayOfWeek(short day);

  short getDefaultDayOfWeek();

  void setDefaultDayOfWeek(short day);

  short getNthDayOfWeek();

  void setNthDayOfWeek(short n);

  short getDefaultNthDayOfWeek();

  void setDefaultNthDayOfWeek(short n);

  short getNthDayOfMonth();

  void setNthDayOfMonth(short n);

  short getDefaultNthDayOfMonth();

  void setDefaultNthDayOfMonth(short n);

  short getMonth();

  void setMonth(short month);

  short getDefaultMonth();

  void setDefaultMonth(short month);

  /**
   * The period is a short code. getPeriod(String) and getPeriodType convert between the code and
   * its name.
   */
  short getPeriod();

  void setPeriod(short period);

  short getDefaultPeriod();

  void setDefaultPeriod(short period);

  /**
   * @return The period code of a period name, or -1 for an unknown name.
   */
  short getPeriod(String name);

  /**
   * @return The period name of a period code.
   */
  String getPeriodType(short period);
}
