/*
 * Checked exception with an optional message and no added state or behavior.
 */
package examples.ejb.ejb20.basic.beanManaged;

public class ProcessingErrorException
    extends Exception
{
    public ProcessingErrorException()
    {
    }

    public ProcessingErrorException(String message)
    {
        super(message);
    }
}
