/*
 * Static helpers that move text and bytes between strings, streams, files and URLs, and compare
 * byte content. Text is written and read as UTF-8, except in readFileFormatted, which uses
 * FileReader and therefore the platform default charset. readFile(String) joins lines with nothing
 * between them, while readFileFormatted and readFile(URL) end each line with the platform line
 * separator. Most I/O failures are logged through the shared logger and rethrown.
 * writeOutputStream and the two compare methods let exceptions propagate without logging.
 */
package com.cyvonor.codegen.framework.model.util;

import org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class ReadWriteFile {
    /**
     * A single logger shared by all static methods; the error paths log the file name or URL
     * before rethrowing.
     */
    private static Logger logger = Logger.getLogger(ReadWriteFile.class.getName());

    
    /**
     * method to write the output stream to the File
     * @param  filename
     * @param  output
     * @param  append, if true then will write to end of the file or recreate the file
     */
    public static void writeFile(String filename, String output, boolean append) throws IOException {


        try {
            // With append true, text is written after the existing content. With false, the file
            // is created or truncated first. The text is encoded as UTF-8 either way.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, append),"UTF-8"));
            out.write(output);
            out.close();
        }
        catch (IOException e) {
            logger.error("Error in write file : "+filename, e); 
            throw e;
        }

    }

    public static void writeOutputStream(OutputStream os, String output) throws IOException {

        // Closing this writer in finally also closes the caller's os, so that stream cannot be
        // written to after this returns.
        BufferedWriter bf = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        try {
            bf.write(output.toCharArray());
        } finally {
            bf.close();
        }
    }



    /**
    * method to read an xml file to a string
    * @param  filename
    * @return  string
    */
    public static String readFile(String filename) throws FileNotFoundException, IOException{


        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
        }
        catch (FileNotFoundException e) {
            logger.error("File not found : " + filename, e);
            throw e;
        }
        StringBuffer sb = new StringBuffer();
        logger.debug("read xml file : "+sb.toString());
        try {
            String s = null;
            while ((s = in.readLine()) != null) {
                // Line terminators are dropped. A file holding "a", a newline and then "b" comes
                // back as "ab".
                sb.append(s);

            }
        }
        catch (IOException e) {
            logger.error("Error in read file : "+filename, e);
            throw e;
        }finally{
           // The reader is closed whether reading succeeded or failed.
           if(in !=null)
               in.close();
        }

        return sb.toString();
    }

    public static String readFileFormatted(String filename)throws IOException {


        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(filename));
        }
        catch (FileNotFoundException e) {
            logger.error("Error in read file : "+filename, e); 
            throw e;
        }
        StringBuffer sb = new StringBuffer();
        logger.debug("read xml file : "+sb.toString());

        try {
            String s = null;
            while ((s = in.readLine()) != null) {
                sb.append(s);

                // The separator is appended after every line, including the last. So "a\nb" comes
                // back as "a"+sep+"b"+sep, even though the file had no final newline.
                sb.append(System.getProperty("line.separator"));

            }
            in.close();
        }
        catch (IOException e) {
            logger.error("Error in read file : "+filename, e);
            throw e;
        }

        return sb.toString();
    }


    public static byte[] readFileIntoBytes(String fileName)
    throws IOException {
        FileInputStream in = null;
        File file = null;
        long length=0;
        try {
            in = new FileInputStream(fileName);
            file = new File(fileName);
            length = file.length();

        } catch (FileNotFoundException e) {
            logger.error("File not found : " + fileName, e);
            throw e;
        }
        // The array size is taken from file.length(), read just after the stream opens; an empty
        // file gives a zero-length array.
        byte[] bytes = new byte[(int) length];
        try {
            in.read(bytes);
            in.close();
            return bytes;
        } catch (IOException e) {
            logger.error("Error in read file : " + fileName,e);
            throw e;
        }
    }
    
    
    public static void writeFileIntoBytes(String fileName, byte[] bytes) throws IOException {
        FileOutputStream out = null;
        File file = null;
        long length=0;
        try {
            // Without the append flag, FileOutputStream truncates an existing file, so the file
            // ends up holding exactly the given bytes.
            out = new FileOutputStream(fileName);
            out.write(bytes);
            out.close();
            
        } catch (IOException e) {
            logger.error("Error in write file : " + fileName,e);
            throw e;
        }
        
    }
    
    // compare two binary files
    public static boolean compareFiles(String file1, String file2) throws Exception {
       
        FileInputStream f1 = new FileInputStream(file1);
        FileInputStream f2 = new FileInputStream(file2);
        boolean areEqual = true;
        boolean stop = false;
        
        int byte1;
        int byte2;
        int i = 0;
        
        // Reads one byte from each file per pass; both files ending at the same time means they
        // are equal. Example: comparing "ab" with "abc", bytes 0 and 1 match. At i=2 the first
        // file returns -1 and the second returns 'c', so the length branch sets false and stops.
        while (!stop) {
            byte1 = f1.read();
            byte2 = f2.read();
            
            if (byte1 ==  -1 && byte2 == -1) {
                areEqual = true;
                stop = true;
            } else if (byte1 == -1 && byte2 != -1) {
                logger.debug("compareFiles:" + file1 + " reaches the end before " + file2);
                areEqual = false;
                stop = true;
            } else if (byte1 != -1 && byte2 == -1) {
                logger.debug("compareFiles:" + file2 + " reaches the end before " + file1);
                areEqual = false;
                stop = true;
            } 
            
            // Also fires when only one side has ended, because -1 never equals a real byte value
            // (0 to 255), so a length mismatch logs a difference at that index too.
            if (byte1 != byte2) {
                logger.debug("compareFiles: " + file1 + " differs from " + file2 + " at byte " + i);
                areEqual = false;
                stop = true;
            }
            
            i++;
        }
        
        f1.close();
        f2.close();
        
        return areEqual;
    }
    
    // compare InputStream to file on disk
    public static boolean compareStreamToFile(InputStream is, String file) throws Exception {
        
        FileInputStream f = new FileInputStream(file);
        boolean areEqual = true;
        boolean stop = false;
        
        int byte1;
        int byte2;
        int i = 0;
        
        // Same byte-by-byte loop as compareFiles, with the stream as the first operand.
        while (!stop) {
            byte1 = is.read();
            byte2 = f.read();
               
            if (byte1 == -1 && byte2 == -1) {
                logger.debug("compareStreamToFile: inputStream: is fine");                
                areEqual = true;
                stop = true;
            } else if (byte1 == -1 && byte2 != -1) {
                logger.debug("compareStreamToFile: inputStream:  reaches the end before " + file);
                areEqual = false;
                stop = true;
            } else if (byte1 != -1 && byte2 == -1) {
                logger.debug("compareStreamToFile: " + file + " reaches the end before inputStream");
                areEqual = false;
                stop = true;       
            } 
            
            if (byte1 != byte2) {
                logger.debug("compareFiles: inputStream   differs from " + file + " at byte " + i);
                logger.debug("Stream's char is :" + byte1);
                logger.debug("File's char is : " + byte2);                
                areEqual = false;
                stop = true;
            }   
            
            i++;
        }
        
        // Closes the caller's InputStream as well, so the stream cannot be reused after the
        // comparison.
        is.close();
        f.close();
        
        return areEqual;
    }
    
    /**
    * method to read an xml file to a string
    * @param  fileURL
    * @return  string
    */
    public static String readFile(URL fileURL) throws  IOException{


        BufferedReader in = null;
        URLConnection conn = null;
        InputStream stream = null;

        // A null URL returns null instead of throwing.
        if (fileURL== null) {
            return null;
        } else {
            try {
                  conn = fileURL.openConnection();
                  // With caching off, the connection reads the current content rather than a
                  // cached copy.
                  conn.setUseCaches(false);
                  stream = conn.getInputStream();

                  in = new BufferedReader(new InputStreamReader(stream,"UTF-8"));

            }
            catch (IOException e) {
               if (in != null) in.close();
               if (stream !=null) stream.close();
               if (conn != null) conn = null;
               logger.error("can't read from URL "+ fileURL);
               throw e;
            }

            StringBuffer sb = new StringBuffer();

            try {
                String s = null;
                while ((s = in.readLine()) != null) {
                    sb.append(s);
                    // Each line ends with the platform separator, as in readFileFormatted.
                    sb.append(System.getProperty("line.separator"));

                }
            }
            catch (IOException e) {
                logger.error("Error in read file : "+ fileURL, e);
                throw e;
            }finally{
               if (in != null) in.close();
               if (stream !=null) stream.close();
               if (conn != null) conn = null;
            }

          return sb.toString();

        }

    }


}
