/*
 * Checked exception carrying an integer index along with the message and an optional cause; the
 * two-argument constructor leaves the cause null.
 */
package com.cyvonor.weblogic.codegen;

public class EjbException extends java.lang.Exception {

    private int mIndex;

    public EjbException(final int aIndex,
                        final String aMessage) {

        this(aIndex, aMessage, null);

    }

    public EjbException(final int aIndex,
                        final String aMessage,
                        final Throwable aCause) {

        super(aMessage, aCause);
        mIndex = aIndex;

    }

    public int getIndex() {

        return (mIndex);

    }

}
