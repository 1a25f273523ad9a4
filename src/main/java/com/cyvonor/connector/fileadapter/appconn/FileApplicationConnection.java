package com.cyvonor.connector.fileadapter.appconn;

import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationException;
import com.cyvonor.connector.appconn.common.OutputHandler;
import com.cyvonor.connector.fileadapter.webservice.FileWebClientApplication;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * A connection to the file adapter's outbound side. It keeps one FileWebClientApplication, so the
 * running count of its output file names goes on for as long as the connection lives; the
 * adapter's pool hands the same connection out again after close.
 */
public class FileApplicationConnection implements ApplicationConnection {

    private final FileOutboundConfiguration mConfiguration;
    private FileWebClientApplication mClient;

    public FileApplicationConnection(FileOutboundConfiguration configuration) {
        mConfiguration = configuration;
    }

    public FileOutboundConfiguration getEwayConfiguration() {
        return mConfiguration;
    }

    /**
     * Synchronized so that two threads asking at once still share one client and with it one
     * running count.
     */
    private synchronized FileWebClientApplication getClient() {
        if (mClient == null) {
            mClient = new FileWebClientApplication(this);
        }
        return mClient;
    }

    /** A FileClientApplication writing through this connection; the type is not used. */
    public Object createApplication(String type) throws ApplicationException {
        return new FileClientApplication(getClient());
    }

    public OutputHandler createOutputHandler() throws ApplicationException {
        // The client is fetched once here, so every write through this handler goes to that same
        // client.
        final FileWebClientApplication client = getClient();
        return new OutputHandler() {
            public void write(byte[] bytes) throws ApplicationException {
                try {
                    client.write(bytes);
                } catch (Exception e) {
                    // The original exception is kept as the cause, so callers can still see the
                    // underlying failure.
                    throw new ApplicationException(e.getMessage(), e);
                }
            }

            public void write(OutputStream os) throws ApplicationException {
                // Only a ByteArrayOutputStream gives back what was written to it, so any other
                // stream is refused rather than read.
                if (!(os instanceof ByteArrayOutputStream)) {
                    throw new ApplicationException("Only a ByteArrayOutputStream can be written");
                }
                write(((ByteArrayOutputStream) os).toByteArray());
            }
        };
    }

    /** Returns the connection to the adapter; it may be handed out again. */
    public void close() {
    }
}
