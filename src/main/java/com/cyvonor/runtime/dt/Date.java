package com.cyvonor.runtime.dt;

/**
 * A run-time calendar date value, held as the instant it stands for.
 */
public class Date implements java.io.Serializable {

    private final java.util.Date mDate;

    public Date(java.util.Date date) {
        mDate = date;
    }

    public java.util.Date getDate() {
        return mDate;
    }

    public String toString() {
        return String.valueOf(mDate);
    }
}
