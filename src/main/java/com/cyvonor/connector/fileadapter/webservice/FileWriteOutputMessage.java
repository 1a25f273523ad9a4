/*
 * Holds a boolean write result, along with a flag recording whether it was ever set, and stores
 * both in the persistence streams. persist writes version 2, then the presence flag, then the
 * status only when it is present. restore reads version 2 in that layout and also accepts version
 * 1 streams, which hold just the status boolean. Any other version is logged and rejected with an
 * exception.
 */
package com.cyvonor.connector.fileadapter.webservice;

import com.cyvonor.connector.fileadapter.Localizer;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.DataInput;
import com.cyvonor.connector.persistence.bpel.DataOutput;
import com.cyvonor.connector.persistence.bpel.PersistableData;

/**
 * Persistable write result message.
 */
public class FileWriteOutputMessage implements PersistableData
{
    /**
     * Logger.
     */
    private Logger mLog = LogFactory.getLogger("STC.eWay.file." + getClass().getName());

    /**
     * Version.
     */
    private static final int version = 2;


    //public ctor, no-arg
    public FileWriteOutputMessage()
    {
    }

    public FileWriteOutputMessage(boolean status)
    {
        setStatus(status);
    }

    /**
     * Defaults to false; check hasStatus to tell an unset result from a false one.
     */
    private boolean status;

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean newstatus) {
        this.status = newstatus;
        this.hasStatus = true;
    }

    private boolean hasStatus = false;

    public boolean hasStatus() {
        return hasStatus;
    }

    //persistence stuff
    public void persist(DataOutput dout) throws Exception
    {
        // v2: presence flag, then the status itself
        dout.writeInt(version);
        dout.writeBoolean(hasStatus);
        if (hasStatus)
            dout.writeBoolean(status);
    }

    public void restore(DataInput din) throws Exception
    {
        int tmpVersion = din.readInt();

        switch (tmpVersion)
        {
            case 2:
                restoreCurrentVersion(din);
                break;
            // Version 1 streams always hold the status boolean, so it is marked present.
            case 1:
                // A version 1 stream restored here is written back in the version 2 layout on its
                // next persist.
                setStatus(din.readBoolean());
                break;
            default:
                String msg =
                    Localizer.get().x("E001: Unsupported object version: [{0}]",
                        new Object[]{ tmpVersion }).toString();
                mLog.error(msg);
                throw new Exception(msg);
        }
    }

    private void restoreCurrentVersion(DataInput din)
        throws Exception
    {
        // When the flag is false, status keeps its current value, which is false on a fresh
        // instance.
        hasStatus = din.readBoolean();
        if (hasStatus) {
            status = din.readBoolean();
        }

    }

}
