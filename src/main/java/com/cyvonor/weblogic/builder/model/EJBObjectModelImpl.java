/*
 * Holds one EJB OTD model: its name, namespace, Java name and interface names as plain fields,
 * plus an ordered list of method objects that addObject appends to and getObject searches.
 */
package com.cyvonor.weblogic.builder.model;

import com.cyvonor.repository.RepositoryObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The methods of an EJB OTD (MethodDescriptor objects) with the names of the model and of the
 * interfaces they belong to.
 */
public class EJBObjectModelImpl implements EJBObjectModel {
	/**
	 * Set once by the constructor; there is no setter.
	 */
	private String modelName;
	private String modelDescription;
	private String namespace;
	private String javaName;
	private String remoteInterfaceName;
	private String localInterfaceName;
	private RepositoryObject source;
	/**
	 * getObjects hands out this list itself, so changes made through it change the model.
	 */
	private ArrayList objects = new ArrayList();

	public EJBObjectModelImpl(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public void setModelDescription(String description) {
		this.modelDescription = description;
	}

	public List getObjects() {
		return objects;
	}

	public void addObject(EJBObject object) {
		objects.add(object);
	}

	/**
	 * The first object with that name, or null.
	 */
	public EJBObject getObject(String name) {
		// Linear search in insertion order: with duplicate names the earliest added wins, and a
		// null name always gives null.
		for (Iterator it = objects.iterator(); it.hasNext();) {
			EJBObject object = (EJBObject) it.next();
			if (name != null && name.equals(object.getName())) {
				return object;
			}
		}
		return null;
	}

	public RepositoryObject getSource() {
		return source;
	}

	public void setSource(RepositoryObject source) {
		this.source = source;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getJavaName() {
		return javaName;
	}

	public void setJavaName(String name) {
		this.javaName = name;
	}

	public void setRemoteInterfaceName(String name) {
		this.remoteInterfaceName = name;
	}

	public String getRemoteInterfaceName() {
		return remoteInterfaceName;
	}

	public void setLocalInterfaceName(String name) {
		this.localInterfaceName = name;
	}

	public String getLocalInterfaceName() {
		return localInterfaceName;
	}
}
