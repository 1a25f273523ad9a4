package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.Module;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.NameReferenceResolvable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stores the template content as a UTF-8 blob, but still reads the older plain content property
 * first when it holds a value.
 */
public class ConfigurationTemplateImpl
      extends ModuleObjectImpl
      implements ConfigurationTemplate, NameReferenceResolvable {

  static final String RCS_ID = "$Id: ConfigurationTemplateImpl.java,v 1.6 2005/07/22 17:43:47 relmgr Exp $";
  //property to support I18N
  ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");

  private static final String OWNER = "owner";
  private static final String CONTENT = "content";
  private static final String CONTENT_BLOB = "contentBlob";
  
  /**
   * Simple constructor to be used for marshalling support.
   */
  public ConfigurationTemplateImpl( ) throws RepositoryException {
  }
  
	/**
	 * Creates an instance of RepositoryObject initialized with a given parent
	 * and name.
	 */
  public ConfigurationTemplateImpl(Module parent,String name) throws RepositoryException {
    super(parent,name);
    // setOwner looks up the parent for a template with this object's name, so the name must
    // already be set when this call runs.
    setOwner(parent);
  }
  
  /**
   * Getter for a property called Owner.
   *
   * @return Module - owner.
   */
  public Module getOwner() throws RepositoryException {
    return (Module) getReferenceProperty( OWNER );
  }
  
  /**
   * Setter for a property called Owner.
   *
   * @param Owner the new Module.
   */
  public void setOwner( Module parent ) throws RepositoryException {
    Module oldParent = null;
    ModuleImpl tempParentImpl = null;        
    
    if (parent == null){
      throw new IllegalArgumentException( rb.getString("STR_OWNER_NULL") );
    }else {    
      //reject if the module already holds a template with this name.
      if (parent.getConfigurationTemplate(this.getName())!= null){
        Object[] args = {"ConfigurationTemplate", this.getName(), "Module"};
        throw new IllegalArgumentException (MessageFormat.format(rb.getString("STR_OWNE_BY_TEMP"),args));
      }
      
      //remove the exisiting link with the other module.
      oldParent = getOwner();    
      if (oldParent != null){
        tempParentImpl = (ModuleImpl) oldParent;
        tempParentImpl.removeConfigurationTemplate(this);
      }
        
      //now add this template.
      tempParentImpl = (ModuleImpl) parent;
      tempParentImpl.addConfigurationTemplate(this);                  
  
      //finally create a reference for this.
      setReferenceProperty( OWNER,parent);
      setOwnerOID( ((ModuleImpl)parent).getOID() );
    }
  }
    
  /**
	 * Getter for a property called name Content.
	 *
	 * @return String the configuration template content.
	 */
	public String getContent() throws RepositoryException {
	  String ret = null;
    String orgContent = (String) getPartOfProperty(CONTENT);
    //content held in the plain property is returned first.
    if (orgContent != null){
      ret = orgContent;
    }else{
      //otherwise read the content from the blob property.
      byte[] bytes = convertToByteArray(getPersistableSupport().getBlobProperty(CONTENT_BLOB));  
      if (bytes != null){
        try{
          ret = new String(bytes, "UTF-8");
        }catch (UnsupportedEncodingException e){
          throw new RepositoryException(rb.getString("STR_CANOT_GET_CONTENT")+" " + getName(), e);
        }
      }else{
        // With neither the plain property nor a blob, the content is null.
        ret = null;
      }
    }
    return ret;
	}
	
	/**
	 * Setter for a property called Content.
	 *
	 * @param content the new Content.
	 */
	 public void setContent( String content ) throws RepositoryException {
    String orgContent = (String) getPartOfProperty(CONTENT);
    //clear the plain property, the content is kept in the blob property
    if (orgContent != null){
      // Cleared so that getContent does not keep returning the old plain value ahead of the new
      // blob.
      setPartOfProperty(CONTENT, null);
    }
    if (content == null){
      // A null content removes the blob, and getContent then returns null.
      getPersistableSupport().setBlobProperty(CONTENT_BLOB, null);
    }else{
      ByteArrayInputStream bis = null;
      try{
       bis = new ByteArrayInputStream(content.getBytes("UTF-8"));
      }catch (UnsupportedEncodingException e){
        throw new RepositoryException(rb.getString("STR_CANOT_GET_CONTENT")+" " + getName(), e);
      }
      getPersistableSupport().setBlobProperty(CONTENT_BLOB, bis);
    }
	}
  
  public String getResolverSystemID() {
		return "ModuleManager/SBYN900";
	}

  /** Convert the content to a byte array 
	 * @param is the stream 
	 * @return byte array of the stream.
	 */
  private byte[] convertToByteArray(InputStream is){
    // Reads in 4096-byte chunks and always closes the stream. A null stream gives null. A read
    // error returns only the bytes read before it.
    ByteArrayOutputStream  bos = new ByteArrayOutputStream();  
    int i = -1;    
    byte[] buf = new byte[4096];
    byte[] ret = null;
    
    if (is != null)
    {    
      try
      {
        while ((i = is.read(buf)) != -1)
        {
          bos.write(buf,0,i);
        }
      }catch ( IOException e ){
        // a read failure keeps whatever was read so far
      } finally {
        try {
          is.close();
        } catch (IOException e1) {          
        }
      }
      ret = bos.toByteArray();
    }
    return ret;
  }

}
