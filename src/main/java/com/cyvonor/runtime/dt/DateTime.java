package com.cyvonor.runtime.dt;

/**
 * A run-time date and time value, held as the instant it stands for.
 */
public class DateTime implements java.io.Serializable {

    private final java.util.Date mDate;

    public DateTime(java.util.Date date) {
        mDate = date;
    }

    public java.util.Date getDate() {
        return mDate;
    }

    public String toString() {
        // As in Date, a null value gives the text "null" rather than an exception.
        return String.valueOf(mDate);
    }
}
