/*
 * Continues an earlier patient query on the server and reports the outcome through a DsqCallback
 * instead of throwing. A signature is collected only when the action holds none, and only on
 * Windows; elsewhere the call aborts. The earlier result and the quantity become the criteria sent
 * with the session and patient id. The returned status goes through the action before the result
 * is read. Each failure kind fills message, exception or nothing, and a given progress monitor is
 * marked done at the end.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationCriteria;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dsq.BaseDSQAction;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class QueryContinuationController {
	protected BaseDSQAction dsq;
	public QueryContinuationController(BaseDSQAction dsq) {
		super();
		// Rejects a null action up front, since each query step calls through it.
		if(dsq == null)
			throw new NullPointerException("dsq");
		this.dsq = dsq;
	}
	
	public DsqCallback<QueryContinuationResult> continueQuery(IPatient patient, QueryContinuationResult qcr, int continuationQuantity, IProgressMonitor monitor) {
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
		
		
		try {
			Signature signature = null;
			// When signatures are already held, signature stays null and is sent as null.
			if (!this.dsq.hasSignatures(null)) {
				if (!UI.OS_WINDOWS) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				Alias alias = this.dsq.getAlias(monitor);
				signature = this.dsq.getSignatureI(monitor, alias, null);
			}
			
			QueryContinuationCriteria criteria = new QueryContinuationCriteria(qcr, continuationQuantity);
			XSession session = Application.get().getGlobalInstances().getSession();
			
			ReturnObject returnObject = DSQAccessorClient.getInstance().continueQuery(session, patient.getId(), criteria, signature);
	
			if(returnObject == null) {
				throw new AbortException("Erreur lors de la poursuite de la requ\u00eate");
			}
			
			// Runs before the result is read, so an exception here leaves result unset.
			this.dsq.manageDsqStatus(returnObject.getStatus());
			
			callback.result = (QueryContinuationResult) returnObject.getObj();
		
		} catch(CannotConnectToServerException e) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException e) {
			//Ce n'est pas une erreur
		} catch(StatusException | AbortException e) {
			callback.message = e.getMessage();
		} catch(CancelException e) {
			//C'est voulu...
		} catch(Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			Log.log(e);
		} finally {
			if(monitor != null)
				monitor.done();
		}
		
		return callback;
	}
}
