/*
 * Declares how a listing outcome, whether a list, a message or an exception, is delivered to the
 * caller.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface ListDischargeCareSummaryControllerCallback
{
    void list(DsqCallback<QueryContinuationResult> listDischargeCareSummary);
}
