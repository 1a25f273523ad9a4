package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Map;

/**
 *  Use this class to perform 'back door' like methods.  Strange methods. TO BE USED WITH CARE ONLY!!!
 *
 */
public class MigrateHelper {
    private static final String OWNER = "owner";
    private static final String PROJECT_ELEMENTS = "projectElements";

     /**
      * Sets the object's OID directly in its intrinsic properties.
      * If the object already has an id, its alias part is kept and
      * only the trailing id segment is taken from the given oid.
      *
      * @param object the object to change
      * @param oid the new OID
      */
     public static void setOID(Persistable object, String oid) {
        Map intrinsicMap = (Map) object.getRelationshipMap().get("intrinsic");
        // The old id stays in place until the new one is written. If a later step throws, the object
        // keeps its old id.
        String newAlias = (String) intrinsicMap.get("id");
        if( null == newAlias || newAlias.equals("") )
        {
            intrinsicMap.put("id", oid);
        }
        else
        {
            // The existing alias part is kept and the last segment of oid, slash included,
            // replaces the old one. For example "EnvironmentManager/File/abc" with oid "X/123"
            // gives "EnvironmentManager/File/123". An old id or oid without '/' throws
            // StringIndexOutOfBoundsException.
            newAlias = newAlias.substring(0, newAlias.lastIndexOf('/'));
            String guid = oid.substring(oid.lastIndexOf('/'), oid.length());
            String newOID = newAlias + guid;

            intrinsicMap.put("id", newOID);
        }
    }

    /**
     * Replaces oldPE with newPE in the given parent project.
     *
     * @param newPE the element to add
     * @param oldPE the element to remove
     * @param parent the project holding the elements
     * @throws RepositoryException
     */
    public static void setParentProject(ProjectElement newPE, ProjectElement oldPE, Project parent)
        throws RepositoryException {

        // The old element is removed before the new one is added. If removal throws, newPE is not
        // added; if adding throws, the parent holds neither element.
        parent.removeProjectElement(oldPE);

        parent.addProjectElement(newPE);

    }
}
