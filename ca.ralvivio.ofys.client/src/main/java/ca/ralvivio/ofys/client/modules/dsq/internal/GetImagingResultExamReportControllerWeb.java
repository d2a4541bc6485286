/*
 * Connects a `GetImagingResultExamReportController` to a web client on the "dsq.doc.item" channel.
 * `get` checks the request's patient, sets the study identifier and report index on the wrapped
 * controller, and starts the fetch when `valid` reports OK. The wrapped controller's overridden
 * `callback` forwards every outcome here. Here the document at the chosen index becomes a
 * `CPatientImage`, and exactly one JSON reply is sent per callback.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.web.controller.DocumentsController;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CImagingResultExam;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImage;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GetImagingResultExamReportControllerWeb {

	private static final Logger logger = Logger.getLogger(GetImagingResultExamReportControllerWeb.class.getName());

	private static final String channelName = "dsq.doc.item";

	private final DocumentsController documentsController;
	private final GetImagingResultExamReportController imageController;
	private final Integer idPatient;
	private final IWebSocketChannel wsChannel;

	public GetImagingResultExamReportControllerWeb(Integer idPatient, IWebSocketChannel wsChannel, GetCandidateController findCandidateController,
	        DocumentsController documentsController) {
		this.idPatient = idPatient;
		this.wsChannel = wsChannel;
		this.documentsController = documentsController;
		// The anonymous subclass routes the controller's results into this instance so they can be
		// sent over the socket.
		this.imageController = new GetImagingResultExamReportController(idPatient, findCandidateController) {
			@Override
			protected void callback(DsqCallback<XImagingResultExamResponse> dsqCallback, int index) {
				GetImagingResultExamReportControllerWeb.this.callback(dsqCallback, index);
			}
		};
	}

	/**
	 * Null or mismatched patient ids throw to the caller; later exceptions are logged and answered
	 * with a generic error status.
	 */
	public void get(CDsqRequest dsqRequest) throws Exception {
		if (dsqRequest == null) {
			throw new NullPointerException("dsqRequest");
		}

		if (dsqRequest.patientId == null) {
			throw new NullPointerException("dsqRequest.patientId");
		}
		if (!dsqRequest.patientId.equals(this.idPatient)) {
			throw new IllegalArgumentException("dsqRequest.patientId != controller.patient.id");
		}

		try {
			// A new study identifier clears the controller's cached response, while repeating the
			// same one reuses it.
			this.imageController.setStudyIdentifier(dsqRequest.dsqImagingResultExam.res.id);
			// Le index du rapport dont on veut obtenir le pdf désiré
			this.imageController.setReportIndex(dsqRequest.index == null ? 0 : dsqRequest.index);

			// When validation is not OK, its status is sent directly and no fetch is scheduled.
			MultiStatus ms = this.imageController.valid();
			if (ms.isOK()) {
				this.imageController.get();
			} else {
				ServerResponses.sendJsonToClient(wsChannel, channelName, new ReturnObject(ms));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while getting imaging result exam report", e);
			Status status = new Status(IStatus.Severity.ERROR, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
			ServerResponses.sendJsonToClient(wsChannel, channelName, new ReturnObject(status));
		}

	}

	/**
	 * Error reporting and image building are independent. An exception adds an ERROR child status,
	 * and a present response is still turned into an image. The error text is the callback message
	 * followed by the exception's trimmed message, or by its simple class name when the exception
	 * message is null.
	 */
	protected void callback(DsqCallback<XImagingResultExamResponse> dsqCallback, int reportIndex) {
		ReturnObject ro = new ReturnObject();
		MultiStatus ms = new MultiStatus();

		if (dsqCallback.exception != null) {
			MultiStatus ms2 = new MultiStatus();
			ms2.setSeverity(IStatus.Severity.ERROR);
			String exceptionMessage = dsqCallback.exception.getMessage();
			ms2.setMessage(dsqCallback.message + (exceptionMessage == null ? dsqCallback.exception.getClass().getSimpleName() : exceptionMessage.trim()));
			ms.add(ms2);
		}
		XImagingResultExamResponse response = dsqCallback.result;
		if (response != null) {
			CPatientImage cimage = new CPatientImage();
			try {
				cimage.idPatient = this.idPatient;
				cimage.name = response.imagingResultExam.code.text;
				cimage.dsqImagingResultExam = new CImagingResultExam(dsqCallback.result.imagingResultExam);
				// Only the document at `reportIndex` is sent. An index outside the document list
				// throws and lands in the catch below as an error status.
				cimage.picture = response.viewReport.getDocuments().get(reportIndex).data;

				// For example, exam id extension "A12" with index 1 gives
				// "DSQImagingResultExamA12_reportIndex1", so each report of an exam gets its own
				// id.
				String docId = "DSQImagingResultExam" + dsqCallback.result.imagingResultExam.id.extension + "_reportIndex" + reportIndex;
				cimage = this.documentsController.getCPatientImage(docId, cimage);

				// OK is set only after the document lookup and `getCPatientImage` both succeed.
				ms.setSeverity(IStatus.Severity.OK);
				ro.setObj(cimage);
			} catch (Exception e) {
				ms.setSeverity(IStatus.Severity.ERROR);
				ms.setMessage("Erreur de génération du document DSQ. Si le problème persiste veuillez contacter Acmesoft");
				logger.log(Level.SEVERE, "Failed to generate print pdf for dsq imaging result exam header.", e);
			}
		}
		// The status is attached even when there is no response, so the client always gets a
		// reply.
		ro.setStatus(ms);
		ServerResponses.sendJsonToClient(this.wsChannel, channelName, ro);

	}

}
