package com.cyvonor.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Base of all parameters: names, flags, value, defaults and choices. The subclasses add what
 * their type needs.
 */
public class Parameter implements IMChoice {

  /**
   * A resource that only the runtime jar holds; where it is found, the code runs deployed.
   */
  static final String RUNTIME_MARKER = "com/cyvonor/configuration/runtimeMarker/runtimeMarker.txt";

  private final String name;
  private final short type;
  private ISection parent;
  private String displayName;
  private String description;
  private String contextValidator;
  private String userComment;
  private boolean collection;
  private boolean choice;
  private boolean choiceEditable;
  /**
   * Writable, readable and enabled start true, and all other flags start false.
   */
  private boolean writable = true;
  private boolean readable = true;
  private boolean enabled = true;
  private boolean ldapDisabled;
  private boolean reference;
  private Object value;
  private ArrayList defaults = new ArrayList();
  private ArrayList choices = new ArrayList();

  public Parameter(String name, short type) {
    this.name = name;
    this.type = type;
    // The display name starts as the name until a setter replaces it.
    this.displayName = name;
  }

  /**
   * @param typeName A name of IParameter.TYPES, in any letter case.
   * @return Its type code, or -1 for an unknown name.
   */
  public static short getType(String typeName) {
    // The loop index is the type code, so the order of TYPES must match the codes used in the
    // subclass constructors and in Section.createParameter.
    for (short i = 0; i < TYPES.length; i++) {
      if (TYPES[i].equalsIgnoreCase(typeName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return true where the runtime marker resource is on the class path, that is in a deployed
   *         application.
   */
  public static boolean isRuntime() {
    // The context loader is tried first so that an application loader can find the marker. This
    // class's loader is used when the thread has none.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = Parameter.class.getClassLoader();
    }
    // Looked up on every call without caching, so every getValue on a text value pays for a
    // resource lookup.
    return loader.getResource(RUNTIME_MARKER) != null;
  }

  public String getName() {
    return name;
  }

  public short getType() {
    return type;
  }

  public String getTypeAsString() {
    // Throws ArrayIndexOutOfBoundsException for a type code outside 0..8.
    return TYPES[type];
  }

  public Class getValueClass() {
    return String.class;
  }

  public ISection getParent() {
    return parent;
  }

  /**
   * Package-private, so only Section.addParameter sets it. removeParameter leaves it unchanged.
   */
  void setParent(ISection parent) {
    this.parent = parent;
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

  public boolean isCollection() {
    return collection;
  }

  public void setIsCollection(boolean collection) {
    this.collection = collection;
  }

  public boolean isChoice() {
    return choice;
  }

  public void setIsChoice(boolean choice) {
    this.choice = choice;
  }

  public boolean isChoiceEditable() {
    return choiceEditable;
  }

  public void setIsChoiceEditable(boolean editable) {
    this.choiceEditable = editable;
  }

  public boolean isWritable() {
    return writable;
  }

  public void setIsWritable(boolean writable) {
    this.writable = writable;
  }

  public boolean isReadable() {
    return readable;
  }

  public void setIsReadable(boolean readable) {
    this.readable = readable;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setIsEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isLDAPDisabled() {
    return ldapDisabled;
  }

  public void setLDAPDisabled(boolean disabled) {
    this.ldapDisabled = disabled;
  }

  public boolean isReference() {
    return reference;
  }

  public void setIsReference(boolean reference) {
    this.reference = reference;
  }

  /**
   * At runtime, a text value that is an LDAP reference ("ldap://host/dn?attribute") is read from
   * the directory and returned as this parameter's value type.
   */
  public Object getValue() {
    // Only String values are examined, so a resolved Number or Boolean stored back through
    // setValue is returned as is. A text reference is resolved again on every call.
    if (value instanceof String && !ldapDisabled && isRuntime()) {
      String text = (String) value;
      ResourceBundle lb = ResourceBundle.getBundle("com/cyvonor/configuration/localizable");
      String lower = text.toLowerCase();
      // The prefixes are compared with lower-cased text, so they match only if the bundle entries
      // are lower case.
      if (lower.startsWith(lb.getString("STRING_LDAP")) || lower.startsWith(lb.getString("STRING_LDAPS"))) {
        try {
          AttributeTransformer tr = AttributeTransformerFactory.getInstance()
            .getTransformer(text.substring(0, text.indexOf(':')));
          return fromText(tr.getValue(text));
        }
        catch (Exception ex) {
          // Any failure, including one from fromText, becomes an unchecked exception that keeps
          // the cause.
          throw new IllegalStateException("Cannot resolve " + text + ": " + ex.getMessage(), ex);
        }
      }
    }
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * Turns resolved text into a value of this parameter's type.
   */
  protected Object fromText(String text) throws Exception {
    return text;
  }

  public Object getDefault() {
    return defaults.isEmpty() ? null : defaults.get(0);
  }

  public List getDefaults() {
    // Returns the live list, so callers may change the defaults directly.
    return defaults;
  }

  public void addDefault(Object value) {
    // No duplicate check here, unlike addChoice.
    defaults.add(value);
  }

  /**
   * Adds a choice unless it is already offered.
   */
  public void addChoice(Object value) {
    // contains uses equals, so the text "1" and the Long 1 are both kept as separate choices.
    if (!choices.contains(value)) {
      choices.add(value);
    }
  }

  public Collection getChoiceCollection() {
    return choices;
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone shares the value and the parent. The parent changes only when the copy is added
    // to another section.
    Parameter p = (Parameter) super.clone();
    // New lists give the copy its own defaults and choices, while the elements themselves are
    // shared.
    p.defaults = new ArrayList(defaults);
    p.choices = new ArrayList(choices);
    return p;
  }
}
