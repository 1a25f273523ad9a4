package com.cyvonor.codegen.framework.model.util.projectinfo;

import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ISectionContainer;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.configuration.factory.FormatException;
import com.cyvonor.configuration.io.XMLTemplateWriter;
import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Provides methods for managing and using configurations.
 */
public class ConfigurationHelper
	implements Serializable, javax.resource.spi.ConnectionRequestInfo {
	
	/** String representing the separator when specifying paths. */
	public final static String SEPARATOR = "/";
	
	/** Character representing the separator when specifying paths. */
	public final static char SEPARATOR_CHAR = '/';
	
	/**
	 * Opening tag for the template part of a configuration.
	 */
	private static final String OPENING_TEMPLATE_TAG = "<template>";
	/**
	 * Closing tag for the template part of a configuration.
	 */
	private static final String CLOSING_TEMPLATE_TAG = "</template>";
	
	/**
	 * Opening tag for the instance part of a configuration.
	 */
	private static final String OPENING_INSTANCE_TAG = "<instance>";
	/**
	 * Closing tag for the instance part of a configuration.
	 */
	private static final String CLOSING_INSTANCE_TAG = "</instance>";
	
	/**
	 * Opening tag of a CDATA section.
	 */
	private static final String CDATA_OPENING_TAG = "<![CDATA[";
	
	/**
	 * Escaped form of the opening tag of a CDATA section.
	 */
	private static final String ENCONDED_CDATA_OPENING_TAG = "&lt;![CDATA[";
	
	/**
	 * Closing tag of a CDATA section.
	 */
	private static final String CDATA_CLOSING_TAG = "]]>";
	
	/**
	 * Escaped form of the closing tag of a CDATA section.
	 */
	private static final String ENCODED_CDATA_CLOSING_TAG = "]]&gt;";
	
	/**
	 * Standard ending of the XML header used in a configuration.
	 */
	private static final String HEADER_ENDING = "?>";
	
	/**
	 * Logger.
	 */
	private static Logger sLog = Logger.getLogger(com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper.class.getName());
	
	/**
	 * Retrieves the template portion from the given configuation.
	 * @param aConfiguration Configuration to decode.
	 * @return Template part of the encoded configuration, <code>null</code> if the given
	 * <code>aConfiguration</code> does not contain a <code>template</code>.
	 */
	public static String getTemplate(String aConfiguration) {
		
		String lConfiguration = decode(aConfiguration);
		// The content starts right after the first opening tag and ends at the first closing tag.
		// For "<configuration><template>X</template>" the tag sits at 15, the start is 15 + 10 =
		// 25, the end is 26, and "X" is returned.
		int lStartIndex = lConfiguration.indexOf(OPENING_TEMPLATE_TAG) + OPENING_TEMPLATE_TAG.length();
		int lEndIndex = lConfiguration.indexOf(CLOSING_TEMPLATE_TAG);
		// Equal indexes give an empty string, not null; a closing tag before the opening one gives
		// null.
		if (lStartIndex >= 0 && lEndIndex >= 0 && lStartIndex <= lEndIndex) {
			return lConfiguration.substring(lStartIndex, lEndIndex);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Retrieves the instance portion from the given configuation.
	 * @param aConfiguration Configuration to decode.
	 * @return Instance part of the encoded configuration, <code>null</code> if the given
	 * <code>aConfiguration</code> does not contain a <code>instance</code>.
	 */
	public static String getInstance(String aConfiguration) {
		
		String lConfiguration = decode(aConfiguration);
		// Same rules as getTemplate; "<instance>" is 10 characters long as well.
		int lStartIndex = lConfiguration.indexOf(OPENING_INSTANCE_TAG) + OPENING_INSTANCE_TAG.length();
		int lEndIndex = lConfiguration.indexOf(CLOSING_INSTANCE_TAG);
		if (lStartIndex >= 0 && lEndIndex >= 0 && lStartIndex <= lEndIndex) {
			return lConfiguration.substring(lStartIndex, lEndIndex);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Encodes the given <code>pXML</code> in order to prevent PCDATA conflicts
	 * if the configuation is embedded inside a CDATA container.
	 * <BR>The following will be encoded:
	 *	<UL>
	 *	<LI> <code><![CDATA[</code> (opening tag) will be transformed to <code>&lt;![CDATA[</code></LI>
	 *	<LI> <code>]]></code> (closing tag) will be transformed to <code>]]&gt;</code></LI>
	 *	</UL>
	 * @param pXML String containing XML data for a configuration.
	 * @return Encoded string.
	 */
	public static String encode(String pXML) {
		// lCount is openings minus closings; only the totals must match, their order is not
		// checked.
		int lCount = 0;
		
		// Each pass rewrites the first match; "&lt;![CDATA[" does not contain "<![CDATA[", so the
		// loop ends.
		do {
			// First look for the opening tags.
			int lIndex = pXML.indexOf(CDATA_OPENING_TAG);
			if (lIndex >= 0) {
				lCount++;
				pXML =
					  pXML.substring(0, lIndex)
					+ ENCONDED_CDATA_OPENING_TAG
					+ pXML.substring(lIndex + CDATA_OPENING_TAG.length());
			}
			else {
				break;
			}
		} while (true);
		
		// "]]&gt;" does not contain "]]>", so this loop ends as well.
		while (true) {
			// Now look for the closing tags.
			int lIndex = pXML.indexOf(CDATA_CLOSING_TAG);
			if (lIndex >= 0) {
				lCount--;
				pXML =
					  pXML.substring(0, lIndex)
					+ ENCODED_CDATA_CLOSING_TAG
					+ pXML.substring(lIndex + CDATA_CLOSING_TAG.length());
			}
			else {
				break;
			}
		}
		
		// For example, one "<![CDATA[" with no "]]>" leaves lCount at 1 and is rejected.
		if (lCount != 0) {
			throw new IllegalArgumentException("Opening and closing tags do not match");
		}
		
		return pXML;
	}
	
	/**
	 * Decodes a given <code>pXML</code> in order to prevent PCDATA conflicts
	 * if the configuation is embedded inside a CDATA container.
	 * <BR>The following will be decoded:
	 *	<UL>
	 *	<LI> <code>&lt;![CDATA[</code> (opening tag) will be transformed to <code><![CDATA[</code>.</LI>
	 *	<LI> <code>]]&gt;</code> (closing tag) will be transformed to <code>]]></code>.</LI>
	 *	</UL>
	 * @param rpXML String containing XML data for a configuration.
	 * @return Decoded string.
	 */
	public static String decode(String rpXML) {
		if (sLog.isDebugEnabled()) {
			sLog.debug("decode(), content to decode: " + rpXML);
		}
		
		String pXML = null;
		// Configurations written by buildConfiguration carry this prefix; text without it is taken
		// as plain XML.
		if (rpXML.startsWith("BASE64")) {
			String cfgOnly = rpXML.substring("BASE64".length());
			try {
				// On failure the error is logged and pXML stays null.
				pXML = Base64.decode(cfgOnly, "UTF-8");
			} catch (Exception e) {
				sLog.error("Error Base64 decoding Configuration XML");
			}
		} else {
			pXML = rpXML;
		}
		
		// Same balance rule as encode: escaped openings minus escaped closings must end at zero.
		int lCount = 0;
		
		// Each pass replaces the first match, and the replacement does not contain the escaped
		// form, so the loop ends.
		do {
			// First look for the opening tags.
			int lIndex = pXML.indexOf(ENCONDED_CDATA_OPENING_TAG);
			if (lIndex >= 0) {
				lCount++;
				pXML =
					  pXML.substring(0, lIndex)
					+ CDATA_OPENING_TAG
					+ pXML.substring(lIndex + ENCONDED_CDATA_OPENING_TAG.length());
			}
			else {
				break;
			}
		} while (true);
		
		while (true) {
			// Now look for the closing tags.
			int lIndex = pXML.indexOf(ENCODED_CDATA_CLOSING_TAG);
			if (lIndex >= 0) {
				lCount--;
				pXML =
					  pXML.substring(0, lIndex)
					+ CDATA_CLOSING_TAG
					+ pXML.substring(lIndex + ENCODED_CDATA_CLOSING_TAG.length());
			}
			else {
				break;
			}
		}
		
		// Only the counts are compared, not their order, so "]]&gt;&lt;![CDATA[" is accepted.
		if (lCount != 0) {
			throw new IllegalArgumentException("Opening and closing tags do not match");
		}
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("decode(), decoded content: " + pXML);
		}
		return pXML;
	}
	
	/**
	 * Builds a configuration entry based on the given instance and template.
	 * @param aTemplate Template for the configuration. Can <code>NOT</code> be <code>null</code>.
	 * @param aInstance Instance for the configuration. Can <code>NOT</code> be <code>null</code>.
	 * @return Base64 encoded XML configuration, prefixed with <code>BASE64</code>.
	 */
	public static String buildConfiguration(
			String aTemplate
			, String aInstance) {
		
		// First encode the Template/Instance combination.
		String lTemplate = encode(aTemplate);
		// Both parts are escaped first so that any CDATA inside them cannot end the outer CDATA
		// wrapper added below.
		String lInstance = encode(aInstance);
		
		// Drops everything up to and including the first "?>", so each part is expected to start
		// with an XML declaration.
		int lHeaderEnd = lTemplate.indexOf(HEADER_ENDING);
		lTemplate = lTemplate.substring(lHeaderEnd + HEADER_ENDING.length());
		
		lHeaderEnd = lInstance.indexOf(HEADER_ENDING);
		lInstance = lInstance.substring(lHeaderEnd + HEADER_ENDING.length());
		
		// getTemplate and getInstance later find the two parts by these tags; the outer CDATA
		// markers stay unescaped and so are not counted by decode.
		String unencoded = CDATA_OPENING_TAG /* for CDATA of configuration settings */
				+ "<configuration>"
				+ OPENING_TEMPLATE_TAG
				+ lTemplate /* the template */
				+ CLOSING_TEMPLATE_TAG
				+ OPENING_INSTANCE_TAG
				+ lInstance /* the instance */
				+ CLOSING_INSTANCE_TAG
				+ "</configuration>"
				+ CDATA_CLOSING_TAG;
		
		String bencoded = null;
		try {
			// The "BASE64" prefix is what decode checks for before Base64 decoding.
			bencoded = "BASE64" + Base64.encode(unencoded, "UTF-8");
		} catch (Exception e) {
			sLog.error("Error Base64 encoding configuration XML CDATA");
		}
		// Null if the Base64 encoding failed.
		return bencoded;
	}
	
	/**
	 * Creates an <code>IConfiguration</code> based on the given <code>Properties</code>.
	 * <BR>Note: <code>IConfiguration</code> elements are seperated by a forward slash (<code>/</code>).
	 * @param aProperties Properties to merge.
	 * @return Resulting configuration.
	 */
	public static IConfiguration createConfiguation(Properties aProperties) {
		
		try {
			// With a null base no clone is made, so the catch only supplies an empty
			// configuration.
			return mergeConfigurationWithProperties(null, aProperties, false);
		}
		catch (CloneNotSupportedException cnse) {
			return com.cyvonor.configuration.factory.Factory.getConfiguration();
		}
	}
	
	/**
	 * Merges the given <code>Properties</code> with <code>aConfiguration</code> provided.
	 * <BR>Note: <code>IConfiguration</code> elements are seperated by a forward slash (<code>/</code>).
	 * @param aConfiguration Base structure to use in merging. Can be <code>null</code>.
	 * @param aProperties <code>Properties</code> to merge.
	 * @param aConfigurationParametersTakePredecence Flag indicates if the data in
	 * <code>aConfiguration</code> takes predecence or not.
	 * @return Merged values from <code>aConfiguration</code> and <code>aProperties</code>.
	 * @throws CloneNotSupportedException If cloning <code>aConfiguration</code> fails.
	 */
	public static IConfiguration mergeConfigurationWithProperties(
			IConfiguration aConfiguration
			, Properties aProperties
			, boolean aConfigurationParametersTakePredecence)
			throws CloneNotSupportedException {
		
		IConfiguration lReturn = aConfiguration;
		
		if (aConfiguration == null) {
			lReturn = createConfiguration();
		}
		else {
			// Properties are applied to the clone, not to aConfiguration itself.
			lReturn = (IConfiguration) aConfiguration.clone();
		}
		
		if (aProperties != null) {
			// Keys must be Strings, or the cast below throws ClassCastException.
			Iterator i = aProperties.keySet().iterator();
			while (i.hasNext()) {
				String lPathAndName = (String) i.next();
				
				// Null or empty keys are skipped.
				if (lPathAndName != null && lPathAndName.length() > 0) {
					parseProperty(lReturn, lPathAndName, aProperties.get(lPathAndName),
							aConfigurationParametersTakePredecence);
				}
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Adds the given <code>aPathAndName</code> and the value based on
	 * the value of type <code>aProperty</code>.
	 * <BR>Parses <code>aPathAndName</code> in order to create sections
	 * as needed.
	 * @param aSection Section to add the parameter into.
	 * @param aPathAndName Name of the section to create.
	 * @param aProperty Value of the parameter. Will be set based on the type of <code>aProperty</code>:
	 * 	<UL>
	 * 	<LI>If <code>aProperty</code> is a:
	 * 			<UL>
	 * 			<LI>String, it will be a String.
	 * 			<LI>Number, it will be a Number.
	 * 			<LI>Character, it will be a Character.
	 * 			<LI>Boolean, it will be a Boolean.
	 * 			<LI>Date, it will be a Date.
	 * 			<LI>If not one of the above listed, it will be cast to and stored as a String.
	 * 		<UL>
	 * 	</UL>
	 * @param aConfigurationParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 */
	private static void parseProperty(
			ISectionContainer aSection
			, String aPathAndName
			, Object aProperty
			, boolean aConfigurationParametersTakePredecence) {
		
		// A path such as "a/b/c" creates or reuses sections a and b and sets parameter c in b.
		int lIndex = aPathAndName.indexOf(SEPARATOR);
		if (lIndex > 0) {
			String lSectionName = aPathAndName.substring(0, lIndex);
			// A trailing separator, as in "a/", leaves nothing to set, so nothing is added.
			if (lIndex < (aPathAndName.length() - 1)) {
				String lPathName = aPathAndName.substring(lIndex + 1);
				ISectionContainer lSubSection = aSection.getSection(lSectionName);
				if (lSubSection == null) {
					lSubSection = aSection.createSection(lSectionName);
				}
				parseProperty(lSubSection, lPathName, aProperty, aConfigurationParametersTakePredecence);
			}
		}
		else {
			String lParameterName = aPathAndName;
			// One leading "/" is dropped, so "/x" sets parameter x at this level; "//x" gives the
			// name "/x".
			if (lIndex == 0) {
				lParameterName = aPathAndName.substring(1);
			}
			
			if (lParameterName.length() > 0) {
				ISection lSection = null;
				// Parameters can only live in an ISection; at the configuration level they go into
				// the section named "", which is where getParameter reads top-level parameters
				// from.
				if (aSection instanceof ISection) {
					lSection = (ISection) aSection;
				}
				else {
					lSection = aSection.getSection("");
					if (lSection == null) {
						lSection = aSection.createSection("");
					}
				}
				
				// With the flag true, an existing parameter keeps its value.
				if (aConfigurationParametersTakePredecence
						&& lSection.getParameter(lParameterName) != null) {
					return;
				}
				
				// The type code passed to createParameter is picked from the Java type of the
				// value; createConfigParams uses the same codes for its type names.
				IParameter lParameter = null;
				if (aProperty instanceof String) {
					lParameter = lSection.createParameter(lParameterName, (short) 2);
					lParameter.setValue((String) aProperty);
				}
				else if (aProperty instanceof Number) {
					lParameter = lSection.createParameter(lParameterName, (short) 0);
					lParameter.setValue((Number) aProperty);
				}
				else if (aProperty instanceof Character) {
					lParameter = lSection.createParameter(lParameterName, (short) 7);
					lParameter.setValue((Character) aProperty);
				}
				else if (aProperty instanceof Boolean) {
					lParameter = lSection.createParameter(lParameterName, (short) 1);
					lParameter.setValue((Boolean) aProperty);
				}
				else if (aProperty instanceof Date) {
					lParameter = lSection.createParameter(lParameterName, (short) 6);
					lParameter.setValue((Date) aProperty);
				}
				else {
					lParameter = lSection.createParameter(lParameterName, (short) 2);
					lParameter.setValue((String) aProperty);
				}
			}
		}
	}
	
	/**
	 * Merges the given <code>IConfiguation</code>.
	 * @param aFirst
	 * @param aSecond
	 * @param aFirstParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 * @return Merged <code>IConfiguration</code>.
	 * @exception CloneNotSupportedException If any <code>clone</code> call fails.
	 */
	public static IConfiguration mergeConfiguration(
			IConfiguration aFirst
			, IConfiguration aSecond
			, boolean aFirstParametersTakePredecence)
			throws CloneNotSupportedException {

		if (sLog.isDebugEnabled()) {
			sLog.info("mergeConfiguration(), first: " + aFirst + ", second: " + aSecond);
		}

		IConfiguration lReturn = aFirst;
		// The same reference on both sides (including both null) needs no merge: aFirst is
		// returned, or a new empty configuration when both are null.
		if (aFirst != aSecond) {
			// With aSecond null, aFirst itself is returned without cloning.
			if (aFirst != null) {
				if (aSecond != null) {
					// The merge works on a clone of aFirst, and sections from aSecond are cloned
					// before being added.
					lReturn = (IConfiguration) lReturn.clone();
					
					Iterator i = aSecond.getSections().keySet().iterator();
					while (i.hasNext()) {
						String lName = (String) i.next();
						
						ISection lSourceSection = aSecond.getSection(lName);
						ISection lTargetSection = lReturn.getSection(lName);
						if (sLog.isDebugEnabled()) {
							sLog.debug("mergeConfiguration(), name: " + lName
								+ ", target: " + lTargetSection
								+ ", source: " + lSourceSection);
						}
						if (lTargetSection != null) {
							mergeSection(lTargetSection, lSourceSection, aFirstParametersTakePredecence);
						}
						else {
							lReturn.addSection((ISection) lSourceSection.clone());
						}
					}
				}
			}
			else {
				// With aFirst null, the result is a clone of aSecond.
				lReturn = (IConfiguration) aSecond.clone();
			}
		}
		else {
			if (aSecond == null) {
				lReturn = com.cyvonor.configuration.factory.Factory.getConfiguration();
			}
		}
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("mergeConfiguration(), return: " + lReturn);
		}
		return lReturn;
	}
	
	/**
	 * Merges the given <code>aSection</code> with a copy of <code>aFirst</code>.
	 * @param aFirst Target IConfiguration.
	 * @param aSection Source ISection.
	 * @param aFirstParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 * @return Merged <code>IConfiguration</code>.
	 * @exception CloneNotSupportedException If any <code>clone</code> call fails.
	 */
	public static IConfiguration mergeConfiguration(
			IConfiguration aFirst
			, ISection aSection
			, boolean aFirstParametersTakePredecence)
			throws CloneNotSupportedException {
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("mergeConfiguration(), configuration: " + aFirst
					+ ", section: " + aSection);
		}
		
		IConfiguration lReturn = aFirst;
		// A null aFirst starts from a new empty configuration.
		if(aFirst == null ){
			lReturn = com.cyvonor.configuration.factory.Factory.getConfiguration();
		}
		
		if (aSection != null) {
			// Cloned only when there is a section to merge; otherwise the same aFirst object (or
			// the new empty one) is returned.
			lReturn = (IConfiguration) lReturn.clone(); 
			String lName = aSection.getName();
			
			ISection lTargetSection = lReturn.getSection(lName);
			if (sLog.isDebugEnabled()) {
				sLog.debug("mergeConfiguration(), name: " + lName
					+ ", target: " + lTargetSection
					+ ", source: " + aSection);
			}
			if (lTargetSection != null) {
				mergeSection(lTargetSection, aSection, aFirstParametersTakePredecence);
			}
			else {
				lReturn.addSection((ISection) aSection.clone());
			}
		}
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("mergeConfiguration(), return: " + lReturn);
		}
		return lReturn;
	}
	
	/**
	 * Merges <code>aSecond</code> into <code>aFirst</code>.
	 * @param aFirst
	 * @param aSecond
	 * @param aFirstParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 * @exception CloneNotSupportedException If any <code>clone</code> call fails.
	 */
	private static void mergeSection(
			ISection aFirst
			, ISection aSecond
			, boolean aFirstParametersTakePredecence)
			throws CloneNotSupportedException {
		
		// Start with the sections.
		Iterator i = aSecond.getSections().keySet().iterator();
		while (i.hasNext()) {
			String lName = (String) i.next();
			
			ISection lSourceSection = aSecond.getSection(lName);
			ISection lTargetSection = aFirst.getSection(lName);
			if (lTargetSection != null) {
				mergeSection(lTargetSection, lSourceSection, aFirstParametersTakePredecence);
			}
			else {
				aFirst.addSection((ISection) lSourceSection.clone());
			}
		}
		
		// Handle the parameters
		i = aSecond.getParameters().keySet().iterator();
		while (i.hasNext()) {
			String lName = (String) i.next();
			
			IParameter lSourceParameter = aSecond.getParameter(lName);
			IParameter lTargetParameter = aFirst.getParameter(lName);
			// With the flag true, a source parameter is only added where the target has none, so
			// existing target values stay; with it false, the source replaces the target. For
			// example, target x=1 and source x=2 give 1 with true and 2 with false.
			if (aFirstParametersTakePredecence) {
				if (lTargetParameter == null) {
					aFirst.addParameter((IParameter) lSourceParameter.clone());
				}
			}
			else {
				if (lTargetParameter != null) {
					aFirst.removeParameter(lTargetParameter);
				}
				aFirst.addParameter((IParameter) lSourceParameter.clone());
			}
		}
	}
	
	/**
	 * mCurrentSubSection points into mConfiguration, so whenever mConfiguration is replaced it has
	 * to be resolved again from mSubSectionName, as the merge methods do.
	 */
	private IConfiguration mConfiguration;
	private ISectionContainer mCurrentSubSection;
	private String mSubSectionName;
	private String mDescription;
	private transient Logger mLog = Logger.getLogger(getClass().getName());
	
	private void readObject(ObjectInputStream aIn) throws IOException, ClassNotFoundException {
		aIn.defaultReadObject();
		mLog = Logger.getLogger(getClass().getName());
	}
	
	/**
	 * Creates the helper with tthe given <code>IConfiguration</code>.
	 */
	public ConfigurationHelper(IConfiguration aConfiguration) {
		super();
		// The given configuration is used as is, not copied.
		mConfiguration = aConfiguration;
		mCurrentSubSection = mConfiguration;
	}
	
	/**
	 * Convenience constructor.
	 * @param aProperties Properties to use in creating this <code>ConfigurationHelper</code>.
	 */
	public ConfigurationHelper(Properties aProperties) {
		super();
		
		try {
			// With a null base no clone is made.
			mConfiguration = mergeConfigurationWithProperties(null, aProperties, false);
		}
		catch (CloneNotSupportedException cnse) {
		}
		
		mCurrentSubSection = mConfiguration;
	}
	
	/**
	 * Creates a new <code>ConfigurationHelper</code> using the given <code>aConfiguration</code>
	 * and with the given <code>aBaseSection</code>.
	 * @param aConfiguration Configuration.
	 * @param aBaseSection Base section.
	 * @exception FormatException If any errors occur in parsing the configuration.
	 */
	public ConfigurationHelper(String aConfiguration, String aBaseSection)
		throws FormatException {
		
		// Expects the layout produced by buildConfiguration; both the template and the instance
		// part must be present.
		String lTemplate = getTemplate(aConfiguration);
		String lInstance = getInstance(aConfiguration);
		if (mLog.isDebugEnabled()) {
			mLog.debug("<init>, instance read from configuration: " + lInstance);
		}

		byte[] lTemplateBytes = null, lInstanceBytes = null;
		// The parts are passed on as UTF-8 bytes, with the platform default charset used if that
		// fails.
		try {
			lTemplateBytes = lTemplate.getBytes("UTF-8");
			lInstanceBytes = lInstance.getBytes("UTF-8");
		} catch (Exception e) {
			lTemplateBytes = lTemplate.getBytes();
			lInstanceBytes = lInstance.getBytes();
		}
		
		mConfiguration = new Factory().getConfiguration(
				lTemplateBytes,
				lInstanceBytes);
		if (mLog.isDebugEnabled()) {
			mLog.debug("<init>, IConfiguration created: " + mConfiguration.getAsString());
		}
		
		// A null base section selects the root.
		if (aBaseSection == null) {
			mCurrentSubSection = mConfiguration;
		}
		else {
			mSubSectionName = aBaseSection;
			// setSubSection leaves mCurrentSubSection untouched when the path is not found, and no
			// constructor has set it yet, so it is still null here exactly when the base section
			// is missing.
			setSubSection(mSubSectionName);
			
			if (mCurrentSubSection == null) {
				throw new FormatException("Could not find base section: " + aBaseSection);
			}
		}
	}
	
	/**
	 * Creates a new <code>ConfigurationHelper</code> using the <code>IConfiguration</code>
	 * of <code>aSource</code>.
	 * <BR>Note that this will not clone configuration.
	 * @param aSource Source.
	 */
	public ConfigurationHelper(ConfigurationHelper aSource) {
		super();
		
		if (aSource != null) {
			// Shares the same configuration object; the sub-section of aSource is not carried over
			// and starts at the root.
			mConfiguration = aSource.mConfiguration;
		}
		else {
			mConfiguration = com.cyvonor.configuration.factory.Factory.getConfiguration();
		}
		mCurrentSubSection = mConfiguration;
	}
	
	/**
	 * Provides the means to merge configurations in order to provide defaults.
	 * @param aConfiguration Configuration to merge.
	 * @param aTargetParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 * @exception CloneNotSupportedException If any <code>clone</code> call fails.
	 */
	public void merge(IConfiguration aConfiguration, boolean aTargetParametersTakePredecence)
		throws CloneNotSupportedException {
		
		// mergeConfiguration usually returns a new object (a clone), so the sub-section is looked
		// up again in it; with no base name, setSubSection(null) selects the root.
		mConfiguration = mergeConfiguration(mConfiguration, aConfiguration, aTargetParametersTakePredecence);
		setSubSection(mSubSectionName);
		// Clears the cached toString text so it is rebuilt from the merged configuration.
		mDescription = null;
	}
	
	/**
	 * Provides the means to merge configurations in order to provide defaults.
	 * @param aConfiguration <code>ConfigurationHelper</code> to be merged.
	 * @param aTargetParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 * @exception CloneNotSupportedException If any <code>clone</code> call fails.
	 */
	public void merge(ConfigurationHelper aConfiguration, boolean aTargetParametersTakePredecence)
		throws CloneNotSupportedException {
		if (mLog.isDebugEnabled()) {
			mLog.debug("merge() 2, this: " + this + ", second: " + aConfiguration);
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("merge() 2, container: " + mConfiguration + ", second: " + aConfiguration.mConfiguration);
		}
		mConfiguration = mergeConfiguration(
				mConfiguration
				, aConfiguration.mConfiguration
				, aTargetParametersTakePredecence);
		setSubSection(mSubSectionName);
		mDescription = null;
	}
	
	/**
	 * Provides the means to merge a <code>Properties</code> based configurations
	 * into the existing configuration.
	 * @param aProperties <code>Properties</code> to be merged.
	 * @param aTargetParametersTakePredecence Flag denotes
	 * which structure will take predecence when merging.
	 * If <code>true</code>, those values in the source configuration
	 * will take predecence over the corresponding values from the target configuration.
	 * If <code>false</code>, those in the target configuration will take predecence.
	 * @exception CloneNotSupportedException If any <code>clone</code> call fails.
	 */
	public void merge(Properties aProperties, boolean aTargetParametersTakePredecence)
		throws CloneNotSupportedException {
		
		mConfiguration = mergeConfigurationWithProperties(mConfiguration, aProperties, aTargetParametersTakePredecence);
		setSubSection(mSubSectionName);
		mDescription = null;
	}
	
	/**
	 * Retrieves the IConfiguration.
	 */
	public IConfiguration getConfiguration() {
		return mConfiguration;
	}
	
	/**
	 * Sets the sub-section on which all the access methods will operate unless a full path is given.
	 */
	public void setSubSection(String aPath) {
		// Null, "" and "/" all select the root.
		aPath = aPath == null ? "" : aPath.trim();
		
		if ("".equals(aPath) || "/".equals(aPath)) {
			mCurrentSubSection = mConfiguration;
		}
		else {
			// Paths always start at the root; StringTokenizer skips empty tokens, so "/a//b/" is
			// read as "a/b".
			StringTokenizer st = new StringTokenizer(aPath, "/");
			if (mConfiguration != null) {
				ISectionContainer lSection = mConfiguration;
				while (st.hasMoreTokens()) {
					lSection = lSection.getSection(st.nextToken());
					if (lSection == null) {
						break;
					}
				}
				
				// An unknown path keeps the previous sub-section and raises no error.
				if (lSection != null) {
					mCurrentSubSection = lSection;
				}
			}
		}
	}
	
	/**
	 * Retrieves the section defined by the given path, relative to the current sub-section.
	 * If more than one section name is provided, a "/" must separate each one.
	 */
	public ISection getSection(String aPath) {
		ISection lReturn = null;
		
		// Relative to the current sub-section even with a leading "/", since the tokenizer drops
		// it; aPath must not be null. An empty path or a missing section gives null.
		StringTokenizer st = new StringTokenizer(aPath, "/");
		if (mCurrentSubSection != null) {
			ISectionContainer lContainer = mCurrentSubSection;
			while (st.hasMoreTokens()) {
				lReturn = lContainer.getSection(st.nextToken());
				if (lReturn != null) {
					lContainer = lReturn;
				}
				else {
					break;
				}
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Retrieves the <code>IParameter</code> at the given path. If more than one section name is
	 * provided, a "/" must separate each one. If a "/" leads it, then the path
	 * is treated as starting from the "root" level.
	 * <BR>If no "/" is given, then the value is considered a parameter that belongs
	 * to the section set by {@link #setSubSection}.
	 */
	public IParameter getParameter(String aPath) {
		IParameter lReturn = null;
		
		if (aPath != null) {
			// At the root, a name without "/" is looked up in the unnamed section "" that holds
			// top-level parameters.
			if ((mCurrentSubSection == mConfiguration)
					&& (aPath.indexOf("/") == -1)) {
				
				// Top level parameters live in the unnamed section.
				ISection lSection = mCurrentSubSection.getSection("");
				if (lSection != null) {
					lReturn = lSection.getParameter(aPath);
				}
			}
			else {
				// The last token is the parameter name and the ones before it are sections;
				// "/a/b/p" walks root, a, b and reads p.
				StringTokenizer st = new StringTokenizer(aPath, "/");
				ISectionContainer lContainer = null;
				if (aPath.startsWith("/")) {
					lContainer = mConfiguration;
				}
				else {
					lContainer = mCurrentSubSection;
				}
				if (lContainer != null) {
					while (st.hasMoreTokens()) {
						String name = st.nextToken();
						if (st.hasMoreTokens()) {
							lContainer = lContainer.getSection(name);
							if (lContainer == null) {
								break;
							}
						}
						else {
							if (!(lContainer instanceof ISection)) {
								// Top level parameters live in the unnamed section.
								lContainer = lContainer.getSection("");
								if (lContainer == null) {
									break;
								}
							}
							lReturn = ((ISection)lContainer).getParameter(name);
							break;
						}
					}
				}
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Retrieves the value of a parameter.
	 * <BR>If no "/" is given, then the value is considered a parameter that belongs
	 * to the section set by {@link #setSubSection}.
	 * @param aPath Path of the parameter.
	 * @param aDefault Default value.
	 * @return The value of the parameter identified by <code>aPath</code> or
	 * <code>aDefault</code> if such a parameter does not exist.
	 */
	public Object getParameterValue(String aPath, Object aDefault) {
		IParameter lParameter = getParameter(aPath);
		Object lReturn = lParameter == null ? aDefault : lParameter.getValue();
		
		return lReturn;
	}
	
	/**
	 * Retrieves an <code>int</code> value for the parameter given the <code>aPath</code>
	 * or <code>aDefault</code> if not found or if not a number value.
	 * Convenience function for calling {@link #getParameterValue}.
	 */
	public int getIntParameterValue(String aPath, int aDefault) {
		int lReturn = aDefault;
		
		Object lTemp = getParameterValue(aPath, null);
		if (lTemp != null) {
			Number lValue = null;
			// Strings are parsed; "42" gives 42, while "4.2" or "3000000000" fail to parse as an
			// int and leave the default.
			if (lTemp instanceof String) {
				try {
					lValue = new Integer((String) lTemp);
				}
				catch (Exception e) {
					// Ignored exception.
				}
			}
			else {
				// Any non-String value is expected to be a Number.
				lValue = (Number) lTemp;
			}
			if (lValue != null) {
				lReturn = lValue.intValue();
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Retrieves a <code>long</code> value for the parameter given the <code>aPath</code>
	 * or <code>aDefault</code> if not found or if not a number value.
	 * Convenience function for calling {@link #getParameterValue}.
	 */
	public long getLongParameterValue(String aPath, long aDefault) {
		long lReturn = aDefault;
		
		Object lTemp = getParameterValue(aPath, null);
		if (lTemp != null) {
			Number lValue = null;
			// Unlike the int variant, "3000000000" parses here.
			if (lTemp instanceof String) {
				try {
					lValue = new Long((String) lTemp);
				}
				catch (Exception e) {
					// Ignored exception.
				}
			}
			else {
				lValue = (Number) lTemp;
			}
			if (lValue != null) {
				lReturn = lValue.longValue();
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Retrieves a <code>boolean</code> value for the parameter given the <code>aPath</code>
	 * or <code>aDefault</code> if not found.
	 * Convenience function for calling {@link #getParameterValue}.
	 */
	public boolean getBooleanParameterValue(String aPath, boolean aDefault) {
		boolean lReturn = aDefault;
		
		Object lTemp = getParameterValue(aPath, null);
		if (lTemp != null) {
			if (lTemp instanceof String) {
				String lValue = (String) lTemp;
				// Only "true", "on" and "yes" (any case) give true; any other string, "" included,
				// gives false rather than the default.
				lReturn = "true".equalsIgnoreCase(lValue)
							|| "on".equalsIgnoreCase(lValue)
							|| "yes".equalsIgnoreCase(lValue);
			}
			else {
				lReturn = ((Boolean) lTemp).booleanValue();
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Retrieves a <code>String</code> value for the parameter given the <code>aPath</code>
	 * or <code>aDefault</code> if not found.
	 * If the found value is not a <code>String</code>, its string representation
	 * will be returned.
	 * Convenience function for calling {@link #getParameterValue}.
	 */
	public String getStringParameterValue(String aPath, String aDefault) {
		String lReturn = aDefault;
		
		Object lTemp = getParameterValue(aPath, null);
		if (lTemp != null) {
			// Non-String values are returned in their string form, for example Integer 5 as "5".
			lReturn = lTemp + "";
		}
		
		return lReturn;
	}
	
	/**
	 * Retrieves the <code>String</code> value of the object specified by <code>aPath</code>.
	 * @param aPath Path to the object.
	 * @param aDefault Will be return if no parameter can be found at <code>aPath</code>.
	 * @return The value as identified by <code>aPath</code> or <code>aDefault</code> if the parameter does not exist.
	 */
	public String getParameterValueAsText(String aPath, String aDefault) {
		IParameter lParameter = getParameter(aPath);
		// The default is used only when the parameter is missing.
		String lReturn = lParameter == null ? aDefault : lParameter.getValue().toString();
		
		return lReturn;
	}
	
	/**
	 * Indicates if this <code>IConfiguration</code> is empty or not.
	 * Empty means that there are no sections within a <code>IConfiguration</code>.
	 * @return <code>true</code> if there are no sections within <code>mConfiguration</code>,
	 * <code>false</code> if there is at least one.
	 */
	public boolean isEmpty() {
		boolean lReturn = false;
		
		if (mLog.isDebugEnabled()) {
			mLog.debug("isEmpty(), IConfiguration is empty: " + lReturn + "[ "
					+ mConfiguration.getSections() + "]");
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("isEmpty(), this: " + this);
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("isEmpty(), configuration: " + mConfiguration);
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("isEmpty(), sections: " + mConfiguration.getSections());
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("isEmpty(), section key set: " + mConfiguration.getSections().keySet());
		}
		// Only sections are counted; top-level parameters live in section "", so any of them makes
		// the configuration non-empty.
		lReturn = mConfiguration.getSections().isEmpty();
		
		return lReturn;
	}
	
	/**
	 * Compares this <code>ConfigurationHelper</code> to the <code>aTest</code>.
	 * <BR>Note: Iteration order is not important. So for example
	 * if a <code>ConfigurationHelper</code> has the following sections:
	 * <BR>A, B, C, D
	 * and a <code>ConfigurationHelper</code> has the following sections:
	 * <BR>D, C, B, A.
	 * These two <code>ConfigurationHelper</code>s are equal.
	 * @param aTest Test object.
	 * @return <code>true</code> if <code>aTest</code> is equal to this <code>ConfigurationHelper</code>,
	 * <code>false</code> if not.
	 */
	@Override
	public boolean equals(Object aTest) {
		// Sections are matched by name, so their iteration order does not matter; a helper without
		// a configuration is never equal.
		boolean lEquals = aTest instanceof ConfigurationHelper;
		
		if (lEquals) {
			if (mConfiguration != null) {
				ConfigurationHelper lTest = (ConfigurationHelper) aTest;
				lEquals = lTest.mConfiguration != null
						&& mConfiguration.getSections().size() == lTest.mConfiguration.getSections().size();
				Iterator i = mConfiguration.getSections().keySet().iterator();
				while (lEquals && i.hasNext()) {
					String lName = (String) i.next();
					ISection lThisSection = mConfiguration.getSection(lName);
					ISection lOtherSection = lTest.mConfiguration.getSection(lName);
					
					if (lOtherSection != null) {
						if (!equalSection(lThisSection, lOtherSection)) {
							lEquals = false;
							break;
						}
					}
					else {
						lEquals = false;
						break;
					}
				}
			}
			else {
				lEquals = false;
			}
		}
		return lEquals;
	}
	
	/**
	 * @param aFirstSection
	 * @param aSecondSection
	 * @return <code>true</code> if the given two <code>ISection</code> are equivalent,
	 * <code>false</code> if not.
	 */
	private boolean equalSection(ISection aFirstSection, ISection aSecondSection) {
		boolean lEquals = aFirstSection.getSections().size() == aSecondSection.getSections().size()
				&& aFirstSection.getParameters().size() == aSecondSection.getParameters().size();
		Iterator i = aFirstSection.getSections().keySet().iterator();
		while (i.hasNext()) {
			String lName = (String) i.next();
			ISection lThisSection = aFirstSection.getSection(lName);
			ISection lOtherSection = aSecondSection.getSection(lName);
			if (lOtherSection != null) {
				if (!equalSection(lThisSection, lOtherSection)) {
					lEquals = false;
					break;
				}
			}
			else {
				lEquals = false;
				break;
			}
		}
		
		i = aFirstSection.getParameters().keySet().iterator();
		while (i.hasNext()) {
			String lName = (String) i.next();
			IParameter lFirstParameter = aFirstSection.getParameter(lName);
			IParameter lSecondParameter = aSecondSection.getParameter(lName);
			if (lSecondParameter != null) {
				Object lValue = lFirstParameter.getValue();
				if (lValue != null) {
					if (!lValue.equals(lSecondParameter.getValue())) {
						lEquals = false;
					}
				}
				else {
					if (lSecondParameter.getValue() != null) {
						lEquals = false;
						break;
					}
				}
			}
			else {
				lEquals = false;
				break;
			}
		}
		
		return lEquals;
	}
	
	/**
	 * @return Hash code for this <code>ConfigurationHelper</code> taking into consideration
	 * the sections and parameters and values within.
	 */
	@Override
	public int hashCode() {
		// Seeded with 17 and combined with 37; a configuration with one empty section gives 37 *
		// 17 + 17 = 646.
		int lPrime = 17;
		int lReturn = lPrime;
		if (mConfiguration != null) {
			Iterator i = mConfiguration.getSections().entrySet().iterator();
			while (i.hasNext()) {
				ISection lSection = (ISection) ((Map.Entry) i.next()).getValue();
				lReturn = 37 * lReturn + hashCodeSection(lSection);
			}
		}
		
		return lReturn;
	}
	
	private int hashCodeSection(ISection aSection) {
		int lPrime = 17;
		int lReturn = lPrime;
		
		Iterator i = aSection.getSections().entrySet().iterator();
		while (i.hasNext()) {
			ISection lSection = (ISection) ((Map.Entry) i.next()).getValue();
			lReturn = 37 * lReturn + hashCodeSection(lSection);
		}
		
		i = aSection.getParameters().entrySet().iterator();
		while (i.hasNext()) {
			IParameter lParameter = (IParameter) ((Map.Entry) i.next()).getValue();
			Object lValue = lParameter.getValue();
			// Null values and parameter names add nothing to the hash.
			if (lValue != null) {
				lReturn = 37 * lReturn + lValue.hashCode();
			}
		}
		
		return lReturn;
	}
	
	/**
	 * Overriden method.
	 * @return Describes this <code>ConfigurationHelper</code>.
	 */
	@Override
	public String toString() {
		// The description is built once and cached; only the merge methods clear it, so changes
		// made through getConfiguration() are not shown until then.
		if (mDescription == null) {
			StringBuffer lBuffer = new StringBuffer();
			lBuffer.append(mConfiguration.getAsString());
			mDescription = "ConfigurationHelper [ #: " + mConfiguration
					+ ", content: " + lBuffer.toString() + " ]";
		}
		return mDescription;
	}

	public void containerToString(StringBuffer lBuffer, IConfiguration aConfiguration) {
		if (aConfiguration == null) {
			lBuffer.append("[[given configuration is null, ERRROR!!!!]]");
		}
		else {
			Iterator i = aConfiguration.getSections().keySet().iterator();
			while (i.hasNext()) {
				String lName = (String) i.next();
				
				// Each section is written as "/name" followed by its content, so section a holding
				// p=1 gives "/a{p | 1, }".
				lBuffer.append(SEPARATOR + lName);
				ISection lSection = aConfiguration.getSection(lName);
				if (lSection != null) {
					sectionToString(lBuffer, lSection);
				}
			}
		}
	}
	
	private void sectionToString(StringBuffer lBuffer, ISection aSection) {
		if (aSection == null) {
			lBuffer.append("[[given section is null, ERRROR!!!!]]");
		}
		else {
			Iterator i = aSection.getSections().keySet().iterator();
			
			while (i.hasNext()) {
				String lName = (String) i.next();
				
				lBuffer.append(SEPARATOR + lName);
				ISection lSubSection = aSection.getSection(lName);
				if (lSubSection != null) {
					sectionToString(lBuffer, lSubSection);
				}
			}
			
			i = aSection.getParameters().keySet().iterator();
			lBuffer.append("{");
			while (i.hasNext()) {
				String lName = (String) i.next();
				
				IParameter lParameter = aSection.getParameter(lName);
				if (lParameter != null) {
					lBuffer.append(lName + " | " + lParameter.getValue() + ", ");
				}
			}
			lBuffer.append("}");
		}
	}
	
	/**
	 * Creates a new, empty <code>IConfiguration</code>.
	 * @return Created <code>IConfiguration</code>.
	 */
	public static IConfiguration createConfiguration(){
		return com.cyvonor.configuration.factory.Factory.getConfiguration();
	}
	
	/**
	 * Creates and sets the given values into the the given <code>IConfiguration</code>.
	 * If <code>aConfig</code> is <code>null</code>, one is created.
	 * @param aConfig Base <code>IConfiguration</code>.
	 * @param aSectionName Name of section to hold the config values.
	 * @param aType Type to use. Currently, supports "string", "number", "boolean", "character", "object", "path", "schedule", "date". Defaults to "string".
	 * @param values Values to set into the <code>IConfiguration</code>.
	 * @return Resulting <code>IConfiguration</code>.
	 */
	public static IConfiguration createConfigParams(
			IConfiguration aConfig, String aSectionName, String aType, Map values) {
		IConfiguration lConfig;
		ISection lSection;
		// Falls back to this code when aType matches none of the names below.
		short lType = 2;
		
		// Null values return aConfig unchanged, even when it is null.
		if (values == null) {
			return aConfig;
		}
		
		if (aConfig == null) {
			lConfig = ConfigurationHelper.createConfiguration();
		} else {
			lConfig = aConfig;
		}
		
		Map lSections = lConfig.getSections();
		// An existing section of that name is reused.
		if(lSections.size() > 0 && lSections.get(aSectionName) != null){
			lSection = (ISection) lSections.get(aSectionName);
		} else {
			lSection = lConfig.createSection(aSectionName);
		}
		
		String lParamName;
		Object lValue;
		Iterator it = values.keySet().iterator();
		while (it.hasNext()) {
			lParamName = (String) it.next();
			lValue = values.get(lParamName);
			
			// aType must not be null once values has entries; every value gets the same type.
			if (aType.equalsIgnoreCase("Boolean")) {
				lType = 1;
			} else if (aType.equalsIgnoreCase("Character")) {
				lType = 7;
			} else if (aType.equalsIgnoreCase("Date")) {
				lType = 6;
			} else if (aType.equalsIgnoreCase("Number")) {
				lType = 0;
			} else if (aType.equalsIgnoreCase("Object")) {
				lType = 8;
			} else if (aType.equalsIgnoreCase("Path")) {
				lType = 3;
			} else if (aType.equalsIgnoreCase("Schedule")) {
				lType = 4;
			} else if (aType.equalsIgnoreCase("String")) {
				lType = 2;
			}
			
			IParameter lParam = lSection.createParameter(lParamName, lType);
			lParam.setValue(lValue);
		}
		
		return lConfig;
	}

	/**
	 * @param config 
	 * @return configuration template
	 */
	public static String getConfigTemplateAsString(IConfiguration config) {
		// A null config or a writer failure returns whatever was written, an empty string at
		// worst.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			if (config != null) {
				XMLTemplateWriter twriter = new XMLTemplateWriter(baos);
				twriter.visit(config);
				twriter.write();
				baos.close();
			}
		} catch (Exception ex) {
			sLog.error("Exception while extracting general info configuration:\n"
							+ ex);
		}
		try {
			// The bytes are read as UTF-8, with the platform default charset used if that fails.
			return (baos.toString("UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			sLog.error("Exception while extracting general info configuration template:\n"
							+ uee);
			return (baos.toString());
		}
	}
}
