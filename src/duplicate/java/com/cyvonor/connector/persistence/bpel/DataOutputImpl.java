/*
 * Writes values to a DataOutputStream in the layout DataInputImpl reads. Primitive writes pass
 * straight through. Strings, byte arrays, string properties and array lists are each prefixed with
 * the int format version 1, then a presence flag or a count, with -1 for a null value.
 * writeArrayList and writeStringProperties build on writeString and the primitive writers, and
 * each PersistableData element gets this object in persist, so nested objects write into the same
 * stream. No type tags are written, so the reader must ask for the same kinds of values in the
 * same order.
 */
package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class is an implementation of DataOutput
 */
public class DataOutputImpl implements DataOutput {
    
    /**
     * Must equal the version DataInputImpl expects, or every composite value written here is
     * refused on read.
     */
    private static final int version = 1;
    private Logger logger = 
        LogFactory.getLogger("STC.eWay.framework.persistence." + 
                             getClass().getName());
    /**
     * Shared by all write methods; nothing here flushes or closes it, which is left to the owner
     * of the stream.
     */
    private DataOutputStream dos;

    public DataOutputImpl(DataOutputStream initDos) {
        dos = initDos;
    }
    
    public void write(byte[] b) throws IOException {
        dos.write(b);
    }

    public void write(int b) throws IOException {
        dos.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        dos.write(b, off, len);
    }

    public void writeBoolean(boolean v) throws IOException {
        dos.writeBoolean(v);
    }

    public void writeByte(int v) throws IOException {
        dos.writeByte(v);
    }

    /**
     * Refused so that text goes only through writeUTF or writeString, the forms DataInputImpl can
     * read back.
     */
    public void writeBytes(String s) throws IOException {
        throw new IOException("Unsupported operation. Please use writeUTF() instead.");
    }

    public void writeChar(int v) throws IOException {
        dos.writeChar(v);
    }

    public void writeChars(String s) throws IOException {
        throw new IOException("Unsupported operation. Please use writeUTF() instead.");
    }

    public void writeDouble(double v) throws IOException {
        dos.writeDouble(v);
    }

    public void writeFloat(float v) throws IOException {
        dos.writeFloat(v);
    }

    public void writeInt(int v) throws IOException {
        dos.writeInt(v);
    }

    public void writeLong(long v) throws IOException {
        dos.writeLong(v);
    }

    public void writeShort(int v) throws IOException {
        dos.writeShort(v);
    }

    public void writeUTF(String str) throws IOException {
        dos.writeUTF(str);
    }

    /**
     * The version is written even for a null list, so null costs 8 bytes: the int 1, then -1.
     * Example: a list holding the Integers 5 and 7 gives the ints 1, 2, 5, 7, 16 bytes in all.
     */
    public void writeArrayList(ArrayList al) throws IOException {
        dos.writeInt(version);
        if (al != null) {
            // Only shrinks the capacity of the caller's list; contents and order are unchanged.
            al.trimToSize();
            int size = al.size();
            dos.writeInt(size);
            // An empty list writes no element data and no type, which is why the reader takes the
            // class name from its caller and not from the stream.
            if (size == 0) {
                return;
            }
            Object testElement = al.get(0); // Get the first element to decide on the type.
            // The first element's type fixes the branch and every later element is cast to it, so
            // a mixed list throws ClassCastException part way, after earlier elements were
            // written.
            if (testElement instanceof PersistableData) {
                PersistableData pd = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        pd = (PersistableData)al.get(i);
                        pd.persist(this);
                    }
                } catch (ClassCastException cce) {
                    // ClassCastException is logged with its index and rethrown unchanged; any
                    // other failure becomes an IOException keeping only the message.
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " does not implement " + PersistableData.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof String) {
                String str = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        str = (String)al.get(i);
                        // A null element is written as an absent string and reads back as null.
                        writeString(str);
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + String.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof Boolean) {
                Boolean aBool = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        aBool = (Boolean)al.get(i);
                        writeBoolean(aBool.booleanValue());
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + Boolean.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof Byte) {
                Byte aByte = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        aByte = (Byte)al.get(i);
                        writeByte(aByte.byteValue());
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + Byte.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof Character) {
                Character aChar = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        aChar = (Character)al.get(i);
                        writeChar(aChar.charValue());
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + Character.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof Double) {
                Double aDouble = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        aDouble = (Double)al.get(i);
                        writeDouble(aDouble.doubleValue());
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + Double.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof Float) {
                Float aFloat = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        aFloat = (Float)al.get(i);
                        writeFloat(aFloat.floatValue());
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + Float.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else if (testElement instanceof Integer) {
                Integer aInt = null;
                int i = 0;
                try {
                    for (; i < size; i++) {
                        aInt = (Integer)al.get(i);
                        writeInt(aInt.intValue());
                    }
                } catch (ClassCastException cce) {
                    logger.error("The elment " + i + " of this ArrayList " + al.get(i).getClass().getName() + " is not " + Integer.class.getName() + " as expected.", cce);
                    throw cce;
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    throw new IOException(ex.getMessage());
                }
            } else {
                String msg = "The element type is not supported " + testElement.getClass().getName();
                logger.error(msg);
                throw new IOException(msg);
            }
        } else {
            dos.writeInt(-1);
        }
    }

    public void writeByteArray(byte[] ba) throws IOException {
        dos.writeInt(version);
        if (ba != null) {
            // The length goes first so the reader can allocate the array and read exactly that
            // many bytes.
            dos.writeInt(ba.length);
            dos.write(ba);
        } else {
            dos.writeInt(-1);
        }
    }

    public void writeString(String str) throws IOException {
        dos.writeInt(version);
        if (str != null) {
            // Example: "ab" is written as the int 1, the flag true, the two-byte length 2 and the
            // two bytes, 9 bytes in all; null is the int 1 and false, 5 bytes.
            dos.writeBoolean(true);
            dos.writeUTF(str);
        } else {
            dos.writeBoolean(false);
        }
    }

    public void writeStringProperties(Properties props) throws IOException {
        dos.writeInt(version);
        if (props != null) {
            // size counts the entries of this table itself, not its defaults, and keys walks those
            // same entries, so the count matches the pairs written.
            int size = props.size();
            dos.writeInt(size);
            Enumeration en = props.keys();
            String key = null;
            String value = null;
            while (en.hasMoreElements()) {
                // Every key must be a String or this cast throws ClassCastException.
                key = (String)en.nextElement();
                // getProperty may return null, for instance for a value that is not a String; that
                // null is written as an absent string, which the reader then skips.
                value = props.getProperty(key);
                writeString(key);
                writeString(value);
            }
        } else {
            dos.writeInt(-1);
        }
    }
    
}
