package com.cyvonor.otd.runtime;

import java.io.IOException;

/**
 * The input an OTD unmarshals from, read byte by byte.
 */
public interface OtdInputStream
{

/**
 * @return the next byte (0-255), or -1 at the end of the input
 */
public int read() throws IOException;

}
