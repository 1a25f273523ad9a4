package com.cyvonor.connector.fileadapter.webservice;

import com.cyvonor.connector.fileadapter.Localizer;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.DataInput;
import com.cyvonor.connector.persistence.bpel.DataOutput;
import com.cyvonor.connector.persistence.bpel.PersistableData;

/**
 * Persistable web service exception.
 */
public class FileWSException
    extends Exception
    implements PersistableData
{
    /**
     * Logger.
     */
    private Logger mLog = LogFactory.getLogger("STC.eWay.file." + getClass().getName());

	/**
	 * Persistence version number.
	 */
    private static final int version = 1;


    /**
     * The no-argument constructor leaves hasMessage false, so persist writes no message until setMessage or
     * restore sets it.
     */
    public FileWSException()
    {
    }
    public FileWSException(String message)
    {
        super(message);
        setMessage(message);
    }
    private String message;
    public String getMessage() {
        return message;
    }
    /**
     * Marks the message as present even when the new value is null.
     */
    public void setMessage(String newmessage) {
        message = newmessage;
        hasMessage = true;
    }
    private boolean hasMessage = false;
    public boolean hasMessage() {
        return hasMessage;
    }


    /**
     * Modifies the contents of <code>dout</code>.
     *
     * @param  dout  destination.
     *
     * @throws  Exception  on error.
     */
    public void persist(DataOutput dout)
        throws Exception
    {
        // Layout is the version int, a presence flag, then the message only when present;
        // restoreCurrentVersion reads in the same order.
        dout.writeInt(version);
        // Persist each field.
        dout.writeBoolean(hasMessage);
        if ( hasMessage ) {
            dout.writeString(message);
        }
    }



    /**
     * Modifies the contents of the implicit parameter.
     *
     * @param  din  source.
     *
     * @throws  Exception  on error.
     */
    public void restore(DataInput din)
        throws Exception
    {
        int tmpVersion = din.readInt();

        // Only version 1 is recognised; any other value is logged and thrown.
        switch (tmpVersion)
        {
            case 1:
                restoreCurrentVersion(din);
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
        // Restore each field.
        hasMessage = din.readBoolean();
        // A false flag leaves message unchanged.
        if (hasMessage) {
            message = din.readString();
        }
    }
}
