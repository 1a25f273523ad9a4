/*
 * Last-in, first-out stack over an ArrayList whose end is the top, so push and pop touch only the
 * last element.
 */
package com.cyvonor.otd.tools.xml;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * An unsynchronized stack. pop and peek on an empty stack throw EmptyStackException.
 */
public class NoSyncStack {
    private final ArrayList mItems = new ArrayList();

    /**
     * Returns its argument, which may be null.
     */
    public Object push(final Object item) {
        mItems.add(item);
        return item;
    }

    public Object pop() {
        if (mItems.isEmpty()) {
            throw new EmptyStackException();
        }

        // Removing the last index shifts nothing, so pop takes constant time.
        return mItems.remove(mItems.size() - 1);
    }

    public Object peek() {
        if (mItems.isEmpty()) {
            throw new EmptyStackException();
        }

        return mItems.get(mItems.size() - 1);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int size() {
        return mItems.size();
    }
}
