package com.cyvonor.repository.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * A set of methods used to delete directories and files, log
 * messages to file, compare two binary files, read a file
 * into a byte array, and get a file's CRC32
 */
public class FileUtil {
    static final String RCS_ID = "$Id: FileUtil.java,v 1.18 2006/07/28 02:05:12 user3 Exp $";

    /**
     * The last suffix used for each log prefix. It is kept only in memory and created lazily by
     * getFileCounterHash.
     */
    private static Map fileCounterHash = null;
    private static final int BUF_SIZE = 4096;

    /**
     * Given a File object, recursively delete it together with its subdirectories and files.
     * @param file
     */
    public static void deleteDir(File file) {
        deleteDir(file, null);
    }

    /**
     * Given a File object, recursively delete it together with its subdirectories and files,
     * skipping entries whose names contain exclude.
     * @param file
     */
    public static void deleteDir(File file, String exclude) {
        // A non-directory argument is simply deleted. Subdirectories are emptied before their own
        // delete is tried.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int ii = 0; ii < files.length; ii++) {
                if (files[ii].isDirectory() && ( exclude == null || files[ii].getName().indexOf(exclude) <= -1 )) {
                    deleteDir(files[ii], exclude);
                }
                // exclude matches any part of the name, so tmp keeps both tmp and a.tmp.log. A
                // kept entry leaves its parent non-empty, so that parent's delete fails without
                // any error.
                if ( exclude == null || files[ii].getName().indexOf(exclude) <= -1 ) {
                    files[ii].delete();
                }
            }
        }

        file.delete();
    }

   /**
     * Delete all files in the specific directory, and not delete the directory.
     * @param file - directory's File object.
     */
    public static void deleteDirFiles(File file) {
        // A plain file passed in is deleted itself. A directory is kept and only its contents are
        // removed.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int ii = 0; ii < files.length; ii++) {
                if (files[ii].isDirectory()) {
                    deleteDir(files[ii]);
                } else {
                    files[ii].delete();
                }
            }
        } else
            file.delete();
    }

    /**
     * Creates a file with name filePrefix and adds an incrementing integer (starting from 1) at the end of the
     * file name.  It looks at previously logged files and gets the next file in the series.
     * @param filePrefixWithPath A file name prefix with full path.
     * @param msg A message that will be written to the file
     */
    public static void logMessageToFile(String filePrefixWithPath, String msg) {
        OutputStream fos;
        try {
            // Opened in append mode, so an existing file of the chosen name is added to. Text is
            // encoded with the default charset, and all errors are ignored.
            fos = new FileOutputStream(getNextLogFileName(filePrefixWithPath), true);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte bytes[] = msg.getBytes();
            bos.write(bytes);
            bos.flush();
            bos.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Creates a file with name filePrefix and adds an incrementing integer (starting from 1) at the end of the
     * file name.  It looks at previously logged files and gets the next file in the series.
     * @param filePrefixWithPath A file name prefix with full path.
     * @param is InputStream that will be read and written to the file.
     * @return the same inputstream data in ByteArrayInputStream so that the data is not lost.
     */
    public static InputStream logMessageToFile(String filePrefixWithPath, InputStream is) {
        ByteArrayOutputStream os = null;
        InputStream ret = is;

        try {
            os = new ByteArrayOutputStream();
            byte buf[] = new byte[BUF_SIZE];
            int dataSize = 0;

            // The whole stream is read into memory before logging. Callers must use the returned
            // stream, because the original is left at its end. On failure the original comes back,
            // possibly partly read.
            while ((dataSize = is.read(buf)) != -1) {
                os.write(buf, 0, dataSize);
            }

            os.flush();
            logMessageToFile(filePrefixWithPath, os.toString());

            ret = new ByteArrayInputStream(os.toByteArray());
            os.close();
        } catch (Exception e) {
        }

        return ret;
    }


    /**
     * Returns the next file name in the series for a particular file name prefix.
     * @param filePrefixWithPath
     * @return The next file name in the series for a particular file name prefix.
     */
    private static String getNextLogFileName(String filePrefixWithPath) {
        // The disk is scanned only on the first call for a prefix; later calls trust the counter.
        // Example: with p_1 and p_2 on disk, the first call returns p_3 and the next returns p_4.
        Integer counter = (Integer) getFileCounterHash().get(filePrefixWithPath);
        int i = 1;

        if (counter == null) {
            for (; ; i++) {
                File file = new File(filePrefixWithPath + "_" + i);
                if (!file.exists()) {
                    break;
                }
            }

            // fileCounterHash is non-null here because getFileCounterHash ran above.
            fileCounterHash.put(filePrefixWithPath, new Integer(i));
        } else {
            i = counter.intValue();
            fileCounterHash.put(filePrefixWithPath, new Integer(++i));
        }
        return filePrefixWithPath + "_" + i;
    }


    /**
     * Return a Map used to save last suffix used for a log file name.
     * @return A Map used to save last suffix used for a log file name.
     */
    private static Map getFileCounterHash() {
        if (fileCounterHash == null) {
            fileCounterHash = new Hashtable();
        }

        return fileCounterHash;
    }

 /**
  * Compare contents of two files.
  *
  * @param   f1  File object representing first file.
  * @param   f2  File object representing second file.
  *
  * @return true if the contents of the files are same; false otherwise.
  *
  * @exception IOException if IO exception is occurred
  *            during the operation.
  */
 public static boolean compareFile(File f1, File f2)
        throws IOException {
     // Files count as equal when their CRC32 values match. Different contents that share a
     // checksum also compare as equal.
     long crc1 = getCRC32(readFileIntoByteArray(f1));
     long crc2 = getCRC32(readFileIntoByteArray(f2));
     return (crc1 == crc2);
 }

 /**
  * Computes CRC32 for a binary stream.
  *
  * @param   bytes   buffer containing bytes on input.
  *
  * @return buffer's CRC32 checksum.
  *
  * @exception IOException if IO exception is occurred.
  */
 public static long getCRC32(byte []bytes)
        throws IOException {
     CRC32 crc = new CRC32();
     if (bytes != null) crc.update(bytes);
     return crc.getValue();
 }

    /**
     * Returns the whole contents of a file into a byte[]
     * @param fl the file to read
     * @return the bytes of the file or null if the file is empty.
     * @throws IOException
     */
    public static byte[] readFileIntoByteArray(File fl) throws IOException{
        final int READ_BUFFER_SIZE=4096;
        ByteArrayOutputStream byteStream=new ByteArrayOutputStream();
        byte []tempData=new byte[READ_BUFFER_SIZE];
        byte []data=null;
        BufferedInputStream input=null;
        DataInputStream dataInput=null;
        int numberOfBytesRead=0;

        try{
            input=new BufferedInputStream(new FileInputStream(fl));
            dataInput=new DataInputStream(input);

            while(numberOfBytesRead!=-1){
                numberOfBytesRead=dataInput.read(tempData, 0, tempData.length);
                if(numberOfBytesRead!=-1){
                    byteStream.write(tempData, 0, numberOfBytesRead);
                }
            }

            if(byteStream.size()>0){
                data=byteStream.toByteArray();
            }
        }finally{
            if(dataInput!=null){
                dataInput.close();
            }
        }
        return data;
    }

    /**
     * Converts the aPath to Unix format.
     * <br> e.g oaPath = 1-2.ABC\1-2ghjg\HVD  i.e conatins '\'
     *  path would be changed to 1-2.ABC/1-2ghjg/HVD
     *
     * @param aPath Path in the Microsoft Windows format.
     * @return The <code>aPath</code> in Unix format.
     */
    public static String convertToUnixSlah(String aPath) {
        return aPath.replace('\\', '/');
    }


    public static void mkdir( String fullpath )
    {
        File path = new File( fullpath );
        // Missing parent directories are created too. A failure to create is not reported.
        if( !path.exists() ){
            path.mkdirs();
        }
    }

    /**
     * Method convertToByteArray
     *
     * @param    is                  an InputStream
     *
     * @return   a byte array of the inputstream passed
     *
     */
    public static byte[] convertToByteArray(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte buf[] = null;

        // A null stream returns null, and a stream that ends at once returns an empty array. A
        // read error returns the bytes read so far. The stream is closed in every case.
        if (is != null) {
            int i = 0;
            buf = new byte[BUF_SIZE];

            try {
                while ((i = is.read(buf)) != -1) {
                    bos.write(buf, 0, i);
                }
            } catch (IOException e) {
                // Return whatever was read before the error.
            } finally {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }

            buf = bos.toByteArray();
        }

        return buf;
    }


    public static Collection getFileNames(File aDirectory,
                    String aFileNameEndsWith, String anErrorMessage)
                    throws Exception {
            ArrayList returnFileNames = new ArrayList();
            File []fileList = null;
            String fileName = null;
            // Strip off the fileNameEndssWith to get actual file name.
            String fileNameWithoutExtension = null;
            String finalPath = aDirectory.getPath();
            // Check if this is valid directory path.
            if (!aDirectory.exists()) {
                throw new IllegalArgumentException(anErrorMessage + " Directory [" +
                        finalPath + "] does not exist.");
            }
            if (!aDirectory.isDirectory()) {
                throw new IllegalArgumentException(anErrorMessage + " Directory [" +
                        finalPath + "] is not a valid directory.");
            }

            // Get all files in the directory.
            fileList = aDirectory.listFiles();
            for (int i=0; i<fileList.length; i++) {
                if (fileList[i].isFile()) {
                    fileName = fileList[i].getName();
                    // Only regular files directly inside the directory are checked. Example:
                    // suffix .xml turns a.xml into a. An empty suffix returns every file name.
                    if (fileName.endsWith(aFileNameEndsWith)) {
                        fileNameWithoutExtension = fileName.substring(0, fileName.length() -
                                aFileNameEndsWith.length());
                        returnFileNames.add(fileNameWithoutExtension);
                    }
                }
            }

            return returnFileNames;
        }

          /**
     * Copies a file (source to destination).
     *
     * @param       srcLoc          The path of the source file.
     * @param       destLoc         The path of the destination file.
     */

    public static void copyFile(String srcLoc, String destLoc)
            throws IOException, FileNotFoundException {
         BufferedInputStream bis = null;
         BufferedOutputStream bos = null;
         File srcFile = new File(srcLoc);

         if(!srcFile.exists()) {
             throw new FileNotFoundException("Source file does not exists::"+srcLoc);
         }

         bis = new BufferedInputStream(new FileInputStream(srcLoc));
         // An existing destination file is overwritten.
         bos = new BufferedOutputStream(new FileOutputStream(destLoc));

         byte[] buff = new byte[8192];
         int count = 0;

         try {
             while ((count = bis.read(buff, 0, buff.length)) > 0) {
                 bos.write(buff, 0, count);
             }
         } finally {
             bis.close();
             bos.flush();
             bos.close();
         }
     }

}
