package com.cyvonor.connector.persistence.bpel;

import java.util.ArrayList;
import java.util.Properties;

/**
 * This interface enables reading primitives data
 * from input backing store(s).
 */

public interface DataInput extends java.io.DataInput
{
  /**
   * Reads an <code>ArrayList</code> object that is persisted
   * earlier via <code>DataOutput.writeArrayList(ArrayList)</code>.
   *
   * <p><em>Enables runtime restores.</em>
   *
   * @param className
   *        the class name of the objects that will be kept by the
   *        restored <code>ArrayList</code>.
   *
   * @return the restored <code>ArrayList</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public ArrayList readArrayList( String className) throws java.io.IOException;

  /**
   * Reads a byte array object that is persisted
   * earlier via <code>DataOutput.writeByteArray(byte[])</code>.
   *
   * <p><em>Enables runtime restores.</em>
   *
   * @return the restored byte array.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public byte[] readByteArray() throws java.io.IOException;

  /**
   * Reads a String object that is persisted
   * earlier via <code>DataOutput.writeString(String)</code>.
   *
   * <p><em>Enables runtime restores.</em>
   *
   * @return the restored String.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public String readString() throws java.io.IOException;

  /**
   * Reads a <code>Properties</code> object that is persisted
   * earlier via <code>DataOutput.writeStringProperties(Properties)</code>.
   *
   * <p><em>Enables runtime restores.</em>
   *
   * @return the restored Properties.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public Properties readStringProperties() throws java.io.IOException;
}
