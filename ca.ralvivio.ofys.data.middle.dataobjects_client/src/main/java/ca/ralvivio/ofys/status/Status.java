/*
 * Holds one result: a required code and severity, a message, an optional exception and
 * serializable data, with accessors, setters and a fluent Builder that funnels into the
 * five-argument constructor. Constructors that take no code use the placeholder NULL_CODE, which
 * equalsByCode never treats as equal. Lookups by code and by severity return this or null, and
 * MultiStatus overrides them to search its children. On deserialization readResolve swaps a plain
 * Status equal to OK_STATUS for the shared constant, and the transient exception comes back null.
 */
package ca.ralvivio.ofys.status;

import java.io.Serializable;

public class Status implements IStatus
{
    private static final long serialVersionUID = 1L;
    
    public static final IStatus OK_STATUS = new Status("OK", IStatus.Severity.OK, "");
    public static final IStatus UNSUPPORTED_OPERATION_STATUS = new Status("UNSUPPORTED_OPERATION", IStatus.Severity.ERROR, "");
    
    private IStatus.Severity severity;
    private String message;
    private transient Throwable exception;
    private String code;
    private Serializable data;
    
    /**
     * Unlike the other constructors this leaves code, severity and message null, so isOK and
     * isOkToProceed return false until the setters fill them.
     */
    public Status()
    {
    }
    
    public Status(IStatus.Severity severity)
    {
        this(severity, "");
    }
    
    public Status(IStatus.Severity severity, String message)
    {
        this(severity, message, null);
    }
    
    public Status(String code, IStatus.Severity severity, String message)
    {
        this(code, severity, message, null, null);
    }
    
    /**
     * Passes a null message, which the main constructor stores as an empty string.
     */
    public Status(IStatus.Severity severity, Throwable exception)
    {
        this(severity, null, exception);
    }
    
    public Status(IStatus.Severity severity, String message, Throwable exception)
    {
        this("NULL_CODE", severity, message, exception, null);
    }
    
    /**
     * A null code or severity throws NullPointerException; a null message becomes empty, while
     * exception and data may stay null.
     */
    public Status(String code, IStatus.Severity severity, String message, Throwable exception, Serializable data)
    {
        if ((code == null) || (severity == null))
        {
            throw new NullPointerException();
        }
        this.severity = severity;
        this.message = (message == null ? "" : message);
        this.exception = exception;
        this.code = code;
        this.data = data;
    }
    
    public Serializable getData()
    {
        return this.data;
    }
    
    public void setData(Serializable data)
    {
        this.data = data;
    }
    
    public String getCode()
    {
        return this.code;
    }
    
    public Throwable getException()
    {
        return this.exception;
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    public IStatus.Severity getSeverity()
    {
        return this.severity;
    }
    
    public boolean isOK()
    {
        return this.severity == IStatus.Severity.OK;
    }
    
    /**
     * INFO and WARNING also allow proceeding; every other severity, including null, does not.
     */
    public boolean isOkToProceed()
    {
        return (this.severity == IStatus.Severity.OK) || (this.severity == IStatus.Severity.INFO) || (this.severity == IStatus.Severity.WARNING);
    }
    
    public String toString()
    {
        return String.format("Status %s, Code %s, Message: %s, Exception: %s", new Object[] { this.severity, this.code, this.message, this.exception });
    }
    
    /**
     * Defaults are NULL_CODE, an empty message and no exception or data. Severity has no default,
     * so build throws NullPointerException unless setSeverity was called.
     */
    public static final class Builder
    {
        private IStatus.Severity severity;
        private String message = "";
        private Throwable exception = null;
        private String code = "NULL_CODE";
        private Serializable data = null;
        
        public Serializable getData()
        {
            return this.data;
        }
        
        public IStatus.Severity getSeverity()
        {
            return this.severity;
        }
        
        public String getMessage()
        {
            return this.message;
        }
        
        public Throwable getException()
        {
            return this.exception;
        }
        
        public String getCode()
        {
            return this.code;
        }
        
        public Builder setData(Serializable data)
        {
            this.data = data;
            return this;
        }
        
        public Builder setSeverity(IStatus.Severity severity)
        {
            this.severity = severity;
            return this;
        }
        
        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }
        
        public Builder setException(Throwable exception)
        {
            this.exception = exception;
            return this;
        }
        
        public Builder setCode(String code)
        {
            this.code = code;
            return this;
        }
        
        /**
         * A null message or code set on the builder reaches the constructor: the message becomes
         * empty, and a null code throws.
         */
        public Status build()
        {
            return new Status(this.code, this.severity, this.message, this.exception, this.data);
        }
    }
    
    /**
     * Compares code, severity, message and exact class, so MultiStatus and other subclasses are
     * never replaced. Data and exception are not compared.
     */
    private Object readResolve()
    {
        if ((OK_STATUS.getCode().equals(getCode())) && (OK_STATUS.getSeverity() == getSeverity()) && (OK_STATUS.getMessage().equals(getMessage())) && (OK_STATUS.getClass().equals(getClass())))
        {
            return OK_STATUS;
        }
        return this;
    }
    
    public boolean equalsByCode(IStatus other)
    {
        // NULL_CODE on either side means no match. Two USER_BLOCKED statuses match, but two
        // statuses both holding NULL_CODE do not.
        return (other != null) && (!"NULL_CODE".equals(getCode())) && (!"NULL_CODE".equals(other.getCode())) && (getCode().equals(other.getCode()));
    }
    
    /**
     * A null code throws instead of returning null; a code mismatch returns null.
     */
    public IStatus getStatus(String code)
    {
        if (code == null)
        {
            throw new IllegalArgumentException();
        }
        
        if (getCode().equals(code))
        {
            return this;
        }
        return null;
    }
    
    public IStatus getStatus(IStatus.Severity severity)
    {
        if (severity == null)
        {
            throw new IllegalArgumentException();
        }
        
        if (severity == getSeverity())
        {
            return this;
        }
        return null;
    }
    
    public void setSeverity(IStatus.Severity severity)
    {
        this.severity = severity;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
    
    public void setException(Throwable exception)
    {
        this.exception = exception;
    }
    
    /**
     * These setters skip the constructor's null checks, so code, severity or message can become
     * null here.
     */
    public void setCode(String code)
    {
        this.code = code;
    }
    
    /**
     * Compares ordinals, so true means declared earlier in IStatus.Severity. An equal severity or
     * a null argument gives false.
     */
    public boolean isLessSevereThan(IStatus.Severity severity)
    {
        if (severity == null)
        {
            return false;
        }
        IStatus.Severity s = getSeverity();
        return s.ordinal() < severity.ordinal();
    }
}
