package com.cyvonor.repository.persistence.server;

import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerException;

/**
 * CommandExecuter is a interface that needs to be implemented to execute
 * commands.
 *
 */

public interface CommandExecuter {
	/**
	 * Interface fields are implicitly public static final, so every implementer inherits this
	 * revision string under the same name.
	 */
	public static final String RCS_ID = "$Id: CommandExecuter.java,v 1.4 2003/05/13 20:19:15 devuser1 Exp $";
	/**
	 * Executes the Command Info passed in and returns a Command Info.
	 * @param command
	 * @return Returned CommandInfo
	 * @throws RepositoryServerException - If problems are encountered.
	 */
	public CommandInfo execute(CommandInfo command) throws RepositoryServerException;
}
