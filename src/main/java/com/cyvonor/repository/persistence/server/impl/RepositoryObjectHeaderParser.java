package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RequestResponseInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the header of a marshaled repository object: the attributes of its root
 * <code>object</code> element (marshaler:alias, intrinsic:id, name, desc, ownerOID, aclInfo),
 * stored under the keys Alias, OID, Name, Description, OwnerOID and aclInfo. Parsing stops at
 * the root element, so the body of a large object is not read. It also writes a header-only
 * object document from a request's intrinsic properties.
 */
public final class RepositoryObjectHeaderParser {

    /**
     * Column 0 is the attribute name in the document and column 1 the map key. The row order must
     * match the values array in getHeader.
     */
    private static final String[][] KEYS = {
        {"marshaler:alias", "Alias"},
        {"intrinsic:id", "OID"},
        {"intrinsic:name", "Name"},
        {"intrinsic:desc", "Description"},
        {"intrinsic:ownerOID", "OwnerOID"},
        {"intrinsic:aclInfo", "aclInfo"},
    };

    private RepositoryObjectHeaderParser() {
    }

    public static boolean parseHeader(File file, Map map) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return parseHeader(in, map);
        } finally {
            in.close();
        }
    }

    public static boolean parseHeader(StringBuffer buffer, Map map) throws IOException {
        // A character source ignores the encoding named in the XML declaration, so the text is
        // taken as already decoded.
        return parse(new InputSource(new StringReader(buffer.toString())), map);
    }

    public static boolean parseHeader(InputStream in, Map map) throws IOException {
        return parse(new InputSource(in), map);
    }

    /**
     * Returns true when a root object element was found; its header attributes are put into
     * map, and keys whose attribute is absent are left as they were.
     */
    private static boolean parse(InputSource source, Map map) throws IOException {
        HeaderHandler handler = new HeaderHandler(map);
        try {
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.parse(source, handler);
        } catch (HeaderFound found) {
            return true;
        } catch (SAXException e) {
            IOException ioe = new IOException("Could not parse the object header: " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } catch (ParserConfigurationException e) {
            IOException ioe = new IOException("Could not create an XML parser: " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
        // Reached only if the parse ends without any start element being reported.
        return false;
    }

    /**
     * A header-only object document built from the intrinsic properties of the request.
     */
    public static byte[] getHeader(RequestResponseInfo info) throws UnsupportedEncodingException {
        String[] values = {
            info.getClassNameAlias(), info.getOID(), info.getName(), info.getDescription(),
            info.getOwnerOID(), info.getACLInfo(),
        };
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<object");
        for (int i = 0; i < KEYS.length; i++) {
            // A null value writes no attribute, so reading this header back leaves that map key
            // unchanged.
            if (values[i] != null) {
                sb.append(' ').append(KEYS[i][0]).append("=\"").append(escape(values[i])).append('"');
            }
        }
        sb.append("/>\n");
        return sb.toString().getBytes("UTF-8");
    }

    private static String escape(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                // Newlines and carriage returns become character references because attribute
                // value normalization would otherwise turn them into spaces when read back.
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Thrown by the handler to end the parse once the root element's attributes are read. */
    private static final class HeaderFound extends SAXException {
        HeaderFound() {
            super("header found");
        }
    }

    private static final class HeaderHandler extends DefaultHandler {
        private final Map mMap;

        HeaderHandler(Map map) {
            mMap = map;
        }

        /** External entities and DTDs are not loaded; they resolve to empty content. */
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        /**
         * The first element ends the parse whatever its name. The parse stops there even when none
         * of the header attributes are present.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
            for (int i = 0; i < KEYS.length; i++) {
                // Lookup is by qualified name, which keeps its prefix because the default factory
                // is not namespace aware. For example, "intrinsic:id" is matched literally.
                String value = attributes.getValue(KEYS[i][0]);
                if (value != null) {
                    mMap.put(KEYS[i][1], value);
                }
            }
            throw new HeaderFound();
        }
    }
}
