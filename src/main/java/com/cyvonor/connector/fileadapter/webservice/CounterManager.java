/*
 * Keeps a counter and a reference count for each key, stored as a map holding the Integers
 * "Counter" and "ReferenceCount". addCounterUser creates an entry at counter 0 and reference count
 * 1, or raises the reference count if the key exists. deleteCounterUser lowers the reference count
 * and drops the entry when it reaches zero. getNextCounterCount returns the incremented counter,
 * creating the entry first if it is absent. All methods synchronize on the instance, so two
 * increments on one key cannot interleave.
 */
package com.cyvonor.connector.fileadapter.webservice;

import java.io.Serializable;
import java.util.HashMap;

public class CounterManager implements Serializable {
	
	private HashMap counterUsers = new HashMap();
	
	public synchronized int getNextCounterCount(String key) {
		if(!counterUsers.containsKey(key)){
			addCounterUser(key);
		}
		
		HashMap counterEntry = (HashMap)counterUsers.get(key);
		Integer counter = (Integer)counterEntry.get("Counter");
		// Example: a fresh key starts at 0, so the first call returns 1 and the second returns 2.
		Integer newCounter = new Integer(counter.intValue()+1);
		
		counterEntry.put("Counter", newCounter);
		
		return newCounter.intValue();
	}

	public synchronized void addCounterUser(String key) {
		if(counterUsers.containsKey(key)){
			HashMap counterEntry = (HashMap)counterUsers.get(key);
			Integer refCount = (Integer)counterEntry.get("ReferenceCount");
			Integer newCount = new Integer(refCount.intValue()+1);
			
			counterEntry.put("ReferenceCount", newCount);
		} else {
			Integer refCount = new Integer(1);
			Integer counter = new Integer(0);
			HashMap counterEntry = new HashMap();
			
			counterEntry.put("Counter", counter);
			counterEntry.put("ReferenceCount", refCount);
			
			counterUsers.put(key, counterEntry);
		}
	}
	
	public synchronized boolean counterUserExists(String key){
		return counterUsers.containsKey(key);
	}
	
	public synchronized void deleteCounterUser(String key){
		if(counterUsers.containsKey(key)){
			HashMap counterEntry = (HashMap)counterUsers.get(key);
			Integer refCount = (Integer)counterEntry.get("ReferenceCount");
			Integer newCount = new Integer(refCount.intValue()-1);
			
			// Removing the entry discards its counter as well, so a key that is added again
			// restarts numbering at 0.
			if(newCount.intValue()==0) {
				counterUsers.remove(key);
			} else {
				counterEntry.put("ReferenceCount", newCount);
			}
		}
	}
	
}
