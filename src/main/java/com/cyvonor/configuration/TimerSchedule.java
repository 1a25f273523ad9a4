/*
 * Holds a timer schedule parameter of type code 4 whose value is a Date, plus delay and period
 * settings, each with a separate default.
 */
package com.cyvonor.configuration;

import java.util.Date;

/**
 * A timer schedule parameter; its value is the start Date.
 */
public class TimerSchedule extends Parameter implements ITimerSchedule {

  /**
   * All four start at -1 until set, and the writers output them as they are, so an unset one is
   * written as -1.
   */
  private long delay = -1;
  private long defaultDelay = -1;
  private long period = -1;
  private long defaultPeriod = -1;

  public TimerSchedule(String name) {
    super(name, (short) 4);
  }

  public Class getValueClass() {
    return Date.class;
  }

  public long getDelay() {
    return delay;
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public long getDefaultDelay() {
    return defaultDelay;
  }

  public void setDefaultDelay(long delay) {
    this.defaultDelay = delay;
  }

  public long getPeriod() {
    return period;
  }

  public void setPeriod(long period) {
    this.period = period;
  }

  public long getDefaultPeriod() {
    return defaultPeriod;
  }

  public void setDefaultPeriod(long period) {
    this.defaultPeriod = period;
  }
}
