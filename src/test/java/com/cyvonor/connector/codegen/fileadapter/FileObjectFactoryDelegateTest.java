/*
 * Checks that the file adapter's object factory creates a message wrapper for each of three
 * file-service message types. A wrapper serialized to bytes must come back from recreateObject
 * with its parts intact. Unknown types and unreadable bytes must give null rather than an
 * exception.
 */
package com.cyvonor.connector.codegen.fileadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class FileObjectFactoryDelegateTest {

    static final String TEXT = "{urn:fileservice}FileTextMessage";
    static final String OUTPUT = "{urn:fileservice}FileWriteOutputMessage";
    static final String FAULT = "{urn:fileservice}FileFaultMessage";

    final FileObjectFactoryDelegate factory = new FileObjectFactoryDelegate();

    /** The engine persists a message and later has the factory recreate it from the bytes. */
    PersistentBeanMessageWrapper persistedAndRecreated(String type, PersistentBeanMessageWrapper msg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        msg.serialize(bos);
        // Types are qualified names in {namespace}local form, and recreateObject is given the same
        // type the message was created with.
        return (PersistentBeanMessageWrapper) factory.recreateObject(type, new ByteArrayInputStream(bos.toByteArray()));
    }

    @Test
    void fileMessagesSetByPathSurvivePersistence() {
        PersistentBeanMessageWrapper text = (PersistentBeanMessageWrapper) factory.createObject(TEXT);
        // Parts are set by name with a null second argument; the UTF-16 encoding and the non-ASCII
        // text check that both values survive the round trip.
        text.setPart("encoding", null, "UTF-16");
        text.setPart("text", null, "Grüße, balance 100");
        PersistentBeanMessageWrapper back = persistedAndRecreated(TEXT, text);
        assertEquals("Grüße, balance 100", back.getPart("text"));
        assertEquals("UTF-16", back.getPart("encoding"));

        PersistentBeanMessageWrapper out = (PersistentBeanMessageWrapper) factory.createObject(OUTPUT);
        out.setPart("status", null, Boolean.TRUE);
        // A Boolean part comes back as a Boolean equal to true, not as a string.
        assertEquals(true, persistedAndRecreated(OUTPUT, out).getPart("status"));

        PersistentBeanMessageWrapper fault = (PersistentBeanMessageWrapper) factory.createObject(FAULT);
        fault.setPart("message", null, "disk full");
        assertEquals("disk full", persistedAndRecreated(FAULT, fault).getPart("message"));
    }

    @Test
    void versionOneOutputMessageKeepsItsStatusWhenPersistedAgain() {
        PersistentBeanMessageWrapper old = (PersistentBeanMessageWrapper)
            factory.recreateObject(OUTPUT, new ByteArrayInputStream(new byte[] {0, 0, 0, 1, 1}));
        assertEquals(true, persistedAndRecreated(OUTPUT, old).getPart("status"));
    }

    @Test
    void unknownTypesAndUnreadableStreamsGiveNull() {
        assertNull(factory.createObject("{urn:fileservice}Other"));
        assertNull(factory.recreateObject("{urn:fileservice}Other", new ByteArrayInputStream(new byte[0])));
        // A known type whose stream cannot be read as that message also gives null, as does an
        // unknown type with an empty stream.
        assertNull(factory.recreateObject(FAULT, new ByteArrayInputStream(new byte[] {0, 0, 0, 9})));
    }
}
