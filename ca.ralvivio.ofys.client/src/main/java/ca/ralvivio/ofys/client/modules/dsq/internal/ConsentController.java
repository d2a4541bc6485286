/*
 * Fetches a patient's consent directive in a background job and delivers the outcome to a callback
 * supplied at construction. getConsent schedules the job, the job runs getConsent2, and
 * getConsent2 calls getConsent3 only when no consent is cached yet. getConsent3 obtains a
 * signature if needed, queries the accessor, and hands the status to the plugin controller.
 * Failures are turned into a message, plus an exception for unexpected errors, on the returned
 * DsqCallback instead of being thrown. The consent and the job are kept between calls, so later
 * calls reuse both.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IMessageService;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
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
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsentController {

	private static final Logger logger = Logger.getLogger(ConsentController.class.getName());

	private Integer idPatient;
	/**
	 * Cached after the first lookup that returns a result. A null result leaves it null, so the
	 * next call queries again.
	 */
	private CandidateConsentDirective consent;

	public ConsentControllerCallback callback;

	private final IDSQPluginController dsq;
	private final IDSQAccessor dsqAccessor;

	private final IMessageService messageService;

	/**
	 * Created lazily on the first getConsent call and reused for every later one.
	 */
	private Job getConsentJob;

	/**
	 * Rejects a null callback at once. The plugin controller, accessor and message service are
	 * read from the application here, so it must be initialised before this is constructed.
	 */
	public ConsentController(Integer idPatient, ConsentControllerCallback callback) {
		if (callback == null)
			throw new NullPointerException("callback");

		this.idPatient = idPatient;
		this.callback = callback;

		this.dsq = Application.get().getDsqPluginController();
		this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();

		this.messageService = Application.get().getMessageService();
	}

	/**
	 * A null patient id makes this return without scheduling anything or notifying the callback.
	 */
	public void getConsent() throws Exception {
		if (idPatient == null)
			return;

		if (getConsentJob == null) {
			getConsentJob = new Job("Obtention du consentement", this::getConsent2);

		}

		// While the job is running, a second request does not schedule again. Instead, the
		// callback immediately receives a DsqCallback with no result and an in-progress text.
		if (getConsentJob.getState() == JobStatus.RUNNING) {
			callback.getConsent(new DsqCallback<CandidateConsentDirective>(null, "Opération en cours...", null));
		} else
			getConsentJob.schedule();
	}

	public DsqCallback<CandidateConsentDirective> getConsent2(IProgressMonitor monitor) {

		DsqCallback<CandidateConsentDirective> r;
		// Only the first path queries. Later calls wrap the cached consent in a new DsqCallback,
		// so the callback is notified either way.
		if (consent == null) {
			r = getConsent3(monitor);
			consent = r.result;
			callback.getConsent(r);
		} else {
			r = new DsqCallback<>(consent);
			callback.getConsent(r);
		}
		return r;
	}

	/**
	 * The progress monitor may be null, and each use of it is guarded. The local named callback
	 * shadows the field, so this method only builds the returned value and never notifies the
	 * listener itself.
	 */
	public DsqCallback<CandidateConsentDirective> getConsent3(IProgressMonitor monitor) {

		DsqCallback<CandidateConsentDirective> callback = new DsqCallback<CandidateConsentDirective>();

		try {
			if (monitor != null)
				monitor.beginTask("Obtention du consentement", 3);

			XmlSignatureI i = null;

			// A signature is requested only when the plugin reports none. Outside a Windows
			// desktop, that case aborts with the localized missing-signature message. When
			// signatures already exist, i stays null.
			if (!dsq.hasSignatures(null)) {
				if (!Application.get().getApplicationUiPlugin().isWindowsDesktop())
					throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));

				Alias alias = dsq.getAlias(monitor);
				i = dsq.getSignatureI(monitor, alias);
			}

			if (monitor != null)
				monitor.worked(1);

			if (monitor != null)
				monitor.subTask("Recherche");

			// A null i is passed on as null.
			ReturnObject r = dsqAccessor.hasPatientConsented(i, idPatient);

			if (r == null)
				throw new AbortException("Erreur lors de l'obtention du consentement du patient");

			// The returned status is handed to the plugin controller before the object is read. A
			// status that raises StatusException ends here with only a message.
			dsq.manageDsqStatus(r.getStatus());

			callback.result = (CandidateConsentDirective) r.getObj();

			// A refusal still returns the directive as the result. It just adds a refusal message
			// alongside it.
			if (callback.result != null && !callback.result.hasAccepted())
				callback.message = "Le patient a refusé l'accès à ses données.";

		} catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
			// Expected failure types produce a message only, with no exception attached and no log
			// entry.
			callback.message = e.getMessage();
			return callback;
		} catch (Exception e) {
			// Any other failure keeps the exception and logs it at SEVERE. Its message is used
			// unless blank, in which case the generic unexpected-error text from the message
			// service is used.
			callback.exception = e;

			callback.message = StringUtils.isBlank(e.getMessage()) ? messageService.getUNEXPECTED_ERROR_MESSAGE()
					: e.getMessage();
			logger.log(Level.SEVERE, String.format("Failed to get consent for patient %s",
					StringUtils.safeToString(logger, idPatient)), e);
			return callback;
		} finally {
			// Runs on every path, including the early returns in both catch blocks, so the monitor
			// is always closed.
			if (monitor != null)
				monitor.done();
		}

		return callback;
	}

	public ConsentControllerCallback getCallback() {
		return callback;
	}
}
