package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableCache;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.utilities.MethodArgument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class MarshalableFactoryImpl implements MarshalableFactory
{
    static final String RCS_ID =
        "$Id: MarshalableFactoryImpl.java,v 1.28 2006/10/24 22:55:06 jsmith Exp $";
        
    private static MarshalableFactoryImpl singleton = null;
    
    protected MarshalableCache mCache = new MarshalableCacheImpl();

    Map mClassNameMappers = null;

    private ResourceBundle repRB = ResourceBundle
            .getBundle("com.cyvonor.repository.persistence.client.impl.Bundle");


    /**
     * Synchronized so that two threads making the first call cannot both see null and create two
     * factories.
     */
    public static synchronized MarshalableFactoryImpl getSingleton()
    { 
    if (null == singleton) {
        singleton = new MarshalableFactoryImpl();
    }
    
    return singleton;
    }

    /**
     * Searches the cache for an object with the specified ID. If not found,
     * then a new instance of the marshalable object is created.
     *
     * @param id the database ID of this object.
     * @param alias the object type alias of this object.
     * @return a marshalable object.
     * @throws ClassNotFoundException if such a class is not known to the system.
     * @throws InstantiationException if the marshalable object cannot be instantiated.
     * @throws IllegalAccessException if the class or its nullary constructor is not accessible.
     * @throws RepositoryException if unable to determine the class name.
     */
    public Marshalable getMarshalable(String id, String alias)
        throws ClassNotFoundException, 
            InstantiationException, 
            IllegalAccessException, 
            RepositoryException 
    {
        // A cache hit is returned as it is, so the alias is not compared with the cached object's
        // class.
        Marshalable obj = mCache.lookup(id);

        if (null == obj) {
            obj = newMarshalable(alias);
            // The ID is set before the object enters the cache, so it is never cached without one.
            obj.setReferenceID(id);   
            mCache.add(obj);
        }

    return obj;
    }

    public Marshalable getMarshalable(String id, String alias, ClassLoader classLoader)
        throws ClassNotFoundException, 
            InstantiationException, 
            IllegalAccessException, 
            RepositoryException 
    {
        Marshalable obj = mCache.lookup(id);

        if (null == obj) 
        {
            // A null loader takes the same path as getMarshalable(id, alias).
            if(classLoader!=null)
                obj = newMarshalable(alias,classLoader);
            else
                obj = newMarshalable(alias);
            obj.setReferenceID(id);   
            mCache.add(obj);
        }

    return obj;
    }

    public boolean isSameClass(Marshalable obj, String alias)
    {
        if (null==obj || MethodArgument.isEmpty(alias)) return false;
        
        // Matches either on the alias text itself or on the class name the alias resolves to. With
        // no mapper, that class name is the alias itself.
        return (obj.getClassNameAlias().equals(alias) || 
                obj.getClass().getName().equals(getClassName(alias)));
    }

    /**
     * Calls the 'add' method on this object's cache.
     * @param obj the object to add to the cache.
     */
    public void add(Marshalable obj) 
    {
        mCache.add(obj);
    }

    /**
     * Each mapper is keyed to the loader for its class names. Adding the same mapper again
     * replaces its loader. A null loader makes newMarshalable fall back to another loader.
     */
    public void addClassNameMapper(MarshalableFactory.ClassNameMapper value,ClassLoader classLoader)
    {
        if(null==mClassNameMappers){
            mClassNameMappers = new HashMap();
        }
        mClassNameMappers.put(value,classLoader);
    }
    
    /**
     * Calls the 'clear' method on this object's cache.
     */
    public void clear()
    {
        // Drops the mappers as well as the cached objects. Until mappers are registered again,
        // every alias is treated as a fully qualified class name.
        mCache.clear();
        if (mClassNameMappers != null) {
            mClassNameMappers.clear();
            mClassNameMappers = null;
        }
    }

    /**
     * Calls the 'lookup' method on this object's cache.
     * @param id the database ID of the object to retrieve.
     */
    public Marshalable lookup(String id) 
    {
        return mCache.lookup(id);
    }

    /**
     * Creates a new instance of a marshalable object.
     * @param alias the object type alias of the object to instantiate.
     * @return an new instance of the specified marshalable object.
     * @throws ClassNotFoundException if such a class is not known to the system.
     * @throws InstantiationException if the marshalable object cannot be instantiated.
     * @throws IllegalAccessException if the class or its nullary constructor is not accessible.
     * @throws RepositoryException if unable to determine the class name.
     */
    public Marshalable newMarshalable(String alias,ClassLoader classLoader) 
        throws ClassNotFoundException, 
            InstantiationException, 
            IllegalAccessException, 
            RepositoryException 
    {
        ClassNameMapper mapper = null;
        String className = null;
        ClassLoader tempClassLoader = null;
        Marshalable ret = null;
        //check all the mappers
        mapper = getClassNameMapper(alias);
        if (mapper != null) {
            className = mapper.getClassName(alias);
            // The mapper's own registered loader takes precedence over the argument; the argument
            // is used only when the mapper was registered with a null loader.
            tempClassLoader = (ClassLoader) mClassNameMappers.get(mapper);
            if(tempClassLoader==null) tempClassLoader = classLoader;
        } else {
            // With no mapper claiming the alias, the alias itself must be a fully qualified class
            // name.
            className = alias;
            tempClassLoader = classLoader;
        }
        // Class.forName here resolves through the loader that defined this factory.
        if(tempClassLoader==null)
            ret = (Marshalable) Class.forName(className).newInstance();
        else
            ret =(Marshalable) tempClassLoader.loadClass(className).newInstance();
        return ret;
    }    
    
    public Marshalable newMarshalable(String alias) 
        throws ClassNotFoundException, 
            InstantiationException, 
            IllegalAccessException, 
            RepositoryException 
    {
        ClassNameMapper mapper = null;
        String className = null;
        ClassLoader classLoader = null;
        Marshalable ret = null;
        //check all the mappers
        mapper = getClassNameMapper(alias);
        if (mapper != null) {
            className = mapper.getClassName(alias);
            classLoader = (ClassLoader) mClassNameMappers.get(mapper);
        } else {
            className = alias;
        }

        try {
            if(classLoader==null){
                // Checked here so the failure message comes from the resource bundle rather than
                // from Class.forName receiving null.
                if(className==null)
                    throw new ClassNotFoundException(repRB.getString("STRING_NULL_CLASS"));
                ret = (Marshalable) Class.forName(className).newInstance();
            }
            else{
                ret =(Marshalable ) classLoader.loadClass(className).newInstance();
            }
        } 
        catch (ClassNotFoundException ex) {
            // Add some debugging info
            StringBuffer errorMessage = new StringBuffer("");



            // The rethrown message lists the class name, the loader, the matching mapper and every
            // registered mapper. InstantiationException and IllegalAccessException are not caught
            // and pass through as they are.
            errorMessage.append("ClassName:" + className);

        
            if(classLoader!=null){
                errorMessage.append("\nClassLoader="+ classLoader.getClass().getName());
            }
            else{
                errorMessage.append("\nClassLoader="+ this.getClass().getClassLoader().getClass().getName());
            }

            if (mapper == null) {
                errorMessage.append("\nAssociated ClassNameMapper=null");
            }
            else {
                errorMessage.append("\nAssociated ClassNameMapper=" + mapper.getClass().getName());
            }
            errorMessage.append("\nClassNameMapper List=");
            
            if(null!=mClassNameMappers)
            {
                Iterator ii = mClassNameMappers.keySet().iterator();
                while(ii.hasNext())
                {
                    mapper = (ClassNameMapper)ii.next();
                    errorMessage.append(mapper.getClass().getName() + ",");
                }
            }    
            throw new ClassNotFoundException(errorMessage.toString());
        }
        return ret;
    }

    /**
     * Removes a class name mapper from this object's list.
     * @param value the class name mapper to remove.
     */
    public void removeClassNameMapper(MarshalableFactory.ClassNameMapper value)
    {
    if(null==mClassNameMappers)
        return;
    mClassNameMappers.remove(value);
    }

    /**
     * Calls the 'remove' method on this object's cache.
     * @param id the object ID of the object to remove.
     */
    public Marshalable remove(String id) 
    {
        return mCache.remove(id);
    }

    /**
     * Loops over this factory's class name mappers and calls each one's 
     * 'getClassName' method.
     * @param alias the object type alias of the class name mapper to return.
     * @return the class name mapper with the specified alias.
     */
    protected ClassNameMapper getClassNameMapper(String alias)
    {
        ClassNameMapper mapper = null;
        
        if(null!=mClassNameMappers) 
        {
            // The first mapper whose getClassName returns non-null wins. Mappers are HashMap keys,
            // so when several claim the same alias, which one is chosen is not defined.
            Iterator ii = mClassNameMappers.keySet().iterator();

            while(ii.hasNext()) 
            {
                mapper = (ClassNameMapper)ii.next();
                String ret = mapper.getClassName(alias);
                if(null != ret) 
                {
                    return mapper;
                }
            }
        }
        return null;
    }
    
    /**
     * Loops over this factory's class name mappers and calls each one's 
     * 'getClassName' method.
     * @param alias the object type alias of the className to return.
     * @return the class name corresponding to the specified object type alias.
     */
    protected String getClassName(String alias)  
    {
        String temp = alias;
        ClassNameMapper mapper = null;
        mapper = getClassNameMapper(alias);
        if (mapper != null) {
            temp = mapper.getClassName(alias);
            // Keeps the alias if the chosen mapper now returns null for it.
            if (temp == null) 
                temp = alias;
        }
        return temp;
    }

    /**
     * @return the list of class name mappers.
     */
    public Map getClassNameMappers()
    {
        // Returns the live field, so callers changing it change this factory's mappers. It is null
        // before the first add and after clear.
        return mClassNameMappers;
    }

    /**
     * Calls the 'toCollection' method on this object's cache to get a cache
     * of marshalable objects the factory knows about.
     * @return the marshalable objects this factory knows about.
     */    
    public Collection toCollection()
    { 
        return mCache.toCollection();
    }
}
