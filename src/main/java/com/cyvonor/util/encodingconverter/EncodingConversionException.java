/*
 * Signals a failed conversion, such as a bad length or character size, an unmapped or incomplete
 * character, or a missing table.
 */
package com.cyvonor.util.encodingconverter;

/** Thrown when an encoding conversion fails.
 */
public class EncodingConversionException extends Exception {

	public EncodingConversionException() {
	}

	public EncodingConversionException(String message) {
		super(message);
	}

	public EncodingConversionException(Throwable cause) {
		super(cause);
	}

	public EncodingConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
