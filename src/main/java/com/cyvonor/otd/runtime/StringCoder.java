package com.cyvonor.otd.runtime;

/**
 * Converts between text and bytes in one character encoding.
 */
public interface StringCoder
{

/**
 * decode(encode(text)) gives text back only for characters the encoding can represent.
 */
public byte[] encode ( String text );

public String decode ( byte[] data );

}
