/*
 * Turns a patient's discharge care details into document images and sends them as JSON to a web
 * client on the "dsq.sommhosp.get" channel. `get` checks that the request belongs to this
 * instance's patient, then hands the request's value and history flag to a wrapped
 * `GetDischargeCareDetailController`. That controller reports back through its overridden
 * `callback`, which forwards to this class's `callback`. Each returned detail is rendered to a
 * view picture, and for the first detail also a print picture, before going through the
 * `DocumentsController`. Failures after the request checks are logged and sent to the client as
 * error statuses on the same channel rather than thrown.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.domain.VIEW_MODE;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetail;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetails;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.web.controller.DocumentsController;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientDischargeCareDetail;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImage;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.Triple;
import ca.ralvivio.util1.date.DateUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetDischargeCareDetailControllerWeb {

	private static final Logger logger = Logger.getLogger(GetDischargeCareDetailControllerWeb.class.getName());

	/**
	 * Every reply from this class, success or error, goes to this one channel name.
	 */
	private static final String channelName = "dsq.sommhosp.get";

	private IWebSocketChannel wsChannel;
	private Integer idPatient;
	private DocumentsController documentsController;
	private GetDischargeCareDetailController controller;

	public GetDischargeCareDetailControllerWeb(Integer idPatient, IWebSocketChannel channel, GetCandidateController findCandidateController, DocumentsController documentsController) {
		this.idPatient = idPatient;
		this.wsChannel = channel;
		this.documentsController = documentsController;
		// The anonymous subclass exists only to route the inner controller's results into this
		// instance, so they reach the web socket.
		this.controller = new GetDischargeCareDetailController(idPatient, findCandidateController) {
			@Override
			public void callback(DsqCallback<Triple<Integer, Candidate, PatientDischargeCareDetails>> dsqCallback) {
				GetDischargeCareDetailControllerWeb.this.callback(dsqCallback);
			}
		};
	}

	/**
	 * The null and patient-mismatch checks throw to the caller; only exceptions raised by the
	 * inner controller's `get` are turned into a generic error reply.
	 */
	public void get(CDsqRequest dsqRequest) {
		if (dsqRequest == null) {
			throw new NullPointerException("dsqRequest");
		}

		if (dsqRequest.patientId == null) {
			throw new NullPointerException("dsqRequest.patientId");
		}
		if (!dsqRequest.patientId.equals(idPatient)) {
			throw new IllegalArgumentException("dsqRequest.patientId != controller.patient.id");
		}

		try {
			this.controller.get(new NIU_SH(dsqRequest.value), dsqRequest.includeHistory);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while getting discharge care detail", e);
			Status status = new Status(IStatus.Severity.ERROR, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
			ServerResponses.sendJsonToClient(wsChannel, channelName, new ReturnObject(status));
		}

	}

	protected void callback(DsqCallback<Triple<Integer, Candidate, PatientDischargeCareDetails>> dsqCallback) {
		// The error branch is taken when there is an exception, a non-blank message, or no result
		// at all. The message sent is the exception's message if it is non-blank, otherwise the
		// exception's simple class name, otherwise the callback's own message. For example, an
		// exception with a blank message of type `IOException` sends "IOException".
		if (processExceptionOrMessage(dsqCallback) || dsqCallback.result == null) {
			ReturnObject ro = new ReturnObject();
			MultiStatus ms = new MultiStatus();
			String message = dsqCallback.message;
			if (dsqCallback.exception != null) {
				if (StringUtils.isNotBlank(dsqCallback.exception.getMessage())) {
					message = dsqCallback.exception.getMessage();
				} else {
					message = dsqCallback.exception.getClass().getSimpleName();
				}
			}
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(message);
			ro.setStatus(ms);
			ServerResponses.sendJsonToClient(wsChannel, channelName, ro);
		} else {
			try {
				ReturnObject ro = new ReturnObject();

				// One image is built per detail, in list order, and only index 0 may be printed.
				// For three details, three images are sent and only the first carries
				// `pictureToPrint`.
				ArrayList<CPatientImage> cimages = new ArrayList<>();
				PatientDischargeCareDetails details = dsqCallback.result.third;
				for (int i = 0; i < details.list.size(); i++) {
					boolean canBePrinted = i == 0;
					cimages.add(getDischargeCareDetailReportPdf(dsqCallback.result.second, details.list.get(i), canBePrinted));
				}
				ro.setObj(cimages);
				// Each warning from the result is added as a WARNING status next to the images, so
				// the client gets both in one message.
				for (String w : details.warnings) {
					ro.getStatus().add(new Status(IStatus.Severity.WARNING, w));
				}
				ServerResponses.sendJsonToClient(wsChannel, channelName, ro);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to render patient discharge care detail as pdf ", e);
				ServerResponses.sendJsonToClient(wsChannel, channelName, new ReturnObject(new Status(IStatus.Severity.ERROR, "Erreur lors de la génération du pdf pour le sommaire d'hospitalisation")));
			}
		}
	}

	/**
	 * Renders the detail in view mode and, when `canBePrinted` is set, in print mode, using one
	 * `PatientDischargeReportPdf2` and one shared buffer. A rendering failure falls back to the
	 * error picture. If that also fails, the picture field stays null and the method still returns
	 * an image.
	 */
	private CPatientImage getDischargeCareDetailReportPdf(Candidate candidate, PatientDischargeCareDetail dischargeCareDetail, boolean canBePrinted) throws Exception {
		byte[] picture = null;
		byte[] pictureToPrint = null;

		CPatientImage cimage = new CPatientImage();
		cimage.name = dischargeCareDetail.title;
		cimage.patient = CPatient.c(getPatient());

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PatientDischargeReportPdf2 pdf = new PatientDischargeReportPdf2(candidate, dischargeCareDetail);
		try {
			pdf.setViewMode(VIEW_MODE.VIEW);
			pdf.getPicture(bos);
			picture = bos.toByteArray();
			// The buffer is reset after each capture so the print rendering starts empty. Without
			// this, the print bytes would be appended after the view bytes.
			bos.reset();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to render view mode picture for discharge care detail", e);
			// This discards any partial output written before the failure, so the error picture is
			// not mixed with it.
			bos.reset();
			try {
				pdf.getErrorPicture(bos);
				picture = bos.toByteArray();
				bos.reset();
			} catch (Exception e2) {
				logger.log(Level.SEVERE, "Failed to render view mode ERROR picture for discharge care detail", e2);
			}
		}
		cimage.picture = picture;

		if (canBePrinted) {
			try {
				pdf.setViewMode(VIEW_MODE.PRINT);
				// A null printed-by notice from `computePrintedBy` is still passed on, and
				// rendering proceeds.
				pdf.setPrintedBy(computePrintedBy());
				pdf.getPicture(bos);
				pictureToPrint = bos.toByteArray();
				bos.reset();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to render print mode picture for discharge care detail", e);
				bos.reset();
				try {
					pdf.getErrorPicture(bos);
					pictureToPrint = bos.toByteArray();
					bos.reset();
				} catch (Exception e2) {
					logger.log(Level.SEVERE, "Failed to render print mode ERROR picture for discharge care detail", e2);
				}
			}
			cimage.pictureToPrint = pictureToPrint;
		}

		// Stamps the detail with the current time formatted as "yyyy-MM-dd HH:mm:ss".
		cimage.dsqDischargeCare = new CPatientDischargeCareDetail(dischargeCareDetail, Utils.longTodateStr(DateUtil.now(), "yyyy-MM-dd HH:mm:ss"));

		// The document id combines the detail id value and version. For example, id "123" at
		// version 2 gives "DSQDischargeCare123_version2". The instance returned by
		// `getCPatientImage` is the one used from here on.
		String docId = "DSQDischargeCare" + dischargeCareDetail.id.value() + "_version" + dischargeCareDetail.version;
		cimage = this.documentsController.getCPatientImage(docId, cimage);
		return cimage;
	}

	private XPatient getPatient() {
		return Application.get().getCache().getPatientCache().get(idPatient);
	}

	/**
	 * Returns null instead of failing, so a missing notice does not stop print rendering.
	 */
	private String computePrintedBy() {
		try {
			return Application.get().getApplicationUiPlugin().getPrintedByNotice();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to compute printed by", e);
			return null;
		}
	}

	/**
	 * True when the callback carries an exception or a non-blank message, either of which is
	 * treated as failure.
	 */
	private boolean processExceptionOrMessage(DsqCallback<?> dsqCallback) {
		return dsqCallback.exception != null || StringUtils.isNotBlank(dsqCallback.message);
	}

}
