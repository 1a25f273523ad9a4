/*
 * Runs an EM metadata round trip from the command line. It loads TestEM_Read.xml from the
 * classpath, SAX-parses it into an MDEMMetaDataImpl root, converts that tree back into a DOM
 * document, and logs the printed XML at debug level. It then queries link object names for one
 * fixed key. Each stage catches and prints its own exceptions, so later stages still run after an
 * earlier one fails.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDEMMetaData;
import com.cyvonor.codegen.framework.metadata.PathNotFoundException;
import com.cyvonor.codegen.framework.metadata.base.SaxContentHandler;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.model.XMLDocumentException;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TestEM
{
  static Category logger = Category.getInstance(TestEM.class.getName());

	
  public static void main(String[] args)
  {
    // Only used in the log message; the file actually parsed is the classpath resource on the next
    // line.
    final String READ_CONFIG = "C:\\dev\\h0112_eGate510Dev\\CodeGen\\framework\\src\\java\\TestEM_Read.xml";
    final String READ_CONFIG_RESOURCE = "/TestEM_Read.xml";
    final String ROOT_ELEMENT_NAME = "EMMetaData";
    SaxContentHandler hdl = new SaxContentHandler();
    SaxElement emData = null;
    Element element = null;
    Document doc = null;
    emData = new MDEMMetaDataImpl();
    // The handler fills this root object while parsing.
    hdl.setRootElement(emData);
    
	  logger.info("CreateConfigObject: "
	    + "using xml file:" + READ_CONFIG);
    try
    {
      XMLReader xr = XMLReaderFactory.createXMLReader();
   
      xr.setFeature("http://xml.org/sax/features/namespaces", true);
      xr.setContentHandler(hdl);
      xr.setErrorHandler(hdl);
      // readFile logs the problem and returns null if the resource is missing or cannot be opened.
      xr.parse(new InputSource(readFile(READ_CONFIG_RESOURCE)));
	    // Takes whatever root the handler holds after the parse as the object to convert.
	    emData = hdl.getRootElement();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    
    try
    {
     doc = XMLDocumentUtils.createDocument();
    }
    catch (XMLDocumentException e2)
    {
      e2.printStackTrace();
    }
    try
    {
      // Fills doc with elements built from the parsed tree, passing a null parent as the metadata
      // classes also do.
      emData.convertToElement(doc, null);
    }
    catch (XMLDocumentException e)
    {
      e.printStackTrace();
    }
    
    try
    {
      // The cast that follows needs the root to implement MDEMMetaData, and the lookup it makes
      // may throw PathNotFoundException for the given key.
      String xmlStr = XMLDocumentUtils.printElement(doc);
      logger.debug("Write to WriteConfig:");
      logger.debug(xmlStr);
    	((MDEMMetaData)emData).getLinkObjectNames("BAPI_BPEL|SAP         BAPI1");
    }
    catch (XMLDocumentException e)
    {
      e.printStackTrace();
    }
    catch (PathNotFoundException e)
    {
        e.printStackTrace();
    }
    
  }
  
 /**
  * Reads file from resource
  * 
  * @param 	resourcePath
  * @return InputStream
  */
  public static InputStream readFile(String resourcePath)
  {
    // Class.getResource resolves the leading slash against the classpath root and returns null
    // when nothing matches.
    URL	    fileURL = TestEM.class.getResource(resourcePath); 
    InputStream     is;

    if (fileURL != null)
    {
      try
      {
        is = fileURL.openConnection().getInputStream();
      }
      catch (IOException e)
      {
        // On an open failure the stack trace is printed and null returned, the same result as for
        // a missing resource.
        e.printStackTrace();
        return null;
      }
      return is;
    }
    else
    {
      logger.error("Couldn't find file: " + resourcePath);
      return null;
    }
  }
}
