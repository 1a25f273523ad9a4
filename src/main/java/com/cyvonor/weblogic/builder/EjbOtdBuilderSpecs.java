package com.cyvonor.weblogic.builder;

import com.cyvonor.otd.builder.OtdBuilderSpec;
import com.cyvonor.weblogic.builder.utils.DynamicClassLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.jar.JarFile;

/**
 * A bag of named properties. The typed getters cast whatever is stored under their key, so a value
 * of the wrong type set through setProperty fails with ClassCastException when it is read.
 */
public class EjbOtdBuilderSpecs implements OtdBuilderSpec {
    /**
     * Property key for the Unique OTD Name (not the OTD wsdl seed) that 
     * has been provided for this IS OTD instance.
     */
    public static final String EJB_OTD_NAME = "OtdName";
    /**
     * Property key for the Java Class Loader associated with this
     * IS OTD instance.
     */
    public static final String EJB_JAVAEDITORCLASSLOADER = "EjbJavaEditorClassLoader";
    /**
     * Property key for the Full Class Name of the Ejb Home Interface
     */
    public static final String EJB_HOME_INTF_FULLCLASSNAME = "EjbHomeIntfFullClassName";
    /**
     * Property key for the Full Class Name of the Ejb Remote Interface.
     */
    public static final String EJB_REMOTE_INTF_FULLCLASSNAME = 
        "EjbRemoteIntfFullClassName";
    /**
     * Property key for the opened JAR File object pointing to the
     * archive.
     */
    public static final String EJB_EJBFILE = "EjbFile";
    /**
     * Property key for the Filename of the JAR file this EJB is contained
     * in.
     */
    public static final String EJB_EJBFILENAME = "EjbFileName";
    /**
     * Property key for the JNDI Name this EJB is registered at.
     */
    public static final String EJB_JNDINAME = "EjbJNDIName";
    /**
     * Property key for the Class Path this EJB needs to execute.
     */
    public static final String EJB_CLASSPATH = "EjbClassPath";
    /**
     * Property key for the Source file names after compiling the jar file.
     */
    public static final String EJB_SOURCEFILENAMES = "EjbSourceFileNames";
    
    /**
     * Property key for the Full Class Name of the Local Ejb Home Interface
     */
    public static final String EJB_LOCALHOME_INTF_FULLCLASSNAME = "EJBLocalHomeIntfFullClassName";
    
    /**
     * Property key for the Full Class Name of the Local Ejb Remote Interface.
     */
    public static final String EJB_LOCALREMOTE_INTF_FULLCLASSNAME = "EJBLocalRemoteIntfFullClassName";
    /**
     * Property key for the Full Class Name of the AnalyzeClass.
     */
    public static final String EJB_ANALYZECLASSREF = "EJB_AnalyzeClassRef";
   
    /**
     * A raw HashMap that accepts null values. A key that was put with null still shows in
     * getPropertyNames.
     */
    private HashMap properties = new HashMap();
    
    /**
     * Registers the known keys so they appear in getPropertyNames even while null; the class path
     * and source file names start as empty arrays, the type their getters return. EJB_EJBFILENAME
     * is not registered here, so it is absent until setEJBFileName or setProperty adds it.
     */
    public EjbOtdBuilderSpecs() {
        setProperty(EJB_OTD_NAME,"");
        setProperty(EJB_JAVAEDITORCLASSLOADER,null);
        setProperty(EJB_HOME_INTF_FULLCLASSNAME,null);
        setProperty(EJB_REMOTE_INTF_FULLCLASSNAME,null);
        setProperty(EJB_EJBFILE,null);
        setProperty(EJB_JNDINAME,"");
        setProperty(EJB_CLASSPATH,new String[0]);
        setProperty(EJB_SOURCEFILENAMES,new String[0]);
        setProperty(EJB_LOCALHOME_INTF_FULLCLASSNAME,null);
        setProperty(EJB_LOCALREMOTE_INTF_FULLCLASSNAME,null);
        setProperty(EJB_ANALYZECLASSREF,null);
    }
    
    /**
     * Stores each argument as given, with no checks. Neither EJB_ANALYZECLASSREF nor
     * EJB_EJBFILENAME is put, so both are missing from getPropertyNames and read as null.
     */
    public EjbOtdBuilderSpecs(String otdName, DynamicClassLoader aClassLoader,
            Class homeInterfaceClassName, Class remoteInterfaceClassName, JarFile EJBFile,
            String JNDIName, String[] classPath, String[] sourceFileNames,
            Class localHomeInterfaceClassName, Class localRemoteInterfaceClassName) {
        setProperty(EJB_OTD_NAME,otdName);
        setProperty(EJB_JAVAEDITORCLASSLOADER,aClassLoader);
        setProperty(EJB_HOME_INTF_FULLCLASSNAME,homeInterfaceClassName);
        setProperty(EJB_REMOTE_INTF_FULLCLASSNAME,remoteInterfaceClassName);
        setProperty(EJB_EJBFILE,EJBFile);
        setProperty(EJB_JNDINAME,JNDIName);
        setProperty(EJB_CLASSPATH,classPath);
        setProperty(EJB_SOURCEFILENAMES,sourceFileNames);
        setProperty(EJB_LOCALHOME_INTF_FULLCLASSNAME,localHomeInterfaceClassName);
        setProperty(EJB_LOCALREMOTE_INTF_FULLCLASSNAME,localRemoteInterfaceClassName);
    }

    /**
     * Returns null both for a key never set and for a key stored with null.
     */
    public Object getProperty(String name) {
        return properties.get(name);        
    }

    /**
     * Iterates the live key set. Calling setProperty with a new key during the iteration makes the
     * iterator throw ConcurrentModificationException.
     */
    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    /**
     * Replaces any earlier value under the same name.
     */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public String getOtdName() {
        if (getProperty(EJB_OTD_NAME) != null) {
            return (String)getProperty(EJB_OTD_NAME);
        }else {
            return null;
        }
    }

    public void setOtdName(String OtdName) {
        setProperty(EJB_OTD_NAME,OtdName);
    }

    public DynamicClassLoader getDynamicClassLoader() {
        if (getProperty(EJB_JAVAEDITORCLASSLOADER) != null) {
            return (DynamicClassLoader)getProperty(EJB_JAVAEDITORCLASSLOADER);
        } else {
            return null;
        }
    }

    public void setDynamicClassLoader(DynamicClassLoader aClassLoader) {
        setProperty(EJB_JAVAEDITORCLASSLOADER, aClassLoader);
    }

    /**
     * Despite the name, this holds a Class object, not a name string.
     */
    public Class getHomeIntfFullClassName() {
        if (getProperty(EJB_HOME_INTF_FULLCLASSNAME) != null) {
            return (Class)getProperty(EJB_HOME_INTF_FULLCLASSNAME);
        }else {
            return null;
        }
    }
    
    public void setHomeIntfFullClassName(Class fullClassName) {
        setProperty(EJB_HOME_INTF_FULLCLASSNAME, fullClassName);
    }

    public Class getRemoteIntfFullClassName() {
        if (getProperty(EJB_REMOTE_INTF_FULLCLASSNAME) != null) {
            return (Class)getProperty(EJB_REMOTE_INTF_FULLCLASSNAME);
        }else {
            return null;
        }
    }
    
    public void setRemoteIntfFullClassName(Class fullClassName) {
        setProperty(EJB_REMOTE_INTF_FULLCLASSNAME, fullClassName);
    }
    
    /**
     * Returns the stored JarFile itself. This class never opens or closes it.
     */
    public JarFile getEJBFile() {
        if (getProperty(EJB_EJBFILE) != null) {
            return (JarFile)getProperty(EJB_EJBFILE);
        } else {
            return null;
        }
    }
    
    public void setEJBFile(JarFile EJBFile) {
        setProperty(EJB_EJBFILE, EJBFile);
    }

    public String getEJBFileName() {
        if (getProperty(EJB_EJBFILENAME) != null) {
            return (String)getProperty(EJB_EJBFILENAME);
        } else {
            return null;
        }
    }
    
    public void setEJBFileName(String EJBFileName) {
        setProperty(EJB_EJBFILENAME, EJBFileName);
    }
    
    public String getJNDIName() {
        if (getProperty(EJB_JNDINAME) != null) {
           return (String)getProperty(EJB_JNDINAME);
        } else {
           return null;
        }
    }
    
    public void setJNDIName(String JNDIName) {
        setProperty(EJB_JNDINAME,JNDIName);
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller are seen by later readers.
     */
    public String[] getClassPath() {
        if (getProperty(EJB_CLASSPATH) != null) {
           return (String[])getProperty(EJB_CLASSPATH);
        } else {
           return null;
        }
    }
    
    public void setClassPath(String[] classPath) {
        setProperty(EJB_CLASSPATH, classPath);
    }
    
    public String[] getSourceFileNames() {
        if(getProperty(EJB_SOURCEFILENAMES) != null) {
            return (String[])getProperty(EJB_SOURCEFILENAMES);
        } else {
            return null;
        }
    }
    
    public void setSourceFileNames(String[] sourceFilesNames) {
        setProperty(EJB_SOURCEFILENAMES, sourceFilesNames);
    }
    
    /**
     * Attribute name to get the local interface home name.
     * @return the local home interface class
     */
	public Class getLocalHomeIntfFullClassName() {
		if (getProperty(EJB_LOCALHOME_INTF_FULLCLASSNAME) != null) {
            return (Class)getProperty(EJB_LOCALHOME_INTF_FULLCLASSNAME);
        }else {
            return null;
        }
	}

	public void setLocalHomeIntfFullClassName(Class fullClassName) {
        setProperty(EJB_LOCALHOME_INTF_FULLCLASSNAME, fullClassName);
    }

	public Class getLocalRemoteIntfFullClassName() {
		if (getProperty(EJB_LOCALREMOTE_INTF_FULLCLASSNAME) != null) {
            return (Class)getProperty(EJB_LOCALREMOTE_INTF_FULLCLASSNAME);
        }else {
            return null;
        }
	}
	public void setLocalRemoteIntfFullClassName(Class fullClassName) {
        setProperty(EJB_LOCALREMOTE_INTF_FULLCLASSNAME, fullClassName);
    }
}
