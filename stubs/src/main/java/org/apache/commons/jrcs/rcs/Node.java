/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * One revision of an RCS archive: its number, date, author, state, log, lock and text. Trunk
 * revisions are Nodes, revisions on branches are BranchNodes. The links between revisions
 * (getRCSNext, getBranches) follow from the revision numbers held by the archive.
 */
package org.apache.commons.jrcs.rcs;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Node {

    protected final Version version;
    protected Archive archive;
    protected Date date = new Date();
    protected String author = System.getProperty("user.name", "");
    protected String state = "Exp";
    protected String log = "";
    protected String locker = "";
    /** The full text, or null while only the delta read from the file is known. */
    Object[] text;
    /** The edit script read from the file, applied to the base revision's text on demand. */
    String delta;

    protected Node(Version version) {
        this.version = version;
    }

    public Version getVersion() {
        return version;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log == null ? "" : log;
    }

    /** The user holding the lock on this revision, or "" when it is not locked. */
    public String getLocker() {
        return locker;
    }

    public void setLocker(String user) {
        this.locker = user == null ? "" : user;
    }

    /**
     * The revision after this one in RCS order: on the trunk the next older revision, on a branch
     * the next newer revision of the same branch.
     */
    public Node getRCSNext() {
        return archive == null ? null : archive.rcsNext(this);
    }

    /** Joins n to this node's archive, where its number places it. */
    public void setRCSNext(Node n) {
        // With no archive or a null n this does nothing. Otherwise n is placed by its number
        // rather than linked after this node, where JRCS stores n as this node's next.
        if (archive != null && n != null) {
            archive.putNode(n);
        }
    }

    /** The first revision of each branch that forks from this revision, by branch number. */
    public Map getBranches() {
        Map map = new TreeMap();
        if (archive != null) {
            Iterator i = archive.nodes.values().iterator();
            while (i.hasNext()) {
                Node n = (Node) i.next();
                Version b = n.version.getBranchPoint();
                if (n.version.size() == version.size() + 2 && version.isBranchOf(b)
                        && !map.containsKey(b)) {
                    map.put(b, n);
                }
            }
        }
        return map;
    }

    /** The number of the first revision of a new branch from this revision, e.g. 1.3 gives 1.3.1.1. */
    public Version newBranchVersion() {
        int last = 0;
        Iterator i = getBranches().keySet().iterator();
        while (i.hasNext()) {
            int[] n = ((Version) i.next()).getNumbers();
            last = Math.max(last, n[n.length - 1]);
        }
        return version.newBranch(last + 1).newBranch(1);
    }

    public String toString() {
        return version.toString();
    }
}
