/*
 * WSMessage that can write itself to an output stream.
 */
package com.cyvonor.bpms.bpel.runtime;

import java.io.OutputStream;

public interface PersistentMessage extends WSMessage {

    void serialize(OutputStream out);
}
