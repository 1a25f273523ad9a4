package com.cyvonor.codegen.alerter;

/**
 * Contract for raising alerts at fixed severities; only fatal declares a checked exception, so
 * callers of the other levels need no try block. The custom method takes its level as a free
 * string rather than a fixed method name.
 */
public interface Alerter
{
   /**
    * Sends an alert to indicate a fatal error.
    *
    * @throws Exception
    */
   public void fatal(String alertType, String opMsg) throws Exception;

   /**
    * Sends an alert to indicate a critical error.
    */
   public void critical(String errorMsg);

   /**
    * Sends an alert to indicate a major error.
    */
   public void major(String errorMsg);

   /**
    * Sends an alert to indicate a minor error.
    */
   public void minor(String errorMsg);

   /**
    * Sends an alert to indicate a warning.
    */
   public void warning(String warningMsg);

   /**
    * Sends an alert to indicate information.
    */
   public void info(String infoMsg);

   /**
    * Sends an alert of a custom type and level.
    */
   public void custom(String alertType, String alertLevel, String alertMsg);
}
