/*
 * Builds and holds one set of web controllers for a single patient: a key supplies the patient id
 * and the websocket channel, and every controller is created with both. A single candidate-lookup
 * controller is shared by most of the others. The retract controller is given the OE prescription
 * controller, and the export controller is given the retract controller. A document controller
 * passed in is given to the report and detail controllers. Filter changes sent from the page
 * arrive as typed requests in update, which routes each type string to a setter on one controller.
 * The getters hand the same instances to callers for the life of this object.
 */
package ca.ralvivio.ofys.client.modules.dsq;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.internal.ConsentControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.DMMedicationControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.DMPrescriptionControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.DispenseControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.ExportPrescriptionToDsqControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetCandidateController;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetDischargeCareDetailControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetImagingResultExamReportControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetLaboListControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetLaboReportControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.ListDischargeCareSummaryControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.ListImagingExamControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.OEPrescriptionControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.OERetractControllerWeb;
import ca.ralvivio.ofys.client.web.controller.DocumentsController;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatientDsqControllers {

	private final static Logger logger = Logger.getLogger(PatientDsqControllers.class.getName());

	/**
	 * Supplies the patient id and the channel. It is assigned first in the constructor because
	 * getIdPatient and getWsChannel read it for every controller built after it.
	 */
	private final PatientDsqControllersKey key;

	/**
	 * One instance is passed to every controller that takes a candidate-lookup argument, so all of
	 * them share it.
	 */
	private final GetCandidateController findCandidateController;

	private final ConsentControllerWeb consentController;
	private final DispenseControllerWeb dispenseController;
	private final OEPrescriptionControllerWeb oePrescriptionController;
	private final DMPrescriptionControllerWeb dmPrescriptionController;
	private final DMMedicationControllerWeb dmMedicationController;
	private final OERetractControllerWeb oeRetractController;

	private final ListImagingExamControllerWeb listImagingExamController;
	private final ListDischargeCareSummaryControllerWeb listDischargeCareSummaryController;

	private final GetImagingResultExamReportControllerWeb getImagingResultExamReportControllerWeb;
	private final GetDischargeCareDetailControllerWeb getDischargeCareDetailControllerWeb;
	private final GetLaboReportControllerWeb getLaboReportController;
	private final GetLaboListControllerWeb getLaboListController;

	private final ExportPrescriptionToDsqControllerWeb exportPrescriptionToDsqController;

	/**
	 * Order of construction matters: the candidate controller must exist before the controllers
	 * that receive it, OE prescription before retract, and retract before export. Otherwise they
	 * would be handed null.
	 */
	public PatientDsqControllers(PatientDsqControllersKey key, DocumentsController documentsController) {
		this.key = key;

		this.findCandidateController = new GetCandidateController(getIdPatient(), getWsChannel());

		this.consentController = new ConsentControllerWeb(getIdPatient(), getWsChannel());

		this.dispenseController = new DispenseControllerWeb(getIdPatient(), getWsChannel(), findCandidateController);

		this.oePrescriptionController = new OEPrescriptionControllerWeb(getIdPatient(), getWsChannel(),
				findCandidateController);
		this.dmPrescriptionController = new DMPrescriptionControllerWeb(getIdPatient(), getWsChannel(),
				findCandidateController);

		this.dmMedicationController = new DMMedicationControllerWeb(getIdPatient(), getWsChannel(),
				findCandidateController);

		// The retract controller receives the OE prescription controller rather than the candidate
		// controller.
		this.oeRetractController = new OERetractControllerWeb(getIdPatient(), getWsChannel(),
				oePrescriptionController);

		// The export controller depends on both the shared candidate controller and the retract
		// controller built just above.
		this.exportPrescriptionToDsqController = new ExportPrescriptionToDsqControllerWeb(getIdPatient(),
				getWsChannel(), findCandidateController, oeRetractController);

		this.listImagingExamController = new ListImagingExamControllerWeb(getIdPatient(), getWsChannel(),
				findCandidateController);
		// The report and detail controllers are the ones that also receive the document
		// controller. The list controllers do not.
		this.getImagingResultExamReportControllerWeb = new GetImagingResultExamReportControllerWeb(getIdPatient(),
				getWsChannel(), findCandidateController, documentsController);

		this.listDischargeCareSummaryController = new ListDischargeCareSummaryControllerWeb(getIdPatient(),
				getWsChannel(), findCandidateController);
		this.getDischargeCareDetailControllerWeb = new GetDischargeCareDetailControllerWeb(getIdPatient(),
				getWsChannel(), findCandidateController, documentsController);

		this.getLaboReportController = new GetLaboReportControllerWeb(getIdPatient(), getWsChannel(),
				findCandidateController, documentsController);

		this.getLaboListController = new GetLaboListControllerWeb(getIdPatient(), getWsChannel(),
				findCandidateController);
	}

	/**
	 * Matches r.type against fixed strings in one else-if chain, so at most one setter runs per
	 * request. A type that matches nothing, including a null type, changes nothing because the
	 * literal's equals returns false on null. Date types go through parseLocalDateSafe, so a
	 * blank, short or unparsable value reaches the setter as null. Boolean types are skipped when
	 * r.actif is null, so that flag keeps its previous value.
	 */
	public void update(CDsqRequest r) {
		try {
			if ("oe-start".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				oePrescriptionController.setStart(localDate);
			} else if ("oe-end".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				oePrescriptionController.setEnd(localDate);
			} else if ("oe-actif".equals(r.type)) {
				// A null actif leaves the OE active-only filter as it was instead of unboxing
				// null.
				if (r.actif != null)
					oePrescriptionController.setOnlyActive(r.actif);
			}

			else if ("dm-start".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dmPrescriptionController.setStart(localDate);
			} else if ("dm-end".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dmPrescriptionController.setEnd(localDate);
			} else if ("dm-complete".equals(r.type)) {
				if (r.actif != null)
					dmPrescriptionController.setIncludeCompletlyDispensed(r.actif);
			} else if ("dm-partiel".equals(r.type)) {
				if (r.actif != null)
					dmPrescriptionController.setIncludePartiallyDispensed(r.actif);
			} else if ("dm-never".equals(r.type)) {
				if (r.actif != null)
					dmPrescriptionController.setIncludeNeverDispensed(r.actif);
			}

			else if ("med-start".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dmMedicationController.setAdministrationEffectiveStart(localDate);
			} else if ("med-end".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dmMedicationController.setAdministrationEffectiveEnd(localDate);
			} else if ("med-modif-start".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dmMedicationController.setAmendedInTimeStart(localDate);
			} else if ("med-modif-end".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dmMedicationController.setAmendedInTimeEnd(localDate);
			} else if ("med-with-issue".equals(r.type)) {
				if (r.actif != null)
					dmMedicationController.setOnlyThoseWithIssue(r.actif);
			}

			else if ("dispense-start".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dispenseController.setStart(localDate);
			} else if ("dispense-end".equals(r.type)) {
				LocalDate localDate = parseLocalDateSafe(r.value);
				dispenseController.setEnd(localDate);
			} else if ("dispense-active".equals(r.type)) {
				if (r.actif != null) {
					dispenseController.setActiveProfile(r.actif);
				}
			} else if ("dispense-custom".equals(r.type)) {
				// Uses the inverse of the active flag: actif true calls setActiveProfile(false),
				// and actif false calls setActiveProfile(true). Both dispense-active and
				// dispense-custom therefore drive the same flag.
				if (r.actif != null)
					dispenseController.setActiveProfile(!r.actif);
			} else if ("dispense-mostrecent".equals(r.type)) {
				if (r.actif != null)
					dispenseController.setMostRecent(r.actif);
			}
		} catch (Exception e) {
			// Any exception, including a NullPointerException when r itself is null, is logged and
			// swallowed. The caller gets no result and the remaining request types are not tried.
			logger.log(Level.SEVERE, "Unable to open Encounter Element form edit browser.", e);
		}
	}

	/**
	 * Returns null rather than throwing. Null is returned for blank input, for input shorter than
	 * ten characters after trimming, or when parsing fails. For example, a nine-character value
	 * returns null without parsing being attempted.
	 */
	private LocalDate parseLocalDateSafe(String value) {
		LocalDate date = null;
		// The length test is applied to the trimmed value, but the untrimmed value is what gets
		// parsed.
		if (StringUtils.isNotBlank(value) && value.trim().length() >= 10) {
			try {
				// The expected form is four-digit year, two-digit month and two-digit day
				// separated by slashes. A failure here is logged at info level only and leaves
				// date null.
				date = LocalDateFormat.parse(value, "yyyy/MM/dd");
			} catch (Exception e) {
				logger.info("Coudn't parse value '" + value + "' as a date.");
			}
		}
		return date;
	}

	public IPatient getPatient() {
		// Looks the patient up in the application cache on each call rather than storing it. It
		// reflects whatever the cache holds for the key's id at that moment.
		return Application.get().getCache().getPatientCache().get(key.getIdPatient());
	}

	public Integer getIdPatient() {
		return key.getIdPatient();
	}

	public IWebSocketChannel getWsChannel() {
		return key.getWebSocketChannel();
	}

	public GetCandidateController getFindCandidateController() {
		return findCandidateController;
	}

	public ConsentControllerWeb getConsentController() {
		return consentController;
	}

	public DispenseControllerWeb getDispenseController() {
		return dispenseController;
	}

	public OEPrescriptionControllerWeb getOePrescriptionController() {
		return oePrescriptionController;
	}

	public DMPrescriptionControllerWeb getDmPrescriptionController() {
		return dmPrescriptionController;
	}

	public DMMedicationControllerWeb getDmMedicationController() {
		return dmMedicationController;
	}

	public OERetractControllerWeb getOeRetractController() {
		return oeRetractController;
	}

	public ListImagingExamControllerWeb getListImagingExamController() {
		return listImagingExamController;
	}

	public ListDischargeCareSummaryControllerWeb getListDischargeCareSummaryController() {
		return listDischargeCareSummaryController;
	}

	public GetDischargeCareDetailControllerWeb getGetDischargeCareDetailControllerWeb() {
		return getDischargeCareDetailControllerWeb;
	}

	public GetLaboReportControllerWeb getGetLaboReportController() {
		return getLaboReportController;
	}

	public GetLaboListControllerWeb getGetLaboListController() {
		return getLaboListController;
	}

	public GetImagingResultExamReportControllerWeb getGetImagingResultExamReportControllerWeb() {
		return getImagingResultExamReportControllerWeb;
	}

	public ExportPrescriptionToDsqControllerWeb getExportPrescriptionToDsqController() {
		return exportPrescriptionToDsqController;
	}

	@Override
	public String toString() {
		return "PatientDsqControllers [key=" + key + "]";
	}

}
