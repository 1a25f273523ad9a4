/*
 * Dynamic JMX MBean holding one project deployment's parsed metadata objects in a map keyed by
 * string. Callers load the whole map with setMetaDataObjects, which marks the status LOADED, or
 * add and remove single entries. Lookups go by key, and getMetaDataObjectAsString serializes one
 * entry to XML. MBeanInfo is built by reflection over public methods, and invoke dispatches on the
 * operation name to those same methods. getProjectDeploymentPath searches the EM connectivity
 * map's project tree, depth first, for the first project that has a deployment.
 */
package com.cyvonor.codegen.frameworkImpl.metadata.mbean;

import com.cyvonor.codegen.framework.metadata.MDEMMetaData;
import com.cyvonor.codegen.framework.metadata.MDProject;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import org.apache.log4j.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

public class MetaDataManager implements MetaDataManagerMBean, DynamicMBean {

	private static Logger mLogger =
		Logger.getLogger(MetaDataManager.class.getName());

	/**
	 * The two values the Status attribute is given by this class.
	 */
	public static final String LOADED = "LOADED";
	public static final String NOT_LOADED = "NOT_LOADED";

 
	/**
	 * NOT_LOADED until setMetaDataObjects runs; addMetaDataObject leaves it unchanged, and
	 * setStatus can store any string.
	 */
	private String mStatus = NOT_LOADED;
	private String mProjName = null;
	private String mDeploymentName = null;
	
	/**
	 * Static, so shared by every instance; this class only stores and returns it.
	 */
	private static MBeanServer mMbeanServer = null;
	private ObjectName mMbeanName = null;
	private String mDomainName = null;

	/**
	 * Null until the first setMetaDataObjects or addMetaDataObject; the readers below return null
	 * rather than creating it.
	 */
	private HashMap mMetaDataObjects = null;

	// DynamicMBeanInfo Stuff.

	protected ArrayList mConstructorsInfo = new ArrayList();
	/**
	 * Collected by buildDynamicMBeanInfo and copied into arrays for mMBeanInfo; the notification
	 * list is never filled.
	 */
	protected ArrayList mOperationsInfo = new ArrayList();
	protected ArrayList mNotificationsInfo = new ArrayList();
	protected MBeanInfo mMBeanInfo = null;
	protected ArrayList mAttributesInfo = new ArrayList();

	private static final String DEFAULT_DOMAIN = "SeeBeyond";

	public MetaDataManager() {
	}

	/**
	 * Builds the MBean description first, then records the names and ObjectName; status starts
	 * NOT_LOADED and is logged through notifyStatus.
	 */
	public MetaDataManager(
		String domainName,
		String projName,
		String deploymentName,
		ObjectName objectName)
		throws Exception {

		buildDynamicMBeanInfo();
		mProjName = projName;
		mDeploymentName = deploymentName;
		mDomainName = domainName;
		mMbeanName = objectName;
		mStatus = NOT_LOADED;
		
		notifyStatus(mStatus);
	}
	
	/**
	 * Built lazily here for instances made with the no-argument constructor, which does not build
	 * it.
	 */
	public MBeanInfo getMBeanInfo()
	{
		if (mMBeanInfo == null)
			buildDynamicMBeanInfo();
		return mMBeanInfo;
	}

	/**
	 * Returns null both when no map exists yet and when the key is absent.
	 */
	public MetaDataObject getMetaDataObject(String key) {
		MetaDataObject obj = null;
		if (mMetaDataObjects != null) {
			obj = (MetaDataObject) mMetaDataObjects.get(key);
		}
		return obj;
	}
	/**
	 * Returns the field itself, so a caller's changes to the map show up here; null before any
	 * load.
	 */
	public HashMap getAllMetaDataObject() {
		return mMetaDataObjects;
	}

	/**
	 * Keeps the caller's map as the store and marks status LOADED, even when the map is empty or
	 * null.
	 */
	public synchronized void setMetaDataObjects(HashMap mdobjects) {
		mMetaDataObjects = mdobjects;	
		mStatus = LOADED;
		notifyStatus(mStatus);
	}

	
	/**
	 * Creates the map on first use; a duplicate key replaces the earlier object, and status is
	 * left as it was.
	 */
	public synchronized void addMetaDataObject(String key, MetaDataObject mdObj) {
		if(mMetaDataObjects == null)
			mMetaDataObjects = new HashMap();
		mMetaDataObjects.put(key, mdObj);

	}
	
	public synchronized void removeMetaDataObject(String key) {
		if (mMetaDataObjects != null)
			mMetaDataObjects.remove(key);
	}
	public void setAttribute(Attribute aAttribute)
		throws
			AttributeNotFoundException,
			InvalidAttributeValueException,
			MBeanException,
			ReflectionException {
	}

	public AttributeList getAttributes(String[] aNames) {
		AttributeList attributes = new AttributeList(aNames.length);
		return attributes;
	}

	public AttributeList setAttributes(AttributeList aAttributes) {
		Iterator it = aAttributes.iterator();
		while (it.hasNext()) {
			Attribute attribute = (Attribute) it.next();
			try {
				setAttribute(attribute);
			} catch (Exception e) {
				// Do nothing
			}
		}
		return aAttributes;
	}

	/**
	 * Describes the MBean through reflection: the first public constructor, six operations and the
	 * Status attribute with its getter and setter. A failed method lookup is logged and stops
	 * further entries, but mMBeanInfo is still built from what was collected. invoke also accepts
	 * getMetaDataObjectAsString and getProjectDeploymentPath, which are not listed here.
	 */
	protected void buildDynamicMBeanInfo() {
		mConstructorsInfo.clear();

		mConstructorsInfo.add(
			new MBeanConstructorInfo(
				"MetaDataManager Constructor",
				this.getClass().getConstructors()[0]));

				
		try
		{
			Method method = this.getClass().getMethod("getMetaDataObject", new Class[] {String.class});
			mOperationsInfo.add(
				new MBeanOperationInfo("getMetaDataObject", method));
				
			// A null parameter-type array means a method with no parameters.
			method = this.getClass().getMethod("getAllMetaDataObject", null);
			mOperationsInfo.add(
				new MBeanOperationInfo("getAllMetaDataObject", method));
				
			method = this.getClass().getMethod("setMetaDataObjects", new Class[] { HashMap.class});
			mOperationsInfo.add(
				new MBeanOperationInfo("setMetaDataObjects", method));
			
			method = this.getClass().getMethod("addMetaDataObject", new Class[] 
										{  String.class,MetaDataObject.class});
			mOperationsInfo.add(
				new MBeanOperationInfo("addMetaDataObject", method));
			
			method = this.getClass().getMethod("removeMetaDataObject", new Class[] 
										{  String.class});
			mOperationsInfo.add(
				new MBeanOperationInfo("removeMetaDataObject", method));	
			
			method = this.getClass().getMethod("getAllKeys", null);
			mOperationsInfo.add(
				new MBeanOperationInfo("getAllKeys", method));		
			
	        Method getter, setter;

	        getter = this.getClass().getMethod("getStatus", null);
	        setter = this.getClass().getMethod("setStatus", new Class[] { String.class});
	        mAttributesInfo.add(
	                    new MBeanAttributeInfo(
	                        "Status",
	                        String.class.getName(),
	                        getter,
	                        setter));

			
		}
		catch(Exception e)
		{
			mLogger.error("Exception in buildDynamicMBeanInfo", e);
		}

		mMBeanInfo =
			new MBeanInfo(
				this.getClass().getName(),
				"BaseMonitor DynamicMBean",
				(MBeanAttributeInfo[])mAttributesInfo.toArray(new MBeanAttributeInfo[mAttributesInfo.size()]),
				(MBeanConstructorInfo[])mConstructorsInfo.toArray(new MBeanConstructorInfo[mConstructorsInfo.size()]),
				(MBeanOperationInfo[]) mOperationsInfo.toArray(new MBeanOperationInfo[mOperationsInfo.size()]),
				(MBeanNotificationInfo[])mNotificationsInfo.toArray(new MBeanNotificationInfo[mNotificationsInfo.size()]));
	}

	/**
	 * Matches the name case-insensitively and reads params by position, so callers must pass them
	 * in the declared order; the signature is not consulted. An unrecognised name returns null.
	 * Example: invoke("ADDMETADATAOBJECT", {"em/x.xml", obj}, sig) calls addMetaDataObject and
	 * returns null.
	 */
	public Object invoke(String operationName, Object[] params, String[] signature)
		throws
			MBeanException,
			ReflectionException 
	{
		Object returnObj = null;
		if (mLogger.isDebugEnabled())
			mLogger.debug("operation name:" + operationName);
		// A null name is rejected with a RuntimeOperationsException wrapping
		// IllegalArgumentException.
		if (operationName == null)
			throw new RuntimeOperationsException(
				new IllegalArgumentException("Operation name cannot be null"),
				"Cannot invoke a null operation in " + this.getClass().getName());
			
			// Execute the operations
		else if (operationName.equalsIgnoreCase("getMetaDataObject"))
		{
			String key = (String)  params[0];
			returnObj = getMetaDataObject(key);
		}
		else if (operationName.equalsIgnoreCase("getAllMetaDataObject"))
		{
			returnObj = getAllMetaDataObject();
		}
		else if (operationName.equalsIgnoreCase("setMetaDataObjects"))
		{
			HashMap map = (HashMap)  params[0];
			setMetaDataObjects(map);
			returnObj =null;
		}
		else if (operationName.equalsIgnoreCase("addMetaDataObject"))
		{
			String key = (String)  params[0];
			MetaDataObject obj = (MetaDataObject) params[1];
			addMetaDataObject(key,obj);
			returnObj = null;
		}
		else if (operationName.equalsIgnoreCase("removeMetaDataObject"))
		{
			String key = (String)  params[0];
			removeMetaDataObject(key);
			returnObj = null;
		}
		else if (operationName.equalsIgnoreCase("getMetaDataObjectAsString"))
		{
			String key = (String)  params[0];
			returnObj = getMetaDataObjectAsString(key);
		}
		else if (operationName.equalsIgnoreCase("getProjectDeploymentPath"))
		{
			returnObj = getProjectDeploymentPath();
		}
		else if (operationName.equalsIgnoreCase("getAllKeys"))
		{
			returnObj = getAllKeys();
		}
		return returnObj;
	}
	/**
	 * Only Status is readable; any other name is logged and null returned instead of throwing
	 * AttributeNotFoundException.
	 */
	public Object getAttribute(String aName)
		throws AttributeNotFoundException, MBeanException, ReflectionException {
		if (aName.equals("Status")) {
			return getStatus();
		} 
		mLogger.info("Non-existing attribute:" + aName + ". Returning empty value");
    		return null ;
	}

	/**
	 * Only writes a debug log line such as "MetaData for Project P Deployment D is LOADED";
	 * nothing is sent to JMX listeners.
	 */
	private void notifyStatus(String status)
	{
		String msg = "MetaData for Project "+this.mProjName+" Deployment "+this.mDeploymentName
							+" is "+status;

		try
		{
			if ( mLogger.isDebugEnabled())
			{
				mLogger.debug("notified  msgs:"+msg);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mLogger.error(e.getMessage(),e);
		}				
	}

	/**
	 * Synchronized like the mutators, so status reads see the latest write.
	 */
	public synchronized String getStatus() {
		return mStatus;
	}

	public synchronized void setStatus(String status) {
		this.mStatus = status;
	}

	public static MBeanServer getMMbeanServer() {
		return mMbeanServer;
	}

	public static void setMMbeanServer(MBeanServer mbeanServer) {
		mMbeanServer = mbeanServer;
	}
	/**
	 * Returns the map's live key view, or null before any map is set.
	 */
	public Set getAllKeys()
	{
		if (mMetaDataObjects == null)
			return null;
		else
			return mMetaDataObjects.keySet();
		
	}


 /**
	* get the MetadataObject as XMLString
	* @param key object name
	*/
	public String getMetaDataObjectAsString(String key)
	{
		// Null when the key is missing or the conversion fails; the failure is logged, not thrown.
		String str = null;
		MetaDataObject obj = getMetaDataObject(key);
		if (obj != null)
		{
			try
			{
				str = obj.convertToXMLString();
			}
			catch(MetaDataException e)
			{
				mLogger.error("Unable to get the xml from the MetadataObject",e);
			}
		}
		return str;
	}

 /**
	* get the deployment path
	*/
	public String getProjectDeploymentPath()
	{
		// Looks up the EM connectivity map under its fixed key; the cast requires that entry to be
		// an MDEMMetaData.
		MDEMMetaData metadata = (MDEMMetaData)getMetaDataObject("em/EM_ConnectivityMap.xml");
		MDProject project = metadata != null ? metadata.getProject() : null;
		String path = null;
		if (project != null)
			path = getProjectDeploymentPath(project);		
		return path;
	}
	
	/**
	 * Depth first: a project with a deployment yields projectPath and deployment joined with no
	 * separator, e.g. "/p/" and "dep" give "/p/dep". Otherwise subprojects are tried in order, and
	 * the first non-null result wins.
	 */
	public String getProjectDeploymentPath(MDProject project)
	{
		String path = null;
		if (project.getDeployment() != null) 
		{
 			 path = project.getProjectPath()+project.getDeployment();
		}
		if (path == null)
		{					
			MDProject proj;
			MDProject [] subProjects = project.getSubProjects();
			if ( subProjects != null)
			{							
				for ( int i=0; i < subProjects.length; i++)
				{
					// Checked before each recursive call, so siblings after the first subproject
					// that yields a path are skipped.
					if (path != null )
						break;	// break out of for loop
					proj = subProjects[i];
				 	path = getProjectDeploymentPath(proj); 	
				}
			}				
		}
		return path;
	}

}
