package com.cyvonor.configuration;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Hands out the attribute transformer for a reference prefix (the text before the first ':').
 * The prefixes "ldap" and "ldaps" read an attribute from a directory server.
 */
public class AttributeTransformerFactory {

  private static final AttributeTransformerFactory INSTANCE = new AttributeTransformerFactory();

  /**
   * Filled once in the constructor and only read afterwards.
   */
  private final Map transformers = new HashMap();

  private AttributeTransformerFactory() {
    AttributeTransformer ldap = new LDAPAttributeTransformer();
    // Both prefixes share one instance; getValue keeps no state between calls.
    transformers.put("ldap", ldap);
    transformers.put("ldaps", ldap);
  }

  public static AttributeTransformerFactory getInstance() {
    return INSTANCE;
  }

  /**
   * @param prefix The reference prefix, in any letter case.
   * @return The transformer, or null when there is none for the prefix.
   */
  public AttributeTransformer getTransformer(String prefix) {
    return prefix == null ? null : (AttributeTransformer) transformers.get(prefix.toLowerCase());
  }

  /**
   * Reads "ldap[s]://host:port/dn?attribute": the first value of the attribute of the entry dn.
   */
  static class LDAPAttributeTransformer implements AttributeTransformer {

    public String getValue(String reference) throws Exception {
      int query = reference.lastIndexOf('?');
      int slash = reference.indexOf('/', reference.indexOf("//") + 2);
      if (query < 0 || slash < 0 || slash > query) {
        throw new NamingException("Not an LDAP attribute reference: " + reference);
      }
      String attribute = reference.substring(query + 1);
      // URLDecoder turns '+' into a space, so a literal '+' in a dn must be written %2B.
      String dn = URLDecoder.decode(reference.substring(slash + 1, query), "UTF-8");
      Hashtable env = new Hashtable();
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
      env.put(Context.PROVIDER_URL, reference.substring(0, slash));
      DirContext ctx = new InitialDirContext(env);
      try {
        Attribute value = ctx.getAttributes(dn, new String[] {attribute}).get(attribute);
        if (value == null) {
          throw new NamingException("No attribute " + attribute + " in " + dn);
        }
        // Only the first value of a multi-valued attribute is returned.
        return String.valueOf(value.get());
      }
      finally {
        // Closed even when the attribute is missing or the read throws.
        ctx.close();
      }
    }
  }
}
