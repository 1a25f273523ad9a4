package com.cyvonor.otd.runtime;

import java.io.IOException;

/**
 * The root of an OTD that can be filled from a message: from an OtdInputStream, a byte array or
 * text. reset() clears what the last unmarshal filled in.
 */
public interface OtdRoot2
{

/**
 * OtdDiagnostic calls this before each unmarshal only when -R is given.
 */
public void reset();

public void unmarshal ( OtdInputStream in ) throws IOException;

public void unmarshalFromBytes ( byte[] data ) throws IOException;

public void unmarshalFromString ( String text ) throws IOException;

}
