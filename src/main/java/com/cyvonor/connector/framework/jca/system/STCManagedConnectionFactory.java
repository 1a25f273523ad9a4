/*
 * Holds an adapter's default configuration and monitor data and turns container requests into
 * managed connections made by the subclass. Both createManagedConnection and
 * matchManagedConnections replace a null request info with the configuration, so a connection is
 * matched against the same info it was created with. Matching asks each candidate's eway
 * connection whether it accepts the subject and info and takes the first that does. The
 * application side gets an STCApplicationConnectionFactory only when the container supplies a
 * connection manager.
 */
package com.cyvonor.connector.framework.jca.system;

import com.cyvonor.connector.framework.client.appconn.STCApplicationConnectionFactory;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.management.jca.system.mbeans.MonitorDataContainer;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Base of an adapter's ManagedConnectionFactory: holds the adapter's configuration, gives the
 * application side an STCApplicationConnectionFactory, and leaves the creation of the managed
 * connection to the adapter.
 */
public abstract class STCManagedConnectionFactory implements ManagedConnectionFactory {

    /**
     * Null until setConfiguration is called; a null request then stays null on its way to the
     * subclass and to matching.
     */
    private ConfigurationHelper mConfiguration;
    /**
     * Read by STCManagedConnection once, in its constructor, so a later change does not reach
     * connections already built.
     */
    private MonitorDataContainer mMonitorData;
    /**
     * Transient, so Java serialization of the factory leaves the writer out.
     */
    private transient PrintWriter mLogWriter;

    /**
     * Creates the adapter's managed connection for the given configuration.
     */
    protected abstract ManagedConnection createManagedConnectionInternal(Subject aSubject,
            ConnectionRequestInfo aRequestInfo) throws ResourceException;

    /** The configuration that connections get when the request names none. */
    public void setConfiguration(ConfigurationHelper aConfiguration) {
        mConfiguration = aConfiguration;
    }

    public ConfigurationHelper getConfiguration() {
        return mConfiguration;
    }

    /** Set by the management side; null where nothing monitors the adapter. */
    public void setMonitorDataContainer(MonitorDataContainer aMonitorData) {
        mMonitorData = aMonitorData;
    }

    public MonitorDataContainer getMonitorDataContainer() {
        return mMonitorData;
    }

    public Object createConnectionFactory(ConnectionManager aManager) throws ResourceException {
        // The application factory receives both this factory and the container's manager.
        return new STCApplicationConnectionFactory(this, aManager);
    }

    public Object createConnectionFactory() throws ResourceException {
        throw new NotSupportedException("A connection manager is required");
    }

    public ManagedConnection createManagedConnection(Subject aSubject,
            ConnectionRequestInfo aRequestInfo) throws ResourceException {
        return createManagedConnectionInternal(aSubject,
                                               aRequestInfo == null ? mConfiguration : aRequestInfo);
    }

    public ManagedConnection matchManagedConnections(Set aConnections, Subject aSubject,
            ConnectionRequestInfo aRequestInfo) throws ResourceException {
        // Same substitution as in createManagedConnection, so a connection created without request
        // info matches a request without one.
        ConnectionRequestInfo lRequestInfo = aRequestInfo == null ? mConfiguration : aRequestInfo;
        for (Iterator i = aConnections.iterator(); i.hasNext();) {
            Object lCandidate = i.next();
            // Candidates of other classes are skipped and the first accepting one in the set's
            // iteration order wins; an empty set or no match returns null, so the container
            // creates a new connection.
            if (lCandidate instanceof STCManagedConnection
                && ((STCManagedConnection) lCandidate).getEwayConnection().matchConnection(aSubject, lRequestInfo)) {
                return (ManagedConnection) lCandidate;
            }
        }
        return null;
    }

    public void setLogWriter(PrintWriter aWriter) {
        mLogWriter = aWriter;
    }

    public PrintWriter getLogWriter() {
        return mLogWriter;
    }
}
