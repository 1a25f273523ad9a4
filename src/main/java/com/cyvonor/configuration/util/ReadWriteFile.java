package com.cyvonor.configuration.util;

import com.cyvonor.configuration.logging.LogFactory;
import com.cyvonor.configuration.logging.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Static file helpers. Failures are logged and then rethrown to the caller unchanged.
 */
public class ReadWriteFile {

	private static Logger mLog = LogFactory.getLogger(
										ReadWriteFile.class.getName());
	public ReadWriteFile(){
	}

	/*
	 * Write string content into the file
	 */
	public static void writeFile(String filename, String output, boolean append) throws IOException {
		try	{
			// Uses the platform default charset. When append is false, any existing content is
			// truncated.
			BufferedWriter out =  new BufferedWriter(new FileWriter(filename, append));
			out.write(output);
			out.close();
		}
		catch (IOException e)
		{
			mLog.error("Error in write file : " + filename, e);
			throw e;
		}
	}

	/*
	 * Read from text file and save into string
	 */
	public static String readFile(String filename) throws FileNotFoundException, IOException {
		// Line terminators are dropped, so lines run together: "a\nb" reads back as "ab".
		BufferedReader in = null;
		try  {
			in = new BufferedReader(new FileReader(filename));
		}
		catch (FileNotFoundException e) {			
			mLog.error("File not found : " + filename, e);
			throw e;
		}
		
		StringBuffer sb = new StringBuffer();
		mLog.debug("read xml file : " + sb.toString());
		
		try {
			String s = null;
			while ((s = in.readLine()) != null){
				sb.append(s);
			}
			in.close();
		}
		catch (IOException e) {		
			mLog.error("Error in read file : " + filename, e);
			throw e;
		}
		return sb.toString();
	}
	
	/*
	 * Read from text file and save into string while also adding the new line 
	 * characters to format the file.
	 * 
	 * Same as readFile, but plus adding the newline characters.
	 */
	public static String readFileFormatted(String filename) throws IOException {
		// Every line, including the last, gets "\n", so "\r\n" endings come back as "\n".
		BufferedReader in = null;
		try  {
			in = new BufferedReader(new FileReader(filename));
		}
		catch (FileNotFoundException e) {			
			mLog.error("Error in read file : " + filename, e);
			throw e;
		}
		
		StringBuffer sb = new StringBuffer();
		mLog.debug("read xml file : " + sb.toString());
		
		try {
			String s = null;
			while ((s = in.readLine()) != null){
				sb.append(s);
				sb.append("\n");
			}
			in.close();
		}
		catch (IOException e) {		
			mLog.error("Error in read file : " + filename, e);
			throw e;
		}
		return sb.toString();
	}
	
	/*
	 * Read from text file and save into a byte array.
	 */
	public static byte[] readFileIntoBytes(String fileName) throws IOException{
	    FileInputStream in = null;
	    File file = null;
	        
        long length = 0;
	    // The stream is opened first, so a missing file throws FileNotFoundException before
	    // File.length() is consulted.
	    try{
	        in =  new FileInputStream(fileName);
            file = new File(fileName);
            length = file.length();
		} catch (FileNotFoundException e){
		    mLog.error("File not found : " + fileName, e);
			throw e;
		}	
        byte[]  bytes = new byte[(int)length];
		try {
			in.read(bytes);
			in.close();
		} catch (IOException e){
		    mLog.error("Error in read file : " + fileName, e);
			throw e;
		}
        return bytes;
	}
	
	/*
	 * Writes the byte array into a file for later retrieval
	 */
	public static void writeFileIntoBytes(String fileName, byte[] bytes) throws IOException{
	    FileOutputStream out = null;
	    File file = null;
	        
        long length = 0;
	    try{
	        // Creates the file or truncates an existing one; it never appends.
	        out =  new FileOutputStream(fileName);
	        out.write(bytes);
	        out.close();
		} catch (IOException e){
		    mLog.error("Error in write file : " + fileName, e);
			throw e;
		}	
		
    }
    
    /**
     * Compare the contents of file1 with file2
     * 
     * @return 	'true' if files have same contents
     * 			'false' if files are not same.
     * @param file1 name of file 1
     * @param file2 name of file 2
     * @throws java.lang.Exception
     */
	public static boolean compareFiles(String file1, String file2) throws java.lang.Exception{
		FileInputStream f1 = new FileInputStream(file1);
		FileInputStream f2 = new FileInputStream(file2);
		
		boolean areEqual = true;
		boolean stop = false;
		int i = 0;
		// Stops when both streams end (equal), when one ends first (unequal) or at the first
		// differing byte. i is the zero-based offset that gets logged.
		while (!stop) {
			int byte1 = f1.read();
			int byte2 = f2.read();
			if (byte1 == -1 && byte2 == -1)	{
				areEqual = true;
				stop = true;
			}else if (byte1 == -1 && byte2 != -1)	{			
				mLog.debug("compareFiles:" + file1 + " reaches the end before "+ file2);
				areEqual = false;
				stop = true;
			}else if (byte1 != -1 && byte2 == -1) {			
				mLog.debug("compareFiles:" + file2 + " reaches the end before "+ file1);
				areEqual = false;
				stop = true;				
			}
			// Also true when only one stream has ended, because -1 never equals a byte value from
			// 0 to 255, so that case logs a second message.
			if (byte1 != byte2)	{
				mLog.debug("compareFiles: " + file1 + " differs from "+ file2 + " at byte " + i);					
				areEqual = false;
				stop = true;
			}
			i++;
		}			
		f1.close();
		f2.close();
		return areEqual;
	}

    /**
     * Compare the contents of a stream with that of a file
     * 
     * @return 	'true' if contents are same
     * 			'false' if contents are not same.
     * @param is - input stream
     * @param file name of second file
     * @throws java.lang.Exception
     */
	public static boolean compareStreamToFile(InputStream is, String file)
									throws java.lang.Exception{
		// Unlike compareFiles, a differing byte does not stop the loop. Scanning continues until
		// either side ends, and every difference is logged.
		FileInputStream f = new FileInputStream(file);
		
		boolean areEqual = true;
		boolean stop = false;
		int i = 0;
		while (!stop) {
            int byte1 = is.read();
			int byte2 = f.read();
			if (byte1 == -1 && byte2 == -1)	{
				mLog.debug("compareStreamToFile: inputStream: is fine");
				areEqual = true;
				stop = true;
			}else if (byte1 == -1 && byte2 != -1)	{			
				mLog.debug("compareStreamToFile: inputStream:  reaches the end before "+ file);
				areEqual = false;
				stop = true;
			}else if (byte1 != -1 && byte2 == -1) {			
				mLog.debug("compareStreamToFile: " + file + " reaches the end before" + " inputStream");
				areEqual = false;
				stop = true;				
			}
			if (byte1 != byte2)	{
				mLog.debug("compareFiles: inputStream   differs from "+ file + " at byte " + i);					
                mLog.debug("Stream's char is :" + byte1);
                mLog.debug("File's char is : " + byte2);
				areEqual = false;
			}
			i++;
		}			
		// The caller's stream is closed here as well as the file.
		is.close();
		f.close();
		return areEqual;
	}
    
    /*
     * Method to read from a URL
     */
    public static String readFile(URL fileURL) throws IOException{
        // A null URL returns null instead of throwing. As in readFile(String), line breaks are
        // dropped.
        BufferedReader in = null;
        if (fileURL != null)  {
            try{
                InputStream is = fileURL.openConnection().getInputStream();
                in = new BufferedReader(new InputStreamReader(is));
            } catch(IOException e){
                mLog.error("can't read from URL " + fileURL);
                throw e;
            }
            StringBuffer sb = new StringBuffer();
            
            try  {
                String s = null;
                while ((s = in.readLine()) != null){
                    sb.append(s);
                }
                in.close();
            }
            catch (IOException e)  {
                mLog.error("Error in read file : "+ fileURL, e);
                throw e;
            }
            return sb.toString();
        }else{
            return null;
        }
    }
    
    /**
     * Reads resource file and returns an InputStream. 
     * 
     * @param resourcePath
     * @throws java.io.IOException
     * @return InputStream
     */
    public static InputStream readFileResourceIntoStream(String resourcePath) 
                                throws IOException{
        // A leading '/' resolves from the classpath root, and any other path resolves relative to
        // this class's package. A missing resource is logged and gives null. The caller owns the
        // returned stream and must close it.
        URL fileURL = ReadWriteFile.class.getResource(resourcePath);
        if (fileURL != null)  {
           try{
                return fileURL.openConnection().getInputStream();
                
            } catch(IOException e){
                mLog.error("Error in read file : "+ resourcePath, e);
                throw e;
            }
        }else{
            mLog.error("Couldn't find file: "+resourcePath);
            return null;
        }
    }
}
