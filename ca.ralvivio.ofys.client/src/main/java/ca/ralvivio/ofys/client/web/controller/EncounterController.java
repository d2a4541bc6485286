/*
 * Serves the encounter screens of the dashboard through web routes under "/dashboard/encs/ws":
 * listing and saving encounters and summaries, printing and faxing visits, prescriptions, forms
 * and billings, searching the drug and diagnosis references, checking allergies and renal dosing,
 * managing favorite prescriptions and drawing a prescription chart. Each handler parses its input
 * from the IServerRequest, either query parameters or a CUidObject post body whose "o" entry holds
 * the payload. It converts between client models (C* classes) and data objects (X* classes) and
 * calls EncounterSyncAccessorClient for stored data or IRxDrugRefAccessor for drug reference data.
 * The answer goes back as a ReturnObject or an ActionResult built by ServerResponses. Session
 * user, professional and context site are read from Application on every call. Notes and plans
 * anchored to another user are masked or removed before they leave the controller.
 */
package ca.ralvivio.ofys.client.web.controller;

import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeAction;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeReturnObject;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routes;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.base64.Base64DecodedString;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.client.modules.encounter.pdf.PrescriptionPdfLinkController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.WebSocketFilterByRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummary;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocumentType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterModificationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterSummaryPrint;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabitFrequency;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabitType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XNoteType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XFavPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.BillingsPrint;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.BillingsPrintProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.FaxData;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.FaxDataProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OutputProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.RxDevicePrint;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.accessor.EncounterSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CEncounterRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CEnumWithValue;
import ca.ralvivio.ofys.ui.dashboard.models.CFavPrescription;
import ca.ralvivio.ofys.ui.dashboard.models.CPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImage;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImageProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CSite;
import ca.ralvivio.ofys.ui.dashboard.models.DataForRenalDosing;
import ca.ralvivio.ofys.ui.dashboard.models.DataForRxAllergies;
import ca.ralvivio.ofys.ui.dashboard.models.DataResponseForRxAllergies;
import ca.ralvivio.ofys.ui.dashboard.models.PrescriptionPdfLinkInput;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.rxdrugref.RxElement;
import ca.ralvivio.rxdrugref.SEARCH_ELEMENT_TYPECODE;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;
import ca.ralvivio.util1.date.LocaleProvider;

import com.google.gson.JsonSyntaxException;

import it.unimi.dsi.fastutil.ints.Int2ObjectAVLTreeMap;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Handlers keep nothing between requests in fields, so the accessor, the drug reference accessor
 * and the DSQ controller set at construction are the only state shared across calls; everything
 * else is read from the request or from Application each time.
 */
public class EncounterController extends AbstractWebController {
    private static final Logger logger = Logger.getLogger(EncounterController.class.getName());
    /**
     * Only used to turn the renal dosing HTML byte arrays into text in getRenalDosing.
     */
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Envelope for most POST bodies, stored as a JSON map with one-letter keys: "u" for a client
     * uid, "o" for the payload and "t" for a type name. Handlers unwrap the payload with
     * getObject(Class), so the caller decides the payload's type. addFavRx is the only handler
     * here that reads "t", and it uses it to choose between prescription and device.
     */
    public static class CUidObject extends JsonAsMap {
        public CUidObject() {
        }

        public CUidObject(Map<String, Object> source) {
            super(source);
        }

        public String getUid() {
            return get("u", String.class);
        }

        public void setUid(String uid) {
            put("u", uid);
        }

        public Object getObject() {
            return get("o", Object.class);
        }

        /**
         * Reads the "o" entry as the requested class. This typed read is how handlers obtain
         * CEncounter, EncounterFaxPrint, CSummary, BillingsPrint and similar payloads from the
         * same envelope.
         */
        public <T> T getObject(Class<T> c) {
            return get("o", c);
        }

        public void setObject(Object o) {
            put("o", o);
        }

        /**
         * In addFavRx this holds the canonical class name of the payload, which is compared
         * against CEncounter.Prescription and CEncounter.Device.
         */
        public String getType() {
            return get("t", String.class);
        }

        public void setType(String t) {
            put("t", t);
        }
    }

    /**
     * Every read and save of encounters, summaries, plans, favorites, codes and notes goes through
     * this one accessor, which is created with the controller.
     */
    private final EncounterSyncAccessorClient encounterAccessor = new EncounterSyncAccessorClient();
    /**
     * Drug reference lookups: DIN to ATC, interactions, allergy warnings, renal and pediatric
     * dosing, drug and strength searches.
     */
    private final IRxDrugRefAccessor rxDrugRef;
    /**
     * Only used after a successful encounter save, to start the asynchronous prescription export.
     */
    private final DSQController dsqController;

    /**
     * The drug reference accessor is fetched once here from the application's data accessors and
     * reused for every request. Notification handling is hooked up before any route is served.
     */
    public EncounterController(PatientController patientController, DSQController dsqController) {
        this.dsqController = dsqController;
        this.rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
        this.getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }

    private void handleNotification(DataObjectUpdatedNotification notification) throws Exception {
        final IDataObject object = notification.getObject();
        if (object instanceof XEncounter) {
        }
    }

    public boolean openEdit(Integer id) {
        return true;
    }

    @Override
    public RouterFunction<?> getRoutes() {
        return routes("/dashboard/encs/ws",
                      routeReturnObject("/list", this::list),
                      routeReturnObject("/listStatusFactureOnDate", this::listStatusFactureOnDate),
                      routeReturnObject("/listStatusFacture", this::listStatusFacture),
                      routeReturnObject("/listOnDate", this::listOnDate),
                      routeReturnObject("/listLast5Last3y", this::listLast5Last3y),
                      routeReturnObject("/sum/print", this::summaryPrint),
                      routeReturnObject("/enc/image/post", this::encounterAddImage),
                      routeReturnObject("/enc/printBilling/post", this::billingPrint),
                      routeReturnObject("/enc/print/post", this::encounterPrint),
                      routeReturnObject("/enc/printrx/post", this::rxPrint),
                      routeReturnObject("/enc/printdirect/post", this::directPrint),
                      routeReturnObject("/enc/printdirectRxAndForms/post", this::directPrintRxAndForms),
                      routeReturnObject("/consult/print", this::consultPrint),
                      routeAction("/sum", this::summary),
                      routeAction("/aiGenEncSum/post", this::aiGenerateEncSumary),
                      routeAction("/favPrescription", this::favPrescription),
                      routeReturnObject("/findDxCodeByCode", this::findDxCodeByCode),
                      routeReturnObject("/searchDx", this::searchDx),
                      routeReturnObject("/searchDevices", this::searchDevices),
                      routeReturnObject("/findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor", this::findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor),
                      routeAction("/searchRxForce", this::searchRxForce),
                      routeAction("/searchAllergy", this::searchAllergy),
                      routeAction("/searchInactiveRx", this::searchInactiveRx),
                      routeAction("/enumlist", this::enumList),
                      routeAction("/enumlistobj", this::enumListObj),
                      routeAction("/allEnumListObj", this::allEnumListObj),
                      routeAction("/sumnotess", (req) -> ServerResponses.toJsonActionResult(Utils.getEnumList(XNoteType.class, true))),
                      routeAction("/enctypes", (req) -> ServerResponses.toJsonActionResult(Utils.getEnumList(XEncounterType.class, true))),
                      routeAction("/plan/post", this::planPost),
                      routeReturnObject("/sum/importance/post", this::importancePost),
                      routeReturnObject("/sum/save/post", this::summaryPost),
                      routeReturnObject("/sum/saveImpDsq/post", this::summaryImportDsqPost),
                      routeReturnObject("/enc/save/post", this::encounterPost),
                      routeAction("/enc/saveFactType", this::encounterSaveFactType),
                      routeReturnObject("/enc/presave/post", this::presavePost),
                      routeReturnObject("/enc/presave/get", this::presaveGet),
                      routeReturnObject("/enc/presave/delete", this::presaveDelete),
                      routeAction("/drugByDin", this::drugByDIN),
                      routeAction("/renalDosing/post", this::getRenalDosing),
                      routeAction("/analyseAllergies/post", this::analyseAllergies),
                      routeReturnObject("/enc/favrx/get", this::favrx),
                      routeReturnObject("/addFavIdRx/get", this::addFavIdRx),
                      routeReturnObject("/addFavRx/post", this::addFavRx),
                      routeReturnObject("/delFavIdRx/get", this::delFavIdRx),
                      routeAction("/prescriptionexceptionpdf", this::prescriptionExceptionPdf),
                      routeAction("/rxinteractions", this::rxinteractions),
                      routeAction("/doseCalculatorData", this::doseCalculator),
                      routeAction("/edit", this::edit),
                      routeAction("/followUpChartRx", this::followUpChartRx),
                      routeReturnObject("/followups/new", this::followup),
                      routeReturnObject("/followups", this::followup),
                      routeAction("/prescriptor/searchDrug", this::searchDrugReference),
                      routeAction("/prescriptor/selectDrug/post", this::selectDrug));

    }

    /**
     * Ignores the request entirely and returns whatever follow-up list the accessor reports.
     */
    private ReturnObject followup(IServerRequest req) {
        return encounterAccessor.findFollowUp();
    }

    /**
     * Fills the AcroForm fields of the PDF at input.url with the posted data. If the filler
     * returns null, the original URL is used as is; otherwise the filled bytes are registered as a
     * new PDF resource and that resource's URL is used. The application UI plugin flag decides the
     * answer: either the URL is returned as JSON, or it is launched locally and SUCCESS is
     * returned.
     */
    private ActionResult prescriptionExceptionPdf(IServerRequest req) throws Exception {
        PrescriptionPdfLinkInput input = req.getPostBody(PrescriptionPdfLinkInput.class);
        // The session professional and the context site overwrite whatever the client sent. Both
        // must be set before input.data.x() is called, so that the converted data carries them
        // into the PDF filler.
        input.data.prof = new CBaseProfessionnal(Application.get().getPersonPluginController().getSessionProfessionnal());
        input.data.site = new CSite(Application.get().getSitePluginController().getContextSite());
        PrescriptionPdfLinkController controller = new PrescriptionPdfLinkController(input.url, input.data.x());
        final byte[] filledPdf = controller.fillAcroFields();
        if (filledPdf == null) {
            if (Application.get().getApplicationUiPlugin().isOfysProWeb()) {
                return ServerResponses.toJsonActionResult(input.url);
            } else {
                Application.get().getApplicationUiPlugin().programLaunch(input.url);
            }
        } else {
            // The filled PDF is kept as a web resource so that a URL can be handed back in place
            // of raw bytes.
            final String filledPdfUrl = WebApplication.get().getWebResourcesDelegate().newHtmlPdfResource(filledPdf).getUrl();
            if (Application.get().getApplicationUiPlugin().isOfysProWeb()) {
                return ServerResponses.toJsonActionResult(filledPdfUrl);
            } else {
                Application.get().getApplicationUiPlugin().programLaunch(filledPdfUrl);
            }
        }
        return ServerResponses.SUCCESS();
    }

    /**
     * Both drugName and strength are needed. If either is missing, res stays null and the JSON
     * answer is null rather than an empty list.
     */
    private ActionResult doseCalculator(IServerRequest req) {
        String drugName = req.getQueryParam("drugName");
        String strength = req.getQueryParam("strength");
        Vector<Map<String, Object>> res = null;
        if (drugName != null && strength != null) {
            res = rxDrugRef.getPedDosingInformation(drugName, strength);
        }
        return ServerResponses.toJsonActionResult(res);
    }

    /**
     * Chain of lookups: client prescriptions are converted to XPrescription, reduced to a set of
     * DIN strings, mapped to ATC codes and finally checked for interactions. Only the DIN set
     * takes part in the lookup, so prescriptions without a DIN add nothing to the result.
     */
    private ActionResult rxinteractions(IServerRequest req) {
        GetInteractions interactions = req.getPostBody(GetInteractions.class);
        List<XPrescription> profile = CEncounter.Prescription.ctoxList(interactions.profile);
        FoundNotFoundRx fnf = getDinFromProfile(profile);
        List<String> atcs = rxDrugRef.getAtcsFromDins(fnf.dins);
        List<Map<String, Object>> res = rxDrugRef.getInteractions(atcs);
        return ServerResponses.toJsonActionResult(res);
    }

    /**
     * Shape of the POST body for "/rxinteractions"; the JSON key "profile" carries the patient's
     * prescriptions.
     */
    class GetInteractions {
        ArrayList<CEncounter.Prescription> profile;
    }

    /**
     * dins holds DIN strings of prescriptions that have one. rxNotFound holds formatted texts of
     * DIN-less prescriptions that are not FOURNITURE.
     */
    class FoundNotFoundRx {
        Set<String> dins;
        Set<String> rxNotFound;
    }

    /**
     * Both results are sets, so a DIN shared by several prescriptions appears once. Example: three
     * prescriptions with DINs 123, 123 and 456 give dins = {"123", "456"}. A prescription without
     * a DIN is expected to have a strength, because its drug type decides whether it is reported.
     */
    private FoundNotFoundRx getDinFromProfile(List<XPrescription> profile) {
        FoundNotFoundRx res = new FoundNotFoundRx();
        res.dins = new HashSet<String>(profile.size());
        res.rxNotFound = new HashSet<String>();
        for (XPrescription prescription : profile) {
            Integer din = prescription.getDin();
            if (din != null) {
                res.dins.add(prescription.getDin().toString());
            } else if (true) {
                XPrescription xp = prescription;
                // Prescriptions whose strength drug type is FOURNITURE are left out of rxNotFound.
                // The others are described with the MAXIMUM level of detail and their current
                // active state.
                if (false == xp.getStrength().getDrugType().equals(XDrugType.FOURNITURE)) {
                    res.rxNotFound.add(XPrescriptionFormatter.getFormattedText(prescription, xp.isActiveNow(), CPrescriptionFormatter.ShowMedFileDetail.MAXIMUM));
                }
            }
        }
        return res;
    }

    /**
     * Required idPt. Returns all of the patient's encounters, with the same uid and private-note
     * handling as listLast5Last3y.
     */
    private ReturnObject list(IServerRequest req) {
        Integer id = req.getRequiredQueryParam("idPt", Integer.class);
        return findEncounter(id, false);
    }

    /**
     * Looks up the billing status of a single invoice by its string uid "factUid".
     */
    private ReturnObject listStatusFacture(IServerRequest req) {
        String uid = req.getRequiredQueryParam("factUid", String.class);
        return findStatusFacture(uid);
    }

    /**
     * modOnDate and modToDate are integer date bounds passed through as they are. When toDate
     * comes back null, the range shrinks to the single day onDate.
     */
    private ReturnObject listStatusFactureOnDate(IServerRequest req) {
        Integer onDate = req.getRequiredQueryParam("modOnDate", Integer.class);
        Integer toDate = req.getRequiredQueryParam("modToDate", Integer.class);
        if (toDate == null) {
            toDate = onDate;
        }
        return findPatientEncStatusFactByDate(onDate, toDate);
    }

    /**
     * Returns the encounter ids found for the single integer date modOnDate. A null object from
     * the accessor becomes an error result.
     */
    private ReturnObject listOnDate(IServerRequest req) {
        Integer onDate = req.getRequiredQueryParam("modOnDate", Integer.class);
        return findEncounterOnDate(onDate);
    }

    /**
     * Same as list, but asks the accessor for the restricted set by passing true as
     * onlyLast5Last3t.
     */
    private ReturnObject listLast5Last3y(IServerRequest req) {
        Integer id = req.getRequiredQueryParam("idPt", Integer.class);
        return findEncounter(id, true);
    }

    /**
     * Only the id is set on the consultation request. The print controller built from it gets a
     * single actual-size "encounter_consultation" report, and ServerResponses.print runs it.
     */
    private ReturnObject consultPrint(IServerRequest req) throws Exception {
        Integer id = req.getRequiredQueryParam("id", Integer.class);
        final XConsultationRequest e = new XConsultationRequest();
        e.setId(id);
        final IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(e);
        ctrl.getSelection().add(new LightweightReport("encounter_consultation", "Consultation", PrintMode.ACTUAL_SIZE));
        return ServerResponses.print(ctrl);
    }

    /**
     * Prints the patient's summary through an XEncounterSummaryPrint built from idPt, as one
     * actual-size "encounter_summary" report.
     */
    private ReturnObject summaryPrint(IServerRequest req) throws Exception {
        Integer id = req.getRequiredQueryParam("idPt", Integer.class);
        final XEncounterSummaryPrint e = new XEncounterSummaryPrint(id);
        final IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(e);
        ctrl.getSelection().add(new LightweightReport("encounter_summary", "Sommaire", PrintMode.ACTUAL_SIZE));
        return ServerResponses.print(ctrl);
    }

    /**
     * Prints, or faxes when faxdata is present, the encounter's prescriptions and devices as one
     * report and each selected form as its own report, all as PDF. The URLs of every printed part
     * are collected and returned together. If there are no forms, no prescriptions and no devices,
     * NOTHING_TO_PRINT is returned instead.
     */
    private ReturnObject directPrintRxAndForms(final IServerRequest req) throws Exception {
        EncounterFaxPrint faxPrint = req.getPostBody(CUidObject.class).getObject(EncounterFaxPrint.class);
        List<CEncounter.Docs> lstDoc = faxPrint.enc.getLstDoc();
        // The AVL tree map keeps forms sorted by document id, so they print in ascending id order.
        // Two entries with the same id collapse into the last one.
        final Int2ObjectAVLTreeMap<CEncounter.Docs> mapDocs = new Int2ObjectAVLTreeMap<>();
        if (lstDoc != null && !lstDoc.isEmpty()) {
            for (CEncounter.Docs docs : lstDoc) {
                // Only documents whose atype equals 2 are printed here; every other document type
                // is ignored.
                if (docs.getAtype() == 2) {
                    mapDocs.put(docs.getIdDocument(), docs);
                }
            }
        }
        // Counts the printed parts: one per form, plus one for the prescriptions and devices
        // together. Example: two forms and at least one prescription give numberDoc = 3.
        int numberDoc = mapDocs.size();
        if (faxPrint.enc.getLstPrescription() != null && !faxPrint.enc.getLstPrescription().isEmpty() || (faxPrint.enc.getLstDevice() != null && faxPrint.enc.getLstDevice().isEmpty() == false)) {
            numberDoc++;
        }
        if (numberDoc > 0) {
            // One XFinishedReport with PDF output is shared by every report below, and each report
            // is told the same total numberDoc, so that all the parts belong to one finished
            // result.
            final XFinishedReport finishedReport = new XFinishedReport(null);
            finishedReport.setProperties(new ReportProperties());
            finishedReport.getProperties().put(new OutputProperty("pdf"));
            FaxDataProperty faxProp = null;
            // The fax data gets the context site id and the document name "Rx" before the
            // prescription report is printed. The forms loop later changes docName before each
            // form is printed.
            if (faxPrint.faxdata != null) {
                faxPrint.faxdata.idSite = Application.get().getSitePluginController().getContextSite().getId();
                faxProp = new FaxDataProperty("faxData", faxPrint.faxdata);
                faxPrint.faxdata.docName = "Rx";
                finishedReport.getProperties().put("faxData", faxProp);
            }
            final List<String> pdfUrl = new ArrayList<>(numberDoc);
            // The same condition used for numberDoc decides whether the prescription and device
            // report runs, so the count and the printed parts agree.
            if (faxPrint.enc.getLstPrescription() != null && !faxPrint.enc.getLstPrescription().isEmpty() || (faxPrint.enc.getLstDevice() != null && faxPrint.enc.getLstDevice().isEmpty() == false)) {
                final XEncounter e = faxPrint.enc.x();
                final IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(e);
                printController.setNip(faxPrint.nip);
                final LightweightReport lightweightReport = new LightweightReport("encounter_prescription_default_format", "Ordonnances format par défaut", PrintMode.ACTUAL_SIZE);
                lightweightReport.setFinishedReport(finishedReport);
                // Every report carries the same total count, not its own position in the sequence.
                lightweightReport.setNumberOfDocuments(new Integer(numberDoc));
                printController.getSelection().add(lightweightReport);
                if (faxProp != null) {
                    lightweightReport.getProperties().put("faxData", faxProp);
                }
                // Must run before the property is read: it removes empty page groups or, when none
                // were posted and the preference asks for it, builds them from the encounter.
                setPageWithItems(faxPrint);
                if (faxPrint.pageWithItems != null && !faxPrint.pageWithItems.isEmpty()) {
                    lightweightReport.getProperties().put("page_with_items", faxPrint.pageWithItems);
                }

                // The print result's object, when it is a list, is taken as the list of produced
                // URLs and appended in print order: the prescription report first, then the forms.
                final ReturnObject returnObject = ServerResponses.print(printController);
                if (returnObject != null && returnObject.getObj() != null && returnObject.getObj() instanceof List<?>) {
                    pdfUrl.addAll((List<String>) returnObject.getObj());
                }
            }
            // Each form is printed from an IDDataObject holding only the document id, through a
            // "form" print controller. Added links are included, and the form is joined into one
            // document.
            for (CEncounter.Docs doc : mapDocs.values()) {
                final IDDataObject data = new IDDataObject(doc.getIdDocument(), XEformData.class, XEformData.class.getName());
                final IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(data, "form");
                printController.setNip(faxPrint.nip);
                final LightweightReport report = new LightweightReport("eformdata", Messages.getString("FORMULAIRE"), PrintMode.ACTUAL_SIZE);
                report.setFinishedReport(finishedReport);
                report.setNumberOfDocuments(new Integer(numberDoc));
                report.getProperties().put("includeAddedLinks", true);
                report.getProperties().put("joinAsOneDocument", true);
                printController.getSelection().add(report);
                if (faxProp != null) {
                    // The fax document name becomes the form description followed by its entry
                    // date in parentheses. Because it is written just before this form prints,
                    // each form is faxed under its own name.
                    faxPrint.faxdata.docName = doc.description + "(" + doc.entryDateS + ")";
                    report.getProperties().put("faxData", faxProp);
                }
                final ReturnObject returnObject = ServerResponses.print(printController);
                if (returnObject != null && returnObject.getObj() != null && returnObject.getObj() instanceof List<?>) {
                    pdfUrl.addAll((List<String>) returnObject.getObj());
                }
            }
            // An OK result whose object is the ordered URL list. If a print call produced no list,
            // its URLs are simply absent.
            final ReturnObject res = ServerResponses.OKReturnObject();
            res.setObj(pdfUrl);
            return res;
        }
        // Reached only when numberDoc is 0, meaning there are no forms and no prescriptions or
        // devices.
        return ServerResponses.ErrorReturnObject(Messages.getString("NOTHING_TO_PRINT"));
    }

    /**
     * Prepares the "page_with_items" grouping used by the prescription report. The result stays
     * null when nothing was posted and the professional's preference is off; callers then leave
     * the property out.
     */
    private void setPageWithItems(EncounterFaxPrint faxPrint) {
        // Groups posted by the client are kept as sent, except groups with no prescription ids and
        // no device ids, which are removed. Example: a group with rx = [] and device = null has a
        // total of 0 and is removed.
        if (faxPrint.pageWithItems != null) {
            final List<RxDevicePrint> lstDel = new ArrayList<>(1);
            for (RxDevicePrint dp : faxPrint.pageWithItems) {
                // A null list counts as zero items, so a group may omit either of its two lists.
                int total = (dp.rx == null ? 0 : dp.rx.size()) + (dp.device == null ? 0 : dp.device.size());
                if (total == 0) {
                    lstDel.add(dp);
                }
            }
            if (lstDel.size() > 0) {
                faxPrint.pageWithItems.removeAll(lstDel);
            }
        } else if (Application.get().getPersonPluginController().getPrintRxDevSep()) {
            faxPrint.pageWithItems = new ArrayList<>();
            if (faxPrint.enc.getLstPrescription() != null) {
                RxDevicePrint rxDR_rx = new RxDevicePrint();
                for (CEncounter.Prescription rx : faxPrint.enc.getLstPrescription()) {
                    // Deleted is read through Boolean.TRUE.equals, so a null deleted flag counts
                    // as not deleted.
                    if (Boolean.TRUE.equals(rx.isDeleted()) == false) {
                        rxDR_rx.rx.add(rx.id);
                    }
                }
                // A group is added only if it kept at least one id, so an encounter whose
                // prescriptions are all deleted adds no prescription group.
                if (rxDR_rx.rx.isEmpty() == false) {
                    faxPrint.pageWithItems.add(rxDR_rx);
                }
            }
            if (faxPrint.enc.getLstDevice() != null) {
                RxDevicePrint rxDR_dev = new RxDevicePrint();
                for (CEncounter.Device dev : faxPrint.enc.getLstDevice()) {
                    if (Boolean.TRUE.equals(dev.isDeleted()) == false) {
                        rxDR_dev.device.add(dev.id);
                    }
                }
                if (rxDR_dev.device.isEmpty() == false) {
                    faxPrint.pageWithItems.add(rxDR_dev);
                }
            }
        }
    }

    /**
     * Prints the full encounter summary with its note as one PDF, or faxes it when faxdata is
     * present. There is no emptiness check here, unlike rxPrint.
     */
    private ReturnObject directPrint(IServerRequest req) throws Exception {
        EncounterFaxPrint faxPrint = req.getPostBody(CUidObject.class).getObject(EncounterFaxPrint.class);
        final XEncounter e = faxPrint.enc.x();
        final IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(e);
        ctrl.setNip(faxPrint.nip);
        final LightweightReport lightweightReport = new LightweightReport("encounter_summary_with_note", "Sommaire complet avec note", PrintMode.ACTUAL_SIZE);
        // History is excluded, so the report covers only this encounter.
        lightweightReport.getProperties().put("include_history", Boolean.FALSE);
        lightweightReport.getProperties().put(new OutputProperty("pdf"));
        FaxDataProperty faxProp = null;
        if (faxPrint.faxdata != null) {
            faxPrint.faxdata.idSite = Application.get().getSitePluginController().getContextSite().getId();
            faxPrint.faxdata.docName = "Visit";
            faxProp = new FaxDataProperty("faxData", faxPrint.faxdata);
            lightweightReport.getProperties().put("faxData", faxProp);
        }

        ctrl.getSelection().add(lightweightReport);
        return ServerResponses.print(ctrl);
    }

    /**
     * Prints, or faxes, only the prescription and device report of the posted encounter. It
     * refuses with NOTHING_TO_PRINT when both lists are null or empty. Unlike
     * directPrintRxAndForms, no output property is set on the report here.
     */
    private ReturnObject rxPrint(IServerRequest req) throws Exception {
        EncounterFaxPrint faxPrint = req.getPostBody(CUidObject.class).getObject(EncounterFaxPrint.class);
        if (faxPrint.enc.getLstPrescription() != null && !faxPrint.enc.getLstPrescription().isEmpty() || (faxPrint.enc.getLstDevice() != null && faxPrint.enc.getLstDevice().isEmpty() == false)) {
            LightweightReport report = new LightweightReport("encounter_prescription_default_format", "Ordonnances format par défaut", PrintMode.ACTUAL_SIZE);

            // Groups are resolved before the report properties are filled, so an empty posted
            // grouping does not reach the report.
            setPageWithItems(faxPrint);
            if (faxPrint.pageWithItems != null && !faxPrint.pageWithItems.isEmpty()) {
                report.getProperties().put("page_with_items", faxPrint.pageWithItems);
            }
            FaxDataProperty faxProp = null;
            if (faxPrint.faxdata != null) {
                faxPrint.faxdata.idSite = Application.get().getSitePluginController().getContextSite().getId();
                faxPrint.faxdata.docName = "RX";
                faxProp = new FaxDataProperty("faxData", faxPrint.faxdata);
                report.getProperties().put("faxData", faxProp);
            }

            // The print controller is created only after the report is fully configured; the order
            // of these steps matters only in that the report is added last.
            final XEncounter e = faxPrint.enc.x();
            final IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(e);
            ctrl.setNip(faxPrint.nip);
            ctrl.getSelection().add(report);
            return ServerResponses.print(ctrl);
        }
        return ServerResponses.ErrorReturnObject(Messages.getString("NOTHING_TO_PRINT"));
    }

    /**
     * Payload of the "o" entry for the print endpoints. nip is handed to each print controller. A
     * null faxdata means print rather than fax. pageWithItems is an optional grouping of
     * prescription and device ids.
     */
    public class EncounterFaxPrint {
        public CEncounter enc;
        public String nip;
        public FaxData faxdata;
        public ArrayList<RxDevicePrint> pageWithItems;
    }

    /**
     * Takes raw image bytes from "image_data" and prepares them as a scanned document of the
     * posted encounter. A body without image bytes is rejected by throwing an exception, which the
     * route layer receives.
     */
    private ReturnObject encounterAddImage(IServerRequest req) throws Exception {

        final CUidObject postBody = req.getPostBody(CUidObject.class);
        final CEncounter enc = postBody.getObject(CEncounter.class);
        final XEncounter e = enc.x();
        byte[] picture = postBody.get("image_data", byte[].class);
        // When "image_name" is absent, the name is "IMG" followed by the current time in
        // milliseconds. Example: "IMG" + 1700000000000 gives "IMG1700000000000".
        String docName = postBody.get2("image_name", () -> "IMG" + System.currentTimeMillis(), String.class);
        if (picture != null) {
            CEncounter.Docs xdoc = new CEncounter.Docs();
            // The professional link is attributed to the encounter's professional, dated now,
            // already marked SEEN, and flagged new and tagged.
            XPatientImageProfessionnal xpip = new XPatientImageProfessionnal();
            xpip.setProfessionnal(e.getProfessionnal());
            xpip.setDateAssigned(Calendar.getInstance().getTimeInMillis());
            xpip.setStatus(EnumSet.of(XPatientImageProfessionnalStatus.SEEN));
            xpip.setNew();
            xpip.setTag();

            // The image record is dated today, hyphen-formatted, with the scan time set to now,
            // result type SO and the status "STATUS_NEW".
            CPatientImage patientImage = new CPatientImage();
            patientImage.picture = picture;
            patientImage.patient = new CPatient(e.getPatient());
            patientImage.date = LocalDate.today().formatHyphen();
            patientImage.datetimeScanned = System.currentTimeMillis();
            patientImage.name = docName;
            patientImage.result = XPatientImageResultType.SO;
            patientImage.profs.add(new CPatientImageProfessionnal(xpip));
            patientImage.modificationStatus = "STATUS_NEW";
            patientImage.setTag();

            // The document entry is dated with today's date in UTC milliseconds and typed as SCAN
            // before it is added to the encounter's document list.
            xdoc.entryDate = LocalDate.today().toTimeInMillisUTC();
            xdoc.atype = XDocumentType.SCAN.getValue();
            xdoc.modificationStatus = "STATUS_NEW";
            xdoc.setTag();
            enc.addToLst(xdoc);
            return ServerResponses.OKReturnObject();
        } else {
            throw new Exception("Adding file failed. No image in body");
        }

    }

    /**
     * The posted BillingsPrint is used twice: as the target of the print controller and, wrapped,
     * as the "billingsPrint" report property.
     */
    private ReturnObject billingPrint(IServerRequest req) throws Exception {
        final BillingsPrint billingPrint = req.getPostBody(CUidObject.class).getObject(BillingsPrint.class);
        final IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(billingPrint);
        final LightweightReport lightweightReport = new LightweightReport("billing_encounter", "Facturation", PrintMode.ACTUAL_SIZE);
        // destination 1 selects PDF output; any other value, including 0, selects CSV.
        lightweightReport.getProperties().put(new OutputProperty(billingPrint.destination == 1 ? "pdf" : "csv"));
        // When faxdata is present, the site id is taken from the context site and the document
        // name is fixed to "FACT/BILL".
        final BillingsPrintProperty printProperty = new BillingsPrintProperty("billingsPrint", billingPrint);
        lightweightReport.getProperties().put("billingsPrint", printProperty);
        FaxDataProperty faxProp = null;
        if (billingPrint.faxdata != null) {
            billingPrint.faxdata.idSite = Application.get().getSitePluginController().getContextSite().getId();
            billingPrint.faxdata.docName = "FACT/BILL";
            faxProp = new FaxDataProperty("faxData", billingPrint.faxdata);
            lightweightReport.getProperties().put("faxData", faxProp);
        }

        ctrl.getSelection().add(lightweightReport);
        return ServerResponses.print(ctrl);
    }

    /**
     * Hands the encounter to the desktop print dialog and answers OK at once, without waiting for
     * what the user does in the dialog.
     */
    private ReturnObject encounterPrint(IServerRequest req) {
        final CEncounter enc = req.getPostBody(CUidObject.class).getObject(CEncounter.class);
        final XEncounter e = enc.x();
        Application.get().getApplicationUiPlugin().openEncounterPrintDialog(e);
        return ServerResponses.OKReturnObject();
    }

    /**
     * Without idPt the answer is an error. A patient with no stored summary gets an empty CSummary
     * rather than an error. Otherwise the summary is mapped for display and stripped of plans that
     * belong to other users.
     */
    private ActionResult summary(IServerRequest req) {
        if (req.hasQueryParam("idPt")) {
            final int id = req.getQueryParam("idPt", Integer.class);
            // The getQueryParam result is unboxed into an int, so idPt is expected to parse to a
            // number.
            final CSummary x = encounterAccessor.findCSummaryByPatient(id);
            if (x != null) {
                final CSummary.CSummaryMapArg arg = new CSummary.CSummaryMapArg();
                // The drug name format comes from the session user's preferences, falling back to
                // commercial and generic names.
                arg.drugNameFormat = getDrugNameFormat();
                // Professional ids are resolved to "Name (Code)". A null id or an unknown
                // professional shows "-", unlike getProfName, which returns null.
                arg.profNameResolver = new ProviderAR<Integer, String>() {
                    @Override
                    public String get(Integer idProf) {
                        if (idProf != null) {
                            final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(idProf);
                            if (prof != null) {
                                return String.format("%s (%s)", prof.getName(), prof.getCode());
                            }
                        }
                        return "-";
                    }
                };
                x.map(arg);
                final Integer sessionIdUser = Application.get().getGlobalInstances().getSessionIdUser();
                List<CSummary.Plan> lstPrivatePlan = new ArrayList<>();
                // A plan is removed when it is anchored to a user other than the session user;
                // plans with no anchor stay. Example: with session user 7, plans anchored to 9 are
                // removed, while plans anchored to 7 or to null remain. Plans are collected first
                // and removed afterwards, so the list is never changed while it is being iterated.
                for (CSummary.Plan p : x.getLstPlan()) {
                    if (p.getIdUserAnchor() != null && !sessionIdUser.equals(p.getIdUserAnchor())) {
                        lstPrivatePlan.add(p);
                    }
                }
                if (!lstPrivatePlan.isEmpty()) {
                    x.getLstPlan().removeAll(lstPrivatePlan);
                }
                return ServerResponses.toJsonActionResult(x);
            } else {
                // An empty CSummary keeps the client's response shape the same as for a patient
                // who has a summary.
                return ServerResponses.toJsonActionResult(new CSummary());
            }
        }
        return ServerResponses.ERROR("Invalid arguments. Missing required parameters.");
    }

    /**
     * Builds two maps of the patient's inactive prescriptions, grouped under a display key. The
     * first has every kept prescription; the second has only those stopped for an allergy or with
     * a stop reason. Both are returned as a two-element JSON array. Any exception during the build
     * is logged, and whatever had been collected is still returned. Without idPt an error is
     * returned.
     */
    private ActionResult searchInactiveRx(IServerRequest req) {
        Map<String, List<CEncounter.Prescription>> mapRx = new HashMap<>(0);
        Map<String, List<CEncounter.Prescription>> mapRxWithReason = new HashMap<>(0);
        if (req.hasQueryParam("idPt")) {
            final Integer patientId = req.getRequiredQueryParam("idPt", Integer.class);
            try {
                List<CEncounter.Prescription> lstRx = new ArrayList<>(0);
                final ReturnObject prescriptionByPatient = encounterAccessor.searchPrescriptionByPatient(patientId);
                // The result is used only if its status is OK and its object is a list; otherwise
                // both maps stay empty.
                if (prescriptionByPatient != null && prescriptionByPatient.getStatus().isOK() && prescriptionByPatient.getObj() != null && prescriptionByPatient.getObj() instanceof List) {
                    final List<XPrescription> rx = (List<XPrescription>) prescriptionByPatient.getObj();
                    for (XPrescription x : rx) {
                        // Only prescriptions with a strength and not active now are considered.
                        if (x.getStrength() != null && x.isActiveNow() == false) {
                            lstRx.add(new CEncounter.Prescription(x));
                        }
                    }
                    new ArrayList<>(0);
                    // Sort order: lowercased base drug name, then base name followed by commercial
                    // name, then start date, then end date when the first prescription has one.
                    // This order places prescriptions of the same drug next to each other, which
                    // the duplicate check below depends on.
                    Collections.sort(lstRx, new Comparator<CEncounter.Prescription>() {
                        public int compare(CEncounter.Prescription o1, CEncounter.Prescription o2) {
                            final String generic1 = o1.getBaseDrugName() == null ? "" : o1.getBaseDrugName().toLowerCase();
                            final String generic2 = o2.getBaseDrugName() == null ? "" : o2.getBaseDrugName().toLowerCase();
                            final String commercial1 = o1.getName() == null ? "" : o1.getName().toLowerCase();
                            final String commercial2 = o2.getName() == null ? "" : o2.getName().toLowerCase();
                            int i = generic1.compareTo(generic2);
                            if (i == 0) {
                                i = (generic1 + commercial1).compareTo(generic2 + commercial2);
                            }
                            if (i == 0) {
                                i = o1.getStartDate().compareTo(o2.getStartDate());
                            }
                            if (i == 0 && o1.getEndDate() != null) {
                                i = o1.getEndDate().compareTo(o2.getEndDate());
                            }
                            return i;
                        }
                    });
                    CEncounter.Prescription lastPrescr = null;
                    String lastKey = null;
                    String lastForcePoso = null;
                    for (CEncounter.Prescription p : lstRx) {
                        final String gen = p.getBaseDrugName() == null ? "" : p.getBaseDrugName().trim().toLowerCase();
                        final String com = p.getName() == null ? "" : p.getName().trim().toLowerCase();
                        // Display key: the trimmed, lowercased base name, then " / " and the
                        // commercial name when there is one, with the first character uppercased.
                        // Example: base "ABC" and name "Xyz" give "Abc / xyz"; with no commercial
                        // name the key is "Abc".
                        String k = gen + (com.length() > 0 ? " / " + com : "");
                        k = k.substring(0, 1).toUpperCase() + k.substring(1);
                        // Only compared with the directly preceding kept prescription, which is
                        // why the sort above must group identical keys together.
                        if (k.equals(lastKey)) {
                            // Same key, same strength and posology text, and the same non-null
                            // stop date as the previous kept entry: this prescription is a repeat
                            // and is left out of both maps.
                            if ((p.getStrength() + p.getPosology()).equals(lastForcePoso) && lastPrescr != null && p.getStopDateSD() != null && p.getStopDateSD().equals(lastPrescr.getStopDateSD())) {
                                continue;
                            } else if (p.getStartDateSD().equals(p.getStopDateSD())) {
                                p.setStartDate(null);
                                p.setEndDate(null);
                                p.setStartDateSD(null);
                                p.setEndDateSD(null);
                            }
                        }
                        List<CEncounter.Prescription> l;
                        if (mapRx.containsKey(k)) {
                            l = mapRx.get(k);
                        } else {
                            l = new ArrayList<>();
                            mapRx.put(k, l);
                        }
                        List<CEncounter.Prescription> lWithReason;
                        if (mapRxWithReason.containsKey(k)) {
                            lWithReason = mapRxWithReason.get(k);
                        } else {
                            lWithReason = new ArrayList<>();
                            mapRxWithReason.put(k, lWithReason);
                        }
                        // Goes in the reason map if its allergy value is above 0 or it has a
                        // non-empty stop reason.
                        if ((p.getAllergy() != null && p.getAllergy() > 0) || (StringUtils.isNotEmpty(p.getStopReason()))) {
                            lWithReason.add(p);
                        }
                        l.add(p);
                        lastPrescr = p;
                        lastKey = k;
                        lastForcePoso = p.getStrength() + p.getPosology();
                    }
                    // Keys were added to the reason map for every prescription, so keys whose list
                    // stayed empty are removed here. They are gathered first so the map is not
                    // changed while its entries are iterated.
                    List<String> toRemove = new ArrayList<>();
                    Set<Map.Entry<String, List<CEncounter.Prescription>>> entrySet = mapRxWithReason.entrySet();
                    for (Map.Entry<String, List<CEncounter.Prescription>> e : entrySet) {
                        if (e.getValue().isEmpty()) {
                            toRemove.add(e.getKey());
                        }
                    }
                    for (String k : toRemove) {
                        mapRxWithReason.remove(k);
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error", e);
            }
            return ServerResponses.toJsonActionResult(new Object[] { mapRx, mapRxWithReason });
        }
        return ServerResponses.ERROR("Invalid arguments. Missing required parameters.");
    }

    /**
     * Returns the whole ReturnObject as JSON. A null object gets a warning status saying there is
     * no result; otherwise the favorites are converted to CFavPrescription for the client.
     */
    private ActionResult favPrescription(IServerRequest req) {
        if (req.hasQueryParam("idProf")) {
            final Integer id = req.getQueryParam("idProf", Integer.class);
            final ReturnObject res = encounterAccessor.findFavPrescription(id);
            if (res.getObj() == null) {
                res.setStatus(ServerResponses.WarningMultiStatus("favPrescription: Aucun résultat."));
            } else {
                final List<XFavPrescription> prescriptions = (List<XFavPrescription>) res.getObj();
                final List<CFavPrescription> cPrescr = new ArrayList<>(prescriptions.size());
                for (XFavPrescription x : prescriptions) {
                    cPrescr.add(new CFavPrescription(x));
                }
                res.setObj(cPrescr);
            }
            return ServerResponses.toJsonActionResult(res);
        }
        return ServerResponses.ERROR("Invalid arguments. Missing required parameters.");
    }

    /**
     * The code arrives Base64 encoded and defaults to blank; "class" names the classification
     * searched. The accessor result is returned as it is, whatever its object.
     */
    private ReturnObject findDxCodeByCode(IServerRequest req) {
        final String classification = req.getQueryParam("class");
        final String code = req.getQueryParam("code", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();

        final ReturnObject res = encounterAccessor.findCodeByCode(code, classification);
        if (res.getObj() == null) {
        }
        return res;
    }

    /**
     * The free-text query is Base64 decoded, defaulting to blank, and "code" selects the kind of
     * code searched.
     */
    private ReturnObject searchDx(IServerRequest req) {
        final String q = req.getQueryParam("q", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();
        final String codeType = req.getQueryParam("code");

        final ReturnObject res = encounterAccessor.findCode(q, codeType);
        return res;
    }

    /**
     * Lists strengths for the decoded ingredient "q", narrowed by the decoded commercial name "n";
     * both default to blank.
     */
    private ActionResult searchRxForce(IServerRequest req) {
        final String q = req.getQueryParam("q", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();
        final String commercialName = req.getQueryParam("n", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();
        final Vector<Map<String, Object>> res = rxDrugRef.listTeneursForIngredient(q, commercialName);
        return ServerResponses.toJsonActionResult(res);
    }

    /**
     * "types" is a comma-separated list of SEARCH_ELEMENT_TYPECODE constant names. Without it, an
     * empty set is passed to the search. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private ActionResult searchAllergy(IServerRequest req) {
        final HashSet<SEARCH_ELEMENT_TYPECODE> searchInTypes = new HashSet<>();
        final String q = req.getQueryParam("q", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();
        final String types = req.getQueryParam("types");
        if (types != null) {
            final String[] st = types.split(",");
            for (String typecode : st) {
                searchInTypes.add(SEARCH_ELEMENT_TYPECODE.valueOf(typecode));
            }
        }
        final List<RxElement> allergies = rxDrugRef.searchElements(q, searchInTypes);

        return ServerResponses.toJsonActionResult(allergies);
    }

    /**
     * Returns the labels of an enum-like class loaded by name. enumType "true" returns the plain
     * list. Otherwise the list is built the other way, its "className" entry is dropped, and
     * XLifeHabitType gets a nested form.
     */
    private ActionResult enumList(IServerRequest req) throws ClassNotFoundException {
        final String className = req.getQueryParam("className");
        final String enumType = req.getQueryParam("enumType");
        Class clazz;
        // That exact class name is mapped straight to XPatientStatus instead of being loaded
        // through Class.forName.
        if (className.equals("ca.ralvivio.ofys.data.middle.dataobjects.Messages.XPatientStatus")) {
            clazz = XPatientStatus.class;
        } else {
            clazz = Class.forName(className);
        }

        // This branch returns the list from getEnumList(clazz, false) without removing any entry.
        if (enumType != null && enumType.equals("true")) {
            final Map<String, String> enumList = Utils.getEnumList(clazz, false);
            return ServerResponses.toJsonActionResult(enumList);
        }

        // The list built with true carries a "className" entry, which is removed before anything
        // is sent.
        Map<String, String> enumList = Utils.getEnumList(clazz, true);
        enumList.remove("className");

        // For life habit types each numeric key becomes "key~label", mapped to the habit's
        // frequencies: frequency value as text to the frequency's label for that habit type.
        // Example: entry "3" to "Label" gives key "3~Label", holding one entry per
        // XLifeHabitFrequency. Non-numeric keys are skipped.
        if (XLifeHabitType.class.equals(clazz)) {
            Map<String, Map<String, String>> mapHabs = new HashMap<String, Map<String, String>>(enumList.size());
            for (Map.Entry<String, String> el : enumList.entrySet()) {
                Map<String, String> m1 = new HashMap<String, String>();
                if (NumberUtils.isNumber(el.getKey())) {
                    final XLifeHabitType t = XLifeHabitType.from(Integer.parseInt(el.getKey()));

                    for (XLifeHabitFrequency lh : XLifeHabitFrequency.values()) {
                        final String no = lh.getValue() + "";
                        final String name = lh.toString(t);
                        m1.put(no, name);
                    }
                    mapHabs.put(el.getKey() + "~" + el.getValue(), m1);
                }
            }
            return ServerResponses.toJsonActionResult(mapHabs);
        } else {
            return ServerResponses.toJsonActionResult(enumList);
        }
    }

    /**
     * className is required and is loaded with Class.forName. An unknown name throws
     * ClassNotFoundException, which reaches the route layer.
     */
    private ActionResult enumListObj(IServerRequest req) throws ClassNotFoundException {
        final String className = req.getRequiredQueryParam("className");
        final Class clazz = Class.forName(className);
        Map<String, CEnumWithValue> enumList = Utils.getEnumListObj(clazz);
        enumList.remove("className");
        return ServerResponses.toJsonActionResult(enumList);
    }

    /**
     * The POST body maps a client alias to a class name. Each class is loaded and listed like
     * enumListObj, and the result is keyed by the same alias. One unknown class name fails the
     * whole request with ClassNotFoundException.
     */
    private ActionResult allEnumListObj(IServerRequest req) throws ClassNotFoundException {
        final Map<String, String> enums = req.getPostBody(HashMap.class);
        System.out.println(enums);
        final Map<String, Map> res = new HashMap<>();
        for (String enumName : enums.keySet()) {
            final Class clazz = Class.forName(enums.get(enumName));
            Map<String, CEnumWithValue> enumList = Utils.getEnumListObj(clazz);
            enumList.remove("className");
            res.put(enumName, enumList);
        }
        return ServerResponses.toJsonActionResult(res);
    }

    /**
     * Saves a summary plan and returns the saved plan converted back to the client model. A body
     * that is not valid JSON gives a save-format error; other exceptions go to the route layer.
     */
    private ActionResult planPost(IServerRequest req) {
        CUidObject cuidObject = null;
        try {
            cuidObject = req.getPostBody(CUidObject.class);
            final CSummary.Plan plan = cuidObject.getObject(CSummary.Plan.class);
            // The plan refers to its patient through a stub XPatient holding only the anchor id:
            // every sub-list and attached record is nulled, and the stub is marked neutral. It
            // must be attached as patientTemp before the XPlan is constructed from the plan.
            final XPatient pt = new XPatient();
            pt.setId(plan.getIdPatientAnchor());
            pt.setDecorators(null);
            pt.setLstPatientProfessionnal(null);
            pt.setPatientIdentifier(null);
            pt.setB2bInformation(null);
            pt.setLstPatientAlerts(null);
            pt.setConsentement(null);
            pt.setLstContactInformation(null);
            pt.setLstAddress(null);
            pt.setLstSites(null);
            pt.allIds = null;
            pt.setNeutral();
            plan.patientTemp = pt;
            XPlan x = new XPlan(plan);

            // The accessor returns the saved XPlan, which replaces the local one before
            // conversion.
            x = encounterAccessor.savePlan(x);
            final CSummary.Plan savedPlan = new CSummary.Plan(x);
            return ServerResponses.toJsonActionResult(savedPlan);
        } catch (JsonSyntaxException e) {
            return ServerResponses.toJsonActionResult(ServerResponses.ERROR("Erreur de sauvegarde. Format de sauvegarde invalide"));
        }
    }

    /**
     * Saves importance values for a batch of summary items that all belong to one patient and one
     * list.
     */
    private ReturnObject importancePost(IServerRequest req) {
        CImportance[] imps = req.getPostBody(CUidObject.class).getObject(CImportance[].class);
        String type = "";
        Integer idPatient = null;
        // type and patient are taken from the first entry only
        for (CImportance ci : imps) {
            idPatient = ci.idPatient;
            // Client list names are mapped to stored types: "lstIntervention" to
            // "encounter.intervention", and both "lstDx" and "lstProb" to "encounter.diagnostic".
            // Any other name leaves the type as an empty string. An empty array leaves the type
            // empty and idPatient null, and the save is still called.
            switch (ci.type) {
            case "lstIntervention":
                type = "encounter.intervention";
                break;
            case "lstDx":
            case "lstProb":
                type = "encounter.diagnostic";
                break;
            default:
                break;
            }
            break;
        }

        // Two parallel arrays in posted order. Example: [{id 4, importance 1}, {id 9, importance
        // 2}] gives ids [4, 9] and importance [1, 2].
        Integer[] ids = new Integer[imps.length];
        Integer[] imp = new Integer[imps.length];
        int i = 0;
        for (CImportance ci : imps) {
            ids[i] = ci.id;
            imp[i] = ci.importance;
            ++i;
        }
        final ReturnObject ro = encounterAccessor.saveImportance(type, ids, imp, idPatient);
        return ro;
    }

    /**
     * Saves the posted summary as a MODIF_SOMM modification request and returns the same posted
     * summary, updated with what was saved. No ReturnObject at all aborts with an unknown-error
     * AbortException. A ReturnObject without a saved request is logged and returned as an error.
     */
    private ReturnObject summaryPost(IServerRequest req) throws Exception {
        final CSummary sum = req.getPostBody(CUidObject.class).getObject(CSummary.class);
        // The summary is always saved under the current context site, whatever site the client
        // sent.
        sum.setIdSite(Application.get().getSitePluginController().getContextSite().getId());
        final XEncounterModificationRequest x = new XEncounterModificationRequest(sum, XEncounterType.MODIF_SOMM);
        final ReturnObject ro = encounterAccessor.save(x);
        if (ro == null) {
            throw new AbortException("Erreur inconnue lors de la sauvegarde.");
        } else {
            final XEncounterModificationRequest savedEncModReq = (XEncounterModificationRequest) ro.getObj();
            if (savedEncModReq != null) {
                final CSummary savedC = new CSummary(savedEncModReq);
                // The saved objects are merged back into the posted summary, which becomes the
                // response object, so the client keeps its own structure.
                sum.replaceSavedObjectsInSource(savedC);
                ro.setObj(sum);
                return ro;
            } else {
                logger.log(Level.SEVERE, "Sauvegarde du sommaire a échoué XEncounterModificationRequest de retour est null");
                return ServerResponses.ErrorReturnObject("XEncounterModificationRequest de retour est null");
            }
        }
    }

    /**
     * Same save path as summaryPost; only the request type differs (IMP_RX), along with the
     * messages.
     */
    private ReturnObject summaryImportDsqPost(IServerRequest req) throws Exception {
        final CSummary sum = req.getPostBody(CUidObject.class).getObject(CSummary.class);
        sum.setIdSite(Application.get().getSitePluginController().getContextSite().getId());
        final XEncounterModificationRequest x = new XEncounterModificationRequest(sum, XEncounterType.IMP_RX);
        final ReturnObject ro = encounterAccessor.save(x);
        if (ro == null) {
            throw new AbortException("Erreur inconnue lors de la sauvegarde.");
        } else {
            final XEncounterModificationRequest savedEncModReq = (XEncounterModificationRequest) ro.getObj();
            if (savedEncModReq != null) {
                final CSummary savedC = new CSummary(savedEncModReq);
                sum.replaceSavedObjectsInSource(savedC);
                ro.setObj(sum);
                return ro;
            } else {
                logger.log(Level.SEVERE, "Sauvegarde du sommaire Import DSQ a échoué XEncounterModificationRequest de retour est null");
                return ServerResponses.ErrorReturnObject("XEncounterModificationRequest de retour est null");
            }
        }
    }

    /**
     * Decides whether the posted encounter needs saving, attributes it to the session professional
     * and context site, sets note ownership, saves it, starts the DSQ prescription export and
     * returns the posted encounter refreshed with saved data. A save whose status does not allow
     * proceeding is logged at INFO, and the accessor's ReturnObject is returned with its status.
     */
    private ReturnObject encounterPost(IServerRequest req) throws Exception {
        ReturnObject ro = null;
        final CUidObject cUidObject = req.getPostBody(CUidObject.class);
        try {
            final CEncounterRequest encReq = cUidObject.getObject(CEncounterRequest.class);
            final CEncounter enc = encReq.encounter;
            // The encounter starts as neutral, and each check below may raise it to updated. Only
            // changes detected here, or in the notes, mark it.
            enc.modificationStatus = ModificationStatus.STATUS_NEUTRAL.name();
            // A numeric encounter type whose enum text differs from the posted type label counts
            // as a change.
            if (enc.getEncounterType() != null && XEncounterType.from(enc.getEncounterType()).toString().equals(enc.getEncounterTypeS()) == false) {
                enc.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
            }
            final XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
            long now = DateUtil.now();
            // When another professional saves the encounter, it becomes theirs and its datetime
            // becomes now. With no session professional, the encounter keeps its professional.
            final boolean newProf = (professionnal != null && professionnal.getId().equals(enc.getProfessionnal()) == false);
            if (newProf) {
                enc.setProfessionnal(professionnal.getId());
                enc.setDatetime(now);
                enc.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
            }
            // A different context site moves the encounter to that site and also resets its
            // datetime to now.
            final XSite site = Application.get().getSitePluginController().getContextSite();
            if (site != null && site.getId().equals(enc.getSite()) == false) {
                enc.setSite(site.getId());
                enc.setDatetime(now);
                enc.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
            }
            // A new encounter with no other change is still marked updated and dated now, so it is
            // saved.
            if (enc.getId() == null && enc.modificationStatus.equals(ModificationStatus.STATUS_NEUTRAL.name())) {
                enc.setDatetime(now);
                enc.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
            }
            // Notes flagged private get the session user as anchor if they have none; non-private
            // notes lose any anchor. Each change marks only that note as updated. findEncounter
            // later uses this anchor to mask notes of other users.
            if (enc.getLstNote() != null) {
                final Integer sessionIdUser = Application.get().getGlobalInstances().getSessionIdUser();
                for (CEncounter.EncounterNote p : enc.getLstNote()) {
                    if (Boolean.TRUE.equals(p.isPrivate)) {
                        if (p.getIdUserAnchor() == null) {
                            p.setIdUserAnchor(sessionIdUser);
                            p.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
                        }
                    } else {
                        if (p.getIdUserAnchor() != null) {
                            p.setIdUserAnchor(null);
                            p.modificationStatus = ModificationStatus.STATUS_UPDATED.name();
                        }
                    }
                }
            }
            // Wraps the encounter without an explicit type, unlike the summary saves.
            final XEncounterModificationRequest x = new XEncounterModificationRequest(enc);
            ro = encounterAccessor.save(x);
            if (ro == null) {
                throw new Exception("Erreur inconnue lors de la sauvegarde.");
            }
            // Throwing StatusException here skips the post-save steps; the catch below then
            // returns ro with the failing status.
            if (!ro.getStatus().isOkToProceed()) {
                throw new StatusException(ro.getStatus());
            }
            final XEncounterModificationRequest savedEncModReq = (XEncounterModificationRequest) ro.getObj();
            if (savedEncModReq != null) {
                // The patient anchor of the posted encounter is copied into both the saved request
                // and its encounter before they are used for export and conversion.
                savedEncModReq.setIdPatient(enc.getIdPatientAnchor());
                savedEncModReq.getEncounter().idPatient = enc.getIdPatientAnchor();
                try {
                    // export the saved prescriptions to DSQ in the background
                    final IWebSocketChannel wsChannel = WebApplication.get().getWebSocketDelegate().get(new WebSocketFilterByRequest(req));
                    dsqController.exportPrescriptionsAsync(savedEncModReq, wsChannel);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed to export encounter prescription to dsq async ", e);
                    ro.getStatus().add(new Status(IStatus.Severity.WARNING, "Export prescription dsq échoué"));
                }
                final CEncounter savedC = new CEncounter(savedEncModReq);
                // When ownership changed, a professional history entry is added with the saved
                // datetime in both raw and formatted form and the professional's "Name (Code)".
                if (newProf) {
                    final CEncounter.Profs prof = new CEncounter.Profs();
                    prof.idProfessionnalAnchor = professionnal.getId();
                    prof.entryDate = savedC.getDatetime();
                    prof.entryDateS = CEncounter.getStringDateTimeFromLong(savedC.getDatetime());
                    prof.profNom = getProfName(prof.idProfessionnalAnchor);
                    enc.getLstProf().add(prof);
                }
                // The posted encounter is reinitialised from the saved one, and then saved
                // sub-objects replace their counterparts. The posted object is what goes back to
                // the client.
                enc.init(savedEncModReq.getEncounter());
                enc.replaceSavedObjectsInSource(savedC);
                return ServerResponses.OKReturnObject(enc);
            } else {
                logger.log(Level.SEVERE, "Sauvegarde de la rencontre échoué XEncounterModificationRequest de retour est null");
                return ServerResponses.ErrorReturnObject("XEncounterModificationRequest de retour est null");
            }
        } catch (StatusException e) {
            logger.log(Level.INFO, "Encounter save error", e);
        }
        return ro;
    }

    /**
     * All five parameters are optional and passed to the accessor as they are. An OK status gives
     * SUCCESS; otherwise the status message becomes the error.
     */
    private ActionResult encounterSaveFactType(IServerRequest req) {
        final Integer idEncAnc = req.getQueryParam("idEncAnc", Integer.class);
        final Integer idProf = req.getQueryParam("idProf", Integer.class);
        final Integer idPat = req.getQueryParam("idPat", Integer.class);
        final Integer idFactType = req.getQueryParam("idFactType", Integer.class);
        final String factUid = req.getQueryParam("factUid", String.class);
        ReturnObject saveFactType = encounterAccessor.saveFactType(idEncAnc, idProf, idPat, idFactType, factUid);
        if (saveFactType.getStatus().isOK()) {
            return ServerResponses.SUCCESS();
        } else {
            return ServerResponses.ERROR(saveFactType.getStatus().getMessage());
        }
    }

    /**
     * Returns renal dosing advice as HTML text for one drug and patient profile. It returns an
     * empty string when no DIN is posted, when nothing is found or when any step throws, in which
     * case the error is logged with the request's debug info.
     */
    private ActionResult getRenalDosing(IServerRequest req) {
        String renalDosingHtml = "";
        try {
            final DataForRenalDosing data = req.getPostBody(CUidObject.class).getObject(DataForRenalDosing.class);
            if (data.din != null) {
                final String rxName = data.rxName;
                final int din = data.din;
                final Boolean isBlack = Boolean.TRUE.equals(data.isBlack);
                // Missing values get defaults: unknown sex, age 0, weight 0.0, creatinine 0.0, and
                // isBlack false when null.
                final String sex = data.sex != null ? data.sex : XPerson.Gender.INCONNU.id;
                final int age = data.age == null ? 0 : data.age;
                final double weight = data.weight == null ? 0.0 : data.weight;
                final double creatinine = data.creatinine == null ? 0.0 : data.creatinine;
                final String lang = LocaleProvider.getLocale().getLanguage();

                // Diagnoses with a CIM10 code are joined as "code;lang", separated by "~".
                // Example: codes N18 and E11 with language fr give "N18;fr~E11;fr". Diagnoses
                // without a code are skipped.
                String dxCim10 = "";
                if (data.lstDx != null) {
                    for (CEncounter.Dx xdx : data.lstDx) {
                        if (xdx.cim10Code != null) {
                            dxCim10 = (dxCim10.length() > 0 ? dxCim10 + "~" : "") + xdx.cim10Code + ";" + lang;
                        }
                    }
                }
                // The DIN is sent with the language suffix, for example "123;fr".
                final List<Map<Integer, Object>> list = rxDrugRef.getRenalDosingInformation(din + ";" + lang, age, sex, isBlack, weight, creatinine, dxCim10);
                if (list != null) {
                    // Each returned map is decoded and the result overwrites renalDosingHtml, so
                    // when several maps are returned only the last one's HTML is sent.
                    for (Map<Integer, Object> map : list) {
                        byte[] bb = (byte[]) map.get("html");
                        final String html = new String(bb, UTF8_CHARSET);
                        // Only the first "[RX_NAME]" placeholder gets the drug name. Every U+FFFD
                        // replacement character left by decoding becomes "é".
                        renalDosingHtml = StringUtils.replaceOnce(html, "[RX_NAME]", rxName).replaceAll("\uFFFD", "é");
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error getting renal dosing. " + req.printDebugInfo(), e);
        }
        return ServerResponses.toJsonActionResult(renalDosingHtml);
    }

    /**
     * Finds which recorded allergies and intolerances are warned against for the posted
     * prescription's drug. The response holds the allergies in cause and those that could not be
     * matched to any drug reference. Any exception is logged and answered with an empty JSON
     * string instead.
     */
    private ActionResult analyseAllergies(IServerRequest req) {
        try {
            final DataForRxAllergies data = req.getPostBody(CUidObject.class).getObject(DataForRxAllergies.class);
            List<String> atcs = new ArrayList<>();
            // ATC codes come only from the prescription's DIN. A prescription without a DIN gives
            // no ATCs, so the analysis is skipped and both lists come back empty.
            if (data.prescription != null && data.prescription.getDin() != null) {
                atcs = rxDrugRef.getAtcsFromDins(Arrays.asList(data.prescription.getDin().toString()));
            }
            logger.fine("atcs = " + atcs);
            List<CEncounter.Allergies> inCauseAllergies = new ArrayList<>();
            List<CEncounter.Allergies> allergiesNotFound = new ArrayList<>();
            if (atcs.size() > 0) {
                List<CEncounter.Allergies> allergies = data.lstAllergies;
                // Allergies and intolerances are analysed together as one XAllergy list, allergies
                // first.
                final ArrayList<XAllergy> allergiesCopy = new ArrayList<>(allergies.size());
                for (CEncounter.Allergies a : allergies) {
                    allergiesCopy.add(a.x());
                }
                List<CEncounter.Intolerances> intolerances = data.lstIntolerances;
                for (CEncounter.Intolerances a : intolerances) {
                    allergiesCopy.add(a.x());
                }
                final List<RxElement> rxElements = new ArrayList<>(allergiesCopy.size());
                final Map<RxElement, List<XAllergy>> mapRxElementAllergy = new HashMap<>();
                // Each allergy is sorted into one of three groups: identified by DIN, identified
                // by drug reference id, type and description, or not identifiable. The iterator
                // removes every entry it visits, so the copy is consumed as it is analysed.
                for (Iterator<XAllergy> iterator = allergiesCopy.iterator(); iterator.hasNext();) {
                    XAllergy allergie = iterator.next();
                    // A DIN allergy becomes an RxElement keyed by the DIN text; a missing
                    // description type uses the default shown. Its ATC is the first one found for
                    // that DIN.
                    if (allergie.getDin() != null) {
                        final RxElement rxElement = new RxElement(allergie.getDin().toString(), allergie.getDrugrefDescType() == null ? new Integer(13) : allergie.getDrugrefDescType().id, allergie.getDrugrefDesc());
                        rxElement.din = allergie.getDin();
                        List<XAllergy> list = mapRxElementAllergy.get(rxElement);
                        final List<String> atcsFromDins = rxDrugRef.getAtcsFromDins(Arrays.asList(allergie.getDin().toString()));
                        // A new element enters the map only when an ATC was found for its DIN.
                        // Without one, its list is local and never stored, so that allergy can
                        // never be reported as in cause. An element already in the map gets the
                        // allergy appended to its existing list.
                        if (list == null) {
                            list = new ArrayList<>();
                            if (atcsFromDins != null && atcsFromDins.isEmpty() == false) {
                                rxElement.atc = atcsFromDins.get(0);
                                mapRxElementAllergy.put(rxElement, list);
                            }
                        }
                        list.add(allergie);
                        rxElements.add(rxElement);
                        iterator.remove();
                    } else if (allergie.getDrugrefId() != null && allergie.getDrugrefDescType() != null && allergie.getDrugrefDesc() != null) {
                        final RxElement rxElement = new RxElement(allergie.getDrugrefId(), allergie.getDrugrefDescType().id, allergie.getDrugrefDesc());
                        List<XAllergy> list = mapRxElementAllergy.get(rxElement);
                        if (list == null) {
                            list = new ArrayList<>();
                            mapRxElementAllergy.put(rxElement, list);
                        }
                        list.add(allergie);
                        rxElements.add(rxElement);
                        iterator.remove();
                    } else {
                        CEncounter.Allergies alg = new CEncounter.Allergies();
                        alg.convertc(allergie);
                        allergiesNotFound.add(alg);
                        iterator.remove();
                    }
                }

                final Set<String> inCauseDrugrefIds = new HashSet<>();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(new JoinList("\n^^*", rxElements).toString());
                }
                // For each ATC of the prescribed drug, the "warnings" lists of every returned map
                // are merged into one set of drug reference ids, so an id warned by several ATCs
                // counts once.
                if (rxElements.size() > 0) {
                    for (String atc : atcs) {
                        final List<Map<String, Object>> list = rxDrugRef.getAllergyWarnings(atc, rxElements);
                        for (Map<String, Object> map : list) {
                            inCauseDrugrefIds.addAll((List<String>) map.get("warnings"));
                        }
                    }
                }

                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("$$" + new JoinList("\n$$", inCauseDrugrefIds));
                }
                // Each warned id is looked up with an element built from the id alone, so it finds
                // the allergies stored above only when RxElement equality depends on that id.
                for (String drugRefId : inCauseDrugrefIds) {
                    final RxElement rxElement = new RxElement(drugRefId, null, null);
                    List<XAllergy> list = mapRxElementAllergy.get(rxElement);
                    if (list != null) {
                        for (XAllergy x : list) {
                            CEncounter.Allergies alg = new CEncounter.Allergies();
                            alg.convertc(x);
                            inCauseAllergies.add(alg);
                        }
                    } else {
                        logger.info("no allergies for drugrefid " + drugRefId);
                    }
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("@@" + new JoinList("\n@@", inCauseAllergies));
                }
            }
            final DataResponseForRxAllergies dataResp = new DataResponseForRxAllergies();
            dataResp.lstAllergies = inCauseAllergies;
            dataResp.lstAllergiesNotFound = allergiesNotFound;
            return ServerResponses.toJsonActionResult(dataResp);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in encounter analyseAllergies", e);
        }
        return ServerResponses.toJsonActionResult("");
    }

    /**
     * Stores the posted encounter as an unsaved draft in the pre-save controller and answers OK.
     */
    private ReturnObject presavePost(IServerRequest req) {
        final CEncounter enc = req.getPostBody(CUidObject.class).getObject(CEncounter.class);
        Application.get().getPreSaveController().addModifiedEncounter(enc);
        return ServerResponses.OKReturnObject();
    }

    /**
     * With idPt, returns that patient's draft with a fresh uid, or a plain OK when there is none.
     * Without idPt, returns every stored draft.
     */
    private ReturnObject presaveGet(IServerRequest req) {
        final Integer patientId = req.getQueryParam("idPt", Integer.class);
        if (patientId != null) {
            final CEncounter enc = Application.get().getPreSaveController().getEncounterByPatient(patientId);
            if (enc != null) {
                enc.uid = Utils.getNewAtomicInteger();
                return new ReturnObject(enc);
            } else {
                return ServerResponses.OKReturnObject();
            }
        } else {
            final ReturnObject res = new ReturnObject();
            res.setObj(Application.get().getPreSaveController().getAllEncounters());
            return res;
        }
    }

    /**
     * Removes all drafts of the patient. A failure is logged and rethrown, so the caller sees it
     * rather than OK.
     */
    private ReturnObject presaveDelete(IServerRequest req) throws Exception {
        try {
            final Integer patientId = req.getRequiredQueryParam("idPt", Integer.class);
            if (patientId != null) {
                Application.get().getPreSaveController().deleteEncountersByPatient(patientId);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error deleting patient encounter presave store.", e);
            throw e;
        }
        return ServerResponses.OKReturnObject();
    }

    /**
     * Without a "din" parameter, returns an empty JSON object instead of calling the drug
     * reference.
     */
    private ActionResult drugByDIN(IServerRequest req) {
        final String din = req.getQueryParam("din");
        if (din != null) {
            final Map<String, Object> drug = rxDrugRef.getByDin(din);
            return ServerResponses.toJsonActionResult(drug);
        }
        return ServerResponses.toJsonActionResult(Collections.emptyMap());
    }

    /**
     * Same conversion as favPrescription, but expects the accessor to return a list, and returns
     * the ReturnObject rather than a JSON action result.
     */
    private ReturnObject favrx(IServerRequest req) {
        final Integer idProf = req.getRequiredQueryParam("idProf", Integer.class);
        final ReturnObject res = encounterAccessor.findFavPrescription(idProf);
        final List<XFavPrescription> prescriptions = (List<XFavPrescription>) res.getObj();
        final List<CFavPrescription> cPrescr = new ArrayList<>(prescriptions.size());
        for (XFavPrescription x : prescriptions) {
            cPrescr.add(new CFavPrescription(x));
        }
        res.setObj(cPrescr);

        return res;
    }

    /**
     * Adds an existing prescription, by id, to the professional's favorites and returns the stored
     * favorite in client form.
     */
    private ReturnObject addFavIdRx(IServerRequest req) {

        final Integer idProf = req.getRequiredQueryParam("idProf", Integer.class);
        final Integer idRx = req.getRequiredQueryParam("idRx", Integer.class);
        final ReturnObject res = encounterAccessor.addToFavPrescription(idProf, idRx);
        final XFavPrescription prescriptions = (XFavPrescription) res.getObj();
        final CFavPrescription cFav = new CFavPrescription(prescriptions);
        res.setObj(cFav);
        return res;
    }

    /**
     * Adds a posted prescription or device to favorites. The envelope's "t" entry selects which
     * class the payload is read as. Any failure, or a payload missing a professional anchor or a
     * non-blank name, ends in the "Erreur ajout de favoris" error.
     */
    private ReturnObject addFavRx(IServerRequest req) {
        try {
            final CUidObject cUidObject = req.getPostBody(CUidObject.class);
            CEncounter.DevicePrescription p = null;
            // The type must match the canonical class name exactly; any other value leaves p null,
            // which leads to the error result.
            if (CEncounter.Prescription.class.getCanonicalName().equals(cUidObject.getType())) {
                p = cUidObject.getObject(CEncounter.Prescription.class);
            } else if (CEncounter.Device.class.getCanonicalName().equals(cUidObject.getType())) {
                p = cUidObject.getObject(CEncounter.Device.class);
            }
            if (p != null && p.getIdProfessionnalAnchor() != null && StringUtils.isNotBlank(p.name)) {
                XPrescription x;
                if (p instanceof CEncounter.Prescription) {
                    x = ((CEncounter.Prescription) p).x();
                } else {
                    x = ((CEncounter.Device) p).x();
                }
                final ReturnObject res = encounterAccessor.addToFavPrescription(p.getIdProfessionnalAnchor(), x);
                // A null stored favorite gives a warning status instead of a converted object.
                if (res.getObj() == null) {
                    res.setStatus(ServerResponses.WarningMultiStatus("addFavRx: Aucun résultat."));
                } else {
                    final XFavPrescription prescriptions = (XFavPrescription) res.getObj();
                    final CFavPrescription cFav = new CFavPrescription(prescriptions);
                    res.setObj(cFav);
                }
                return res;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to add favorite. " + req.printDebugInfo(), e);
        }
        return ServerResponses.ErrorReturnObject("Erreur ajout de favoris");
    }

    /**
     * Removes a favorite by prescription id. Errors are logged with the query parameters and
     * turned into an error result instead of being thrown.
     */
    private ReturnObject delFavIdRx(IServerRequest req) {
        try {
            final Integer idRx = req.getRequiredQueryParam("idRx", Integer.class);
            final ReturnObject res = encounterAccessor.removeFromFavPrescription(idRx);
            return res;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to delete favorite. params=" + req.getQueryParams(), e);
            return ServerResponses.ErrorReturnObject("Erreur de suppression de favoris");
        }
    }

    /**
     * Builds the prescription chart for a patient between the required start and end dates.
     */
    private ActionResult followUpChartRx(IServerRequest req) {
        final Integer patId = req.getRequiredQueryParam("patId", Integer.class);
        final LocalDate start = req.getRequiredQueryParam("start", LocalDate.class);
        final LocalDate end = req.getRequiredQueryParam("end", LocalDate.class);
        return ServerResponses.toJsonActionResult(showChartPrescription(patId, start, end));
    }

    /**
     * Builds two JSON strings for a chart: "rxName" lists y-axis ticks, one per generic drug name,
     * and "rxGantt" holds one series of bars, one per prescription period. When the accessor
     * returns null, the map is empty.
     */
    public Map<String, String> showChartPrescription(final Integer patId, final LocalDate start, final LocalDate end) {

        final Map<String, String> res = new HashMap<>();

        // Prescriptions are fetched from 18 months before start to 2 days before end, so long
        // prescriptions that began earlier can still overlap the chart window.
        final LocalDate activeStartRxDate = start.plusMonth(-18);
        final LocalDate activeEndRxDate = end.plusDay(-2);

        ReturnObject prescriptions = encounterAccessor.getAllPrescriptionForThisPatientAndDates(patId, activeStartRxDate, activeEndRxDate);
        if (prescriptions != null) {
            List<XPrescription> activeRxList = (List<XPrescription>) prescriptions.getObj();
            // Prescriptions without a strength or generic name are removed first, because the sort
            // and the y-axis both key on the generic name.
            activeRxList.removeIf(p -> (p.getStrength() == null || p.getStrength().getGenericName() == null));
            // Sorted by generic name, then start date, then presumed renewal date, so y-axis
            // numbers are handed out in alphabetical order of generic name.
            Collections.sort(activeRxList, new Comparator<XPrescription>() {
                @Override
                public int compare(XPrescription a0, XPrescription a1) {
                    int compare = a0.getStrength().getGenericName().compareTo(a1.getStrength().getGenericName());
                    if (compare == 0) {
                        int compDate = a0.getStartDate().compareTo(a1.getStartDate());
                        if (compDate == 0) {
                            LocalDate end0 = a0.getPresumedDateToRenvew();
                            LocalDate end1 = a1.getPresumedDateToRenvew();
                            return end0.compareTo(end1);
                        } else {
                            return compDate;
                        }
                    } else {
                        return compare;
                    }
                }
            });

            String rxGantt = null;
            String rxName = null;

            LocalDateRange range = new LocalDateRange(start, end, RangeNotation.CLOSED);
            int yAxis = 1;
            Map<String, Integer> mapDrugNameYaxis = new HashMap<>();
            Map<String, Map<String, LocalDateRange>> mapDrugNameWithAllDateRange = new HashMap<>();
            for (XPrescription px : activeRxList) {
                if (px.getStrength() != null && XDrugType.FOURNITURE.equals(px.getStrength().getDrugType()) == false) {
                    LocalDate dateStart = px.getStartDate();
                    final LocalDate dateToRenew = px.getPresumedDateToRenvew();
                    // Kept only if it renews after start, starts before end and spans more than 2
                    // days. Example: a start on day 100 with renewal on day 102 has a span of 2
                    // and is dropped; renewal on day 103 is kept.
                    if (dateToRenew.after(start) && dateStart.before(end) && (dateToRenew.dayFrom1970 - dateStart.dayFrom1970) > 2) {
                        // Bar label: the commercial name, strength and posology cut to 40
                        // characters at a word, newlines turned into "<br>", followed by "~~~" and
                        // the start day number. Two prescriptions with the same label and start
                        // day share a key, and the later one replaces the earlier.
                        final String drugName = StringUtils.abbreviateToWord(px.getCommercialDrugNameStrengthPosol(), 40).replaceAll("\n", "<br>") + "~~~" + dateStart.dayFrom1970;
                        final String drugNameOnly = px.getStrength().getGenericName();
                        // Each new generic name takes the next y value, starting at 1. Example:
                        // sorted names A, A, B give A to 1 and B to 2.
                        if (mapDrugNameYaxis.containsKey(drugNameOnly) == false) {
                            mapDrugNameYaxis.put(drugNameOnly, new Integer(yAxis++));
                        }
                        LocalDate c1 = dateStart, c2 = dateToRenew;
                        final LocalDateRange range2 = new LocalDateRange(c1, c2, RangeNotation.CLOSED);
                        try {
                            // Only periods overlapping the chart window are stored. The stored
                            // range is the whole prescription period, not clipped to the window.
                            if (range.intersect(range2)) {
                                LocalDateRange rangeToAdd;
                                rangeToAdd = new LocalDateRange(c1, c2, RangeNotation.CLOSED);
                                if (mapDrugNameWithAllDateRange.containsKey(drugNameOnly)) {
                                    mapDrugNameWithAllDateRange.get(drugNameOnly).put(drugName, rangeToAdd);
                                } else {
                                    final Map<String, LocalDateRange> mapRxDateRange = new HashMap<>();
                                    mapRxDateRange.put(drugName, rangeToAdd);
                                    mapDrugNameWithAllDateRange.put(drugNameOnly, mapRxDateRange);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mapDrugNameWithAllDateRange.size() > 15) {
                        }
                    }
                }
            }
            List<String> lstRxTicks = new ArrayList<>();
            List<String> lstDNDR = new ArrayList<>();
            // Tick and bar order follow HashMap iteration, not y order; each bar carries its y
            // value, so the chart does not depend on list order.
            for (Map.Entry<String, Integer> drugName : mapDrugNameYaxis.entrySet()) {
                int yx = drugName.getValue().intValue();
                lstRxTicks.add("[" + yx + ",\"" + drugName.getKey() + "\"]");
                Map<String, LocalDateRange> mmm = mapDrugNameWithAllDateRange.get(drugName.getKey());
                if (mmm != null) {
                    for (Map.Entry<String, LocalDateRange> rxDR : mmm.entrySet()) {
                        final StringBuilder sb = new StringBuilder();
                        LocalDateRange ii = rxDR.getValue();
                        // The "~~~" suffix is cut off, so the bar label shows only the drug text.
                        // Each bar is written as [startMillis, y, endMillis, "label"] using UTC
                        // milliseconds.
                        final String dn = rxDR.getKey().split("~~~")[0];
                        long dd1 = ii.start.toTimeInMillisUTC();
                        long dd2 = ii.end.toTimeInMillisUTC();
                        sb.append("[").append(dd1).append(",").append(yx).append(",").append(dd2).append(",").append("\"" + dn + "\"").append("]");
                        System.out.println("add:" + sb.toString());
                        lstDNDR.add(sb.toString());
                    }
                }
            }
            // Bars are wrapped in a single series with an empty label and connectSteps turned off.
            // Ticks become a JSON array such as [[1,"A"],[2,"B"]].
            final String ganttStr = "[" + new JoinList(",", lstDNDR).toString() + "]";
            rxGantt = "[{\"label\":\"\", \"data\":" + ganttStr + ", \"gantt\":{\"connectSteps\":{\"show\":false} } }]";
            rxName = "[" + new JoinList(",", lstRxTicks).toString() + "]";
            res.put("rxGantt", rxGantt);
            res.put("rxName", rxName);
        }
        return res;
    }

    /**
     * "q" is Base64 decoded and defaults to blank; "s" defaults to false and asks for strengths
     * only.
     */
    private ActionResult searchDrugReference(IServerRequest req) {
        final String q = req.getQueryParam("q", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();
        final Boolean s = req.getQueryParam("s", Boolean.FALSE, Boolean.class);

        return ServerResponses.toJsonActionResult(searchDrugReference(q, s));
    }

    /**
     * Searches device names with the decoded query and returns the accessor result unchanged.
     */
    private ReturnObject searchDevices(IServerRequest req) {
        final String q = req.getQueryParam("q", Base64DecodedString.BLANK, Base64DecodedString.class).getDecoded();

        final ReturnObject ro = encounterAccessor.findDevicesNames(q);
        return ro;
    }

    /**
     * Merges the drug reference entry chosen by "id" into the posted prescription and returns it
     * in client form. A missing base drug type becomes REGULAR. A NARCOTIC type gets rx set to 0.
     */
    public ActionResult selectDrug(IServerRequest req) {
        final String pkey = req.getQueryParam("id");
        final CEncounter.Prescription p = req.getPostBody(CUidObject.class).getObject(CEncounter.Prescription.class);

        final CEncounter.Prescription res = new CEncounter.Prescription(mergeSelectedDrugWithCurrent(rxDrugRef.getDrug(pkey), p.x(), rxDrugRef));
        if (res.getBaseDrugType() == null) {
            res.setBaseDrugType(XDrugType.REGULAR.value);
        }
        if (XDrugType.NARCOTIC.getValue() == res.getBaseDrugType().intValue()) {
            res.setRx(0);
        }
        return ServerResponses.toJsonActionResult(res);
    }

    /**
     * Overwrites the current prescription's drug identity with the reference entry: names, DIN,
     * strength, form, route and drug type. It also appends the entry's suggested prescription
     * data. The same current object is modified and returned.
     */
    private XPrescription mergeSelectedDrugWithCurrent(Map<String, Object> selectedDrug, XPrescription current, IRxDrugRefAccessor rxDrugRefObj) {
        String strength = "";
        final List<Map<String, Object>> component = (List<Map<String, Object>>) selectedDrug.get("components");
        String genericName = (String) selectedDrug.get("name");
        String commercialName = (String) selectedDrug.get("product");
        Integer din;
        try {
            // A missing or non-numeric "regional_identifier" leaves the DIN null, which also skips
            // the AHFS lookup below.
            din = Integer.parseInt((String) selectedDrug.get("regional_identifier"));
        } catch (Exception e) {
            din = null;
        }
        // Each "data" row becomes RxData from keys p, f, q, j and r. The rows are appended to what
        // the prescription already has, so existing rows are kept.
        Vector<Hashtable<String, Object>> rxPrescrVector = (Vector<Hashtable<String, Object>>) selectedDrug.get("data");
        List<XPrescription.RxData> lstRx = null;
        if (rxPrescrVector != null && rxPrescrVector.size() > 0) {
            lstRx = new ArrayList<>(rxPrescrVector.size());
            for (Hashtable<String, Object> map : rxPrescrVector) {
                XPrescription.RxData rxPrescr = new XPrescription.RxData((String) map.get("p"), (String) map.get("f"), (Integer) map.get("q"), (Integer) map.get("j"), (Integer) map.get("r"));
                lstRx.add(rxPrescr);
            }
        }
        if (lstRx != null) {
            current.lstRxData.addAll(lstRx);
        }

        // Route choice: the first "drugRoute" entry, else a route derived from "drugForm", else
        // PO.
        final Vector<String> routeVector = (Vector<String>) selectedDrug.get("drugRoute");
        String sRoute = "";
        if (routeVector != null && !routeVector.isEmpty()) {
            for (String sr : routeVector) {
                sRoute = sr;
                break;
            }
        }
        XMyRouteOfAdministration routeAdmin = null;
        if (StringUtils.isNotEmpty(sRoute)) {
            routeAdmin = XMyRouteOfAdministration.getRoute(sRoute);
        }

        if (routeAdmin == null) {
            routeAdmin = XMyRouteOfAdministration.getRoute((String) selectedDrug.get("drugForm"));
        }
        if (routeAdmin == null) {
            routeAdmin = XMyRouteOfAdministration.PO;
        }
        // The drug form comes from "drugForm", falling back to PILL when it is not recognised.
        XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm((String) selectedDrug.get("drugForm"));
        if (format == null) {
            format = XMyOrderableDrugForm.PILL;
        }
        final List<XDrugStrength> lstXDrugStrength = new ArrayList<>();
        if (component != null) {
            // One component: the strength is its number followed by its unit, with whole numbers
            // printed without decimals. Example: 500.0 and "mg" give "500mg"; 2.5 and "mL" give
            // "2.5mL".
            if (component.size() == 1) {
                for (Map<String, Object> map : component) {
                    Double fStrength = (Double) map.get("strength");
                    double fl = fStrength;
                    int fi = fStrength.intValue();

                    if (fl == fi) {
                        strength = String.valueOf(fi);
                    } else {
                        strength = String.valueOf(fl);
                    }
                    strength += map.get("unit");
                }
            } else {
                // Several components: strengths are joined with "-" and component names with " /
                // ", replacing the product's generic name. Example: 5 mg of X and 10 mg of Y give
                // "5mg-10mg" and "X / Y".
                genericName = "";
                String totalStr = "";
                for (Map<String, Object> map : component) {
                    Double fStrength = (Double) map.get("strength");
                    double fl = fStrength;
                    int fi = fStrength.intValue();

                    if (fl == fi) {
                        strength = String.valueOf(fi);
                    } else {
                        strength = String.valueOf(fl);
                    }
                    totalStr += strength + map.get("unit") + "-";
                    genericName += (String) map.get("name") + " / ";
                }
                strength = org.apache.commons.lang3.StringUtils.removeEnd(totalStr, "-");
                genericName = org.apache.commons.lang3.StringUtils.removeEnd(genericName, " / ");
            }
            XDrugStrength xDS = new XDrugStrength();
            xDS.setName(strength);
            lstXDrugStrength.add(xDS);
        }
        // Listeners on the current prescription are disabled before its strength and other fields
        // are overwritten.
        ObjectListenerManager.disable(current);
        // The existing strength object is reused when there is one. Its complete name is cleared,
        // so it no longer describes the previous drug.
        XDrugStrength drug = current.getStrength();
        if (drug == null) {
            drug = new XDrugStrength();
        }
        drug.setGenericName(genericName);
        drug.setCommercialName(commercialName);
        drug.setCompleteName(null);
        drug.setDin(din);
        drug.setStrength(strength);
        // The drug type stays REGULAR unless the DIN's AHFS set contains that exact class code, in
        // which case it is NARCOTIC; the AHFS set is stored on the strength either way.
        XDrugType type = XDrugType.REGULAR;
        if (din != null) {
            final Set<String> ahfsSet = rxDrugRefObj.getAhfsFromDin(din);
            if (ahfsSet != null) {
                drug.setAhfs(ahfsSet);
                for (String ss : ahfsSet) {
                    if ("28:08.08".equals(ss)) {
                        type = XDrugType.NARCOTIC;
                    }
                }
            }
        }
        drug.setDrugType(type);
        current.setStrength(drug);
        current.setFormat(format);
        current.setRoute(routeAdmin);
        current.setDin(din);
        return current;
    }

    /**
     * Answers SUCCESS whenever openEdit returns true, which it does for every id.
     */
    private ActionResult edit(IServerRequest req) {
        final Integer id = req.getRequiredQueryParam("id", Integer.class);
        return openEdit(id) ? ServerResponses.SUCCESS() : ServerResponses.ERROR("Could not open view");
    }

    /**
     * Reads the required encounter anchor id and delegates to the int overload.
     */
    protected ReturnObject findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(IServerRequest req) {
        Integer idAnchor = req.getRequiredQueryParam("idAnchor", Integer.class);
        return findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(idAnchor.intValue());
    }

    /**
     * Returns every note of the encounter, including revisions and deleted ones. Notes anchored to
     * another user have their text replaced by the PrivateNoteOf message and are flagged private
     * and read-only. A null object becomes a "no note found" error.
     */
    protected ReturnObject findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(int encAnchorId) {
        final ReturnObject ro = encounterAccessor.findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(encAnchorId);
        if (ro.getObj() != null) {
            List<CEncounter.EncounterNote> res = (List<CEncounter.EncounterNote>) ro.getObj();
            if (res != null) {
                final Integer sessionIdUser = Application.get().getGlobalInstances().getSessionIdUser();
                for (CEncounter.EncounterNote p : res) {
                    if (p.getIdUserAnchor() != null && !sessionIdUser.equals(p.getIdUserAnchor())) {
                        p.note = Messages.getString("PrivateNoteOf");
                        p.isPrivate = Boolean.TRUE;
                        p.isReadOnly = Boolean.TRUE;
                    }
                }
            }
            return ro;
        } else {
            return ServerResponses.ErrorReturnObject("Aucune note trouvée");
        }
    }

    /**
     * A null object from the accessor becomes an "invoice not found" error; otherwise the result
     * passes through.
     */
    protected ReturnObject findStatusFacture(String factId) {
        final ReturnObject ro = encounterAccessor.findStatusFacture(factId);
        if (ro.getObj() == null) {
            return ServerResponses.ErrorReturnObject("Facture non trouvée");
        } else {
            return ro;
        }
    }

    /**
     * Same pattern as findStatusFacture, for a range of integer dates; a null object becomes a "no
     * encounter found" error.
     */
    protected ReturnObject findPatientEncStatusFactByDate(Integer onDate, Integer toDate) {

        final ReturnObject ro = encounterAccessor.findPatientEncStatusFactByDate(onDate, toDate);
        if (ro.getObj() == null) {
            return ServerResponses.ErrorReturnObject("Aucune rencontre trouvée");
        } else {
            return ro;
        }

    }

    /**
     * Passes the accessor result through when it has an object, and otherwise returns a "no
     * encounter found" error.
     */
    protected ReturnObject findEncounterOnDate(Integer onDate) {

        final ReturnObject ro = encounterAccessor.findEncountersIdByDate(onDate);
        if (ro.getObj() != null) {
            return ro;
        } else {
            return ServerResponses.ErrorReturnObject("Aucune rencontre trouvée");
        }

    }

    /**
     * Formats a professional as "Name (Code)". A null id or an unknown professional gives null.
     */
    private static String getProfName(Integer idProf) {
        if (idProf != null) {
            final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(idProf);
            if (prof != null) {
                return String.format("%s (%s)", prof.getName(), prof.getCode());
            }
        }
        return null;
    }

    /**
     * Loads the patient's encounters, maps them for display and masks other users' private notes.
     * A null object becomes a "no encounter found" error.
     */
    protected ReturnObject findEncounter(int patientId, boolean onlyLast5Last3t) {
        final ReturnObject ro = encounterAccessor.findCEncountersByPatient(patientId, onlyLast5Last3t);
        if (ro.getObj() != null) {
            List<CEncounter> res;
            // The accessor may return the list as LZMA-compressed bytes. It is decompressed and
            // put back into the ReturnObject, so callers always receive a list.
            if (ro.getObj() instanceof byte[]) {
                res = (List<CEncounter>) LZMAClientSerialiser.deserialize((byte[]) ro.getObj(), true);
                ro.setObj(res);
            } else {
                res = (List<CEncounter>) ro.getObj();
            }
            final CEncounter.CEncounterMapArg arg = new CEncounter.CEncounterMapArg();
            arg.profNameResolver = new ProviderAR<Integer, String>() {
                @Override
                public String get(Integer idProf) {
                    return getProfName(idProf);
                }
            };
            // Every encounter gets a new uid for the client and is mapped with a resolver that
            // shows professionals as "Name (Code)".
            final Integer sessionIdUser = Application.get().getGlobalInstances().getSessionIdUser();
            for (CEncounter x : res) {
                x.uid = Utils.getNewAtomicInteger();
                x.map(arg);
                if (x.getLstNote() != null) {
                    for (CEncounter.EncounterNote p : x.getLstNote()) {
                        if (p.getIdUserAnchor() != null) {
                            p.isPrivate = Boolean.TRUE;
                            // Any anchored note is private. If the anchor is not the session user,
                            // the text is replaced by a marked PrivateNoteOf message and the note
                            // becomes read-only.
                            if (!sessionIdUser.equals(p.getIdUserAnchor())) {
                                p.note = "\u2256*" + Messages.getString("PrivateNoteOf") + "*";
                                p.isReadOnly = Boolean.TRUE;
                            }
                        }
                    }
                }
            }
            return ro;
        } else {
            return ServerResponses.ErrorReturnObject("Aucune rencontre trouvée");
        }
    }

    /**
     * Selects the prescriptions still current at referenceTime, leaving out those replaced by a
     * newer one. It marks renewal and expiry on each kept prescription. The input list is copied,
     * but the prescription objects are shared, so their expiry fields are set on the caller's
     * objects.
     */
    public static List<CEncounter.Prescription> getActivePrescriptions(long referenceTime, List<CEncounter.Prescription> prescriptions) {
        List<CEncounter.Prescription> list = new ArrayList<>();
        if (prescriptions != null) {
            List<CEncounter.Prescription> filteredPrescriptions = new ArrayList<CEncounter.Prescription>(prescriptions);
            final LocalDate today = LocalDate.today();
            for (CEncounter.Prescription p : filteredPrescriptions) {
                final LocalDate referenceDate = LocalDate.fromTimeInMillisLOCAL(referenceTime);
                // Skipped when stopped on or before the reference day, or ended before it; a
                // prescription ending on the reference day itself is kept.
                if ((p.getStopDate() != null && LocalDate.fromTimeInMillisLOCAL(p.getStopDate()).beforeOrEquals(referenceDate)) || (p.getEndDate() != null && LocalDate.fromTimeInMillisLOCAL(p.getEndDate()).before(referenceDate))) {
                    continue;
                }
                LocalDate presumedDateToRenvew = null;
                // For prescriptions marked to be re-prescribed, a renewal date before the
                // reference day also excludes them.
                if (Boolean.TRUE.equals(p.getToReprescribeB())) {
                    presumedDateToRenvew = p.getPresumedDateToRenew();
                    if (presumedDateToRenvew != null && (LocalDate.fromTimeInMillisLOCAL(referenceTime).after(presumedDateToRenvew))) {
                        continue;
                    }
                }
                // The renewal date becomes the earlier of the presumed renewal and the end date,
                // or whichever of the two exists.
                if (presumedDateToRenvew == null) {
                    presumedDateToRenvew = p.getPresumedDateToRenew();
                }
                LocalDate endDate = null;
                if (p.getEndDate() != null) {
                    endDate = LocalDate.fromTimeInMillisLOCAL(p.getEndDate());
                    if (presumedDateToRenvew == null || endDate.before(presumedDateToRenvew)) {
                        presumedDateToRenvew = endDate;
                    }
                }
                if (presumedDateToRenvew != null) {
                    // expiredDateSD is the hyphen-formatted renewal date. It is prefixed with "~"
                    // when the date is a presumed renewal rather than the end date.
                    p.expiredDateSD = (presumedDateToRenvew.equals(endDate) ? "" : "~") + presumedDateToRenvew.formatHyphen();
                    // Only unstopped prescriptions get a status: 1 when renewal is today or
                    // earlier, 2 when it is more than six months ago. Example: renewal yesterday
                    // gives 1, renewal seven months ago gives 2, renewal tomorrow leaves the
                    // status untouched.
                    if ((p.getStopDate() == null) && today.plusDay(1).after(presumedDateToRenvew)) {
                        p.expiredStatus = 1;
                        if (today.plusMonth(-6).after(presumedDateToRenvew)) {
                            p.expiredStatus = 2;
                        }
                    }
                }
                // A prescription whose id is the previous prescription of any other in the full
                // input list has been replaced and is left out. Prescriptions without an id are
                // always kept.
                if (p.getId() != null) {
                    boolean isReferenced = false;
                    for (CEncounter.Prescription p2 : prescriptions) {
                        if (p2.getIdPrevPrescription() != null && p2.getIdPrevPrescription().equals(p.getId())) {
                            isReferenced = true;
                            break;
                        }
                    }
                    if (!isReferenced) {
                        list.add(p);
                    }
                } else {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /**
     * Walks session, user and preferences, and falls back to COMMERCIAL_AND_GENERIC when any link
     * is missing.
     */
    public static XPrescriptionDrugNameFormat getDrugNameFormat() {
        XPrescriptionDrugNameFormat format = null;
        final XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null) {
            final XUser user = session.getUser();
            if (user != null) {
                final XUserPreferences userPreferences = user.getUserPreferences();
                if (userPreferences != null) {
                    format = userPreferences.getDrugNameFormatSummary();
                }
            }
        }
        if (format == null) {
            format = XPrescriptionDrugNameFormat.COMMERCIAL_AND_GENERIC;
        }
        return format;
    }

    /**
     * Searches the drug reference with the query uppercased and stripped of accents. It never
     * returns null: an empty Vector is returned for short queries or a null result.
     */
    public Vector<Map<String, Object>> searchDrugReference(final String rx, final Boolean showOnlyStrength) {
        Vector<Map<String, Object>> arrProposals = null;
        // The trimmed query needs at least three characters; otherwise no search runs.
        if (rx != null && rx.trim().length() > 2) {
            final String med = StringUtils.removeAccent(rx.toUpperCase());
            if (Boolean.TRUE.equals(showOnlyStrength)) {
                arrProposals = rxDrugRef.listTeneursForIngredient(med, null);
            } else if (med.charAt(0) == '+') {
                arrProposals = rxDrugRef.getDrugsFromTherapeuticClass(med.substring(1) + ";fr");
            } else {
                arrProposals = rxDrugRef.searchDrugs(med);
            }
        }
        return arrProposals == null ? new Vector<>() : arrProposals;

    }

    /**
     * Asks the accessor for a generated encounter summary from the idEncAnc, idPat and
     * encInJsonString query parameters. The result is used only when the status is OK and the
     * object is compressed bytes, which are decompressed to a String; anything else answers
     * "Sommaire vide".
     */
    private ActionResult aiGenerateEncSumary(IServerRequest req) {

        final CUidObject postBody = req.getPostBody(CUidObject.class);
        final CEncounter enc = postBody.getObject(CEncounter.class);
        final Integer idEncAnc = req.getQueryParam("idEncAnc", Integer.class);
        final Integer idPat = req.getQueryParam("idPat", Integer.class);
        final String encInJsonString = req.getQueryParam("encInJsonString", String.class);

        ReturnObject ro = encounterAccessor.aiGenerateEncSumary(idEncAnc, idPat, encInJsonString);
        String encSum = null;
        if (ro.getStatus().isOK() && ro.getObj() != null && ro.getObj() instanceof byte[]) {
            encSum = (String) LZMAClientSerialiser.deserialize((byte[]) ro.getObj(), false);
        }

        if (encSum != null) {
            return ServerResponses.toJsonActionResult(encSum);
        } else {
            return ServerResponses.ERROR("Sommaire vide");
        }
    }

    /**
     * Element of the "/sum/importance/post" array. type carries the client list name that
     * importancePost maps to a stored type.
     */
    public static class CImportance implements Serializable {
        private static final long serialVersionUID = 1L;
        public Integer id;
        public Integer idPatient;
        public Integer importance;
        public String type;

        @Override
        public String toString() {
            return id + ":" + importance + ":" + type;
        }
    }

}
