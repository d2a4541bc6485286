/*
 * Serializable set of public filter fields plus a sort choice for billing records. Any field may
 * be left null, and the class itself does no checking or defaulting.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.Set;

public final class XBillingSearchCriteria implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Integer            professionnalId;

    public Integer            patientId;

    /**
     * A set, so several statuses can be given at once; null and an empty set are distinct values.
     */
    public Set<XBillingStatus> status;

    public LocalDate          startDate;

    public LocalDate          endDate;

    public String             claimNumber;

    public OrderBy            orderBy;

    /**
     * Each constant overrides toString to return display text looked up from Messages by its own
     * key, so toString does not give the constant name; name() still does.
     */
    public enum OrderBy
    {
        ORDER_BY_CLAIMNUMBER_ASC
            {
                @Override
                public String toString()
                {
                    return Messages.getString("XBillingSearchCriteria.TRIER_PAR_NO_RECLAMATION"); //$NON-NLS-1$
                }
            },
        ORDER_BY_STARTDATE_ASC
            {
                @Override
                public String toString()
                {
                    return Messages.getString("XBillingSearchCriteria.TRIER_PAR_DATE_DE_SERVICE_ASC"); //$NON-NLS-1$
                }

            },

        ORDER_BY_STARTDATE_DESC
            {
                @Override
                public String toString()
                {
                    return Messages.getString("XBillingSearchCriteria.TRIER_PAR_DATE_DE_SERVICE_DESC"); //$NON-NLS-1$
                }
            }
        ;

    }

    /**
     * Null fields appear as the text "null" through string concatenation, and orderBy prints its
     * display text rather than its constant name.
     */
    @Override
    public String toString()
    {
        return "XBillingSearchCriteria [professionnalId=" + this.professionnalId + ", patientId=" + this.patientId //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ", status=" + this.status + ", startDate=" + this.startDate + ", endDate=" + this.endDate //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ", claimNumber=" + this.claimNumber + ", orderBy=" + this.orderBy + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
