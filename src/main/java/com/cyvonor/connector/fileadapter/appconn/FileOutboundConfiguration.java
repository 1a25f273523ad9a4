package com.cyvonor.connector.fileadapter.appconn;

import java.io.File;

/**
 * The outbound settings of the file adapter: the folder written to and the output file name,
 * in which a "%d" stands for a running count.
 */
public class FileOutboundConfiguration {

    private final File mDirectory;
    private final String mOutputFileName;

    /**
     * Neither value is checked; a null folder or name is kept as given.
     */
    public FileOutboundConfiguration(File directory, String outputFileName) {
        mDirectory = directory;
        mOutputFileName = outputFileName;
    }

    public File getDirectory() {
        return mDirectory;
    }

    public String getOutputFileName() {
        return mOutputFileName;
    }
}
