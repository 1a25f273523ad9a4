/*
 * Holds the text put in front of class names when loggers are obtained.
 */
package com.cyvonor.connector.ejbadapter;

public class LoggingPrefix {

    public static final String PREFIX = "STC.eWay.Ejb.";     

}
