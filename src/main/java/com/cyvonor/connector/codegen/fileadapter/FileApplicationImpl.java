/*
 * Adapts a FileClientApplication to the FileApplication interface by forwarding each call to the
 * wrapped target. Only write and writeBytes add anything: they catch any exception from the target
 * and rethrow it as FileApplicationException carrying only its message.
 */
package com.cyvonor.connector.codegen.fileadapter;

import com.cyvonor.connector.appconn.file.FileApplication;
import com.cyvonor.connector.appconn.file.FileApplicationException;
import com.cyvonor.connector.fileadapter.appconn.FileClientApplication;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

/**
 * This is the bridge object from the BPEL Service Engine
 * to the FILE eWay client application.
 *
 *
 */


public class FileApplicationImpl
    implements FileApplication
{
    /**
     * Supplied at construction without a null check, so a null target fails on the first forwarded
     * call.
     */
    private FileClientApplication mTarget;
    private Logger mLog = LogFactory.getLogger("STC.eWay.file" + this.getClass().getName());

    public FileApplicationImpl(FileClientApplication aTarget)
    {
        super();
        mTarget = aTarget;
    }

    public void setText(String inputText)
    {
        mTarget.setText(inputText);
    }

    public String getText()
    {
        return mTarget.getText();
    }

    public void setByteArray(byte[] bytes)
    {
        mTarget.setByteArray(bytes);
    }

    public byte[] getByteArray()
    {
        return mTarget.getByteArray();
    }

    public void write()
        throws FileApplicationException
    {
        try
        {
            mTarget.write();
        }
        catch (Exception e)
        {
            // Only the message is kept; the cause and its stack trace are not attached.
            throw new FileApplicationException(e.getMessage());
        }
    }

    public void writeBytes()
        throws FileApplicationException
    {
        try
        {
            mTarget.writeBytes();
        }
        catch (Exception e)
        {
            throw new FileApplicationException(e.getMessage());
        }
    }

    public void setEncoding(String encoding)
    {
        mTarget.setEncoding(encoding);
    }

    public String getEncoding()
    {
        return mTarget.getEncoding();
    }

}
