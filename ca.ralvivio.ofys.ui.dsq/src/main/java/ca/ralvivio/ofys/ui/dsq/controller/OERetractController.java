package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.dsq.RetractPrescriptionAction;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Retracts one prescription in a background job and reports a Boolean outcome through an
 * OERetractControllerCallback. retract schedules the job; the job looks up the summary for the id
 * among those already gathered by the given OEPrescriptionController and passes it, with the
 * patient set through setPatient, to RetractPrescriptionAction. A prescription can therefore be
 * retracted only after its summary has been listed, and any failure reaches the callback as a
 * message instead of being thrown.
 */
public class OERetractController {

	private static final Logger logger = Logger
			.getLogger("ca.ralvivio.ofys.ui.encounter.dsq.controller.RetractOEController");
	private static final String RETRAIT_D_UNE_ORDONNANCE = "Retrait d'une ordonnance";

	/**
	 * Job created once and reused; the id set before scheduling is the one retracted when it runs.
	 */
	final class JobExtension extends Job {
		private NIU_PRESCRIPTION id;

		public void setId(NIU_PRESCRIPTION id) {
			this.id = id;
		}

		private JobExtension(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			retract2(id, monitor);
			return Status.OK_STATUS;
		}

	}

	private OERetractControllerCallback callback;
	private IPatient patient;
	/**
	 * Created on the first retract call.
	 */
	private JobExtension job;
	private RetractPrescriptionAction retractPrescriptionAction;
	private OEPrescriptionController oePrescriptionController;

	public OERetractController(OERetractControllerCallback callback,
			RetractPrescriptionAction retractPrescriptionAction,
			OEPrescriptionController oePrescriptionController) {
		this.callback = callback;
		this.retractPrescriptionAction = retractPrescriptionAction;
		this.oePrescriptionController = oePrescriptionController;
	}

	public void retract(NIU_PRESCRIPTION id) {
		if (job == null) {
			job = new JobExtension(RETRAIT_D_UNE_ORDONNANCE);
		}
		// A call made while the job is scheduled or runs gets "Opération en cours..." instead of being queued.
		if (job.getState() != Job.NONE) {
			callback.retract(id, new DsqCallback<>(null, "Opération en cours...", null));
		} else {
			job.setId(id);
			job.schedule();
		}
	}

	/**
	 * Runs on the job thread and always hands the outcome to the callback, including failures.
	 */
	protected void retract2(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
		callback.retract(id, retract3(id, monitor));
	}

	/**
	 * Returns the action's true or false as result; a summary absent from the controller's list
	 * gives only a message. Every exception is logged and turned into a message, with the
	 * exception kept.
	 */
	private DsqCallback<Boolean> retract3(final NIU_PRESCRIPTION id,
			IProgressMonitor monitor) {
		DsqCallback<Boolean> callback = new DsqCallback<>();
		try {
			// Null here when the summaries were never listed, were reset by a patient or criteria
			// change, or do not contain this id and version.
			IPrescriptionSummary s = oePrescriptionController.get(id);
			if (s != null) {
				boolean retracted = retractPrescriptionAction.retract(patient,
						s, monitor);
				callback.result = retracted;
			} else {
				callback.message = "La prescription n'a pu ètre trouvé";
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e);
			callback.message = StringUtils.isBlank(e.getMessage()) ? MessageUtil.UNEXPECTED_ERROR_MESSAGE
					: e.getMessage();
			callback.exception = e;
		} finally {
			monitor.done();
		}
		return callback;
	}

	public IPatient getPatient() {
		return patient;
	}

	/**
	 * Must be set before retract, since the patient is passed unchanged to the retract action.
	 */
	public void setPatient(IPatient patient) {
		this.patient = patient;
	}

	public void clear() {
	}
}
