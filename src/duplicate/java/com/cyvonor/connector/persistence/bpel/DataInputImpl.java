/*
 * Reads values back from a DataInputStream in the layout DataOutputImpl writes. Plain primitives
 * pass straight through. Strings, byte arrays, string properties and array lists each start with
 * an int format version that must equal 1, then a presence flag or a count, where -1 stands for
 * null. readArrayList reads elements with this object's own methods and hands this object to each
 * PersistableData element's restore, so nested objects read the same stream in order. The stream
 * has no type tags, so values must be read in the order and with the methods used to write them.
 */
package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class is an implementation of DataInput
 */
public class DataInputImpl implements DataInput {

    /**
     * Format version expected before every composite value; any other value raises IOException
     * naming the version found, and the layout is not guessed.
     */
    private static final int version = 1;
    
    private Logger logger = 
        LogFactory.getLogger("STC.eWay.framework.persistence." + 
                             getClass().getName());
    /**
     * Shared by all read methods; every call consumes bytes from it, so callers must follow the
     * exact order in which the writer produced the values.
     */
    private DataInputStream dis;

    public DataInputImpl(DataInputStream initDis) {
        dis = initDis;
    }

    public boolean readBoolean() throws IOException {
        return dis.readBoolean();
    }

    public byte readByte() throws IOException {
        return dis.readByte();
    }

    public char readChar() throws IOException {
        return dis.readChar();
    }

    public double readDouble() throws IOException {
        return dis.readDouble();
    }

    public float readFloat() throws IOException {
        return dis.readFloat();
    }

    public void readFully(byte[] b) throws IOException {
        dis.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        dis.readFully(b, off, len);
    }

    public int readInt() throws IOException {
        return dis.readInt();
    }

    /**
     * Always fails, so text is read only through readUTF or readString, matching the writer, which
     * likewise rejects writeBytes and writeChars.
     */
    public String readLine() throws IOException {
        throw new IOException("Unsupported operation. Please use readUTF() instead.");
    }

    public long readLong() throws IOException {
        return dis.readLong();
    }

    public short readShort() throws IOException {
        return dis.readShort();
    }

    public String readUTF() throws IOException {
        return dis.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return dis.readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        return dis.readUnsignedShort();
    }

    public int skipBytes(int n) throws IOException {
        return dis.skipBytes(n);
    }

    /**
     * The element type is not on the stream, so the caller must name the class the writer's
     * elements had; for a null or empty list any loadable name gives the same result.
     */
    public ArrayList readArrayList(String className) throws IOException {
        Class cl = null;
        try {
            // The class is resolved through the thread's context class loader before any byte is
            // read, so an unknown name fails without consuming the stream.
            cl = Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException cnfe ) {
            logger.error(cnfe.getMessage(), cnfe);
            throw new IOException(cnfe.getMessage());
        }
        int tmpVersion = dis.readInt();
        if (tmpVersion == version) {
            int size = dis.readInt();
            ArrayList al = null;
            // -1 marks a null list and returns null, 0 gives an empty list. Example: the ints 1,
            // 2, 5, 7 read with className java.lang.Integer give the list [5, 7].
            if (size != -1) {
                // A count below -1 makes this constructor throw IllegalArgumentException.
                al = new ArrayList(size);
                if (size > 0) {
                    int i = 0;
                    // PersistableData is tested first with isAssignableFrom, so any implementing
                    // class qualifies; the wrapper types below match only by exact class name.
                    if (PersistableData.class.isAssignableFrom(cl)) {
                        PersistableData pd = null;
                        try {
                            for (; i < size; i++) {
                                // Each element needs an accessible no-argument constructor;
                                // restore then reads its own fields from this same stream, so a
                                // failure mid-list leaves the stream inside that element.
                                pd = (PersistableData)cl.newInstance();
                                pd.restore(this);
                                al.add(pd);
                            }
                        } catch (Exception ex) {
                            // Any failure, restore errors included, is logged with the element
                            // index and rethrown as an IOException that keeps only the message.
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (String.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                // Each element is a full versioned string with its own flag, so
                                // null elements come back as null.
                                al.add(readString());
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (Boolean.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                al.add(new Boolean(readBoolean()));
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (Byte.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                al.add(new Byte(readByte()));
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (Character.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                al.add(new Character(readChar()));
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (Double.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                al.add(new Double(readDouble()));
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (Float.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                al.add(new Float(readFloat()));
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else if (Integer.class.getName().equals(className)) {
                        try {
                            for (; i < size; i++) {
                                al.add(new Integer(readInt()));
                            }
                        } catch (Exception ex) {
                            logger.error("Item " + i + ex.getMessage(), ex);
                            throw new IOException(ex.getMessage());
                        }
                    } else {
                        String msg = "The requested type " + cl.getName() + " is not supported.";
                        logger.error(msg);
                        throw new IOException(msg);
                    }
                }
            }
            return al;
        } else {
            throw new IOException("Unknown object version = " + tmpVersion);
        }
    }

    public byte[] readByteArray() throws IOException {
        // Layout: version, then the length or -1 for null, then the raw bytes; a length of 0
        // yields an empty array.
        int tmpVersion = dis.readInt();
        if (tmpVersion == version) {
            int size = dis.readInt();
            byte[] ba = null;
            if (size != -1) {
                // A length below -1 makes this allocation throw NegativeArraySizeException.
                ba = new byte[size];
                if (size > 0) {
                    // A single read may return fewer bytes than asked for, even before the stream
                    // ends, so reads are repeated; only an early end of stream is reported as an error.
                    int readSize = 0;
                    while (readSize < size) {
                        int n = dis.read(ba, readSize, size - readSize);
                        if (n < 0) {
                            break;
                        }
                        readSize += n;
                    }
                    if (readSize != size) {
                        throw new IOException("The size read " + size + " does not match the number of bytes available " + readSize);
                    }
                }
            }
            return ba;
        } else {
            throw new IOException("Unknown object version = " + tmpVersion);
        }
    }

    public String readString() throws IOException {
        // Layout: version, a boolean flag, then the readUTF data only when the flag is true.
        int tmpVersion = dis.readInt();
        if (tmpVersion == version) {
            // The flag lets a null string round-trip, which readUTF alone cannot carry.
            boolean hasIt = dis.readBoolean();
            String str = null;
            if (hasIt) {
                str = dis.readUTF();
            }
            return str;
        } else {
            throw new IOException("Unknown object version = " + tmpVersion);
        }
    }

    public Properties readStringProperties() throws IOException {
        int tmpVersion = dis.readInt();
        if (tmpVersion == version) {
            // Number of key-value pairs; -1 returns null and 0 an empty Properties.
            int size = dis.readInt();
            Properties props = null;
            if (size != -1) {
                props = new Properties();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        // The key is read before the value, matching the writing order. A value
                        // the writer stored as null (it was not a String) is left out.
                        String key = readString();
                        String value = readString();
                        if (value != null)
                            props.setProperty(key, value);
                    }
                }
            }
            return props;
        } else {
            throw new IOException("Unknown object version = " + tmpVersion);
        }
    }

}
