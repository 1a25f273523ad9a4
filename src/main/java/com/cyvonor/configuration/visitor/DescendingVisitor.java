/*
 * Walks a configuration tree depth first and lets subclasses hook into each kind of node. The
 * configuration visits its header, then its top sections. Each section visits its own parameters
 * before recursing into its nested sections. Each parameter goes to the overload for its runtime
 * type, whose default passes it to traverse, which calls visitValue once per value; visit(IHeader)
 * and visitValue do nothing here, so a subclass only overrides the hooks it needs.
 */
package com.cyvonor.configuration.visitor;

import com.cyvonor.configuration.ICalendarSchedule;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IHeader;
import com.cyvonor.configuration.IMBoolean;
import com.cyvonor.configuration.IMCharacter;
import com.cyvonor.configuration.IMDate;
import com.cyvonor.configuration.IMNumber;
import com.cyvonor.configuration.IMObject;
import com.cyvonor.configuration.IMPath;
import com.cyvonor.configuration.IMString;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ISectionContainer;
import com.cyvonor.configuration.ITimerSchedule;

import java.util.Collection;
import java.util.Iterator;

/**
 * Walks a configuration: the header, then each section's parameters (by type) and nested
 * sections, and each parameter's values. Subclasses override the visits they need.
 */
public class DescendingVisitor {

  /**
   * The header is visited before any section, so header work always happens before the first
   * section call.
   */
  public void visit(IConfiguration c) throws Exception {
    visit(c.getHeader());
    visitSections(c);
  }

  public void visit(IHeader h) {
  }

  public void visit(ISection s) throws Exception {
    visitParameters(s);
    visitSections(s);
  }

  /**
   * Shared by configurations and sections, which is how the walk recurses: visit(ISection) calls
   * back here for its children, in the iteration order of the sections map.
   */
  protected void visitSections(ISectionContainer c) throws Exception {
    for (Iterator i = c.getSections().values().iterator(); i.hasNext();) {
      visit((ISection) i.next());
    }
  }

  protected void visitParameters(ISection s) throws Exception {
    for (Iterator i = s.getParameters().values().iterator(); i.hasNext();) {
      visit((IParameter) i.next());
    }
  }

  /**
   * Hands the parameter to the visit of its type.
   */
  public void visit(IParameter p) throws Exception {
    // The checks run in this order, so a parameter implementing more than one of these types goes
    // only to the first match; types not listed skip the typed overloads and go straight to
    // traverse.
    if (p instanceof IMString) {
      visit((IMString) p);
    }
    else if (p instanceof IMNumber) {
      visit((IMNumber) p);
    }
    else if (p instanceof IMBoolean) {
      visit((IMBoolean) p);
    }
    else if (p instanceof IMPath) {
      visit((IMPath) p);
    }
    else if (p instanceof ITimerSchedule) {
      visit((ITimerSchedule) p);
    }
    else if (p instanceof ICalendarSchedule) {
      visit((ICalendarSchedule) p);
    }
    else if (p instanceof IMDate) {
      visit((IMDate) p);
    }
    else if (p instanceof IMCharacter) {
      visit((IMCharacter) p);
    }
    else if (p instanceof IMObject) {
      visit((IMObject) p);
    }
    else {
      traverse(p);
    }
  }

  public void visit(IMString s) throws Exception {
    traverse(s);
  }

  public void visit(IMNumber p) throws Exception {
    traverse(p);
  }

  public void visit(IMBoolean b) throws Exception {
    traverse(b);
  }

  public void visit(IMPath p) throws Exception {
    traverse(p);
  }

  public void visit(ITimerSchedule s) throws Exception {
    traverse(s);
  }

  public void visit(ICalendarSchedule s) throws Exception {
    traverse(s);
  }

  public void visit(IMDate d) throws Exception {
    traverse(d);
  }

  public void visit(IMCharacter c) throws Exception {
    traverse(c);
  }

  public void visit(IMObject o) throws Exception {
    traverse(o);
  }

  /**
   * Visits the parameter's value, or each element of a collection value.
   */
  protected void traverse(IParameter p) throws Exception {
    Object value = p.getValue();
    // A null value is not a Collection, so it reaches visitValue once as null; an empty collection
    // produces no visitValue call at all.
    if (value instanceof Collection) {
      for (Iterator i = ((Collection) value).iterator(); i.hasNext();) {
        visitValue(i.next(), p);
      }
    }
    else {
      visitValue(value, p);
    }
  }

  public void visitValue(Object value, IParameter p) {
  }
}
