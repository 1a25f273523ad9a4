/*
 * Keeps named parameters and child sections in two insertion-ordered maps keyed by name, so adding
 * an item under a name already present replaces it but keeps its place. createParameter maps a
 * type code to its Parameter subclass and registers it, addParameter links a Parameter back to
 * this section, and clone rebuilds both maps for the copy.
 */
package com.cyvonor.configuration;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A section: parameters and nested sections, each kept in the order added.
 */
public class Section implements ISection {

  private final String name;
  private String displayName;
  private String description;
  private String contextValidator;
  private String userComment;
  private boolean enabled = true;
  private boolean readable = true;
  private boolean dynamic;
  private LinkedHashMap parameters = new LinkedHashMap();
  private LinkedHashMap sections = new LinkedHashMap();

  public Section(String name) {
    this.name = name;
    this.displayName = name;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getContextValidator() {
    return contextValidator;
  }

  public void setContextValidator(String validator) {
    this.contextValidator = validator;
  }

  public String getUserComment() {
    return userComment;
  }

  public void setUserComment(String comment) {
    this.userComment = comment;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setIsEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isReadable() {
    return readable;
  }

  public void setIsReadable(boolean readable) {
    this.readable = readable;
  }

  public boolean isDynamic() {
    return dynamic;
  }

  public void setIsDynamic(boolean dynamic) {
    this.dynamic = dynamic;
  }

  public IParameter createParameter(String name, short type) {
    Parameter p;
    // The codes match those the subclass constructors pass to Parameter, e.g. 6 gives MDate; any
    // other code, such as -1 from Parameter.getType for an unknown name, returns null and adds
    // nothing.
    switch (type) {
      case 0: p = new MNumber(name); break;
      case 1: p = new MBoolean(name); break;
      case 2: p = new MString(name); break;
      case 3: p = new MPath(name); break;
      case 4: p = new TimerSchedule(name); break;
      case 5: p = new CalendarSchedule(name); break;
      case 6: p = new MDate(name); break;
      case 7: p = new MCharacter(name); break;
      case 8: p = new MObject(name); break;
      default: return null;
    }
    addParameter(p);
    return p;
  }

  public IParameter getParameter(String name) {
    return (IParameter) parameters.get(name);
  }

  public Map getParameters() {
    return parameters;
  }

  public void addParameter(IParameter parameter) {
    // Only Parameter instances get a parent link; other IParameter implementations are stored
    // without one.
    if (parameter instanceof Parameter) {
      ((Parameter) parameter).setParent(this);
    }
    parameters.put(parameter.getName(), parameter);
  }

  public void removeParameter(IParameter parameter) {
    // Removes by name, so whichever parameter now holds that name is removed, even a different
    // object; the removed parameter keeps its parent link.
    parameters.remove(parameter.getName());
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
    return sections;
  }

  public void addSection(ISection section) {
    // Sections get no parent link here, unlike parameters.
    sections.put(section.getName(), section);
  }

  /**
   * A deep copy: parameters and nested sections are cloned as well.
   */
  public Object clone() throws CloneNotSupportedException {
    Section s = (Section) super.clone();
    // The maps are replaced before filling because super.clone leaves the copy sharing the
    // original maps, and adding into those would change the original.
    s.parameters = new LinkedHashMap();
    for (Iterator i = parameters.values().iterator(); i.hasNext();) {
      // Going through addParameter makes each cloned parameter's parent the copy rather than the
      // original section.
      s.addParameter((IParameter) ((IParameter) i.next()).clone());
    }
    s.sections = new LinkedHashMap();
    for (Iterator i = sections.values().iterator(); i.hasNext();) {
      s.addSection((ISection) ((ISection) i.next()).clone());
    }
    return s;
  }
}
