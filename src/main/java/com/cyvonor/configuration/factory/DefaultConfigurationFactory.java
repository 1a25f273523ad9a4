/*
 * Builds an IConfiguration from two XML documents: a template that defines the header, sections
 * and typed parameters, and an optional instance that fills in values. Every public entry point
 * converts its input (file names, byte arrays or streams) into InputSource objects and ends in the
 * private InputSource overload. That overload parses both documents, builds the structure from the
 * template, and then walks the instance over that same object. Tag and attribute names come from
 * the rb bundle, and error texts come from lb. Template building must come first, because instance
 * processing only looks up sections and parameters that already exist, except under dynamic
 * sections.
 */
package com.cyvonor.configuration.factory;

import com.cyvonor.configuration.CharacterRange;
import com.cyvonor.configuration.Configuration;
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
import com.cyvonor.configuration.IRange;
import com.cyvonor.configuration.IRangeContainer;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ISectionContainer;
import com.cyvonor.configuration.ITimerSchedule;
import com.cyvonor.configuration.MCharacter;
import com.cyvonor.configuration.NumericRange;
import com.cyvonor.configuration.Parameter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * An implementation of ConfigurationFactory.
 *
 * @see com.cyvonor.configuration.factory.ConfigurationFactory
 */
public class DefaultConfigurationFactory implements ConfigurationFactory {
  /**
   * DEFAULTS, CHOICE_LIST and VALUES are context codes that setValues passes on to setObject,
   * which maps them to addDefault, addChoice or setValue.
   */
  private static final short DEFAULTS = 0;
  private static final short CHOICE_LIST = 1;
  private static final short VALUES = 2;
  /**
   * rb maps logical keys such as "sectionTag", "name" or "valueTag" to the tag and attribute names
   * actually read from the XML, so the vocabulary is defined by this bundle; a missing key throws
   * MissingResourceException at the lookup.
   */
  private static final String RSTR = "com/cyvonor/configuration/io/XMLWriter";
  private ResourceBundle rb = ResourceBundle.getBundle(RSTR);
  /**
   * lb supplies the message texts used in FormatException, plus the prefix strings and the
   * "unknownType" text that parameter values are compared against.
   */
  private ResourceBundle lb;
  /**
   * Shared parser for every numeric attribute and value; it uses the default locale's format, and
   * parse reads the longest leading number, so "12abc" yields 12 and text with no leading digits
   * throws ParseException.
   */
  private NumberFormat numberFormat = NumberFormat.getInstance();

  public DefaultConfigurationFactory() {
    String bundle = "com/cyvonor/configuration/localizable";
    // Loaded at construction, so a missing bundle makes the constructor throw
    // MissingResourceException rather than failing later during parsing.
    lb = ResourceBundle.getBundle(bundle);
  }

  /**
   * This is the default configuration.
   *
   * @return The default configuration
   */
  public static IConfiguration getConfiguration() {
    // Returns a fresh configuration with no template or instance applied; unlike the other
    // overloads it touches neither bundle.
    return new Configuration();
  }

  /**
   * This creates the IConfiguration object from a template file and a instance file.
   *
   * @param templateFileName The input file name to the template file.
   * @param instanceFileName The input file name to the instance file.
   * @return The configuration encapsulated with information from the template and instance files.
   */
  public IConfiguration getConfiguration(String templateFileName,
                                         String instanceFileName) throws FormatException {
    InputStream instance = null;
    InputStream template = null;

    try {
      template = new FileInputStream(templateFileName);
      // A null or empty instance file name leaves instance null, so only the template is applied.
      if (instanceFileName != null && !instanceFileName.equals("")) {
        instance = new FileInputStream(instanceFileName);
      }
      // The streams stay open while parsing and are closed in the finally block, whether parsing
      // returns or throws.
      return getConfiguration(template, instance);
    }

    catch (Exception e) {
      // Every failure, including a FormatException thrown during parsing, is rethrown as a new
      // FormatException that keeps only the message text.
      e.printStackTrace();
      throw new FormatException(e.getMessage());
    }

    finally {
      // Close failures are printed and swallowed so that they replace neither the returned
      // configuration nor the exception already in flight.
      try {
        if (template != null) {
          template.close();
        }
        if (instance != null) {
          instance.close();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public IConfiguration getConfiguration(byte[] template, byte[] instance) throws FormatException {

    // A null template is rejected up front with a localized message; a null instance array is
    // allowed and yields a template-only configuration.
    if (template == null) {
      throw new FormatException(lb.getString("nullTemplateArrayError"));
    }

    ByteArrayInputStream in = new ByteArrayInputStream(template);
    ByteArrayInputStream t = null;
    if (instance != null) {
      t = new ByteArrayInputStream(instance);
    }
    return getConfiguration(in, t);
  }

  public IConfiguration getConfiguration(InputStream template, InputStream instance) throws FormatException {

    if (template == null) {
      throw new FormatException(lb.getString("nullTemplateInputStreamError"));
    }
    InputSource inTemplate = new InputSource(template);
    // Only the template source has its encoding fixed to UTF-8; the instance source has none set,
    // so the parser determines its encoding from the document.
    inTemplate.setEncoding("UTF-8");

    InputSource inInstance = null;
    if (instance != null) {
      inInstance = new InputSource(instance);
    }
    return getConfiguration(inTemplate, inInstance);
  }

  /**
   * Both documents are parsed before any configuration is built, so a malformed instance fails
   * before any template processing happens; any parse error becomes a FormatException carrying the
   * parser's message.
   */
  private IConfiguration getConfiguration(InputSource inTemplate, InputSource inInstance) throws
    FormatException {

    Element template = null;
    Element instance = null;
    try {
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      // Applied to each new factory, because the features are per-factory settings and the
      // instance gets its own factory below.
      disableExternalEntities(df);
      Document doc = df.newDocumentBuilder().parse(inTemplate);
      template = doc.getDocumentElement();
      if (inInstance != null) {
        df = DocumentBuilderFactory.newInstance();
        disableExternalEntities(df);
        doc = df.newDocumentBuilder().parse(inInstance);
        instance = doc.getDocumentElement();
      }
    }

    catch (Exception e) {
      e.printStackTrace();
      throw new FormatException(e.getMessage());
    }

    // The template must be fully built first: getInstanceConfiguration fills in this same object
    // and only finds sections and parameters it already holds.
    IConfiguration t = getTemplateConfiguration(template);
    if (instance == null) {
      return t;
    }
    return getInstanceConfiguration(instance, t);
  }

  /**
   * Keeps the parser from resolving external entities.
   *
   * @param df The factory to configure.
   */
  private static void disableExternalEntities(DocumentBuilderFactory df) {
    try {
      // These standard SAX feature URIs turn off expansion of external general entities and
      // external parameter entities; a parser that rejects them keeps its defaults, as the empty
      // catch shows.
      df.setFeature("http://xml.org/sax/features/external-general-entities", false);
      df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException ex) {
      // the parser does not support these features; keep its defaults
    }
  }

  /**
   * This creates the IConfiguration object from a template root element.
   *
   * @param root The root of the document that describes the configuration.
   * @return The configuration encapsulated by the XML described.
   */
  public IConfiguration getTemplateConfiguration(Element root) throws FormatException {
    String value = rb.getString("configurationTag");
    // getElementsByTagName searches only the descendants of root, not root itself, in document
    // order; only the first configuration element found is used.
    NodeList nodes = root.getElementsByTagName(value);
    if (nodes.getLength() == 0) {
      throw new FormatException(lb.getString("missingConfigurationElementError"));
    }
    Element element = (Element) nodes.item(0);
    // An absent attribute comes back from DOM as an empty string, so the name may be empty here
    // without any error.
    value = element.getAttribute(rb.getString("name"));

    IConfiguration cfg = new Configuration();
    cfg.setName(value);
    value = element.getAttribute(rb.getString("displayName"));
    if (value != null && !value.equals("")) {
      cfg.setDisplayName(value);
    }
    // The header lookup also searches descendants, so the first header in document order anywhere
    // beneath the configuration element is used.
    nodes = element.getElementsByTagName(rb.getString("headerTag"));
    if (nodes.getLength() == 0) {
      throw new FormatException(lb.getString("missingHeaderElementError"));
    }

    processTemplateHeader((Element) nodes.item(0), cfg);
    // Only direct child elements with the section tag become top-level sections; deeper sections
    // are reached through the recursion in processTemplateSection.
    nodes = element.getChildNodes();
    String sectionTag = rb.getString("sectionTag");
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element temp = (Element) nodes.item(i);
        if (temp.getTagName().equals(sectionTag)) {
          processTemplateSection((Element) nodes.item(i), cfg);
        }
      }
    }

    return cfg;
  }

  /**
   * This creates the IConfiguration object from a instance root element.
   *
   * @param root The root of the document that describes the configuration.
   * @param cfg  The configuration encapsulated by the XML described.
   * @return The populated configuration encapsulated by the XML described.
   */
  public IConfiguration getInstanceConfiguration(Element root, IConfiguration cfg) throws
    FormatException {

    String value = rb.getString("configurationTag");
    NodeList nodes = root.getElementsByTagName(value);
    if (nodes.getLength() == 0) {
      throw new FormatException(lb.getString("missingConfigurationElementError"));
    }

    Element element = (Element) nodes.item(0);
    // Same descendant lookup as in the template path; the instance document must also contain a
    // configuration element and a header.
    nodes = element.getElementsByTagName(rb.getString("headerTag"));
    if (nodes.getLength() == 0) {
      throw new FormatException(lb.getString("missingHeaderElementError"));
    }

    // The instance header's user, version and revision overwrite those read from the template, and
    // an absent attribute sets an empty string.
    processInstanceHeader((Element) nodes.item(0), cfg);
    nodes = element.getChildNodes();

    String sectionTag = rb.getString("sectionTag");
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element temp = (Element) nodes.item(i);
        if (temp.getTagName().equals(sectionTag)) {
          // A section name missing from the template is skipped silently inside
          // processInstanceSection rather than reported.
          processInstanceSection((Element) nodes.item(i), cfg);
        }
      }
    }

    return cfg;
  }

  /**
   * Process the header element for template tags.
   *
   * @param e   The header element.
   * @param cfg The configuration to fill in.
   */
  private void processTemplateHeader(Element e,
                                     IConfiguration cfg) throws FormatException {
    IHeader header = cfg.getHeader();

    String value = e.getAttribute(rb.getString("user"));
    header.setUser(value);
    value = e.getAttribute(rb.getString("version"));
    header.setVersion(value);
    value = e.getAttribute(rb.getString("revision"));
    header.setRevision(value);
    // Validator and description are null when the header has no such child element; otherwise they
    // hold the text of the first such child.
    header.setContextValidator(getCDataValue(e,
                                             rb.getString("validator")));
    header.setDescription(getCDataValue(e,
                                        rb.getString("description")));

  }

  /**
   * Process the header element for instance tags.
   *
   * @param e   The header element.
   * @param cfg The configuration to fill in.
   */

  private void processInstanceHeader(Element e,
                                     IConfiguration cfg) throws FormatException {

    IHeader header = cfg.getHeader();

    String value = e.getAttribute(rb.getString("user"));
    header.setUser(value);
    value = e.getAttribute(rb.getString("version"));
    header.setVersion(value);
    value = e.getAttribute(rb.getString("revision"));
    header.setRevision(value);
    // Only the user comment comes from the instance header; the validator and description set from
    // the template stay as they are.
    header.setUserComment(getCDataValue(e,
                                        rb.getString("userComment")));
  }

  /**
   * Collects the text of all child elements with the given tag.
   *
   * @param e     The parent element.
   * @param aname The tag name of the child elements.
   */
  private List getCData(Element e, String aname) {
    // Only direct children are examined, and each Text child of each matching element is added
    // separately; CDATASection is a Text, so <description>ab<![CDATA[cd]]></description> yields
    // ["ab", "cd"].
    NodeList nodes = e.getChildNodes();
    List rlist = new ArrayList();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element temp = (Element) nodes.item(i);
        if (aname.equals(temp.getTagName())) {
          NodeList list = temp.getChildNodes();
          for (int j = 0; j < list.getLength(); j++) {
            if (list.item(j) instanceof Text) {
              rlist.add(((Text) list.item(j)).getData());
            }
          }
        }
      }
    }
    return rlist;
  }

  /**
   * Helper ; gets the CData only value, returns null if does not exist
   *
   * @param e        The element.
   * @param nodeName The tag name of the child element.
   */
  private String getCDataValue(Element e, String nodeName) {
    java.util.List list = getCData(e, nodeName);
    if (list.size() > 0) {
      // Only the first text piece is used, so the example above gives "ab"; the + "" turns the
      // list entry into a String.
      return list.get(0) + "";
    }
    else {
      return null;
    }
  }

  /**
   * Process sections tags for a template.
   *
   * @param e The section element.
   * @param c The section container.
   */
  private void processTemplateSection(Element e,
                                      ISectionContainer c) throws FormatException {
    //create the section & set it's mandatory info
    String sectionName = e.getAttribute(rb.getString("name"));
    if (sectionName == null || sectionName.equals("")) {
      // A section without a name attribute, or with an empty one, aborts the whole build, and the
      // element's string form is appended to the message.
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }
    ISection section = c.createSection(sectionName);
    sectionName = e.getAttribute(rb.getString("displayName"));
    if (sectionName != null && !sectionName.equals("")) {
      section.setDisplayName(sectionName);
    }

    //other minor stuff
    String validator = rb.getString("validator");
    section.setContextValidator(getCDataValue(e, validator));

    //description
    section.setDescription(getCDataValue(e, rb.getString("description")));

    //user comment
    section.setUserComment(getCDataValue(e, rb.getString("userComment")));

    String value = rb.getString("isEnabled");
    // Enabled and readable default to true and dynamic defaults to false when the attribute is
    // absent or empty; any text other than "true" in any letter case reads as false.
    section.setIsEnabled(getBooleanAttribute(e, value, true));

    value = rb.getString("isReadable");
    boolean isReadable = getBooleanAttribute(e, value, true);
    section.setIsReadable(isReadable);

    //is dynamic
    value = rb.getString("isDynamic");
    boolean isDynamicSection = getBooleanAttribute(e, value, false);
    section.setIsDynamic(isDynamicSection);

    //Process local parameters
    String parameterTag = rb.getString("parameterTag");
    // Two passes over the children: all parameters of a section are created before any nested
    // section, whatever their order in the document.
    NodeList nodes = e.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element temp = (Element) nodes.item(i);
        if (temp.getTagName().equals(parameterTag)) {
          processTemplateParameter(temp, section);
        }
      }
    }

    //Process the nested sections
    nodes = e.getChildNodes();
    String sectionTag = rb.getString("sectionTag");
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element temp = (Element) nodes.item(i);
        if (temp.getTagName().equals(sectionTag)) {
          // The recursion lets template sections nest to any depth, each one created inside its
          // parent through createSection.
          processTemplateSection(temp, section);
        }
      }
    }
  }

  /**
   * Process instance sections
   *
   * @param e The section element.
   * @param c The section container.
   */
  private void processInstanceSection(Element e,
                                      ISectionContainer c) throws FormatException {

    String sectionName = e.getAttribute(rb.getString("name"));
    if (sectionName == null || sectionName.equals("")) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }
    // Instance sections are matched by name against the template-built container; when getSection
    // yields null, the element and everything beneath it are ignored.
    ISection section = c.getSection(sectionName);

    if (section != null) {
      //process comment
      section.setUserComment(getCDataValue(e, rb.getString("userComment")));
      //process the parameters
      String parameterTag = rb.getString("parameterTag");
      NodeList nodes = e.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
        if (nodes.item(i) instanceof Element) {
          Element temp = (Element) nodes.item(i);
          if (temp.getTagName().equals(parameterTag)) {
            processInstanceParameter(temp, section);
          }
        }
      }
      //process sub sections; dynamic sections get their instances created
      nodes = e.getChildNodes();
      // The dynamic flag comes from the template-built section, not from the instance XML; it
      // decides whether child section elements are looked up or newly created.
      boolean isDynamicSection = section.isDynamic();
      String sectionTag = rb.getString("sectionTag");
      for (int i = 0; i < nodes.getLength(); i++) {
        if (nodes.item(i) instanceof Element) {
          Element temp = (Element) nodes.item(i);
          if (temp.getTagName().equals(sectionTag)) {
            if (!isDynamicSection) {
              processInstanceSection(temp, section);
            }
            else {
              // Under a dynamic section, each child section element creates a new section whose
              // parameters are built from the dynamic section's own template parameters.
              processDynamicSectionInstance(temp, section);
            }
          }
        }
      }
    }
  }

  /**
   * Process an instance of a dynamic section.
   *
   * @param e The section element.
   * @param s The dynamic section.
   */

  private void processDynamicSectionInstance(Element e,
                                             ISection s) throws
    FormatException {
    //create the section & set it's mandatory info
    String sectionName = e.getAttribute(rb.getString("name"));
    if (sectionName == null || sectionName.equals("")) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }
    // The new section is created inside the dynamic section s, and its display name, validator and
    // description come from the instance element itself.
    ISection section = s.createSection(sectionName);
    sectionName = e.getAttribute(rb.getString("displayName"));
    if (sectionName != null && !sectionName.equals("")) {
      section.setDisplayName(sectionName);
    }
    //other minor stuff
    String validator = rb.getString("validator");
    section.setContextValidator(getCDataValue(e, validator));

    //description
    section.setDescription(getCDataValue(e, rb.getString("description")));

    // Instances are always enabled and never dynamic, so a second level of instances can't be
    // created beneath them.
    section.setIsEnabled(true);

    //important;  do not allow to be dynamic
    section.setIsDynamic(false);

    //Process local parameters
    String parameterTag = rb.getString("parameterTag");
    String sectionTag = rb.getString("sectionTag");
    NodeList nodes = e.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        Element temp = (Element) nodes.item(i);
        // A nested section inside an instance is rejected; since children are handled in document
        // order, parameters that come before it may already have been created.
        if (temp.getTagName().equals(sectionTag)) {
          throw new FormatException(lb.getString("sectionWithinDynamicSection") + e);
        }
        if (temp.getTagName().equals(parameterTag)) {
          processDynamicSectionParameter(temp, section, s);
        }
      }
    }
  }

  /**
   * Process a parameter of a dynamic section instance.
   *
   * @param e  The parameter element.
   * @param s  The section instance.
   * @param ps The dynamic section holding the template parameters.
   */
  private void processDynamicSectionParameter(Element e,
                                              ISection s,
                                              ISection ps) throws
    FormatException {

    //Must get it here since we dont know type until we fetch parameter
    String name = e.getAttribute(rb.getString("name"));
    if (name == null || name.equals("")) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }

    // The instance element needs no type attribute, because the type and all flags are taken from
    // the same-named parameter on the dynamic section; a name unknown there is an error.
    IParameter pp = ps.getParameter(name);
    if (pp == null) {
      throw new FormatException(lb.getString("parameterNotFoundOnTemplateError") + name);
    }

    short type = pp.getType();
    if (type == -1) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }
    IParameter p = null;
    //try creating
    p = s.createParameter(name, type);
    if (p == null) {
      String typeStr = type + "";
      if (type != -1 && type < IParameter.TYPES.length) {
        typeStr = IParameter.TYPES[type];
      }
      throw new FormatException(lb.getString("parameterCreationError") + name);
    }
    //sets mandatory attributes
    p.setDisplayName(pp.getDisplayName());
    name = e.getAttribute(rb.getString("displayName"));
    if (name != null && !name.equals("")) {
      p.setDisplayName(name);
    }
    //for the rest , use the template values
    p.setContextValidator(pp.getContextValidator());
    p.setDescription(pp.getDescription());
    p.setIsCollection(pp.isCollection());
    p.setIsChoice(pp.isChoice());
    p.setIsChoiceEditable(pp.isChoiceEditable());
    p.setIsWritable(pp.isWritable());
    //readablity is compulsorily true for dynamic sections
    p.setIsReadable(true);
    p.setIsEnabled(pp.isEnabled());
    // All other flags are copied from the template parameter, so an instance can change only the
    // display name, comment, schedule values, reference flag, defaults, choices and values.
    p.setLDAPDisabled(pp.isLDAPDisabled());

    //persist encryption flag on dynamic section
    if (p instanceof IMString) {
      ((IMString) p).setEncryptionFlag(((IMString) pp).isEncrypted());
    }

    // Runs after the flags are copied because it reads isChoice to load the choice list and
    // IMBoolean reads the LDAP flag; defaults and choices are read from the instance element.
    processAttributeType(p, e);

    //process user comment
    p.setUserComment(getCDataValue(e, rb.getString("userComment")));

    String valueTag = rb.getString("valueTag");
    // Descendant search: every value element at any depth under the parameter counts, including
    // any nested inside default or choice list elements.
    NodeList nodes = e.getElementsByTagName(valueTag);

    //set schedule specific values
    if (p instanceof ICalendarSchedule) {
      processAttribute((ICalendarSchedule) p, e);
    }
    else if (p instanceof ITimerSchedule) {
      processAttribute((ITimerSchedule) p, e);
    }

    //important ; get reference flag for context
    String value = rb.getString("isReference");

    if (p != null) {
      // The reference flag defaults to false and is set before the values are stored.
      p.setIsReference(getBooleanAttribute(e, value, false));

      setValues(nodes, p, VALUES);
    }
  }

  /**
   * Process a template parameter.
   *
   * @param e The parameter element.
   * @param s The section to create the parameter in.
   */
  private void processTemplateParameter(Element e, ISection s) throws FormatException {
    //Must get it here since we dont know type until we fetch parameter
    String tname = e.getAttribute(rb.getString("type"));
    // Parameter.getType turns the type attribute text into a code, where -1 marks unrecognized or
    // absent text.
    short type = Parameter.getType(tname);
    if (type == -1) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }
    String name = e.getAttribute(rb.getString("name"));
    if (name == null || name.equals("")) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }
    // Read before creation and set before processAttributeType runs, because the IMBoolean handler
    // checks isLDAPDisabled to decide whether to add its True/False choices.
    boolean ldapDisabled = getBooleanAttribute(e, rb.getString("isLDAPDisabled"), false);

    IParameter p = null;
    //try creating
    p = s.createParameter(name, type);
    if (p == null) {
      String typeStr = type + "";
      if (type != -1 && type < IParameter.TYPES.length) {
        typeStr = IParameter.TYPES[type];
      }
      throw new FormatException(lb.getString("parameterCreationError") + name);
    }

    //sets mandatory attributes
    name = e.getAttribute(rb.getString("displayName"));
    if (name != null && !name.equals("")) {
      p.setDisplayName(name);
    }
    //Minor attributes
    p.setContextValidator(getCDataValue(e, rb.getString("validator")));
    p.setDescription(getCDataValue(e, rb.getString("description")));
    // Collection, choice and choice-editable default to false; writable, readable and enabled
    // default to true.
    p.setIsCollection(
      getBooleanAttribute(e, rb.getString("isCollection"), false));
    p.setLDAPDisabled(ldapDisabled);
    p.setIsChoice(
      getBooleanAttribute(e, rb.getString("isChoice"), false));
    p.setIsChoiceEditable(
      getBooleanAttribute(e, rb.getString("isChoiceEditable"), false));
    p.setIsWritable(
      getBooleanAttribute(e, rb.getString("isWritable"), true));
    p.setIsReadable(
      getBooleanAttribute(e, rb.getString("isReadable"), true));
    String value = rb.getString("isEnabled");
    p.setIsEnabled(getBooleanAttribute(e, value, true));

    // Must come last so that isChoice and the LDAP flag are already set when defaults, choices and
    // type-specific attributes are processed.
    processAttributeType(p, e);
  }

  private void processAttributeType(IParameter p, Element e) throws FormatException {
    // Dispatches on the first interface in this order that the parameter implements, so a
    // parameter implementing several gets only the first handler.
    if (p instanceof IMNumber) {
      processAttributeType((IMNumber) p, e);
    }
    else if (p instanceof IMBoolean) {
      processAttributeType((IMBoolean) p, e);
    }
    else if (p instanceof IMString) {
      processAttributeType((IMString) p, e);
    }
    else if (p instanceof IMDate) {
      processAttributeType((IMDate) p, e);
    }
    else if (p instanceof ITimerSchedule) {
      processAttributeType((ITimerSchedule) p, e);
    }
    else if (p instanceof ICalendarSchedule) {
      processAttributeType((ICalendarSchedule) p, e);
    }
    else if (p instanceof IMPath) {
      processAttributeType((IMPath) p, e);
    }
    else if (p instanceof IMObject) {
      processAttributeType((IMObject) p, e);
    }
    else if (p instanceof IMCharacter) {
      processAttributeType((IMCharacter) p, e);
    }

    // Defaults come from the value elements inside the first default element found at any depth;
    // the type handler above has already run, so choices it adds come first.
    NodeList nodes = e.getElementsByTagName(rb.getString("default"));
    if (nodes.getLength() > 0) {
      nodes = ((Element) nodes.item(0)).getElementsByTagName(rb.getString(
        "valueTag"));
      if (nodes.getLength() > 0) {
        setValues(nodes, p, DEFAULTS);
      }
    }
    // The choice list is loaded only for choice parameters; a choice list element on a non-choice
    // parameter is ignored.
    if (p != null && p.isChoice()) {
      nodes = e.getElementsByTagName(rb.getString("choiceList"));
      if (nodes.getLength() > 0) {
        nodes = ((Element) nodes.item(0)).getElementsByTagName(rb.getString(
          "valueTag"));
        setValues(nodes, p, CHOICE_LIST);
      }
    }
  }

  /**
   * IMObject has no type-specific attributes, so defaults and choices are handled entirely by the
   * caller.
   */
  private void processAttributeType(IMObject obj, Element e) {

  }

  private void processAttributeType(IMCharacter characterParam, Element e) {
    // The cast requires the character parameter to also implement IRangeContainer; acceptsRange
    // defaults to false.
    IRangeContainer rangeContainer = (IRangeContainer) characterParam;
    rangeContainer.setAcceptsRange(
      getBooleanAttribute(e, rb.getString("acceptsRange"), false));
    NodeList nodes = e.getElementsByTagName(rb.getString("default"));
    if (nodes.getLength() > 0) {
      Element def = (Element) nodes.item(0);
      String minStr = def.getAttribute(rb.getString("defaultMin"));
      String maxStr = def.getAttribute(rb.getString("defaultMax"));
      // Each bound text is converted by MCharacter.getCharacterFromString, and a null result
      // leaves that default bound unset.
      Character min = MCharacter.getCharacterFromString(minStr);
      Character max = MCharacter.getCharacterFromString(maxStr);
      if (min != null) {
        characterParam.setDefaultMin(min);
      }
      if (max != null) {
        characterParam.setDefaultMax(max);
      }
    }
  }

  /**
   * IMDate has no type-specific attributes; its default values are parsed later in setValues.
   */
  private void processAttributeType(IMDate dateParam, Element e) throws FormatException {

  }

  private void processAttributeType(ITimerSchedule s, Element e) throws FormatException {
    String value = e.getAttribute(rb.getString("defaultDelay"));
    try {
      // Empty text and "-1" both mean unset; otherwise the value is parsed with numberFormat and
      // truncated by longValue, so "2.9" gives 2.
      if (value != null && !value.equals("") && !value.equals("-1")) {
        long delay = numberFormat.parse(value).longValue();
        s.setDefaultDelay(delay);
      }
      value = e.getAttribute(rb.getString("defaultPeriod"));
      if (value != null && !value.equals("") && !value.equals("-1")) {
        long period = numberFormat.parse(value).longValue();
        s.setDefaultPeriod(period);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // A ParseException from text with no leading number is rethrown as FormatException with the
      // parser's message.
      throw new FormatException(ex.getMessage());
    }
  }

  /**
   * The instance counterpart of the timer handler: it sets the current delay and period instead of
   * the defaults, with the same "", "-1" and parsing rules.
   */
  private void processAttribute(ITimerSchedule s, Element e) throws FormatException {
    String value = e.getAttribute(rb.getString("delay"));
    try {
      if (value != null && !value.equals("") && !value.equals("-1")) {
        long delay = numberFormat.parse(value).longValue();
        s.setDelay(delay);
      }
      value = e.getAttribute(rb.getString("period"));
      if (value != null && !value.equals("") && !value.equals("-1")) {
        long period = numberFormat.parse(value).longValue();
        s.setPeriod(period);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new FormatException(ex.getMessage());
    }
  }

  private void processAttributeType(ICalendarSchedule s, Element e) throws FormatException {
    String value = e.getAttribute(rb.getString("defaultDayOfWeek"));
    // Empty text and "-1" are skipped; any other text goes through Integer.parseInt, which throws
    // NumberFormatException on non-integers, and that exception propagates as is.
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setDefaultDayOfWeek(number);
    }
    value = e.getAttribute(rb.getString("defaultNthDayOfWeek"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setDefaultNthDayOfWeek(number);
    }
    value = e.getAttribute(rb.getString("defaultNthDayOfMonth"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setDefaultNthDayOfMonth(number);
    }
    value = e.getAttribute(rb.getString("defaultMonth"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setDefaultMonth(number);
    }
    value = e.getAttribute(rb.getString("defaultPeriod"));
    // The period is text rather than a number: it is skipped when it equals lb's "unknownType"
    // text, and otherwise s.getPeriod converts it to a short code.
    if (value != null && !value.equals("") && !value.equals(lb.getString("unknownType"))) {
      short number = s.getPeriod(value);
      s.setDefaultPeriod(number);
    }
  }

  /**
   * The instance counterpart of the calendar handler: it sets the current day, nth day, month and
   * period instead of the defaults, under the same rules.
   */
  private void processAttribute(ICalendarSchedule s, Element e) throws FormatException {
    String value = e.getAttribute(rb.getString("dayOfWeek"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setDayOfWeek(number);
    }
    value = e.getAttribute(rb.getString("nthDayOfWeek"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setNthDayOfWeek(number);
    }
    value = e.getAttribute(rb.getString("nthDayOfMonth"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setNthDayOfMonth(number);
    }
    value = e.getAttribute(rb.getString("month"));
    if (value != null && !value.equals("") && !value.equals("-1")) {
      short number = (short) Integer.parseInt(value);
      s.setMonth(number);
    }
    value = e.getAttribute(rb.getString("period"));
    if (value != null && !value.equals("") && !value.equals(lb.getString("unknownType"))) {
      short number = s.getPeriod(value);
      s.setPeriod(number);
    }
  }

  /**
   * IMPath has no type-specific attributes.
   */
  private void processAttributeType(IMPath p, Element e) {
  }

  private void processAttributeType(IMNumber p, Element e) throws FormatException {
    // Same IRangeContainer requirement as for characters; acceptsRange defaults to false.
    IRangeContainer rangeContainer = (IRangeContainer) p;
    rangeContainer.setAcceptsRange(
      getBooleanAttribute(e, rb.getString("acceptsRange"), false));
    NodeList nodes = e.getElementsByTagName(rb.getString("default"));
    if (nodes.getLength() > 0) {
      Element def = (Element) nodes.item(0);
      // Absent or empty defaultMax and defaultMin attributes pass null to the setters, while
      // unparsable ones raise FormatException.
      p.setDefaultMax(getNumericAttribute(def, rb.getString("defaultMax")));
      p.setDefaultMin(getNumericAttribute(def, rb.getString("defaultMin")));
    }
  }

  private void processAttributeType(IMBoolean p, Element e) {
    // Unless LDAP is disabled, a boolean parameter gets "True" and "False" as choices, added
    // before any choice list read from the XML.
    if (!p.isLDAPDisabled()) {
      p.addChoice(new String("True"));
      p.addChoice(new String("False"));
    }
  }

  private void processAttributeType(IMString p, Element e) throws FormatException {
    // An empty isEncrypted attribute leaves the flag and key untouched; otherwise the key
    // attribute, when not blank, is decrypted with the key decryptor and stored so that setValues
    // can later decrypt the values.
    String value = e.getAttribute(rb.getString("isEncrypted"));
    if (value != null && !value.equals("")) {
      p.setEncryptionFlag(Boolean.valueOf(value));
      value = e.getAttribute(rb.getString("key"));
      try {
        if ( value != null && value.trim().length()>0 ) {
            p.setKey(p.decrypt(p.getKeyDecryptor(), value));
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
        throw new FormatException(ex.getMessage());
      }
    }
  }

  private Number getNumericAttribute(Element e, String aname) throws FormatException {
    String value = e.getAttribute(aname);
    // An absent or empty attribute yields null rather than zero; parse failures become
    // FormatException.
    if (value != null && !value.equals("")) {
      try {
        return numberFormat.parse(value);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        throw new FormatException(ex.getMessage());
      }
    }
    else {
      return null;
    }
  }

  private boolean getBooleanAttribute(Element e, String aname, boolean def) {
    String value = e.getAttribute(aname);
    if (value != null && !value.equals("")) {
      // Boolean.valueOf ignores case, so "TRUE" gives true and "yes" gives false; an absent or
      // empty attribute returns def.
      return Boolean.valueOf(value).booleanValue();
    }
    return def;
  }

  /**
   * Process instance parameter
   *
   * @param e The parameter element.
   * @param s The section holding the parameter.
   */
  private void processInstanceParameter(Element e, ISection s) throws FormatException {

    //Must get it here since we dont know type until we fetch parameter
    String name = e.getAttribute(rb.getString("name"));
    if (name == null || name.equals("")) {
      throw new FormatException(lb.getString("invalidParameterNameError") + e);
    }

    // Parameters unknown to the section are skipped silently; instance parameters never run
    // processAttributeType, so template defaults and choices stay unchanged.
    IParameter p = s.getParameter(name);
    if (p != null) {
      //process comment
      p.setUserComment(getCDataValue(e, rb.getString("userComment")));

      String valueTag = rb.getString("valueTag");
      NodeList nodes = e.getElementsByTagName(valueTag);

      //set schedule specific values
      if (p instanceof ICalendarSchedule) {
        // Schedule parameters take their current calendar or timer settings from attributes before
        // their values are applied.
        processAttribute((ICalendarSchedule) p, e);
      }
      else if (p instanceof ITimerSchedule) {
        processAttribute((ITimerSchedule) p, e);
      }

      //important ; get reference flag for context
      String value = rb.getString("isReference");

      if (p != null) {
        p.setIsReference(getBooleanAttribute(e, value, false));

        setValues(nodes, p, VALUES);
      }
    }
  }

  /**
   * Set the values of the parameter from what is read from the XML file.
   *
   * @param nodes   An array of nodes
   * @param p       The parameter to set into
   * @param context Whether the values are defaults, choices or values
   */
  private void setValues(NodeList nodes,
                         IParameter p,
                         short context) throws FormatException {
    // An empty list is a no-op, so a parameter without value elements keeps whatever it already
    // held.
    if (nodes.getLength() == 0) {
      return;
    }

    String val = null;
    try {
      for (int i = 0; i < nodes.getLength(); i++) {
        Element element = (Element) nodes.item(i);
        NodeList children = element.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
          // Only child nodes with a non-null node value are used, so element children are skipped;
          // each text piece is set separately, and in the VALUES context a later piece overwrites
          // an earlier one through setValue.
          if (children.item(j).getNodeValue() != null) {
            Node node = children.item(j);
            val = node.getNodeValue();

            // The branch is chosen by the parameter's numeric type code, not by its Java class;
            // codes not listed fall through to default and are stored as strings.
            switch (p.getType()) {

              case 0:
                val = node.getNodeValue();
                // to handle blank string also
                if ("".equals(val)) {
                  break;
                }
                // Range syntax is tried first: "3..7" becomes a NumericRange for an IMNumber,
                // while plain text gives null and is parsed as a single number.
                IRange r = processRange(val, p);
                if (r == null) {
                  // In the VALUES context with LDAP enabled: at runtime, text starting with either
                  // lb prefix after lowercasing is stored raw, then read back as a Number and
                  // stored again; outside runtime all text is stored unparsed. Defaults and
                  // choices are always parsed.
                  if (VALUES == context && !p.isLDAPDisabled()) {
                    if (Parameter.isRuntime()) {
                      if (val.toLowerCase().startsWith(lb.getString(
                        "STRING_LDAP")) ||
                          val.toLowerCase().startsWith(lb.getString(
                            "STRING_LDAPS"))) {
                        setObject(p, val, context);
                        Number resolvedValue = (Number) p.getValue();
                        p.setValue(resolvedValue);
                      } else {
                        setObject(p, numberFormat.parse(val), context);
                      }
                    }
                    else {
                      setObject(p, val, context);
                    }
                  } else {
                    setObject(p, numberFormat.parse(val), context);
                  }
                }
                else {
                  setObject(p, r, context);
                }
                break;

              case 1:
                // Same split as case 0, but parsing uses Boolean.valueOf, so at runtime any
                // non-prefixed text other than "true" in any letter case becomes false.
                if (VALUES == context && !p.isLDAPDisabled()) {
                  if (Parameter.isRuntime()) {
                    if (val.toLowerCase().startsWith(lb.getString(
                      "STRING_LDAP")) ||
                        val.toLowerCase().startsWith(lb.getString(
                          "STRING_LDAPS"))) {
                      setObject(p, val, context);
                      Boolean resolvedValue = (Boolean) p.getValue();
                      p.setValue(resolvedValue);
                    } else {
                      setObject(p, Boolean.valueOf(val), context);
                    }
                  }
                  else {
                    setObject(p, val, context);
                  }
                } else {
                  setObject(p, Boolean.valueOf(val), context);
                }
                break;

              case 2:
                // Encrypted values are decrypted with the key that processAttributeType set from
                // the template; blank text is skipped entirely, leaving the value unchanged.
                if (((IMString) p).isEncrypted()) {
                  IMString stringParam = (IMString) p;
                  if ( val!= null && val.trim().length()>0 ) {
                    setObject(p, stringParam.decrypt(stringParam.getKey(),
                        val), context);
                  }
                }
                else if (p.isChoice()) {
                  // For a choice string parameter, each value is also added to the choice list, so
                  // a value read in the VALUES context always appears among the choices.
                  setObject(p, val, context);
                  setObject(p, val, CHOICE_LIST);
                }
                else {
                  setObject(p, val, context);
                }
                break;

              case 4:
              case 5:
              case 6:
                // Empty text is skipped; otherwise the parsed number becomes the milliseconds of a
                // Date, so "0" gives the epoch instant and "1500.7" gives 1500 ms.
                if ("".equals(val)) {
                  break;
                }
                Number number = numberFormat.parse( val );
                setObject( p, new Date( number.longValue() ), context );
                break;

              case 7:
                // Case 7 stores a range when the text has range syntax and the parameter is
                // IMCharacter or IMNumber, and otherwise stores the raw text.
                r = processRange(val, p);
                if (r == null) {
                  setObject(p, val, context);
                }
                else {
                  setObject(p, r, context);
                }
                break;
              default:
                // The + "" turns the node value into a String before it is stored.
                setObject(p, val + "", context);
            }

          }
        }
      }
    }
    catch (Exception ex) {
      // Any failure is rethrown with the parameter name, parent section name, the text being
      // parsed and the type string; val holds the last text read, or null if nothing was read yet.
      ex.printStackTrace();
      throw new FormatException(
        lb.getString("errorParsingParameter") +
        p.getName() +
        lb.getString("section") +
        p.getParent().getName() +
        "  " +
        lb.getString("valueStart") +
        val +
        lb.getString("valueEnd") +
        lb.getString("type") +
        p.getTypeAsString() +
        lb.getString("error") +
        ex.getMessage());
    }
  }

  private IRange processRange(String val, IParameter p) throws ParseException {
    if (val == null) {
      return null;
    }
    // Only the first ".." splits the text: "1..5" gives idx 1, low "1" and high "5", and for an
    // IMNumber that becomes NumericRange(1, 5).
    int idx = val.indexOf("..");
    // idx must be above 0, so "..5" isn't a range and gives null; "5.." gives an empty high, which
    // numberFormat.parse rejects with ParseException for numeric parameters.
    if (idx > 0) {
      String low = val.substring(0, idx);
      String high = val.substring(idx + 2);
      if (p instanceof IMCharacter) {
        Character min = MCharacter.getCharacterFromString(low);
        Character max = MCharacter.getCharacterFromString(high);
        return new CharacterRange(min, max);
      }
      else if (p instanceof IMNumber) {
        Number min = numberFormat.parse(low);
        Number max = numberFormat.parse(high);
        return new NumericRange(min, max);
      }
      else {
        // Range syntax is recognized only for character and number parameters; for any other type
        // the text is returned as not a range.
        return null;
      }
    }
    else {
      return null;
    }
  }

  private void setObject(IParameter p, Object val, short c) {
    // A context code other than the three constants is ignored and nothing is stored.
    if (c == DEFAULTS) {
      p.addDefault(val);
    }
    else if (c == CHOICE_LIST) {
      p.addChoice(val);
    }
    else if (c == VALUES) {
      p.setValue(val);
    }
  }
}
