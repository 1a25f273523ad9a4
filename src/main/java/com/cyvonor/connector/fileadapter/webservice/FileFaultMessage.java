/*
 * Carries one fault text that can be written to and read back from the persistence streams.
 * persist writes the version int, then a boolean telling whether a message exists, then the string
 * only when it does. restore must read the same fields in the same order. A null message
 * round-trips as null, because only the false flag is stored for it.
 */
package com.cyvonor.connector.fileadapter.webservice;

import com.cyvonor.connector.fileadapter.Localizer;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.DataInput;
import com.cyvonor.connector.persistence.bpel.DataOutput;
import com.cyvonor.connector.persistence.bpel.PersistableData;

/**
 * Persistable fault message.
 */
public class FileFaultMessage implements PersistableData
{
    /**
     * Logger.
     */
    private Logger mLog = LogFactory.getLogger("STC.eWay.file." + getClass().getName());

    /**
     * current version
     */
    private static final int version = 1;

    /**
     * Notification message.
     */
    private String msg = null;


    //public ctor, no-arg
    public FileFaultMessage(){}

    public FileFaultMessage(String msg)
    {
        this.msg = msg;
    }

    //persistence stuff
    public void persist(DataOutput dos) throws Exception 
    {
        // v1
        dos.writeInt(version);
        dos.writeBoolean(msg != null);
        if (msg != null)
            dos.writeString(msg);
    }
    public void restore(DataInput dis) throws Exception 
    {
        int tmpVersion = dis.readInt();
        // Only version 1 is accepted. Any other number is logged and raised as an exception, and
        // the current message is left unchanged.
        if (tmpVersion == 1) 
        {
            boolean haveMsg = dis.readBoolean();
            if (haveMsg)
                msg = dis.readString();
            else
                msg = null;
        }
        else
        {
            // This local msg shadows the field, so the error text never replaces the stored
            // message.
            String msg =
                Localizer.get().x("E001: Unsupported object version: [{0}]",
                    new Object[]{ tmpVersion }).toString();
            mLog.error(msg);
            throw new Exception(msg);
        }
    }
    
    public String getMessage()
    {
        return msg;
    }

    public void setMessage(String aMsg)
    {
        msg = aMsg;
    }

} // eof class
