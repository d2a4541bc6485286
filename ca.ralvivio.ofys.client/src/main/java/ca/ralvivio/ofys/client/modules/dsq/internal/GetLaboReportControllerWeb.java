/*
 * Fetches one DSQ lab report for a patient on request from a web client and sends the outcome back
 * as JSON on the WebSocket channel "dsq.lab.item". get() checks the request, builds an
 * XPatientImage from the lab header and hands it to the wrapped GetLaboReportController, then
 * starts the fetch only if the controller's valid() status is OK. The anonymous subclass made in
 * the constructor sends the controller's completion to callback(). callback() renders the report
 * to PDF bytes, wraps them in a CPatientImage with the lab label and replies. Validation failures
 * and unexpected errors in get() are answered on the same channel.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.VIEW_MODE;
import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportPdf;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.web.controller.DocumentsController;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CLabelDef;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImage;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetLaboReportControllerWeb {
	/**
	 * Every reply from get() and callback() uses this single topic, so the client gets validation
	 * errors and finished reports in the same place.
	 */
	private static final String channelName = "dsq.lab.item";

	private static Logger logger = Logger.getLogger(GetLaboReportControllerWeb.class.getName());
	
	/**
	 * Holds the image set in get() and the candidate that callback() reads back after the fetch.
	 */
	private GetLaboReportController controller;
	private IWebSocketChannel wsChannel;
	private Integer idPatient;
	private DocumentsController documentsController;

	public GetLaboReportControllerWeb(Integer idPatient, IWebSocketChannel channel, GetCandidateController findCandidateController, DocumentsController documentsController) {
		this.idPatient = idPatient;
		this.wsChannel = channel;
		this.documentsController = documentsController;
		// The override of callback is the only route by which fetch results reach this class and
		// then the client.
		this.controller = new GetLaboReportController(idPatient, findCandidateController) {
			@Override
			public void callback(final DsqCallback<LaboReport> dsqCallback) {
				GetLaboReportControllerWeb.this.callback(dsqCallback);
			}
		};
	}

	/**
	 * The null and patient-mismatch checks throw before the try block, so those failures reach the
	 * caller and are not sent on the channel.
	 */
	public void get(final CDsqRequest dsqRequest) {
		if (dsqRequest == null) throw new NullPointerException("dsqRequest");
		if (dsqRequest.patientId == null) throw new NullPointerException("dsqRequest.patientId");
		if (!dsqRequest.patientId.equals(controller.getPatient().getId())) throw new IllegalArgumentException("dsqRequest.patientId != controller.patient.id");
		try {
			// baseToXPatientImage always adds exactly one professional entry, for the session
			// user, which is why index 0 exists on the next line.
			final XPatientImage image = baseToXPatientImage(getPatientImage(dsqRequest.labo));
			image.getProfessionnals().get(0).status.add(XPatientImageProfessionnalStatus.SEEN);
			// While the previous report is still being fetched, its image and cache stay; get()
			// then answers "Opération en cours...".
			if (!this.controller.isRunning()) {
				this.controller.setXImage(image);
			}
			
			// If the status is not OK, it is sent as is and the fetch does not start.
			final MultiStatus status = this.controller.valid();
			if (status.isOK()) {
				this.controller.get();
			} else {
			
				ServerResponses.sendJsonToClient(this.wsChannel, channelName, new ReturnObject(status));
			}
		} catch (final Throwable e) {
			logger.log(Level.SEVERE, "Error while getting labo report", e);
			final Status status = new Status(IStatus.Severity.ERROR, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));
			ServerResponses.sendJsonToClient(this.wsChannel, channelName, new ReturnObject(status));
		}
	}
	
	/**
	 * Maps the lab header to a base image: result ANORMAL when anormalFlag is set, else SO, and
	 * document date from the specimen collection start in UTC milliseconds. Two display strings
	 * are built, one with the patient name and one without.
	 */
	private XBasePatientImage getPatientImage(final LaboReportHeaderFlat labo) {
		final XBasePatientImage image = new XBasePatientImage();

		image.setIdPatient(this.idPatient);
		image.setResult(labo.laboReportHeader.anormalFlag ? XPatientImageResultType.ANORMAL : XPatientImageResultType.SO);
		image.setId(null);
		image.setDecorators(XImageDecorator.NULL_DECORATORS);
		image.setDocumentDate(LocalDate.fromTimeInMillisUTC(labo.laboReportHeader.specimenCollectionStartDatetime));
		image.valDsq = labo;
		image.setStr(formatDsqPatientImage(getPatient(), labo));
		image.setStrWithoutPatient(formatDsqPatientImage(null, labo));
		
		return image;
	}
	
	/**
	 * Read from the application patient cache on each call rather than kept in a field.
	 */
	private XPatient getPatient() {
		return Application.get().getCache().getPatientCache().get(this.idPatient);
	}

	/**
	 * Parts are joined with ", ", trimmed, with blanks disallowed. For example, title keywords
	 * "CBC", a type code that isn't SURGP, status "completed", type text "Hématologie", an author
	 * and anormalFlag false give "<date> : CBC, Final, Hématologie, <first> <last>, non défini".
	 */
	private static String formatDsqPatientImage(final IPatient patient, final LaboReportHeaderFlat labo) {
		final JoinList joinList = new JoinList(", ");
		joinList.setAllowBlank(false);
		joinList.setTrim(true);

		final String date = DateUtil.format(labo.laboReportHeader.specimenCollectionStartDatetime, "yyyy-MM-dd HH:mm:ss");
		if (labo.laboReportHeader.title != null) {
			final List<String> keywords = LaboReportHeader.getKeywords(labo.laboReportHeader.title);
			joinList.add(new JoinList(" ", keywords).toString());
		}

		// Reports whose type code is SURGP get an extra "s/o" entry placed before the status
		// entry.
		if (labo.laboReportHeader.reportType != null && "SURGP".equals(labo.laboReportHeader.reportType.code)) {
			joinList.add("s/o");
		}

		// The status code maps "completed" to Final and "active" to Partiel; any other code,
		// including null, gives "s/o".
		if ("completed".equals(labo.laboResultStatus.code)) {
			joinList.add("Final");
		} else if ("active".equals(labo.laboResultStatus.code)) {
			joinList.add("Partiel");
		} else {
			joinList.add("s/o");
		}

		// defaultString supplies an empty string when the report type or its text is missing.
		joinList.add(StringUtils.defaultString(labo.laboReportHeader.reportType != null ? labo.laboReportHeader.reportType.text : null));

		if (labo.laboRequest.author != null) {
			joinList.add(StringUtils.join(" ", labo.laboRequest.author.getFirstName(), labo.laboRequest.author.getLastName()));
		}

		joinList.add(labo.laboReportHeader.anormalFlag ? "anormal" : "non défini");

		String text = "";
		if (patient != null) {
			// ptnom starts with a space, so this form reads "<date> :  (<name>) <parts>", with two
			// spaces after the colon.
			final String ptnom = " (" + patient.getName() + ")";
			text = date + " : " + ptnom + " " + joinList.toString();
		} else {
			text = date + " : " + joinList.toString();
		}
		// In debug mode the result id extension is put in front, giving "<ext>, <date> : ...".
		if (Application.get().getGlobalInstances().inDebugMode()) {
			text = StringUtils.defaultString(labo.laboResultId.extension) + ", " + text; 
		}
		return text;
	}
	
	/**
	 * The name starts as "Document" and callback() replaces it with the report title when there is
	 * one. Labels start empty, and the sole professional entry is the session professional.
	 */
	private XPatientImage baseToXPatientImage(final XBasePatientImage xbase) {
		final XPatientImage ximage = new XPatientImage();
		ximage.setId(null);
		ximage.patient = getPatient();
		ximage.idPatient = xbase.idPatient;
		ximage.name = "Document";
		ximage.picture = null;
		ximage.labels = new ArrayList<XLabelDef>();
		ximage.result = xbase.result;
		ximage.datetimeScanned = xbase.dateScanned;
		ximage.documentDate = xbase.documentDate;
		ximage.notesHistory = "";
		ximage.idUserAnchor = null;
		ximage.userName = null;
		ximage.valDsq = xbase.valDsq;
		ximage.dsqImagingResultExam = xbase.dsqImagingResultExam;
		ximage.result = XPatientImageResultType.SO;
		ximage.setProfessionnals(new EditableDataObjectList<XPatientImageProfessionnal>());
		final XPatientImageProfessionnal professionnal = new XPatientImageProfessionnal(); 
		professionnal.professionnal = Application.get().getPersonPluginController().getSessionProfessionnal().getId();
		ximage.getProfessionnals().add(professionnal);
		return ximage;
	}
	
	/**
	 * An exception becomes an ERROR child status with its message; otherwise a non-blank message
	 * becomes a WARNING child. When a result is present, it is rendered and returned as a
	 * CPatientImage. The status is set on the reply and one JSON message is sent in every case.
	 */
	protected void callback(final DsqCallback<LaboReport> dsqCallback) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		
		if (dsqCallback.exception != null) {
			
			{
				final MultiStatus ms1 = new MultiStatus(); 
				ms1.setSeverity(IStatus.Severity.ERROR);
				ms1.setMessage(dsqCallback.exception.getMessage());
				ms.add(ms1);
			}
			
		} else if (StringUtils.isNotBlank(dsqCallback.message)) {

			{
				final MultiStatus ms2 = new MultiStatus();
				ms2.setSeverity(IStatus.Severity.WARNING);
				ms2.setMessage(dsqCallback.message);
				ms.add(ms2);
			}
			
		}

		if (dsqCallback.result != null) {
			final LaboReport report = dsqCallback.result;
			// This is the image stored by get(); its valDsq header goes to the PDF renderer
			// together with the candidate.
			final XPatientImage ximage = this.controller.getPatientImage();
			if (report.title != null) {
				ximage.name = report.title;
			}

			// Sets modificationStatus on the first professional entry, which is the session user
			// added in baseToXPatientImage.
			ximage.getProfessionnals().get(0).modificationStatus.set(ModificationStatus.STATUS_NEW_UPDATED);
			final Candidate candidate = this.controller.getCandidate();

			final LaboReportPdf laboReportPdf = new LaboReportPdf(candidate, report, ximage.valDsq); 
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// A failure here is only logged: picture stays null and the reply still goes out.
			try {
				laboReportPdf.setViewMode(VIEW_MODE.PRINT);
				laboReportPdf.getPicture(bos);
				ximage.picture = bos.toByteArray();
			} catch (final Throwable e) {
				logger.log(Level.SEVERE, "Failed to generate view pdf for dsq labo header. ximage.id " + ximage.getId(), e);
			}
			// Empties the buffer so the second render doesn't append to the first one's bytes.
			bos.reset();
			try {
				laboReportPdf.setViewMode(VIEW_MODE.PRINT);
				laboReportPdf.getPicture(bos);
				ximage.pictureToPrint = bos.toByteArray();
				final XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
				Integer activeIdProf = null;
				if (professionnal != null) {
					activeIdProf = professionnal.id;
				}
				// The document id comes from the report id extension; extension "123" gives
				// "DSQLaboReport123".
				final String docId = "DSQLaboReport" + report.id.extension;
				final CPatientImage cimage = this.documentsController.getCPatientImage(
						docId, new CPatientImage(ximage, activeIdProf, activeIdProf));

				// The LABO_SCAN label from preferences is added to whatever labels the returned
				// CPatientImage already carries.
				final XLabelDef xLabelLabo = Application.get().getPreferencesPluginController().getLabel(XLabelDef.LABO_SCAN);
				cimage.labels.add(new CLabelDef(xLabelLabo));
				
				cimage.picture = ximage.picture;
				cimage.pictureToPrint = ximage.pictureToPrint;
				ms.setSeverity(IStatus.Severity.OK);
				ro.setObj(cimage);
			} catch (final Throwable e) {
				ms.setSeverity(IStatus.Severity.ERROR);
				ms.setMessage("Erreur de génération de laboratoire DSQ. " + e.getMessage());
				ro.setStatus(ms);
				logger.log(Level.SEVERE, "Failed to generate print pdf for dsq labo header. ximage.id " + ximage.getId(), e);
			}
		}
		ro.setStatus(ms);
		ServerResponses.sendJsonToClient(this.wsChannel, channelName, ro);
	}
}
