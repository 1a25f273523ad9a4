/*
 * Prints a configuration tree to standard output as indented text, one attribute per line. It is
 * built on the inherited DescendingVisitor: visit(IConfiguration) prints the top node and then
 * hands control to the superclass to descend. Each section visit prints its own fields and then
 * deepens the shared currentTab prefix while its children are visited. The type-specific parameter
 * visits let the superclass run first and then print their own defaults and values, so those lines
 * follow whatever the superclass emits for that parameter. traverse prints the attributes every
 * parameter has in common.
 */
package com.cyvonor.configuration.visitor;

import com.cyvonor.configuration.ICalendarSchedule;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IHeader;
import com.cyvonor.configuration.IMBoolean;
import com.cyvonor.configuration.IMCharacter;
import com.cyvonor.configuration.IMChoice;
import com.cyvonor.configuration.IMDate;
import com.cyvonor.configuration.IMNumber;
import com.cyvonor.configuration.IMObject;
import com.cyvonor.configuration.IMPath;
import com.cyvonor.configuration.IMString;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.IRange;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.ITimerSchedule;

import java.util.Iterator;

/**
 * simple visitor extends the descending visitor
 */
public class PrintingVisitor extends DescendingVisitor {

    /**
     * One indentation step of four spaces; nesting levels and detail lines are built by
     * concatenating this onto currentTab.
     */
    private String tab = "    ";
    /**
     * Indentation prefix for the current nesting depth, shared by every print in this class; only
     * visit(ISection) changes it, and it starts empty for the top level.
     */
    private String currentTab = "";
    
    public PrintingVisitor() {
        System.out.println(currentTab + "creating xyz");
    }

    @Override
    public void visit(IHeader h) {
        // A null header is skipped silently, as are null arguments in every other visit method
        // here.
        if (h == null) return;
        
        System.out.println(currentTab + "visiting header");

        h.getName();
        h.getCreationDate();
        h.getRevision();
        h.getUser();
        h.getDescription();
        h.getContextValidator();
    }
    
    @Override
    public void visit(IConfiguration c) throws Exception {
        if (c == null) return;
        
        System.out.println(currentTab + "\nvisiting top node");
        System.out.println(currentTab + "name:" + c.getName());
        System.out.println(currentTab + "displayName:" + c.getDisplayName());
        
        // Descent into the configuration's children is left to DescendingVisitor; nothing is
        // printed after it returns.
        super.visit(c);
    }

    @Override
    public void visit(ISection s) throws Exception {
        if (s == null) return;
        
        System.out.println(currentTab + "visiting section:" + s.getName());
        System.out.println(currentTab + tab + "diplayName: " + s.getDisplayName());
        System.out.println(currentTab + tab + "description: " + s.getDescription());
        System.out.println(currentTab + tab + "isEnabled: " + s.isEnabled());
        
        // The saved prefix is restored after the children are visited, so sibling sections print
        // at the same depth instead of drifting right. For example, at the top level currentTab is
        // empty; inside one section it is four spaces, so a parameter's name prints at 8 spaces
        // and its details at 12.
        String temp = currentTab;
        currentTab += tab;
        super.visit(s);
        currentTab = temp;
    }

    @Override
    public void visit(IMString s) throws Exception {
        if (s == null) return;

        super.visit(s);

        // The extra two tabs put type-specific lines at the same depth as the detail lines printed
        // in traverse.
        System.out.println(currentTab + tab + tab + "default:" + s.getDefault());
        System.out.println(currentTab + tab + tab + "value:" + s.getValue());
        
        //an encrypted string also shows its key
        if (s.isEncrypted())
            System.out.println(currentTab + tab + tab + "key:" + s.getKey());
    }
    
    @Override
    public void visit(IMNumber p) throws Exception {
        if (p == null) return;
        
        super.visit(p);
        
        //if p is an interval type
        if (p.getValue() instanceof IRange) {
            // The value is only treated as a range when its runtime type is IRange; other values
            // print nothing extra here.
            IRange range = (IRange) p.getValue();
            // print rather than println, so min and max are appended to the line the cursor is
            // already on rather than starting new lines.
            System.out.print(" min:" + range.getMin());
            System.out.print(" max:" + range.getMax());                
        }
        
        // The detail-line prefix is computed once because it is reused for the three lines below.
        String t = currentTab + tab + tab;
        System.out.println(t + "defaultMin:" + p.getDefaultMin());
        System.out.println(t + "defaultMax:" + p.getDefaultMax());
        System.out.println(t + "default:" + p.getDefault());
    }
    
    @Override
    public void visit(IMBoolean b) throws Exception {
        if (b == null) return;
        
        super.visit(b);

        System.out.println(currentTab + tab + tab + "default:" + b.getDefault());

    }

    /**
     * prints a value of the parameter
     */
    @Override
    public void visitValue(Object value, IParameter p) {
        // The value itself may be null and is still printed; only a null parameter suppresses the
        // line.
        if (p == null) return;
        
        // Appears at detail depth like the other per-parameter fields, relative to the current
        // section's indentation.
        System.out.println(currentTab + tab + tab + "value:" +value);
    }
    
    /**
     * prints the common attributes of a parameter, then descends into it
     */
    @Override
    protected void traverse(IParameter p) throws Exception {
        if (p == null) return;
        
        // The parameter name sits one tab in and every other attribute two tabs in, so each
        // parameter reads as a heading with its attributes below.
        System.out.println(currentTab + tab + "attribute name:" + p.getName());
        System.out.println(currentTab + tab + tab + "attribute displayName:" + p.getDisplayName());
        System.out.println(currentTab + tab + tab + "description:" + p.getDescription());
        System.out.println(currentTab + tab + tab +"type:" + p.getTypeAsString());
        System.out.println(currentTab + tab + tab +"isReadable:" + p.isReadable());
        System.out.println(currentTab + tab + tab +"isWritable:" + p.isWritable());
        System.out.println(currentTab + tab + tab +"isCollection:" + p.isCollection());
        System.out.println(currentTab + tab + tab +"isChoice:" + p.isChoice());
        System.out.println(currentTab + tab + tab +"isChoiceEditable:" + p.isChoiceEditable());
        System.out.println(currentTab + tab + tab +"isEnabled:" + p.isEnabled());
        
        // Relies on every parameter that reports isChoice also implementing IMChoice; otherwise
        // the cast below throws ClassCastException.
        if (p.isChoice()) {
            IMChoice c = (IMChoice) p;
            
            Iterator iterator = c.getChoiceCollection().iterator();
            System.out.println(currentTab + tab + tab + "Choice List:");
                      
            // Choices print one per line, a tab deeper than the "Choice List:" heading, using each
            // element's toString.
            while (iterator.hasNext())
                System.out.println(currentTab + tab + tab + tab + iterator.next());
        }
        
        p.getValueClass();
        // The common attributes print before the superclass continues, so they precede any
        // type-specific output for the same parameter.
        super.traverse(p);
    }
    
    @Override
    public void visit(IMPath p) throws Exception {
        if (p == null) return;
        
        // As in the other parameter visits, the superclass runs first and the path's default and
        // value are printed after it.
        super.visit(p);
        
        System.out.println(currentTab + tab + tab + "default:" + p.getDefault());
        System.out.println(currentTab + tab + tab + "value:" + p.getValue());
        
    }
    
    @Override
    public void visit(ITimerSchedule s) throws Exception {
        if (s == null) return;
        
        super.visit(s);
        
        // Both current and default delay and period are printed so the two can be compared line by
        // line.
        System.out.println(currentTab + tab + tab + "delay:" + s.getDelay());
        System.out.println(currentTab + tab + tab + "defaultDelay:" + s.getDefaultDelay());
        System.out.println(currentTab + tab + tab + "period:" + s.getPeriod());
        System.out.println(currentTab + tab + tab + "defaultPeriod:" + s.getDefaultPeriod());
    }

    @Override
    public void visit(ICalendarSchedule s) throws Exception {
        if (s == null) return;  
        
        super.visit(s);

        System.out.println(currentTab + tab+ tab+ "dayOfWeek:" + s.getDayOfWeek());                                                       
        System.out.println(currentTab + tab+ tab+ "defaultDayOfWeek:" + s.getDefaultDayOfWeek());                                                       
        System.out.println(currentTab + tab+ tab+ "Month:" + s.getMonth());                                                       
        System.out.println(currentTab + tab+ tab+ "DefaultMonth:" + s.getDefaultMonth());                                                       
        System.out.println(currentTab + tab+ tab+ "nthDayOfWeek:" + s.getNthDayOfWeek());                                                       
        System.out.println(currentTab + tab+ tab+ "defaultNthDayOfWeek:" + s.getDefaultNthDayOfWeek());                                                       
        System.out.println(currentTab + tab+ tab+ "nthDayOfMonth:" + s.getNthDayOfMonth());                                                       
        System.out.println(currentTab + tab+ tab+ "defaultNthDayOfMonth:" + s.getDefaultNthDayOfMonth());                                                       
        // The raw period and default period are passed through getPeriodType before printing
        // rather than printed directly.
        System.out.println(currentTab + tab+ tab+ "period:" + s.getPeriodType(s.getPeriod()));                                                       
        System.out.println(currentTab + tab+ tab+ "defaultPeriod:" + s.getPeriodType(s.getDefaultPeriod()));                                                       
        
    }
    
    @Override
    public void visit(IMCharacter c) throws Exception {
        if (c == null) return;

        super.visit(c);
        // Character parameters print their default and the default bounds, but no current value
        // here.
        System.out.println(currentTab + tab + tab + "default:" + c.getDefault());
        System.out.println(currentTab + tab + tab + "defaultMin:" + c.getDefaultMin());
        System.out.println(currentTab + tab + tab + "defaultMax:" + c.getDefaultMax());
    }

    
    @Override
    public void visit(IMObject o) throws Exception {
        if (o == null) return;

        super.visit(o);
        // Object default and value are printed via string concatenation, so each relies on its
        // toString.
        System.out.println(currentTab + tab + tab + "default:" + o.getDefault());
        System.out.println(currentTab + tab + tab + "value:" + o.getValue());
    }

    @Override
    public void visit(IMDate d) throws Exception {
        if (d == null) return;
        
        super.visit(d);
        // Only the date default is printed after the superclass has run.
        System.out.println(currentTab + tab + tab + "default:" + d.getDefault());
    }

}
