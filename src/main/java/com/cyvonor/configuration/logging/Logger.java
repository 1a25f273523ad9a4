/*
 * Declares a logging contract in which each level, from fatal down to trace plus method entry and
 * exit tracing, pairs an is...Enabled check with its message methods. Callers can test the check
 * before building a costly message string.
 */
package com.cyvonor.configuration.logging;

public interface Logger {

	public boolean isFatalEnabled();
	public void fatal(String msg);
	public void fatal(String msg, Throwable t);
	
	public boolean isErrorEnabled();
	public void error(String msg);
	public void error(String msg, Throwable t);
	
	public boolean isWarnEnabled();
	public void warn(String msg);
	public void warn(String msg, Throwable t);
	
	public boolean isInfoEnabled();
	public void info(String msg);
	public void info(String msg, Throwable t);

	public boolean isDevDebugEnabled();
	public void devDebug(String msg);
	public void devDebug(String msg, Throwable t);
	
	/**
	 * Config is the only level with no overload that takes a Throwable.
	 */
	public boolean isConfigEnabled();
	public void config(String msg);
	
	public boolean isDebugEnabled();
	public void debug(String msg);
	public void debug(String msg, Throwable t);
	
	public boolean isTraceEnabled();
	public void trace(String msg);
	public void trace(String msg, Throwable t);
	
	public boolean isEnteringEnabled();
	/**
	 * Entry and exit tracing take the class and method names as plain strings, with optional
	 * parameters or result.
	 */
	public void entering(String sourceClass, String sourceMethod);
	public void entering(String sourceClass, String sourceMethod, Object[] params);
	
	public boolean isExitingEnabled();
	public void exiting(String sourceClass, String sourceMethod);	
	public void exiting(String sourceClass, String sourceMethod, Object result);	
}
