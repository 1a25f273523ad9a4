package com.cyvonor.otd.xsd.datatype;

/**
 * An XML Schema (2001) date value, held as the instant it stands for.
 */
public class Date2001 implements java.io.Serializable {

    private final java.util.Date mDate;

    public Date2001(java.util.Date date) {
        mDate = date;
    }

    public java.util.Date getDate() {
        return mDate;
    }

    public String toString() {
        // A null date prints as "null" because String.valueOf does not throw on null.
        return String.valueOf(mDate);
    }
}
