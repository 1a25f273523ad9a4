package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;

/**
 * The RepositoryDuplicateTagException class extends RepositoryServerException 
 * and holds the version number at which a tag already exists.
 */
public class RepositoryDuplicateTagException extends RepositoryServerException 
{
	static final String RCS_ID = "$Id: RepositoryDuplicateTagException.java,v 1.14 2006/08/01 01:12:02 devuser3 Exp $";

	private String tagExistsVersionNumber = null;

	/**
	 * Constructor for the RepositoryDuplicateTagException object
	 *
	 * @param message  Exception message
	 * @param tagVersion  Version number at which the tag exists
	 */
	public RepositoryDuplicateTagException(String message, String tagVersion) {
		super(message);
		tagExistsVersionNumber = tagVersion;
	}

	/**
	 * Creates the exception without a message, recording only the version at which the tag exists.
	 */
	public RepositoryDuplicateTagException(String tagVersion) {
		tagExistsVersionNumber = tagVersion;
	}
	
	/**
	 * Get the tagExistsVersioNumber attribute of the RepositoryDuplicateTagException object
	 *
	 * @return   The tagExistsVersioNumber value
	 */
	public String getTagExistsVersioNumber()
	{
		return tagExistsVersionNumber;
	}
}
