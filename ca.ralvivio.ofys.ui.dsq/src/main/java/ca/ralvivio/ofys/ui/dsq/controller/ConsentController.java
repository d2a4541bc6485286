/*
 * Fetches a patient's consent directive from the server in a background Job and hands each outcome
 * to a ConsentControllerCallback, caching it per patient. getConsent schedules the Job, which runs
 * getConsent2; that answers from the cache or calls getConsent3 for the server query. setPatient
 * clears the cache under the same lock getConsent2 uses, so a result fetched for an earlier
 * patient is not kept.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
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
import ca.ralvivio.ofys.ui.dsq.DSQPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ConsentController {
	private static final Logger logger = Logger.getLogger (ConsentController.class.getName ());

	private IPatient patient;
	private CandidateConsentDirective consent;
	public ConsentControllerCallback callback;
	private BaseDSQAction dsq;
	private Job getConsentJob;
	
	/**
	 * A null callback is rejected up front because every fetch path reports through it.
	 */
	public ConsentController (ConsentControllerCallback callback) {
		if (callback == null) {
			throw new NullPointerException ("callback");
		}
		dsq = DSQPlugin.getDefault ().getBaseDSQAction ();
		this.callback = callback;
	}
	
	public IPatient getPatient() {
		return patient;
	}

	/**
	 * Switching patient drops the cached consent so the next fetch queries the server for the new
	 * patient.
	 */
	public void setPatient(IPatient patient) {
		synchronized (this) {
			this.patient = patient;
			consent = null;
		}
	}
	
	/**
	 * Does nothing without a patient; the Job is created once and reused, and a request made while
	 * it runs gets an immediate in-progress reply instead of a second fetch.
	 */
	public void getConsent () {
		if (patient == null)
			return;
		if (getConsentJob == null) {
			getConsentJob = new Job ("Obtention du consentement") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					getConsent2 (monitor);
					return Status.OK_STATUS;
				}
			};
		}
		if (getConsentJob.getState () == Job.RUNNING) {
			callback.getConsent (new DsqCallback<CandidateConsentDirective> (null, "Op\u00e9ration en cours..." ,null));
		} else {
			getConsentJob.schedule ();
		}
	}

	/**
	 * A fetched result is cached only if the patient is unchanged since before the call: if
	 * setPatient switches from A to B mid-fetch, A's directive still reaches the callback but is
	 * not stored for B. A null result leaves the cache empty, so the next call retries.
	 */
	public DsqCallback<CandidateConsentDirective> getConsent2 (IProgressMonitor monitor) {
		DsqCallback<CandidateConsentDirective> r;
		if (consent == null) {
			IPatient requested;
			synchronized (this) {
				requested = patient;
			}
			r = getConsent3 (monitor);
			synchronized (this) {
				if (requested == patient) {
					consent = r.result;
				}
			}
			callback.getConsent (r);
		} else {
			r = new DsqCallback<CandidateConsentDirective> (consent);
			callback.getConsent (r);
		}
		return r;
	}
	
	
	/**
	 * Never throws; a signature is requested only when the DSQ action has none, and outside
	 * Windows that case aborts with a message.
	 */
	public DsqCallback<CandidateConsentDirective> getConsent3 (IProgressMonitor monitor) {
		DsqCallback<CandidateConsentDirective> callback = new DsqCallback<CandidateConsentDirective> ();
		
		try {
			XSession session = Application.get ().getGlobalInstances ().getSession ();
			if (monitor != null)
				monitor.beginTask ("Obtention du consentement", 3);

			
			Signature signature = null;
			if (!dsq.hasSignatures (null)) {
				if (!(UI.OS_WINDOWS)) {
					throw new AbortException (Messages.getString ("ABSENCE_SIGN_DSQ"));
				}
				Alias alias = dsq.getAlias (monitor);

				signature = dsq.getSignatureI (monitor, alias, null);
			}
			if (monitor != null)
				monitor.worked (1);
			
			if (monitor != null)
				monitor.subTask ("Recherche");
			ReturnObject r = DSQAccessorClient.getInstance ().hasPatientConsented (session, patient.getId (), signature);
			if (r == null) {
				throw new AbortException ("Erreur lors de l'obtention du consentement du patient");
			}
			dsq.manageDsqStatus (r.getStatus ());
			
			callback.result = (CandidateConsentDirective)r.getObj ();

			// Only an explicit refusal adds a message; an accepted directive or a null result
			// leaves it unset.
			if ((callback.result != null) && !callback.result.hasAccepted ()) {
				callback.message = "Le patient a refus\u00e9 l'acc\u00e8s \u00e0 ses donn\u00e9es.";
			}
		} catch (CannotConnectToServerException cttse) {
			callback.message = MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE;
		} catch (InterruptedException ie) {
		} catch (StatusException | AbortException re) {						
			callback.message = re.getMessage ();
		} catch (CancelException ce) {
		} catch (Exception e) {
			// Unexpected errors also keep the exception, fall back to a generic message when their
			// own is blank, and are logged.
			callback.exception = e;
			callback.message = StringUtils.isBlank (e.getMessage ()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE : e.getMessage ();		
			logger.log (Level.SEVERE, String.format ("Failed to get consent for patient %s", StringUtils.safeToString (logger, patient)), e);
		} finally {
			if (monitor != null)
				monitor.done ();			
		}		
		return callback;
	}
	
	/**
	 * Asks the Job to stop if one was created; the cached consent and patient are left as they
	 * are.
	 */
	public void dispose () {
		if (getConsentJob != null) {
			getConsentJob.cancel ();
		}
	}
}
