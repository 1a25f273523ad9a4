/*
 * Models a file within a module and stores its relative path as a part-of property through the
 * inherited marshalable support.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.File;
import com.cyvonor.model.common.Module;
import com.cyvonor.repository.RepositoryException;

public class FileImpl extends ModuleMarshalableImpl implements File {

    static final String RCS_ID = "$Id: FileImpl.java,v 1.2 2003/04/11 06:12:52 asmith Exp $";
    
    /**
     * Key of the part-of property that holds the path; the getter and setter share it.
     */
    private static String RELATIVE_PATH = "relativePath";
    
    public FileImpl() throws RepositoryException {
    }
    
    public FileImpl(Module parent) throws RepositoryException {
       super(parent);
    }
    
    public String getRelativePath() throws RepositoryException {
        return (String)getPartOfProperty(RELATIVE_PATH);
    }
    
    public void setRelativePath(String s) throws RepositoryException {
        setPartOfProperty(RELATIVE_PATH, s);
    }
    
}
