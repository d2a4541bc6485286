/*
 * Fetches the next batch of a paged DSQ query for a patient and reports the outcome through a
 * DsqCallback instead of throwing. A signature is obtained first, but only when the plugin
 * controller holds none. The request then goes through the accessor, its status is passed to
 * manageDsqStatus, and the result object is cast into the callback. The progress monitor is marked
 * done on every path.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationCriteria;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class QueryContinuationController {
	private static final Logger logger = Logger.getLogger(QueryContinuationController.class.getName());

	/**
	 * Both are looked up from the Application singleton once, when each instance is constructed.
	 */
	protected final IDSQPluginController dsq = Application.get().getDsqPluginController();
	protected final IDSQAccessor dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();

	/**
	 * continuationQuantity goes into the criteria together with the previous result qcr to request
	 * the next block.
	 */
	public DsqCallback<QueryContinuationResult> continueQuery(Integer idPatient, QueryContinuationResult qcr, int continuationQuantity, IProgressMonitor monitor) {
		DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
		try {
			// Stays null when signatures already exist, and in that case null is passed to the
			// accessor.
			XmlSignatureI i = null;
			// Checking if signature already exists
			if (!dsq.hasSignatures(null)) {
				// When no signature is loaded, only a Windows desktop can ask for an alias.
				// Anywhere else the call aborts with a localized message.
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
				}
				Alias alias = dsq.getAlias(monitor);
				i = dsq.getSignatureI(monitor, alias);
			}

			QueryContinuationCriteria criteria = new QueryContinuationCriteria(qcr, continuationQuantity);
			ReturnObject r = dsqAccessor.continueQuery((Signature) i, idPatient, criteria);
			if (r == null) {
				throw new AbortException("Erreur lors de la poursuite de la requête");
			}
			// The status is handled before the result is read. If it throws, the result is never
			// assigned and one of the catches below handles it.
			dsq.manageDsqStatus(r.getStatus());
			callback.result = (QueryContinuationResult) r.getObj();
		} catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
			callback.message = e.getMessage();
			return callback;
		} catch (Exception e) {
			callback.exception = e;
			callback.message = e.getMessage();
			logger.log(Level.SEVERE, "Error in continueQuery for qcr " + qcr, e);
			return callback;
		} finally {
			if (monitor != null)
				monitor.done();
		}
		return callback;
	}
}
