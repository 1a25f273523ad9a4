/*
 * Builds an instance document by visiting a configuration through XMLWriter: the configuration
 * element gets nothing extra, the header only its user comment, and each section and parameter its
 * name plus per-instance data. inDynamic is set while the sections below a dynamic section are
 * visited, so they also get display names, validators and descriptions, and is then restored.
 */
package com.cyvonor.configuration.io;

import com.cyvonor.configuration.ICalendarSchedule;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IHeader;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ITimerSchedule;

import java.io.OutputStream;

import org.w3c.dom.Element;

/**
 * Writes a configuration as an instance document: the values, user comments and schedule
 * settings that the factory reads from an instance. Children of a dynamic section are written
 * whole (display names, validators, descriptions), as the factory creates them from the instance.
 */
public class XMLInstanceWriter extends XMLWriter {

  private boolean inDynamic;

  public XMLInstanceWriter(OutputStream out) {
    super(out);
  }

  protected void writeConfiguration(Element e, IConfiguration c) {
  }

  public void visit(IHeader h) {
    // The last child of the current element is taken as the header, which holds only while no
    // section has yet been added after it.
    Element header = (Element) current.getLastChild();
    textChild(header, "userComment", h.getUserComment());
  }

  public void visit(ISection s) throws Exception {
    Element parent = enter(s);
    if (inDynamic) {
      attribute(current, "displayName", s.getDisplayName());
      textChild(current, "validator", s.getContextValidator());
      textChild(current, "description", s.getDescription());
    }
    textChild(current, "userComment", s.getUserComment());
    visitParameters(s);
    // Saved and restored rather than cleared, so every level below a dynamic section stays marked,
    // e.g. for dynamic A holding B holding C, both B and C are marked.
    boolean outer = inDynamic;
    inDynamic = outer || s.isDynamic();
    visitSections(s);
    inDynamic = outer;
    current = parent;
  }

  protected void traverse(IParameter p) throws Exception {
    parameter = child(current, "parameterTag");
    attribute(parameter, "name", p.getName());
    if (inDynamic) {
      attribute(parameter, "displayName", p.getDisplayName());
    }
    if (p.isReference()) {
      attribute(parameter, "isReference", "true");
    }
    if (p instanceof ITimerSchedule) {
      ITimerSchedule t = (ITimerSchedule) p;
      // Timer and calendar settings are written from their current values, not the defaults the
      // template writer uses.
      attribute(parameter, "delay", Long.valueOf(t.getDelay()));
      attribute(parameter, "period", Long.valueOf(t.getPeriod()));
    }
    else if (p instanceof ICalendarSchedule) {
      ICalendarSchedule c = (ICalendarSchedule) p;
      attribute(parameter, "dayOfWeek", Short.valueOf(c.getDayOfWeek()));
      attribute(parameter, "nthDayOfWeek", Short.valueOf(c.getNthDayOfWeek()));
      attribute(parameter, "nthDayOfMonth", Short.valueOf(c.getNthDayOfMonth()));
      attribute(parameter, "month", Short.valueOf(c.getMonth()));
      attribute(parameter, "period", c.getPeriodType(c.getPeriod()));
    }
    textChild(parameter, "userComment", p.getUserComment());
    super.traverse(p);
  }

  public void visitValue(Object value, IParameter p) {
    value(parameter, value, p);
  }
}
