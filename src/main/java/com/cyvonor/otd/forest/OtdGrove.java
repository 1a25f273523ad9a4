package com.cyvonor.otd.forest;

/**
 * The trees of an OTD together with the Java package and name they are generated under.
 */
public class OtdGrove implements java.io.Serializable {
    private final String packageName;
    private final String javaName;
    private final OtdWoodList trees = new OtdWoodList();

    public OtdGrove(String packageName, String javaName) {
        this.packageName = packageName;
        this.javaName = javaName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getJavaName() {
        return javaName;
    }

    public void addTree(OtdTree tree) {
        trees.add(tree);
    }

    /**
     * The first tree, or null when the grove has none.
     */
    public OtdTree getFirstTree() {
        return trees.isEmpty() ? null : (OtdTree) trees.get(0);
    }

    /**
     * The tree whose root element has that name, or null.
     */
    public OtdTree getTopTree(String name) {
        // A linear search; when trees share a name the first one wins, and a null name never
        // matches.
        for (int i = 0; i < trees.size(); i++) {
            OtdTree tree = (OtdTree) trees.get(i);
            if (tree.getName().equals(name)) {
                return tree;
            }
        }
        return null;
    }
}
