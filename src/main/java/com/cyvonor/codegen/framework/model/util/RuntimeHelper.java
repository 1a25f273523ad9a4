/*
 * Static helpers for unwrapping exceptions, capturing stack traces and building a short archive
 * name from a project name and a deployment name. getEARName camel-cases slashes in the project
 * name and forces Java identifier characters. checkName then hex-encodes non-ASCII characters and
 * shortens long names. Finally the pair is trimmed and hashed if it is still over the combined
 * limit.
 */
package com.cyvonor.codegen.framework.model.util;

import com.cyvonor.util.naming.NameMap;
import com.cyvonor.util.naming.NameMapFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.StringCharacterIterator;

public class RuntimeHelper {
   private static final String INVALID_CHARS = " %+,.;@[]{}()*!&~`\"'-#$:/\\?<>";

   /**
    * Unwraps a single level of InvocationTargetException. Any other throwable, including null, is
    * returned unchanged.
    */
   public static Throwable checkException(Throwable e) {
      Throwable th = e;
      if (e instanceof InvocationTargetException) {
         th = ((InvocationTargetException) e).getTargetException();
      }
      return th;
   }

   public static String getStaticTrace(Throwable e) {
      StringWriter writer = new StringWriter();
      PrintWriter pw = new PrintWriter(writer);
      e.printStackTrace(pw);
      return writer.toString();
   }

   private static String checkName(String envName) {
      envName = convertString(envName);

      // Non-ASCII chars are replaced by their 4 hex digits.

      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < envName.length(); i++) {
         char c = envName.charAt(i);
         // Example: 'é' (0xE9) emits the nibbles at shifts 12, 8, 4 and 0, giving "00E9".
         if (c > 0x7F) {
            int n = 12;
            while (n >= 0) {
               sb.append("0123456789ABCDEF".charAt((c>>n)&0xf));
               n-=4;
            }
         } else {
            sb.append(c);
         }
      }

      envName = sb.toString();
      // A name over 48 characters keeps its first 40 and gains the hash digits, so it has at most
      // 51 characters (a sign plus 10 digits) before convertString runs again.
      if (envName.length() > 48) {
         //Add some hascode to avoid name collision
         envName = envName.substring(0, 40) + Integer.toString(envName.hashCode());
         envName = convertString(envName); // Integer.toString(envName.hashCode()) may add more invalid chars!!!
      }


      return envName;
   }

   public static String convertString(String unconvertedString) {
       NameMap nameMap = NameMapFactory.createInstance(1);
       return nameMap.mapString(unconvertedString, INVALID_CHARS);
   }

   public static String getEARName(String projectName, String deploymentName) {

      String earName = null;
      String prjName = projectName;
      String dpName = deploymentName;
      String fullName = prjName + dpName;

      int prjLimit = 12;
      int dpLimit = 12;
      int totalLimit = 32;

      // Replace all "/" with camel case.
      int slashIndex = prjName.indexOf("/");
      // Example: "my/proj" becomes "myProj". A slash at index 0 ends the loop, and any remaining
      // slashes become "_" in toValidJavaIdentifiers.
      while( slashIndex > 0) {
         String newName = prjName.substring(0, slashIndex);
         newName = newName + Character.toUpperCase(prjName.charAt(slashIndex + 1)) +
              prjName.substring(slashIndex + 2, prjName.length());
         prjName = newName;
         slashIndex = prjName.indexOf("/");
      }

      prjName = toValidJavaIdentifiers(prjName);

      prjName = checkName(prjName);
      dpName = checkName(dpName);

      // Now, map the resulting name to restricted FS mapping
      NameMap nameMap = NameMapFactory.createInstance(3);

      // Applies only when the two checked names together exceed 32 characters. Each is cut to 12,
      // and the hash of the original projectName+deploymentName is appended to the project part.
      // For example, 20 and 15 characters become 12, then 12 plus the hash digits.
      if (prjName.length() + dpName.length()  > totalLimit) {
         //Add some hascode to avoid name collision; keep hash code at the end
         String hashCode = Integer.toString(fullName.hashCode());
         if (dpName.length() > dpLimit ) {
              dpName = dpName.substring(0,dpLimit);
         }

         if (prjName.length() > prjLimit ) {
             prjName = prjName.substring(0,prjLimit);
         }

         // Put hashcode at the end
        prjName = prjName + hashCode;
      }

      // The deployment part comes first in the final name.
      earName = nameMap.mapString(dpName + prjName);
      return earName;
    }

    /**
     * Replaces every char that is not a valid java identifier part with "_".
     */
    public static String toValidJavaIdentifiers(String aString)
    {
         StringCharacterIterator charIter = new StringCharacterIterator(aString);
         StringBuffer sb = new StringBuffer();
         char ch = charIter.first();
         while(ch != StringCharacterIterator.DONE) {
            if (Character.isJavaIdentifierPart(ch)) {
                sb.append(ch);
            } else {
                sb.append("_");
            }
            ch = charIter.next();
         }
         return sb.toString();
    }

}
