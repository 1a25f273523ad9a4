package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class provides API to read primitive types, or a string, or
 * an array or arrays list of a byte type or a string type.
 */

public class DataInputImpl implements DataInput
{
  /**
   * Version information for this code.
   * This information is used by the code that uses this version.
   */
  private static final int version = 1;

  /**
   * Internal <code>Logger</code> object that used for logging
   * the internal activities.
   */
  private Logger logger = LogFactory.getLogger( "STC.eWay.framework.persistence." +
                                               getClass().getName());

  /**
   * <code>DataInputStream</code> object that this instance
   * decorates.
   */
  private DataInputStream dis;

  /**
   * Creates a <code>DataInputImpl</code> that uses
   * the specified <code>initDis</code> as its source.
   *
   * @param initDis
   *        the <code>DataInputStream</code> that will be
   *        used as the <em>source</em>.
   */
  public DataInputImpl( DataInputStream initDis)
  {
    // Every read is delegated to this stream. The composite reads below consume exactly the
    // layouts DataOutputImpl writes, so reads must follow the same order as the writes.
    this.dis = initDis;
  }

  // Delegation methods starts here

  /**
   * Reads <code>boolean</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a <code>boolean</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public boolean readBoolean() throws java.io.IOException
  {
    return dis.readBoolean();
  }

  /**
   * Reads <code>byte</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a <code>byte</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public byte readByte() throws java.io.IOException
  {
    return dis.readByte();
  }

  /**
   * Reads <code>char</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a <code>char</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public char readChar() throws java.io.IOException
  {
    return dis.readChar();
  }

  /**
   * Reads <code>double</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a <code>double</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public double readDouble() throws java.io.IOException
  {
    return dis.readDouble();
  }

  /**
   * Reads <code>float</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a <code>float</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public float readFloat() throws java.io.IOException
  {
    return dis.readFloat();
  }

  /**
   * Reads [b.length] bytes from this instance's
   * <code>DataInputStream</code> into an array of bytes.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void readFully( byte[] b) throws java.io.IOException
  {
    dis.readFully( b);
  }

  /**
   * Reads <code>len</code> bytes from this instance's
   * <code>DataInputStream</code> into an array of bytes.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void readFully( byte[] b, int off, int len) throws java.io.IOException
  {
    dis.readFully( b, off, len);
  }

  /**
   * Reads <code>int</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  an <code>int</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public int readInt() throws java.io.IOException
  {
    return dis.readInt();
  }

  /**
   * Not-supported operation. Please use
   * <code>readUTF</code> instead.
   *
   * @return none.
   *
   * @exception java.io.IOException
   *            always, since this operation is not supported.
   */
  public String readLine() throws java.io.IOException
  {
    // Always throws, whatever the stream holds. Text is expected as length-prefixed UTF written by
    // writeUTF or writeString.
    throw new java.io.IOException( "Unsupported operation. Please use readUTF() instead.");
  }

  /**
   * Reads <code>long</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  an <code>long</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public long readLong() throws java.io.IOException
  {
    return dis.readLong();
  }

  /**
   * Reads <code>short</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a <code>short</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public short readShort() throws java.io.IOException
  {
    return dis.readShort();
  }

  /**
   * Reads a UTF-8 encoded <code>String</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  a UTF-8 encoded <code>String</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public String readUTF() throws java.io.IOException
  {
    return dis.readUTF();
  }

  /**
   * Reads an unsigned byte from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  an unsigned byte from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public int readUnsignedByte() throws java.io.IOException
  {
    return dis.readUnsignedByte();
  }

  /**
   * Reads an unsigned <code>short</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @return  an unsigned <code>short</code> from this instance's
   *          <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public int readUnsignedShort() throws java.io.IOException
  {
    return dis.readUnsignedShort();
  }

  /**
   * Skips the specified number <code>n</code> from this instance's
   * <code>DataInputStream</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public int skipBytes( int n) throws java.io.IOException
  {
    return dis.skipBytes( n);
  }

  // Delegation methods ends here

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
  public ArrayList readArrayList( String className) throws java.io.IOException
  {
    Class cl = null;
    try
    {
      // The element class is resolved through the thread's context class loader before anything is
      // read. A ClassNotFoundException therefore leaves the stream untouched and surfaces as an
      // IOException with the same message.
      cl = Thread.currentThread().getContextClassLoader().loadClass( className);
    }
    catch ( ClassNotFoundException cnfe)
    {
      logger.error( cnfe.getMessage(), cnfe);
      throw new java.io.IOException( cnfe.getMessage());
    }
    // Each composite record opens with a 4-byte version that must equal this class's version, 1.
    // Any other value is rejected after only those 4 bytes are consumed.
    int tmpVersion = dis.readInt();
    if ( tmpVersion == version)
    {
      // A size of -1 marks a list that was null when written and yields null. A size of 0 yields
      // an empty list with no further bytes read.
      int size = dis.readInt();
      ArrayList al = null;
      if ( size != -1)
      {
        al = new ArrayList( size);
      }
      // The element encoding is chosen from className, not from the stream. It must name the kind
      // of element the writer found first in the list, or the bytes that follow are misread.
      if ( size > 0)
      {
        int i = 0;
        // PersistableData is tested first, as on the writing side. Each element is created through
        // the class's no-argument constructor and then restores its own fields from this reader,
        // in the order its persist method wrote them.
        if ( PersistableData.class.isAssignableFrom( cl))
        {
          PersistableData pd = null;
          try
          {
            for ( i = 0; i < size; i++)
            {
              pd = (PersistableData) cl.newInstance();
              pd.restore( this);
              al.add( pd);
            }
          }
          catch ( Exception ex)
          {
            // Any failure aborts the whole list. The index of the failing item is logged, the
            // items read so far are dropped, and the stream is left part-way through the record.
            logger.error( "Item " + i + ex.getMessage(), ex);
            throw new java.io.IOException( ex.getMessage());
          }
        }
        else
        {
          if ( String.class.getName().equals( className))
          {
            try
            {
              for ( i = 0; i < size; i++)
              {
                // String elements are full writeString records, each with its own version and null
                // flag, so null entries come back as null.
                al.add( readString());
              }
            }
            catch ( Exception ex)
            {
              logger.error( "Item " + i + ex.getMessage(), ex);
              throw new java.io.IOException( ex.getMessage());
            }
          }
          else
          {
            if ( Boolean.class.getName().equals( className))
            {
              try
              {
                for ( i = 0; i < size; i++)
                {
                  // From here on, elements are bare primitives with no per-element header: 1 byte
                  // per Boolean or Byte, 2 per Character, 8 per Double, and 4 per Float or
                  // Integer.
                  al.add( Boolean.valueOf( readBoolean()));
                }
              }
              catch ( Exception ex)
              {
                logger.error( "Item " + i + ex.getMessage(), ex);
                throw new java.io.IOException( ex.getMessage());
              }
            }
            else
            {
              if ( Byte.class.getName().equals( className))
              {
                try
                {
                  for ( i = 0; i < size; i++)
                  {
                    al.add( Byte.valueOf( readByte()));
                  }
                }
                catch ( Exception ex)
                {
                  logger.error( "Item " + i + ex.getMessage(), ex);
                  throw new java.io.IOException( ex.getMessage());
                }
              }
              else
              {
                if ( Character.class.getName().equals( className))
                {
                  try
                  {
                    for ( i = 0; i < size; i++)
                    {
                      al.add( Character.valueOf( readChar()));
                    }
                  }
                  catch ( Exception ex)
                  {
                    logger.error( "Item " + i + ex.getMessage(), ex);
                    throw new java.io.IOException( ex.getMessage());
                  }
                }
                else
                {
                  if ( Double.class.getName().equals( className))
                  {
                    try
                    {
                      for ( i = 0; i < size; i++)
                      {
                        al.add( Double.valueOf( readDouble()));
                      }
                    }
                    catch ( Exception ex)
                    {
                      logger.error( "Item " + i + ex.getMessage(), ex);
                      throw new java.io.IOException( ex.getMessage());
                    }
                  }
                  else
                  {
                    if ( Float.class.getName().equals( className))
                    {
                      try
                      {
                        for ( i = 0; i < size; i++)
                        {
                          al.add( Float.valueOf( readFloat()));
                        }
                      }
                      catch ( Exception ex)
                      {
                        logger.error( "Item " + i + ex.getMessage(), ex);
                        throw new java.io.IOException( ex.getMessage());
                      }
                    }
                    else
                    {
                      if ( Integer.class.getName().equals( className))
                      {
                        try
                        {
                          for ( i = 0; i < size; i++)
                          {
                            al.add( Integer.valueOf( readInt()));
                          }
                        }
                        catch ( Exception ex)
                        {
                          logger.error( "Item " + i + ex.getMessage(), ex);
                          throw new java.io.IOException( ex.getMessage());
                        }
                      }
                      else
                      {
                        // Reached only when size is greater than zero. An empty list of an
                        // unsupported class comes back as an empty list without error.
                        String msg = "The requested type " + cl.getName() + " is not supported.";
                        logger.error( msg);
                        throw new java.io.IOException( msg);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      return al;
    }
    else
    {
      throw new java.io.IOException( "Unknown object version = " + tmpVersion);
    }
  }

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
  public byte[] readByteArray() throws java.io.IOException
  {
    int tmpVersion = dis.readInt();
    if ( tmpVersion == version)
    {
      int size = dis.readInt();
      byte[] ba = null;
      // A size of -1 gives null, and 0 gives an empty array with no payload read.
      if ( size != -1)
      {
        ba = new byte[size];
        if ( size > 0)
        {
          // All size bytes are read, over as many reads as the stream needs; a stream that ends
          // first gives an EOFException.
          dis.readFully( ba);
        }
      }
      return ba;
    }
    else
    {
      throw new java.io.IOException( "Unknown object version = " + tmpVersion);
    }
  }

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
  public String readString() throws java.io.IOException
  {
    int tmpVersion = dis.readInt();
    if ( tmpVersion == version)
    {
      // Layout is the version, a presence flag, then the modified UTF-8 text with its 2-byte
      // length. For example, "ab" takes 4 + 1 + 2 + 2 = 9 bytes and null takes 5.
      boolean hasIt = dis.readBoolean();
      String str = null;
      if ( hasIt)
      {
        str = dis.readUTF();
      }
      return str;
    }
    else
    {
      throw new java.io.IOException( "Unknown object version = " + tmpVersion);
    }
  }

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
  public Properties readStringProperties() throws java.io.IOException
  {
    int tmpVersion = dis.readInt();
    if ( tmpVersion == version)
    {
      // A size of -1 gives null; otherwise that many key/value pairs follow.
      int size = dis.readInt();
      Properties props = null;
      if ( size != -1)
      {
        props = new Properties();
        if ( size > 0)
        {
          for ( int i = 0; i < size; i++)
          {
            // The key record is read before the value record, matching the writer. A value the
            // writer stored as null (it was not a String) is left out, as Properties refuses null.
            String key = readString();
            String value = readString();
            if ( value != null)
              props.setProperty( key, value);
          }
        }
      }
      return props;
    }
    else
    {
      throw new java.io.IOException( "Unknown object version = " + tmpVersion);
    }
  }
}
