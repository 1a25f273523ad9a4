package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * Each string constant pairs with the int of the same stem, for example "out-in" with OUT_IN,
 * which is 2.
 */
public interface Pattern extends Serializable {
	public static final String IN_STR = "in";
	public static final String OUT_STR = "out";
	public static final String OUT_IN_STR = "out-in";
	public static final int IN = 0;
	public static final int OUT = 1;
	/**
	 * intValue returns one of these three ints, so the values 0 to 2 must stay distinct.
	 */
	public static final int OUT_IN = 2;
	/**
	 * @return a constant corresponding to IN, OUT, or OUT_IN.
	 */
	public int intValue();
}
