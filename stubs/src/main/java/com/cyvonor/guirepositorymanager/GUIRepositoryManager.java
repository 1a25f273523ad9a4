/*
 * Stand-in for the designer shell's repository manager (the designer, a host, is not part of this
 * tree). The designer keeps the repository session the user logged in to; design-time code (the
 * WSDL and EJB code generators, the connector codelets) asks it for that session. Here the session
 * is the one set with setActiveRepository (none at first), or a designer session opened on a set
 * of installed APIs with openSession, which serves getAPI by system id and refuses other calls.
 */
package com.cyvonor.guirepositorymanager;

import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class GUIRepositoryManager {

    private static Repository activeRepository;

    /**
     * The designer's repository session, or null when the user is not logged in.
     */
    public static synchronized Repository getActiveRepository() throws GUIRepositoryManagerException {
        return activeRepository;
    }

    public static synchronized void setActiveRepository(Repository repository) {
        activeRepository = repository;
    }

    /**
     * Opens a designer session whose repository holds the given APIs, and makes it the active one.
     */
    public static Repository openSession(API[] apis) {
        final Map installed = new HashMap();
        for (int i = 0; i < apis.length; i++) {
            installed.put(apis[i].getSystemID(), apis[i]);
        }
        Repository session = (Repository) Proxy.newProxyInstance(Repository.class.getClassLoader(),
                new Class[] {Repository.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("getAPI")) {
                            API api = (API) installed.get(args[0]);
                            if (api == null) {
                                throw new RepositoryException("API " + args[0] + " is not installed");
                            }
                            return api;
                        }
                        if (m.getName().equals("toString") && args == null) {
                            return "designer session " + installed.keySet();
                        }
                        throw new UnsupportedOperationException("designer session stand-in: " + m.getName());
                    }
                });
        setActiveRepository(session);
        return session;
    }
}
