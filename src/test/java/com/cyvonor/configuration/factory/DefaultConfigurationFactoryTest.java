/*
 * Tests the Factory, which joins a configuration template (sections, parameter types, defaults and
 * bounds) with an instance document (values) into an IConfiguration. Input comes either from the
 * sample template.xml and instance.xml resources or from one-parameter documents built by parse.
 * The tests cover reading each parameter type and writing both documents and reading them back
 * unchanged. They also cover FormatException on bad text, and how number text is handled under the
 * LDAP switch and under a runtime marker resource found through the thread's context class loader.
 */
package com.cyvonor.configuration.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.configuration.CharacterRange;
import com.cyvonor.configuration.ICalendarSchedule;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IMNumber;
import com.cyvonor.configuration.IMString;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ITimerSchedule;
import com.cyvonor.configuration.NumericRange;
import com.cyvonor.configuration.io.XMLInstanceWriter;
import com.cyvonor.configuration.io.XMLTemplateWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultConfigurationFactoryTest {

  /**
   * Absolute classpath folder that holds the sample template and instance.
   */
  private static final String SAMPLES = "/com/cyvonor/configuration/samples/";

  /**
   * try-with-resources closes both streams once getConfiguration has returned.
   */
  private static IConfiguration sample() throws Exception {
    try (InputStream t = DefaultConfigurationFactoryTest.class.getResourceAsStream(SAMPLES + "template.xml");
         InputStream i = DefaultConfigurationFactoryTest.class.getResourceAsStream(SAMPLES + "instance.xml")) {
      return new Factory().getConfiguration(t, i);
    }
  }

  private static String wrap(String body) {
    // Puts a body inside the root cfg element and a configuration named c with an empty header,
    // the outer structure both documents share.
    return "<cfg><configuration name='c'><header/>" + body + "</configuration></cfg>";
  }

  /** Parses a one-parameter template (attributes, inner XML) and an instance holding value. */
  private static IConfiguration parse(String type, String attrs, String inner, String value) throws Exception {
    String t = wrap("<section name='s'><parameter name='p' type='" + type + "' " + attrs + ">" + inner
                    + "</parameter></section>");
    // The instance mirrors the template with the same section s and parameter p. An empty value
    // leaves p with no value element, so only the template's default applies.
    String i = wrap("<section name='s'><parameter name='p'>" + value + "</parameter></section>");
    // Uses the byte-array overload of getConfiguration, with both documents encoded as UTF-8.
    return new Factory().getConfiguration(t.getBytes(StandardCharsets.UTF_8), i.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void parsesEveryParameterTypeOfTheSample() throws Exception {
    IConfiguration cfg = sample();
    ISection con = cfg.getSection("Connection");
    assertEquals("File connector", cfg.getDisplayName());
    assertEquals("Production values", cfg.getHeader().getUserComment());
    // getValue reads the instance value, and getDefault reads the template default.
    assertEquals("/data/in", con.getParameter("Directory").getValue());
    assertEquals("/tmp/in", con.getParameter("Directory").getDefault());
    assertEquals("orders.txt", con.getParameter("FileName").getValue());
    assertEquals(Arrays.asList("in.txt", "orders.txt"),
                 ((com.cyvonor.configuration.IMChoice) con.getParameter("FileName")).getChoiceCollection());
    // For an encrypted string, getValue gives the decrypted text and getKey gives the key
    // attribute from the template.
    IMString password = (IMString) con.getParameter("Password");
    assertTrue(password.isEncrypted());
    assertEquals("s3cret", password.getKey());
    assertEquals("tiger", password.getValue());
    IMNumber port = (IMNumber) con.getParameter("Port");
    // A number value can be a range and is compared with NumericRange by value; the default and
    // its bounds come back as Long.
    assertEquals(new NumericRange(8000L, 8010L), port.getValue());
    assertEquals(8080L, port.getDefault());
    assertEquals(1L, port.getDefaultMin());
    assertEquals(65535L, port.getDefaultMax());
    // The value text "true" is kept as written, even though the choices are spelled "True" and
    // "False".
    assertEquals("true", con.getParameter("Secure").getValue());
    assertEquals(Arrays.asList("True", "False"),
                 ((com.cyvonor.configuration.IMChoice) con.getParameter("Secure")).getChoiceCollection());
    // A character parameter's value is read as a CharacterRange.
    assertEquals(new CharacterRange('a', 'f'), con.getParameter("Separator").getValue());
    assertEquals("com.example.Handler", con.getParameter("Handler").getValue());

    ISection sched = cfg.getSection("Schedule");
    // Dates come back as Date objects equal to the given millisecond instant.
    assertEquals(new Date(1767225600000L), sched.getParameter("Start").getValue());
    ITimerSchedule poll = (ITimerSchedule) sched.getParameter("Poll");
    // A timer schedule holds a delay and a period, each with its own default from the template.
    assertEquals(500, poll.getDelay());
    assertEquals(1000, poll.getDefaultDelay());
    assertEquals(30000, poll.getPeriod());
    assertEquals(60000, poll.getDefaultPeriod());
    ICalendarSchedule report = (ICalendarSchedule) sched.getParameter("Report");
    assertEquals(5, report.getDayOfWeek());
    assertEquals(2, report.getDefaultDayOfWeek());
    // getPeriodType turns a period code into its name; the instance and template periods differ
    // here.
    assertEquals("MONTHLY", report.getPeriodType(report.getPeriod()));
    assertEquals("WEEKLY", report.getPeriodType(report.getDefaultPeriod()));
    assertEquals(new Date(1767225600000L), report.getValue());

    // Sections nest, and getSection on a section reaches a child section.
    ISection primary = cfg.getSection("Targets").getSection("primary");
    assertEquals("Primary host", primary.getDisplayName());
    assertEquals("localhost", primary.getParameter("Host").getValue());
    assertEquals("Host name", primary.getParameter("Host").getDisplayName());
    assertEquals("Retries", primary.getParameter("Retries").getDisplayName());
    assertEquals(3L, primary.getParameter("Retries").getValue());
    // getParameter on the whole configuration finds Password inside the Connection section and
    // returns an object equal to the one read from that section.
    assertEquals(password, cfg.getParameter("Password"));
  }

  @Test
  void writtenInstanceAndTemplateReadBackUnchanged() throws Exception {
    IConfiguration cfg = sample();
    // getAsString gives the instance document. The template is produced separately:
    // XMLTemplateWriter visits the configuration, and write sends the result to the stream.
    String instance = cfg.getAsString();
    ByteArrayOutputStream template = new ByteArrayOutputStream();
    XMLTemplateWriter tw = new XMLTemplateWriter(template);
    tw.visit(cfg);
    tw.write();

    IConfiguration again = new Factory().getConfiguration(template.toByteArray(),
                                                          instance.getBytes(StandardCharsets.UTF_8));
    // Reading the written pair back and writing again must give identical instance text and
    // identical template text.
    assertEquals(instance, again.getAsString());
    ByteArrayOutputStream template2 = new ByteArrayOutputStream();
    XMLTemplateWriter tw2 = new XMLTemplateWriter(template2);
    tw2.visit(again);
    tw2.write();
    assertEquals(template.toString("UTF-8"), template2.toString("UTF-8"));
    assertEquals("tiger", again.getSection("Connection").getParameter("Password").getValue());
    assertTrue(instance.contains("B1oEFxc="), "the password stays encrypted in the file");
  }

  @Test
  void badValuesOfEachTypeFailWithFormatException() {
    // number (no LDAP text allowed), number range, date, timer and calendar start dates
    assertThrows(FormatException.class, () -> parse("number", "isLDAPDisabled='true'", "", "<value>abc</value>"));
    assertThrows(FormatException.class, () -> parse("number", "isLDAPDisabled='true'", "", "<value>1..x</value>"));
    assertThrows(FormatException.class, () -> parse("number", "", "<default><value>abc</value></default>", ""));
    assertThrows(FormatException.class, () -> parse("date", "", "", "<value>yesterday</value>"));
    assertThrows(FormatException.class, () -> parse("timerSchedule", "", "", "<value>soon</value>"));
    assertThrows(FormatException.class, () -> parse("timerSchedule", "defaultDelay='later'", "", ""));
    assertThrows(FormatException.class, () -> parse("calendarSchedule", "", "", "<value>monday</value>"));
    // character: more than one character, or a range with a bad bound
    assertThrows(FormatException.class, () -> parse("character", "", "", "<value>abc</value>"));
    assertThrows(FormatException.class, () -> parse("character", "", "", "<value>a..bc</value>"));
    // encrypted string whose stored text is not encrypted data
    assertThrows(FormatException.class, () -> parse("string", "isEncrypted='true' key='EFwOXAYN'", "", "<value>%%</value>"));
    // unknown type, missing elements, a section inside a dynamic section's instance
    assertThrows(FormatException.class, () -> parse("colour", "", "", ""));
    // A template with no configuration element, or a configuration without the name and header
    // that wrap supplies, must fail.
    assertThrows(FormatException.class,
                 () -> new Factory().getConfiguration("<cfg/>".getBytes(), null));
    assertThrows(FormatException.class,
                 () -> new Factory().getConfiguration("<cfg><configuration/></cfg>".getBytes(), null));
    // Template section d is dynamic with parameter p. The instance nests x inside i inside d, one
    // section too deep, and must fail.
    assertThrows(FormatException.class, () -> new Factory().getConfiguration(
      wrap("<section name='d' isDynamic='true'><parameter name='p' type='string'/></section>").getBytes(),
      wrap("<section name='d'><section name='i'><section name='x'/></section></section>").getBytes()));
  }

  @Test
  void atRuntimeNumberTextIsParsed(@TempDir Path dir) throws Exception {
    // The test relies on this resource, found through the context class loader, to put the factory
    // into runtime mode, where number text is parsed.
    Path marker = dir.resolve("com/cyvonor/configuration/runtimeMarker/runtimeMarker.txt");
    Files.createDirectories(marker.getParent());
    Files.createFile(marker);
    Thread thread = Thread.currentThread();
    ClassLoader saved = thread.getContextClassLoader();
    // The new loader delegates to the saved one, so other classes still load. The finally restores
    // the saved loader so later tests run outside runtime mode.
    thread.setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, saved));
    try {
      // In runtime mode "42" becomes the Long 42 and "abc" fails, even with the LDAP switch left
      // unset.
      assertEquals(42L, parse("number", "", "", "<value>42</value>").getSection("s").getParameter("p").getValue());
      assertThrows(FormatException.class, () -> parse("number", "", "", "<value>abc</value>"));
    }
    finally {
      thread.setContextClassLoader(saved);
    }
  }

  @Test
  void textValuesOutsideRuntimeStayAsRead() throws Exception {
    // Without the LDAP switch, number and boolean values keep their text (it may be an LDAP
    // reference resolved at runtime); a boolean reads only "true" as true.
    assertEquals("ldap://localhost/cn=x?port", parse("number", "", "", "<value>ldap://localhost/cn=x?port</value>")
      .getSection("s").getParameter("p").getValue());
    // With LDAP disabled, a boolean given "yes" reads as FALSE.
    assertEquals(Boolean.FALSE, parse("boolean", "isLDAPDisabled='true'", "", "<value>yes</value>")
      .getSection("s").getParameter("p").getValue());
    // With LDAP disabled, a fractional number comes back as the Double 2.5, while whole numbers
    // elsewhere come back as Long.
    assertEquals(2.5, parse("number", "isLDAPDisabled='true'", "", "<value>2.5</value>")
      .getSection("s").getParameter("p").getValue());
  }
}
