/*
 * Reads configuration for an external system. getExternalSystemId cleans a project-info XML
 * string, which may be wrapped in CDATA, and joins three parameter values with semicolons into an
 * id. getCAPSEnvConfig turns such an id into a JNDI path under capsenv/ and asks the first
 * registered JMX MBean server for the Configuration property of that custom resource. One XPath
 * object, built once in a static initializer, is shared by every call.
 */
package com.cyvonor.configuration.util;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Utility functions for Application Configuration
 *
 */
public class AppConfigUtil {
    
    /**
     * Prefix of every custom-resource JNDI name that getCAPSEnvConfig looks up.
     */
    public static final String CUSTOM_RESOURCE_CAPSENV_ROOT = "capsenv/";
    
    private static XPath        xpath;
    
    static {
        // Built once at class load and reused by getExternalSystemId.
        XPathFactory xpf    =   XPathFactory.newInstance();
        xpath               =   xpf.newXPath();
    }
    
    /**
     * Get CAPS Environment configuration. Retrieves the configuration from the 
     * Application Server. The configuration should already be Base64 encoded.
     * 
     * @param extSysId External System Id to look up environment
     * @param encodedStr Currently un-used parameter
     * @return Base64 encoded the configuration
     */
        public static String getCAPSEnvConfig(String extSysId
                                        , String encodedStr) 
                throws AppConfigException {
        String                  base64Config        =   encodedStr;
        
        // findMBeanServer(null) lists every server in this JVM; with none registered, get(0)
        // throws and the last catch wraps it.
        try {
            // retrieve the MBeanServer connection
            MBeanServerConnection mbsc                      = (MBeanServerConnection) 
                                                              (MBeanServerFactory.findMBeanServer(null ).get(0));

            // custom resource name
            String jndiName             =   getJNDIName(AppConfigUtil.CUSTOM_RESOURCE_CAPSENV_ROOT, extSysId);
            // For id "Dev;host1;comp" this yields
            // "com.sun.appserv:category=config,jndi-name=capsenv/Dev/host1/comp,type=custom-resource".
            String strObjName           =   "com.sun.appserv:category=config,jndi-name=" + jndiName
                                            + ",type=custom-resource";

            // get the base64 encoded of the Configuration attribute from the Custom-resource 
            base64Config    =   (String)mbsc.invoke(new ObjectName(strObjName), 
                                                                    "getPropertyValue", 
                                                                    new Object[]{"Configuration"},
                                                                    new String[]{"java.lang.String"});
        }catch (JMException e) {
            throw new AppConfigException (e);
        } catch (IOException e) {
            throw new AppConfigException (e);
        } catch (Exception e) {
            // Also catches unchecked failures such as a null or empty id, so callers only ever see
            // AppConfigException.
            throw new AppConfigException (e);
        }    
            
        return base64Config;
    }
    
    /**
     * Returns "env;logicalHost;component", the form that idToPath later splits on semicolons.
     */
    public static String getExternalSystemId(String projInfo)
                            throws AppConfigException {
        String                  env         =   "";
        String                  logicalHost =   "";
        String                  component   =   "";
        
        try {
            // Cleaning must precede parsing so escaped CDATA markers and the Oracle URL template
            // don't break the XML. A null argument throws NullPointerException, which the catch
            // below does not wrap.
            projInfo                        =   getCleanXml(projInfo);
            Document                docBase64       = DOMUtil.parse(projInfo);
            String                  envParamXP      =   "//instance/cfg/configuration/section/parameter[@name='EnvironmentName']/value";
            // XPathConstants.NODE returns only the first matching node in document order, so later
            // duplicates are ignored.
            Node                    nodeEnvParam    =   (Node)xpath.evaluate(envParamXP, docBase64, XPathConstants.NODE);
            if (null == nodeEnvParam) {
                // Each missing parameter aborts with its own message key before the next one is
                // looked up.
                throw new AppConfigException("PINFE_NoEnv");
            }
            env                             =   nodeEnvParam.getTextContent();
            
            String                  logicalHostXP   =   "//instance/cfg/configuration/section/parameter[@name='LogicalHostName']/value";
            Node                    nodeHostParam   =   (Node)xpath.evaluate(logicalHostXP, docBase64, XPathConstants.NODE);
            if (null == nodeHostParam) {
                throw new AppConfigException("PINFE_NoLH");
            }
            logicalHost                     =   nodeHostParam.getTextContent();

            String                  componentXP     =   "//instance/cfg/configuration/section/parameter[@name='ComponentName']/value";
            Node                    nodeCompParam   =   (Node)xpath.evaluate(componentXP, docBase64, XPathConstants.NODE);
            if (null == nodeCompParam) {
                throw new AppConfigException("PINFE_NoComp");
            }
            component                       =   nodeCompParam.getTextContent();
            
        } catch (XPathExpressionException xpe) {
            throw new AppConfigException (xpe);
        }
        
        // Values "Dev", "host1" and "comp" give "Dev;host1;comp"; an empty value gives consecutive
        // semicolons.
        return env + ";" + logicalHost + ";" + component;
    }

	/**
	 * Turns escaped CDATA markers back into real ones, so the parser treats the enclosed text as
	 * character data. Example: "&lt;![CDATA[x]]&gt;" becomes "<![CDATA[x]]>".
	 */
	private static String cleanCDATATags(String xmlString) {
		String replacedString = xmlString;
		
		// Replace CDATA start and end tags
		replacedString = xmlString.replaceAll(ConfigConstants.CDATA_START_LONG_REGEXP,
												ConfigConstants.CDATA_START);
		// Runs on the output of the start-marker replacement so both fixes land in one string.
		replacedString = replacedString.replaceAll(ConfigConstants.CDATA_END_LONG_REGEXP,
													ConfigConstants.CDATA_END);
		
		return replacedString;
	}
	
	private static String cleanOracleTags(String xmlString) {
		// Escape the angle brackets of the Oracle JDBC URL template
		String replacedString = xmlString;
		
		// The template holds no regex metacharacters, so replaceAll matches it literally. "<host>"
		// becomes "&lt;host&gt;", which the parser reads as text.
		replacedString = xmlString.replaceAll(ConfigConstants.ORACLE_JDBC_URL, 
												ConfigConstants.CLEAN_ORACLE_JDBC_URL);
		
		return replacedString;
	}	
	
	private static String cleanXML(String xmlStr) {
		// The two passes are independent: neither produces text the other one matches.
		xmlStr = cleanOracleTags(xmlStr);
		xmlStr = cleanCDATATags(xmlStr);
		
		return xmlStr;
	}
	
    private static String getCleanXml(String str) {
		// Assumes the wrapped string ends with "]]>"; the last three characters are dropped
		// unchecked. "<![CDATA[<a/>]]>" becomes "<a/>".
		if (str.startsWith(ConfigConstants.CDATA_PREFIX)) {
            // strip the surrounding CDATA section
            str = str.substring(ConfigConstants.CDATA_PREFIX.length(), 
                    str.length() - ConfigConstants.CDATA_SUFFIX.length());
		}
        // Runs whether or not a CDATA wrapper was stripped.
        str = cleanXML(str);
        
        return str;
    }
        
    private static String getJNDIName(String root, String extSysId) {
        // Example: root "capsenv/" and id "Dev;host1;comp" give "capsenv/Dev/host1/comp".
        return root + idToPath(extSysId, "/");
    }
    
    private static String idToPath(String extSysId, String separator) {
        StringBuffer sb = new StringBuffer();
        // Delimiters are not returned and consecutive ones are merged, so "Dev;;comp" yields
        // "Dev/comp".
        StringTokenizer st = new StringTokenizer(extSysId,";",false);
        // Read without a hasMoreTokens check: an empty or all-semicolon id throws
        // NoSuchElementException.
        sb.append(st.nextToken());
        while (st.hasMoreTokens()) {
            sb.append(separator + st.nextToken());
        }

        return sb.toString();
    }

}
