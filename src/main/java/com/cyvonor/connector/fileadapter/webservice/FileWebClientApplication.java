/*
 * Writes byte payloads to a file in the configured directory, one file per write call. write picks
 * the file name: either the configured name as it is, or that name with its first "%d" replaced by
 * the next counter value for this directory and name. It then passes the full path to
 * writeContents, which holds a one-permit lock while it creates or overwrites the file. The
 * counter manager and the lock belong to each instance, so numbering starts over for every new
 * instance. Failures are rethrown with a localized message and the original cause attached.
 */
package com.cyvonor.connector.fileadapter.webservice;

import com.cyvonor.connector.fileadapter.Localizer;
import com.cyvonor.connector.fileadapter.appconn.FileApplicationConnection;
import com.cyvonor.connector.fileadapter.appconn.FileApplicationException;
import com.cyvonor.connector.fileadapter.appconn.FileOutboundConfiguration;
import com.cyvonor.connector.framework.util.PrintfFormat;
import com.cyvonor.connector.framework.util.SemiSema;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class FileWebClientApplication {
	private FileApplicationConnection appConn 	= null;
	private FileOutboundConfiguration config 	= null;
	private Logger logger		= LogFactory.getLogger ("STC.eWay.file."+getClass ().getName ());
	private static String FILE_SEPARATOR 		= System.getProperty ("file.separator");
	private String actualOutputFileName 		= null;
	private CounterManager countMgr 			= null;
	private SemiSema writeLock 					= null;
	private File mDirectory 					= null;
	private String outputFileName 				= null;
	
	public FileWebClientApplication(FileApplicationConnection appConn) {
		this.appConn 		= appConn;
		this.config 		= appConn.getEwayConfiguration ();
		
		this.mDirectory 	= config.getDirectory();
		this.outputFileName = config.getOutputFileName();
		
		this.countMgr 		= new CounterManager();
		this.writeLock 		= new SemiSema(1, false); 
	}
	
	public FileOutboundConfiguration getFileOutboundConfiguration () throws FileApplicationException {
		return this.config;
	}
	
	public synchronized void write (byte[] payload) throws Exception {
		try {
			int percentDIndex = 0;
			
			// Only the first "%d" is replaced; any later one stays in the name literally.
			percentDIndex = this.outputFileName.indexOf("%d");
			
			if(percentDIndex==-1){
				this.actualOutputFileName = this.outputFileName;
				// With no placeholder, every write opens the same path, so each payload replaces
				// the previous file contents.
				writeContents(payload,this.mDirectory+FILE_SEPARATOR+this.outputFileName);
			} else {
				// Replace the "%d" placeholder with the next counter value
				int fileCount = this.countMgr.getNextCounterCount(getKey());
				
				String localOutputFileName = null;
				
				// Example: the name "out%d.dat" with next count 3 gives "out3.dat". The substring
				// starting at percentDIndex+2 skips the two placeholder characters.
				localOutputFileName = this.outputFileName.substring(0,percentDIndex)+new PrintfFormat("%d").sprintf(fileCount)+this.outputFileName.substring(percentDIndex+2,this.outputFileName.length());
	
				this.actualOutputFileName = localOutputFileName;
				
				writeContents(payload,this.mDirectory+FILE_SEPARATOR+localOutputFileName);
			}
		} catch (Exception ex) {
			String msg = null;
	
			msg = Localizer.get().x("E005: Exception occurred in write", new Object[0]).toString();
			throw new Exception(msg, ex);
		}
	}
	
	public void writeContents (byte[] contents, String fullPathOutputFile) throws Exception {
		FileOutputStream os = null;
		boolean locked = false;
		try {
			if (logger.isDebugEnabled())
			{
				logger.debug(Localizer.get().x("D017: Attempting to acquire a write lock", new Object[0]).toString());
			}
			// If the lock cannot be taken, nothing is written. The E006 exception is then caught
			// below and wrapped in E016.
			if(!writeLock.acquire()){
				String msg = Localizer.get().x("E006: Unable to acquire a write lock", new Object[0]).toString();
				throw new Exception (msg);
			}
			// This flag is set only after acquire succeeds, so the finally block releases only a
			// lock this call actually holds.
			locked = true;
			if (logger.isDebugEnabled())
			{
				logger.debug(Localizer.get().x("D007: write lock acquired", new Object[0]).toString());
			}
			
			os = new FileOutputStream (fullPathOutputFile);
			
			// A null payload still creates the file, or truncates it to empty.
			if (contents != null){
				os.write(contents);
			}
		} catch (Exception ex) {
			String msg = null;
	
			msg = Localizer.get().x("E016: Exception occurred in writeContents", new Object[0]).toString();
			throw new Exception (msg, ex);
		} finally {
			if (locked){
				writeLock.release();
			}
			if (os != null){
				os.close();
			}
		}
	}
	
	/**
	 * Joins the directory path and the name without a separator. The result is the counter key
	 * that write uses.
	 */
	public String getKey(){
		return this.mDirectory + this.outputFileName;
	}
}
