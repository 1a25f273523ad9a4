/*
 * Adapts a PersistableData bean to the PersistentBeanMessage interface, reading and writing parts
 * as JXPath paths on a context rooted at the bean, rebuilt whenever the bean changes. When setPart
 * gets an EvaluationContext, it installs variables and two extension functions, getContainerData
 * and getContainerProperty, which forward to that context, on both the main context and the part's
 * subcontext. serialize writes the bean through a DataOutputImpl, so the output follows the
 * versioned layout that DataInputImpl reads back.
 */
package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.bpms.bpel.runtime.EvaluationContext;
import com.cyvonor.bpms.bpel.runtime.PersistentBeanMessage;
import com.cyvonor.bpms.bpel.runtime.WSMessage;
import org.apache.commons.jxpath.ExpressionContext;
import org.apache.commons.jxpath.Function;
import org.apache.commons.jxpath.Functions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathContextFactory;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.jxpath.Variables;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;

/**
 * This class implements the PersistentBeanMessage interface.
 */
public class PersistentBeanMessageWrapper implements PersistentBeanMessage {
    
    static final JXPathContextFactory JXPATH_CONTEXT_FACTORY =
        JXPathContextFactory.newInstance(); 

    /**
     * Reported as the namespace of the function library; getFunction itself matches on the name
     * alone and ignores the prefix.
     */
    static final Set NAMESPACES = Collections.singleton("bpws");

    PersistableData bean;

    /**
     * Rooted at bean and replaced together with it.
     */
    JXPathContext jxpathContext;
    
    public PersistentBeanMessageWrapper(PersistableData bean) {
        this.bean = bean;
        this.jxpathContext = JXPATH_CONTEXT_FACTORY.newContext(null, this.bean);
    }

    public Object getRoot() {
        return this.bean;
    }

    public Object getBean() {
        return this.bean;
    }

    public void setBean(Object bean) {
        // A bean that is not PersistableData throws ClassCastException here, leaving the old bean
        // and context in place.
        this.bean = (PersistableData)bean;
        this.jxpathContext = JXPATH_CONTEXT_FACTORY.newContext(null, this.bean);
    }

    public Object getPart(String partName) {
        return this.jxpathContext.getPointer(partName).getNode();
    }

    public void setPart(String partName, String xpath, Object value) {
        setPart(partName, xpath, value, null);
    }

    /**
     * With an xpath, the part node is created if absent and the value is set at xpath relative to
     * it, in a subcontext given the same variables and functions; without one, the value is set at
     * partName. A null evalCtx keeps whatever an earlier call installed on the main context.
     */
    public void setPart(String partName, String xpath, Object value, EvaluationContext evalCtx) {
        // Set the container context
        setEvaluationContext(this.jxpathContext, evalCtx);
        if (xpath != null) {
            Pointer p = this.jxpathContext.createPath(partName);
            JXPathContext subContext = JXPATH_CONTEXT_FACTORY.newContext(null, p.getNode());
            setEvaluationContext(subContext, evalCtx);
            subContext.createPathAndSetValue(xpath, value);
        } else {
            this.jxpathContext.createPathAndSetValue(partName, value);
        }
    }
    
    private void setEvaluationContext(JXPathContext context, EvaluationContext evalCtx) {
        if (evalCtx != null) {
            final EvaluationContext fevalCtx = evalCtx;
            // Set variables
            context.setVariables(new Variables() {
                    // Lookups are forwarded on each use, so paths see the evaluation context's
                    // current values.
                    public Object getVariable(String varname) {
                        return fevalCtx.getVariable(varname);
                    }
    
                    public void declareVariable(String name, Object value) {
    
                    }
    
                    // A variable whose value is null counts as undeclared.
                    public boolean isDeclaredVariable(String varName) {
                        return fevalCtx.getVariable(varName) != null;
                    }
    
                    public void undeclareVariable(String varName) {
                    }
                }
            );
            // Set functions
            context.setFunctions(new Functions() {
                    public Function getFunction(String ns, String name, Object[] args) {
                        // Only these two names resolve to a function; any other name gets null.
                        if (name.equals("getContainerData")) {
                            return new Function() {
                                public Object invoke(ExpressionContext pContext, Object[] args) {
                                    /* The first arg names the container,
                                     * the second the part and the third
                                     * the xpath, which defaults to ".".
                                     */
                                    String container = "";
                                    // Missing arguments become empty strings and each given one is
                                    // turned into text by concatenation, so a null argument
                                    // becomes "null". Example: getContainerData('order', 'body')
                                    // asks for container order, part body and xpath ".".
                                    int argc = args == null? 0: args.length;
                                    if (argc > 0) {
                                        container += args[0];
                                    }
                                    String part = "";
                                    if (argc > 1) {
                                        part += args[1];
                                    }
                                    String expr = null;
                                    if (argc > 2) {
                                        expr = "" + args[2];
                                    } else {
                                        expr = ".";
                                    }
                                    return fevalCtx.getContainerData(container, part, expr);
                                }
                            };
                        }
                        if (name.equals("getContainerProperty")) {
                            return new Function() {
                                public Object invoke(ExpressionContext pContext, Object[] args) {
                                    /*
                                     * The first arg names the container,
                                     * the second the property.
                                     */
                                    int argc = args == null? 0: args.length;
                                    // Same argument handling as above, with no default beyond the
                                    // empty string: getContainerProperty('c') looks up an empty
                                    // property name in container c.
                                    String container = "";
                                    if (argc > 0) {
                                        container += args[0];
                                    }
                                    String prop = "";
                                    if (argc > 1) {
                                        prop += args[1];
                                    }
                                    return fevalCtx.getContainerProperty(container, prop);
                                }
                            };
                        }
                        return null;    
                    }

                    public Set getUsedNamespaces() {
                        return NAMESPACES;
                    }
                }
            );
        }
    }
    
    public void serialize(OutputStream os) {
        if (this.bean != null) {
            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(os);
				// Wrapping the stream gives persist the versioned helpers, such as writeString and
				// writeArrayList, writing to the same stream.
				DataOutputImpl dout = new DataOutputImpl( dos );
                this.bean.persist(dout);
                // Flushed before the finally closes dos, which also closes the caller's stream;
                // any failure is only printed to standard output and not thrown.
                dos.flush();
            } catch (Exception e) {
                System.out.println("WARNING: " + this.bean.getClass().getName() +
                                   " Message could not be serialized." +
                                   " Ignore this message if the business process does" +
                                   " not need persistence."); 
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception ex) {
                        System.out.println("WARNING: Unable to close output stream.");
                    }
                }
            }
        } else {
            System.out.println("WARNING: bean is null." + 
                               " not serializing." +
                               " Ignore this message if the business process does" +
                               " not have any compensation handlers."); 
        }
    }

    public WSMessage duplicate() {
        // Returns this instance rather than a copy.
        return this;
    }
    
    public String toString() {
        return "BeanMessage: " + this.bean;
    }

}
