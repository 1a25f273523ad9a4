/*
 * Stand-in for the servlet container's realm, org.apache.catalina.realm.JNDIRealm as the repository
 * server's container had it: RepositoryServlet recognises the realm by this class name and calls
 * getUsers(String) by reflection (getJNDIUsers); Tomcat's own JNDIRealm has no such method. Here
 * the realm's users come from a properties file, one "name=password,role,..." a line, and the
 * realm is also the Jetty login service that checks the HTTP Basic credentials of the pages the
 * web.xml protects.
 */
package org.apache.catalina.realm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

public class JNDIRealm extends AbstractLoginService {

    private final Properties users = new Properties();

    public JNDIRealm(String name, InputStream usersFile) throws IOException {
        setName(name);
        users.load(usersFile);
    }

    /** The names of all users of the realm (the asking user's id is not needed here). */
    public Set getUsers(String userID) {
        return new TreeSet(users.stringPropertyNames());
    }

    protected UserPrincipal loadUserInfo(String name) {
        String entry = users.getProperty(name);
        if (entry == null) {
            return null;
        }
        return new UserPrincipal(name, Credential.getCredential(entry.split(",")[0].trim()));
    }

    protected String[] loadRoleInfo(UserPrincipal user) {
        String[] fields = users.getProperty(user.getName(), "").split(",");
        String[] roles = new String[fields.length - 1];
        for (int i = 1; i < fields.length; i++) {
            roles[i - 1] = fields[i].trim();
        }
        return roles;
    }
}
