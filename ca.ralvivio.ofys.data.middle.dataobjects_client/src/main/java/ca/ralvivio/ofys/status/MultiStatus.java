/*
 * Groups child statuses into one composite status whose severity, OK and proceed checks, message
 * and code lookups are derived from the children rather than from its own fields. Every
 * constructor sets the node's own severity to OK. The inherited code, message, data and exception
 * stay reachable through the getRoot accessors, while the overriding getters combine the children.
 * Lookups by code and by severity recurse depth first into nested MultiStatus children, and
 * getFlattenedNonOKChildren collapses the tree into a flat list of non-OK leaves. The child list
 * is a plain mutable ArrayList with no synchronization.
 */
package ca.ralvivio.ofys.status;

import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class MultiStatus extends Status
{
    private static final long serialVersionUID = 1L;
    /**
     * Ordered child list. add appends without deduplication, and getChildrens exposes this live
     * list, so callers can change children without going through add's checks.
     */
    private List<IStatus> childrens = new ArrayList();
    
    public List<IStatus> getChildrens()
    {
        return childrens;
    }
    
    public MultiStatus()
    {
        this("");
    }
    
    public MultiStatus(String message)
    {
        this(message, null);
    }
    
    public MultiStatus(String message, Throwable exception)
    {
        super(IStatus.Severity.OK, message, exception);
    }
    
    /**
     * Returns a snapshot array, so changing it does not affect the child list, unlike the list
     * from getChildrens.
     */
    public IStatus[] getChildren()
    {
        return childrens.toArray(new IStatus[childrens.size()]);
    }
    
    /**
     * Only rejects null and a direct self-reference; the same child may be added twice and keeps
     * its insertion order.
     */
    public void add(IStatus status)
    {
        if (status == null)
        {
            throw new IllegalArgumentException("status cant be null");
        }
        if (status == this)
        {
            throw new IllegalArgumentException("status cant be this");
        }
        
        childrens.add(status);
    }
    
    @Override
    public void setData(Serializable data)
    {
        super.setData(data);
    }
    
    /**
     * Ignores the node's own severity: it starts at OK and keeps the later-declared Severity
     * constant between the running value and each child's. With no children the result is OK; with
     * an INFO and an ERROR child it is whichever of the two comes later in the enum.
     */
    @Override
    public IStatus.Severity getSeverity()
    {
        IStatus.Severity s = IStatus.Severity.OK;
        
        for (IStatus child : childrens)
        {
            s = max(s, child.getSeverity());
        }
        
        return s;
    }
    
    /**
     * Enum compareTo follows declaration order, so on a tie this returns s1 and otherwise the
     * later-declared constant.
     */
    private static IStatus.Severity max(IStatus.Severity s1, IStatus.Severity s2)
    {
        if (s1.compareTo(s2) < 0)
            return s2;
        else
            return s1;
    }
    
    /**
     * The getRoot accessors bypass the overrides and return this node's own fields.
     * getRootSeverity is the constructor's OK unless setSeverity has changed it.
     */
    public Serializable getRootData()
    {
        return super.getData();
    }
    
    public String getRootCode()
    {
        return super.getCode();
    }
    
    public Throwable getRootException()
    {
        return super.getException();
    }
    
    public IStatus.Severity getRootSeverity()
    {
        return super.getSeverity();
    }
    
    public String getRootMessage()
    {
        return super.getMessage();
    }
    
    /**
     * Collects the own message followed by an empty entry as a separator, then the message of each
     * non-OK child, and hands them to StringUtils.join with CRLF as the separator.
     */
    @Override
    public String getMessage()
    {
        List<String> messages = new ArrayList(childrens.size() + 1);
        
        String message = super.getMessage();
        
        // The constructors map a null message to empty, so a group built without a message adds no
        // header and no separator entry.
        if (message.length() != 0)
        {
            messages.add(message);
            messages.add("");
        }
        
        for (IStatus child : childrens)
        {
            // A nested MultiStatus answers with its own isOK and getMessage overrides, so messages
            // from deeper levels are included recursively.
            if (!child.isOK())
            {
                message = child.getMessage();
                if (message != null && message.length() != 0)
                {
                    messages.add(message);
                }
            }
        }
        
        return StringUtils.join(messages, "\r\n");
    }
    
    @Override
    public boolean isOK()
    {
        // True only when every child is OK, so an empty group is OK; the loop stops at the first
        // non-OK child.
        boolean ok = true;
        for (IStatus child : childrens)
        {
            ok &= child.isOK();
            
            if (!ok)
            {
                break;
            }
        }
        return ok;
    }
    
    @Override
    public boolean isOkToProceed()
    {
        boolean okToProceed = true;
        // Same all-children rule as isOK but uses each child's isOkToProceed, so a group of only
        // INFO and WARNING children can proceed while not being OK.
        if (childrens != null)
        {
            for (IStatus child : childrens)
            {
                okToProceed = okToProceed && child.isOkToProceed();
                if (!okToProceed)
                {
                    break;
                }
            }
        }
        return okToProceed;
    }
    
    /**
     * Matches the own code (NULL_CODE for the constructors here) or any leaf in the tree; a null
     * code returns false instead of throwing as getChildByCode does.
     */
    public boolean hasCode(String code)
    {
        if (code == null)
        {
            return false;
        }
        
        return (code.equals(getCode())) || (getChildByCode(code) != null);
    }
    
    @Override
    public IStatus getStatus(String code)
    {
        return getChildByCode(code);
    }
    
    /**
     * Depth-first search in child order. The code of a nested MultiStatus is never compared, so
     * only leaves match, and the first match wins when codes repeat.
     */
    public IStatus getChildByCode(String code)
    {
        if (code == null)
        {
            throw new IllegalArgumentException();
        }
        
        for (IStatus child : childrens)
        {
            if ((child instanceof MultiStatus))
            {
                IStatus res = ((MultiStatus) child).getChildByCode(code);
                if (res != null)
                {
                    return res;
                }
            }
            else if (code.equals(child.getCode()))
            {
                return child;
            }
        }
        return null;
    }
    
    /**
     * The header uses the node's own code and message, and the brackets list only non-OK children.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MultiStatus ");
        sb.append(super.getCode()).append(", ");
        sb.append(super.getMessage()).append(", ");
        sb.append(getException()).append(", [");
        
        int size = this.childrens.size();
        IStatus child;
        for (int i = 0; i < size; i++)
        {
            child = this.childrens.get(i);
            // OK_STATUS is checked by identity first; readResolve maps deserialized copies of it
            // back to the shared instance.
            if ((child == Status.OK_STATUS) || (child.isOK()))
            {
                continue;
            }
            sb.append(child);
            if (i < size - 1)
            {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
    
    public List<IStatus> getFlattenedNonOKChildren()
    {
        return getFlattenedNonOKChildren(this);
    }
    
    /**
     * A nested MultiStatus is never added itself, only its non-OK leaves, so the result contains
     * no groups.
     */
    private List<IStatus> getFlattenedNonOKChildren(MultiStatus child)
    {
        List<IStatus> newChildren = new ArrayList(this.childrens.size());
        for (IStatus status : child.childrens)
        {
            if ((status instanceof MultiStatus))
            {
                newChildren.addAll(getFlattenedNonOKChildren((MultiStatus) status));
            }
            else if (!status.isOK())
            {
                newChildren.add(status);
            }
        }
        return newChildren;
    }
    
    /**
     * For OK, returns the first direct child that is OK, which can be a nested group whose
     * children are all OK. Otherwise, or when no direct child is OK, asks each child in order and
     * returns the first non-null answer: leaves match on exact severity and nested groups recurse.
     */
    @Override
    public IStatus getStatus(IStatus.Severity severity)
    {
        if (severity == null)
        {
            throw new IllegalArgumentException();
        }
        
        if (severity == IStatus.Severity.OK)
        {
            for (IStatus child : childrens)
            {
                if (child.isOK())
                {
                    return child;
                }
            }
        }
        for (IStatus child : childrens)
        {
            IStatus status = child.getStatus(severity);
            if (status != null)
                return status;
        }
        return null;
    }
    
    /**
     * Stores the given list as is, so later add calls append to the caller's list.
     */
    public void setChildrens(List<IStatus> childrens)
    {
        this.childrens = childrens;
    }
}
