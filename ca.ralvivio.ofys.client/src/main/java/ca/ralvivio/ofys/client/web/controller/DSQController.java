/*
 * Serves the dashboard's DSQ pages under "/dashboard/dsq/ws" and answers mostly by pushing JSON to
 * the browser on named websocket channels rather than in the HTTP reply. Most handlers look up a
 * PatientDsqControllers bundle in a shared cache, keyed by channel, patient id and session, and
 * delegate to one of its sub-controllers. The bulk searches run as background Jobs. They build a
 * map from (patient id, NIU) to a pair of signatures, filled with real signatures only on the
 * Windows desktop, and pass it with a date range to the sync accessor client. Failures are turned
 * into a MultiStatus inside a ReturnObject and sent on the channel the client listens on.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.College;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_COLLEGE;
import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.service.ri.FindProviderCriteria;
import ca.ralvivio.dsq.service.sommhosp.list.PatientDischargeCareSummary;
import ca.ralvivio.dsq.signature.Pkcs7SignatureI;
import ca.ralvivio.dsq.signature.XmlSignature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.cache.IPatientDsqControllerCache;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.client.modules.dsq.PatientDsqControllers;
import ca.ralvivio.ofys.client.modules.dsq.PatientDsqControllersKey;
import ca.ralvivio.ofys.client.modules.dsq.internal.CDsqResponse;
import ca.ralvivio.ofys.client.modules.dsq.internal.ExportPrescriptionToDsqControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.FindCandidateController;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetCandidateController;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetDischargeCareDetailControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetImagingResultExamReportControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetLaboListControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.GetLaboReportControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.JSonObjectResponse;
import ca.ralvivio.ofys.client.modules.dsq.internal.ListDischargeCareSummaryControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.ListImagingExamControllerWeb;
import ca.ralvivio.ofys.client.modules.dsq.internal.ListImagingExamWebControllerPrint;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebResource;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.routes.POSTPredicate;
import ca.ralvivio.ofys.client.web.core.routes.PathPredicate;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.client.web.core.routes.WSPredicate;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamWrapper;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.ProgressStatusNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.accessor.AppointmentSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.DSQSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CDSQResult;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CFindCandidateCriteria;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientDischargeCareSummary;
import ca.ralvivio.ofys.ui.dashboard.models.CProfessional;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

	/**
	 * Inherits the notification consumer used in the constructor and the getRoutes contract from
	 * AbstractWebController.
	 */
	public class DSQController extends AbstractWebController {

		private static final Logger logger = Logger.getLogger(DSQController.class.getName());

		private final DSQSyncAccessorClient dsqAccessorClient;
		private final AppointmentSyncAccessorClient appointmentAccessor;
        /**
         * Shared per-patient bundle cache. Because the key includes the websocket channel, the
         * same patient opened on two channels gets two separate bundles, each with its own filter
         * state.
         */
        private final IPatientDsqControllerCache cache;
        
		/**
		 * Held as a Supplier so the DocumentsController is fetched only when getPatientCtrls has
		 * to build a new bundle.
		 */
		private final Supplier<DocumentsController> documentsController;
		private final PatientController patientController;
		/**
		 * Supplies the signing alias, the XML and PKCS7 signatures, cancel checks and DSQ status
		 * handling used by the background jobs.
		 */
		private final IDSQPluginController dsq;
		private final IPersonPluginController personPluginController;

		/**
		 * The accessor clients are created per controller, while the cache and the plugin
		 * controllers come from the Application singleton, which must therefore be set up before
		 * this constructor runs.
		 */
		public DSQController(PatientController patientController, Supplier<DocumentsController> documentsController) {
			this.patientController = patientController;
			this.documentsController = documentsController;
			this.dsqAccessorClient = new DSQSyncAccessorClient();
			this.appointmentAccessor = new AppointmentSyncAccessorClient();
			this.cache = Application.get().getCache().getPatientDsqControllerCache();
			this.personPluginController = Application.get().getPersonPluginController();
			this.dsq = Application.get().getDsqPluginController(); 

			// Hooks handleNotification into the inherited notification consumer as its handler for
			// other notifications.
			this.getNotificationSystemConsumer().setHandleOtherMethod(this::handleNotification);
		}

		/**
		 * Only ProgressStatusNotification is forwarded; any other notification type is silently
		 * ignored. The message goes to the connected clients whose id equals the notification's
		 * client uid, on the channel named inside the notification.
		 */
		private void handleNotification(Notification notification) throws Exception {
			if (notification instanceof ProgressStatusNotification) {
				ProgressStatusNotification jMsg = (ProgressStatusNotification) notification;
				String clientUid = jMsg.getClientUid();

				// The filter calls equals on clientUid, so a progress notification must carry a
				// non-null client uid.
				ServerResponses.sendJsonToClient(s -> s.filter(c -> clientUid.equals(c.getId())),
							jMsg.getChannelName(),
							jMsg);
			} 
		}

		/**
		 * Resolves the patient from the request's patientId through PatientController, then uses
		 * the patient overload so both entry points share the same cache key rules.
		 */
		private PatientDsqControllers getPatientCtrls(CDsqRequest dsqRequest,IWebSocketChannel wsChannel)  throws Exception{
			IPatient patient = this.patientController.getPatient(dsqRequest.patientId);
			return this.getPatientCtrls(patient, wsChannel);
		}

		/**
		 * The key combines the channel, the patient id and the current session. The loader passed
		 * to the cache builds a fresh bundle with the current DocumentsController for the cache to
		 * use when it has no entry for that key.
		 */
		private PatientDsqControllers getPatientCtrls(IPatient patient,IWebSocketChannel channel)  throws Exception{
			PatientDsqControllersKey key = new PatientDsqControllersKey(channel,patient.getId(),Application.get().getGlobalInstances().getSession());
			return this.cache.get(key, () -> new PatientDsqControllers(key,this.documentsController.get()));
		}

		/**
		 * Sends the rendered page on "dsq.response.update", wrapped in a CDsqResponse tagged
		 * "getHtml". Only the third argument of JSonObjectResponse, the HTML, is filled.
		 */
		private void getHtml(CDsqRequest dsqRequest, IWebSocketChannel wsChannel)  throws Exception{
			String html = getHtml(getPatientCtrls(dsqRequest,wsChannel));
			JSonObjectResponse jres = new JSonObjectResponse(null, null, html);
			CDsqResponse res = new CDsqResponse("getHtml",jres);
			ServerResponses.sendJsonToClient(wsChannel,"dsq.response.update", res);
		}
		/**
		 * Builds the page from three UTF-8 resources. It inserts the CSS and JS, then fills the
		 * filter fields from the bundle's OE prescription, DM medication and dispense controllers.
		 * Since the bundle is cached, a reopened page shows the filters last stored on it. Null
		 * dates become empty strings, and true flags become "CHECKED".
		 */
		private String getHtml(PatientDsqControllers ctrls) throws Exception {
			
			String html = DSQController.getHtmlFileTemplate("dashboard/resources/ofys/dsq/dsq.html");
			String css = DSQController.getHtmlFileTemplate("dashboard/resources/ofys/dsq/dsq.css");
			String js = DSQController.getHtmlFileTemplate("dashboard/resources/ofys/dsq/dsq.js");
			
			// replaceString only changes the first occurrence, so each placeholder has to appear
			// once in dsq.html. The CSS and JS bodies are spliced in before the remaining tokens
			// are searched.
			html = replaceString(html, "__CSS__", css);		
			html = replaceString(html, "__JS__", js);			
			html = replaceString(html, "__OE_START__", ctrls.getOePrescriptionController().getStart() == null ? "": ctrls.getOePrescriptionController().getStart().formatSlash());	
			html = replaceString(html, "__OE_END__", ctrls.getOePrescriptionController().getEnd() == null ? "" : ctrls.getOePrescriptionController().getEnd().formatSlash());
			html = replaceString(html, "__OE_CHK__", ctrls.getOePrescriptionController().isOnlyActive() ? "CHECKED" :"");
			html = replaceString(html, "__MED_START__", ctrls.getDmMedicationController().getAdministrationEffectiveStart() == null ? "": ctrls.getDmMedicationController().getAdministrationEffectiveStart().formatSlash());	
			html = replaceString(html, "__MED_END__", ctrls.getDmMedicationController().getAdministrationEffectiveEnd() == null ? "" : ctrls.getDmMedicationController().getAdministrationEffectiveEnd().formatSlash());
			html = replaceString(html, "__MED_MODIF_START__", ctrls.getDmMedicationController().getAmendedInTimeStart() == null ? "": ctrls.getDmMedicationController().getAmendedInTimeStart().formatSlash());	
			html = replaceString(html, "__MED_MODIF_END__", ctrls.getDmMedicationController().getAmendedInTimeEnd() == null ? "" : ctrls.getDmMedicationController().getAmendedInTimeEnd().formatSlash());
			html = replaceString(html, "__MED_CHK__", ctrls.getDmMedicationController().isOnlyThoseWithIssue() ? "CHECKED" :"");
			html = replaceString(html, "__D_START__", ctrls.getDispenseController().getStart() == null ? "": ctrls.getDispenseController().getStart().formatSlash());	
			html = replaceString(html, "__D_END__", ctrls.getDispenseController().getEnd() == null ? "" : ctrls.getDispenseController().getEnd().formatSlash());
			// __D_ACTIVE__ and __D_CUSTOM__ get opposite values from the same flag, so exactly one
			// of the two dispense options is checked.
			html = replaceString(html, "__D_ACTIVE__", ctrls.getDispenseController().getActiveProfile() ? "CHECKED" :"");
			html = replaceString(html, "__D_CUSTOM__", ctrls.getDispenseController().getActiveProfile() ? "" :"CHECKED" ); //One is selected.
			html = replaceString(html, "__D_MOSTRECENT__",ctrls.getDispenseController().isMostRecent() ? "CHECKED" : "");
			
			IPatient patient = ctrls.getPatient();
			// Example: a patient with insurance number X renders as "<b>" + name/birthdate/sex +
			// "</b> (X)". Without an insurance number, only the bold part is written.
			String patInfo = "<b>"+patient.getNameBirthdateSex()+"</b>";
			if (patient.getHealthInsuranceNumber() != null) {
				patInfo += " ("+patient.getHealthInsuranceNumber()+")";
			}
			html = replaceString(html, "__PATIENT_INFO__", patInfo);
			
			return html;
		}

		/**
		 * Reads the named resource through the application's resource delegate, decoding it as
		 * UTF-8.
		 */
		private static String getHtmlFileTemplate(String fileName) throws Exception {
			return Application.get().getResourceDelegate().readAsString(fileName,StandardCharsets.UTF_8);
		}

		/**
		 * Replaces only the first match of the pattern and returns base unchanged when there is
		 * none. Example: base "a__X__b__X__", pattern "__X__" and new string "1" give "a1b__X__",
		 * because indexOf finds the match at index 1.
		 */
		private static String replaceString(String base,String pathern, String newString) {

			int index =  base.indexOf(pathern);	
			if (index != -1) {
				String s = base.substring(0,index);
				s += newString;
				s += base.substring(index+pathern.length());
				return s;
			}
			return base;
		}

		/**
		 * Dispatches on the request's method string to the matching sub-controller of the
		 * patient's bundle. A method name that is not listed does nothing, and this method sends
		 * no reply itself. The method field must be non-null, since equals is called on it.
		 */
		private void dsqRequest(CDsqRequest r,IWebSocketChannel wsChannel) throws Exception {
			PatientDsqControllers dsqCtrl = getPatientCtrls(r,wsChannel);
			if (r.method.equals("getConsent")) {
				dsqCtrl.getConsentController().getConsent();
			} else if(r.method.equals("listPrescriptionsOE")) {
				dsqCtrl.getOePrescriptionController().listSummary();
			} else if(r.method.equals("listPrescriptionsDM")) {
				dsqCtrl.getDmPrescriptionController().listSummary();
			} else if(r.method.equals("listMedicationsDM")) {
				dsqCtrl.getDmMedicationController().listSummary();
			} else if(r.method.equals("listDispenses")) {
				dsqCtrl.getDispenseController().listSummary();			
			} else if(r.method.equals("GDDispenses")) {			
				// Dispense detail uses dispenseId. The following branches instead build a typed
				// NIU from the request's value and version, and some also pass the request's
				// context.
				dsqCtrl.getDispenseController().getDetail(r.dispenseId);		
			} else if(r.method.equals("GDDrugDispenses")) {				
				dsqCtrl.getDispenseController().listSummaryForPrescription(new NIU_PRESCRIPTION_DM(r.value, r.version),r.context);	
			} else if(r.method.equals("listMedication_GDMedication")) {
				dsqCtrl.getDmMedicationController().getMedicationDetail(new NIU_OTHER_MEDICATION_DM(r.value, r.version));	
			} else if(r.method.equals("listMedication_GDPrescription")) {
				dsqCtrl.getDmMedicationController().getPrescriptionDetail(new NIU_PRESCRIPTION_DM(r.value,r.version),r.context);		
			} else if(r.method.equals("GDDrug")) {	
				dsqCtrl.getDmPrescriptionController().getDetail(new NIU_PRESCRIPTION(r.value,r.version),r.context);		
			} else if(r.method.equals("GDDrugOE")) {	
				dsqCtrl.getOePrescriptionController().getDrugDetail(new NIU_PRESCRIPTION(r.value,r.version));
			} else if(r.method.equals("updateParameter")) {
				// The whole request is handed to the bundle, which updates its stored parameters
				// from it.
				dsqCtrl.update(r);
			} else if(r.method.equals("getDDevice")) {	
				dsqCtrl.getOePrescriptionController().getDeviceDetail(new NIU_PRESCRIPTION(r.value,r.version));
			} else if(r.method.equals("retractDrug")) {	
				// Retraction goes to the bundle's OE retract controller with the prescription NIU
				// built from value and version.
				dsqCtrl.getOeRetractController().retract(new NIU_PRESCRIPTION(r.value,r.version));
			}
		}

		/**
		 * Delegates the discharge-care detail request to the bundle's dedicated controller, which
		 * receives the whole request.
		 */
		private void getDischargeCareDetail(CDsqRequest dsqRequest, IWebSocketChannel wsChannel) throws Exception {
			PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
			GetDischargeCareDetailControllerWeb controller = controllers.getGetDischargeCareDetailControllerWeb();
			controller.get(dsqRequest);
			
		}
		/**
		 * Lists discharge-care summaries through the bundle's list controller; the
		 * /sommhosp/search route wraps this call to report failures.
		 */
		private void searchDischargeCareSummary(CDsqRequest dsqRequest, IWebSocketChannel wsChannel) throws Exception {
			PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
			ListDischargeCareSummaryControllerWeb controller = controllers.getListDischargeCareSummaryController();
			controller.list(dsqRequest);
		}
		
		/**
		 * Lists lab results through the bundle's lab list controller for the request's patient.
		 */
		public void searchLab(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
			GetLaboListControllerWeb controller = controllers.getGetLaboListController();
			controller.list(dsqRequest);
		}

		/**
		 * Resolves the patient from the list's idPatient rather than from a request, so data
		 * produced elsewhere can be routed to the right bundle.
		 */
		public void sendDsqListLabo(IWebSocketChannel wsChannel,CDsqDmeObjectList ol) throws Exception {
			IPatient patient = this.patientController.getPatient(ol.idPatient);
			PatientDsqControllers controllers = this.getPatientCtrls(patient, wsChannel);
			controllers.getGetLaboListController().sendDsqListLabo(wsChannel,ol);
		}

		/**
		 * Fetches one lab report through the bundle's report controller.
		 */
		public void getLab(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
			GetLaboReportControllerWeb controller = controllers.getGetLaboReportController();
			controller.get(dsqRequest);
		}


		/**
		 * Asks the bundle's candidate finder for the patient's NIU, with resolution forced but the
		 * resolution dialog disabled. On a non-empty NIU it sends a success message with the NIU
		 * as object. An empty result sends nothing. StatusException keeps its message and
		 * severity, while abort, cancel and interrupt become ERROR. Any other exception propagates
		 * to the route.
		 */
		public void resolveCandidateNiu(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			String channelName = "dsq.candidate.search";
			try {
				boolean forceResolutionDialog = false;
				boolean forceResolution = true;

				PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
				String niu = controllers.getFindCandidateController().getNiu(forceResolution,forceResolutionDialog,null);

				if (StringUtils.isNotEmpty(niu)) {
					ReturnObject ro = new ReturnObject(Messages.getString("CANDIDAT_ID_DSQ_SUCCES"));
					ro.setObj(niu);
					ServerResponses.sendJsonToClient(wsChannel,"dsq.candidate.search", ro);
				}
			} catch (StatusException e) {
				MultiStatus status = new MultiStatus();
				status.setMessage(e.getStatus().getMessage());
				status.setSeverity(e.getStatus().getSeverity());
				ReturnObject ro  = new ReturnObject(status);
				ServerResponses.sendJsonToClient(wsChannel,"dsq.candidate.search", ro);
			} catch (AbortException | CancelException | InterruptedException e) {
				MultiStatus status = new MultiStatus();
				status.setMessage(e.getMessage());
				status.setSeverity(IStatus.Severity.ERROR);
				ReturnObject ro  = new ReturnObject(status);
				ServerResponses.sendJsonToClient(wsChannel,"dsq.candidate.search", ro);
			}
		}

		
		/**
		 * Reads CFindCandidateCriteria from the POST body or the websocket JSON and searches with
		 * a new FindCandidateController each time. The candidate is wrapped by OKReturnObject.
		 * Failures map to a status in the same way as in resolveCandidateNiu but are returned
		 * rather than sent.
		 */
		public ReturnObject findCandidate(IServerRequest req) throws Exception{
			CFindCandidateCriteria criteria = getPayload(req,CFindCandidateCriteria.class);

			try {
				FindCandidateController controller = new FindCandidateController();
				Candidate candidate = controller.findCandidate(criteria);
				ReturnObject ro = ServerResponses.OKReturnObject(candidate);

				return ro;
			} catch (StatusException e) {
				MultiStatus status = new MultiStatus();
				status.setMessage(e.getStatus().getMessage());
				status.setSeverity(e.getStatus().getSeverity());
				ReturnObject ro  = new ReturnObject(status);
				return ro;
			} catch (AbortException | CancelException | InterruptedException e) {
				MultiStatus status = new MultiStatus();
				status.setMessage(e.getMessage());
				status.setSeverity(IStatus.Severity.ERROR);
				ReturnObject ro  = new ReturnObject(status);
				return ro;
			}
		}

		/**
		 * Websocket variant of findCandidate. It pushes the ReturnObject on "dsq.candidate.find"
		 * and answers the request itself with SUCCESS.
		 */
		public ActionResult findCandidateWs(IServerRequest req) throws Exception{
			IWebSocketChannel wsChannel = getClientUid(req);
			String channelName = "dsq.candidate.find";
			ReturnObject ro  = findCandidate(req);
		
			ServerResponses.sendJsonToClient(wsChannel,channelName, ro);
			return ServerResponses.SUCCESS();
		}
		
		/**
		 * Bulk search over the session professional's appointments for today. The DSQ activity
		 * check runs first. Nothing at all is sent when there is no session professional or when
		 * that professional does not use appointments.
		 */
		public void searchAll(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			Application.get().getDsqPluginController().checkIfDsqFunctionnalitiesAreActive();
			
			XBaseProfessionnal sessionProfessionnal = this.personPluginController.getSessionProfessionnal();

			if (sessionProfessionnal != null && sessionProfessionnal.isUseAppointment()) {
				List<XAppointment> appointments = this.appointmentAccessor.findAppointmentsByProfessional(sessionProfessionnal.getId(),LocalDate.today());
				// whatToDo equal to 1 selects "dsq.all.search", and any other value selects
				// "dsq.gestion.signatures". The /all/search route makes the same choice, so errors
				// and results share one channel.
				String channelName =  dsqRequest.whatToDo == 1 ? "dsq.all.search" : "dsq.gestion.signatures";

				if (appointments != null && appointments.size() > 0) {
					// The job iterates this start-time-ordered copy of the appointments.
					List<XAppointment> apptsOrderByStartTime = AppointmentController.orderByStartTime(appointments);

					// A blank start defaults to two years before today, and a blank end defaults
					// to today. The null checks below apply the same defaults when a non-blank
					// string does not yield a date. Example: both blank with today D gives the
					// range D minus two years to D.
					LocalDate start = StringUtils.isNotEmpty(dsqRequest.start) ? Utils.strToLocalDate(dsqRequest.start) : LocalDate.today().plusYear(-2);
					LocalDate end = StringUtils.isNotEmpty(dsqRequest.end) ? Utils.strToLocalDate(dsqRequest.end) : LocalDate.today();

					if (end == null) {
						end = LocalDate.today();
					} 

					if (start == null) {
						start = LocalDate.today().plusYear(-2);
					}

					// A range ending before its start is rejected with an ERROR status and no job
					// is started. Equal start and end pass this check.
					if (end.before(start)) {
						ReturnObject ro = new ReturnObject();
						MultiStatus status = new MultiStatus();
						status.setMessage("La date de début doit être avant la date de fin");
						ro.setStatus(status);
						status.setSeverity(IStatus.Severity.ERROR);
						ServerResponses.sendJsonToClient(wsChannel,channelName, ro);
						return;
					}
					// Copies into effectively final locals so the anonymous Job can capture them.
					LocalDate fStart = start;
					LocalDate fEnd = end;

					// The job passes itself as the progress monitor and sizes the map to the
					// number of appointments. Any exception from the helper becomes an error
					// status. The result object is sent on the chosen channel once the helper
					// returns or fails.
					Job job = new Job("Signatures en cours..."){						
						public void runWithException() {
							ReturnObject r = new ReturnObject();
							try {
								HashMap<Pair<Integer,String>,Pair<Pkcs7SignatureI, XmlSignatureI>> mapPatSign = new HashMap<>(apptsOrderByStartTime.size());
								searchAll(apptsOrderByStartTime, wsChannel, dsqRequest, channelName,fStart,fEnd,this,r,mapPatSign);
							} catch (Exception e) {
								r.setStatus(ServerResponses.ErrorMultiStatus(e.getMessage()));
							}

							ServerResponses.sendJsonToClient(wsChannel, channelName, r);
						}
					};
					if (job.getState() != JobStatus.RUNNING) {
						job.schedule();
					}
				} else {
					// No appointments today: a warning is sent instead of starting a job.
					ReturnObject ro = new ReturnObject();				
					ro.setStatus(ServerResponses.WarningMultiStatus("Aucun patient dans l'horaire de la journée."));
					ServerResponses.sendJsonToClient(wsChannel,channelName, ro);
				}
			}
		}
		
		/**
		 * Works in two phases. First it collects one signature pair per identified patient into
		 * mapPatSign. Then it makes a single accessor call over the date range and folds the
		 * returned child statuses into r. The caller's job sends r afterward.
		 */
		protected void searchAll(List<? extends IAppointment> appointments,
				IWebSocketChannel wsChannel, 
				CDsqRequest dsqRequest, 
				String channelName, 
				LocalDate fStart, 
				LocalDate fEnd, 
				IProgressMonitor monitor, 
				ReturnObject r, 
				HashMap<Pair<Integer,String>,Pair<Pkcs7SignatureI, XmlSignatureI>> mapPatSign) throws AbortException, CancelException {
			
			Pkcs7SignatureI pkcs7Signature;
			XmlSignatureI xmlSignature;
			HashMap<Integer, XmlSignatureI> xmlSignatureIForCache = null;
			// On the Windows desktop the alias is resolved once, a cancel check follows, and the
			// hourly XML signature cache is fetched before the per-patient signatures. Each of
			// these calls takes the monitor.
			if (Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                Alias alias = this.dsq.getAlias(monitor);
                this.dsq.checkIfActionWasCanceled(monitor);
                xmlSignatureIForCache = this.dsq.getXmlSignatureIForCache(monitor,alias);
                for (IAppointment app : appointments) {
                    // Skips appointments whose patient status is CANCEL or CANCEL_LESS_24H.
                    // Deletion must be exactly Boolean.FALSE, so an appointment with a null
                    // deleted flag is also skipped.
                    if (!XPatientStatus.CANCEL.equals(app.getPatientStatus()) && !XPatientStatus.CANCEL_LESS_24H.equals(app.getPatientStatus()) && Boolean.FALSE.equals(app.getIsDeleted())) {
                        List<? extends IPatient> patients = app.getPatients();
                        for (IPatient iPatient : patients) {
                            // Patients without an NIU are never added to the map and so are not
                            // queried.
                            if (StringUtils.isNotEmpty(iPatient.getNiu())) {
                                xmlSignature = this.dsq.getXmlSignatureI(monitor,alias,iPatient.getNiu());
                                pkcs7Signature = (Pkcs7SignatureI) this.dsq.getPkcs7SignatureI(monitor,alias,iPatient.getNiu());
                                Pair<Pkcs7SignatureI, XmlSignatureI> pair = new Pair<>(pkcs7Signature,xmlSignature);
                                // Keying on (patient id, NIU) means a patient booked in several
                                // appointments is stored once, with the later entry overwriting
                                // the earlier one.
                                Pair<Integer, String> key = new Pair<>(iPatient.getId(), iPatient.getNiu());
                                mapPatSign.put(key, pair);
                            } 
                        }
                    }
                }
            } else {
                // Off the Windows desktop no signatures are obtained: every pair holds two nulls
                // and xmlSignatureIForCache stays null, so the accessor receives only the patient
                // identities.
                for (IAppointment app : appointments) {
                    if (!XPatientStatus.CANCEL.equals(app.getPatientStatus()) && !XPatientStatus.CANCEL_LESS_24H.equals(app.getPatientStatus()) && Boolean.FALSE.equals(app.getIsDeleted())) {
                        List<? extends IPatient> patients = app.getPatients();
                        for (IPatient iPatient : patients) {
                            if (StringUtils.isNotEmpty(iPatient.getNiu())) {
                                xmlSignature = null;
                                pkcs7Signature = null;
                                Pair<Pkcs7SignatureI, XmlSignatureI> pair = new Pair<>(pkcs7Signature,xmlSignature);
                                Pair<Integer, String> key = new Pair<>(iPatient.getId(), iPatient.getNiu());
                                mapPatSign.put(key, pair);
                            } 
                        }
                    }
                }
            }

			// Sends an informational message when no patient is identified. The method does not
			// return here, so the accessor is still called and the job still sends its own final
			// result after this one.
			if (mapPatSign.isEmpty()) {
				ReturnObject ro = new ReturnObject("Aucun patient n'est identifié au DSQ dans l'horaire de la journée.");				
				ServerResponses.sendJsonToClient(wsChannel,channelName, ro);
			}
			
			try {
				int limit2 = 50;
				ReturnObject ro = this.dsqAccessorClient.dsqSignatureAndDataByPatient(xmlSignatureIForCache,mapPatSign,fStart,fEnd,limit2,dsqRequest.whatToDo,wsChannel,channelName);

				// This AbortException is caught by the catch below and rethrown with an "Erreur:
				// Exception" prefix in its message.
				if (ro == null) {
					throw new AbortException("Erreur lors de l'appel pour obtenir toutes les données des patients");
				}
				// The overall severity is the highest ordinal among the flattened non-OK child
				// statuses. Each message is added to the JoinList with a "- " prefix, and entries
				// are separated by a blank line. With no non-OK children the severity stays OK.
				MultiStatus m = new MultiStatus();
				IStatus.Severity severity = IStatus.Severity.OK;
				JoinList messages = new JoinList("\n\n");
				List<IStatus> nonOkStatuses = ro.getStatus().getFlattenedNonOKChildren();
				for (IStatus status : nonOkStatuses) {
					if (severity.ordinal() < status.getSeverity().ordinal()) {
						severity = status.getSeverity();
					}
					messages.add("- ",status.getMessage());
				}

				m.setSeverity(severity);
				m.setMessage(messages.toString());
				// Stores the aggregate status in the job's result object; the caller sends it.
				r.setStatus(m);
			} catch (Exception e) {
				throw new AbortException("Erreur: Exception\n"+e.getMessage());
			}
			
		}

		/**
		 * Runs a job over a fixed window, from one year ago to today, that calls the accessor with
		 * null signatures, map, limit and channel and passes only whatToDo from the request. The
		 * reply's status and object are copied into the result, which is always sent on
		 * "dsq.gestion.signatures".
		 */
		public void removeSignatures(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			Application.get().getDsqPluginController().checkIfDsqFunctionnalitiesAreActive();
			
			String channel = "dsq.gestion.signatures";
			LocalDate fStart = LocalDate.today().plusYear(-1);
			LocalDate fEnd = LocalDate.today();

            Job job = new Job("Retrait des signatures..."){
				public void runWithException() {
					ReturnObject r = new ReturnObject();
					try {
						try {
							// Interrupts and any other non-status exceptions are rethrown as
							// AbortException with a prefixed message. The outer catch turns them
							// into an error status. A StatusException keeps its own status.
							ReturnObject ro = DSQController.this.dsqAccessorClient.dsqSignatureAndDataByPatient(null,null,fStart,fEnd,null,dsqRequest.whatToDo,wsChannel,null);
							if (ro == null) {
								throw new AbortException("Erreur lors de l'appel pour retirer les signatures de la cache serveur.");
							}
							// manageDsqStatus runs before the status is copied, so a
							// StatusException it raises is handled by the catch below instead of
							// being returned as a normal result.
							DSQController.this.dsq.manageDsqStatus(ro.getStatus());
							r.setStatus(ro.getStatus());
							r.setObj(ro.getObj());
						} catch (InterruptedException e) {
							throw new AbortException("Erreur: InterruptedException\n"+e.getMessage());
						} catch (StatusException e) {
	                        r.setStatus(ServerResponses.MultiStatus(e.getStatus()));
	                    } catch (Exception e ) {
						    throw new AbortException("Erreur: Exception\n"+e.getMessage());
						}						

					} catch (Exception e) {
						r.setStatus(ServerResponses.ErrorMultiStatus(e.getMessage()));
					}
					ServerResponses.sendJsonToClient(wsChannel, "dsq.gestion.signatures", r);
				}
			};
			if (job.getState() != JobStatus.RUNNING) {
				job.schedule();
			}
		}

		/**
		 * Converts a discharge-care-summary list into client rows and sends it on
		 * "dsq.sommhosp.search". A null list or a null result sends nothing. Each warning string
		 * becomes a WARNING child status, but the top-level severity is then set to OK.
		 */
		public void sendDsqListDischargeCareSummary(IWebSocketChannel wsChannel,CDsqDmeObjectList ol) {
			if (ol!= null && ol.result != null) {
				List<PatientDischargeCareSummary> list = ol.result.dischargeCareSummaries;
	
				ReturnObject ro =  new ReturnObject();
				MultiStatus ms = new MultiStatus();
	
				for (String warning : ol.result.dischargeCareSummariesWarnings) {
					ms.add(new Status(IStatus.Severity.WARNING, warning));
				}
	
				// Sorts the result's own list in place, newest effectiveTimeEnd first. Every
				// summary needs a non-null effectiveTimeEnd, since compareTo is called on it.
				Collections.sort(list, new Comparator<PatientDischargeCareSummary>() {
	
					@Override
					public int compare(PatientDischargeCareSummary arg0, PatientDischargeCareSummary arg1) {
						// Negating compareTo reverses the order. Example: if arg0 ends before
						// arg1, compareTo is negative, the negation is positive, and arg0 is
						// placed after arg1.
						return -(arg0.effectiveTimeEnd.compareTo(arg1.effectiveTimeEnd));
					}
	
				});
	
				// The request time is formatted only when it is positive; otherwise each row
				// receives a null time of request.
				String timeOfRequest = null;
				if(ol.timeOfDsqRequest > 0)
					timeOfRequest = Utils.longTodateStr(ol.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
	
				List<CPatientDischargeCareSummary> clist = new ArrayList<>(list.size());
				for (PatientDischargeCareSummary d : list) {
					clist.add(new CPatientDischargeCareSummary(d,timeOfRequest));
				}
				CDSQResult<CPatientDischargeCareSummary> r = new CDSQResult<>();
				// The original list object is attached as the criteria so the client can see what
				// was queried.
				r.setCriteria(ol);
				r.setList(clist);
				ro.setObj(r);
	
				ms.setSeverity(IStatus.Severity.OK);
				ro.setStatus(ms);
				ServerResponses.sendJsonToClient(wsChannel,"dsq.sommhosp.search", ro);
			}
		}
		

		/**
		 * Single-patient search over imaging, lab and discharge-care summaries. It uses the same
		 * date defaults and the same end-before-start check as searchAll, all answered on
		 * "dsq.pt.all.search".
		 */
		public void searchPtAll(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			Application.get().getDsqPluginController().checkIfDsqFunctionnalitiesAreActive();
			
			String channelName = "dsq.pt.all.search";

			LocalDate start = StringUtils.isNotEmpty(dsqRequest.start) ? Utils.strToLocalDate(dsqRequest.start) : LocalDate.today().plusYear(-2);
			LocalDate end = StringUtils.isNotEmpty(dsqRequest.end) ? Utils.strToLocalDate(dsqRequest.end) : LocalDate.today();

			if (end == null) {
				end = LocalDate.today();
			} 

			if (start == null) {
				start = LocalDate.today().plusYear(-2);
			}

			if (end.before(start)) {
				ReturnObject ro = new ReturnObject();
				MultiStatus status = new MultiStatus();
				status.setMessage("La date de début doit être avant la date de fin");
				ro.setStatus(status);
				status.setSeverity(IStatus.Severity.ERROR);
				ServerResponses.sendJsonToClient(wsChannel,channelName, ro);
				return;
			}
			// The patient is resolved before the job starts, so a failed lookup reaches the
			// route's error handling instead of the job's.
			IPatient patient = this.patientController.getPatient(dsqRequest.patientId);
			LocalDate fStart = start;
			LocalDate fEnd = end;
			// Captured for the failure log inside the job.
			Integer idPatient = patient.getId();

			// The map holds at most the one patient, and only when that patient has an NIU;
			// otherwise the accessor is called with an empty map. Signatures are obtained only on
			// the Windows desktop.
			Job job = new Job("Signatures en cours..."){

				public void runWithException() {
					IProgressMonitor monitor = this;
					Pkcs7SignatureI pkcs7Signature;
					XmlSignatureI xmlSignature;
					ReturnObject r = new ReturnObject();
					try {
						HashMap<Integer, XmlSignatureI> xmlSignatureIForCache = null;
						HashMap<Pair<Integer,String>, Pair<Pkcs7SignatureI, XmlSignatureI>> mapPatSign = new HashMap<>(1);
						if (Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                            Alias alias = DSQController.this.dsq.getAlias(monitor);
                            DSQController.this.dsq.checkIfActionWasCanceled(monitor);
                            xmlSignature = null;
                            pkcs7Signature = null;
                            xmlSignatureIForCache = DSQController.this.dsq.getXmlSignatureIForCache(monitor, alias);
                            if (StringUtils.isNotEmpty(patient.getNiu())) {
                                xmlSignature = DSQController.this.dsq.getXmlSignatureI(monitor, alias, patient.getNiu());
                                pkcs7Signature = (Pkcs7SignatureI) DSQController.this.dsq.getPkcs7SignatureI(monitor, alias,patient.getNiu());
                                Pair<Pkcs7SignatureI, XmlSignatureI> pair = new Pair<>(pkcs7Signature,xmlSignature);
                                Pair<Integer, String> key = new Pair<>(patient.getId(), patient.getNiu());
                                mapPatSign.put(key, pair);
                            }
                        } else {
                            if (StringUtils.isNotEmpty(patient.getNiu())) {
                                Pair<Pkcs7SignatureI, XmlSignatureI> pair = new Pair<>(null,null);
                                Pair<Integer, String> key = new Pair<>(patient.getId(), patient.getNiu());
                                mapPatSign.put(key, pair);
                            }
                        }

						ReturnObject ro = null;
						int limit2 = 50;
						ro = DSQController.this.dsqAccessorClient.dsqSignatureAndDataByPatient(xmlSignatureIForCache,mapPatSign,fStart,fEnd,limit2,dsqRequest.whatToDo,wsChannel,"dsq.pt.all.search");
						if (ro == null) {
							throw new AbortException("Erreur lors de l'appel pour obtenir toutes les données des patients");
						}
						// Lets the DSQ plugin react to the status first. A StatusException it
						// raises is caught below and reported as that status.
						DSQController.this.dsq.manageDsqStatus(ro.getStatus());
						r.setStatus(ro.getStatus());

						// The three lists are dispatched only when the status allows proceeding
						// and the object is a HashMap keyed by method name. Each list is sent from
						// its own try, so a failure in one is logged and does not stop the others.
						if (ro.getStatus().isOkToProceed() && ro.getObj() != null && ro.getObj() instanceof HashMap) {
							PatientDsqControllers controllers = DSQController.this.getPatientCtrls(patient,wsChannel);
							@SuppressWarnings("unchecked")
							HashMap<String, CDsqDmeObjectList> map = (HashMap<String, CDsqDmeObjectList>) ro.getObj();
	
							// Imaging
	
							try {
								CDsqDmeObjectList ol = map.get(CDsqDmeObjectList.METHODS.listImagingExam.name());
								controllers.getListImagingExamController().sendDsqListImagingExam(ol);
							} catch (Exception e) {
								logger.log(Level.SEVERE,"Failed to sendDsqListImagingExam to wsChannel "+wsChannel,e);
							}
	
							//Labo
							try {
								CDsqDmeObjectList ol = map.get(CDsqDmeObjectList.METHODS.getLaboList.name());
								controllers.getGetLaboListController().sendDsqListLabo(wsChannel,ol);
							} catch (Exception e) {
								logger.log(Level.SEVERE,"Failed to sendDsqListLabo to wsChannel "+wsChannel,e);
							}
	
							//Hosp. Summary
							try {
								// A missing entry gives a null list here, which
								// sendDsqListDischargeCareSummary ignores without sending
								// anything.
								CDsqDmeObjectList ol = map.get(CDsqDmeObjectList.METHODS.listPatientDischargeCareSummary.name());
								DSQController.this.sendDsqListDischargeCareSummary(wsChannel,ol);
							} catch (Exception e) {
								logger.log(Level.SEVERE,"Failed to sendDsqListDischargeCareSummary to wsChannel "+wsChannel,e);
							}
						}
					} catch (CancelException e) {
						// Each failure kind maps to its own message. The catch-all also logs the
						// patient id and the date range, and the result is sent after the lists.
						r.setStatus(ServerResponses.ErrorMultiStatus("L'utilisateur a annulé"));
					} catch (InterruptedException e) {
						r.setStatus(ServerResponses.ErrorMultiStatus("Erreur: InterruptedException\n"+e.getMessage()));
                    } catch (AbortException e) {
                        r.setStatus(ServerResponses.ErrorMultiStatus(e.getMessage()));
                    } catch (StatusException e) {
                        r.setStatus(ServerResponses.MultiStatus(e.getStatus()));
                    } catch (Exception e) { 
						logger.log(Level.SEVERE,
								String.format("Failed to call dsqSignatureAndDataByPatient idPatient=%s, start=%s, end=%s",
										StringUtils.safeToString(logger, idPatient),
										fStart,
										fEnd),
								e);
						r.setStatus(ServerResponses.ErrorMultiStatus("Erreur: Exception\n"+e.getMessage()));
					}
					ServerResponses.sendJsonToClient(wsChannel, "dsq.pt.all.search", r);
				}
			};
			if (job.getState() != JobStatus.RUNNING) {
				job.schedule();
			}
		}

		/**
		 * Identifies a professional at the DSQ from the submitted CProfessional and answers on
		 * "dsq.prof.search". It runs as a background job that uses the current hour's cached XML
		 * signature on the Windows desktop and a null signature elsewhere.
		 */
		public void searchProv(CProfessional prof,IWebSocketChannel wsChannel) throws Exception{
			Application.get().getDsqPluginController().checkIfDsqFunctionnalitiesAreActive();
			
			String channelName = "dsq.prof.search";
			XProfessionnal professionnal = prof.x();
			

			Job job = new Job("Signatures en cours..."){
				public void runWithException() {
					IProgressMonitor monitor = this;
					XmlSignatureI xmlSignature;
					ReturnObject r = new ReturnObject();
					try {
						Calendar c = DateUtil.newCalendar();

						HashMap<Integer, XmlSignatureI> xmlSignatureIForCache = null;
				        HashMap<Pair<Integer,String>, Pair<Pkcs7SignatureI, XmlSignatureI>> mapPatSign = new HashMap<>(1);
			        		
						XmlSignature signature = null;
						if (Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                            Alias alias = DSQController.this.dsq.getAlias(monitor);
                            DSQController.this.dsq.checkIfActionWasCanceled(monitor);
                            xmlSignature = null;
                            Pkcs7SignatureI pkcs7Signature = null;
                            xmlSignatureIForCache = DSQController.this.dsq.getXmlSignatureIForCache(monitor, alias);
                            Integer hour = Integer.valueOf(c.get(Calendar.HOUR_OF_DAY));
                            // Picks the cached signature for the current hour of day. Example: at
                            // 14:35, the entry under key 14 is used, and it may be absent from the
                            // map.
                            signature = (XmlSignature)xmlSignatureIForCache.get(hour);
                        }

						ReturnObject ro = null;
						FindProviderCriteria criteria = new FindProviderCriteria("qc");
						
						// Name, gender and birthdate are each added only when present; gender is
						// converted to the DSQ form and birthdate to UTC milliseconds.
						if (StringUtils.isNotBlank(professionnal.getFirstName())) {
							criteria.setFirstName(professionnal.getFirstName());
						}
						
						if (StringUtils.isNotBlank(professionnal.getLastName())) {
							criteria.setLastName(professionnal.getLastName());
						}
						
						if (StringUtils.isNotBlank(professionnal.getGender())) {
							criteria.setGender(GetCandidateController.getDsqGender(professionnal.getGender()));
						}
						
						if (professionnal.getBirthDate() != null) {
							criteria.setBirthdateUTC(professionnal.getBirthDate().toTimeInMillisUTC());
						}
						
						// When a code is present, either branch replaces the criteria with a new
						// one holding only the college NIU, built from the type's college OID and
						// the code. The name, gender and birthdate set above are dropped in that
						// case.
						if (StringUtils.isNotBlank(professionnal.getCode())) {
							// Throws StatusException for undefined, "other" or unmapped types; the
							// catch below returns that status to the client.
							String oid = getCollegeFromProfessionnalType(professionnal);
							String code = professionnal.getCode();
							
							if (College.College_de_medecins_du_Quebec.codeOID.equals(oid)) {
								criteria = new FindProviderCriteria("qc");
								criteria.setNiuCollege(new NIU_COLLEGE(oid, code));
							} else {
								criteria = new FindProviderCriteria("qc");
								criteria.setNiuCollege(new NIU_COLLEGE(oid, code));
							}							
						} 

						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND,0);
						
						// Sends the chosen signature, the person id and the criteria; a null reply
						// becomes an AbortException below.
						ro = DSQController.this.dsqAccessorClient.findProvider(signature,prof.idPerson,criteria);
						
						if (ro == null) {
							throw new AbortException("Erreur lors de l'appel pour identifier le prof. au DSQ");
						}
						
						DSQController.this.dsq.manageDsqStatus(ro.getStatus());
						r.setStatus(ro.getStatus());
						
						// On success the provider is copied into a new CProfessional with first
						// name, last name and, when present, the college NIU value as code. This
						// local prof shadows the method parameter only inside this block, and a
						// null provider leaves no object on the result.
						if (ro.getStatus().isOkToProceed()) {
						     IProvider provider = (IProvider) ro.getObj();
	
							if (provider != null) {
                                CProfessional prof = new CProfessional();
                                prof.firstName = provider.getFirstName();
                                prof.lastName = provider.getLastName();
                                NIU niu_COLLEGE = provider.getNIU_COLLEGE();
                                if (niu_COLLEGE != null) {
                                    prof.code = niu_COLLEGE.value();
                                }

                                r.setObj(prof);
                            }
						} else {
						    // When the status is not OK but contains a DSQ_SERVICE_UNAVAILABLE
						    // child, the status is replaced with an error carrying that key as its
						    // message. Any other failure keeps the status copied above.
						    if (ro.getStatus().getStatus("DSQ_SERVICE_UNAVAILABLE") != null) {
                                r.setStatus(ServerResponses.ErrorMultiStatus("DSQ_SERVICE_UNAVAILABLE"));
                            }
						}
					} catch (CancelException e) {
						r.setStatus(ServerResponses.ErrorMultiStatus("L'utilisateur a annulé"));
					} catch (InterruptedException e) {
						r.setStatus(ServerResponses.ErrorMultiStatus("Erreur: InterruptedException\n"+e.getMessage()));
                    } catch (AbortException e) {
                        r.setStatus(ServerResponses.ErrorMultiStatus(e.getMessage()));
                    } catch (StatusException e) {
                        r.setStatus(ServerResponses.MultiStatus(e.getStatus()));
                    } catch (Exception e) { 
						// Outside the block above, prof is the method parameter again, so its id
						// is what gets logged.
						logger.log(Level.SEVERE,
								String.format("Failed to call dsqSignatureAndDataByPatient idPatient=%s",
												StringUtils.safeToString(logger, prof.id)),
								e);
						r.setStatus(ServerResponses.ErrorMultiStatus("Erreur: Exception\n"+e.getMessage()));
					}
					ServerResponses.sendJsonToClient(wsChannel, "dsq.prof.search", r);
				}
			};
			if (job.getState() != JobStatus.RUNNING) {
				job.schedule();
			}
		}
		
		/**
		 * Returns true without sending anything when the object is a non-empty map. Otherwise it
		 * sends "Cache yielded no results" as an ERROR on "dsq.sqim.cache.response", creating the
		 * ReturnObject if it was null and overwriting its status, and returns false. The object
		 * must be a Map, because of the unchecked cast.
		 */
		@SuppressWarnings("unchecked")
		private Boolean sendSqimServerCacheIfHasResults(IWebSocketChannel wsChannel, ReturnObject ro)
		{
			if(ro != null && ro.getObj() != null && ((Map<String, CDsqDmeObjectList>) ro.getObj()).size() != 0) {
				return true;
			} else {
				if (ro == null) {
					ro = new ReturnObject();
				}
				MultiStatus st = new MultiStatus("Cache yielded no results");
				st.setSeverity(IStatus.Severity.ERROR);
				ro.setStatus(st);
				ServerResponses.sendJsonToClient(wsChannel, "dsq.sqim.cache.response", ro);
				return false;
			}
		}
		
		/**
		 * Serves a patient's data from the server-side cache. It first sends a header with the
		 * request time of each cached list, then feeds each cached list to its controller's
		 * callback or, when that list is absent, triggers a live listSummary. Nothing happens
		 * without a patientId, and any exception is only logged.
		 */
		public void getSqimFromServerCache(CDsqRequest r, IWebSocketChannel wsChannel)
		{
			if (r.patientId != null) {
				try {
					PatientDsqControllers ctrls = this.getPatientCtrls(r, wsChannel);
					ReturnObject ro = this.dsqAccessorClient.getCacheSqimDataByPatient(r.patientId);
					if(this.sendSqimServerCacheIfHasResults(wsChannel, ro))
					{
						@SuppressWarnings("unchecked")
						Map<String, CDsqDmeObjectList> map = (Map<String, CDsqDmeObjectList>) ro.getObj();
						ReturnObject roHeader = new ReturnObject();
						roHeader.setStatus(new MultiStatus());
						// Each flag records whether the cache holds that list; the flags drive
						// both the header dates and the callback-or-fetch choice below.
						boolean hasDDS = map.containsKey(CDsqDmeObjectList.METHODS.getDrugDispensesSummary.name());
						boolean hasMSSDM = map.containsKey(CDsqDmeObjectList.METHODS.getMedicationSummaryServiceDM.name());
						boolean hasPOSSOE = map.containsKey(CDsqDmeObjectList.METHODS.getPrescriptionOrderSummaryServiceOE.name());
						Map<String, String> dateList = new HashMap<String, String>();
						// Dates use the pattern yyyy-MM-dd HH:mm:ss and are taken from each list's
						// timeOfDsqRequest.
						if(hasDDS)
							dateList.put("dispenses", Utils.longTodateStr(map.get(CDsqDmeObjectList.METHODS.getDrugDispensesSummary.name()).timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss"));
						if(hasMSSDM)
							dateList.put("listMedicationsDM", Utils.longTodateStr(map.get(CDsqDmeObjectList.METHODS.getMedicationSummaryServiceDM.name()).timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss"));
						if(hasPOSSOE)
							dateList.put("listPrescriptionsOE", Utils.longTodateStr(map.get(CDsqDmeObjectList.METHODS.getPrescriptionOrderSummaryServiceOE.name()).timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss"));
						roHeader.setObj(dateList);
						// The header goes out before any list, so the client has the cache dates
						// before the rows arrive.
						ServerResponses.sendJsonToClient(wsChannel, "dsq.sqim.cache.response", roHeader);
						if(hasDDS) {
							ctrls.getDispenseController().listSummaryCallback(map.get(CDsqDmeObjectList.METHODS.getDrugDispensesSummary.name()).result);
						} else {
							ctrls.getDispenseController().listSummary();
						}
						if(hasMSSDM) {
							ctrls.getDmMedicationController().listSummaryCallback(map.get(CDsqDmeObjectList.METHODS.getMedicationSummaryServiceDM.name()).result);
						} else {
							ctrls.getDmMedicationController().listSummary();
						}
						if(hasPOSSOE) {
							ctrls.getOePrescriptionController().listSummaryCallback(map.get(CDsqDmeObjectList.METHODS.getPrescriptionOrderSummaryServiceOE.name()).result);
						} else {
							ctrls.getOePrescriptionController().listSummary();
						}
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error", e);
				}
			}
		}
		
		/**
		 * Lists imaging exams through the bundle's imaging list controller; the /doc/search route
		 * wraps this call to report failures.
		 */
		public void searchImaging(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception{
			PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
			ListImagingExamControllerWeb listImagingExamController = controllers.getListImagingExamController();
			listImagingExamController.list(dsqRequest);
		}

		/**
		 * Resolves the patient from the list's idPatient and forwards the cached imaging exam list
		 * to that patient's bundle.
		 */
		public void sendDsqListImagingExam(IWebSocketChannel wsChannel,CDsqDmeObjectList c) throws Exception {
			IPatient patient = this.patientController.getPatient(c.idPatient);
			PatientDsqControllers controllers = this.getPatientCtrls(patient, wsChannel);
			controllers.getListImagingExamController().sendDsqListImagingExam(c);
		}
		/**
		 * Renders the imaging list to PDF bytes, registers them as an HTML-PDF web resource and
		 * returns the resource URL as a JSON action result.
		 */
		public ActionResult printImagingList(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception {
			ListImagingExamWebControllerPrint controller = new ListImagingExamWebControllerPrint(dsqRequest);
			byte[] pdf = controller.print();
			IWebResource resource = WebApplication.get().getWebResourcesDelegate().newHtmlPdfResource(pdf);
			return ServerResponses.toJsonActionResult(resource.getUrl());
		}
		
		/**
		 * Prints one imaging report. The wrapper carries the patient id, the exam result, the
		 * report index and view mode off. It is printed with a single report selection in actual
		 * size, so dsqImagingResultExam must be non-null in the request.
		 */
		public ReturnObject printDoc(CDsqRequest dsqRequest) {
			XImagingResultExamWrapper wrapper = new XImagingResultExamWrapper();
			wrapper.idPatient = dsqRequest.patientId;
			wrapper.imagingResultExam = dsqRequest.dsqImagingResultExam.res;
			wrapper.reportIndex = dsqRequest.index;
			wrapper.viewMode = false;

			IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(wrapper);

			printController.getSelection().add(new LightweightReport(
					"imaging_result_exam",
					"Rapport d'imagerie médicale",
					PrintMode.ACTUAL_SIZE));

			return ServerResponses.print(printController);
		}

		/**
		 * Fetches one imaging result report through the bundle's report controller.
		 */
		public void getDoc(CDsqRequest dsqRequest,IWebSocketChannel wsChannel) throws Exception {
			PatientDsqControllers controllers = this.getPatientCtrls(dsqRequest,wsChannel);
			GetImagingResultExamReportControllerWeb controller = controllers.getGetImagingResultExamReportControllerWeb();
			controller.get(dsqRequest);
		}

		/**
		 * Registers the routes under "/dashboard/dsq/ws". Plain delegating routes return SUCCESS.
		 * The search routes catch StatusException, adding its status as-is, and any other
		 * exception, adding a BUG status with the message or the class name when the message is
		 * blank. They push the result on their channel and return null. "/candidate/find" is
		 * registered for POST and for websocket.
		 */
		@Override
		public RouterFunction<?> getRoutes() {
			return RouterFunctions.routes("/dashboard/dsq/ws",
					RouterFunctions.routeAction("/html", (req) -> {
						getHtml(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.routeAction("/request", (req) -> {
						dsqRequest(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.routeAction("/candidate/resolveNiu", (req) -> {
						resolveCandidateNiu(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.route(new POSTPredicate("/candidate/find", PathPredicate.PathStrategy.EXACT),
							this::findCandidate,
							ReturnObject.class),
					RouterFunctions.route(new WSPredicate("/candidate/find", PathPredicate.PathStrategy.EXACT),
                            this::findCandidateWs,
                            ActionResult.class),
					RouterFunctions.routeAction("/pt/search", (req) -> {
						// These wrapped routes read the channel straight from the websocket
						// request before the try, so they expect to be called over the websocket.
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						String channelName = "dsq.pt.all.search";
						try {
							searchPtAll(getCDsqRequest(req), getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, channelName, ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, channelName, ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/prof/search", (req) -> {
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						String channelName = "dsq.prof.search";
						try {
							CProfessional prof = getProfRequest(req);
							searchProv(prof, getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, channelName, ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, channelName, ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/all/search", (req) -> {
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						String channelName = "dsq.all.search";
						try {
							CDsqRequest dsqRequest =  getCDsqRequest(req);
							// Recomputed with the same rule as searchAll so errors reach the
							// channel the client listens on. If reading the request fails, the
							// default "dsq.all.search" is used.
							channelName = dsqRequest.whatToDo == 1 ? "dsq.all.search" : "dsq.gestion.signatures";
							searchAll(dsqRequest, getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, channelName, ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, channelName, ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/all/removeSignatures", (req) -> {
						String channelName = "dsq.gestion.signatures";
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						try {
							removeSignatures(getCDsqRequest(req), getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, "dsq.gestion.signatures", ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, "dsq.gestion.signatures", ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/sqim/search", (req) -> {
						getSqimFromServerCache(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.routeAction("/doc/search", (req) -> {
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						String channelName = "dsq.doc.search";
						try {
							searchImaging(getCDsqRequest(req), getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, "dsq.doc.search", ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, "dsq.doc.search", ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/doc/printSearch", (req) -> {
						printImagingList(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.routeAction("/doc/get", (req) -> {
						getDoc(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.routeReturnObject("/doc/printDoc", (req) ->
						printDoc(getCDsqRequest(req))
					),
					RouterFunctions.routeAction("/lab/search", (req) -> {
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						String channelName = "dsq.lab.search";
						try {
							searchLab(getCDsqRequest(req), getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, "dsq.lab.search", ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, "dsq.lab.search", ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/lab/get", (req) -> {
						getLab(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					}),
					RouterFunctions.routeAction("/sommhosp/search", (req) -> {
						IWebSocketChannel wsChannel = req.getWebSocketRequest().getChannel();
						String channelName = "dsq.sommhosp.search";
						try {
							searchDischargeCareSummary(getCDsqRequest(req), getClientUid(req));
						} catch (StatusException e) {
							ReturnObject ret = new ReturnObject();
							ret.getStatus().add(e.getStatus());
							ServerResponses.sendJsonToClient(wsChannel, "dsq.sommhosp.search", ret);
						} catch (Exception e) {
							ReturnObject ret = new ReturnObject();
							if (StringUtils.isNotBlank(e.getMessage())) {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getMessage()));
							} else {
								ret.getStatus().add(new Status(IStatus.Severity.BUG, e.getClass().getName()));
							}
							ServerResponses.sendJsonToClient(wsChannel, "dsq.sommhosp.search", ret);
						}
						return null;
					}),
					RouterFunctions.routeAction("/sommhosp/get", (req) -> {
						getDischargeCareDetail(getCDsqRequest(req), getClientUid(req));
						return ServerResponses.SUCCESS();
					})
					);
		}

		/**
		 * POST requests carry the CDsqRequest in the body; any other method reads it from the
		 * websocket JSON data.
		 */
		protected CDsqRequest getCDsqRequest(IServerRequest req) throws Exception {
			if ("POST".equals(req.getMethod())) {
				return req.getPostBody(CDsqRequest.class);
			} else {
				return req.getWebSocketRequest().getJsonData(CDsqRequest.class);
			}
		}		
		/**
		 * Generic form of the same POST-body-or-websocket rule, used for the candidate criteria.
		 */
		protected <T> T getPayload(IServerRequest req, Class<T> payloadType) throws Exception {
			if ("POST".equals(req.getMethod())) {
				return req.getPostBody(payloadType );
			} else {
				return req.getWebSocketRequest().getJsonData(payloadType);
			}
		}
		/**
		 * Same rule, applied to the professional payload of /prof/search.
		 */
		protected CProfessional getProfRequest(IServerRequest req) throws Exception {
			if ("POST".equals(req.getMethod())) {
				return req.getPostBody(CProfessional.class);
			} else {
				return req.getWebSocketRequest().getJsonData(CProfessional.class);
			}
		}
		
		/**
		 * Returns null for POST, so handlers reached by POST send to a null channel; otherwise it
		 * returns the websocket channel.
		 */
		protected IWebSocketChannel getClientUid(IServerRequest req) {
			if ("POST".equals(req.getMethod())) {
				return null;
			} else {
				return req.getWebSocketRequest().getChannel();
			}
		}

		/**
		 * Exports an encounter's prescriptions only when DSQ is enabled and the app runs as the
		 * Windows desktop. The patient is looked up again by id, and the request's own patient is
		 * used only in the log. A cancel is ignored silently; other failures send a warning to the
		 * client and are logged.
		 */
		public void exportPrescriptions(XEncounterModificationRequest req, IWebSocketChannel wsChannel) {
			IPatient pat =  null;
			try { 
				pat = req.getPatient();
				if (Application.get().getDsqPluginController().isDsqEnabled() && Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					IPatient patient = this.patientController.getPatient(req.getIdPatient());
					PatientDsqControllers controllers = this.getPatientCtrls(patient, wsChannel);
					ExportPrescriptionToDsqControllerWeb controller = controllers.getExportPrescriptionToDsqController();
					controller.export(req);
				}
			} catch (CancelException e) { 
			}catch (Exception e) {
				ServerResponses.sendWarningMessageToClient(wsChannel, e.getMessage());
				logger.log(Level.SEVERE, "Error in savePrescriptionToDsq\n"
						+"savedEncountModReq="+StringUtils.safeToString(logger,req)+"\n"
						+ "pat="+StringUtils.safeToString(logger,pat),e);
			}

		}
		/**
		 * Applies the same gating, then schedules exportPrescriptions as a job after a two-second
		 * delay; the job checks the gating again when it runs. Only failures while scheduling are
		 * logged here.
		 */
		public void exportPrescriptionsAsync(XEncounterModificationRequest req, IWebSocketChannel wsChannel) {
			IPatient pat =  null;
			try { 
				pat = req.getPatient();
				if (Application.get().getDsqPluginController().isDsqEnabled() && Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
					Job exportJob = new Job("DSQ",m->this.exportPrescriptions(req, wsChannel));
					exportJob.scheduleAfter(2, TimeUnit.SECONDS);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in savePrescriptionToDsq\n"
						+"savedEncountModReq="+StringUtils.safeToString(logger,req)+"\n"
						+ "pat="+StringUtils.safeToString(logger,pat),e);
			}
		}	
		
		/**
		 * Maps a professional type to its college OID. The three physician types share one
		 * college, and both nursing types share another. A null type, NONDEFINI, AUTRES and any
		 * unlisted type throw a StatusException with an ERROR status.
		 */
		private static String getCollegeFromProfessionnalType(XProfessionnal prof) {
			XProfessionnalType type = prof.type;
			if(type == null) {
				throw new StatusException(new Status(IStatus.Severity.ERROR, "Un professionnel de type non-défini ne peut accéder au dsq"));
			}
			switch(type) {
			case NONDEFINI:
				throw new StatusException(new Status(IStatus.Severity.ERROR, "Un professionnel de type non-défini ne peut accéder au dsq"));
			case MD_OMNIPRATICIEN:
			case MD_SPECIALISTE:
			case RESIDENT:
				return College.College_de_medecins_du_Quebec.codeOID;
			case PHARMACIEN:
				return College.Ordre_des_pharmaciens_du_Quebec.codeOID;
			case DENTISTE:
				return College.Ordre_des_dentistes_du_Quebec.codeOID;
			case OPTOMETRISTE:
				return College.Ordre_des_optometristes_du_Quebec.codeOID;
			case SAGE_FEMME:
				return College.Ordre_des_sages_femmes_du_Quebec.codeOID;
			case INFIRMIERE:
			case INFIRMIERE_PRATICIENNE:
				return College.Ordre_des_infirmieres_du_Quebec.codeOID;
			case NUTRITIONIST:
				return College.Dietetistes.codeOID;
			case TRAVAILLEUR_SOCIAL:
				return College.Travailleur_social.codeOID;
			case PSYCHOLOGUE:
				return College.Psychologues.codeOID;
			case PHYSIOTHERAPEUTE:
				return College.Physiotherapeute.codeOID;
			case ERGOTHERAPEUTE:
				return College.Ergotherapeute.codeOID;
			case AUTRES:
				throw new StatusException(new Status(IStatus.Severity.ERROR, "Un professionnel de type autre ne peut accéder au dsq"));
			default:
				throw new StatusException(new Status(IStatus.Severity.ERROR, "Un professionnel de type "+type+" ne peut accéder au dsq"));
			}
		}
	}
