package com.cyvonor.connector.framework.util;

import java.util.concurrent.Semaphore;

/**
 * A counting semaphore whose acquire reports success rather than throwing when interrupted.
 */
public class SemiSema {

    private final Semaphore mSemaphore;

    public SemiSema(int permits, boolean fair) {
        mSemaphore = new Semaphore(permits, fair);
    }

    /** Waits for a permit; false if the wait was interrupted. */
    public boolean acquire() {
        try {
            mSemaphore.acquire();
            return true;
        } catch (InterruptedException e) {
            // The interrupt flag is set again so code further up still sees the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * A release without a matching acquire still adds a permit.
     */
    public void release() {
        mSemaphore.release();
    }
}
