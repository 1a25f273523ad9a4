/*
 * Describes one command as a name string plus an argument map and a response map, and toMap gives
 * the whole entry as one map.
 */
package com.cyvonor.repository.persistence;

import java.util.Map;

public interface CommandInfo
{
    static final String RCS_ID = "$Id: CommandInfo.java,v 1.4 2003/05/13 20:19:15 asmith Exp $";
    
    public String getCommand();
    public void setCommand(String cmd);
    
    public Map getCommandArgument();
    public void setCommandArgument(Map argument);
    
    public Map getCommandResponse();
    public void setCommandResponse(Map value);
    
    public Map toMap();
}
