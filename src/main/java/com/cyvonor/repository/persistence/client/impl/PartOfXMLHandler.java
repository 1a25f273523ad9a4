/*
 * Converts the "part-of" property map of a Marshalable to and from XML, handing nested objects to
 * the owning marshaler through mOwner. Marshalling writes plain values first, then nested
 * marshalables, then collections, all inside one opened and closed relationship element.
 * Unmarshalling rebuilds a map from the child "property", "object" and "collection" elements and
 * stores it as the destination's part-of map. For a Persistable destination it then walks that
 * map, attaching the Persistable to each RepositoryPartOf value it reaches, including those in
 * nested part-of maps. An UninstalledModuleException gets an extra message naming the alias and
 * module before it is rethrown.
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryPartOf;
import com.cyvonor.repository.persistence.client.UninstalledModuleException;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Responsible for marshalling and unmarshalling the part-of based properties.
 * 
 */

public class PartOfXMLHandler
    extends XMLHandlerBase {
        
    /**Indicates the RCS file version. */
    static final String RCS_ID = "$Id: PartOfXMLHandler.java,v 1.24 2007/10/16 20:41:38 userone Exp $";
    
    /**
     * Supplies the STRING_UNKNOWN and STRING_UINSTALLED_MODULE_MSG texts, which only the error
     * path of unmarshalElements uses; the bundle is loaded once per handler instance.
     */
    private ResourceBundle repRB = ResourceBundle.getBundle("com.cyvonor.repository.persistence.client.impl.Bundle");
    
    PartOfXMLHandler(XMLMarshalerImpl owner) {
        super(owner);
    }
    
    public void marshalElements(Writer writer, Marshalable value)
        throws MarshalException {
        // Top-level entry point, so the relationship element starts at indent zero.
        marshalElements(writer, value, 0);
    }
    
    public void marshalElements(Writer writer, Marshalable value, int indent)
        throws MarshalException {
        // A null map writes nothing at all, not even an empty relationship element.
        Map map = value.getPropertyMap("part-of", false);
        
        if (null == map) {
            return;
        }
        
        try {
            openRelationship(writer, "part-of", indent);
            // Children nest one level deeper; the matching decrement comes just before
            // closeRelationship.
            indent++;
            
            List marshalables = new ArrayList();
            List collections = new ArrayList();
            
            //
            // Write out all properties and remember the marshalable
            // and collection type values for later.
            //
            Iterator ii = map.entrySet().iterator();
            
            // This first pass writes only the plain values and sorts the rest into two lists, so
            // the output order is always plain values, then objects, then collections, whatever
            // order the map iterates in.
            while (ii.hasNext()) {
                Map.Entry entry = (Map.Entry) ii.next();
                String name = (String) entry.getKey();
                Object obj = entry.getValue();
                
                if (toStringSufficient(obj)) {
                    writeProperty(writer, name, obj, indent);
                } else if (obj instanceof Marshalable) {
                    marshalables.add(entry);
                } else if (obj instanceof Collection) {
                    collections.add(entry);
                } else {
                    if (obj != null) {
                        throw new MarshalException("Don't know how to marshal: " + obj.getClass().getName());
                    } else {
                        throw new MarshalException("Don't know how to marshal: object is null.");
                    }
                }
            }
            
            //
            // Write all marshalable values.
            //
            ii = marshalables.iterator();
            
            // The trailing newline is written only when at least one nested marshalable was
            // written.
            if (ii.hasNext()) {
                while (ii.hasNext()) {
                    Map.Entry entry = (Map.Entry) ii.next();
                    String name = (String) entry.getKey();
                    Marshalable obj = (Marshalable) entry.getValue();
                    
                    mOwner.marshal(writer, name, obj, indent);
                }
                writer.write('\n');
            }
            
            //
            // Write all collection value.
            //
            ii = collections.iterator();
            
            while (ii.hasNext()) {
                Map.Entry entry = (Map.Entry) ii.next();
                String name = (String) entry.getKey();
                Collection col = (Collection) entry.getValue();
                // Each collection gets its own open and close pair, and its items are indented one
                // level further than the collection element.
                openCollection(writer, name, col, indent);
                indent++;
                Iterator jj = col.iterator();
                
                while (jj.hasNext()) {
                    Object item = jj.next();
                    
                    // Null items are skipped, so they are not written into the collection element.
                    if (item != null) {
                        if (toStringSufficient(item)) {
                            // Collection items are written with no property name; on reading, only
                            // their position inside the collection identifies them.
                            writeProperty(writer, (String) null, item, indent);
                        } else if (item instanceof Marshalable) {
                            mOwner.marshal(writer, null, (Marshalable) item, indent);
                        } else {
                            if (item != null) {
                                throw new MarshalException("Unable to marshal objects of class: " + item.getClass().getName());                            
                            } else {
                                throw new MarshalException("Unable to marshal objects of class: object is null.");                                
                            }
                        }
                    }
                }
                
                indent--;
                closeCollection(writer, indent);
            }
            
            indent--;
            closeRelationship(writer, indent);
        } catch (IOException ex) {
            // IO failures from the writer are wrapped, so callers only ever see MarshalException
            // from this method.
            throw new MarshalException("Unable to marshal part-of attributes.", ex);
        }
    }

    public void unmarshalElements(Element src, Marshalable dest)
        throws MarshalException {
        // Keys come from each child's marshaler:propertyName attribute; if two children share a
        // name, the later one replaces the earlier in this HashMap.
        Map map = new HashMap();
        // Declared outside the try so the catch block can inspect the child element that was being
        // read when the failure happened.
        Element ele = null;
        
        try {
            ele = getFirstChildElement(src);
            
            while (null != ele) {
                String name = ele.getAttribute("marshaler:propertyName");
                String tagName = ele.getTagName();
                
                if ("property".equals(tagName)) {                
                    Object value = unmarshal(ele);
                    map.put(name, value);
                } else if ("object".equals(tagName)) {
                    Marshalable value = mOwner.unmarshal(ele);
                    map.put(name, value);
                } else if ("collection".equals(tagName)) {
                    List list = new ArrayList();
                    Object listValue;                    
                    // The list is stored before it is filled; because the map holds the same list,
                    // the items added below still show up in the map.
                    map.put(name, list);

                    Element element = getFirstChildElement(ele);

                    while (null != element) {
                       // Inside a collection, any child that is not a "property" element is passed
                       // to mOwner.unmarshal, whatever its tag name.
                       if ("property".equals(element.getTagName())) {
                          listValue = unmarshal(element);
                         list.add(listValue);
                       } else {
                          listValue = mOwner.unmarshal(element);
                         list.add(listValue);
                       }
                       element = getNextSiblingElement(element);
                    }
                }
                
                // Children whose tag is none of the three known names are skipped without error.
                ele = getNextSiblingElement(ele);
            }
                                              
            // When no child produced an entry, the destination's part-of map is left as it was.
            if (map.size() > 0) {
                dest.setPropertyMap("part-of", map);
                if (dest instanceof Persistable){
                  // Runs only after the map is fully built, so every nested value exists before
                  // the Persistable is attached to it.
                  updatePartOfPersistableInstance((Persistable) dest, map);
                }
            }
        } catch (MarshalException ex) {
            // add persistable instance name and module name to error message.
            if (ex instanceof UninstalledModuleException && src != null) {
                // the immediate parent is an instance of Persistable
                Object parentNode = src.getParentNode();
                // Both alias and module name fall back to the bundle's unknown text when they
                // cannot be read.
                String alias = repRB.getString("STRING_UNKNOWN");
                if (parentNode != null && parentNode instanceof Element) {
                    // The alias comes from the parent of the part-of element, which is expected to
                    // be the Persistable's own element.
                    alias = ((Element)parentNode).getAttribute("marshaler:alias");                    
                }
                // take the module name from the last non-null text node of the element
                String moduleName = repRB.getString("STRING_UNKNOWN");
                NodeList list = ele.getChildNodes();
                // Scans backwards, so the last text child of the failing element supplies the
                // module name.
                for (int ii = list.getLength() - 1; ii >= 0; ii--) {
                    Node node = list.item(ii);
                    if ((node.getNodeType() == Node.TEXT_NODE) && (node.getNodeValue() != null)) {
                        moduleName = node.getNodeValue();
                        break;
                    }
                }
                RepositoryServerError error = ((UninstalledModuleException)ex).getServerError();
                Object[] strArg = { alias, moduleName };
                // For example, alias "Order" and module "billing" fill arguments {0} and {1} of
                // the bundle's message pattern.
                String errMsg = MessageFormat.format(repRB.getString("STRING_UINSTALLED_MODULE_MSG"), strArg);
                // get orig message 
                String origMessage = ((UninstalledModuleException)ex).getOrigMessage();
                // append the combined message to the error arguments
                error.addToErrorArguments(origMessage + "\n\n" + errMsg);
            }
            // Rethrown unchanged; a sibling catch clause does not catch it, so a MarshalException
            // is never wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            if (ex instanceof RepositoryException) {
                // Any other exception becomes a MarshalException; a RepositoryException is wrapped
                // without the generic "Cannot unmarshal." text.
                throw new MarshalException(ex);
            }
            throw new MarshalException("Cannot unmarshal.", ex);
        }
    }

    private void updateListPersistableValue(List aObject, Persistable aPersistable) {
        // Lists built by unmarshalElements are ArrayLists, which this cast relies on.
        ArrayList list = (ArrayList) aObject;
        for (int listIndex = 0; listIndex < list.size(); listIndex++) {
            Object listObject = list.get(listIndex);
            // Items are dispatched as in updatePartOfPersistableInstance: maps and lists recurse,
            // and anything else is tried as a RepositoryPartOf.
            if (listObject instanceof Map) {
                // if the object is an instanceof Map this must be the partOfProperty and 
                //  we need to iterate through the Map and the contents of some may be Maps
                //  and we have recurse on that and get its part-of
                updatePartOfPersistableInstance(aPersistable,(Map) listObject);
            }            
            else if (listObject instanceof List) {
                updateListPersistableValue((List)listObject, aPersistable);
            }
            else {            
                updatePersistableValue(listObject, aPersistable);
            }
        }
    }
    /**
     * Walks the map values only; keys play no part. Maps recurse, ArrayLists go to the list
     * walker, and anything else goes to updatePersistableValue.
     */
    private void updatePartOfPersistableInstance(Persistable aPersistable, Map aPartOfMap) {                
       Iterator mapIter = aPartOfMap.keySet().iterator();
       while (mapIter.hasNext()) {            
            Object mapObject = aPartOfMap.get(mapIter.next());
            if (mapObject instanceof Map) {
                // recursively call the same method for the contents of the Map
                updatePartOfPersistableInstance(aPersistable,(Map) mapObject);
            }            
            // this may or may not be a list and we check for it          
            else if (mapObject instanceof ArrayList) {
                // Only an ArrayList takes this branch; any other List type reaches
                // updatePersistableValue and is ignored unless it is a RepositoryPartOf.
                updateListPersistableValue((List)mapObject, aPersistable);
            }
            // if not a Map nor a List, we consider it a simple type and call this
            else {    
                updatePersistableValue( mapObject, aPersistable);
            }
        }            
    }    
    /**
     * For example, if persistable P holds part-of {a: A}, where A is a RepositoryPartOf whose own
     * part-of is {b: [B]}, then both A and B get P as their persistable object.
     */
    private void updatePersistableValue(Object aObject, Persistable aPersistable) {
       
        // only for RepositoryPartOf, set the Persistable instance and look if it has a part of
       if (aObject instanceof RepositoryPartOf) {
            ((RepositoryPartOf) aObject).setPersistableRepositoryObject(aPersistable);            
            // look up for partOf
            Map map = ((Marshalable) aObject).getPropertyMap("part-of", false);
            // A part without its own part-of map ends the recursion here.
            if ( map == null ) {
                return;
            }
            updatePartOfPersistableInstance(aPersistable,map);
       }
    
    }    

}
