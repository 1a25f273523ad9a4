package com.cyvonor.connector.persistence.bpel;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This interface enables writing primitives data
 * to output backing store(s).
 */

public interface DataOutput extends java.io.DataOutput
{
  /**
   * Writes an <code>ArrayList</code> to the output backing store(s).
   * The <code>ArrayList</code> can only contain objects that implement
   * <code>PersistableData</code> interface or
   * <code>java.lang.String</code> objects.
   * <br>OR<br>
   * The <code>ArrayList</code> can only contain objects that are one of
   * the following types: <code>java.lang.Boolean</code>,
   * <code>java.lang.Byte</code>, <code>java.lang.Character</code>,
   * <code>java.lang.Double</code>, <code>java.lang.Float</code>,
   * or <code>java.lang.Integer</code>.
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @param al
   *        the <code>ArrayList</code> to be persisted.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeArrayList( ArrayList al) throws java.io.IOException;

  /**
   * Writes a byte array to the output backing store(s).
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeByteArray( byte[] ba) throws java.io.IOException;

  /**
   * Writes a String to the output backing store(s).
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeString( String str) throws java.io.IOException;

  /**
   * Writes a <code>Properties</code> to the output backing store(s).
   * The property keys and values must be of <code>java.lang.String</code> types;
   * otherwise, the persisted properties cannot be restored.
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeStringProperties( Properties props) throws java.io.IOException;
}
