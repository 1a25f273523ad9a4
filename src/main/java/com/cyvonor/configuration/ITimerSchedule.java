package com.cyvonor.configuration;

/**
 * A schedule that fires after a delay and then every period (milliseconds; -1 when not set). Its
 * value is the start date.
 */
public interface ITimerSchedule extends IParameter {

  long getDelay();

  void setDelay(long delay);

  long getDefaultDelay();

  void setDefaultDelay(long delay);

  /**
   * Milliseconds between firings, like the delay. Both stay at -1 while not set.
   */
  long getPeriod();

  void setPeriod(long period);

  long getDefaultPeriod();

  void setDefaultPeriod(long period);
}
