package com.cyvonor.otd.runtime.provider;

import com.cyvonor.otd.runtime.OtdInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * An OtdInputStream over a plain InputStream, such as a persisted message.
 */
public class SimpleOtdInputStreamImpl implements OtdInputStream {

    private final InputStream mIn;

    public SimpleOtdInputStreamImpl(InputStream in) {
        mIn = in;
    }

    public int read() throws IOException {
        // Passes on the wrapped stream's result: a byte from 0 to 255, or -1 at end of stream.
        return mIn.read();
    }
}
