/*
 * Gives callers one FileManager that reads and writes repository files, delegating to a local file
 * manager or a WebDAV one picked from the URL scheme. Every path is first turned to forward
 * slashes. When setVCEnabled(true) has been called, directory operations are redirected under
 * "versioncontrol/", and file reads and writes first ask the repository controller client for the
 * real location; writes then send "checkInFile" and return the version info from its reply.
 * Version-controlled file operations need mControllerClient, which only the three-argument
 * constructor sets. mRemote, also set only there, makes exists probe by downloading a copy.
 */
package com.cyvonor.repository.file.impl;

import org.apache.commons.httpclient.HttpException;
import org.apache.webdav.lib.WebdavResource;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.persistence.FileVCInfo;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.persistence.client.impl.RepositoryControllerClientImpl;
import com.cyvonor.repository.persistence.server.impl.FileVCInfoImpl;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class FileManagerProxy implements FileManager {
	public static final String RCS_ID = "$Id: FileManagerProxy.java,v 1.31 2006/08/02 01:07:45 devuser Exp $";
	/**
	 * Stays null after the no-argument constructor, and after the three-argument constructor when
	 * controller or oID is null; disconnect and setCacheDirectoryName check it for null, the other
	 * methods call it directly.
	 */
	private FileManager mDelegate = null;
	/**
	 * False until setVCEnabled(true); no constructor sets it, so callers must call setVCEnabled
	 * before any operation that should follow version control.
	 */
	private boolean mVCEnabled = false;
	/**
	 * Set only by the three-argument constructor, and only after the server base directory was
	 * found; every version-controlled file operation and isRemoteFileExists go through it.
	 */
	private RepositoryControllerClient mControllerClient = null;
	/**
	 * True only when the three-argument constructor falls back to a DAVFileManager; the single-URL
	 * constructors leave it false even when they build a DAV delegate.
	 */
	private boolean mRemote = false;

	/**
	 * Constructeur par défault de la classe.
	 */
	public FileManagerProxy() {
		super();
	}

	/**
	 * Constructeur à partir d'une chaine de caractères représentant l'adresse du dossier distant.
	 *
	 * @param url String
	 * @throws MalformedURLException
	 */
	public FileManagerProxy(String url) throws MalformedURLException, RepositoryException {
		this(new URL(url));
	}

	/**
	 * Constructeur à partir de l'adresse du dossier distant.
	 *
	 * @param url URL
	 */
	public FileManagerProxy(URL url) throws RepositoryException {
		// Any scheme other than "file", such as "http", gets the WebDAV delegate.
		if ("file".equals(url.getProtocol())) {
			mDelegate = new LocalFileManagerImpl(url);
		}
		else {
			mDelegate = new DAVFileManager(url);
		}
	}

	/**
	 * <!-- FONCTION -->
	 *   Constructeur à partir de l'adresse du dossier de travail, du controleur du repository, de la clé primaire du dossier.
	 * <!-- FIN FONCTION-->
	 *
	 * @param url URL               : l'adresse du dossier de travail local ou distant.
	 * @param controller            : le controleur du Repository.
	 * @param oID String            : la clé primaire du dossier pour lequel on travaille.
	 * @throws RepositoryException  : quand le dossier de base du serveur est introuvable ou que l'adresse construite est invalide.
	 */
	public FileManagerProxy(URL url, RepositoryControllerClient controller, String oID) throws RepositoryException {
		File file = null;
		String path = null;
		String fmPath = "file:";
		String dir = "data";

		// Contrôle de la validité des paramètres.
		if (controller != null && oID != null) {

			// Récupération du chemin d'accès au dossier de travail du serveur.
			path = controller.getServerBaseDirectory();
			if (path == null || path.length() == 0) {
				throw new RepositoryException("Unable to get Server base directory.");
			}
			// Backslashes become slashes so that lastIndexOf('/') below also finds the parent of a
			// Windows path.
			path = path.replace('\\', '/');
			mControllerClient = controller;
			// fmPath becomes "file:" plus the parent of the base directory, e.g. base
			// "C:\srv\data\store" becomes "C:/srv/data/store" and fmPath "file:C:/srv/data".
			fmPath = fmPath + path.substring(0, path.lastIndexOf((int) '/'));

			// Construction du chemin du fichier de l'objet dans le dossier du serveur.
			if (controller.isRepositoryVersionControlEnabled()) {
				// With base "C:/srv/data/store" and oID "42" this checks
				// "C:/srv/data/store/versioncontrol/42.xml,v"; without version control it checks
				// "C:/srv/data/store/42.xml".
				path = path + "/versioncontrol/" + oID + ".xml,v";
			}
			else {
				path = path + "/" + oID + ".xml";
			}

			file = new File(path);

			// On construit le FileManager en fonction de l'adresse du dossier trouvé.
			if (file.exists() && file.canRead()) {
				try {
					if ("file".equals(url.getProtocol())) {
						mDelegate = new LocalFileManagerImpl(url);
					}
					else { // Si le FileManager a été créé sur une adresse de type HTTP, il faut le créer à partir d'une URL de type FILE.

						// On ne garde du chemin d'accès que la partie située après "data".
						path = url.getPath().substring(url.getPath().indexOf(dir) + dir.length());

						// Création de l'adresse du dossier de travail du client.
						mDelegate = new LocalFileManagerImpl(new URL(fmPath + path));
					}
				}
				catch (MalformedURLException mfe) {
					// Only the URL built from fmPath can throw here; the cause is kept in the
					// wrapped exception.
					throw new RepositoryException("Error in creating fileManager", mfe);
				}
			}
			else {
				// Server file not reachable locally: the given URL decides the delegate, and only
				// the DAV case marks this proxy as remote.
				if ("file".equals(url.getProtocol())) {
					mDelegate = new LocalFileManagerImpl(url);
				}
				else {
					mDelegate = new DAVFileManager(url);
					mRemote = true;
				}
			}
		}
	}

	/**
	 * <!-- FONCTION -->
	 *	 La fonction setVCEnabled a pour but de positionner un indicateur qui servira à savoir si le FileManager devra
	 *	 travailler en mode Versionnage ou non.
	 */
	public void setVCEnabled(boolean vcFlag) {
		mVCEnabled = vcFlag;
	}

	public Collection getDirectories() throws RepositoryException {
		Collection retCollection = null;

		if (mVCEnabled) {
			// In version-control mode the root listing is the "versioncontrol" subtree, not the
			// delegate's root.
			retCollection = mDelegate.getDirectories("versioncontrol");
		}
		else {
			retCollection = mDelegate.getDirectories();
		}

		return retCollection;
	}

	public Collection getDirectories(String remoteRelativePath) throws RepositoryException {
		Collection retCollection = null;

		String tempDest = convertPathToUnixStyle(remoteRelativePath);
		if (mVCEnabled) {
			// e.g. "docs\\a" is sent to the delegate as "versioncontrol/docs/a".
			retCollection = mDelegate.getDirectories("versioncontrol/" + tempDest);
		}
		else {
			retCollection = mDelegate.getDirectories(tempDest);
		}

		return retCollection;
	}

	public void createDirectory(String remoteRelativePath) throws RepositoryException {
		String tempDest = convertPathToUnixStyle(remoteRelativePath);
		if (mVCEnabled) {
			mDelegate.createDirectory("versioncontrol/" + tempDest);
		}
		else {
			mDelegate.createDirectory(tempDest);
		}
	}

	public void deleteDirectory(String remoteRelativePath) throws RepositoryException {
		String tempDest = convertPathToUnixStyle(remoteRelativePath);
		if (mVCEnabled) {
			mDelegate.deleteDirectory("versioncontrol/" + tempDest);
		}
		else {
			mDelegate.deleteDirectory(tempDest);
		}
	}

	/**
	 * <!-- FONCTION -->
	 *	 La fonction deleteFile a pour but de supprimer un fichier en utilisant la fonction du FileManager,
	 *	 uniquement hors mode Versionnage.
	 * <!-- FIN FONCTION-->
	 */
	public void deleteFile(String remoteFileWithRelativePath) throws RepositoryException {
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);
		// In version-control mode the call does nothing and raises no error.
		if (!mVCEnabled) {
			mDelegate.deleteFile(tempDest);
		}
	}

	/**
	 * <!-- FONCTION -->
	 *	 La fonction exists a pour but de vérifier si un fichier existe en utilisant la fonction du FileManager.
	 * <!-- FIN FONCTION-->
	 */
	public boolean exists(String remoteFileWithRelativePath) throws RepositoryException {
		boolean retExists = false;
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);

		if (mVCEnabled) {
			// "docs/a.txt" is first looked up as "versioncontrol/docs/a.txt", then as
			// "versioncontrol/docs/a.txt,v", the suffix the constructor also uses for
			// version-controlled files.
			String remotePath = "versioncontrol/" + tempDest;

			// This first lookup uses the delegate even when mRemote is true; only the ",v" retry
			// probes by download.
			retExists = mDelegate.exists(remotePath);
			if (!retExists) {
				if (!remotePath.endsWith(",v")) {
					remotePath += ",v";
				}
				if (mRemote) {
					// Remote existence is tested by downloading the file, not by asking the
					// delegate.
					retExists = isRemoteFileExists(remotePath);
				}
				else {
					retExists = mDelegate.exists(remotePath);
				}
			}
		}
		else {
			if (mRemote) {
				retExists = isRemoteFileExists(tempDest);
			}
			else {
				retExists = mDelegate.exists(tempDest);
			}
		}

		return retExists;
	}

	/**
	 * <!-- FONCTION -->
	 *	 La fonction getVersionControlFileNames a pour but d'obtenir la liste des noms de fichiers d'un dossier via une méthode de controle de version.
	 * <!-- FIN FONCTION-->
	 */
	private Collection getVersionControlFileNames(String remoteFilePath) throws RepositoryException {
		// Starts as an empty Vector, so a null response or a response with no entries yields an
		// empty collection, not null.
		Collection retCollection = new Vector();
		RepositoryServerRequestResponse response = null;
		FileVCInfo fileVCInfo = null;
		Iterator iter = null;
		String tempDest = convertPathToUnixStyle(remoteFilePath);

		if (mVCEnabled) {
			// Only the first entry of the reply is read; its file names become the result.
			response = mControllerClient.executeFileVCWrapperMethod("getFileNames", getFileInfos(tempDest));
			if (response != null) {
				iter = response.getFileVCInfos().iterator();
				if (iter.hasNext()) {
					fileVCInfo = (FileVCInfo) iter.next();
					retCollection = fileVCInfo.getFileNames();
				}
			}
		}
		else {
			retCollection = mDelegate.getFileNames();
		}

		return retCollection;
	}

	public Collection getFileNames(String remoteRelativePath) throws RepositoryException {
		Collection retCollection = null;

		String tempDest = convertPathToUnixStyle(remoteRelativePath);
		if (mVCEnabled) {
			retCollection = getVersionControlFileNames(tempDest);
		}
		else {
			retCollection = mDelegate.getFileNames(tempDest);
		}

		return retCollection;
	}

	public Collection getFileNames() throws RepositoryException {
		Collection retCollection = null;

		if (mVCEnabled) {
			// The empty path is sent as the relative path of the single request entry.
			retCollection = getVersionControlFileNames("");
		}
		else {
			retCollection = mDelegate.getFileNames();
		}

		return retCollection;
	}

	public VersionInfo getFile(String remoteFileWithRelativePath, String localFileWithFullPath) throws RepositoryException {
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);
		String tempSrc = convertPathToUnixStyle(localFileWithFullPath);

		RepositoryServerRequestResponse response = null;
		String remoteFileLocation = null;
		VersionInfo versionInfo = null;

		// In version control mode the server supplies the real location to read from. The returned
		// version info is matched using the converted path that was sent to the server. Without
		// version control the result is null.
		if (mVCEnabled) {
			response = mControllerClient.executeFileVCWrapperMethod("getLocation", getFileInfos(tempDest));
			// If the reply holds no entries this is null and the replace on the next line throws
			// NullPointerException.
			remoteFileLocation = getRemoteFileLocation(response);
			remoteFileLocation = remoteFileLocation.replace('\\', '/');
			// The download reads from the server-supplied location, not from the path the caller
			// gave.
			mDelegate.getFile(remoteFileLocation, tempSrc);
			versionInfo = (getFileInfo(tempDest, response.getFileVCInfos())).getVersionInfo();
		}
		else {
			mDelegate.getFile(tempDest, tempSrc);
		}

		return versionInfo;
	}

	public VersionInfo getFileOverwrite(String remoteFileWithRelativePath, String localFileWithFullPath) throws RepositoryException {
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);
		String tempSrc = convertPathToUnixStyle(localFileWithFullPath);

		RepositoryServerRequestResponse response = null;
		String remoteFileLocation = null;
		VersionInfo versionInfo = null;

		if (mVCEnabled) {
			response = mControllerClient.executeFileVCWrapperMethod("getLocation", getFileInfos(tempDest));
			remoteFileLocation = getRemoteFileLocation(response);
			remoteFileLocation = remoteFileLocation.replace('\\', '/');
			mDelegate.getFileOverwrite(remoteFileLocation, tempSrc);
			versionInfo = (getFileInfo(tempDest, response.getFileVCInfos())).getVersionInfo();
		}
		else {
			mDelegate.getFileOverwrite(tempDest, tempSrc);
		}

		return versionInfo;
	}

	/**
	 * <!-- FONCTION -->
	 *	La fonction putFile a pour but d'écrire le fichier local localFileWithFullPath dans le dossier distant remoteFileWithRelativePath,
	 *	en suivant les consigne du control de versions si VC = true.
	 * <!-- FIN FONCTION-->
	 */
	public VersionInfo putFile(String localFileWithFullPath, String remoteFileWithRelativePath) throws RepositoryException {
		RepositoryServerRequestResponse response = null;
		String remoteFileLocation = null;
		VersionInfo versionInfo = null;
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);
		String tempSrc = convertPathToUnixStyle(localFileWithFullPath);

		if (mVCEnabled) {
			// Three steps in fixed order: ask where to store the file, upload it there, then check
			// it in; the check-in must follow the upload.
			response = mControllerClient.executeFileVCWrapperMethod("getPutLocation", getFileInfos(tempDest));
			remoteFileLocation = getRemoteFileLocation(response);
			remoteFileLocation = remoteFileLocation.replace('\\', '/');
			mDelegate.putFile(tempSrc, remoteFileLocation);
			response = mControllerClient.executeFileVCWrapperMethod("checkInFile", getFileInfos(tempDest));
			// The version info comes from the check-in reply, matched by the converted path; a
			// reply with no matching entry throws NullPointerException here.
			versionInfo = (getFileInfo(tempDest, response.getFileVCInfos())).getVersionInfo();
		}
		else {
			mDelegate.putFile(tempSrc, tempDest);
		}

		return versionInfo;
	}

	public VersionInfo putFileOverwrite(String localFileWithFullPath, String remoteFileWithRelativePath) throws RepositoryException {
		RepositoryServerRequestResponse response = null;
		String remoteFileLocation = null;
		VersionInfo versionInfo = null;
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);
		String tempSrc = convertPathToUnixStyle(localFileWithFullPath);

		if (mVCEnabled) {
			// Same sequence as putFile, with the delegate overwriting any existing file at the
			// returned location.
			response = mControllerClient.executeFileVCWrapperMethod("getPutLocation", getFileInfos(tempDest));
			remoteFileLocation = getRemoteFileLocation(response);
			remoteFileLocation = remoteFileLocation.replace('\\', '/');
			mDelegate.putFileOverwrite(tempSrc, remoteFileLocation);
			response = mControllerClient.executeFileVCWrapperMethod("checkInFile", getFileInfos(tempDest));
			versionInfo = (getFileInfo(tempDest, response.getFileVCInfos())).getVersionInfo();
		}
		else {
			mDelegate.putFileOverwrite(tempSrc, tempDest);
		}

		return versionInfo;
	}

	public Collection getHistory(String remoteFileWithRelativePath) throws RepositoryException {
		RepositoryServerRequestResponse response = null;
		FileVCInfo fileVCInfo = null;
		Iterator iter = null;

		Collection retCollection = null;
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);

		// Returns null without version control, on a null response, or when the reply has no
		// entries; otherwise the history of the first entry.
		if (mVCEnabled) {
			response = mControllerClient.executeFileVCWrapperMethod("getHistory", getFileInfos(tempDest));
			if (response != null) {
				iter = response.getFileVCInfos().iterator();
				if (iter.hasNext()) {
					fileVCInfo = (FileVCInfo) iter.next();
					retCollection = fileVCInfo.getFileHistory();
				}
			}
		}

		return retCollection;
	}

	/**
	 * <!-- FONCTION --> 
	 *  La fonction disconnect a pour but de demander le déconnexion du serveur de dossiers distant.
	 * <!-- FIN FONCTION--> 
	 */
	public void disconnect() {
		// Only the WebDAV delegate has a connection to close; a local delegate needs nothing.
		if (mDelegate != null && mDelegate instanceof DAVFileManager) {
		
			DAVFileManager d = (DAVFileManager) mDelegate;
			
			try {
				// Any exception from close is swallowed, so disconnect never throws.
				d.close();
			}
			catch(Exception ex) {}
		}
	}

	/**
	 * Wraps one path in a one-entry Vector, the request shape every executeFileVCWrapperMethod
	 * call here uses.
	 */
	private Vector getFileInfos(String remoteFileWithRelativePath) {
		FileVCInfo fileVCInfo = new FileVCInfoImpl();
		fileVCInfo.setRemoteFileWithRelativePath(remoteFileWithRelativePath);
		Vector fileInfos = new Vector();
		fileInfos.add(fileVCInfo);
		return fileInfos;
	}

	private String getRemoteFileLocation(RepositoryServerRequestResponse response) {
		FileVCInfo fileVCInfo = null;
		String remoteFileLocation = null;
		Iterator iter = null;
		// Reads only the first entry; returns null when the collection is null or empty, and a
		// null response throws NullPointerException.
		Collection vcInfos = response.getFileVCInfos();
		if (vcInfos != null) {
			iter = vcInfos.iterator();
			if (iter.hasNext()) {
				fileVCInfo = (FileVCInfo) iter.next();
				remoteFileLocation = fileVCInfo.getRemoteFileLocation();
			}
		}
		return remoteFileLocation;
	}

	public ReadStream getReadStream(String remoteFileWithRelativePath) throws RepositoryException {
		ReadStream rs = null;
		File tmpFile = null;
		String baseLocation = null;
		WebdavResource dav = null;
		String tempDest = null;
		Collection coll = null;
		RepositoryServerRequestResponse response = null;
		Iterator iter = null;
		FileVCInfo fileInfo = null;
		VersionInfo versionInfo = null;
		String remoteFileLocation = null;

		try {
			tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);

			if (mVCEnabled) {
				response = mControllerClient.executeFileVCWrapperMethod("getLocation", getFileInfos(tempDest));

				// A server error is turned into a RepositoryException before any entry is read.
				if (response.getServerError() != null) {
					throw new RepositoryException(response.getServerError());
				}

				coll = response.getFileVCInfos();

				if (coll != null) {
					iter = coll.iterator();

					// No hasNext check: an empty collection throws NoSuchElementException, which
					// the last catch wraps in a RepositoryException.
					fileInfo = (FileVCInfo) iter.next();

					if (fileInfo != null) {
						versionInfo = fileInfo.getVersionInfo();
					}

					// Reads the same first entry again, this time for its location.
					remoteFileLocation = getRemoteFileLocation(response);
					remoteFileLocation = convertPathToUnixStyle(remoteFileLocation);
				}

				if (remoteFileLocation == null) {
					throw new RepositoryException("getLocation returned null for " + remoteFileWithRelativePath);
				}
			}
			else {
				remoteFileLocation = tempDest;
			}

			// Any delegate that is not LocalFileManagerImpl is cast to DAVFileManager in the other
			// branch.
			if (mDelegate instanceof LocalFileManagerImpl) {
				baseLocation = ((LocalFileManagerImpl) mDelegate).getBaseDir();

				// Base directory and location are joined with no separator added.
				tmpFile = new File(baseLocation + remoteFileLocation);

				rs = new ReadLocalStreamImpl(mDelegate);
	
				rs.setName(tmpFile.getAbsolutePath());
	
				if (mVCEnabled) {
					rs.setVersionInfo(versionInfo);
				}
	
				// For a missing file java.io.File gives 0 for both lastModified and length, so no
				// error is raised here.
				rs.setLastModified(tmpFile.lastModified());
				rs.setFileSize(tmpFile.length());
			}
			else {
				baseLocation = ((DAVFileManager) mDelegate).getBaseDir();

				rs = new ReadRemoteStreamImpl(mDelegate);

				dav = ((DAVFileManager) mDelegate).getDav();
				// The delegate's single WebdavResource is moved to this file, and size and date
				// are then read from it.
				dav.setPath(baseLocation + remoteFileLocation);

				rs.setName(remoteFileLocation);
				if (mVCEnabled) {
					rs.setVersionInfo(versionInfo);
				}
				rs.setFileSize(dav.getGetContentLength());
				rs.setLastModified(dav.getGetLastModified());
			}

			return rs;
		}
		catch (HttpException he) {
			throw new RepositoryException("Could not get ReadStream for " + remoteFileWithRelativePath + " : " + he.getMessage(), he);
		}
		catch (FileNotFoundException fnfe) {
			throw new RepositoryException("Could not get ReadStream for " + remoteFileWithRelativePath + " : " + fnfe.getMessage(), fnfe);
		}
		catch (IOException ioe) {
			throw new RepositoryException("Could not get ReadStream for " + remoteFileWithRelativePath + " : " + ioe.getMessage(), ioe);
		}
		catch (Exception e) {
			throw new RepositoryException("Could not get ReadStream for " + remoteFileWithRelativePath + " : " + e.getMessage(), e);
		}
	}

	public ReadStream[] listFiles(String remoteRelativePath) throws RepositoryException {
		ReadStream[] rsArray = null;
		File tmpFile = null;
		String baseLocation = null;
		WebdavResource dav = null;
		String tempDest = null;
		RepositoryServerRequestResponse response = null;
		Iterator iter = null;
		Iterator files = null;
		Vector fileVCInfos = null;
		FileVCInfo fileInfo = null;
		int iCounter = 0;
		String remoteFileLocation = null;
		String fileName = null;
		Collection fileNames = null;

		try {
			tempDest = convertPathToUnixStyle(remoteRelativePath);
			// getFileNames already handles version control, so names come from the server in that
			// mode.
			fileNames = getFileNames(tempDest);

			if (mVCEnabled) {
				iter = fileNames.iterator();
				fileVCInfos = new Vector();
				while (iter.hasNext()) {
					fileInfo = new FileVCInfoImpl();
					// Builds one entry per name, e.g. "docs" and "a.txt" give "docs/a.txt", so one
					// getLocation call resolves all files; the same string must match exactly in
					// getFileInfo below.
					fileInfo.setRemoteFileWithRelativePath(tempDest + '/' + iter.next());
					fileVCInfos.add(fileInfo);
				}

				response = mControllerClient.executeFileVCWrapperMethod("getLocation", fileVCInfos);

				if (response.getServerError() != null) {
					throw new RepositoryException(response.getServerError().getDetail());
				}
			}

			files = fileNames.iterator();
			// The array has one slot per name and is filled in iteration order through iCounter.
			rsArray = new ReadStream[fileNames.size()];

			while (files.hasNext()) {
				fileName = (String) files.next();

				if (mVCEnabled) {
					// An entry missing from the reply gives null here and a NullPointerException
					// on the next line, wrapped by the final catch.
					fileInfo = getFileInfo(tempDest + '/' + fileName, response.getFileVCInfos());
					remoteFileLocation = fileInfo.getRemoteFileLocation();
				}
				else {
					remoteFileLocation = tempDest + '/' + fileName;
				}

				// Without version control the location is built from the name and is never null.
				if (remoteFileLocation == null) {
					throw new RepositoryException("getLocation returned null for " + fileInfo.getRemoteFileWithRelativePath());
				}

				remoteFileLocation = convertPathToUnixStyle(remoteFileLocation);

				if (mDelegate instanceof LocalFileManagerImpl) {
					baseLocation = ((LocalFileManagerImpl) mDelegate).getBaseDir();
	
					tmpFile = new File(baseLocation + remoteFileLocation);
	
					rsArray[iCounter] = new ReadLocalStreamImpl(mDelegate);
	
					rsArray[iCounter].setName(tmpFile.getAbsolutePath());
	
					if (mVCEnabled) {
						rsArray[iCounter].setVersionInfo(fileInfo.getVersionInfo());
					}
	
					rsArray[iCounter].setLastModified(tmpFile.lastModified());
					rsArray[iCounter].setFileSize(tmpFile.length());
				}
				else {
					baseLocation = ((DAVFileManager) mDelegate).getBaseDir();

					rsArray[iCounter] = new ReadRemoteStreamImpl(mDelegate);

					dav = ((DAVFileManager) mDelegate).getDav();
	
					// The shared WebdavResource is moved once per file, so each stream's size and
					// date are read right after the move.
					dav.setPath(baseLocation + remoteFileLocation);
	
					rsArray[iCounter].setName(remoteFileLocation);
	
					if (mVCEnabled) {
						rsArray[iCounter].setVersionInfo(fileInfo.getVersionInfo());
					}

					rsArray[iCounter].setFileSize(dav.getGetContentLength());
					rsArray[iCounter].setLastModified(dav.getGetLastModified());
				}

				iCounter++;
			}
		}
		catch (HttpException he) {
			throw new RepositoryException("Could not get ReadStream for " + remoteRelativePath + " : " + he.getMessage(), he);
		}
		catch (FileNotFoundException fnfe) {
			throw new RepositoryException("Could not get ReadStream for " + remoteRelativePath + " : " + fnfe.getMessage(), fnfe);
		}
		catch (IOException ioe) {
			throw new RepositoryException("Could not get ReadStream for " + remoteRelativePath + " : " + ioe.getMessage(), ioe);
		}
		catch (Exception e) {
			throw new RepositoryException("Could not get ReadStream for " + remoteRelativePath + " : " + e.getMessage(), e);
		}

		return rsArray;
	}

	public RepositoryControllerClient getControllerClient() {
		return mControllerClient;
	}

	/**
	 * <!-- FONCTION -->
	 *	 La fonction convertPathToUnixStyle a pour but de :
	 *	 Convertir une chaine traduisant un déplacement d'un répertoire en style unix, càd remplacer les
	 *   back Slash '\' par des slash '/'
	 * <!-- FIN FONCTION-->
	 */
	public String convertPathToUnixStyle(String value) {
		// A null value throws NullPointerException.
		return value.replace('\\', '/');
	}

	/**
	 * This returns the first entry whose file name contains fileName as a substring, or null when
	 * none matches or the collection is null. The name is matched because check-in responses
	 * carry no server location.
	 */
	private FileVCInfo getFileInfo(String fileName, Collection fileInfos) {
		// The match is exact string equality on the relative path, and the loop resets fileInfo so
		// that no match returns null.
		FileVCInfo fileInfo = null;

		if (fileInfos != null) {
			Iterator iter = fileInfos.iterator();

			while (iter.hasNext()) {
				fileInfo = (FileVCInfo) iter.next();
				if (fileName.equals(fileInfo.getRemoteFileWithRelativePath())) {
					return fileInfo;
				}

				fileInfo = null;
			}
		}

		return fileInfo;
	}

	private boolean isRemoteFileExists(String remoteFileNameWithRelativePath) {
		boolean retExists = false;
		File file = null;
		Repository rep = null;
		String clientWorkingDir = null;
		String clientPath = null;
		String remotePath = null;

		// Requires the controller client to be a RepositoryControllerClientImpl; otherwise the
		// cast throws ClassCastException.
		rep = ((RepositoryControllerClientImpl) mControllerClient).getRepository();
		clientWorkingDir = rep.getClientWorkingDirectory();

		// e.g. working directory "C:\work" and "versioncontrol/a.txt,v" give
		// "C:/work/versioncontrol/a.txt,v" as the download target.
		clientPath = convertPathToUnixStyle(clientWorkingDir + "/" + remoteFileNameWithRelativePath);
		remotePath = convertPathToUnixStyle(remoteFileNameWithRelativePath);

		try {
			// A completed download means the file exists; any RepositoryException means it does
			// not.
			mDelegate.getFile(remotePath, clientPath);
			retExists = true;
		}
		catch (RepositoryException e) {
			retExists = false;
		}

		file = new File(clientPath);
		// The temporary copy is deleted whether or not the download succeeded.
		file.delete();

		return retExists;
	}

	public boolean isRemote() {
		return mRemote;
	}

	public void setCacheDirectoryName(String aDirectoryName) {
		// For a local delegate the call does nothing.
		if (mDelegate != null && mDelegate instanceof DAVFileManager) {
			((DAVFileManager) mDelegate).setCacheDirectoryName(aDirectoryName);
		}
	}
	
	
	public void refreshAll() {
		// Passes straight to the delegate with no null check.
		mDelegate.refreshAll();
	}
	
	
	public VersionInfo moveFileOverwrite(String localFileWithFullPath, String remoteFileWithRelativePath) throws RepositoryException {
		RepositoryServerRequestResponse response = null;
		String remoteFileLocation = null;
		VersionInfo versionInfo = null;
		String tempDest = convertPathToUnixStyle(remoteFileWithRelativePath);
		String tempSrc = convertPathToUnixStyle(localFileWithFullPath);

		if (mVCEnabled) {
			// In version-control mode this uses the putFileOverwrite sequence (location, overwrite
			// upload, check-in) rather than the delegate's move.
			response = mControllerClient.executeFileVCWrapperMethod("getPutLocation", getFileInfos(tempDest));
			remoteFileLocation = getRemoteFileLocation(response);
			remoteFileLocation = remoteFileLocation.replace('\\', '/');
			mDelegate.putFileOverwrite(tempSrc, remoteFileLocation);
			response = mControllerClient.executeFileVCWrapperMethod("checkInFile", getFileInfos(tempDest));
			versionInfo = (getFileInfo(tempDest, response.getFileVCInfos())).getVersionInfo();
		}
		else {
			// Only without version control is the delegate's own moveFileOverwrite used.
			mDelegate.moveFileOverwrite(tempSrc, tempDest);
		}

		return versionInfo;
	}
	
	
	public String getBaseDir() {
		// Returns the delegate's base directory, which getReadStream and listFiles prefix to each
		// location.
		return mDelegate.getBaseDir();
	}	
	
}
