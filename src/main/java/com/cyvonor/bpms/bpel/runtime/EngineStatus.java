/*
 * Holds three engine flags: initialized, killed and running.
 */
package com.cyvonor.bpms.bpel.runtime;

public class EngineStatus {
    
    private boolean initialized;
    private boolean killed;
    private boolean running;
    
    public boolean isInitialized() {
        return initialized;
    }
    
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
    public boolean isKilled() {
        return killed;
    }
    
    public void setKilled(boolean killed) {
        this.killed = killed;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public void setRunning(boolean running) {
        this.running = running;
    }
    
    /**
     * Writes initialized and killed under this object's lock, as setEngineStartStatus does for
     * running and killed; the single-field setters and getters take no lock, so only these two
     * paired setters exclude each other.
     */
    public synchronized void setEngineInitializedStatus(boolean initialized, boolean killed) {
        this.initialized = initialized;
        this.killed = killed;
    }

    public synchronized void setEngineStartStatus(boolean running, boolean killed) {
        this.running = running;
        this.killed = killed;
    }
}
