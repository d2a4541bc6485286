/*
 * Pairs one communication log id with a list of billing ids. Unlike XBilling, its setters do not
 * call setUpdated, and it reports no id of its own.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.ArrayList;
import java.util.List;

public final class XBillingCommunicationLogContainer extends EditableDataObject
{
    private static final long serialVersionUID = 1L;

    private Integer           communicationLogId;

    /**
     * Starts as an empty ArrayList, so getBillingIds returns a list unless setBillingIds was
     * passed null; the list is returned and stored by reference.
     */
    private List<Integer>     billingIds       = new ArrayList<Integer>();

    public Integer getCommunicationLogId()
    {
        return communicationLogId;
    }

    public void setCommunicationLogId(final Integer communicationLogId)
    {
        this.communicationLogId = communicationLogId;
    }

    public List<Integer> getBillingIds()
    {
        return billingIds;
    }

    public void setBillingIds(final List<Integer> billingIds)
    {
        this.billingIds = billingIds;
    }

    @Override
    public String toString()
    {
        return String.format("XBillingCommunicationLogContainer [communicationLogId=%s, billingIds=%s]", //$NON-NLS-1$
                communicationLogId, billingIds);
    }

    /**
     * Always null, and setId below ignores its argument, so this object never carries an id.
     */
    @Override
    public Integer getId()
    {
        return null;
    }

    @Override
    public void setId(final Integer id)
    {
    }

}
