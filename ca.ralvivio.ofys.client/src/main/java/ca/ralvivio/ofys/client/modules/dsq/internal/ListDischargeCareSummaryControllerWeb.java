/*
 * Serves one patient's discharge care summary requests that arrive over a web socket, and sends
 * every answer as JSON on the "dsq.sommhosp.search" channel. list checks the request, copies its
 * dates and most-recent-by-type flag into a ListDischargeCareSummaryController, and then either
 * starts the listing or sends back the failed validation status. Results come back through the
 * overridden callback. It wraps the criteria and the converted summaries, newest first, in a
 * CDSQResult. It also builds an overall status from the callback's message and exception.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.service.sommhosp.list.PatientDischargeCareSummary;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.models.CDSQResult;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientDischargeCareSummary;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ListDischargeCareSummaryControllerWeb {
	private static final Logger logger = Logger.getLogger(ListDischargeCareSummaryControllerWeb.class.getName());

	private static final String channelName = "dsq.sommhosp.search";

	private Integer idPatient = null;
	private IWebSocketChannel wsChannel = null;
	private ListDischargeCareSummaryController controller;

	/**
	 * The anonymous subclass sends the controller's callback to this instance's callback, so every
	 * result the controller delivers goes out on this object's channel.
	 */
	public ListDischargeCareSummaryControllerWeb(Integer idPatient, 
			IWebSocketChannel channel,
			GetCandidateController findCandidateAction) {
		this.idPatient = idPatient;
		this.wsChannel = channel;
		this.controller = new ListDischargeCareSummaryController(idPatient, findCandidateAction) {
			@Override
			public void callback(DsqCallback<QueryContinuationResult> dsqCallback) {
				ListDischargeCareSummaryControllerWeb.this.callback(dsqCallback);
			}
		};
	}

	/**
	 * The null and patient checks sit outside the try, so these exceptions reach the caller
	 * instead of becoming an error message on the channel.
	 */
	public void list(CDsqRequest dsqRequest) {
		if(dsqRequest == null)
			throw new NullPointerException("dsqRequest");
		if(dsqRequest.patientId == null)
			throw new NullPointerException("dsqRequest.patientId");
		if(!dsqRequest.patientId.equals(this.idPatient))
			throw new IllegalArgumentException("dsqRequest.patientId != controller.patient.id");

		try {
			// Each criterion is set before valid() runs, so validation sees this request's values
			// and not those of an earlier one.
			this.controller.setStart(CDsqRequest.parseLocalDateSafe(dsqRequest.start));
			this.controller.setEnd(CDsqRequest.parseLocalDateSafe(dsqRequest.end));
			this.controller.setMostRecentByTypeIndicator(dsqRequest.mostRecentByTypeIndicator);
			
			MultiStatus status = this.controller.valid();
			// When validation fails, its status is sent as it stands and no listing is started.
			if (status.isOK()) {
				this.controller.list();
			} else {
				ServerResponses.sendJsonToClient(this.wsChannel, channelName, new ReturnObject(status));
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Error while listing SH", e);
			sendErrorMessage(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
		}
	}

	/**
	 * Runs once for each controller result and rebuilds the request criteria from the controller's
	 * current state, so the client receives the criteria together with the data.
	 */
	protected void callback(DsqCallback<QueryContinuationResult> callback) {
		LocalDate start = controller.getStart();
		LocalDate end = controller.getEnd();

		// Dates are sent as their dayFrom1970 counts, or null when that bound is unset.
		CDsqDmeObjectList ol = new CDsqDmeObjectList.Builder()
				.setIdPatient(idPatient)
				.setStartdate(start == null ? null : start.dayFrom1970)
				.setEnddate(end == null ? null : end.dayFrom1970)
				.setMostRecentByTypeIndicator(controller.getMostRecentByTypeIndicator())
				.setMethod(CDsqDmeObjectList.METHODS.listPatientDischargeCareSummary)
				.setResult(callback.result)
				.build();

		ReturnObject ro = new ReturnObject();
		MultiStatus ms = new MultiStatus();
		CDSQResult<CPatientDischargeCareSummary> r = new CDSQResult<CPatientDischargeCareSummary>();
		r.setCriteria(ol);

		//avoid NullPointerException
		if (ol.result != null) {
			// The summaries list is sorted in place below, so the result object held by the
			// callback is reordered too.
			List<PatientDischargeCareSummary> list = ol.result.dischargeCareSummaries;
			for (String warning : ol.result.dischargeCareSummariesWarnings) {
				ms.add(new Status(IStatus.Severity.WARNING, warning));
			}
			
			// sort results date des plus récent vers les plus vieux
			Collections.sort(list, new Comparator<PatientDischargeCareSummary>() {
				public int compare(PatientDischargeCareSummary o1, PatientDischargeCareSummary o2) {
					return -o1.effectiveTimeEnd.compareTo(o2.effectiveTimeEnd);
				}
			});
			
			String timeOfRequest = null;
			// A zero or negative request time leaves timeOfRequest null for every converted
			// summary.
			if (ol.timeOfDsqRequest > 0L) {
				timeOfRequest = ca.ralvivio.ofys.ui.dashboard.models.Utils.longTodateStr(ol.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
			}
			
			List<CPatientDischargeCareSummary> clist = new ArrayList<CPatientDischargeCareSummary>(list.size());
			for (PatientDischargeCareSummary d : list) {
				clist.add(new CPatientDischargeCareSummary(d, timeOfRequest));
			}
			r.setList(clist);
		}

		ro.setObj(r);

		String message = callback.message;
		// The message comes from the callback's own message first, then from the exception
		// message, then from the exception's simple class name. A StatusException keeps its own
		// severity, any other exception gives ERROR, and no exception gives OK.
		if (callback.exception != null) {

			if (StringUtils.isBlank(message)) {
				if (StringUtils.isNotBlank(callback.exception.getMessage())) {
					message = callback.exception.getMessage();
				} else {
					message = callback.exception.getClass().getSimpleName();
				}
			}

			if (callback.exception instanceof StatusException) {
				StatusException statusException = (StatusException) callback.exception;
				ms.setSeverity(statusException.getStatus().getSeverity());
			} else {
				ms.setSeverity(IStatus.Severity.ERROR);
			}
		} else {
			ms.setSeverity(IStatus.Severity.OK);
		}

		// A blank message is never set, so a result without a message or exception carries only
		// its severity and warnings.
		if (StringUtils.isNotBlank(message)) {
			ms.setMessage(message);
		}

		ro.setStatus(ms);

		ServerResponses.sendJsonToClient(this.wsChannel, channelName, ro);
	}

	/* helper methods */
	private void sendErrorMessage(String message) {
		// Sends an ERROR status with no result object attached.
		MultiStatus ms = new MultiStatus();
		ms.setSeverity(IStatus.Severity.ERROR);
		ms.setMessage(message);
		ReturnObject ro = new ReturnObject();
		ro.setStatus(ms);
		ServerResponses.sendJsonToClient(wsChannel, channelName, ro);
	}
}
