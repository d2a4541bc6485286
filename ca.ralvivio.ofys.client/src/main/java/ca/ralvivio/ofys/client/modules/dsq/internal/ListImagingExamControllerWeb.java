/*
 * Serves one patient's imaging exam requests that arrive over a web socket, using
 * ListImagingExamController, and answers as JSON on the "dsq.doc.search" channel. list checks the
 * request and starts the listing or sends back the validation status. callback converts each
 * controller result and derives the status from its message and exception. sendDsqListImagingExam
 * sends an object list that is already built, with OK severity. Both paths use
 * orderImagingResultSearchResults and toCImagingResultExam, so exams go out newest first with
 * their modality codes sorted.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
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
import ca.ralvivio.ofys.ui.dashboard.models.CImagingResultExam;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ListImagingExamControllerWeb {
	private static final Logger logger = Logger.getLogger(ListImagingExamController.class.getName());

	private static final String channelName = "dsq.doc.search";
	
	private Integer idPatient = null;
	private ListImagingExamController controller = null;
	private IWebSocketChannel wsChannel = null;

	public ListImagingExamControllerWeb(Integer idPatient, 
			IWebSocketChannel channel, GetCandidateController findCandidateAction) {
		this.idPatient = idPatient;
		this.wsChannel = channel;
		// The overridden callback sends every controller result to this instance, and so to this
		// object's channel.
		this.controller = new ListImagingExamController(idPatient, findCandidateAction) {
			@Override
			public void callback(DsqCallback<QueryContinuationResult> dsqCallback) {
				ListImagingExamControllerWeb.this.callback(dsqCallback);
			}
		};
	}

	/**
	 * The patient checks throw to the caller before the try. Only failures while setting,
	 * validating or starting the listing become channel messages.
	 */
	public void list(CDsqRequest dsqRequest) {
		if(dsqRequest == null)
			throw new NullPointerException("dsqRequest");
		if(dsqRequest.patientId == null)
			throw new NullPointerException("dsqRequest.patientId");
		if(!dsqRequest.patientId.equals(this.idPatient))
			throw new IllegalArgumentException("dsqRequest.patientId != controller.patient.id");
		try {
			this.controller.setStart(CDsqRequest.parseLocalDateSafe(dsqRequest.start));
			this.controller.setEnd(CDsqRequest.parseLocalDateSafe(dsqRequest.end));
			
			MultiStatus status = this.controller.valid();
			if (status.isOK()) {
				this.controller.list();
			} else {
				ServerResponses.sendJsonToClient(this.wsChannel, channelName, new ReturnObject(status));
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Error while listing SH", e);
			// The error is wrapped in a single Status here, not in a MultiStatus as the validation
			// path does.
			Status status = new Status(IStatus.Severity.ERROR, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
			ServerResponses.sendJsonToClient(this.wsChannel, channelName, new ReturnObject(status));
		}
	}

	/**
	 * Builds the criteria from the controller's current dates only, with no most-recent-by-type
	 * flag, and then converts and sends the result with a derived status.
	 */
	protected void callback(DsqCallback<QueryContinuationResult> callback) {
		LocalDate start = controller.getStart();
		LocalDate end = controller.getEnd();

		CDsqDmeObjectList ol = new CDsqDmeObjectList.Builder()
				.setIdPatient(idPatient)
				.setStartdate(start == null ? null : start.dayFrom1970)
				.setEnddate(end == null ? null : end.dayFrom1970)
				.setMethod(CDsqDmeObjectList.METHODS.listImagingExam)
				.setResult(callback.result)
				.build();

		ReturnObject ro = new ReturnObject();
		MultiStatus ms = new MultiStatus();
		CDSQResult<CImagingResultExam> r = new CDSQResult<CImagingResultExam>();
		r.setCriteria(ol);

		//avoid NullPointerException
		if (ol.result != null) {
			// Each warning from the result becomes a WARNING entry in the status, ahead of the
			// severity set below.
			for (String warning : ol.result.imagingResultsWarnings) {
				ms.add(new Status(IStatus.Severity.WARNING, warning));
			}
			List<ImagingResultExam> list = orderImagingResultSearchResults(ol.result);
			
			String timeOfRequest = null;
			if (ol.timeOfDsqRequest > 0L) {
				timeOfRequest = ca.ralvivio.ofys.ui.dashboard.models.Utils.longTodateStr(ol.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
			}
			
			r.setList(toCImagingResultExam(list, timeOfRequest));
		}

		ro.setObj(r);

		String message = callback.message;
		// The message falls back from the callback's message to the exception message to the
		// exception's class name. A StatusException keeps its severity, any other exception gives
		// ERROR, and no exception gives OK.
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

		if (StringUtils.isNotBlank(message)) {
			ms.setMessage(message);
		}

		ro.setStatus(ms);

		ServerResponses.sendJsonToClient(this.wsChannel, channelName, ro);
	}

	/**
	 * Nothing is sent when ol or its result is null. Otherwise the warnings are kept and the
	 * severity is always OK.
	 */
	public void sendDsqListImagingExam(CDsqDmeObjectList ol) {
		if(ol == null)
			return;
		//avoid NullPointerException
		if (ol.result != null) {
			ReturnObject ro = new ReturnObject();
			MultiStatus ms = new MultiStatus();
			for (String warning : ol.result.imagingResultsWarnings) {
				ms.add(new Status(IStatus.Severity.WARNING, warning));
			}
			List<ImagingResultExam> list = orderImagingResultSearchResults(ol.result);
			
			String timeOfRequest = null;
			if (ol.timeOfDsqRequest > 0L) {
				timeOfRequest = ca.ralvivio.ofys.ui.dashboard.models.Utils.longTodateStr(ol.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
			}
			
			CDSQResult<CImagingResultExam> r = new CDSQResult<CImagingResultExam>();
			r.setCriteria(ol);
			r.setList(toCImagingResultExam(list, timeOfRequest));
			ro.setObj(r);
			
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);

			ServerResponses.sendJsonToClient(this.wsChannel, channelName, ro);
		}
	}

	/* helper methods */
	private List<CImagingResultExam> toCImagingResultExam(List<ImagingResultExam> imagingResults, String timeOfRequest) {
		// The request time overwrites each converted exam's timeOfDsqRequest only when it is
		// non-null; otherwise the exam keeps the value its constructor gave it.
		List<CImagingResultExam> cl = new ArrayList<CImagingResultExam>();
		for (ImagingResultExam imagingResult : imagingResults) {
			CImagingResultExam res = new CImagingResultExam(imagingResult);
			if (timeOfRequest != null)
				res.timeOfDsqRequest = timeOfRequest;
			cl.add(res);
		}
		return cl;
	}

	private List<ImagingResultExam> orderImagingResultSearchResults(QueryContinuationResult result) {
		// A null result or a null exam list gives a new empty list. Otherwise the result's own
		// list is sorted in place, so the caller's object is reordered too.
		List<ImagingResultExam> list = (result == null || result.imagingResults == null) ? new ArrayList<ImagingResultExam>()
				: result.imagingResults;

		// sort results date des plus récent vers les plus vieux
		Collections.sort(list, new Comparator<ImagingResultExam>() {
			public int compare(ImagingResultExam o1, ImagingResultExam o2) {
				// The negated comparison puts later effectiveTime values first.
				return -o1.effectiveTime.compareTo(o2.effectiveTime);
			}
		});

		for (ImagingResultExam e : list) {
			// Each exam's modality list is sorted in place by ascending code string, so codes "B"
			// and "A" end up as "A", "B".
			Collections.sort(e.modality, new Comparator<Code>() {
				public int compare(Code o1, Code o2) {
					return o1.code.compareTo(o2.code);
				}
			});
		}

		return list;
	}

}
