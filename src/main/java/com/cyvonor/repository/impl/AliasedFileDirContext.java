package com.cyvonor.repository.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.apache.naming.resources.FileDirContext;
import org.apache.naming.resources.Resource;

/**
 * We need to modify the existing FileDirContext to support our added functionalities: 
 * 
 * 1) The SCM, deployment must be able to control their respective physical directories in a 
 * centralized directory manager, not a set of distributed places like today's FileDirContext 
 * setup. 
 * 
 * 2) The design-time, deployment-time and runtime must be able to be based on the same 
 * directory hierarchy. Based on this added requirement, today's FileDirContext must be 
 * modified to support this relocatable directory management. 
 * 
 * 
 * Because the FileDirContext marks some methods as "private", we need to re-implement 
 * those methods here. 
 * 
 * Paths are resolved as /&lt;alias&gt;/..., where the alias is mapped to a base directory. 
 * 
 */
class AliasedFileDirContext extends FileDirContext {
    
	/**
     * RCS Id.
     */
    final static String RCS_ID = "$Id: AliasedFileDirContext.java,v 1.13 2004/11/06 12:33:00 cmbuild Exp $";
	
	/**
	 * Alias map
	 */
	private Map aliases = new HashMap();
	
	/**
	 * Constructor
	 */
	public AliasedFileDirContext() {
		super();
	}
	
	/**
	 * Constructor
	 * @param env hashtable
	 */
	public AliasedFileDirContext(Hashtable env) {
		super(env);
	}
	
	/**
	 * Get all of the aliases.
	 * @return a set of all of the aliases.
	 */
	public Set getAliases() {
		return aliases.keySet();
	}
	
	/**
	 * Get the base directory of an alias.
	 * @param path The alias.
	 * @return The base directory
	 */
	public String getBaseDir(String path) {
		return (String)aliases.get(getRepositoryName(path));
	}
	
	/**
	 * Add an alias.
	 * @param alias The alias.
	 * @param path The path
	 */
	public void addAlias(String alias, String path) {
		aliases.put(alias, path);
	}
	
	/**
	 * Removes an alias.
	 * @param alias The alias.
	 */
	public void removeAlias(String alias) {
		aliases.remove(alias);
	}
	
	/**
	 * Binds a new name to an object.
	 *
	 * @param name The name to bind.
	 * @param value The object to be bound.
	 * @param attributes The attributes associated with the binding.
	 * @throws NameAlreadyBoundException If there is already an object bound under this name.
	 * @throws NamingException If some other error occurred when binding this name.
	 */
	public void bind(String name, Object value, Attributes attributes)
		throws NamingException {
		File file = getFile(name);
		if (file == null) {
			throw new NamingException(sm.getString("resources.bindFailed", name));
		}
		if (file.exists()) {
			throw new NameAlreadyBoundException(sm.getString("resources.alreadyBound", name));
		}
		rebind(name, value, attributes);
	}

	/**
	 * Create and return a new sub context.
	 *
	 * @param name The name of the new subcontext to be created.
	 * @param attributes The attributes associated with the subcontext.
	 * @return The newly created subcontext.
	 * @throws NamingException If the name is null, or is there already an object bound under this name.
	 */
	public DirContext createSubcontext(String name, Attributes attributes)
		throws NamingException {
		File file = getFile(name);
		if (file == null) {
			throw new NamingException(sm.getString("resources.bindFailed", name));
		}
		if (file.exists()) {
			throw new NameAlreadyBoundException(sm.getString("resources.alreadyBound", name));
		}
		if (!file.mkdir()) {
			throw new NamingException(sm.getString("resources.bindFailed", name));
		}
		return (DirContext) lookup(name);
	}

	/**
	 * Binds a new name to an object, replacing any existing binding. 
	 * 
	 * <P>
	 * The object can be a Resource or an InputStream, whose content is written to the file. 
	 * The attributes are not used. 
	 * 
	 * @param name The name to bind.
	 * @param value The object to be bound.
	 * @param attributes The attributes associated with the binding.
	 * @throws NamingException If some error occured when binding the name.
	 */
	public void rebind(String name, Object value, Attributes attributes) throws NamingException {

		File file = getFile(name);
		if (file == null) {
			throw new NamingException(sm.getString("resources.bindFailed", name));
		}

		InputStream is = null;
		if (value instanceof Resource) {
			try {
				is = ((Resource) value).streamContent();
			} catch (IOException e) {
				// NOOP: an eception will be thrown later on
			}
		} else if (value instanceof InputStream) {
			is = (InputStream) value;
		} else if (value instanceof DirContext) {
			// A directory binding deletes an existing entry first; File.delete fails on a
			// non-empty directory, which surfaces as bindFailed.
			if (file.exists()) {
				if (!file.delete()) {
					throw new NamingException(sm.getString("resources.bindFailed", name));
				}
			}
			if (!file.mkdir()) {
				throw new NamingException(sm.getString("resources.bindFailed", name));
			}
		}

		// Reached for directory bindings too, because is stays null, so binding a DirContext
		// always throws after the directory has been created.
		if (is == null) {
			throw new NamingException(sm.getString("resources.bindFailed", name));
		}

		try {
			BufferedOutputStream os = null;
			byte[] buffer = new byte[2048];
			int len = -1;

			try {
				os = new BufferedOutputStream(new FileOutputStream(file));
				while (true) {
					len = is.read(buffer);
					if (len == -1) {
						break;
					}
					os.write(buffer, 0, len);
				}
			} finally {
				if (os != null) {
					os.close();
				}
				// The input stream is closed here even when it came from the caller, so callers
				// must not reuse it.
				is.close();
			}
		} catch (IOException e) {
			throw new NamingException(sm.getString("resources.bindFailed", e));
		}

	}

	
	/**
	 * Reimplementation of these methods that should have been implemented in the base class. 
	 */
	protected File getFile(String name) {
		//the name is in the format: /<repository name>/blah...blah
		int pos = name.indexOf('/', 1);
		// A name with no second '/', e.g. "/repo", maps to the alias root with an empty relative
		// path.
		if (pos < 0)
			pos = name.length();
		// The name must begin with '/': the first character is skipped, so "repo/x" would look up
		// the alias "epo".
		String repositoryName = name.substring(1, pos);
		String repositoryPath = name.substring(pos);
		File ret = null;
		String repositoryDir = (String)aliases.get(repositoryName);
		if (null != repositoryDir) {
			ret = new File(repositoryDir, repositoryPath);
			// The canonical-path check rejects names like "/repo/../other" that resolve outside
			// the alias base; such names return null.
			if (!isWithinBase(new File(repositoryDir, ""), ret))
				ret = null;
		}
		// Null means an unknown alias or a path outside its base; bind, createSubcontext and
		// rebind then throw NamingException.
		return ret;
	}
	
	private static boolean isWithinBase(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// The separator is appended to the prefix so a sibling such as "/base2" is not taken
			// as inside "/base".
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			// If the canonical path cannot be computed the file is treated as outside the base.
			return false;
		}
	}
	
	protected String getRepositoryName(String path) {
		//the repository name is the first path segment
		int pos = path.indexOf('/', 1);
		if (pos < 0)
			pos = path.length();
		return path.substring(1, pos);
	}
	
	protected File file(String name) {
		File ret = getFile(name);
		// Missing or unreadable files are also reported as null, the same as unresolvable names.
		if (ret == null || !ret.exists() || !ret.canRead()) ret = null;
		return ret;
	}
		
}
