/*
 * Stand-in for the application server's JNDI naming service (a host, not rebuilt here).
 * An in-memory naming tree: global names (such as java:comp/ORB) and one java:comp/env tree per
 * deployed component, chosen by the component that the calling thread is running.
 */
package standin.appserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class NamingStandIn implements Context {

    private static final String ENV = "java:comp/env/";

    private static final Map GLOBAL = new TreeMap();
    private static final Map COMPONENTS = new HashMap();
    private static final ThreadLocal CURRENT = new ThreadLocal();

    /** The factory named by java.naming.factory.initial. */
    public static class Factory implements InitialContextFactory {
        public Context getInitialContext(Hashtable environment) {
            return new NamingStandIn("", environment);
        }
    }

    /** Makes this naming service the default for new InitialContexts of this JVM. */
    public static void install() {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
    }

    public static synchronized void bindGlobal(String name, Object value) {
        GLOBAL.put(name, value);
    }

    /** Binds a name in a component's java:comp/env tree; the name is relative to it. */
    public static synchronized void bindEnv(String component, String name, Object value) {
        Map env = (Map) COMPONENTS.get(component);
        if (env == null) {
            env = new TreeMap();
            COMPONENTS.put(component, env);
        }
        env.put(name, value);
    }

    /** Makes the calling thread run as the given component; returns the one it ran as before. */
    public static String enter(String component) {
        String previous = (String) CURRENT.get();
        CURRENT.set(component);
        return previous;
    }

    private final String mPrefix;
    private final Hashtable mEnvironment;

    private NamingStandIn(String prefix, Hashtable environment) {
        mPrefix = prefix;
        mEnvironment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
    }

    /** The map that holds a full name, and the key of that name in it. */
    private static Object[] resolve(String fullName) {
        if (fullName.startsWith(ENV) || fullName.equals(ENV.substring(0, ENV.length() - 1))) {
            String component = (String) CURRENT.get();
            Map env = (Map) COMPONENTS.get(component);
            String key = fullName.length() > ENV.length() ? fullName.substring(ENV.length()) : "";
            return new Object[] {env == null ? new TreeMap() : env, key};
        }
        return new Object[] {GLOBAL, fullName};
    }

    private String full(String name) {
        if (mPrefix.length() == 0) {
            return name;
        }
        return name.length() == 0 ? mPrefix : mPrefix + "/" + name;
    }

    /**
     * Context.lookup of an empty name returns a new instance of this context. This stub instead
     * returns the value bound at this context's own name if there is one, and throws
     * NameNotFoundException if nothing is bound at or below it.
     */
    public Object lookup(String name) throws NamingException {
        String fullName = full(name);
        synchronized (NamingStandIn.class) {
            Object[] where = resolve(fullName);
            Map map = (Map) where[0];
            String key = (String) where[1];
            if (map.containsKey(key)) {
                return map.get(key);
            }
            if (children(map, key).isEmpty()) {
                throw new NameNotFoundException(fullName + " is not bound");
            }
        }
        return new NamingStandIn(fullName, mEnvironment);
    }

    /** The names directly below key, each with the value bound under it or null for a folder. */
    private static Map children(Map map, String key) {
        Map result = new TreeMap();
        String start = key.length() == 0 ? "" : key + "/";
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String k = (String) e.getKey();
            if (k.startsWith(start) && k.length() > start.length()) {
                String rest = k.substring(start.length());
                int slash = rest.indexOf('/');
                if (slash < 0) {
                    result.put(rest, e.getValue());
                } else if (!result.containsKey(rest.substring(0, slash))) {
                    result.put(rest.substring(0, slash), null);
                }
            }
        }
        return result;
    }

    public NamingEnumeration list(String name) throws NamingException {
        String fullName = full(name);
        List pairs = new ArrayList();
        synchronized (NamingStandIn.class) {
            Object[] where = resolve(fullName);
            Map kids = children((Map) where[0], (String) where[1]);
            if (kids.isEmpty()) {
                throw new NameNotFoundException(fullName + " is not bound");
            }
            for (Iterator i = kids.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Object value = e.getValue();
                pairs.add(new NameClassPair((String) e.getKey(),
                        value == null ? Context.class.getName() : value.getClass().getName()));
            }
        }
        return new ListEnumeration(pairs);
    }

    /**
     * Unlike the Context contract, where bind throws NameAlreadyBoundException for a name already
     * bound, this stub overwrites the old value, so bind and rebind act alike.
     */
    public void bind(String name, Object obj) throws NamingException {
        String fullName = full(name);
        synchronized (NamingStandIn.class) {
            Object[] where = resolve(fullName);
            ((Map) where[0]).put(where[1], obj);
        }
    }

    public void rebind(String name, Object obj) throws NamingException {
        bind(name, obj);
    }

    public void unbind(String name) throws NamingException {
        String fullName = full(name);
        synchronized (NamingStandIn.class) {
            Object[] where = resolve(fullName);
            ((Map) where[0]).remove(where[1]);
        }
    }

    public Object lookup(Name name) throws NamingException { return lookup(name.toString()); }
    public void bind(Name name, Object obj) throws NamingException { bind(name.toString(), obj); }
    public void rebind(Name name, Object obj) throws NamingException { rebind(name.toString(), obj); }
    public void unbind(Name name) throws NamingException { unbind(name.toString()); }
    public NamingEnumeration list(Name name) throws NamingException { return list(name.toString()); }
    public void close() { }
    public Hashtable getEnvironment() { return (Hashtable) mEnvironment.clone(); }
    public String getNameInNamespace() { return mPrefix; }
    public Object addToEnvironment(String prop, Object val) { return mEnvironment.put(prop, val); }
    public Object removeFromEnvironment(String prop) { return mEnvironment.remove(prop); }

    /**
     * A JNDI Context renames, lists bindings and destroys subcontexts, but this stub throws
     * OperationNotSupportedException for all three.
     */
    public void rename(String oldName, String newName) throws NamingException { unsupported(); }
    public void rename(Name oldName, Name newName) throws NamingException { unsupported(); }
    public NamingEnumeration listBindings(String name) throws NamingException { return unsupported(); }
    public NamingEnumeration listBindings(Name name) throws NamingException { return unsupported(); }
    public void destroySubcontext(String name) throws NamingException { unsupported(); }
    public void destroySubcontext(Name name) throws NamingException { unsupported(); }
    /**
     * Context.createSubcontext binds a new context under the name and throws
     * NameAlreadyBoundException if the name is taken. This stub binds nothing and only returns a
     * view of the name, which a later lookup still rejects unless something is bound below it.
     */
    public Context createSubcontext(String name) throws NamingException { return lookupContext(name); }
    public Context createSubcontext(Name name) throws NamingException { return lookupContext(name.toString()); }
    public Object lookupLink(String name) throws NamingException { return lookup(name); }
    public Object lookupLink(Name name) throws NamingException { return lookup(name); }
    public NameParser getNameParser(String name) { return n -> new CompositeName(n); }
    public NameParser getNameParser(Name name) { return getNameParser(name.toString()); }
    public String composeName(String name, String prefix) { return prefix.length() == 0 ? name : prefix + "/" + name; }
    public Name composeName(Name name, Name prefix) throws NamingException {
        return ((Name) prefix.clone()).addAll(name);
    }

    private Context lookupContext(String name) {
        return new NamingStandIn(full(name), mEnvironment);
    }

    private static NamingEnumeration unsupported() throws NamingException {
        throw new OperationNotSupportedException("not supported by the naming stand-in");
    }

    private static class ListEnumeration implements NamingEnumeration {
        private final Iterator mIterator;

        ListEnumeration(List items) {
            mIterator = items.iterator();
        }

        public Object next() { return mIterator.next(); }
        public boolean hasMore() { return mIterator.hasNext(); }
        public boolean hasMoreElements() { return mIterator.hasNext(); }
        public Object nextElement() { return mIterator.next(); }
        public void close() { }
    }
}
