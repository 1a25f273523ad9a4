/*
 * Routes version-control operations on persistable objects, such as checkout, checkin, labeling,
 * tagging, branch selection and workspace clean-up, to a repository controller client and the
 * local repository. Most server-bound methods follow one pattern: create a request, name the
 * server operation, attach per-object info through setRequestInfo, and execute it. They then check
 * the request-level server error and after that the first per-object RequestResponseInfo error,
 * and only then apply the result to the local object. Many methods do nothing, or return null, an
 * empty result or zero, when the controller reports that version control is disabled. All methods
 * share the repository and controller references fixed in the constructor, and branch methods read
 * the controller's current branch, which selectCurrentBranch replaces. A RepositoryException is
 * rethrown unchanged, while any other exception is first offered to checkRepositoryServerException
 * and otherwise wrapped with the code "Unknown".
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.impl.RepositoryImpl;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerRequestResponseImpl;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.BranchSelector;
import com.cyvonor.repository.versioncontrol.TagArgument;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.BranchSelectorImpl;
import com.cyvonor.repository.versioncontrol.impl.TagArgumentImpl;
import com.cyvonor.repository.versioncontrol.impl.VersionInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * VersionManager implementation bound to one repository and one controller for its whole life,
 * since neither reference is reassigned after construction.
 */
public class VersionManagerImpl implements VersionManager 
{

    /**
     * Held as the concrete client type because the constructor casts to it; the members this class
     * uses on the controller are called through that type.
     */
    private RepositoryControllerClientImpl mController = null;
    /**
     * Local repository used for lock checks, the save paths for versionable and plain objects,
     * dependent-reference setup and tracking of updated objects.
     */
    private RepositoryImpl mRepository = null;
    
    /**
     * Stores both arguments without null checks. A controller that is not a
     * RepositoryControllerClientImpl makes the cast fail with ClassCastException here rather than
     * at first use.
     */
    public VersionManagerImpl(RepositoryImpl aRepository, RepositoryControllerClient aController) throws RepositoryException
    {
        mRepository = aRepository;
        mController = (RepositoryControllerClientImpl)aController;
    }
    
    /**
     * Passes a null branch name, so checkOut receives no branch and the branch choice is left to
     * the controller.
     */
    public Persistable checkOutForRead(Persistable persistable, String version) throws RepositoryException
    {
        return checkOutForRead(persistable, version, null);
    }
    
    /**
     * Returns null without contacting the server when the object has no version info. Otherwise
     * the checks run in a fixed order: a version must be given, the object must not be locked,
     * must not be a prior-version copy and must not already be in the workspace. Only after all
     * four pass is the controller's checkOut called. This method does not check whether version
     * control is enabled.
     */
    public Persistable checkOutForRead(Persistable persistable, String version, String branchName) throws RepositoryException
    {
        Persistable returnPersistable = null;
    
        if(persistable.getVersionInfo() != null) 
        {
            // A version that MethodArgument.isEmpty reports as empty is rejected before the lock
            // check, so a locked object with no version gets this message rather than the VM001
            // error.
            if(MethodArgument.isEmpty(version)) 
            {
                throw new RepositoryException("Cannot do checkoutForRead on " + persistable.getName() + " without a valid version number");
            }
            
            // A locked object is reported through a structured server error instead of a message.
            // The error carries code VM001 and two arguments, the object name and then its current
            // version number, so callers can read the code and format their own text.
            if(mRepository.isLocked(persistable)){
                RepositoryException rse = new RepositoryException();
                RepositoryServerError error = new RepositoryServerErrorImpl();
                rse.setServerError(error);
                rse.getServerError().addToErrorArguments(persistable.getName());
                rse.getServerError().addToErrorArguments(persistable.getVersionInfo().getVersionNumber());
                rse.getServerError().setErrorCode("VM001");
                throw rse;
            }
        
            // Prior-version copies are the objects built by getPriorVersion, which sets this flag
            // on them, so a historical copy can never start a checkout.
            if(((PersistableSupportImpl)persistable.getPersistableSupport()).isPriorVersion())
            {
                throw new RepositoryException("Cannot use prior version object to do checkout.");
            } 
    
            // An object already in the workspace must first be checked in, made latest or have its
            // checkout undone, as the message says, before it can be checked out again.
            if(persistable.getVersionInfo().isInWorkspace()) 
            {
                throw new RepositoryException("Cannot do checkout. Version " + persistable.getVersionInfo().getVersionNumber() +
                    " already exists in the workspace. Please checkin, makeLatest or undoCheckout.");
            }

            // Sends the version and optional branch with no tag and false as the fourth argument;
            // checkOutForWrite makes the same call with true and no version, and
            // checkOutForReadUsingTag with a tag and no version.
            returnPersistable = mController.checkOut(persistable, version, null, false, branchName);
        }
        return returnPersistable;
    }

    /**
     * Does nothing, without error, when version control is disabled, when the object has no
     * version info, or when the repository reports the object locked. So a locked object is
     * skipped here, while checkOutForRead rejects it with VM001.
     */
    public void checkOutForWrite(Persistable persistable) throws RepositoryException
    {
        if(mController.isRepositoryVersionControlEnabled() && 
           persistable.getVersionInfo() != null && !mRepository.isLocked(persistable))
        {
            // Rejects an object whose version info marks it as absent from the current branch
            // before the prior-version and workspace checks run.
            validatePereistable(persistable);

            if(((PersistableSupportImpl)persistable.getPersistableSupport()).isPriorVersion())
            {
                throw new RepositoryException("Cannot use prior version object to do checkout.");
            } 

            if(persistable.getVersionInfo().isInWorkspace())
            {
                throw new RepositoryException("Cannot do checkout. Version " + persistable.getVersionInfo().getVersionNumber() +
                    " already exists in the workspace. Please checkin or makeLatest or undoCheckout.");
            }

            // The value checkOut returns is not used, so the caller sees only whatever checkOut
            // changes on the passed object.
            mController.checkOut(persistable, null, null, true, null);
        }
    }

    /**
     * Returns null when version control is disabled, when the object has no version info, or when
     * the controller's map has no entry for the object's OID.
     */
    public Collection getHistory(Persistable persistable) throws RepositoryException
    {
        Collection returnCollection = null;
        ArrayList  list = new ArrayList();
        Map        returnMap = null;
    
        if(mController.isRepositoryVersionControlEnabled() && persistable.getVersionInfo() != null)
        {
            validatePereistable(persistable);
            // The controller's getHistory takes a batch and returns a map keyed by OID, so the
            // single object is wrapped in a one-element list and its own entry is read back by
            // OID.
            list.add(persistable);
            returnMap = mController.getHistory(list);
            returnCollection = (Collection)returnMap.get(persistable.getOID());
        }
        return returnCollection;
    }

    /**
     * Hands the whole collection to the controller under the operation name "rollback" when
     * version control is enabled; otherwise the call has no effect.
     */
    public void deleteFromWorkspace(Collection persistables) throws RepositoryException
    {
        if(mController.isRepositoryVersionControlEnabled()) 
        {
            mController.delete("rollback", persistables);
        } 
    }

    /**
     * With version control enabled, rejects prior-version copies and objects missing from the
     * current branch, then saves through saveVersionable with a null comment and false as the last
     * flag, where checkIn passes true. With version control disabled it falls back to the
     * repository's plain save. Objects without version info skip the prior-version check and pass
     * validation, since both tolerate null version info.
     */
    public void saveToWorkspace(Persistable persistable) throws RepositoryException
    {
        if(mController.isRepositoryVersionControlEnabled())
        {
            if(persistable.getVersionInfo() != null && ((PersistableSupportImpl)persistable.getPersistableSupport()).isPriorVersion()) 
            {
                throw new RepositoryException("Cannot save older version [" + persistable.getVersionInfo().getVersionNumber() + 
                    "] to the workspace.");
            }
        
            validatePereistable(persistable);
            mRepository.saveVersionable(null, persistable, false);
        } 
        else
        {
            mRepository.save(null, persistable);
        }
    
    }

    /**
     * Returns an empty map, not null, when version control is disabled. Every object is validated
     * before any is sent, so one object missing from the current branch aborts the whole batch and
     * nothing is labeled. The result map comes straight from the controller.
     */
    public Map label(Collection persistables, String label) throws RepositoryException
    {
        Map  responseMap = new HashMap();
        Collection versionableList = new ArrayList();
        Iterator iter = null;
        Persistable persistable = null;
        
        if(mController.isRepositoryVersionControlEnabled())
        {
            // A null collection would fail here with a NullPointerException, since unlike the
            // batch checkIn this method has no null guard.
            iter = persistables.iterator();
        
            while(iter.hasNext())
            {
                persistable = (Persistable)iter.next();
                validatePereistable(persistable);
                versionableList.add(persistable);
            }
            responseMap = mController.label(versionableList, label);
        }
        return responseMap;
    }
    
    /**
     * Skipped when version control is disabled or the object has no version info.
     */
    public void unlock(Persistable persistable) throws RepositoryException
    {
        if(mController.isRepositoryVersionControlEnabled() && persistable.getVersionInfo() != null)
        {
            validatePereistable(persistable);
            
            // The controller unlock runs first; if it throws, the next step is never reached and
            // the repository still lists the object as updated.
            mController.unlock(persistable);
           
            // if successfully unlocked 
            mRepository.removeFromObjectUpdated(persistable);
        }
    }

    /**
     * Returns null, not an empty collection, when version control is disabled.
     */
    public Collection getAllCheckedOutObjects() throws RepositoryException
    {
        Collection retCollection = null;
    
        if(mController.isRepositoryVersionControlEnabled()){
           retCollection = mController.getAllCheckedOutObjects();
        }
        return retCollection;
    }

    /**
     * Validates branch membership, rejects prior-version copies, and then saves through
     * saveVersionable with the comment and true as the last flag. Unlike saveToWorkspace, the
     * prior-version check has no guard for missing version info, so it relies only on the object's
     * PersistableSupportImpl.
     */
    public void checkIn(Persistable persistable, String comment) throws RepositoryException
    {
        if(mController.isRepositoryVersionControlEnabled())
        {
            validatePereistable(persistable);

            if(((PersistableSupportImpl)persistable.getPersistableSupport()).isPriorVersion())
            {
                throw new RepositoryException("Cannot check in prior version of object  [" + persistable.getName() + "].");
            }
    
            mRepository.saveVersionable(comment, persistable, true);
        }
    }

    /**
     * Does nothing for a null collection or when version control is disabled. All objects are
     * checked in one pass before anything is saved, so a single prior-version copy or an object
     * missing from the branch aborts the whole batch with nothing checked in.
     */
    public void checkIn(Collection persistables, String comment) throws RepositoryException
    {
        Persistable persistable = null;
        Iterator iter = null;

        if(mController.isRepositoryVersionControlEnabled() && persistables != null)
        {
            iter = persistables.iterator();

            while(iter.hasNext())
            {
                persistable = (Persistable)iter.next();

                validatePereistable(persistable);
        
                if(((PersistableSupportImpl)persistable.getPersistableSupport()).isPriorVersion())
                {
                    throw new RepositoryException("Cannot check in prior version of object  [" + persistable.getName() + "].");
                }
            }
            // The original collection, not a copy, is handed to saveVersionable in a single call
            // together with the shared comment.
            mRepository.saveVersionable(comment, persistables, true);
        }
    }

    /**
     * Passes null, so no object is validated and no per-object request info is attached to the
     * request.
     */
    public void clearWorkspace() throws RepositoryException
    {
        clearWorkspace(null);
    }
    
    /**
     * Sends a "clearWorkspace" request, with per-object info only when an object is given. On
     * success the object's in-workspace and checked-out-for-read flags are cleared, so it can be
     * checked out again. Does nothing when version control is disabled.
     */
    public void clearWorkspace(Persistable persistable) throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo             requestResponseInfo = null;
        Iterator                        iter = null;
        String                          excMsg = null;
        RepositoryException             re = null;
            
        if(mController.isRepositoryVersionControlEnabled()){
            if(persistable != null) {
                validatePereistable(persistable);
            }
            
            // The request is built before the try block, so an exception from createRequest or
            // setRequestInfo propagates without the wrapping done in the catch blocks below.
            request = mController.createRequest();
            request.setVersionManagementMethodName("clearWorkspace");
            request.setUserID(mController.getUserName());
            if(persistable != null)
            {
                requestResponseInfo = mController.setRequestInfo(request, persistable, false);
            }

            try{
                // The server call and both error checks sit inside the try block, so transport
                // failures are translated by the catch blocks below.
                response = mController.executeVersionManagementMethod(request);
                
                // A request-level error is thrown at once and the per-object infos are not
                // inspected.
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }            

                // Only the first per-object info is read. If the response has none, the variable
                // still holds the info that setRequestInfo returned (or null when no object was
                // given), and the next check applies to that.
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                

                if((requestResponseInfo != null) && (requestResponseInfo.getServerError() != null)) {
        
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
                // The local flags are cleared only after both error checks pass, so a failed call
                // leaves the object's workspace state as it was.
                if(persistable != null && persistable.getVersionInfo() != null){
                    ((VersionInfoImpl)persistable.getVersionInfo()).setInWorkspace(false);
                    ((VersionInfoImpl)persistable.getVersionInfo()).setCheckedOutForRead(false);
                }

            } catch(RepositoryException ex1) {
                // RepositoryException, including those raised above from server errors, is
                // rethrown unchanged so the generic handler below does not wrap it a second time.
                throw ex1;
            } catch(Exception ex2) {
                excMsg = "Unable to get clear workspace ";
                if(persistable != null){
                    excMsg = excMsg + persistable.getName();
                }
                // checkRepositoryServerException gets a message that includes the object name when
                // one is given. A non-null result is thrown as is; null means the failure was not
                // recognized and a generic exception with code "Unknown" is raised instead.
                re = mController.checkRepositoryServerException(ex2, excMsg);
                if(re != null) {
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to clear workspace ");
            }            
        }
    }

    /**
     * Builds a separate, read-only-flagged copy of an older version and leaves the passed object
     * untouched. The copy is a fresh instance of the same runtime class, filled by unmarshalling
     * the bytes the server returns, marked as prior version and resolved, and given the server's
     * version info. Returns null when version control is disabled.
     */
    public Persistable getPriorVersion(Persistable persistable, String version) throws RepositoryException
    {
        Persistable returnPersistable = null;
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponseImpl request = null;
        RequestResponseInfo             requestResponseInfo = null;
        VCArgument                      vcArgument = null;    
        RepositoryException             re = null;
        Iterator                        iter = null;
        byte[]                          data = null;
  
        if(mController.isRepositoryVersionControlEnabled())
        {
            validatePereistable(persistable);

            request = (RepositoryServerRequestResponseImpl)mController.createRequest();
            request.setVersionManagementMethodName("getPriorVersion");
            request.setUserID(mController.getUserName());
    
            try{
                // setRequestInfo fills a VCArgument for the object; a non-null version overrides
                // its version number, and a null version leaves whatever setRequestInfo set.
                requestResponseInfo = mController.setRequestInfo(request, persistable, false);
    
                vcArgument = requestResponseInfo.getVCArgument();
    
                if(version != null){
                    vcArgument.setVersionNumber(version);
                }
                response = mController.executeVersionManagementMethod(request);
                
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                
                
                // Unlike the other methods, there is no null guard on this info before its error
                // is read.
                if(requestResponseInfo.getServerError() != null) {
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
                
                data = requestResponseInfo.getData();
    
                // Class.newInstance needs an accessible no-argument constructor on the
                // persistable's class; if creation fails, that exception is not a
                // RepositoryException, so it goes through the generic handler below.
                returnPersistable = (Persistable)persistable.getClass().newInstance();
                // The controller is set as resolver before unmarshalling, so the copy has it while
                // its fields are filled.
                returnPersistable.setResolver(mController);
                
                mController.getMarshaler().unmarshal(data, returnPersistable);
                ((PersistableSupportImpl)returnPersistable.getPersistableSupport()).setPriorVersion(true);
                ((PersistableSupportImpl)returnPersistable.getPersistableSupport()).setResolved();
                // Version info comes from the response, so the copy reports the version that was
                // fetched rather than the version of the object passed in.
                returnPersistable.setVersionInfo(requestResponseInfo.getVersionInfo());
            }catch(RepositoryException ex1){
                throw ex1;
            }catch(Exception ex2){
                re = mController.checkRepositoryServerException(ex2, "Unable to get Prior Version " + persistable.getName());
                    
                if(re != null) {
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to getPriorVersion ");
            }
    
            return returnPersistable;
        }
        return null;
    }

    /**
     * Returns null for a null object. A versioned object must be checked out for read first, or an
     * exception is thrown before any server call; an object without version info skips that check.
     * On success the same object is updated in place from the server's data and version info and
     * then returned.
     */
    public Persistable makeAsLatest(Persistable persistable, String comment) throws RepositoryException
    {
        Persistable returnPersistable = null;
        byte[]                          data = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        VCArgument                      vcArgument = null;    
        RepositoryException            re = null;
        Iterator                        iter = null;
        Date                            date = null;
    
        if(persistable != null) {
            if(persistable.getVersionInfo() != null && !persistable.getVersionInfo().isCheckedOutForRead()){
                throw new RepositoryException("Unable to makeAsLatest, since " + persistable.getName() + " has not been checkOutForRead.");
            }
    
            try{
                // The timestamp is taken once and used as the last-updated date set on the object
                // below.
                date = new Date();
                
                validatePereistable(persistable);
                // Dependent reference objects are set on the persistable before the request info
                // is built from it.
                mRepository.setDependentReferenceObjects(persistable);
        
                request = mController.createRequest();
                request.setVersionManagementMethodName("makeAsLatestVersion");
                request.setUserID(mController.getUserName());
                // The updater and date are stamped on the object before setRequestInfo, so they
                // are already set when the request info is built. This call passes true as the
                // third argument, where the other methods pass false.
                persistable.setLastUpdatedBy(mController.getUserName());
                persistable.setLastUpdatedDate(date);
                requestResponseInfo = mController.setRequestInfo(request, persistable, true);
                vcArgument = requestResponseInfo.getVCArgument();
    
                // A comment that MethodArgument.isEmpty reports as empty is left off the request
                // instead of being sent.
                if(!MethodArgument.isEmpty(comment)) {
                    request.setComment(comment);
                }
                
                // Blob references are saved to the workspace before the server call; if the server
                // then reports an error, this step is not undone here.
                persistable.getPersistableSupport().saveBlobReferencesToWorkspace();
                response = mController.executeVersionManagementMethod(request);
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                
                if(requestResponseInfo.getServerError() != null) {
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
        
                // The data returned by the server is unmarshalled back into the caller's own
                // object, which is why the returned reference is the one passed in.
                data = requestResponseInfo.getData();
        
                returnPersistable = persistable;
        
                // need to unmarshal to update last updated date and last updated by 
                mController.getMarshaler().unmarshal(data, returnPersistable);
    
                // The server's version info replaces the object's, so it reflects the outcome of
                // makeAsLatestVersion.
                returnPersistable.setVersionInfo(requestResponseInfo.getVersionInfo());
            }catch(RepositoryException ex1){
                throw ex1;
            }catch(Exception ex2){
                re = mController.checkRepositoryServerException(ex2, "Unable to makeAsLatest " + persistable.getName());
                    
                if(re != null) {
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to makeAsLatest ");
            }
        }
        return returnPersistable;
    }

    /**
     * A branch name that MethodArgument.isEmpty reports as empty is ignored silently, and so is
     * any name when version control is disabled. Otherwise the name must pass validateBranchName.
     * The request carries the new name and the current branch, and the VCArgument gets the current
     * branch's name.
     */
    public void createBranch(String branchName) throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryException           re = null;
        VCArgument                      vcArgument = null;    
        Iterator                        iter = null;

        if(!MethodArgument.isEmpty(branchName))
        {
            if(mController.isRepositoryVersionControlEnabled())
            {
                // Name validation and request building run before the try block, so their
                // exceptions propagate without being wrapped.
                MethodArgument.validateBranchName(branchName);
                request = mController.createRequest();
                request.setVersionManagementMethodName("createBranch");
                request.setUserID(mController.getUserName());
                request.setNewBranchName(branchName);
                request.setCurrentBranch(mController.getCurrentBranch());

                // With a null object, setRequestInfo still returns an info whose VCArgument
                // carries the current branch name for the server.
                requestResponseInfo = mController.setRequestInfo(request, null,  false);    
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setBranch(mController.getCurrentBranch().getBranchName());

                try{
                    response = mController.executeVersionManagementMethod(request);
                    
                    if(response.getServerError() != null) {
                        throw new RepositoryException(response.getServerError());
                    }
                    
                    iter = response.getRequestResponseInfos().iterator();
                    if(iter.hasNext()){
                        requestResponseInfo = (RequestResponseInfo)iter.next();
                    }                
                    
                    if(requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                        throw mController.createRepositoryException(requestResponseInfo.getServerError());
                    }
                }catch(RepositoryException ex1){
                    throw ex1;
                }catch(Exception ex2){
                    re = mController.checkRepositoryServerException(ex2, "Unable to create branch: " + branchName);
                    if(re != null){
                        throw re;
                    }
                    throw mController.createRepositoryException(ex2, "Unknown", "Unable to create branch: " + branchName);
                }
            }
        }
    }

    /**
     * Asks the server for its branches and returns the response's branch infos; returns null when
     * version control is disabled.
     */
    public Collection getAllBranches() throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryException           re = null;
        Iterator                        iter = null;
        Collection                      ret = null;
        
        if(mController.isRepositoryVersionControlEnabled())
        {
            request = mController.createRequest();
            request.setVersionManagementMethodName("getBranches");
            request.setUserID(mController.getUserName());
            request.setCurrentBranch(mController.getCurrentBranch());
            
            try{
                response = mController.executeVersionManagementMethod(request);
                
                if(response.getServerError() != null){
                    throw new RepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                
                if(requestResponseInfo != null && requestResponseInfo.getServerError() != null){
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
                // The branches are read from the response itself rather than from a per-object
                // info.
                ret = response.getBranchInfos();
            }catch(RepositoryException ex1){
                throw ex1;
            }catch(Exception ex2){
                re = mController.checkRepositoryServerException(ex2, "Unable to getBranches.");
                if(re != null){
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to getBranches.");
            }
        }
        
        return ret;
    }

    /**
     * Returns the branch cached in the controller without asking the server; selectCurrentBranch
     * is what changes it.
     */
    public BranchInfo getCurrentBranch() throws RepositoryException
    {
        return mController.getCurrentBranch();
    }

    /**
     * Asks the server to switch to the named branch and, after both error checks pass, stores the
     * branch the server returns as the controller's current branch. This method does not check
     * whether version control is enabled, and the name is not validated here.
     */
    public void selectCurrentBranch(String branchName) throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryException           re = null;
        VCArgument                      vcArgument = null;    
        Iterator                        iter = null;

        request = mController.createRequest();
        request.setVersionManagementMethodName("selectBranch");
        request.setUserID(mController.getUserName());
        request.setNewBranchName(branchName);
        // The request carries both the target name and the branch being left, and the VCArgument
        // below also gets the current branch's name.
        request.setCurrentBranch(mController.getCurrentBranch());
        
        requestResponseInfo = mController.setRequestInfo(request, null,  false);    
        vcArgument = requestResponseInfo.getVCArgument();
        vcArgument.setBranch(mController.getCurrentBranch().getBranchName());

        try{
            response = mController.executeVersionManagementMethod(request);
            
            if(response.getServerError() != null) {
                throw new RepositoryException(response.getServerError());
            }
            
            iter = response.getRequestResponseInfos().iterator();
            if(iter.hasNext()){
                requestResponseInfo = (RequestResponseInfo)iter.next();
            }                
            
            if(requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                throw mController.createRepositoryException(requestResponseInfo.getServerError());
            }
            // The current branch is replaced only after both error checks pass, so a rejected
            // switch leaves the controller on its old branch.
            mController.setCurrentBranch(response.getCurrentBranch());
            
        }catch(RepositoryException ex1){
            throw ex1;
        }catch(Exception ex2){
            re = mController.checkRepositoryServerException(ex2, "Unable to create branch: " + branchName);
            if(re != null){
                throw re;
            }
            throw mController.createRepositoryException(ex2, "Unknown", "Unable to create branch: " + branchName);
        }
        
    }

    /**
     * Sends "getOtherConnectionsForUser" for the current user on the current branch and returns
     * the connection infos from the response. Runs whether or not version control is enabled;
     * isUserLoggedIn uses the same server operation for a named user.
     */
    public Collection getOtherConnectionsForUser() throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryException           re = null;
        VCArgument                      vcArgument = null;    
        Iterator                        iter = null;
        Collection                      connectionInfos = null;
        
        request = mController.createRequest();
        request.setVersionManagementMethodName("getOtherConnectionsForUser");
        request.setUserID(mController.getUserName());
        request.setCurrentBranch(mController.getCurrentBranch());

        requestResponseInfo = mController.setRequestInfo(request, null,  false);    
        vcArgument = requestResponseInfo.getVCArgument();
        vcArgument.setBranch(mController.getCurrentBranch().getBranchName());
        
        try{
            response = mController.executeVersionManagementMethod(request);
            if(response.getServerError() != null) {
                throw new RepositoryException(response.getServerError());
            }
            
            iter = response.getRequestResponseInfos().iterator();
            if(iter.hasNext()){
                requestResponseInfo = (RequestResponseInfo)iter.next();
            }                
            
            if(requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                throw mController.createRepositoryException(requestResponseInfo.getServerError());
            }
            // Connection infos come from the response, not from the per-object info checked above.
            connectionInfos = response.getConnectionInfos();
        }catch(RepositoryException ex1){
            throw ex1;
        }catch(Exception ex2){
            re = mController.checkRepositoryServerException(ex2, "Unable to getOtherConnectionsForUser ");
            if(re != null){
                throw re;
            }
            throw mController.createRepositoryException(ex2, "Unknown", "Unable to getOtherConnectionsForUser ");
        }
        return connectionInfos;
    }
    
    /**
     * Creates a selector bound to this manager and the given name; no server call or validation
     * happens here.
     */
    public BranchSelector getBranchSelector(String branchName) throws RepositoryException
    {
        return new BranchSelectorImpl(this, branchName);
    }
    

     /**
      * Sends "normalUserMode" for the current branch when version control is enabled. No local
      * state changes, so the only visible outcome is whether an exception is thrown.
      */
     public void forceNormalUserMode() throws RepositoryException  {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryException           re = null;
        VCArgument                      vcArgument = null;    
        Iterator                        iter = null;

        if(mController.isRepositoryVersionControlEnabled()){
            request = mController.createRequest();
            request.setVersionManagementMethodName("normalUserMode");
            request.setUserID(mController.getUserName());
            request.setCurrentBranch(mController.getCurrentBranch());

            requestResponseInfo = mController.setRequestInfo(request, null,  false);    
            vcArgument = requestResponseInfo.getVCArgument();
            vcArgument.setBranch(mController.getCurrentBranch().getBranchName());

            try{
                response = mController.executeVersionManagementMethod(request);
                
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                
                
                if(requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
            }catch(RepositoryException ex1){
                throw ex1;
            }catch(Exception ex2){
                re = mController.checkRepositoryServerException(ex2, "Unable to force the server to enter NORMAL USER mode.");
                if(re != null){
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to force the server to enter NORMAL USER mode.");
            }
        }
    }

     /**
      * Mirrors forceNormalUserMode but sends "singleUserMode"; again no local state changes, and
      * nothing is sent when version control is disabled.
      */
     public void forceSingleUserMode() throws RepositoryException{
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        RepositoryException           re = null;
        VCArgument                      vcArgument = null;    
        Iterator                        iter = null;

        if(mController.isRepositoryVersionControlEnabled()){
            request = mController.createRequest();
            request.setVersionManagementMethodName("singleUserMode");
            request.setUserID(mController.getUserName());
            request.setCurrentBranch(mController.getCurrentBranch());

            requestResponseInfo = mController.setRequestInfo(request, null,  false);    
            vcArgument = requestResponseInfo.getVCArgument();
            vcArgument.setBranch(mController.getCurrentBranch().getBranchName());

            try{
                response = mController.executeVersionManagementMethod(request);
                
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                
                
                if(requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
            }catch(RepositoryException ex1){
                throw ex1;
            }catch(Exception ex2){
                re = mController.checkRepositoryServerException(ex2, "Unable to force the server to enter SINGLE USER mode.");
                if(re != null){
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to force the server to enter SINGLE USER mode.");
            }
        }
    }


    /**
     * Objects without version info pass. Only version info that reports the object as absent from
     * the current branch causes an exception, whose message names the controller's current branch.
     */
    private void validatePereistable(Persistable object) throws RepositoryException{
        VersionInfo vInfo = object.getVersionInfo();
        
        if(vInfo != null && vInfo.isObjectNotExistOnBranch()){
                throw new RepositoryException("Invalid object: Object" + 
                    object.getName() + " does not exist on current branch: " + 
                    mController.getCurrentBranch().getBranchName());
        }
    }

    /**
     * Follows checkOutForRead but selects by tag: an empty tag is rejected, then the VM001 lock
     * error and the prior-version check apply. Unlike checkOutForRead, there is no in-workspace
     * check. Returns null for an object without version info.
     */
    public Persistable checkOutForReadUsingTag(Persistable persistable, String tag) throws RepositoryException
    {
        Persistable returnPersistable = null;
        if(persistable.getVersionInfo() != null)
        {
            if(MethodArgument.isEmpty(tag)) 
            {
                throw new RepositoryException("Cannot do checkoutForRead on " + persistable.getName() + " without a valid tag");
            }
            
            if(mRepository.isLocked(persistable)){
                RepositoryException rse = new RepositoryException();
                RepositoryServerError error = new RepositoryServerErrorImpl();
                rse.setServerError(error);
                rse.getServerError().addToErrorArguments(persistable.getName());
                rse.getServerError().addToErrorArguments(persistable.getVersionInfo().getVersionNumber());
                rse.getServerError().setErrorCode("VM001");
                throw rse;
            }
        
            if(((PersistableSupportImpl)persistable.getPersistableSupport()).isPriorVersion())
            {
                throw new RepositoryException("Cannot use prior version object to do checkout.");
            } 
    
            // The tag goes in the third argument with no version and no branch, and false as the
            // fourth argument, as in a read checkout.
            returnPersistable = mController.checkOut(persistable, null, tag, false, null);
            
        }
    
        return returnPersistable;
    
    }
    
    /**
     * Takes a map from persistable to version string, where a null version leaves the request's
     * default. It tags all objects in one server call and returns a map from each failed
     * persistable to an error message. Objects tagged successfully get the server's new version
     * info and do not appear in the result. An empty input map makes no server call and returns an
     * empty map, though the tag name is still validated first.
     */
    public Map tag(Map persistables, String tagName) throws RepositoryException    
    {
        Map                             returnMap = new HashMap();
        Map                             objMap = new HashMap();
        Map                             tagMap = new HashMap();
        Iterator                        iter = null;
        RequestResponseInfo             requestResponseInfo = null;
        // One request is created up front and every object's info is added to it, so the whole
        // batch travels in a single server call.
        RepositoryServerRequestResponse request = mController.createRequest();
        RepositoryServerRequestResponse response = null;
        VCArgument                      vcArgument = null;    
        VersionInfo                     vcInfo = null;
        String                          versionNumber = null;
        Persistable                     persistable = null;
        TagArgument                     tagArgument = null;
                
        try{
            MethodArgument.validateTagName(tagName);
            if(persistables.size() > 0){

                iter = persistables.keySet().iterator();
                while(iter.hasNext()){
                    persistable = (Persistable)iter.next();    
                    versionNumber = (String)persistables.get(persistable);
                    
                    // Each call adds one more per-object info to the shared request; the version
                    // and tag are then set on that object's own VCArgument.
                    requestResponseInfo = mController.setRequestInfo(request, persistable, false);    
        
                    request.setVersionManagementMethodName("tag");
                    vcArgument = requestResponseInfo.getVCArgument();
                    
                    if(versionNumber != null) {
                        vcArgument.setVersionNumber(versionNumber);
                    }
                    vcArgument.setTag(tagName);
                    
                    // Entries are keyed by OID because response infos identify objects only by
                    // OID. Two persistables with the same OID share one entry, and the later one
                    // wins.
                    tagMap.put(persistable.getOID(), new TagArgumentImpl(persistable, versionNumber));
                        
                    objMap.put(persistable.getOID(), versionNumber);    
                }
                
                // The call goes through invokeServer with the operation name
                // "executeVersionManagementMethod" instead of the executeVersionManagementMethod
                // helper the other methods use.
                response = mController.invokeServer("executeVersionManagementMethod", request);
        
                // A request-level error fails the whole batch; per-object errors below are only
                // collected.
                if(response.getServerError() != null) {
                    throw mController.createRepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                // Every response info is examined, not just the first, since each tagged object
                // gets its own outcome.
                while (iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();

                    tagArgument = (TagArgument)tagMap.get(requestResponseInfo.getOID());
                    persistable = tagArgument.getOjbect();
                    
                    if(requestResponseInfo.getServerError() != null) {
                        // A failure is recorded as "tag failed for object: " followed by the name,
                        // " : " and the server's exception message; for example, an object named
                        // Doc with message "locked" gives "tag failed for object: Doc : locked".
                        returnMap.put(persistable, "tag failed for object: " + persistable.getName() + " : " + requestResponseInfo.getServerError().getExceptionMessage());
                    }
                    else
                    {
                        persistable.setVersionInfo(requestResponseInfo.getVersionInfo());
                    }                
                }
            }
        
            return returnMap;
            
        } catch(RepositoryException ex1) {
            throw ex1;
        } catch(Exception ex2) {
            // The single-argument form of checkRepositoryServerException is used, so no
            // tag-specific message is passed to it.
            RepositoryException re = mController.checkRepositoryServerException(ex2);
            
            if(re != null) {
                throw re;
            }
            throw mController.createRepositoryException(ex2, "Unknown", "Unable to tag ");
        }
    }

    /**
     * Wraps the object in a one-entry map and turns any reported failure into an exception
     * carrying that object's failure message; an empty result means the tag succeeded.
     */
    public void tag(Persistable persistable, String version, String tagName) throws RepositoryException
    {
        Map tagMap = new HashMap();
        Map returnMap = null;
        
        tagMap.put(persistable, version);
        returnMap = tag(tagMap, tagName);

        // The result can hold at most this object's entry, so a non-empty map always means this
        // object failed.
        if(returnMap.size() > 0){
            throw new RepositoryException((String)returnMap.get(persistable));    
        }
    }
    
    /**
     * A null version leaves the version on the request info as setRequestInfo set it.
     */
    public void tag(Persistable persistable, String tagName) throws RepositoryException
    {
        tag(persistable, null, tagName);
    }

    /**
     * Sends "removeNewObjectFromWorkspace", with per-object info when an object is given. After a
     * successful reply the object is also removed from the controller by OID and its in-workspace
     * and checked-out-for-read flags are cleared. Failure handling follows clearWorkspace,
     * including reading only the first per-object info.
     */
    public void removeNewObjectFromWorkspace(Persistable persistable) throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo             requestResponseInfo = null;
        Iterator                        iter = null;
        String                          excMsg = null;
        RepositoryException             re = null;
            
        if(mController.isRepositoryVersionControlEnabled()){
            if(persistable != null) {
                validatePereistable(persistable);
            }
            
            request = mController.createRequest();
            request.setVersionManagementMethodName("removeNewObjectFromWorkspace");
            request.setUserID(mController.getUserName());
            if(persistable != null)
            {
                requestResponseInfo = mController.setRequestInfo(request, persistable, false);
            }

            try{
                response = mController.executeVersionManagementMethod(request);
                
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }
            
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                
                
                if((requestResponseInfo != null) && (requestResponseInfo.getServerError() != null)) {        
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
                if(persistable != null){
                    // The controller removal and the flag reset run only after both error checks
                    // pass, so a rejected request leaves the object where it was.
                    mController.remove(persistable.getOID());
                    if(persistable.getVersionInfo() != null){
                        ((VersionInfoImpl)persistable.getVersionInfo()).setInWorkspace(false);
                        ((VersionInfoImpl)persistable.getVersionInfo()).setCheckedOutForRead(false);
                    }
                }

            } catch(RepositoryException ex1) {
                throw ex1;
            } catch(Exception ex2) {
                excMsg = "Unable to remove newly created object from workspace ";
                if(persistable != null)
                {
                    excMsg = excMsg + persistable.getName();
                }
                re = mController.checkRepositoryServerException(ex2, excMsg);
                if(re != null){
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to newly created object from workspace ");
            }            
        }
    }

    /**
     * Asks the server for the OIDs of new objects, then builds persistables for them. An OID the
     * controller can look up is resolved and added directly, and the others are fetched together
     * with getUsingOIDs and appended. For example, with OIDs a, b, c where only b is known, the
     * result holds b first, followed by what getUsingOIDs returns for a and c. Returns an empty
     * list, not null, when version control is disabled.
     */
    public Collection getAllNewObjects() throws RepositoryException
    {
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo             requestResponseInfo = null;
        Iterator                        iter = null;
        String                          excMsg = null;
        RepositoryException             re = null;
        Collection                      retOIDList = null;
        Collection                      toGetList = new ArrayList();
        Collection                      retFromToGet = null;
        Collection                      retPersistables = new ArrayList();
        
        if(mController.isRepositoryVersionControlEnabled())
        {
            request = mController.createRequest();
            request.setVersionManagementMethodName("getAllNewObjects");
            request.setUserID(mController.getUserName());

            // The request info is attached with a null object, so it carries no object data.
            requestResponseInfo = mController.setRequestInfo(request, null, false);
            
            try{
                response = mController.executeVersionManagementMethod(request);
                
                if(response.getServerError() != null) {
                    throw new RepositoryException(response.getServerError());
                }
                
                iter = response.getRequestResponseInfos().iterator();
                if(iter.hasNext()){
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                }                
                
                if((requestResponseInfo != null) && (requestResponseInfo.getServerError() != null)) {
                    
                    throw mController.createRepositoryException(requestResponseInfo.getServerError());
                }
                
                // The OID list is read from the first per-object info; there is no null check on
                // that info before this call.
                retOIDList = requestResponseInfo.getNewObjectList();
                
                iter = retOIDList.iterator();
                
                while(iter.hasNext()){
                    String oid  = (String)iter.next();
                    Persistable tempPersistable = 
                        (Persistable)mController.lookup(oid);
                    if(tempPersistable == null){
                        toGetList.add(oid);
                    }
                    else
                    {
                        // Objects already known to the controller are resolved with false before
                        // being added; fetched objects are added as getUsingOIDs returns them.
                        tempPersistable.resolve(false);
                        retPersistables.add(tempPersistable);
                    }
                }
                // Unknown OIDs are fetched in one batch call rather than one call each; a null
                // result from that call adds nothing.
                if(toGetList.size() > 0){
                    retFromToGet = mController.getUsingOIDs(toGetList);
                    if(retFromToGet != null){
                        retPersistables.addAll(retFromToGet);
                    }
                }
            } catch(RepositoryException ex1) {
                throw ex1;
            } catch(Exception ex2) {
                re = mController.checkRepositoryServerException(ex2);
                if(re != null) {
                    throw re;
                }
                throw mController.createRepositoryException(ex2, "Unknown", "Unable to getAllNewObjects ");
            }
        }
        return retPersistables;    
    }

    /**
     * Returns zero when version control is disabled; otherwise returns the controller's count for
     * the given user name.
     */
    public int getNumberOfCheckedOutObjects(String userName) throws RepositoryException
    {
        int num = 0;
        if(mController.isRepositoryVersionControlEnabled())
        {
            num = mController.getNumberOfCheckedOutObjects(userName);
        }
        return num;
    }

    /**
     * Reuses the "getOtherConnectionsForUser" server operation, adding the queried user's name to
     * the request, and reports true only when the response holds at least one connection info. A
     * null or empty collection gives false. Runs whether or not version control is enabled.
     */
    public boolean isUserLoggedIn(String userName) throws RepositoryException
    {
        boolean loggedIn =  false;
        RepositoryServerRequestResponse response = null;
        RepositoryServerRequestResponse request = null;
        RequestResponseInfo           requestResponseInfo = null;
        VCArgument                      vcArgument = null;    
        Iterator                        iter = null;
        Collection                      connectionInfos = null;
        
        request = mController.createRequest();
        request.setVersionManagementMethodName("getOtherConnectionsForUser");
        request.setUserID(mController.getUserName());
        request.setCurrentBranch(mController.getCurrentBranch());
        // The caller's identity stays in the user ID while the user being checked goes in the user
        // name, so one user can query another.
        request.setUserName(userName);
        
        requestResponseInfo = mController.setRequestInfo(request, null,  false);    
        vcArgument = requestResponseInfo.getVCArgument();
        vcArgument.setBranch(mController.getCurrentBranch().getBranchName());
        
        try{
            response = mController.executeVersionManagementMethod(request);
            if(response.getServerError() != null) {
                throw new RepositoryException(response.getServerError());
            }
            
            iter = response.getRequestResponseInfos().iterator();
            if(iter.hasNext()){
                requestResponseInfo = (RequestResponseInfo)iter.next();
            }                
            
            if(requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                throw mController.createRepositoryException(requestResponseInfo.getServerError());
            }
            connectionInfos = response.getConnectionInfos();
        }catch(RepositoryException ex1){
            throw ex1;
        }catch(Exception ex2){
            RepositoryException re = mController.checkRepositoryServerException(ex2, "Unable to getOtherConnectionsForUser ");
            if(re != null){
                throw re;
            }
            throw mController.createRepositoryException(ex2, "Unknown", "Unable to getOtherConnectionsForUser ");
        }
        
        // A null collection and an empty one both mean the user has no connections, so either
        // gives false.
        if(connectionInfos != null && connectionInfos.size() > 0){
            loggedIn = true;
        }
        
        return loggedIn;
    }
}
