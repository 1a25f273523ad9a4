package com.cyvonor.repository.packager;

public interface ExternalReferenceInfo {

    /**
     * Revision-control keyword string; it carries no runtime meaning for reference handling.
     */
    public final static String RCS_ID = "$Id: ExternalReferenceInfo.java,v 1.4 2003/08/22 06:30:32 devuser Exp $";

    /**
     * The three REF_TYPE values are the reference kinds passed to the factory methods; Ignore
     * marks a reference that is left unresolved.
     */
    public final static String REF_TYPE_IGNORE = "Ignore";

    /**
     * OID references are matched by object identifier, so they only resolve when the target keeps
     * the same OID.
     */
    public final static String REF_TYPE_OID = "OID";

    /**
     * Name references are matched by encoded name through a NameReferenceResolver, so they survive
     * OID changes between repositories.
     */
    public final static String REF_TYPE_NAME = "Name";

    /**
     * Method getRefererOID.
     * 
     * @return String
     */
    String getRefererOID();

    /**
     * Method setRefererOID.
     * 
     * @param refererOID
     *            The refererOID to set
     */
    void setRefererOID(String refererOID);

    /**
     * Method getReferenceOID.
     * 
     * @return String
     */
    String getReferenceOID();

    /**
     * Method setReferenceOID.
     * 
     * @param referenceOID
     *            The referenceOID to set
     */
    void setReferenceOID(String referenceOID);

    /**
     * Method getAPISystemID.
     * 
     * @return String
     */
    String getAPISystemID();

    /**
     * Method setAPISystemID.
     * 
     * @param apiSystemID
     *            The apiSystemID to set
     */
    void setAPISystemID(String apiSystemID);

    /**
     * Method getAuxReferenceInfo.
     * 
     * @return String
     */
    String getAuxReferenceInfo();

    /**
     * Method setAuxReferenceInfo.
     * 
     * @param auxReferenceInfo
     *            The auxReferenceInfo to set
     */
    void setAuxReferenceInfo(String auxReferenceInfo);

    /**
     * Method parseEncodedString.
     * 
     * @param encodedReferenceInfo
     */
    void parseEncodedString(String encodedReferenceInfo);

    /**
     * Method getEncodedString.
     * 
     * @return String
     */
    String getEncodedString();

    /**
     * Method setReferenceType.
     * 
     * @param referenceType
     */
    void setReferenceType(String referenceType);

    /**
     * Method getReferenceType.
     * 
     * @return String
     */
    String getReferenceType();

    /**
     *@return Type of Path Node(VirtualFolder/Folder). Return <code>null</code>if there is no Path Node type.
     */
    String retrievePathType();

    /**
     *@return Name of Path Node. Return <code>null</code>if there is no Path Node Name.
     */
    public String retrievePathName();

    /**
     *@return Type of the Element Node(Virtual Folder/Folder/Business Object/Attribute Metadata). Return<code>null</code> if there is
     *        no Element Node Type.
     */
    public String retrieveElementType();

    /**
     *@return Name of the Element Node. Return <code>null</code> if there is no Element Node Name
     */
    public String retrieveElementName();
}
