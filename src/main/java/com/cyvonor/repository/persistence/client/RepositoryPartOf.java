/*
 * Lets an object keep and return the Persistable it belongs to.
 */
package com.cyvonor.repository.persistence.client;

public interface RepositoryPartOf {

	public static final String RCS_ID = "$Id: RepositoryPartOf.java,v 1.9 2003/04/24 22:32:12 asmith Exp $";

	public void setPersistableRepositoryObject(Persistable persistable);
	
	public Persistable getPersistableRepositoryObject();
}
