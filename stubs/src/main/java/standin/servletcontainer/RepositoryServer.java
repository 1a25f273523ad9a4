/*
 * Stand-in for the servlet container set-up of the repository server (the host that ran
 * RepositoryServlet). It does what that container and its installer did, and no more:
 *  - installs the repository folder: writes its port into data/objects/SBYN00.properties and the
 *    configuration file that web.xml's init-parameter names (name=folder, the name being the
 *    repository's Name);
 *  - runs the web application <folder>/server/webapps/repository (its WEB-INF/web.xml) in Jetty as
 *    context /repository, on localhost only;
 *  - gives it the container's resources (Globals.RESOURCES_ATTR: a FileDirContext over the web
 *    application's folder) and realm ("org.apache.catalina.realm": the JNDIRealm stand-in, users
 *    from a file), which also checks the HTTP Basic logins;
 *  - answers the login page Authenticate.jsp that the server's security manager asks (the
 *    container has checked the credentials and the role before the page is reached).
 *
 * java standin.servletcontainer.RepositoryServer FOLDER PORT [USERS_FILE]
 */
package standin.servletcontainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Globals;
import org.apache.catalina.realm.JNDIRealm;
import org.apache.naming.resources.FileDirContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class RepositoryServer {

    public static final String CONTEXT_PATH = "/repository";

    private final Server server;
    private final String name;

    private RepositoryServer(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    /** The repository's name, the last part of its URL http://localhost:PORT/NAME. */
    public String getName() {
        return name;
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Starts the server over a repository folder. Port 0 takes a free port. Users null takes the
     * stand-in's own users file.
     */
    public static RepositoryServer start(File folder, int port, InputStream users) throws Exception {
        folder = folder.getCanonicalFile();
        File webapp = new File(folder, "server/webapps/repository");
        if (!new File(webapp, "WEB-INF/web.xml").isFile()) {
            throw new IOException("No web application in " + webapp);
        }
        if (users == null) {
            users = RepositoryServer.class.getResourceAsStream("users.properties");
        }
        JNDIRealm realm;
        try {
            realm = new JNDIRealm("Repository", users);
        } finally {
            users.close();
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binds to localhost only; a Tomcat connector with no address set listens on all
        // addresses.
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        connector.open();

        // installer: the repository's port and the servlet's configuration file
        File sbyn = new File(folder, "data/objects/SBYN00.properties");
        String text = new String(Files.readAllBytes(sbyn.toPath()), StandardCharsets.ISO_8859_1);
        text = text.replaceFirst("(?m)^port=.*$", "port=" + connector.getLocalPort());
        Files.write(sbyn.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(sbyn)) {
            settings.load(in);
        }
        String name = settings.getProperty("Name");
        Properties config = new Properties();
        config.setProperty(name, folder.getPath());
        try (OutputStream out = new FileOutputStream(new File(webapp, "WEB-INF/repository.properties"))) {
            config.store(out, "Repositories served: name=folder");
        }

        WebAppContext context = new WebAppContext();
        context.setContextPath(CONTEXT_PATH);
        context.setResourceBase(webapp.getPath());
        context.setDefaultsDescriptor(null);
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        FileDirContext resources = new FileDirContext();
        resources.setDocBase(webapp.getPath());
        context.addEventListener(new ServletContextListener() {
            public void contextInitialized(ServletContextEvent event) {
                event.getServletContext().setAttribute(Globals.RESOURCES_ATTR, resources);
                event.getServletContext().setAttribute("org.apache.catalina.realm", realm);
            }

            public void contextDestroyed(ServletContextEvent event) {
            }
        });
        context.getSecurityHandler().setLoginService(realm);
        // A fixed reply stands in for Authenticate.jsp; Tomcat would compile and run the page
        // itself.
        context.addServlet(new ServletHolder(new LoginPage()), "/Authenticate.jsp");
        server.setHandler(context);
        server.start();
        return new RepositoryServer(server, name);
    }

    /** Authenticate.jsp: reached only with credentials the realm accepts, for the role "all". */
    static class LoginPage extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.setContentType("text/plain");
            resp.getWriter().println("Authenticated " + req.getRemoteUser());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: RepositoryServer FOLDER PORT [USERS_FILE]");
            System.exit(1);
        }
        InputStream users = args.length > 2 ? new FileInputStream(args[2]) : null;
        RepositoryServer rs = start(new File(args[0]), Integer.parseInt(args[1]), users);
        System.out.println("Repository server: http://localhost:" + rs.getPort() + "/" + rs.getName());
        rs.server.join();
    }
}
