/*
 * Runs admin operations through the controller client. Each method builds a request, tags it with
 * an operation name from RepositoryAdminManager and passes it to executeAdminMethod. For the info
 * query, the reply carries the result.
 */
package com.cyvonor.repository.admin.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.admin.RepositoryAdminInfo;
import com.cyvonor.repository.admin.RepositoryAdminManager;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;

public class RepositoryAdminManagerImpl implements RepositoryAdminManager {
    String RCS_ID = "$Id: RepositoryAdminManagerImpl.java,v 1.3 2005/07/22 17:45:32 release Exp $";

    private RepositoryControllerClient mController;

    public RepositoryAdminManagerImpl(RepositoryControllerClient aController) {
        mController = aController;
    }

    public RepositoryAdminInfo getRepositoryAdminInfo() throws RepositoryException {
        RepositoryAdminInfo retValue = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;

        request = mController.createRequest();
        request.setAdminMethodName(RepositoryAdminManager.GET_INFO_METHOD_NAME);

        // Execute the method.
        response = mController.executeAdminMethod(request);
        // A null response yields null rather than an exception, so callers must check the result.
        if (response != null) {
          retValue = response.getRepositoryAdminInfo();
        }
        return retValue;
    }

    public void removeSession(String aSessionId) throws RepositoryException {
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;

        request = mController.createRequest();

        // The session to remove travels inside an otherwise empty admin info. A null id leaves
        // that info with no session entry at all.
        RepositoryAdminInfoImpl adminInfo = new RepositoryAdminInfoImpl();
        adminInfo.setCurrentSessionId(aSessionId);
        request.setRepositoryAdminInfo(adminInfo);
        request.setAdminMethodName(RepositoryAdminManager.REMOVE_SESSION_METHOD_NAME);

        // Execute the method.
        response = mController.executeAdminMethod(request);
        // Nothing from the response is read; the method returns once executeAdminMethod returns.
        return;
    }

}
