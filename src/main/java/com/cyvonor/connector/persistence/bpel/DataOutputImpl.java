package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class provides API to write primitive types, or a string, or
 * an array or arrays list of a byte type or a string type.
 */

public class DataOutputImpl implements DataOutput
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
   * <code>DataOutputStream</code> object that this instance
   * decorates.
   */
  private DataOutputStream dos;

  /**
   * Creates an <code>DataOutputImpl</code> that uses
   * the specified <code>initDos</code> as its underlying implementation.
   *
   * @param initDos
   *        the <code>DataOutputStream</code> that will be
   *        used as the underlying implementation.
   */
  public DataOutputImpl( DataOutputStream initDos)
  {
    // All writes go to this stream. The composite writes below emit exactly the layouts
    // DataInputImpl reads back.
    this.dos = initDos;
  }

  // Delegation methods starts here

  /**
   * Writes the contents of the specified <var>b</var> byte
   * to this instance's underlying implementation.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void write( byte[] b) throws java.io.IOException
  {
    dos.write( b);
  }

  /**
   * Writes the specified <var>b</var> byte
   * to this instance's underlying implementation.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void write( int b) throws java.io.IOException
  {
    dos.write( b);
  }

  /**
   * Writes <var>len</var> bytes from the specified byte array
   * starting at offset <var>off</var> to this instance's
   * underlying implementation.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void write( byte[] b, int off, int len) throws java.io.IOException
  {
    dos.write( b, off, len);
  }

  /**
   * Writes a byte to this instance's
   * underlying implementation as a
   * 1-byte value. The value <code>true</code>
   * is written out as the value
   * <code>(byte)1</code>; the value <code>false</code>
   * is written out as the value <code>(byte)0</code>.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeBoolean( boolean v) throws java.io.IOException
  {
    dos.writeBoolean( v);
  }

  /**
   * Writes a <code>byte</code> to this instance's
   * underlying implementation as a
   * 1-byte value.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeByte( int v) throws java.io.IOException
  {
    dos.writeByte( v);
  }

  /**
   * Not-supported operation. Please use
   * <code>writeUTF</code> instead.
   *
   * @exception java.io.IOException
   *            always, since this operation is not supported.
   */
  public void writeBytes( String s) throws java.io.IOException
  {
    // Always throws. Strings go through writeUTF or writeString so they carry a length prefix the
    // reader can use.
    throw new java.io.IOException( "Unsupported operation. Please use writeUTF() instead.");
  }

  /**
   * Writes a <code>char</code> to this instance's
   * underlying implementation as a 2-byte value
   * in the same manner as the
   * <code>writeChar</code> method of the
   * <code>java.io.DataOutput</code> interface.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeChar( int v) throws java.io.IOException
  {
    dos.writeChar( v);
  }

  /**
   * Not-supported operation. Please use
   * <code>writeUTF</code> instead.
   *
   * @exception java.io.IOException
   *            always, since this operation is not supported.
   */
  public void writeChars( String s) throws java.io.IOException
  {
    // Always throws, for the same reason as writeBytes.
    throw new java.io.IOException( "Unsupported operation. Please use writeUTF() instead.");
  }

  /**
   * Writes a <code>double</code> to this instance's
   * underlying implementation as a 8-byte value
   * in the same manner as the
   * <code>writeDouble</code> method of the
   * <code>java.io.DataOutput</code> interface.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeDouble( double v) throws java.io.IOException
  {
    dos.writeDouble( v);
  }

  /**
   * Writes a <code>float</code> to this instance's
   * underlying implementation as a 4-byte value
   * in the same manner as the
   * <code>writeFloat</code> method of the
   * <code>java.io.DataOutput</code> interface. The write floating-point
   * methods also support writing NaN values and Infinity values.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeFloat( float v) throws java.io.IOException
  {
    dos.writeFloat( v);
  }

  /**
   * Writes an <code>int</code> to this instance's
   * underlying implementation as a 4-byte value
   * in the same manner as the
   * <code>writeInt</code> method of the
   * <code>java.io.DataOutput</code> interface.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeInt( int v) throws java.io.IOException
  {
    dos.writeInt( v);
  }

  /**
   * Writes a <code>long</code> to this instance's
   * underlying implementation as a 8-byte value
   * in the same manner as the
   * <code>writeLong</code> method of the
   * <code>java.io.DataOutput</code> interface.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeLong( long v) throws java.io.IOException
  {
    dos.writeLong( v);
  }

  /**
   * Writes a <code>short</code> to this instance's
   * underlying implementation as a 2-byte value
   * in the same manner as the
   * <code>writeShort</code> method of the
   * <code>java.io.DataOutput</code> interface.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeShort( int v) throws java.io.IOException
  {
    dos.writeShort( v);
  }

  /**
   * Writes a UTF-8 encoded <code>String</code> to this instance's
   * underlying implementation
   * in the same manner as the
   * <code>writeUTF</code> method of the
   * <code>java.io.DataOutput</code> interface.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeUTF( String str) throws java.io.IOException
  {
    dos.writeUTF( str);
  }

  // Delegation methods ends here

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
  public void writeArrayList( ArrayList al) throws java.io.IOException
  {
    // The version is written first even for a null list, so the reader can check it before looking
    // at the size.
    dos.writeInt( version);
    if ( al != null)
    {
      // Shrinks the capacity of the caller's list as a side effect; its contents and order stay
      // the same.
      al.trimToSize();
      int size = al.size();
      // The size is written before the element type is checked. An unsupported type therefore
      // still leaves the version and size in the stream when the IOException is thrown.
      dos.writeInt( size);
      // An empty list carries no type information, and the reader relies on the class name it is
      // given.
      if ( size == 0)
      {
        return;
      }
      // The first element picks one encoding for the whole list. Every later element must be of
      // the same kind, or the cast in its loop fails.
      Object testElement = al.get( 0);
      // The branch order mirrors DataInputImpl, which also tests PersistableData before the
      // wrapper types.
      if ( testElement instanceof PersistableData)
      {
        PersistableData pd = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            pd = (PersistableData) al.get( i);
            // Each element writes through this object, so its nested strings and lists get their
            // own headers.
            pd.persist( this);
          }
        }
        catch ( ClassCastException cce)
        {
          // A ClassCastException is logged with the index and actual class of the offending
          // element and rethrown unchanged. Elements before it are already written.
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " does not implement " +
                        PersistableData.class.getName() +
                        " as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          // Other failures, including those thrown by persist, are rethrown as an IOException
          // carrying only the message.
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof String)
      {
        String str = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            // A null element casts without error and is written as an absent string, so it reads
            // back as null.
            str = (String) al.get( i);
            writeString( str);
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.String as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof Boolean)
      {
        Boolean aBool = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            // Wrapper elements are written as bare primitives, with no version or null flag per
            // element. A null element fails on unboxing and ends in the IOException below.
            aBool = (Boolean) al.get( i);
            writeBoolean( aBool.booleanValue());
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.Boolean as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof Byte)
      {
        Byte aByte = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            aByte = (Byte) al.get( i);
            writeByte( aByte.byteValue());
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.Byte as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof Character)
      {
        Character aChar = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            aChar = (Character) al.get( i);
            writeChar( aChar.charValue());
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.Character as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof Double)
      {
        Double aDouble = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            aDouble = (Double) al.get( i);
            writeDouble( aDouble.doubleValue());
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.Double as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof Float)
      {
        Float aFloat = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            aFloat = (Float) al.get( i);
            writeFloat( aFloat.floatValue());
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.Float as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else if ( testElement instanceof Integer)
      {
        Integer aInt = null;
        int i = 0;
        try
        {
          for ( i = 0; i < size; i++)
          {
            aInt = (Integer) al.get( i);
            // For example, the Integer list [5, 7] writes 4 bytes of version, 4 of size and 4 per
            // element, 16 bytes in all.
            writeInt( aInt.intValue());
          }
        }
        catch ( ClassCastException cce)
        {
          logger.error( "The elment " +
                        i +
                        " of this ArrayList " +
                        al.get( i).getClass().getName() +
                        " is not java.lang.Integer as expected.", cce);
          throw cce;
        }
        catch ( Exception ex)
        {
          logger.error( ex.getMessage(), ex);
          throw new java.io.IOException( ex.getMessage());
        }
      }
      else
      {
        String msg = "The element type is not supported " + testElement.getClass().getName();
        logger.error( msg);
        throw new java.io.IOException( msg);
      }
    }
    else
    {
      // A null list is written as size -1 after the version, and the reader returns null for it.
      dos.writeInt( -1);
    }
  }

  /**
   * Writes a byte array to the output backing store(s).
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @param ba
   *        byte array to be written.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeByteArray( byte[] ba) throws java.io.IOException
  {
    dos.writeInt( version);
    if ( ba != null)
    {
      // Length, then raw bytes. {1, 2, 3} writes 4 + 4 + 3 = 11 bytes; an empty array writes 8
      // bytes, and null writes 8 bytes with length -1.
      dos.writeInt( ba.length);
      dos.write( ba);
    }
    else
    {
      dos.writeInt( -1);
    }
  }

  /**
   * Writes a <code>String</code> to the output backing store(s).
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @param str
   *        a String to be persisted.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeString( String str) throws java.io.IOException
  {
    dos.writeInt( version);
    if ( str != null)
    {
      dos.writeBoolean( true);
      // writeUTF rejects text whose encoded form exceeds 65535 bytes with a
      // UTFDataFormatException. By then the version and the presence flag are already written.
      dos.writeUTF( str);
    }
    else
    {
      dos.writeBoolean( false);
    }
  }

  /**
   * Writes a <code>Properties</code> to the output backing store(s).
   * The property keys and values must be of <code>java.lang.String</code> types;
   * otherwise, the persisted properties cannot be restored.
   *
   * <p><em>Enables runtime persistence.</em>
   *
   * @param props
   *        the <code>Properties</code> to be persisted.
   *
   * @exception java.io.IOException
   *            if an I/O error occurs.
   */
  public void writeStringProperties( Properties props) throws java.io.IOException
  {
    dos.writeInt( version);
    if ( props != null)
    {
      // props.size() and props.keys() both cover only this object's own entries, so the count
      // matches the pairs written. Entries reachable only through defaults are not persisted.
      int size = props.size();
      dos.writeInt( size);
      Enumeration en = props.keys();
      String key = null;
      String value = null;
      while ( en.hasMoreElements())
      {
        // A non-String key throws ClassCastException after the version and size are already
        // written.
        key = (String) en.nextElement();
        // getProperty may return null for a non-String value; null is then written as an absent
        // string, and readStringProperties leaves that entry out.
        value = props.getProperty( key);
        // The key is written before the value, the order readStringProperties reads them back.
        // Pairs follow Hashtable enumeration order, not insertion or sorted order.
        writeString( key);
        writeString( value);
      }
    }
    else
    {
      dos.writeInt( -1);
    }
  }
}
