/*
 * Holds a repeated set of Topic child elements during SAX metadata handling. The base array calls
 * newArrayElement to make each entry, which is built as an MDTopicImpl named "Topic".
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

import java.io.Serializable;
import java.util.HashMap;

public class MDTopicArray extends SaxElementArray
  implements MetaDataObject
  		, XMLElementConvertible
 		, Serializable
{
   private final static String topicName = "Topic";
   

  public MDTopicArray()
  {            
  }

  public MDTopicArray(String  name, String  uri,
    HashMap  uriPrefixMapping)
  {      
    super(name, uri, uriPrefixMapping);
  }
  
    protected SaxElement newArrayElement()
    {
        // Each new entry shares this array's namespace URI and prefix map fields, so topics carry
        // the same namespace as the array.
        return new MDTopicImpl(topicName, myUri, namespacePrefixMap);        
    }
 	public String[] getAttributeNames()
   {
		return null;
   }

   public void parse(String xmlString)
          throws MetaDataException
   {
   	
   }

   public String convertToXMLString()
          throws MetaDataException
   {
		return null;   
   }
}
