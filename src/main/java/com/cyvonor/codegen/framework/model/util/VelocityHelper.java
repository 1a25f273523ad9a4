/*
 * Declares Velocity template lookup by name, creation of a context, and merging a template with a
 * context into an output file.
 */
package com.cyvonor.codegen.framework.model.util;

import java.io.File;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;

public interface VelocityHelper {

   public Template getTemplate(String templateName);

   public VelocityContext createContext();

   public void writeMergedFile(File outputFile, VelocityContext vc, Template template);

}
