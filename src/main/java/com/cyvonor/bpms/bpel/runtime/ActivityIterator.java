/*
 * Iterates activities; duplicate makes a copy given an ICallFrame.
 */
package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.model.Activity;

import java.util.Iterator;

public interface ActivityIterator extends Iterator {
    Activity getActivity();
    
    ActivityIterator duplicate(ICallFrame cf);
}
