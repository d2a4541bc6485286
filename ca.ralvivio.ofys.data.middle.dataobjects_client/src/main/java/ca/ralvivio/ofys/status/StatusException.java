/*
 * Unchecked exception that carries an IStatus and takes its message and cause from that status
 * when one is given. throwNonOkToProceed raises it only when the status cannot proceed, and
 * throwNewBug wraps a message in a new BUG-severity status.
 */
package ca.ralvivio.ofys.status;

public class StatusException
        extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private IStatus status;
    
    public StatusException(IStatus status)
    {
        super(status == null ? null : status.getMessage(), status == null ? null : status.getException());
        this.status = status;
    }
    
    public void setStatus(IStatus status)
    {
        this.status = status;
    }
    
    public IStatus getStatus()
    {
        return this.status;
    }
    
    public static void throwNonOkToProceed(IStatus status)
            throws StatusException
    {
        // A null status throws NullPointerException here, not StatusException.
        if (!status.isOkToProceed())
        {
            throw new StatusException(status);
        }
    }
    
    public static void throwNewBug(String message)
            throws StatusException
    {
        throw new StatusException(new Status(IStatus.Severity.BUG, message));
    }
}
