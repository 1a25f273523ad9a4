/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * A small working RCS archive: revisions on the trunk and on branches, symbols (tags and branch
 * names), locks, and reading and writing RCS ",v" files. As in RCS, the file holds the full text
 * of the trunk head, reverse deltas for older trunk revisions and forward deltas on branches.
 */
package org.apache.commons.jrcs.rcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.jrcs.diff.PatchFailedException;

public class Archive {

    private static final String ENCODING = "UTF-8";

    /** Every revision by number. */
    final TreeMap nodes = new TreeMap();
    /** Symbol name to Version, in file order. */
    protected final Map symbols = new LinkedHashMap();
    protected String fileName;
    protected String desc = "";

    protected Archive() {
    }

    public Archive(Object[] text, String desc) {
        this(text, desc, null);
    }

    /** A new archive whose first revision (1.1 unless vernum is given) holds text. */
    public Archive(Object[] text, String desc, Version vernum) {
        Version v = vernum == null ? new Version("1.1") : vernum;
        if (!v.isRevision() || !v.isTrunk()) {
            throw new InvalidVersionNumberException("first revision must be on the trunk: " + v);
        }
        this.desc = desc == null ? "" : desc;
        Node n = newNode(v, null);
        n.text = text == null ? new Object[0] : text;
    }

    public Archive(String fname) throws ParseException, FileNotFoundException {
        load(fname);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void addSymbol(String name, Version version) {
        symbols.put(name, version);
    }

    /** The newest revision of the trunk. */
    public Node getHead() {
        Node head = null;
        Iterator i = nodes.values().iterator();
        while (i.hasNext()) {
            Node n = (Node) i.next();
            if (n.version.isTrunk()) {
                head = n;
            }
        }
        return head;
    }

    /** The node of exactly this revision number, or null. */
    public Node getNode(Version v) {
        return v == null ? null : (Node) nodes.get(v);
    }

    /** Creates a revision node with this number and joins it to the archive. */
    public Node newNode(Version v, Node prev) {
        if (!v.isRevision()) {
            throw new InvalidVersionNumberException(v + " is not a revision number");
        }
        Node n = v.isTrunk() ? new Node(v) : new BranchNode(v);
        n.text = new Object[0];
        putNode(n);
        return n;
    }

    void putNode(Node n) {
        if (nodes.get(n.version) == n) {
            return;
        }
        try {
            resolveAll();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
        n.archive = this;
        nodes.put(n.version, n);
    }

    /** The trunk head. */
    public Version getRevisionVersion() {
        Node head = getHead();
        return head == null ? null : head.version;
    }

    public Version getRevisionVersion(String v) {
        return getRevisionVersion(new Version(v));
    }

    /**
     * For a revision number, that revision if it exists; for a branch number (1 for the trunk,
     * 1.3.2 for a branch) its newest revision. Null when there is none.
     */
    public Version getRevisionVersion(Version v) {
        if (v == null) {
            return getRevisionVersion();
        }
        if (v.isRevision()) {
            return nodes.containsKey(v) ? v : null;
        }
        Version latest = null;
        Iterator i = nodes.keySet().iterator();
        while (i.hasNext()) {
            Version n = (Version) i.next();
            if (v.isBranchOf(n)) {
                latest = n;
            }
        }
        return latest;
    }

    public Object[] getRevision() throws InvalidFileFormatException, PatchFailedException {
        return getRevision(getRevisionVersion());
    }

    /** The text of a revision, one element per line. */
    public Object[] getRevision(Version v) throws InvalidFileFormatException, PatchFailedException {
        Node n = getNode(getRevisionVersion(v));
        if (n == null) {
            throw new NodeNotFoundException("no revision " + v);
        }
        return text(n).clone();
    }

    public Version addRevision(Object[] text, String log)
        throws InvalidFileFormatException, PatchFailedException {
        return addRevision(text, null, log);
    }

    /**
     * Adds a revision. v may be null (after the trunk head), a branch number (after the newest
     * revision of that branch), an existing revision (after the newest revision of its branch) or
     * a new revision number greater than the newest of its branch. Returns the new number.
     */
    public Version addRevision(Object[] text, Version v, String log)
        throws InvalidFileFormatException, PatchFailedException {
        Version nv;
        if (v == null) {
            nv = getRevisionVersion().next();
        } else if (!v.isRevision()) {
            Version latest = getRevisionVersion(v);
            nv = latest == null ? v.newBranch(1) : latest.next();
        } else if (nodes.containsKey(v)) {
            nv = getRevisionVersion(v.getBranchPoint()).next();
        } else {
            Version latest = getRevisionVersion(v.getBranchPoint());
            if (latest != null && !v.isGreaterThan(latest)) {
                throw new InvalidVersionNumberException(v + " is not after " + latest);
            }
            nv = v;
        }
        if (nv.isBranch() && !nodes.containsKey(nv.getBranchPoint().getBranchPoint())) {
            throw new InvalidVersionNumberException("no revision " + nv.getBranchPoint().getBranchPoint()
                + " to branch from");
        }
        resolveAll();
        Node n = newNode(nv, null);
        n.text = text == null ? new Object[0] : text;
        n.setLog(log);
        return nv;
    }

    /** The next revision in RCS order: older on the trunk, newer on a branch. */
    Node rcsNext(Node node) {
        Version v = node.version;
        if (v.isTrunk()) {
            Node prev = null;
            Iterator i = nodes.headMap(v).values().iterator();
            while (i.hasNext()) {
                Node n = (Node) i.next();
                if (n.version.isTrunk()) {
                    prev = n;
                }
            }
            return prev;
        }
        Iterator i = nodes.tailMap(v, false).values().iterator();
        while (i.hasNext()) {
            Node n = (Node) i.next();
            if (v.getBranchPoint().isBranchOf(n.version)) {
                return n;
            }
        }
        return null;
    }

    /** The revision whose text a revision's delta is written against; null for the trunk head. */
    private Node deltaBase(Node node) {
        Version v = node.version;
        if (v.isTrunk()) {
            Iterator i = nodes.tailMap(v, false).values().iterator();
            while (i.hasNext()) {
                Node n = (Node) i.next();
                if (n.version.isTrunk()) {
                    return n;
                }
            }
            return null;
        }
        Node prev = null;
        Iterator i = nodes.headMap(v).values().iterator();
        while (i.hasNext()) {
            Node n = (Node) i.next();
            if (v.getBranchPoint().isBranchOf(n.version)) {
                prev = n;
            }
        }
        return prev != null ? prev : getNode(v.getBranchPoint().getBranchPoint());
    }

    private Object[] text(Node n) throws InvalidFileFormatException, PatchFailedException {
        if (n.text == null) {
            if (n.delta == null) {
                throw new InvalidFileFormatException("revision " + n.version + " has no text");
            }
            Node base = deltaBase(n);
            n.text = base == null ? lines(n.delta) : applyDelta(text(base), n.delta);
            n.delta = null;
        }
        return n.text;
    }

    private void resolveAll() throws InvalidFileFormatException, PatchFailedException {
        Iterator i = nodes.values().iterator();
        while (i.hasNext()) {
            text((Node) i.next());
        }
    }

    public void save() throws IOException {
        save(fileName);
    }

    public void save(String path) throws IOException {
        if (path == null) {
            throw new IOException("archive has no file name");
        }
        String s;
        try {
            s = toRCSString();
        } catch (Exception e) {
            throw new IOException("could not write " + path + ": " + e.getMessage());
        }
        Writer w = new OutputStreamWriter(new FileOutputStream(path), ENCODING);
        try {
            w.write(s);
        } finally {
            w.close();
        }
        fileName = path;
    }

    /** The archive in RCS file format. */
    public String toRCSString() throws InvalidFileFormatException, PatchFailedException {
        resolveAll();
        StringBuffer sb = new StringBuffer();
        sb.append("head\t").append(getRevisionVersion()).append(";\naccess;\nsymbols");
        Iterator i = symbols.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            sb.append("\n\t").append(e.getKey()).append(':').append(e.getValue());
        }
        sb.append(";\nlocks");
        i = nodes.values().iterator();
        while (i.hasNext()) {
            Node n = (Node) i.next();
            if (n.locker.length() > 0) {
                sb.append("\n\t").append(n.locker).append(':').append(n.version);
            }
        }
        // The access list is always written empty, locking is always strict and the comment leader
        // is fixed, and parse keeps only symbols and locks from the admin section, so a loaded
        // file loses its access list, comment leader and expand mode when saved again; JRCS keeps
        // these fields and writes them back.
        sb.append("; strict;\ncomment\t@# @;\n\n");
        SimpleDateFormat df = dateFormat();
        List order = revisionOrder();
        for (i = order.iterator(); i.hasNext();) {
            Node n = (Node) i.next();
            sb.append('\n').append(n.version).append("\ndate\t").append(df.format(n.date));
            sb.append(";\tauthor ").append(n.author).append(";\tstate ").append(n.state);
            sb.append(";\nbranches");
            Iterator b = n.getBranches().values().iterator();
            while (b.hasNext()) {
                sb.append("\n\t").append(((Node) b.next()).version);
            }
            Node next = n.getRCSNext();
            sb.append(";\nnext\t").append(next == null ? "" : next.version.toString()).append(";\n");
        }
        sb.append("\n\ndesc\n").append(quote(desc)).append('\n');
        for (i = order.iterator(); i.hasNext();) {
            Node n = (Node) i.next();
            Node base = deltaBase(n);
            String t = base == null ? join(n.text) : makeDelta(base.text, n.text);
            sb.append("\n\n").append(n.version).append("\nlog\n").append(quote(n.log));
            sb.append("\ntext\n").append(quote(t)).append('\n');
        }
        return sb.toString();
    }

    /** Trunk from head down, each trunk revision followed by its branches. */
    private List revisionOrder() {
        List order = new ArrayList();
        for (Node n = getHead(); n != null; n = n.getRCSNext()) {
            order.add(n);
        }
        for (int k = 0; k < order.size(); k++) {
            Iterator b = ((Node) order.get(k)).getBranches().values().iterator();
            while (b.hasNext()) {
                for (Node n = (Node) b.next(); n != null; n = n.getRCSNext()) {
                    order.add(n);
                }
            }
        }
        return order;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df;
    }

    private static String quote(String s) {
        StringBuffer sb = new StringBuffer("@");
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            sb.append(c);
            if (c == '@') {
                sb.append('@');
            }
        }
        return sb.append('@').toString();
    }

    private static String join(Object[] text) {
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < text.length; k++) {
            sb.append(text[k]).append('\n');
        }
        return sb.toString();
    }

    private static Object[] lines(String s) {
        List l = new ArrayList();
        int start = 0;
        for (int k = s.indexOf('\n'); k >= 0; k = s.indexOf('\n', start)) {
            l.add(s.substring(start, k));
            start = k + 1;
        }
        if (start < s.length()) {
            l.add(s.substring(start));
        }
        return l.toArray();
    }

    /** An RCS edit script that turns from into to: one delete and one add around the common ends. */
    static String makeDelta(Object[] from, Object[] to) {
        // JRCS builds the script with its Diff algorithm and can emit several small hunks, but
        // here everything between the common prefix and suffix is replaced at once: from A B C D E
        // to X B C D Y gives p=0 and s=0, so the script is "d1 5" followed by "a5 5" and all five
        // new lines.
        int p = 0;
        while (p < from.length && p < to.length && from[p].equals(to[p])) {
            p++;
        }
        int s = 0;
        while (s < from.length - p && s < to.length - p
               && from[from.length - 1 - s].equals(to[to.length - 1 - s])) {
            s++;
        }
        StringBuffer sb = new StringBuffer();
        int del = from.length - p - s;
        int add = to.length - p - s;
        if (del > 0) {
            sb.append('d').append(p + 1).append(' ').append(del).append('\n');
        }
        if (add > 0) {
            sb.append('a').append(from.length - s).append(' ').append(add).append('\n');
            for (int k = p; k < p + add; k++) {
                sb.append(to[k]).append('\n');
            }
        }
        return sb.toString();
    }

    /** Applies an RCS edit script ("dL N" and "aL N" commands, in source line numbers). */
    static Object[] applyDelta(Object[] src, String delta) throws PatchFailedException {
        Object[] cmd = lines(delta);
        List out = new ArrayList();
        int cur = 0;
        for (int k = 0; k < cmd.length; k++) {
            String c = (String) cmd[k];
            int sp = c.indexOf(' ');
            int line;
            int count;
            try {
                line = Integer.parseInt(c.substring(1, sp));
                count = Integer.parseInt(c.substring(sp + 1));
            } catch (RuntimeException e) {
                throw new PatchFailedException("bad edit command: " + c);
            }
            int upTo = c.charAt(0) == 'd' ? line - 1 : line;
            if (upTo < cur || upTo > src.length || (c.charAt(0) != 'd' && c.charAt(0) != 'a')) {
                throw new PatchFailedException("edit command does not fit the text: " + c);
            }
            while (cur < upTo) {
                out.add(src[cur++]);
            }
            if (c.charAt(0) == 'd') {
                cur += count;
                if (cur > src.length) {
                    throw new PatchFailedException("edit command does not fit the text: " + c);
                }
            } else {
                if (k + count >= cmd.length) {
                    throw new PatchFailedException("edit command lacks its lines: " + c);
                }
                for (int j = 0; j < count; j++) {
                    out.add(cmd[++k]);
                }
            }
        }
        while (cur < src.length) {
            out.add(src[cur++]);
        }
        return out.toArray();
    }

    /** Reads an RCS file. */
    protected void load(String path) throws ParseException, FileNotFoundException {
        String s;
        try {
            InputStream in = new FileInputStream(path);
            try {
                s = new String(in.readAllBytes(), ENCODING);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new ParseException("cannot read " + path + ": " + e.getMessage());
        }
        fileName = path;
        List toks = new ArrayList();
        tokenize(s, toks, path);
        try {
            parse(toks);
        } catch (RuntimeException e) {
            throw new ParseException(path + ": " + e.getMessage());
        }
    }

    /** Strings (@...@) are kept as StringBuffers, every other token as a String. */
    private static void tokenize(String s, List toks, String path) throws ParseException {
        int k = 0;
        int n = s.length();
        while (k < n) {
            char c = s.charAt(k);
            if (Character.isWhitespace(c)) {
                k++;
            } else if (c == '@') {
                StringBuffer sb = new StringBuffer();
                k++;
                while (true) {
                    if (k >= n) {
                        throw new ParseException(path + ": unterminated string");
                    }
                    c = s.charAt(k++);
                    if (c == '@') {
                        if (k < n && s.charAt(k) == '@') {
                            k++;
                        } else {
                            break;
                        }
                    }
                    sb.append(c);
                }
                toks.add(sb);
            } else if (c == ';' || c == ':') {
                toks.add(String.valueOf(c));
                k++;
            } else {
                int start = k;
                while (k < n && !Character.isWhitespace(s.charAt(k)) && ";:@".indexOf(s.charAt(k)) < 0) {
                    k++;
                }
                toks.add(s.substring(start, k));
            }
        }
    }

    private static boolean isNum(Object t) {
        return t instanceof String && ((String) t).length() > 0 && Character.isDigit(((String) t).charAt(0));
    }

    private void parse(List t) throws ParseException {
        int k = 0;
        // admin section: phrases "key values ;"
        while (k < t.size() && !isNum(t.get(k)) && !"desc".equals(t.get(k))) {
            String key = (String) t.get(k++);
            List vals = new ArrayList();
            while (!";".equals(t.get(k))) {
                vals.add(t.get(k++));
            }
            k++;
            if (key.equals("symbols") || key.equals("locks")) {
                for (int j = 0; j + 2 < vals.size(); j += 3) {
                    String name = (String) vals.get(j);
                    Version v = new Version((String) vals.get(j + 2));
                    if (key.equals("symbols")) {
                        symbols.put(name, v);
                    } else {
                        pendingLocks.put(v, name);
                    }
                }
            }
        }
        // delta section: revision number, then phrases
        SimpleDateFormat df = dateFormat();
        // The branches and next phrases of each delta are read but not stored, and the tree is
        // rebuilt from revision numbers alone through rcsNext and deltaBase, unlike JRCS, which
        // links its nodes as those phrases say.
        while (isNum(t.get(k))) {
            Version v = new Version((String) t.get(k++));
            Node n = v.isTrunk() ? new Node(v) : new BranchNode(v);
            n.archive = this;
            n.text = null;
            while (!isNum(t.get(k)) && !"desc".equals(t.get(k))) {
                String key = (String) t.get(k++);
                List vals = new ArrayList();
                while (!";".equals(t.get(k))) {
                    vals.add(t.get(k++));
                }
                k++;
                StringBuffer val = new StringBuffer();
                for (int j = 0; j < vals.size(); j++) {
                    val.append(j > 0 ? " " : "").append(vals.get(j));
                }
                if (key.equals("date")) {
                    try {
                        n.date = df.parse(val.toString());
                    } catch (java.text.ParseException e) {
                        throw new ParseException("bad date " + val);
                    }
                } else if (key.equals("author")) {
                    n.author = val.toString();
                } else if (key.equals("state")) {
                    n.state = val.toString();
                }
            }
            String locker = (String) pendingLocks.get(v);
            n.locker = locker == null ? "" : locker;
            nodes.put(v, n);
        }
        // description, then a log and a text per revision
        k++;
        desc = t.get(k++).toString();
        while (k < t.size()) {
            Node n = getNode(new Version((String) t.get(k++)));
            if (n == null) {
                throw new ParseException("text for an unknown revision " + t.get(k - 1));
            }
            while (k < t.size() && !isNum(t.get(k))) {
                String key = (String) t.get(k++);
                Object val = t.get(k++);
                if (key.equals("log")) {
                    n.log = val.toString();
                } else if (key.equals("text")) {
                    n.delta = val.toString();
                }
            }
        }
        pendingLocks.clear();
    }

    private final Map pendingLocks = new TreeMap();
}
