/*
 * Holds an SVG value as text, either set directly or read from the element's own text content. The
 * string field and the inherited valueBuffer are kept in step when the value is set.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDSVG;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;

public class MDSVGImpl extends SaxElement implements MDSVG,Serializable {

    private static Logger logger = Logger.getLogger(MDSVGImpl.class.getName());
    
    /**
     * Cache for getSVGValue; null means nothing has been set or read yet.
     */
    private String svgValue=null;
    private final String CDDATA_Begin="<![CDATA[";
    private final String CDDATA_End="]]>";

    public MDSVGImpl() {
        super();
    }
    public MDSVGImpl(String name,String uri,HashMap uriPrefixMapping) {
        super(name,uri,uriPrefixMapping);
    }
    public String[] getAttributeNames(){return null;}
    
    /**
     * A null argument is stored as the empty string. The inherited valueBuffer is replaced with a
     * new buffer holding the same text, so the element content matches the stored value.
     */
    public void setSVGValue(String svg){
        svgValue  = svg;
        if (svg==null)
            svgValue="";
        this.valueBuffer =new StringBuffer(svgValue);
    }

    /**
     * If nothing has been set, reads getValue once and caches it. After setSVGValue, it returns
     * the stored string, which is "" when the argument was null.
     */
    public String getSVGValue(){
        if (svgValue==null){
            svgValue=this.getValue();
        }
        return svgValue;
    }    
    
    public String convertToXMLString() throws MetaDataException{return null;}
    public void parse(String xmlString) throws MetaDataException {}
}
