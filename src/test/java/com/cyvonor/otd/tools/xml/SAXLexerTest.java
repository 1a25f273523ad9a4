/*
 * Runs SAXLexerAdapter and XXLLexerAdapter over the same resource documents and compares the
 * events each produces, reduced to short strings: start elements with namespace and xsi:type,
 * character data, end elements, and the class names of other events. Further tests check that
 * malformed or failing input ends in an error event and that one lexer can be reused for further
 * documents. They also check that the XXL lexer copes with a reader returning one character per
 * call, and that XmlCharacter's classes match XML 1.0.
 */
package com.cyvonor.otd.tools.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.xml.sax.InputSource;

class SAXLexerTest {
    /**
     * Expected events for order.xml: entities are already decoded in the chars lines, and the
     * empty note element gives no chars event.
     */
    static final List<String> ORDER = List.of("StartDocument",
            "start {urn:example:po}order xsi:type={urn:example:po}RushOrder",
            "start {urn:example:po}item", "chars Widget & bolt", "end item",
            "start {urn:example:po}item", "chars <gear>", "end item",
            "start {urn:example:po}note", "end note", "end order", "EndDocument");

    /** Both lexers, set alike; XXLLexerAdapter allows mixed text unless told otherwise. */
    static Stream<SAXLexer> lexers() {
        SAXLexer xxl = new XXLLexerAdapter();
        // With mixed text turned off, the XXL lexer is expected to give the same event list as the
        // SAX one.
        xxl.setAllowMixed(false);
        return Stream.of(new SAXLexerAdapter(), xxl);
    }

    static List<String> events(SAXLexer lexer, String file) throws Exception {
        lexer.setInputSource(new InputSource(SAXLexerTest.class.getResourceAsStream("/otd/" + file)),
                "http://www.w3.org/2001/XMLSchema-instance");
        List<String> out = new ArrayList<>();
        for (ParseEvent e; (e = lexer.lex()) != null; ) {
            // Fails after 50 events instead of looping forever if a lexer never returns null.
            assertTrue(out.size() < 50, "lex() does not end: " + out);
            if (e instanceof StartElement) {
                StartElement se = (StartElement) e;
                // xsi:type is shown only when the lexer set one, as a namespace and local name
                // pair.
                out.add("start {" + se.namespaceURI + "}" + se.localName + (se.xsiType == null ? ""
                        : " xsi:type={" + se.xsiType.namespaceURI + "}" + se.xsiType.localName));
            } else if (e instanceof Characters) {
                out.add("chars " + new String(((Characters) e).chars));
            } else if (e instanceof EndElement) {
                // An end is named by the local name of the start element it closes.
                out.add("end " + ((EndElement) e).start.localName);
            } else {
                // Every other event, such as StartDocument, EndDocument, Error or FatalError, is
                // recorded by its simple class name.
                out.add(e.getClass().getSimpleName());
            }
        }
        return out;
    }

    @ParameterizedTest
    @MethodSource("lexers")
    void lexesADocumentIntoItsEvents(SAXLexer lexer) throws Exception {
        assertEquals(ORDER, events(lexer, "order.xml"));
        lexer.close();
    }

    @ParameterizedTest
    @MethodSource("lexers")
    void malformedDocumentEndsWithOneError(SAXLexer lexer) throws Exception {
        List<String> events = events(lexer, "bad.xml");
        // The first three events match for both lexers; the fourth and last is the error, which is
        // accepted as either Error or FatalError.
        assertEquals(List.of("StartDocument", "start {}order", "start {}item"), events.subList(0, 3));
        assertEquals(4, events.size(), events.toString());
        assertTrue(List.of("Error", "FatalError").contains(events.get(3)), events.toString());
        lexer.close();
    }

    @ParameterizedTest
    @MethodSource("lexers")
    void oneLexerTakesFurtherDocuments(SAXLexer lexer) {
        // Preemptive timeout, so a lexer that blocks on a later document fails the test instead of
        // hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals(ORDER, events(lexer, "order.xml"));
            // The bad document must not report EndDocument, and the lexer must then lex order.xml
            // again in full.
            assertFalse(events(lexer, "bad.xml").contains("EndDocument"));
            assertEquals(ORDER, events(lexer, "order.xml"));
        });
        lexer.close();
    }

    @Test
    void aReadErrorEndsTheEventsWithAnError() {
        SAXLexerAdapter lexer = new SAXLexerAdapter();
        // The stream yields the opening tags and then throws IOException on the next read.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream("<order><item>".getBytes()),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection lost");
                    }
                });
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            lexer.setInputSource(new InputSource(failing));
            ParseEvent last = null;
            // Only the last event is kept: the read failure must surface as a FatalError that ends
            // the events.
            for (ParseEvent e; (e = lexer.lex()) != null; ) last = e;
            assertTrue(last instanceof FatalError, String.valueOf(last));
        });
        lexer.close();
    }

    @Test
    void xxlLexerTakesAReaderThatGivesOneCharacterAtATime() throws Exception {
        SAXLexer lexer = new XXLLexerAdapter();
        lexer.setAllowMixed(false);
        lexer.setInputSource(new InputSource(new FilterReader(new StringReader("<a><b>12</b></a>")) {
            // Caps each bulk read at one character, so the lexer must assemble names and text from
            // many short reads.
            public int read(char[] buf, int off, int len) throws IOException {
                return super.read(buf, off, Math.min(len, 1));
            }
        }), "http://www.w3.org/2001/XMLSchema-instance");
        List<String> out = new ArrayList<>();
        // Stops at 20 events so a lexer that never returns null still reaches the assertion.
        for (ParseEvent e; (e = lexer.lex()) != null && out.size() < 20; ) out.add(e.getClass().getSimpleName());
        // The text 12 must come back as one Characters event even though it was read one character
        // at a time.
        assertEquals(List.of("StartDocument", "StartElement", "StartElement", "Characters", "EndElement",
                "EndElement", "EndDocument"), out);
        lexer.close();
    }

    @Test
    void characterClassesFollowXml10() {
        // -1, the end-of-stream value, belongs to no class.
        assertFalse(XmlCharacter.isLetter(-1) || XmlCharacter.isNameChar(-1)
                || XmlCharacter.isChar(-1) || XmlCharacter.isWhitespace(-1));
        // ASCII letters and code points well beyond ASCII, up to 0x10000, are both letters and
        // name characters.
        for (int c : new int[] {'a', 'Z', 0xE9, 0x3042, 0x10000}) {
            assertTrue(XmlCharacter.isLetter(c) && XmlCharacter.isNameChar(c), Integer.toHexString(c));
        }
        // These may appear inside a name but are not letters, so they cannot start one.
        for (int c : new int[] {'-', '.', '7', 0xB7, 0x301}) {
            assertTrue(XmlCharacter.isNameChar(c) && !XmlCharacter.isLetter(c), Integer.toHexString(c));
        }
        // Space and the markup characters < and = are not name characters, and neither are 0xD7
        // and 0xFFFF.
        for (int c : new int[] {' ', '<', '=', 0xD7, 0xFFFF}) {
            assertFalse(XmlCharacter.isNameChar(c), Integer.toHexString(c));
        }
        assertTrue(XmlCharacter.isWhitespace('\t') && XmlCharacter.isWhitespace('\r'));
        // Tab and carriage return count as whitespace, but 0xA0 does not.
        assertFalse(XmlCharacter.isWhitespace(0xA0));
        assertTrue(XmlCharacter.isChar('\n') && XmlCharacter.isChar(0xFFFD) && XmlCharacter.isChar(0x10FFFF));
        // 0x1, the surrogate value 0xD800 and 0xFFFE fall outside XML 1.0's Char production, while
        // 0x10FFFF, the highest code point, is inside it.
        assertFalse(XmlCharacter.isChar(0x1) || XmlCharacter.isChar(0xD800) || XmlCharacter.isChar(0xFFFE));
    }
}
