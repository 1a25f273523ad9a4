/*
 * Management interface for the metadata manager: key-based lookup, listing and XML rendering of
 * metadata objects, plus replacing the whole map or adding and removing single entries.
 */
package com.cyvonor.codegen.frameworkImpl.metadata.mbean;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;

import java.util.HashMap;
import java.util.Set;

public interface MetaDataManagerMBean
{
	public MetaDataObject getMetaDataObject(String key);
	public HashMap getAllMetaDataObject();
	public String getMetaDataObjectAsString(String key) ;
	public Set getAllKeys();
	public void setMetaDataObjects(HashMap mdobjects);
	public void addMetaDataObject(String key, MetaDataObject obj);
	public void removeMetaDataObject(String key);
	
}
