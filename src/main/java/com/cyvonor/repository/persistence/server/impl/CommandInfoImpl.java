package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.CommandInfo;

import java.util.Hashtable;
import java.util.Map;

/** 
 * Implementation of the Command Information that specifies the command information
 * and the arguments and response.
 */

public class CommandInfoImpl implements CommandInfo{
	static final String RCS_ID = "$Id: CommandInfoImpl.java,v 1.4 2003/05/13 20:19:15 devuser1 Exp $";
	private static final String COMMAND_KEY = "CommandName" ;
	private static final String REQUEST_KEY = "Request";
	private static final String RESPONSE_KEY = "Response";
	/**
	 * Hashtable rejects null keys and values, so the setters remove a key instead of storing null.
	 */
	private Map mInfo = new Hashtable();
			
	 	
	public CommandInfoImpl(){
	}

	/**
	 * The given map is used as is, not copied, and toMap returns that same instance. A null map
	 * makes every later get or set throw NullPointerException.
	 */
	public CommandInfoImpl(Map map){
		mInfo = map;
	}

	/**
	 * returns the command
	 */
	public String getCommand(){
		return (String)mInfo.get(COMMAND_KEY);
	}
	/**
	 * sets the command
	 */
	public void setCommand(String value){
		if ( value != null)
			mInfo.put(COMMAND_KEY,value);
		else
			mInfo.remove(COMMAND_KEY);
	}
	/**
	 * returns the command argument as a map.
	 */
	public Map getCommandArgument(){
		return (Map)mInfo.get(REQUEST_KEY);
	}
	/**
	 * sets the command argument information in the command info.
	 */
	public void setCommandArgument(Map map){
		if ( map != null )
			mInfo.put(REQUEST_KEY,map);
		else
			mInfo.remove(REQUEST_KEY);
	}
	/**
	 * gets the command response and returns a map.
	 */
	public Map getCommandResponse(){
		return (Map)mInfo.get(RESPONSE_KEY);
	}
	/**
	 * sets the command response.
	 */
	public void setCommandResponse(Map map){
		if ( map != null ) 
			mInfo.put(RESPONSE_KEY,map);
		else
			mInfo.remove(RESPONSE_KEY);
	}
	/**
	 * converts it into a map 
	 */
	public Map toMap(){
		return mInfo;
	}
}
