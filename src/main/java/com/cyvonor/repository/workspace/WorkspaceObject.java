/*
 * Declares the per-file state of a workspace entry: a file name, four status flags (new, modified,
 * deleted, checked out), each paired with a date, and version info. It also declares calls to load
 * the file's properties, create default properties and store them.
 */
package com.cyvonor.repository.workspace;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.util.Date;

public interface WorkspaceObject {
    public static final String RCS_ID = "$Id: WorkspaceObject.java,v 1.11 2003/04/24 22:32:14 jdoe Exp $";

	public void loadFileProperties() throws RepositoryServerException;

	public void createDefaultProperties();

	public void storeFileProperties() throws RepositoryServerException;

	public void delete ();

	public void setFileName (String fileName);

	public void setNew (boolean isNew);

	public void setModified (boolean isModified);

	public void setDeleted (boolean isDeleted);

	public void setCheckedOut (boolean isCheckedOut);

	public void setNewDate (Date date);

	public void setModifyDate (Date date);

	public void setDeletionDate (Date date);

	public void setCheckOutDate (Date date);

	public String getFileName ();

	public boolean getNew ();

	public boolean getModified ();

	public boolean getDeleted ();

	public boolean getCheckedOut ();

	/**
	 * Unlike the boolean getters, the date getters and getVersionInfo declare
	 * RepositoryServerException, so reading them can fail.
	 */
	public Date getNewDate () throws RepositoryServerException;

	public Date getModifyDate () throws RepositoryServerException;

	public Date getDeletionDate () throws RepositoryServerException;

	public Date getCheckOutDate () throws RepositoryServerException;

    public void setVersionInfo(VersionInfo versionInfo);

    public VersionInfo getVersionInfo() throws RepositoryServerException;
}
