package com.cyvonor.repository;

/**
 * This interface defines constants used by repository.
 *
 */
public interface RepositoryConstants {
    /**
     * The RCS id for this interface.
     */
    public static final String RCS_ID =
            "$Id: RepositoryConstants.java,v 1.24 2005/08/16 19:00:03 buildbot Exp $";

    /**
     * Path separator used by the repository, fixed as '/' on every platform.
     */
    char SEPARATOR = '/';

    String REPOSITORY_API_SYSTEM_ID = "SBYN00";
    String REPOSITORY_SERVLET_CONTEXT = "repository";
    /**
     * Local repository properties file, relative to the working directory; it is named after the
     * system ID above.
     */
    String LOCAL_REPOSITORY_PATH = "data/objects/SBYN00.properties";
    String PROTOCOL_HTTP = "http";
    String PROTOCOL_HTTPS = "https";
    String PROTOCOL_FILE = "file";

    /**
     * Name under which the security token is passed.
     */
    String SECURITY_TOKEN = "SecurityToken";

    String DELETED = "DELETED";
}
