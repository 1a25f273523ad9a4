/*
 * A configuration holds a name, a display name, a Header bound to itself and its top-level
 * sections keyed by section name. getParameter searches the section tree depth first, and
 * getAsString writes the whole tree through XMLInstanceWriter. clone rebuilds the header and the
 * section map, so the copy shares neither with the original.
 */
package com.cyvonor.configuration;

import com.cyvonor.configuration.io.XMLInstanceWriter;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration: a header and top-level sections kept in the order added.
 */
public class Configuration implements IConfiguration {

  private String name;
  private String displayName;
  /**
   * The header gets this object as its owner, so its name always reads the current configuration
   * name.
   */
  private Header header = new Header(this);
  /**
   * LinkedHashMap keeps sections in insertion order; putting a name again replaces the section but
   * keeps its first position.
   */
  private LinkedHashMap sections = new LinkedHashMap();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public IHeader getHeader() {
    return header;
  }

  public ISection createSection(String name) {
    ISection s = new Section(name);
    addSection(s);
    return s;
  }

  public ISection getSection(String name) {
    return (ISection) sections.get(name);
  }

  public Map getSections() {
    // The live map is returned, so changes made through it alter this configuration.
    return sections;
  }

  public void addSection(ISection section) {
    // The key is the section's name at the moment it is added.
    sections.put(section.getName(), section);
  }

  public IParameter getParameter(String name) {
    return findParameter(sections, name);
  }

  private static IParameter findParameter(Map sections, String name) {
    for (Iterator i = sections.values().iterator(); i.hasNext();) {
      ISection s = (ISection) i.next();
      IParameter p = s.getParameter(name);
      if (p == null) {
        // A section's own parameter wins over its subsections, and a whole subtree is searched
        // before the next sibling, so the first match in depth-first order is returned.
        p = findParameter(s.getSections(), name);
      }
      if (p != null) {
        return p;
      }
    }
    return null;
  }

  /**
   * @return The instance document of this configuration (UTF-8 XML).
   * @throws IllegalStateException When the configuration cannot be written.
   */
  public String getAsString() {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      XMLInstanceWriter writer = new XMLInstanceWriter(out);
      writer.visit(this);
      writer.write();
      // The buffered bytes are decoded as UTF-8 once the writer has visited this configuration and
      // written its output.
      return out.toString("UTF-8");
    }
    catch (Exception ex) {
      throw new IllegalStateException("Cannot write configuration " + name + ": " + ex.getMessage(), ex);
    }
  }

  /**
   * A deep copy: header and sections are copied as well.
   */
  public Object clone() throws CloneNotSupportedException {
    Configuration c = (Configuration) super.clone();
    // super.clone copies fields shallowly. The header is rebuilt for the copy so that its name
    // follows the copy, and the sections go into a new map filled with each section's clone().
    c.header = header.copyFor(c);
    c.sections = new LinkedHashMap();
    for (Iterator i = sections.values().iterator(); i.hasNext();) {
      c.addSection((ISection) ((ISection) i.next()).clone());
    }
    return c;
  }
}
