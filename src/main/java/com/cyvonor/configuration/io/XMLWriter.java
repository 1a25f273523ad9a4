package com.cyvonor.configuration.io;

import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IMString;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.IRange;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.visitor.DescendingVisitor;

import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common part of the template and instance writers: visit a configuration into a DOM document
 * with the tag names of XMLWriter.properties, then write() it as UTF-8 to the stream.
 */
abstract class XMLWriter extends DescendingVisitor {

  /**
   * Every tag and attribute name is looked up here. A key missing from the bundle throws
   * MissingResourceException.
   */
  protected final ResourceBundle rb = ResourceBundle.getBundle("com/cyvonor/configuration/io/XMLWriter");
  private final OutputStream out;
  private final NumberFormat numberFormat = NumberFormat.getInstance();
  protected Document doc;
  /** The element that sections go into. */
  protected Element current;
  /** The element of the parameter being written. */
  protected Element parameter;

  protected XMLWriter(OutputStream out) {
    this.out = out;
    // No grouping and up to 340 fraction digits, so 1234567.0001 stays 1234567.0001 instead of the
    // default format's 1,234,567. Separators follow the default locale.
    numberFormat.setGroupingUsed(false);
    numberFormat.setMaximumFractionDigits(340);
  }

  public void visit(IConfiguration c) throws Exception {
    // Each visit makes a new document, so write() outputs the last configuration visited.
    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = doc.createElement(rb.getString("rootTag"));
    doc.appendChild(root);
    current = child(root, "configurationTag");
    attribute(current, "name", c.getName());
    writeConfiguration(current, c);
    // Made before the walk so visit(IHeader) in the subclasses can find it as the last child of
    // current.
    Element header = child(current, "headerTag");
    attribute(header, "user", c.getHeader().getUser());
    attribute(header, "version", c.getHeader().getVersion());
    attribute(header, "revision", c.getHeader().getRevision());
    super.visit(c);
  }

  /**
   * Writes what the kind of document keeps of the configuration element.
   */
  protected abstract void writeConfiguration(Element e, IConfiguration c);

  /**
   * Writes the document built by visit.
   */
  public void write() throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    t.transform(new DOMSource(doc), new StreamResult(out));
    // Flushed but not closed. The caller owns the stream.
    out.flush();
  }

  /**
   * Writes a section element under the current element and makes it current while the section's
   * content is visited.
   */
  protected Element enter(ISection s) {
    Element parent = current;
    current = child(parent, "sectionTag");
    attribute(current, "name", s.getName());
    // The caller sets current back to the returned parent once the section's content is written.
    return parent;
  }

  protected Element child(Element parent, String key) {
    Element e = doc.createElement(rb.getString(key));
    parent.appendChild(e);
    return e;
  }

  protected void textChild(Element parent, String key, String text) {
    if (text != null) {
      child(parent, key).appendChild(doc.createTextNode(text));
    }
  }

  protected void attribute(Element e, String key, Object value) {
    if (value != null) {
      e.setAttribute(rb.getString(key), String.valueOf(value));
    }
  }

  /**
   * Adds a value element holding the text form of value: dates as milliseconds, numbers in the
   * number format the factory reads, ranges as "min..max", encrypted strings encrypted.
   */
  protected void value(Element parent, Object value, IParameter p) {
    if (value == null) {
      return;
    }
    String text = format(value);
    if (p instanceof IMString && ((IMString) p).isEncrypted()) {
      IMString s = (IMString) p;
      // Formatted first and then encrypted, so the encrypted text covers the same form an
      // unencrypted value would have.
      text = s.encrypt(s.getKey(), text);
    }
    child(parent, "valueTag").appendChild(doc.createTextNode(text));
  }

  protected String format(Object value) {
    if (value instanceof Date) {
      return String.valueOf(((Date) value).getTime());
    }
    if (value instanceof Number) {
      return numberFormat.format(value);
    }
    if (value instanceof IRange) {
      // Bounds are formatted recursively, so a range from 1 to 2.5 gives "1..2.5" where the
      // decimal separator is a point.
      return format(((IRange) value).getMin()) + ".." + format(((IRange) value).getMax());
    }
    return String.valueOf(value);
  }
}
