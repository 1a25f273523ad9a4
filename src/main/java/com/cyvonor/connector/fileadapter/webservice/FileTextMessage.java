package com.cyvonor.connector.fileadapter.webservice;

import com.cyvonor.connector.fileadapter.Localizer;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.DataInput;
import com.cyvonor.connector.persistence.bpel.DataOutput;
import com.cyvonor.connector.persistence.bpel.PersistableData;

/**
 * A persistable text payload message.
 */
public class FileTextMessage implements PersistableData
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
	 * File text payload.
	 */
    private String edkfiletext;
    public String getEdkfiletext() {
        return edkfiletext;
    }
    /**
     * Marks the text as present even when the new value is null.
     */
    public void setEdkfiletext(String newedkfiletext) {
        edkfiletext = newedkfiletext;
        hasEdkfiletext = true;
    }
    private boolean hasEdkfiletext = false;
    public boolean hasEdkfiletext() {
        return hasEdkfiletext;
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
        // The version comes first so restore can pick the layout before reading any field.
        dout.writeInt(version);
        // Persist each field.
        dout.writeBoolean(hasEdkfiletext);
        // Written only when set, so an unset object persists as the version plus one false flag.
        if ( hasEdkfiletext ) {
            dout.writeString(edkfiletext);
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

        // Version 1 is the only known layout; unknown versions are logged and raised as an
        // Exception.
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
        hasEdkfiletext = din.readBoolean();
        // When the flag is false, edkfiletext keeps whatever value it held before restore.
        if (hasEdkfiletext) {
            edkfiletext = din.readString();
        }
    }


}
