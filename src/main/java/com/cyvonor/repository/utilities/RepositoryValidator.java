/*
 * Walks a repository and reports objects that fail to load. validateRepository connects, asks for
 * the installed API IDs and hands them to exploreAPIs, which follows each API's persistable
 * references into the recursive explorePersistable. Each object resolved is counted and its OID
 * recorded, so shared objects are visited once. Failures do not stop the walk but are stored
 * against the failing API or persistable in mErrorMap. Afterwards, even when the walk ended early,
 * renderErrorMap prints a summary and writes errors.log, while the step-by-step trace goes to
 * output.log, opened by the constructor before anything else runs.
 */
package com.cyvonor.repository.utilities;

import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.persistence.client.Persistable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class provides utilities to maintain the repository
 */
public final class RepositoryValidator {

    /**
     * RCS Identifier.
     */
    static final String RCS_ID = "$Id: RepositoryValidator.java,v 1.8 2007/10/16 20:41:38 adoe Exp $";

    private String mRepositoryUrl = null;
    /**
     * Maps each failing API or persistable to the Exception or Error it raised; filled during the
     * walk and read once by renderErrorMap.
     */
    private Map mErrorMap = new HashMap();
    /**
     * Counts APIs visited plus persistables whose resolve succeeded.
     */
    private int mExploredObjects = 0; // beef up statistics
    /**
     * Stays null if output.log could not be opened; log then drops every line silently.
     */
    private PrintWriter mLogWriter = null;

    public RepositoryValidator(String repositoryUrl) {
        mRepositoryUrl = repositoryUrl;
        initLog();
    }


    /**
     * Explores and validates all APIs and their implementation objects
     */
    public void validateRepository(String userName, String password, String options) {

        Repository rep = null;
        try {
            // The temp directory is reset before connecting and its path is given to connect as
            // "./temp"; the finally block deletes it again.
            File tempDir = new File("temp");
            if (tempDir.exists()) {
                tempDir.delete();
            }
            tempDir.mkdir();
            rep = RepositoryFactory.getRepository(mRepositoryUrl);
            rep.connect(userName, password, null, "./temp", new RepositoryClassLoader(getClass().getClassLoader()));
            Collection col = rep.getInstalledAPIIDs();
            // With no installed API IDs nothing is walked, but the finally block still prints the
            // summary and disconnects.
            if (col == null) {
                System.out.println("***NO APIs installed");
                return;
            }
            exploreAPIs(col, rep);


        } catch (Exception ex) {
            System.out.println("Exception occured " + ex);
        } finally {
            // The report is written before disconnect, so any name or OID lookups it makes happen
            // while still connected.
            renderErrorMap();
            try {
                if (rep != null) {
                    rep.disconnect();
                }
                File tempDir = new File("temp");
                if (tempDir.exists()) {
                    tempDir.delete();
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Lookup and validate implementation objects associated with API Ids
     *
     * @param apiids Collection of installed APIIDs
     * @param rep    repository object
     */
    void exploreAPIs(Collection apiids, Repository rep) throws RepositoryException {
        // One map for the whole run, keyed by OID and shared with explorePersistable, so an object
        // referenced from several APIs is explored only once; API OIDs go into it too.
        Map exploredMap = new HashMap();
        Iterator iter = apiids.iterator();
        while (iter.hasNext()) {
            // getAPI sits outside the per-API try, so an exception here leaves the method and the
            // remaining IDs are not visited.
            API api = rep.getAPI((String) iter.next());
            exploredMap.put(api.getOID(), api);
            mExploredObjects++;
            System.out.println("******Exploring API " + api.getSystemID());
            try {

                Collection col = api.getPersistableSupport().getPersistableReferences();
                if (col == null) {
                    continue;
                }
// process all implementation objects of the API Id
                Iterator iter2 = col.iterator();
                while (iter2.hasNext()) {

                    Persistable persistable = (Persistable) iter2.next();
                    explorePersistable(persistable, exploredMap);
                }
            } catch (Exception ex) {
                System.out.println("Failed to Explore API : " + api.getSystemID() + "cause " + ex.toString());
                // A failure for one API is recorded against it and the loop moves on to the next
                // ID.
                mErrorMap.put(api, ex);
            }
        }
    }

    void explorePersistable(Persistable persistable, Map exploredMap) throws RepositoryException {
        // The visited check comes before resolve, but the OID is added only after a successful
        // resolve, so an object that failed is tried again if another reference reaches it.
        if (exploredMap.get(persistable.getOID()) != null) {
            log("\t Already explored " + persistable.getOID());
            return;
        }
        try {
// resolve the object, then explore all its references
            persistable.resolve(true);
            mExploredObjects++;
            log("Exploring Persistable " + persistable.getOID());
            exploredMap.put(persistable.getOID(), persistable);
            Collection col = persistable.getPersistableSupport().getPersistableReferences();
            if (col == null) {
                return;
            }
            Iterator iter2 = col.iterator();
            while (iter2.hasNext()) {
                Persistable referredobject = (Persistable) iter2.next();
                // Depth-first recursion: a failure inside a child is caught in the child's own
                // call, so the parent goes on with its remaining references.
                explorePersistable(referredobject, exploredMap);
            }

        } catch (Exception ex) {
            log("FAILED to explore Persistable: " + persistable.getOID() + " Name: " + persistable.getName());
            mErrorMap.put(persistable, ex);
        } catch (Error er) {
            // Errors are recorded too, including a StackOverflowError from a very long reference
            // chain, so they end only this branch; unlike exceptions they are not written to
            // output.log.
            mErrorMap.put(persistable, er);
        }

    }

    private void renderErrorMap() {
        System.out.println("Detailed Logs written to output.log");

        // A null or empty map means a clean run, and no errors.log is written.
        if (mErrorMap == null || mErrorMap.size() <= 0) {
            System.out.println("No ERRORS were detected in all " + mExploredObjects + " repository objects were explored");
            return;
        }
        System.out.println("In all " + mExploredObjects + " repository objects were explored");
        System.out.println(">>>>THERE ARE " + mErrorMap.size() + " ERROR(S) REFER TO errors.log for details");
        File errorFile = new File("./errors.log");
        // Any earlier errors.log is removed so the file holds only this run's errors.
        if (errorFile.exists()) {
            errorFile.delete();
        }
        OutputStream fos = null;
        PrintWriter pw = null;
        try {
            errorFile.createNewFile();
            fos = new BufferedOutputStream(new FileOutputStream(errorFile));
            pw = new PrintWriter(fos);
            Iterator iter = mErrorMap.keySet().iterator();
            while (iter.hasNext()) {
                Persistable persistable = (Persistable) iter.next();
                // Name and OID lookups get their own try so the error line is still written when
                // they fail.
                try {
                    pw.println("Persistable " + persistable.getName() + " OID= " + persistable.getOID());
                } catch (Exception ex) {
                }
                pw.println("Error = " + mErrorMap.get(persistable));
            }
        } catch (Exception ex1) {
            System.out.println("Error rendering error log! " + ex1);
        } finally {
            if (pw != null) {
                try {
                    // The PrintWriter is flushed before the underlying stream is closed; otherwise
                    // its buffered lines would never reach errors.log.
                    pw.flush();
                } catch (Exception ex2) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex3) {
                }
            }
        }
    }

    void initLog() {
        File errorFile = new File("./output.log");
        // Removes the previous run's output.log; a failure to open the new one is swallowed and
        // leaves mLogWriter null.
        if (errorFile.exists()) {
            errorFile.delete();
        }
        try {
            errorFile.createNewFile();
            OutputStream fos = new BufferedOutputStream(new FileOutputStream(errorFile));
            mLogWriter = new PrintWriter(fos);

        } catch (Exception ex) {
        }
    }

    void log(String st) {
        try {
            mLogWriter.println(st);
            // Flushing each line keeps output.log complete up to the last message even if the run
            // is cut short.
            mLogWriter.flush();
        } catch (Exception ex) {
        }
    }

    public static void main(String[] args) {
        // Expects args[0] command, args[1] repository URL, args[2] user name, args[3] password and
        // an optional fifth argument printed as OID, e.g. "validate url user pw" calls
        // validateRepository("user", "pw", null).
        if (args.length < 4) {
            System.out.println("Usage: validate <user_name> <password> [object id]");
            return;

        }
        String options = null;
        if (args.length == 4) {
            options = null;
        } else {
            options = args[4];
            System.out.println("OID = " + options);
        }
        // The validator, and with it a fresh output.log, is created before the command is checked,
        // so an unknown command still resets the log.
        RepositoryValidator repValidator = new RepositoryValidator(args[1]);

        if (args[0].equals("validate")) {
            repValidator.validateRepository(args[2], args[3], options);
        } else {
            System.out.println("Unknown command: " + args[0]);
        }


    }

}
