package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.utilities.MethodArgument;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Concrete implementation of XMLHandler interface that knows how to read and write xml marshaled
 * <reference> data records for a Marshalable object. Looks for tags that begin with
 * <reference> and processes the attributes according to its marshal specification.
 */
public class ReferenceXMLHandler extends XMLHandlerBase {
    
    /** RCS revision tag. */
    final static String RCS_ID = "$Id: ReferenceXMLHandler.java,v 1.21 2007/10/16 20:41:38 jdoe Exp $";
    
    
    /** The element we look for to do reference processing */
    final static String ELEMENT_REFERENCE = "reference";
    
    
    /**
     * Construct an ReferenceXMLHandler object. The package-private constructor forces the
     * XMLMarshalerImpl class to create instances of this class.
     * 
     * @param aOwner The XMLMarshalerImpl object that owns this XMLHandler.
     */
    ReferenceXMLHandler(XMLMarshalerImpl aOwner) {
        super(aOwner);
    }



    /**
     * @see com.cyvonor.repository.persistence.client.impl.XMLHandlerBase#marshalElements(java.io.Writer,
     *      com.cyvonor.repository.persistence.client.Marshalable)
     */
    public void marshalElements(Writer anWriter, Marshalable aSrc) throws MarshalException {
        marshalElements(anWriter, aSrc, 0);
    }



    /**
     * @see com.cyvonor.repository.persistence.client.impl.XMLHandlerBase#marshalElements(java.io.Writer,
     *      com.cyvonor.repository.persistence.client.Marshalable, int)
     */
    public void marshalElements(Writer anWriter, Marshalable aSrc, int aIndent) throws MarshalException {

        // When the object has no reference property map, no <reference> element is written at all.
        Map referenceAttributes = aSrc.getPropertyMap(ELEMENT_REFERENCE, false);
        if (null == referenceAttributes) {
            return;
        }

        try {
            // Write out the outer enclosing <reference> tag.
            openRelationship(anWriter, ELEMENT_REFERENCE, aIndent);
            // The indent is raised only for the nested content and lowered again before each
            // closing tag, so the opening and closing tags line up.
            aIndent++;

            // Single references are written as they are found. Any collections (a list of
            // objects) are added to a list so they can be dealt with after the single
            // references are written.
            List collections = new ArrayList();

            // Single references are written in the map's iteration order. All collection entries
            // follow afterwards, so the output groups single references before collections.
            Iterator iterator = referenceAttributes.entrySet().iterator();
            Map.Entry entry = null;
            String name = null;
            Object obj = null;
            while (iterator.hasNext()) {
                entry = (Map.Entry)iterator.next();
                name = (String)entry.getKey();
                obj = entry.getValue();

                if (obj instanceof Marshalable) {
                    writeReference(anWriter, name, (Marshalable)obj, aIndent);

                } else if (obj instanceof Collection) {
                    // It is a collection. We only expect collections of Marshalable objects.
                    // Add this to the collection of collections, and process it later.
                    collections.add(entry);

                } else if (obj != null) {
                    // MS010 means a value that is neither Marshalable nor a Collection. Its class
                    // name is passed as the error argument.
                    RepositoryServerError err = new RepositoryServerErrorImpl();
                    err.setErrorCode("MS010");
                    err.addToErrorArguments(obj.getClass().getName());
                    MarshalException e = new MarshalException();
                    e.setServerError(err);
                    throw e;

                } else {
                    // obj == null
                    RepositoryServerError err = new RepositoryServerErrorImpl();
                    // MS011 means a null reference value. Writing stops partway, so output already
                    // sent to the writer is left incomplete.
                    err.setErrorCode("MS011");
                    MarshalException e = new MarshalException();
                    e.setServerError(err);
                    throw e;
                }
            }// END: while( iterator.hasNext() )

            // Now, write out the collections of references
            iterator = collections.iterator();
            Iterator children = null;
            Collection col = null;
            while (iterator.hasNext()) {
                entry = (Map.Entry)iterator.next();
                name = (String)entry.getKey();
                col = (Collection)entry.getValue();

                // Now, open the tag for the multiple references
                openCollection(anWriter, name, col, aIndent);
                aIndent++;

                // Now, write each of the child references
                children = col.iterator();
                while (children.hasNext()) {
                    obj = children.next();

                    // The null element is removed from the caller's own collection, not a copy, so
                    // marshaling changes the source object's data. The collection must therefore
                    // support remove.
                    if (null == obj) {
                        // remove from list and look at the next one.
                        children.remove();

                    } else if (obj instanceof Marshalable) {
                        // Collection items are written without a property name. The enclosing
                        // collection tag carries the name instead.
                        writeReference(anWriter, null, (Marshalable)obj, aIndent);

                    } else if (obj != null) {
                        RepositoryServerError err = new RepositoryServerErrorImpl();
                        err.setErrorCode("MS010");
                        err.addToErrorArguments(obj.getClass().getName());
                        MarshalException e = new MarshalException();
                        e.setServerError(err);
                        throw e;

                    } else {
                        // obj == null
                        RepositoryServerError err = new RepositoryServerErrorImpl();
                        err.setErrorCode("MS011");
                        MarshalException e = new MarshalException();
                        e.setServerError(err);
                        throw e;
                    }
                }

                // Okay, close the tag of this collection
                aIndent--;
                closeCollection(anWriter, aIndent);
            }


            // Now, close off our outer tag
            aIndent--;
            closeRelationship(anWriter, aIndent);

        } catch (IOException e) {
            // I/O failures are wrapped so that callers see only MarshalException.
            throw new MarshalException("Unable to marshal reference attributes.", e);
        }
    }



    /**
     * @see com.cyvonor.repository.persistence.client.impl.XMLHandlerBase#unmarshalElements(org.w3c.dom.Element,
     *      com.cyvonor.repository.persistence.client.Marshalable)
     */
    public void unmarshalElements(Element aSrc, Marshalable aDest) throws MarshalException {

        Map referenceAttributes = new HashMap();
        Element element = XMLHandlerBase.getFirstChildElement(aSrc);

        while (null != element) {
            // This is read before the tag check. Elements that are neither reference nor
            // collection are skipped silently.
            String name = element.getAttribute("marshaler:propertyName");

            if (ELEMENT_REFERENCE.equals(element.getTagName())) {
                // A single reference is rebuilt through the owner, so its type comes from the
                // element's own alias and id attributes.
                Marshalable entry = mOwner.unmarshal(element);
                referenceAttributes.put(name, entry);

            } else if ("collection".equals(element.getTagName())) {
                List collection = new ArrayList();
                referenceAttributes.put(name, collection);

                Element child = XMLHandlerBase.getFirstChildElement(element);
                while (null != child) {
                    // Every child element of a collection is unmarshaled, whatever its tag.
                    collection.add(mOwner.unmarshal(child));

                    // Get next child
                    child = XMLHandlerBase.getNextSiblingElement(child);
                }
            }

            // Get next sibling element
            element = XMLHandlerBase.getNextSiblingElement(element);
        }// END: while(null != element)

        // With no reference or collection children, the destination's property map is left
        // untouched rather than set to an empty map.
        if (referenceAttributes.size() > 0) {
            aDest.setPropertyMap(ELEMENT_REFERENCE, referenceAttributes);
        }

    }




    /**
     * Writes out a reference to a nested object. The xml reference consists of the class name alias
     * and the reference ID of a Marshalable object, written as a reference element with the
     * intrinsic:id and marshaler:alias attributes. Will do error checking and will throw exceptions if the
     * object is null or its reference ID is null.
     * 
     * @param anOut The output stream to write to.
     * @param aName The property name of the reference, or null for items of a collection.
     * @param anObj The Marshalable object to write out as a reference.
     * @param aIndent The number of 'tabs' spaces to indent this entry.
     * @exception IOException If anything goes wrong.
     */
    private void writeReference(Writer anOut, String aName, Marshalable anObj, int aIndent) throws IOException {
        MethodArgument.validateObjectArgument(anObj);
        // A reference is only its id plus alias, so an object without a ReferenceID cannot be
        // written. It fails here before any bytes are output.
        MethodArgument.validateObjectArgument(anObj.getReferenceID(), "Marshalable must have ReferenceID");

        XMLMarshalerImpl.indent(anOut, aIndent).write('<');
        anOut.write(ELEMENT_REFERENCE);

        // If it has a name (a single named reference), then write it
        if (!MethodArgument.isEmpty(aName)) {
            XMLMarshalerImpl.writeAttribute(anOut, "marshaler", "propertyName", aName);
        }

        XMLMarshalerImpl.writeAttribute(anOut, "intrinsic", "id", anObj.getReferenceID().toString());
        XMLMarshalerImpl.writeAttribute(anOut, "marshaler", "alias", anObj.getClassNameAlias());

        // Close this tag
        anOut.write("/>\n");
    }

}
