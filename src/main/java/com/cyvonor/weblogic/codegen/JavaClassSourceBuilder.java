/*
 * Collects Java source lines into a tree of nested Vectors and writes them indented to a
 * PrintWriter. Calls to openBlock and closeBlock must be paired. Each open pushes the enclosing
 * block onto a stack and starts a child block led by the opening line; each close appends the
 * closing line and returns to the parent. persist prints the tree, and close only closes the
 * writer, so persist has to come first.
 */
package com.cyvonor.weblogic.codegen;

import org.apache.log4j.Logger;

import java.io.PrintWriter;
import java.util.Stack;
import java.util.Vector;

public class JavaClassSourceBuilder {

    private PrintWriter pw;
    private Vector model;
    private Stack stack;
    private Vector currentBlock;

    private Logger logger = Logger.getLogger("STC.eWay.Weblogic." + this.getClass().getName());

    public static final String WL_C_TABCHAR = "    ";

    public JavaClassSourceBuilder(PrintWriter pw) {

        this.model = new Vector();
        this.stack = new Stack();
        this.currentBlock = model;
        stack.push(model);
        this.pw = pw;

    }

    public void openBlock(String line) {

        stack.push(currentBlock);
        Vector block = new Vector();
        block.add(line);
        currentBlock.add(block);
        currentBlock = block;

    }

    public void closeBlock(String line) {

        currentBlock.add(line);
        currentBlock.trimToSize();
        currentBlock = (Vector)stack.pop();

    }

    public void add(String line) {

        currentBlock.add(line);

    }

    public void persist() throws Exception {

        // printout the model
        for(int i=0;i<model.size(); i++) {
            if(model.elementAt(i) instanceof Vector) printBlock((Vector)model.elementAt(i), 0);
            else {
                pw.println(padLine((String)model.elementAt(i), 0));
            }
        }

    }

    public void close() throws Exception {

        pw.close();

    }

    private void printBlock(Vector m, int l) {

        int level = l;

        for(int i=0;i<m.size(); i++) {
            if(m.elementAt(i) instanceof Vector) printBlock((Vector)m.elementAt(i), level + 1);
            else {
                // Opening and closing lines sit at the block's level and the lines between sit one
                // level deeper. For example, openBlock("class A {"), add("int x;"),
                // closeBlock("}") prints the field indented by four spaces. A nested block starts
                // at level + 1.
                if((i == 0) || (i == m.size()-1)) pw.println(padLine((String)m.elementAt(i), level));
                else pw.println(padLine((String)m.elementAt(i), level+1));
            }
        }

    }

    /**
     * Prepends one four-space unit per level; at level 0 the line comes back unchanged.
     */
    private String padLine(String line, int tabCount) {

        String retLine = line;
        for(int i=0; i<tabCount; i++) {
            retLine = WL_C_TABCHAR + retLine;
        }
        return retLine;

    }

}
