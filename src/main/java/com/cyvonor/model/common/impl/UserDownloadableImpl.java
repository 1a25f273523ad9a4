/*
 * A downloadable item owned by a module manager. Ownership is recorded three ways: in the
 * manager's own list, in an "owner" reference property and in the owner OID, and setOwner keeps
 * all three in step when the item moves between managers. The relative file name is stored as a
 * part-of property, and name-based reference resolution is delegated to NameReferenceUtil with
 * this object as the resolver.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.UserDownloadable;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.NameReferenceResolvable;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.impl.NameReferenceUtil;
import com.cyvonor.repository.persistence.client.Persistable;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class UserDownloadableImpl extends ModuleObjectImpl implements UserDownloadable ,NameReferenceResolver, NameReferenceResolvable { 
	
  static final String RCS_ID = "$Id: UserDownloadableImpl.java,v 1.4 2005/07/22 17:43:47 releaser Exp $";
  /**
   * Message bundle used for the IllegalArgumentException texts in setOwner.
   */
  ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
    
   private static final String OWNER = "owner";
   /**
    * Public key of the part-of property that holds the file name with its relative path.
    */
   public static final String FILE_NAME = "fileNameWithRelativePath";

 
    
    /**
     * @throws com.cyvonor.repository.RepositoryException
     */
    public UserDownloadableImpl() throws RepositoryException {
        super();
    }
    
    
    /**
     * @param moduleManager
     * @throws com.cyvonor.repository.RepositoryException
     */
    public UserDownloadableImpl(ModuleManager moduleManager, String name) throws RepositoryException {
        // The manager is passed to the superclass as a RepositoryObject, and setOwner then
        // registers this item with it, so construction fails if the manager already holds an item
        // with this name.
        super((RepositoryObject) moduleManager, name);
        setOwner(moduleManager);
    }

    
    /**
     * @return com.cyvonor.model.common.ModuleManager
     * @throws com.cyvonor.repository.RepositoryException
     */
    public ModuleManager getOwner() throws RepositoryException {

      return (ModuleManager) getReferenceProperty(OWNER) ;

    }
    
    
    /**
     * @param parent
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void setOwner(ModuleManager parent) throws RepositoryException {
        ModuleManager oldParent = null;
        ModuleManagerImpl tempParentImpl = null;
        if (parent == null) {
            throw new IllegalArgumentException(rb.getString("STR_OWNER_NULL"));
        }
        if (parent.getUserDownloadable(getName()) != null ) {
           Object[] args = {"UserDownloadable",getName(),"ModuleManager"};
           throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_OWNE_BY_TEMP"),args));
        }
        
        // The old owner is read before the reference property is overwritten below, because after
        // that it can no longer be found and detached.
        oldParent = getOwner();
        if (oldParent != null) {
            tempParentImpl = (ModuleManagerImpl) oldParent;
            tempParentImpl.removeUserDownloadable(this);
        }
        tempParentImpl = (ModuleManagerImpl) parent;
        tempParentImpl.addUserDownloadable(this);
        setReferenceProperty(OWNER, parent);
		setOwnerOID(((ModuleManagerImpl)parent).getOID());
    }
    
    
    /**
     * @return string
     * @throws com.cyvonor.repository.RepositoryException
     */
    public String getFileNameWithRelativePath() throws RepositoryException {
        String retName = (String)getPartOfProperty(FILE_NAME);
        return retName;
    }
    
    
    /**
     * @param value
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void setFileNameWithRelativePath(String value) throws RepositoryException {
          setPartOfProperty(FILE_NAME, value);
    }



////////////////////////////////////////////////////////////////////////
    // NameReferenceResolver methods
    ////////////////////////////////////////////////////////////////////////
    public Persistable findResolvable(String referenceInfo) {
        return NameReferenceUtil.findResolvable(this, referenceInfo);
    }

    /**
     * Returns the reference info describing the given object.
     * @param resolvable a resovable object
     * @return String a string denoting the reference info
     */
    public String getReferenceInfo(Persistable resolvable) {
        return NameReferenceUtil.getReferenceInfo(this, resolvable);
    }

    /**
     * Fixed system ID returned as this resolver's identity.
     */
    public String getResolverSystemID() {
        return "ModuleManager/SBYN900";
    }
}
