/*
 * Exercises three persistent message kinds against small beans: a bean wrapper over
 * PersistableData beans, a bean message over PersistableMessage beans that write straight to a
 * DataOutputStream, and a hash message over a PersistableHashMessage map written with Java
 * serialization. Each test sets parts by slash-separated paths with one-based list indexes,
 * serializes the message, restores a fresh bean from the bytes and reads the parts back. One test
 * also resolves list indexes from process variables and container data through an
 * EvaluationContext.
 */
package com.cyvonor.connector.persistence.bpel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cyvonor.bpms.bpel.runtime.EvaluationContext;
import com.cyvonor.connector.fileadapter.webservice.FileTextMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PersistentMessagesTest {

    /** A bean of 021's types, as the adapters' messages are. */
    public static class Order implements PersistableData {
        String name;
        byte[] data;
        ArrayList lines = new ArrayList();
        Properties props = new Properties();

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public byte[] getData() { return data; }
        public ArrayList getLines() { return lines; }
        public Properties getProps() { return props; }

        /**
         * persist and restore must use the same fields in the same order with matching DataOutput
         * and DataInput calls, or restore reads the wrong values.
         */
        public void persist(DataOutput out) throws Exception {
            out.writeString(name);
            out.writeByteArray(data);
            out.writeArrayList(lines);
            out.writeStringProperties(props);
        }

        public void restore(DataInput in) throws Exception {
            name = in.readString();
            data = in.readByteArray();
            // The list is read back with the element class name, here Line, for its items.
            lines = in.readArrayList(Line.class.getName());
            props = in.readStringProperties();
        }
    }

    public static class Line implements PersistableData {
        String text;
        int qty;

        public Line() { }
        Line(String text, int qty) { this.text = text; this.qty = qty; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }

        public void persist(DataOutput out) throws Exception {
            out.writeString(text);
            out.writeInt(qty);
        }

        public void restore(DataInput in) throws Exception {
            text = in.readString();
            qty = in.readInt();
        }
    }

    /** A bean persisted on the raw stream, as 029's request and response beans are. */
    public static class Debit implements PersistableMessage {
        String account;
        double amount;

        public String getAccount() { return account; }
        public void setAccount(String account) { this.account = account; }
        public double getAmount() { return amount; }
        public void setAmount(double amount) { this.amount = amount; }

        /**
         * writeUTF throws NullPointerException on a null string, so account must be set before
         * this bean is serialized.
         */
        public void persist(DataOutputStream dos) throws Exception {
            dos.writeUTF(account);
            dos.writeDouble(amount);
        }

        public void restore(DataInputStream dis) throws Exception {
            account = dis.readUTF();
            amount = dis.readDouble();
        }
    }

    /** A map message, as 029's HashPersist is. */
    public static class HashBean extends HashMap implements PersistableHashMessage {
        /**
         * Copies into a plain HashMap before writing, so the stream holds a HashMap rather than a
         * HashBean; restore then puts its entries into this bean.
         */
        public void persist(ObjectOutputStream oos) throws Exception { oos.writeObject(new HashMap(this)); }
        public void restore(ObjectInputStream ois) throws Exception { putAll((Map) ois.readObject()); }
    }

    /**
     * Minimal context: variables come from vars, each getContainerData call appends its container,
     * part and xpath to calls and returns containerData, and every property is null.
     */
    static EvaluationContext context(Map vars, List calls, Object containerData) {
        return new EvaluationContext() {
            public Object getVariable(String name) { return vars.get(name); }
            public Object getContainerData(String container, String part, String xpath) {
                calls.addAll(Arrays.asList(container, part, xpath));
                return containerData;
            }
            public Object getContainerProperty(String container, String property) { return null; }
        };
    }

    @Test
    void wrapperSetsPartsByPathSerializesAndRestores() throws Exception {
        Order order = new Order();
        order.name = "A-1";
        order.data = new byte[] {4, 5, 6};
        order.lines.add(new Line("bolt", 4));
        order.lines.add(new Line("nut", 10));
        order.props.setProperty("dir", "/in");
        PersistentBeanMessageWrapper msg = new PersistentBeanMessageWrapper(order);
        // List indexes are one-based, so lines[2] is the second Line, nut; props/dir reads the dir
        // key of the Properties.
        assertEquals("nut", msg.getPart("lines[2]/text"));
        assertEquals("/in", msg.getPart("props/dir"));

        msg.setPart("name", null, "A-2");
        // The string "6" ends up as the int 6 in qty, so setPart converts the value to the
        // property's type; lines[1] is the first Line.
        msg.setPart("lines[1]", "qty", "6");
        // With props as the path and dir as the second argument, the value is stored under key dir
        // in that Properties.
        msg.setPart("props", "dir", "/out");
        assertEquals("A-2", order.name);
        assertEquals(6, ((Line) order.lines.get(0)).qty);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        msg.serialize(bos);
        // As the adapters' object factory recreates a message from the engine's stream.
        Order restored = new Order();
        // Reading the bytes straight through Order.restore works only if serialize wrote exactly
        // what Order.persist writes, in the same order.
        restored.restore(new DataInputImpl(new DataInputStream(new ByteArrayInputStream(bos.toByteArray()))));
        PersistentBeanMessageWrapper back = new PersistentBeanMessageWrapper(restored);
        assertEquals("A-2", back.getPart("name"));
        // getPart returns the number 6 here, not the string that was set.
        assertEquals(6, back.getPart("lines[1]/qty"));
        assertEquals("nut", back.getPart("lines[2]/text"));
        assertEquals("/out", back.getPart("props/dir"));
        // data has no setter and was never set by path, so it is checked on the restored bean
        // directly.
        assertArrayEquals(new byte[] {4, 5, 6}, restored.data);
    }

    @Test
    void wrapperCarriesTheWebServiceTextMessage() throws Exception {
        PersistentBeanMessageWrapper msg = new PersistentBeanMessageWrapper(new FileTextMessage());
        msg.setPart("edkfiletext", null, "balance 100");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        msg.serialize(bos);
        FileTextMessage restored = new FileTextMessage();
        restored.restore(new DataInputImpl(new DataInputStream(new ByteArrayInputStream(bos.toByteArray()))));
        assertEquals("balance 100", new PersistentBeanMessageWrapper(restored).getPart("edkfiletext"));
        // Setting the part through the wrapper also marks it present, so hasEdkfiletext is true
        // after the restore.
        assertEquals(true, restored.hasEdkfiletext());
    }

    @Test
    void wrapperPathsUseTheProcessVariablesAndContainerData() {
        Order order = new Order();
        order.lines.add(new Line("bolt", 4));
        order.lines.add(new Line("nut", 10));
        PersistentBeanMessageWrapper msg = new PersistentBeanMessageWrapper(order);
        List calls = new ArrayList();
        Map vars = new HashMap();
        vars.put("i", Integer.valueOf(2));
        EvaluationContext ctx = context(vars, calls, Integer.valueOf(1));

        // $i takes the process variable i, which is 2, so the second line, at list index 1, gets
        // the text washer.
        msg.setPart("lines[$i]", "text", "washer", ctx);
        // The getContainerData call inside the index is answered by the context with 1, so the
        // first line's qty becomes 9.
        msg.setPart("lines[bpws:getContainerData('Input', 'body')]", "qty", Integer.valueOf(9), ctx);
        assertEquals("washer", ((Line) order.lines.get(1)).text);
        assertEquals(9, ((Line) order.lines.get(0)).qty);
        // The call reaches the context with container Input, part body and xpath ".", although the
        // expression gave no xpath.
        assertEquals(Arrays.asList("Input", "body", "."), calls);
    }

    @Test
    void beanMessageSetsPartsByPathSerializesAndRestores() throws Exception {
        Debit debit = new Debit();
        debit.account = "1001";
        PersistentBeanMessageImpl msg = new PersistentBeanMessageImpl(debit);
        // A path of "." names the bean itself, so amount is set as a property of debit.
        msg.setPart(".", "amount", Double.valueOf(12.5));
        msg.setPart("account", null, "2002");
        assertEquals("2002", msg.getPart("account"));
        assertEquals(12.5, msg.getPart("amount"));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        msg.serialize(bos);
        Debit restored = new Debit();
        // Restoring directly from a DataInputStream over the bytes works only if serialize wrote
        // Debit.persist's output unchanged.
        restored.restore(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
        assertEquals("2002", new PersistentBeanMessageImpl(restored).getPart("account"));
        assertEquals(12.5, restored.amount);
    }

    @Test
    void hashMessageCreatesMissingMapsAndListsSerializesAndRestores() throws Exception {
        HashBean bean = new HashBean();
        PersistentHashMessageImpl msg = new PersistentHashMessageImpl(bean);
        // The map has no customer entry, so setPart creates a nested map for it before setting
        // name.
        msg.setPart("customer", "name", "Ann");
        // lines[3] on a missing list creates the list with three entries, as the size check below
        // shows.
        msg.setPart("lines[3]", "qty", Integer.valueOf(3));
        assertEquals("Ann", msg.getPart("customer/name"));
        assertEquals(3, msg.getPart("lines[3]/qty"));
        assertEquals(3, ((List) bean.get("lines")).size());

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        msg.serialize(bos);
        PersistentHashMessageImpl back = new PersistentHashMessageImpl(new HashBean());
        // restore returns the restored map, and the message itself now holds that data, so
        // back.getPart reads Ann.
        Object restored = back.restore(new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())));
        // The restored object keeps the HashBean class even though persist wrote a plain HashMap
        // copy.
        assertSame(HashBean.class, restored.getClass());
        assertEquals(bean, restored);
        assertEquals("Ann", back.getPart("customer/name"));
    }
}
