/*
 * Converts a Marshalable's "intrinsic" property map to and from XML attributes. Marshalling writes
 * one attribute in the "intrinsic" namespace per String-valued entry and turns a write failure
 * into a MarshalException with error code MS009. Unmarshalling collects every attribute whose key
 * starts with "intrinsic", strips the key through its first colon, and installs the result as the
 * object's intrinsic map.
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Marshals and unmarshals the intrinsic property map of a Marshalable as XML attributes.
 */
public class IntrinsicXMLHandler extends XMLHandlerBase {
    static final String RCS_ID = "$Id: IntrinsicXMLHandler.java,v 1.17 2003/04/24 22:32:12 devtwo Exp $";

    IntrinsicXMLHandler(XMLMarshalerImpl owner) {
        super(owner);
    }

    public void marshalAttributes(Writer writer, Marshalable value) throws MarshalException {
        Map map = value.getPropertyMap("intrinsic", false);
        if (null == map) {
            return;
        }
        String name;
        Object obj;
        Iterator ii = map.entrySet().iterator();
        Map.Entry entry;
        try {
            while (ii.hasNext()) {
                entry = (Map.Entry) ii.next();
                name = (String) entry.getKey();
                obj = entry.getValue();
                // Entries whose values are not Strings, null included, are skipped, so they are
                // lost on a marshal and unmarshal round trip.
                if (obj instanceof String) {
                    XMLMarshalerImpl.writeAttribute(writer, "intrinsic", name, obj);
                }
            }
        } catch (IOException ex) {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("MS009");
            error.setExceptionInfo(ex);
            MarshalException ex1 = new MarshalException();
            ex1.setServerError(error);
            throw ex1;
        }
    }

    public void unmarshalAttributes(Map src, Marshalable dest) throws MarshalException {
        Map map = new HashMap();
        String key;
        Iterator ii = src.entrySet().iterator();
        Map.Entry entry;
        while (ii.hasNext()) {
            entry = (Map.Entry) ii.next();
            key = (String) entry.getKey();

            if (!key.startsWith("intrinsic")) {
                continue;
            }
            // For example "intrinsic:title" becomes "title"; a key with no colon, such as
            // "intrinsicX", stays whole because indexOf returns -1 and substring(0) is the full
            // key.
            key = key.substring(key.indexOf(':') + 1);
            map.put(key, entry.getValue());
        }
        // When nothing matched, the destination keeps its existing map instead of receiving an
        // empty one.
        if (map.size() > 0) {
            dest.setPropertyMap("intrinsic", map);
        }
    }
}
