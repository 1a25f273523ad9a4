/*
 * Wraps a bean, normally a map-based message, as a BPEL message whose parts are read and written
 * by JXPath expressions, and saves or loads that bean by Java serialization. Each time the bean is
 * set, a new JXPath context is built over it with a shared factory that creates missing map
 * entries during writes. setPart can run a second path inside the part node, with variables looked
 * up in an optional evaluation context.
 */
package com.cyvonor.connector.persistence.bpel;

import com.cyvonor.bpms.bpel.runtime.PersistentBeanMessage;
import com.cyvonor.bpms.bpel.runtime.WSMessage;
import org.apache.commons.jxpath.AbstractFactory;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathContextFactory;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.jxpath.Variables;
import org.apache.commons.jxpath.ri.model.NodePointer;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersistentHashMessageImpl implements PersistentBeanMessage {
  static final JXPathContextFactory JXPATH_CONTEXT_FACTORY = JXPathContextFactory.newInstance();
  static final DynaBeanFactory BEAN_FACTORY = new DynaBeanFactory();
  Object bean;
  JXPathContext jxpathContext;

  public PersistentHashMessageImpl(PersistableHashMessage bean){
    this.bean = bean;
    // The context has no parent; the factory must be attached so that createPath calls can build
    // nodes that are missing.
    jxpathContext = JXPATH_CONTEXT_FACTORY.newContext(null, bean);
    jxpathContext.setFactory(BEAN_FACTORY);
  }

  public Object getRoot(){
    return bean;
  }

  public Object getBean(){
    return bean;
  }

  public void setBean(Object bean){
    this.bean = bean;
    jxpathContext = JXPATH_CONTEXT_FACTORY.newContext(null, bean);
    jxpathContext.setFactory(BEAN_FACTORY);
  }

  public Object getPart(String partName){
    // The part name is evaluated as a JXPath expression against the bean, and the node it points
    // to is returned.
    return jxpathContext.getPointer(partName).getNode();
  }

  public void setPart(String partName, String xpath, Object value){
    setPart(partName, xpath, value, null);
  } //end of method

  public void setPart(String partName, String xpath, Object value, com.cyvonor.bpms.bpel.runtime.EvaluationContext evalCtx){
    // A null evalCtx leaves any variables installed on the shared context by an earlier call in
    // place.
    setEvaluationContext(jxpathContext, evalCtx);
    if (xpath!=null){
      // createPath builds the part node if it is absent, so the sub-context always has a root. For
      // example, with part "order" and xpath "item/qty", the value is written under the "order"
      // node.
      Pointer p = jxpathContext.createPath(partName);
      JXPathContext subContext = JXPATH_CONTEXT_FACTORY.newContext(null, p.getNode());
      setEvaluationContext(subContext, evalCtx);
      subContext.setFactory(BEAN_FACTORY);
      subContext.createPathAndSetValue(xpath, value);
    }else {
      jxpathContext.createPathAndSetValue(partName, value);
    }
  } //end of method

  private void setEvaluationContext(JXPathContext context, final com.cyvonor.bpms.bpel.runtime.EvaluationContext evalCtx){
    if(evalCtx!=null) {
      final com.cyvonor.bpms.bpel.runtime.EvaluationContext fevalCtx = evalCtx;
      // Read-only adapter: declare and undeclare do nothing, and a name counts as declared only
      // while its value is non-null.
      context.setVariables(new Variables(){
        public Object getVariable(String varname){
          return fevalCtx.getVariable(varname);
        } //end of method

        public void declareVariable(String name, Object value){ ; }

        public boolean isDeclaredVariable(String varName){
          return fevalCtx.getVariable(varName)!=null;
        } //end of method

        public void undeclareVariable(String varName){ ; }
      });
    }
  } //end of method

  public void serialize(OutputStream os){
	    if(bean != null) {
		    try {
		    	// Closing the ObjectOutputStream also closes the caller's stream. On failure only
		    	// a warning is printed and the error is not passed on.
		    	ObjectOutputStream out = new ObjectOutputStream(os);
		    	out.writeObject(bean);
		    	out.close();
		    } catch(Exception e) {
		    	System.out.println("WARNING: " + bean.getClass().getName() +
		    						" Message could not be serialized." +
		    						" Ignore this message if the business process does" +" not need persistence.");
				
			}
	    }else {
	    	System.out.println("WARNING: bean is null. not serializing. Ignore this message if the business process does not have any compensation handlers.");
	    }
	  
  }

  public WSMessage duplicate(){
    // The same instance is returned, so the duplicate shares the bean and the context, and a
    // change made through either is seen by both.
    return this;
  } //end of method

  static class DynaBeanFactory extends AbstractFactory{
    static final Object UNDEFINED = new Object(){
      public String toString(){
        return "undefined";
      } //end of method
    };

    public boolean createObject(JXPathContext context, Pointer pointer, Object parent, String name, int index){
      try {
        // Any exception is printed and reported as false, which makes JXPath's path creation fail.
        return createObject0(context, pointer, parent, name, index);
      } catch (java.lang.Exception e){
        e.printStackTrace();
        return false;
      } //end of try-catch
    } //end of method

    private boolean createObject0(JXPathContext context, Pointer pointer, Object parent, String name, int index) throws java.lang.Exception {
      if(parent instanceof Map) {
        NodePointer np = (NodePointer)pointer;
        // The pointer's index replaces the index parameter. For a missing key "item" with index 2,
        // a list of three empty HashMaps is stored. If the existing value is a Map and the index
        // is 1, it becomes [existing map, new HashMap]. A value that is already a list is left as
        // it is.
        index = np.getIndex();
        Map map = (Map)parent;
        if(!map.containsKey(name)) {
          ArrayList arr;
          if(index>=0) {
            arr = new ArrayList(index+1);
            for(int i=0; i<=index;i++) {
              arr.add(new HashMap());
            }//end of for
            Object value = arr;
            map.put(name, value);
          }else {
            Object value = new HashMap();
            map.put(name, value);
          } //end of if-else
        }else {
          if(index>=0) {
            Object val = map.get(name);
            if(val instanceof Map) {
              ArrayList arr = new ArrayList(index+1);
              arr.add(val);
              for(int i=1; i<=index;i++) {
                arr.add(new HashMap());
              }//end of for
              map.put(name, arr);
            } //end of if
          } //end of if
        } //end of if-else
        return true;
      } //end of if
      // Parents that are not maps get nothing created, yet still report success.
      return true;
    } //end of method

    public boolean declareVariable(JXPathContext context, String name){
      // Returning false means path writes cannot create variables.
      return false;
    } //end of method

  }//end of inner class

  public String toString(){
    return "BeanMessage: "+ bean;
  } //end of method

  public PersistableHashMessage restore(ObjectInputStream in) throws Exception {
		 
    try {
          // setBean rebuilds the JXPath context for the restored object. The cast below throws
          // ClassCastException if the stream held some other type.
          setBean(in.readObject());
    }catch (java.io.IOException ioe) {
    	throw new java.lang.Exception("PersistentHashMessageImpl: Unable to restore the object" + ioe.getMessage());
    }catch (java.lang.ClassNotFoundException cnfe) {
		throw new java.lang.Exception("PersistentHashMessageImpl: restore(), Unable to find the class"+ cnfe.getMessage());
    }
    return (PersistableHashMessage)bean;
  } //end of method


} //end of wrapper
