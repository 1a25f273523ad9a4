/*
 * Stores an EJB OTD in the repository through the property calls of CommonObjectImpl. Plain values
 * such as module name, access, documentation and top node id are part-of properties, while the
 * owning project, external OTDs and import jars are references. Getters cast the stored values
 * back, so each key must hold the type its setter stores. External OTDs can be walked
 * transitively, and localized infos can be read and deleted but not created here.
 */
package com.cyvonor.weblogic.repository.impl;

import com.cyvonor.model.common.OTDLocalizedInfo;
import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.impl.CommonObjectImpl;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.weblogic.repository.EjbObjectTypeDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An EJB OTD as a repository object. Its values are kept as the object's own properties; the
 * external OTDs, the owning project and the import jars are references.
 */
public class EjbObjectTypeDefinitionImpl extends CommonObjectImpl implements EjbObjectTypeDefinition {

    /**
     * Property keys under which the values are stored and read; renaming one stops the matching
     * getter from finding values stored under the old key.
     */
    static final String OWNER = "owner";
    static final String ACCESS = "access";
    static final String DOCUMENTATION = "documentation";
    static final String ORIGIN = "origin";
    static final String SERIAL = "serial";
    static final String STRUCTURE = "structure";
    static final String TOP_NODE_ID = "topNodeId";
    static final String META_CONTAINER = "otdMetaContainer";
    static final String MODULE_NAME = "moduleName";
    static final String EXTERNAL_OTDS = "externalObjectTypeDefinitions";
    static final String LOCALIZED_INFOS = "otdLocalizedInfos";
    static final String IMPORT_JARS = "importJars";

    /**
     * The no-argument constructor sets nothing itself; the named constructor calls initializeOID
     * first and then sets the name.
     */
    public EjbObjectTypeDefinitionImpl() throws RepositoryException {
    }

    public EjbObjectTypeDefinitionImpl(String name) throws RepositoryException {
        super();
        initializeOID();
        setName(name);
    }

    public String getClassNameAlias() {
        // getClass() is the runtime class, so a subclass reports its own full class name.
        return getClassNameAlias(getClass());
    }

    public String getClassNameAlias(Class clz) {
        return clz.getName();
    }

    public String getProjectElementType() throws RepositoryException {
        // Reports the general OTD element type, not an EJB-specific one.
        return "ObjectTypeDefinition";
    }

    public Project getParentProject() throws RepositoryException {
        return (Project) getReferenceProperty(OWNER);
    }

    public void setParentProject(Project parent) throws RepositoryException {
        // The reference and the owner OID are set together so they stay in step, and a null parent
        // clears both.
        setReferenceProperty(OWNER, parent);
        setOwnerOID(parent == null ? null : parent.getOID());
    }

    public Collection getImportJarList() throws RepositoryException {
        return getReferenceCollection(IMPORT_JARS);
    }

    public String getModuleName() throws RepositoryException {
        // Read back as a String, so this key must only ever hold text, as setModuleName stores it.
        return (String) getPartOfProperty(MODULE_NAME);
    }

    public void setModuleName(String moduleName) throws RepositoryException {
        setPartOfProperty(MODULE_NAME, moduleName);
    }

    public String getAccess() throws RepositoryException {
        return (String) getPartOfProperty(ACCESS);
    }

    public void setAccess(String access) throws RepositoryException {
        setPartOfProperty(ACCESS, access);
    }

    public void setDocumentation(String documentation) throws RepositoryException {
        setPartOfProperty(DOCUMENTATION, documentation);
    }

    public String getDocumentation() throws RepositoryException {
        return (String) getPartOfProperty(DOCUMENTATION);
    }

    public void setOrigin(String origin) throws RepositoryException {
        setPartOfProperty(ORIGIN, origin);
    }

    public String getOrigin() throws RepositoryException {
        return (String) getPartOfProperty(ORIGIN);
    }

    public void setSerial(String serial) throws RepositoryException {
        setPartOfProperty(SERIAL, serial);
    }

    public String getSerial() throws RepositoryException {
        return (String) getPartOfProperty(SERIAL);
    }

    public void setStructure(String structure) throws RepositoryException {
        setPartOfProperty(STRUCTURE, structure);
    }

    public String getStructure() throws RepositoryException {
        return (String) getPartOfProperty(STRUCTURE);
    }

    public void setTopNodeId(int topNodeId) throws RepositoryException {
        setPartOfProperty(TOP_NODE_ID, Integer.valueOf(topNodeId));
    }

    public int getTopNodeId() throws RepositoryException {
        Object id = getPartOfProperty(TOP_NODE_ID);
        // An unset id reads as 0; a stored value must be an Integer, as setTopNodeId stores it.
        return id == null ? 0 : ((Integer) id).intValue();
    }

    public String getOtdMetaContainer() throws RepositoryException {
        return (String) getPartOfProperty(META_CONTAINER);
    }

    public void setOtdMetaContainer(String container) throws RepositoryException {
        setPartOfProperty(META_CONTAINER, container);
    }

    /**
     * An EJB OTD is called through its wrapper, it is not sent as a message.
     */
    public boolean isMessageable() throws RepositoryException {
        return false;
    }

    public Collection getExternalObjectTypeDefinitions() throws RepositoryException {
        return getReferenceCollection(EXTERNAL_OTDS);
    }

    /**
     * The external OTDs of this OTD and, in turn, of those.
     */
    public Collection getAllExternalObjectTypeDefinitions() throws RepositoryException {
        // LinkedHashSet keeps depth-first discovery order and drops repeats, and the result is
        // copied into a new list.
        Set all = new LinkedHashSet();
        collectExternals(this, all);
        return new ArrayList(all);
    }

    private static void collectExternals(ObjectTypeDefinition otd, Set all) throws RepositoryException {
        for (Iterator it = otd.getExternalObjectTypeDefinitions().iterator(); it.hasNext();) {
            ObjectTypeDefinition external = (ObjectTypeDefinition) it.next();
            // Only newly added OTDs are descended into, which ends cycles. For A with externals B
            // and C, where B has C and D, the result is B, C, D. For A to B to A it is B, A, so A
            // itself is listed.
            if (all.add(external)) {
                collectExternals(external, all);
            }
        }
    }

    public boolean isExternal(ObjectTypeDefinition otd) throws RepositoryException {
        // Checks direct externals only, so an OTD reached only through another external gives
        // false.
        return getExternalObjectTypeDefinitions().contains(otd);
    }

    public ObjectTypeDefinition getExternalObjectTypeDefinition(String name) throws RepositoryException {
        // Searches direct externals in order: the first name match wins, and a null name gives
        // null.
        for (Iterator it = getExternalObjectTypeDefinitions().iterator(); it.hasNext();) {
            ObjectTypeDefinition external = (ObjectTypeDefinition) it.next();
            if (name != null && name.equals(external.getName())) {
                return external;
            }
        }
        return null;
    }

    public void addExternalObjectTypeDefinition(ObjectTypeDefinition externalObjectTypeDefinition) throws RepositoryException {
        addReferenceValue(EXTERNAL_OTDS, externalObjectTypeDefinition);
    }

    public ObjectTypeDefinition removeExternalObjectTypeDefinition(ObjectTypeDefinition externalObjectTypeDefinition) throws RepositoryException {
        return (ObjectTypeDefinition) removeReferenceValue(EXTERNAL_OTDS, externalObjectTypeDefinition);
    }

    public Collection getOTDLocalizedInfos() throws RepositoryException {
        return getPartOfCollection(LOCALIZED_INFOS);
    }

    public OTDLocalizedInfo getOTDLocalizedInfo(String name) throws RepositoryException {
        // Uses the same first-match rule as the external lookup.
        for (Iterator it = getOTDLocalizedInfos().iterator(); it.hasNext();) {
            OTDLocalizedInfo info = (OTDLocalizedInfo) it.next();
            if (name != null && name.equals(info.getName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * EJB OTDs carry no localized texts.
     */
    public OTDLocalizedInfo createOTDLocalizedInfo(String name) throws RepositoryException {
        // Always throws, so callers cannot add localized info through this method.
        throw new RepositoryException("An EJB OTD has no localized information");
    }

    public OTDLocalizedInfo deleteOTDLocalizedInfo(OTDLocalizedInfo otdLocalizedInfo) throws RepositoryException {
        return (OTDLocalizedInfo) removePartOfValue(LOCALIZED_INFOS, otdLocalizedInfo);
    }
}
