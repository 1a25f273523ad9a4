/*
 * Extends java.util.Date with one fixed text form, yyyy-MM-dd HH:mm:ss, which the String
 * constructor parses and toString prints, both through one shared formatter.
 */
package com.cyvonor.repository.persistence.client;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Date extends java.util.Date {

	static final String RCS_ID = "$Id: Date.java,v 1.11 2003/04/24 22:32:12 asmith Exp $";

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private static DateFormat parser = new SimpleDateFormat(DATE_FORMAT);

	public Date() {
		
		super();
		
	}
	
	public Date(long date) {
		
		super(date);
		
	}

	public Date(String date) {
		super();
		try {
			// SimpleDateFormat is not thread-safe, so each parse and format locks the shared
			// instance.
			synchronized (parser) {
				setTime(parser.parse(date).getTime());
			}
		} catch (ParseException ex) {
			// The ParseException is not passed on as the cause.
			throw new IllegalArgumentException("Invalid date");
		}
	}

	public String toString() {
		synchronized (parser) {
			return parser.format(this);
		}
	}

}
