/*
 * Builds a template document by visiting a configuration through XMLWriter: each section and
 * parameter gets its flags, validator and description, and each parameter also its type name,
 * type-specific settings, default element and choice list. Sections below a dynamic section are
 * skipped, but the dynamic section's own parameters are written.
 */
package com.cyvonor.configuration.io;

import com.cyvonor.configuration.ICalendarSchedule;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IHeader;
import com.cyvonor.configuration.IMCharacter;
import com.cyvonor.configuration.IMChoice;
import com.cyvonor.configuration.IMNumber;
import com.cyvonor.configuration.IMString;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.IRangeContainer;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ITimerSchedule;

import java.io.OutputStream;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Writes a configuration as a template document: its structure, flags, defaults and choices.
 * The children of a dynamic section are instances and are left out.
 */
public class XMLTemplateWriter extends XMLWriter {

  public XMLTemplateWriter(OutputStream out) {
    super(out);
  }

  protected void writeConfiguration(Element e, IConfiguration c) {
    attribute(e, "displayName", c.getDisplayName());
  }

  public void visit(IHeader h) {
    // The last child of the configuration element is taken as the header, so this must run before
    // any section is added under it.
    Element header = (Element) current.getLastChild();
    textChild(header, "validator", h.getContextValidator());
    textChild(header, "description", h.getDescription());
  }

  public void visit(ISection s) throws Exception {
    Element parent = enter(s);
    attribute(current, "displayName", s.getDisplayName());
    attribute(current, "isEnabled", Boolean.valueOf(s.isEnabled()));
    attribute(current, "isReadable", Boolean.valueOf(s.isReadable()));
    attribute(current, "isDynamic", Boolean.valueOf(s.isDynamic()));
    textChild(current, "validator", s.getContextValidator());
    textChild(current, "description", s.getDescription());
    textChild(current, "userComment", s.getUserComment());
    visitParameters(s);
    if (!s.isDynamic()) {
      visitSections(s);
    }
    // Restoring the parent makes later sibling sections go under the same element instead of
    // inside this one.
    current = parent;
  }

  protected void traverse(IParameter p) throws Exception {
    parameter = child(current, "parameterTag");
    attribute(parameter, "name", p.getName());
    attribute(parameter, "type", p.getTypeAsString());
    attribute(parameter, "displayName", p.getDisplayName());
    attribute(parameter, "isCollection", Boolean.valueOf(p.isCollection()));
    attribute(parameter, "isLDAPDisabled", Boolean.valueOf(p.isLDAPDisabled()));
    attribute(parameter, "isChoice", Boolean.valueOf(p.isChoice()));
    attribute(parameter, "isChoiceEditable", Boolean.valueOf(p.isChoiceEditable()));
    attribute(parameter, "isWritable", Boolean.valueOf(p.isWritable()));
    attribute(parameter, "isReadable", Boolean.valueOf(p.isReadable()));
    attribute(parameter, "isEnabled", Boolean.valueOf(p.isEnabled()));
    if (p instanceof IMString && ((IMString) p).isEncrypted()) {
      IMString s = (IMString) p;
      attribute(parameter, "isEncrypted", "true");
      // The parameter's own key is encrypted with the fixed key decryptor, whereas values are
      // encrypted with the parameter's key in XMLWriter.value; with a null key, encrypt returns
      // null and attribute writes no key.
      attribute(parameter, "key", s.encrypt(s.getKeyDecryptor(), s.getKey()));
    }
    if (p instanceof IRangeContainer) {
      attribute(parameter, "acceptsRange", Boolean.valueOf(((IRangeContainer) p).acceptsRange()));
    }
    // Timer and calendar parameters get only their defaults here; their current settings are
    // written by XMLInstanceWriter.
    if (p instanceof ITimerSchedule) {
      ITimerSchedule t = (ITimerSchedule) p;
      attribute(parameter, "defaultDelay", Long.valueOf(t.getDefaultDelay()));
      attribute(parameter, "defaultPeriod", Long.valueOf(t.getDefaultPeriod()));
    }
    else if (p instanceof ICalendarSchedule) {
      ICalendarSchedule c = (ICalendarSchedule) p;
      attribute(parameter, "defaultDayOfWeek", Short.valueOf(c.getDefaultDayOfWeek()));
      attribute(parameter, "defaultNthDayOfWeek", Short.valueOf(c.getDefaultNthDayOfWeek()));
      attribute(parameter, "defaultNthDayOfMonth", Short.valueOf(c.getDefaultNthDayOfMonth()));
      attribute(parameter, "defaultMonth", Short.valueOf(c.getDefaultMonth()));
      attribute(parameter, "defaultPeriod", c.getPeriodType(c.getDefaultPeriod()));
    }
    textChild(parameter, "validator", p.getContextValidator());
    textChild(parameter, "description", p.getDescription());

    // def is shared so that bounds and listed defaults land in one default element: bounds become
    // attributes, created only if a bound exists, and defaults become value children.
    Element def = null;
    if (p instanceof IMNumber) {
      IMNumber n = (IMNumber) p;
      if (n.getDefaultMin() != null || n.getDefaultMax() != null) {
        def = child(parameter, "default");
        // Number bounds go through format, which has grouping turned off, so 1234567 is written as
        // "1234567" and not "1,234,567"; character bounds are written through String.valueOf.
        attribute(def, "defaultMin", n.getDefaultMin() == null ? null : format(n.getDefaultMin()));
        attribute(def, "defaultMax", n.getDefaultMax() == null ? null : format(n.getDefaultMax()));
      }
    }
    else if (p instanceof IMCharacter) {
      IMCharacter c = (IMCharacter) p;
      if (c.getDefaultMin() != null || c.getDefaultMax() != null) {
        def = child(parameter, "default");
        attribute(def, "defaultMin", c.getDefaultMin());
        attribute(def, "defaultMax", c.getDefaultMax());
      }
    }
    // A parameter with no bounds and no defaults gets no default element at all.
    if (!p.getDefaults().isEmpty()) {
      if (def == null) {
        def = child(parameter, "default");
      }
      for (Iterator i = p.getDefaults().iterator(); i.hasNext();) {
        value(def, i.next(), p);
      }
    }
    // The choice list is written only when the choice flag is set, even if choices were added;
    // with the flag set and no choices, an empty choice list element is still written.
    if (p.isChoice() && p instanceof IMChoice) {
      Element choices = child(parameter, "choiceList");
      for (Iterator i = ((IMChoice) p).getChoiceCollection().iterator(); i.hasNext();) {
        value(choices, i.next(), p);
      }
    }
  }
}
