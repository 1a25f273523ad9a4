/*
 * Round-trips values through DataOutputImpl, writing over a DataOutputStream into a byte array,
 * and reads them back with DataInputImpl from that array. Each read has to mirror the write
 * sequence exactly, because the bytes hold no field names. The tests cover primitives and modified
 * UTF, nullable strings, byte arrays and string properties, array lists of several element kinds
 * including a PersistableData class, reads that return only a few bytes at a time, and the
 * IOExceptions raised for an unaccepted leading value or an unsupported element type.
 */
package com.cyvonor.connector.persistence.bpel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DataInputOutputImplTest {

    /** A PersistableData element, written and read through the same DataOutput/DataInput. */
    public static class Item implements PersistableData {
        /**
         * Both fields go through persist and restore. name may be null, which exercises the
         * nullable-string path inside a list element.
         */
        String name;
        int qty;

        /**
         * Kept public and without arguments: readArrayList gets only Item's class name, so an
         * element must be buildable from that name alone.
         */
        public Item() {
        }

        Item(String name, int qty) {
            this.name = name;
            this.qty = qty;
        }

        /**
         * Writes name before qty; restore reads in that same order, and swapping either side would
         * shift every later read.
         */
        public void persist(DataOutput out) throws Exception {
            out.writeString(name);
            out.writeInt(qty);
        }

        public void restore(DataInput in) throws Exception {
            name = in.readString();
            qty = in.readInt();
        }
    }

    /**
     * A functional interface whose method may throw, so test lambdas can call the throwing writer
     * methods directly.
     */
    interface Writer {
        void write(DataOutputImpl out) throws Exception;
    }

    /**
     * Wraps one DataOutputImpl around an in-memory stream, runs the writer, and returns the bytes
     * it produced. The flush pushes out any bytes still held in the stream chain before the array
     * is taken.
     */
    static byte[] written(Writer w) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        w.write(new DataOutputImpl(dos));
        dos.flush();
        return bos.toByteArray();
    }

    static DataInputImpl reader(byte[] b) {
        return new DataInputImpl(new DataInputStream(new ByteArrayInputStream(b)));
    }

    @Test
    void primitivesAndUtfComeBackInOrder() throws Exception {
        DataInputImpl in = reader(written(out -> {
            out.writeBoolean(true);
            // Written and read as a signed byte, so -7 comes back as -7.
            out.writeByte(-7);
            out.writeChar('\u00e9');
            out.writeDouble(2.5d);
            out.writeFloat(-1.25f);
            out.writeInt(123456);
            out.writeLong(1L << 40);
            out.writeShort(-300);
            // Non-ASCII characters check that writeUTF and readUTF agree on the multi-byte
            // encoding.
            out.writeUTF("grüß");
            out.write(new byte[] {9, 8});
            // 200 is stored as the single byte 0xC8. readUnsignedByte returns 200, while readByte
            // would give 200 - 256 = -56.
            out.write(200);
            // 65000 fits in 16 bits as 0xFDE8. readUnsignedShort returns 65000, while readShort
            // would give 65000 - 65536 = -536.
            out.writeShort(65000);
        }));
        assertTrue(in.readBoolean());
        assertEquals(-7, in.readByte());
        assertEquals('\u00e9', in.readChar());
        assertEquals(2.5d, in.readDouble());
        assertEquals(-1.25f, in.readFloat());
        assertEquals(123456, in.readInt());
        assertEquals(1L << 40, in.readLong());
        assertEquals(-300, in.readShort());
        assertEquals("grüß", in.readUTF());
        byte[] two = new byte[2];
        in.readFully(two);
        assertArrayEquals(new byte[] {9, 8}, two);
        assertEquals(200, in.readUnsignedByte());
        assertEquals(65000, in.readUnsignedShort());
    }

    @Test
    void stringsByteArraysAndPropertiesComeBackIncludingNullAndEmpty() throws Exception {
        Properties props = new Properties();
        props.setProperty("dir", "/tmp/in");
        props.setProperty("pattern", "*.dat");
        DataInputImpl in = reader(written(out -> {
            out.writeString("abc");
            // null and "" are written one after the other, so the format has to tell an absent
            // string apart from an empty one.
            out.writeString(null);
            out.writeString("");
            out.writeByteArray(new byte[] {1, 2, 3});
            out.writeByteArray(new byte[0]);
            // The same null-versus-empty distinction is checked for byte arrays, and for
            // properties on the next lines.
            out.writeByteArray(null);
            out.writeStringProperties(props);
            out.writeStringProperties(null);
        }));
        assertEquals("abc", in.readString());
        assertNull(in.readString());
        assertEquals("", in.readString());
        assertArrayEquals(new byte[] {1, 2, 3}, in.readByteArray());
        assertArrayEquals(new byte[0], in.readByteArray());
        assertNull(in.readByteArray());
        assertEquals(props, in.readStringProperties());
        assertNull(in.readStringProperties());
    }

    @Test
    void aPropertyWhoseValueIsNotAStringIsLeftOutAndTheOthersComeBack() throws Exception {
        Properties props = new Properties();
        props.setProperty("dir", "/tmp/in");
        // put bypasses setProperty, so the table holds an Integer value. The expected result below
        // contains only the string entry.
        props.put("count", Integer.valueOf(3));
        Properties expected = new Properties();
        expected.setProperty("dir", "/tmp/in");
        assertEquals(expected, reader(written(out -> out.writeStringProperties(props))).readStringProperties());
    }

    @Test
    void arrayListsOfEachElementKindComeBack() throws Exception {
        // Raw lists, one per element kind. Entry i is read back with the class name at kinds[i],
        // so both arrays must stay in the same order.
        ArrayList[] lists = {
            new ArrayList(Arrays.asList("a", null, "c")),
            new ArrayList(Arrays.asList(Boolean.TRUE, Boolean.FALSE)),
            new ArrayList(Arrays.asList(Byte.valueOf((byte) 1), Byte.valueOf((byte) -2))),
            new ArrayList(Arrays.asList(Character.valueOf('x'), Character.valueOf('y'))),
            new ArrayList(Arrays.asList(Double.valueOf(1.5), Double.valueOf(-0.25))),
            new ArrayList(Arrays.asList(Float.valueOf(3.5f))),
            new ArrayList(Arrays.asList(Integer.valueOf(5), Integer.valueOf(7))),
        };
        Class[] kinds = {String.class, Boolean.class, Byte.class, Character.class, Double.class,
                         Float.class, Integer.class};
        // The second Item has a null name and a zero quantity, to check that element restore copes
        // with both.
        ArrayList items = new ArrayList(Arrays.asList(new Item("bolt", 4), new Item(null, 0)));
        DataInputImpl in = reader(written(out -> {
            for (ArrayList l : lists) {
                out.writeArrayList(l);
            }
            out.writeArrayList(items);
            out.writeArrayList(new ArrayList());
            out.writeArrayList(null);
            // The trailing 42 only comes back if every list read consumed exactly the bytes its
            // write produced; any drift would misalign this int.
            out.writeInt(42);
        }));
        for (int i = 0; i < lists.length; i++) {
            // The kind name is passed as the failure message, to show which list failed.
            assertEquals(lists[i], in.readArrayList(kinds[i].getName()), kinds[i].getName());
        }
        ArrayList back = in.readArrayList(Item.class.getName());
        assertEquals(2, back.size());
        assertEquals("bolt", ((Item) back.get(0)).name);
        assertEquals(4, ((Item) back.get(0)).qty);
        assertNull(((Item) back.get(1)).name);
        // An empty list and a null list are distinct on the wire: the first comes back as an empty
        // ArrayList, the second as null.
        assertEquals(new ArrayList(), in.readArrayList(String.class.getName()));
        assertNull(in.readArrayList(String.class.getName()));
        assertEquals(42, in.readInt());
    }

    @Test
    void byteArrayIsReadWhole() throws Exception {
        // 5000 bytes whose values wrap every 256, so a byte shifted out of place changes the
        // content. For example index 200 holds (byte) 200 = -56.
        byte[] payload = new byte[5000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        byte[] b = written(out -> out.writeByteArray(payload));
        // A stream that hands out at most 7 bytes per read, as network or pipe streams may.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(b)) {
            public int read(byte[] buf, int off, int len) throws IOException {
                // Caps every read at 7 bytes, so the 5000-byte payload needs at least 715 reads
                // (5000 / 7 = 714.3). readByteArray must keep reading until the array is full.
                return super.read(buf, off, Math.min(len, 7));
            }
        };
        assertArrayEquals(payload, new DataInputImpl(new DataInputStream(trickle)).readByteArray());
    }

    @Test
    void foreignVersionsAndUnsupportedTypesAreRefused() throws Exception {
        // A leading int of 2 followed by 0. Every reader below must refuse it with an IOException
        // and not read on.
        byte[] b = written(out -> {
            out.writeInt(2);
            out.writeInt(0);
        });
        assertThrows(IOException.class, () -> reader(b).readString());
        assertThrows(IOException.class, () -> reader(b).readByteArray());
        assertThrows(IOException.class, () -> reader(b).readStringProperties());
        assertThrows(IOException.class, () -> reader(b).readArrayList(String.class.getName()));
        // Writing a list whose element is a Long is refused already when it is written, not later
        // when it is read.
        assertThrows(IOException.class,
            () -> written(out -> out.writeArrayList(new ArrayList(Arrays.asList(Long.valueOf(1))))));
        byte[] longs = written(out -> {
            out.writeInt(1);
            out.writeInt(1);
            out.writeLong(1);
        });
        // The same bytes are refused whether the requested element type is Long, which is outside
        // the supported kinds, or a class name that does not exist.
        assertThrows(IOException.class, () -> reader(longs).readArrayList(Long.class.getName()));
        assertThrows(IOException.class, () -> reader(longs).readArrayList("no.such.Type"));
    }
}
