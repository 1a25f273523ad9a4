/*
 * Saves and restores a catalog of metadata objects as part of an MBean loader service's XML
 * configuration. When writing, additionalElements builds a Catalog element with one MetaData child
 * per map entry. Each child records the map key as fileName and the value's runtime class as
 * className. When reading, additionalParse loads each named classpath resource, instantiates the
 * named class and has it parse the resource text. The map is shared with the loader:
 * getMetaDataObjects falls back to the loader's map when this config holds none. getObjectNameStr
 * needs project and deployment names, supplied by the constructor, the setters or
 * setProjectDeployment.
 */
package com.cyvonor.codegen.frameworkImpl.metadata.mbean;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.AbstractMBeanLoaderServiceConfig;
import com.cyvonor.codegen.framework.model.MBeanLoaderException;
import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.model.XMLDocumentException;
import com.cyvonor.codegen.framework.model.util.ReadWriteFile;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;
import com.cyvonor.deployment.repository.ProjectDeployment;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetaDataManagerMBeanConfig extends AbstractMBeanLoaderServiceConfig
		implements Serializable {
	/**
	 * Element and attribute names used by both writing and parsing, so a written catalog can be
	 * read back.
	 */
	private static final String catalogElementName = "Catalog";
	private static final String metadataEntryElementName = "MetaData";
	private static final String metadataFileNameAttr = "fileName";
	private static final String metadataClassNameAttr = "className";

	private String mProjectName = null;
	private String mDeploymentName = null;
	/**
	 * Maps each fileName key to a parsed MetaDataObject; stays null until it is parsed, set, or
	 * fetched from the loader.
	 */
	private HashMap mMetaDataObjects = null;

	private static Logger logger = null;
	private static boolean isDebugEnabled = false;
	static {
		logger = Logger.getLogger(MetaDataManagerMBeanConfig.class.getName());
		isDebugEnabled = logger.isDebugEnabled();
	}

	/** Creates new MetaDataManagerMBeanConfig */
	public MetaDataManagerMBeanConfig() {
	}

	public MetaDataManagerMBeanConfig(String projectName, String deploymentName) {
		mProjectName = projectName;
		mDeploymentName = deploymentName;
	}

	protected Vector additionalElements(Document doc)
			throws StartServiceException {
		super.additionalElements(doc);
		Vector additionals = null;

		HashMap metaDataObjects = this.getMetaDataObjects();
		Element catalogElement = null;

		try {
			// A null or empty map produces no Catalog element, so the method then returns null
			// rather than an empty Vector.
			if (metaDataObjects != null && metaDataObjects.size() > 0) {
				catalogElement = XMLDocumentUtils.createElement(doc,
						catalogElementName, "");
				Iterator it = metaDataObjects.entrySet().iterator();
				while (it.hasNext()) {
					java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
					String fileName = (String) entry.getKey();
					// The runtime class of the value is recorded so that parsing can create an
					// object of the same type.
					String metaDataClassName = entry.getValue().getClass()
							.getName();
					Element metadataElement = XMLDocumentUtils
							.createElement(doc, metadataEntryElementName, "");
					XMLDocumentUtils.addAttribute(doc, metadataElement,
							metadataFileNameAttr, fileName);
					XMLDocumentUtils.addAttribute(doc, metadataElement,
							metadataClassNameAttr, metaDataClassName);
					catalogElement.appendChild(metadataElement);
				}

			}
		} catch (Exception e) {
			logger.error("Exception occurred :", e);
			throw new StartServiceException("Exception occurred :", e);
		}

		if (catalogElement != null) {
			additionals = new Vector();
			additionals.add(catalogElement);
		}
		return additionals;
	}

	protected void additionalParse(Element xmlElement)
			throws XMLDocumentException {
		super.additionalParse(xmlElement);
		Element catalogElement = XMLDocumentUtils.getChild(xmlElement,
				catalogElementName, true);
		// Without a Catalog element the current map is left unchanged.
		if (catalogElement != null) {
			Vector children = XMLDocumentUtils.getChildren(catalogElement,
					metadataEntryElementName);
			try {
				if (children != null && children.size() > 0) {
					// A new map replaces the old one only when at least one MetaData child exists.
					mMetaDataObjects = new HashMap();
					Iterator it = children.iterator();
					while (it.hasNext()) {
						Element el = (Element) it.next();
						String fileName = XMLDocumentUtils.getAttribute(el,
								metadataFileNameAttr, false);
						String metaDataClassName = XMLDocumentUtils
								.getAttribute(el, metadataClassNameAttr, false);
						String xmlString;
						// ClassLoader resource names take no leading slash, so "./meta/a.xml" or
						// "/meta/a.xml" both become "meta/a.xml".
						String pathName = checkPath(fileName);
						URL url = this.getClass().getClassLoader()
								.getResource(pathName);
						xmlString = ReadWriteFile.readFile(url);
						// The class must implement MetaDataObject and have an accessible
						// no-argument constructor; otherwise the exception is wrapped below.
						MetaDataObject metaObj = (MetaDataObject) Class.forName(
								metaDataClassName).newInstance();
						metaObj.parse(xmlString);
						// The key is the fileName as written, not the trimmed path, so
						// additionalElements writes back the same value.
						mMetaDataObjects.put(fileName, metaObj);
					}
				}
			} catch (Exception e) {
				logger.error("Exception in additionalParse", e);
				throw new XMLDocumentException("Exception in additionalParse",
						e);
			}
		}
	}

	public String getDeploymentName() {
		return mDeploymentName;
	}

	public void setDeploymentName(String deploymentName) {
		this.mDeploymentName = deploymentName;
	}

	public String getProjectName() {
		return mProjectName;
	}

	public void setProjectName(String projectName) {
		this.mProjectName = projectName;
	}

	public String getObjectNameStr() throws MBeanLoaderException {
		// The name is built once and cached; later changes to project or deployment names do not
		// change it.
		if (this.mObjectName == null) {

			if (this.mProjectName == null || this.mDeploymentName == null) {
				throw new MBeanLoaderException(
						"projectName or deployment name can not be null");
			}
			String domainName = "SeeBeyond";
			ObjectName objName = null;
			String earName = this.mCodeGenFramework
					.getEarFileNameForEM(mDeployment);
			// For example, project "P", deployment "D" and ear name "E" give
			// "<domain>:name=E,type=MetaDataManager,proj=P,deployment=D".
			mObjectName = domainName + ":name=" + earName + ",type="
					+ MetaDataManagerMBeanLoader.StartupServiceName + ",proj="
					+ mProjectName + ",deployment=" + this.mDeploymentName;

			if (isDebugEnabled) {
				logger.debug("Get ObjectName : " + mObjectName);
			}
		}
		return mObjectName;
	}

	public HashMap getMetaDataObjects() throws StartServiceException {
		// mService must be a MetaDataManagerMBeanLoader for this cast; if the loader's map is also
		// null, the lookup repeats on the next call.
		if (mMetaDataObjects == null) {
			mMetaDataObjects = ((MetaDataManagerMBeanLoader) this.mService)
					.getMetaDataObjects();
		}
		return mMetaDataObjects;
	}

	public void setMetaDataObjects(HashMap metaDataObjects)
			throws StartServiceException {
		this.mMetaDataObjects = metaDataObjects;
	}

	/**
	 * Removes only one leading "./" or "/" and surrounding spaces: "  /a/b.xml " becomes
	 * "a/b.xml".
	 */
	private String checkPath(String path) {
		path = path.trim();
		String fileSeperator = "/";
		String resultStr = null;
		if (path.startsWith("." + fileSeperator)) {
			resultStr = path.substring(2);
		} else if (path.startsWith(fileSeperator)) {
			resultStr = path.substring(1);
		} else {
			resultStr = path;
		}
		return resultStr.trim();
	}
	
  public void setProjectDeployment(ProjectDeployment deployment) throws
      StartServiceException {
    super.setProjectDeployment(deployment);
    // Both names come from the deployment and its parent project; any failure is wrapped as
    // StartServiceException.
    try {
		mDeploymentName = deployment.getName();
		mProjectName = deployment.getParentProject().getName();
    } catch (Exception e) {
    	throw new StartServiceException("Repository exception occurred:",e);
    }


  }  

}
