/*
 * Receives the outcome of a prescription retraction, either a Boolean result or an error message
 * with its exception.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;

public interface OERetractControllerCallback {

    void retract(NIU_PRESCRIPTION id, DsqCallback<Boolean> callback);
}
