/*
 * Test OTD root driven by OtdDiagnostic. Each public unmarshal entry point wraps its input as a
 * SAX InputSource for the shared lexer, and the resulting events fill root and leaves and, when a
 * debug stream is set, print one trace line each. The state adds up across calls until reset
 * clears it, so runs without reset collect the leaves of every pass.
 */
package com.cyvonor.otd.runtime.provider;

import com.cyvonor.otd.runtime.OtdInputStream;
import com.cyvonor.otd.runtime.OtdRoot2;
import com.cyvonor.otd.runtime.OtdTrace;
import com.cyvonor.otd.tools.xml.Characters;
import com.cyvonor.otd.tools.xml.EndElement;
import com.cyvonor.otd.tools.xml.ParseEvent;
import com.cyvonor.otd.tools.xml.ParseException;
import com.cyvonor.otd.tools.xml.SAXLexer;
import com.cyvonor.otd.tools.xml.SAXLexerAdapter;
import com.cyvonor.otd.tools.xml.StartElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A tiny XML OTD root, standing where a generated OTD would: its main hands itself to
 * OtdDiagnostic.test, and unmarshal reads the message through a SAXLexer, keeping the root
 * element's name and the text of each leaf element. One lexer serves every pass.
 */
public class SampleOtd implements OtdRoot2, OtdTrace {
    private final SAXLexer lexer = new SAXLexerAdapter();
    private PrintStream debug;
    String root;
    final List<String> leaves = new ArrayList<>();

    public static void main(String[] args) {
        OtdDiagnostic.test(new SampleOtd(), args);
    }

    public void reset() {
        root = null;
        leaves.clear();
    }

    public void setDebugStream(PrintStream out) {
        debug = out;
    }

    public void unmarshal(final OtdInputStream in) throws IOException {
        // Adapts the OtdInputStream to an InputStream one byte at a time; only read() is
        // overridden, so bulk reads go through InputStream's byte-by-byte default.
        unmarshal(new InputSource(new InputStream() {
            public int read() throws IOException {
                return in.read();
            }
        }));
    }

    public void unmarshalFromBytes(byte[] data) throws IOException {
        unmarshal(new InputSource(new ByteArrayInputStream(data)));
    }

    public void unmarshalFromString(String text) throws IOException {
        unmarshal(new InputSource(new StringReader(text)));
    }

    private void unmarshal(InputSource source) throws IOException {
        // The XMLSchema-instance namespace is passed with each new source, so the lexer can pick
        // out xsi attributes such as xsi:type.
        lexer.setInputSource(source, "http://www.w3.org/2001/XMLSchema-instance");
        try {
            for (ParseEvent event; (event = lexer.lex()) != null; ) {
                // A parse error arrives as an event, not an exception, so it is turned into an
                // IOException here to end the unmarshal.
                if (event instanceof ParseException) {
                    throw new IOException(((ParseException) event).exception.getMessage());
                } else if (event instanceof StartElement) {
                    // Only the first start element names the root; later elements, and later
                    // passes before reset, leave it as it is.
                    if (root == null) root = ((StartElement) event).localName;
                    trace(event.toString());
                } else if (event instanceof Characters) {
                    // Each Characters event adds one leaf, so text delivered in several events
                    // would give several leaves.
                    leaves.add(new String(((Characters) event).chars));
                    trace("  text: " + leaves.get(leaves.size() - 1));
                } else if (event instanceof EndElement) {
                    // The end tag is printed with the qName of the start element the event refers
                    // to.
                    trace("</" + ((EndElement) event).start.qName + ">");
                }
            }
        } catch (SAXException exc) {
            // SAXException from lex is wrapped, so callers only ever see IOException.
            throw new IOException(exc);
        }
    }

    private void trace(String line) {
        // Tracing does nothing until setDebugStream supplies a stream.
        if (debug != null) debug.println(line);
    }
}
