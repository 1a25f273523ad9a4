/*
 * Carries a Java exception as three strings (type, message and stack trace) and acts as its own
 * bean, root and duplicate for the BPEL runtime. serialize writes the three values inside fixed
 * XML tags as UTF-8. deserialize reads a whole stream back and cuts the values out between the
 * same tags, so both depend on the tag names held in TYPE, MESSAGE and STACKTRACE. getPart exposes
 * the same three values by those names.
 */
package com.cyvonor.codegen.util.impl;

import com.cyvonor.bpms.bpel.runtime.EvaluationContext;
import com.cyvonor.bpms.bpel.runtime.PersistentBeanMessage;
import com.cyvonor.bpms.bpel.runtime.WSMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class JavaGenericException
	implements com.cyvonor.codegen.framework.runtime.JavaGenericException,
			PersistentBeanMessage
{

	private String mType;
	private String mMessage;
	private String mStackTrace;
	
	private String TYPE = "Type";
	private String MESSAGE = "Message";
	private String STACKTRACE = "StackTrace";
	
	public JavaGenericException(String type, String message, String stackTrace) {
		mType = type;
		mMessage = message;
		mStackTrace = stackTrace;
	}
	
	public String getType()
	{
		return mType;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public String getStackTrace() 
	{
		return mStackTrace;
	}	
	
	public Object getBean()
	{
		return this;
	}

	public void setBean(Object bean)
	{
	}
	
	/**
	 * Encoding errors are printed and swallowed; I/O errors are rethrown unchecked, so the caller
	 * is told that a write failed.
	 */
	public void serialize(OutputStream os)
	{
		StringBuffer msgStream = new StringBuffer();
		try 
		{
			msgStream.append("<JavaExceptionMessage>");
			// Example: type "java.io.IOException" produces <Type>java.io.IOException</Type>, and
			// all three elements sit inside one JavaExceptionMessage root.
			msgStream.append("<" + TYPE + ">" + mType + "</" + TYPE + ">");
			msgStream.append("<" + MESSAGE + ">" + mMessage + "</" + MESSAGE + ">");
			msgStream.append("<" + STACKTRACE + ">" + mStackTrace + "</" + STACKTRACE + ">");
			msgStream.append("</JavaExceptionMessage>");
			String msg = new String(msgStream);
			os.write(msg.getBytes("UTF-8"));
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e);
		}
	}
	
	public void deserialize(InputStream is)
	{
	   int len = 0;
	   // buf starts at 128 bytes and reads come in chunks of up to 64. With two full chunks, the
	   // second gives 64+64=128, which is not below 128, so buf grows to 256 before the copy.
	   byte[] buf = new byte[128];
	   byte[] tmpBuf = new byte[buf.length/2];
	   int totalRead = 0;
	   try {
			// read the whole stream, doubling the buffer whenever it fills up
			while ((len = is.read(tmpBuf)) > 0 ) {
				if (totalRead+len < buf.length) {
					System.arraycopy(tmpBuf, 0, buf,  totalRead,  len);	
				} else {
					byte[] newBuf = new byte[buf.length*2];
					System.arraycopy(buf, 0, newBuf,  0,  totalRead);
					buf = null;
					System.arraycopy(tmpBuf, 0, newBuf, totalRead,  len);
					buf = newBuf;
				}
				totalRead += len;
			}
			// The whole buffer is decoded, including unused zero bytes past totalRead; tags are
			// located by indexOf, so those bytes fall outside the extracted values.
			String msgStream = new String(buf, "UTF-8");
			int beginIndex = msgStream.indexOf("<" + TYPE +">");
			int endIndex = msgStream.indexOf("</" + TYPE +">");
			// The +2 skips the angle brackets: "<Type>" sits at index 22, after the 22-character
			// root tag, so the value starts at 22+4+2=28. A missing closing tag makes endIndex -1,
			// and substring then throws StringIndexOutOfBoundsException.
			mType = msgStream.substring(beginIndex + TYPE.length() + 2, endIndex);
			
			beginIndex = msgStream.indexOf("<" + MESSAGE +">");
			endIndex = msgStream.indexOf("</" + MESSAGE +">");
			mMessage = msgStream.substring(beginIndex + MESSAGE.length() + 2, endIndex);
			
			beginIndex = msgStream.indexOf("<" + STACKTRACE +">");
			endIndex = msgStream.indexOf("</" + STACKTRACE +">");
			mStackTrace = msgStream.substring(beginIndex + STACKTRACE.length() + 2, endIndex);			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public WSMessage duplicate()
	{
		// Returns the same instance, not a copy, so changes made through one reference, such as by
		// deserialize, are seen through every other.
		return this;
	}

	public Object getPart(String partName)
	{
		// Matching is exact and case-sensitive on Type, Message and StackTrace; any other name, or
		// null, returns null.
		if (TYPE.equals(partName)){
			return mType;
		} else if (MESSAGE.equals(partName)){
			return mMessage;
		} else if (STACKTRACE.equals(partName)){
			return mStackTrace;
		} else {
			return null;
		}
	}

	public Object getRoot()
	{
		return this;
	}

	public void setPart(String partName, String xpath, Object value)
	{
	}

	public void setPart(String part, String query, Object value, EvaluationContext evalCtx)
	{
	}

}
