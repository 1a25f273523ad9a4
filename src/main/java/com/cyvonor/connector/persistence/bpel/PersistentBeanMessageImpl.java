/*
 * Adapts a PersistableMessage bean to the PersistentBeanMessage interface, reading and writing
 * parts as JXPath paths against a context rooted at the bean. The context is rebuilt whenever the
 * bean is replaced. setPart can install variables from an EvaluationContext so paths may refer to
 * $variables. serialize lets the bean write itself into a DataOutputStream around the caller's
 * stream.
 */
package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.bpms.bpel.runtime.EvaluationContext;
import com.cyvonor.bpms.bpel.runtime.PersistentBeanMessage;
import com.cyvonor.bpms.bpel.runtime.WSMessage;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathContextFactory;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.jxpath.Variables;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * This class implements the PersistentBeanMessage interface.
 */
public class PersistentBeanMessageImpl implements PersistentBeanMessage {
    
    /**
     * One factory shared by every instance; each bean still gets its own context.
     */
    static final JXPathContextFactory JXPATH_CONTEXT_FACTORY =
        JXPathContextFactory.newInstance(); 

    PersistableMessage bean;

    /**
     * Rooted at bean; it must be recreated with the bean, or paths would keep resolving against
     * the old one.
     */
    JXPathContext jxpathContext;
    
    public PersistentBeanMessageImpl(PersistableMessage bean) {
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
        // A bean that is not a PersistableMessage throws ClassCastException here, before the
        // context is replaced.
        this.bean = (PersistableMessage)bean;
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
     * it, in a second context given the same variables; without one, the value is set at partName
     * itself. A null evalCtx leaves whatever variables an earlier call put on the main context.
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
        }
    }
    
    /**
     * Failures are printed to standard output and not thrown, so callers cannot tell whether
     * anything was written. Closing dos also closes the caller's stream; a null bean leaves the
     * stream untouched and open.
     */
    public void serialize(OutputStream os) {
        if (this.bean != null) {
            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(os);
                // The bean receives the raw DataOutputStream and writes its own layout.
                this.bean.persist(dos);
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
