/*
 * Serializable holder mapping billing ids to an XBillingStatus each; a repeated id keeps only its
 * last status.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import java.io.Serializable;
import java.util.HashMap;

public final class XBillingBatchStatusUpdateContainer implements Serializable
{
    private static final long           serialVersionUID = 1L;

    public HashMap<Integer, XBillingStatus> billingIdMapStatus = new HashMap<Integer, XBillingStatus>();

}
