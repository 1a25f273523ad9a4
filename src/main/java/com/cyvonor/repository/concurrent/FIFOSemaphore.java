package com.cyvonor.repository.concurrent;

import EDU.oswego.cs.dl.util.concurrent.QueuedSemaphore;

/**
 * A simple Semaphore class implementing policies which ensure
 * that threads requesting a permit will receive them in
 * First-in-first-out order.
 * <p>
 * <b>Sample Usage.</b> Here is a class that uses a
 * counting Semaphore as a monitor.
 * <pre>
 * public class SemaphoreCountingMonitor {
 *
 *    private final FIFOSemaphore sem;
 *
 *    public SemaphoreCountingMonitor() {
 *      sem = new FIFOSemaphore(1);
 *    }
 *
 *    public void beginOperation() {
 *      try { sem.acquire(); } catch (InterruptedException ex) { return; }
 *    }
 *
 *    public void endOperation() { sem.release(); }
 *  }
 *</pre>
**/

public class FIFOSemaphore extends QueuedSemaphore {

  /**
   * Create a Semaphore with the given initial number of permits.
   * Using a seed of one makes the semaphore act as a strict, FIFO mutual
   * exclusion lock.
   * Negative seed values
   * are interpreted as requiring releases before acquires will succeed.
   **/

    public FIFOSemaphore(long initialPermits) {
        // Passes a FIFO wait queue to the superclass so that blocked acquirers are released in
        // arrival order.
        super(new FIFOWaitQueue(), initialPermits);
    }


  /** 
   * Simple linked list queue used in FIFOSemaphore.
   * Methods are not synchronized; they depend on synch of callers.
   **/

  protected static class FIFOWaitQueue extends WaitQueue {

    protected WaitNode head = null;
    protected WaitNode tail = null;

    protected void insert(WaitNode w) { 
      // An empty queue has a null tail, so the new node becomes both head and tail.
      if (tail == null) 
        head = tail = w;
      else {
        tail.next = w;
        tail = w;
      }
    }

    /**
     * Removes the oldest waiter, or returns null when the queue is empty.
     */
    protected WaitNode extract() { 
      if (head == null) return null;
      else {
        WaitNode w = head; 
        head = w.next;
        // Taking the last node must clear tail too, or the next insert would link onto a removed
        // node.
        if (head == null) tail = null;
        // Unlinks the returned node so that it holds no reference into the queue.
        w.next = null;
        return w;
      }
    }
  }
}
