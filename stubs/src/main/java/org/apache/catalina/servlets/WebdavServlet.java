/*
 * Stand-in for Tomcat 5.0's org.apache.catalina.servlets.WebdavServlet, which no registry serves
 * with the DefaultServlet.getResources() API that RepositoryServlet extends. It is the served
 * DefaultServlet (GET, HEAD, PUT, DELETE over the context's resources) plus the WebDAV methods the
 * repository's own client (DAVFileManager through slide's WebdavResource) sends: PROPFIND (depth 0
 * or 1, the basic properties), MKCOL and MOVE. Written from those callers; no locking, no COPY,
 * no PROPPATCH. MKCOL of an existing collection answers 201, since the client creates every
 * ancestor of a path before each PUT; a collection's href has no trailing '/', since the client
 * takes a child's name from the href's last segment.
 */
package org.apache.catalina.servlets;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.naming.resources.Resource;
import org.apache.naming.resources.ResourceAttributes;

public class WebdavServlet extends DefaultServlet {

    private static final int SC_MULTI_STATUS = 207;

    protected void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String method = req.getMethod();
        if (method.equals("PROPFIND")) {
            doPropfind(req, resp);
        } else if (method.equals("MKCOL")) {
            doMkcol(req, resp);
        } else if (method.equals("MOVE")) {
            doMove(req, resp);
        } else {
            super.service(req, resp);
        }
    }

    /**
     * The request body is never read, so every PROPFIND gets the same basic property set, whereas
     * Tomcat parses the body for prop, propname or allprop requests.
     */
    protected void doPropfind(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = getRelativePath(req);
        DirContext resources = getResources();
        Object object;
        try {
            object = resources.lookup(path);
        } catch (NamingException e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, req.getRequestURI());
            return;
        }
        resp.setStatus(SC_MULTI_STATUS);
        resp.setContentType("text/xml; charset=UTF-8");
        Writer out = resp.getWriter();
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
        writeResponse(out, req.getContextPath(), path, resources);
        // Any Depth other than "0", a missing header included, lists only the direct children
        // here; Tomcat treats a missing or "infinity" Depth as its maximum depth (three levels by
        // default) and descends that far.
        if (object instanceof DirContext && !"0".equals(req.getHeader("Depth"))) {
            try {
                NamingEnumeration children = resources.list(path);
                String base = path.endsWith("/") ? path : path + "/";
                while (children.hasMoreElements()) {
                    writeResponse(out, req.getContextPath(),
                            base + ((NameClassPair) children.nextElement()).getName(), resources);
                }
            } catch (NamingException e) {
                // listed what could be read
            }
        }
        out.write("</D:multistatus>\n");
        out.flush();
    }

    private void writeResponse(Writer out, String contextPath, String path, DirContext resources)
            throws IOException {
        boolean collection;
        ResourceAttributes attrs;
        try {
            collection = resources.lookup(path) instanceof DirContext;
            Attributes a = resources.getAttributes(path);
            attrs = (a instanceof ResourceAttributes) ? (ResourceAttributes) a : new ResourceAttributes(a);
        } catch (NamingException e) {
            return;
        }
        // without a trailing '/': the client takes a child's name from the href's last segment
        String href = contextPath + (path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        name = name.substring(name.lastIndexOf('/') + 1);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        out.write("<D:response><D:href>" + escape(rewriteUrl(href)) + "</D:href><D:propstat><D:prop>");
        out.write("<D:displayname>" + escape(name) + "</D:displayname>");
        out.write("<D:getlastmodified>" + http.format(new Date(attrs.getLastModified()))
                + "</D:getlastmodified>");
        if (collection) {
            out.write("<D:resourcetype><D:collection/></D:resourcetype>");
        } else {
            out.write("<D:resourcetype/><D:getcontentlength>" + attrs.getContentLength()
                    + "</D:getcontentlength>");
            String type = getServletContext().getMimeType(name);
            out.write("<D:getcontenttype>" + (type == null ? "application/octet-stream" : type)
                    + "</D:getcontenttype>");
        }
        out.write("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    protected void doMkcol(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (readOnly) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String path = getRelativePath(req);
        DirContext resources = getResources();
        Object existing = null;
        try {
            existing = resources.lookup(path);
        } catch (NamingException e) {
            // not there yet
        }
        if (existing instanceof DirContext) {
            resp.setStatus(HttpServletResponse.SC_CREATED);
            return;
        }
        if (existing != null) {
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        try {
            resources.createSubcontext(path);
            resp.setStatus(HttpServletResponse.SC_CREATED);
        } catch (Exception e) {
            resp.sendError(HttpServletResponse.SC_CONFLICT);
        }
    }

    protected void doMove(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (readOnly) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String path = getRelativePath(req);
        String destination = req.getHeader("Destination");
        if (destination == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String target;
        try {
            target = URI.create(destination).getPath();
        } catch (IllegalArgumentException e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        String prefix = req.getContextPath() + (req.getPathInfo() != null ? req.getServletPath() : "");
        if (!target.startsWith(prefix)) {
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY);
            return;
        }
        target = normalize(target.substring(prefix.length()));
        DirContext resources = getResources();
        Object source;
        try {
            source = resources.lookup(path);
        } catch (NamingException e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Only a plain resource can be moved here, and moving a collection answers 403, while
        // Tomcat moves a collection by copying its whole content to the target and then deleting
        // the source.
        if (!(source instanceof Resource)) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        boolean existed = false;
        try {
            existed = resources.lookup(target) != null;
        } catch (NamingException e) {
            // new target
        }
        if (existed && "F".equals(req.getHeader("Overwrite"))) {
            resp.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
            return;
        }
        try {
            resources.rebind(target, source);
            resources.unbind(path);
        } catch (NamingException e) {
            resp.sendError(HttpServletResponse.SC_CONFLICT);
            return;
        }
        resp.setStatus(existed ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
    }
}
