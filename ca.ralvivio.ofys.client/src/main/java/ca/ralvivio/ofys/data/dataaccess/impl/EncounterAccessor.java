/*
 * Turns each encounter-related call into one HTTP POST to a server resource under getPath(), and
 * returns the server's ReturnObject unchanged. Every method runs the same steps: build a
 * session-bearing WebBuilder for a secure URI made of the base path plus an endpoint segment, fill
 * a fresh HashMap with named arguments, post it, and return the result. LocalDate arguments go
 * through dayFrom1970 and data objects through serialize before they enter the map. Primitives,
 * wrappers, strings and arrays are put in directly. A few write calls turn off the builder's
 * standard retry before posting, and the class keeps no fields of its own.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IEncounterAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.date.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance fields, so every call builds its own WebBuilder and map. Nothing from one
 * request is kept for the next, and the order in which methods are called does not matter to this
 * class.
 */
public class EncounterAccessor extends BaseAccessor implements IEncounterAccessor {

    /**
     * Rebuilt on every call from the inherited static contextRoot, so each request uses whatever
     * contextRoot holds at that moment. Each endpoint string below is appended to this result; for
     * example "/findCode" gives "/" + contextRoot + "/jaxrs/EncounterAccessor/findCode".
     */
    private static String getPath() {
        return "/" + contextRoot + "/jaxrs/EncounterAccessor";
    }

    /**
     * Adds nothing beyond the superclass call. The helpers called unqualified below, such as
     * buildWebBuilderWithSession, getSecureURI, serialize and dayFrom1970, are not defined in this
     * class.
     */
    public EncounterAccessor(final RestfulClient restfulClient, final IConnectionInfoProvider connectionInfoProvider,
            final ISessionProvider sessionProvider) {
        super(restfulClient, connectionInfoProvider, sessionProvider);
    }

    /**
     * Model for the patient-scoped finders with an onlyActive flag: the patient id goes under "id"
     * and the flag under "onlyActive". Both are primitives, so neither can be null in the posted
     * map. The endpoint receives the key strings, not the Java parameter names, so renaming a key
     * changes the request.
     */
    @Override
    public ReturnObject findAllergyAndIntoleranceByPatient(final int patientId, final boolean onlyActive) {
        // The endpoint segment is a plain string concatenated onto getPath(), so a misspelling
        // compiles fine and only shows up when the POST is made.
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findAllergyAndIntoleranceByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        // The response is returned without inspection. Callers must read the outcome from the
        // ReturnObject, because this method does no status handling.
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same two keys as the allergy finder. findPreventByPatient further down posts the same keys
     * to a different endpoint segment, so the two calls are told apart only by their paths.
     */
    @Override
    public ReturnObject findPreventionByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPreventionByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Takes no arguments, yet still posts an empty map rather than sending no body, so its request
     * is built like every other call in this class.
     */
    @Override
    public ReturnObject findFollowUp() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFollowUp"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Argument-free lookup. The empty map is the whole body, so nothing from the caller can narrow
     * the result and any filtering is up to the endpoint.
     */
    @Override
    public ReturnObject findLabTypeNames() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findLabTypeNames"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same {id, onlyActive} body as the other patient finders; only the endpoint segment selects
     * blood pressure.
     */
    @Override
    public ReturnObject findBloodPressureByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findBloodPressureByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same {id, onlyActive} body; only the endpoint segment changes.
     */
    @Override
    public ReturnObject findBodyTemperatureByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findBodyTemperatureByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Posts code and classification as Strings. A null argument is stored as a null value under
     * its key rather than dropped, because HashMap accepts null values.
     */
    @Override
    public ReturnObject findCodeByCode(final String code, final String classification) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findCodeByCode"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("code", code);
        post.put("classification", classification);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Sends exactly the same two keys as findCodeByCode. Only the endpoint segment differs, so any
     * difference between the two lookups lies on the server.
     */
    @Override
    public ReturnObject findCode(final String code, final String classification) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findCode"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("code", code);
        post.put("classification", classification);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Sends only the code. No classification key is put, so unlike findCode the body is a
     * single-entry map.
     */
    @Override
    public ReturnObject findCodeReasonVisit(final String code) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findCodeReasonVisit"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("code", code);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Consultations use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findConsultationsByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findConsultationsByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Custom measures use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findCustomMeasureByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findCustomMeasureByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Diagnostics use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findDiagnosticByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findDiagnosticByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Multi-filter search in which every wrapper argument may be null. Each one is still put under
     * its key, so the body always holds all nine keys, with null for any filter the caller left
     * empty. saveFactType works differently and leaves a key out when its value is null.
     */
    @Override
    public ReturnObject findEncounter(final String note, final LocalDate dateStart, final LocalDate dateEnd,
            final Integer idPatient, final Integer idProfessionnal, final Integer idSupervisor,
            final Boolean to_be_completed, final Boolean to_be_revised,
            final Boolean onlyMostRecentEncounterForEachPatient) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findEncounter"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("note", note);
        // The two LocalDate bounds are converted through dayFrom1970, so the wire value is what
        // that helper returns, not the LocalDate object. The bounds are converted independently
        // and their order is not checked here.
        post.put("dateStart", dayFrom1970(dateStart));
        post.put("dateEnd", dayFrom1970(dateEnd));
        post.put("idPatient", idPatient);
        post.put("idProfessionnal", idProfessionnal);
        post.put("idSupervisor", idSupervisor);
        // The keys to_be_completed and to_be_revised keep the underscore spelling of the
        // parameters. Rewriting them in camel case would change what the endpoint receives.
        post.put("to_be_completed", to_be_completed);
        post.put("to_be_revised", to_be_revised);
        // The most-recent-per-patient switch is a Boolean, so like the other flags it can be
        // posted as null.
        post.put("onlyMostRecentEncounterForEachPatient", onlyMostRecentEncounterForEachPatient);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The anchor id travels under the generic key "id", the same key the patient finders use, so
     * the endpoint segment alone tells what kind of id it is.
     */
    @Override
    public ReturnObject findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(final int encAnchorId) {
        final WebBuilder wb = buildWebBuilderWithSession(
                getSecureURI(getPath() + "/findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", encAnchorId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Unlike findEncounter, onDate and toDate arrive as Integer and are posted unchanged, with no
     * dayFrom1970 step. Callers must already pass them in the form the endpoint expects, and a
     * null stays a null entry.
     */
    @Override
    public ReturnObject findPatientEncStatusFactByDate(final Integer onDate, final Integer toDate) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientEncStatusFactByDate"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("onDate", onDate);
        post.put("toDate", toDate);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The identifier is a String posted under "factId", not under "id" as in the numeric lookups.
     */
    @Override
    public ReturnObject findStatusFacture(final String factId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findStatusFacture"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("factId", factId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * A single raw Integer date is posted under "onDate", the same key
     * findPatientEncStatusFactByDate uses for its first bound.
     */
    @Override
    public ReturnObject findEncountersIdByDate(final Integer onDate) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findEncountersIdByDate"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("onDate", onDate);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The boolean l5l3y is posted under a key spelled the same way. This is the only patient
     * finder in this class whose flag is not onlyActive.
     */
    @Override
    public ReturnObject findCEncountersByPatient(final int patientId, final boolean l5l3y) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findCEncountersByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("l5l3y", l5l3y);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Patient id only, with no flag key, so the body is the single entry {id}.
     */
    @Override
    public ReturnObject findCSummaryByPatient(final int patientId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findCSummaryByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Frequency uses the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findFrequencyByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFrequencyByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Immunization uses the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findImmunizationByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findImmunizationByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Intervention uses the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findInterventionByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findInterventionByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Here "id" carries the professional id passed in, not a patient id. As an Integer it may be
     * null, in which case it is posted as a null entry.
     */
    @Override
    public ReturnObject findFavPrescription(final Integer idProf) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findFavPrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", idProf);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Three keys: the professional under "id", the prescription id under "idRx", and the
     * prescription itself under "dataObject" after serialize. save and validForSave use the same
     * "dataObject" key for their objects.
     */
    @Override
    public ReturnObject addToFavPrescription(final Integer idProf, final Integer idRx, final XPrescription rx) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/addToFavPrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", idProf);
        post.put("idRx", idRx);
        post.put("dataObject", serialize(rx));
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Only the prescription id is sent, under "id", so the request carries no professional. Unlike
     * save, this method does not call disableStandardRetry.
     */
    @Override
    public ReturnObject removeFromFavPrescription(final Integer idRx) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/removeFromFavPrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", idRx);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The drug text is sent as-is under "text", the same key findDevicesNames uses for its search
     * text.
     */
    @Override
    public ReturnObject findLastUsedPrescriptionByDrug(final String text) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findLastUsedPrescriptionByDrug"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("text", text);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Life habits use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findLifeHabitByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findLifeHabitByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Documents use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findDocumentsByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findDocumentsByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Rappel entries use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findRappelByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findRappelByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Posts {id: profId}, the same body as findOverDueRappelByProf. The two calls differ only by
     * endpoint segment, so swapping the path strings would silently swap their results.
     */
    @Override
    public ReturnObject getNumberOverDueRappelByProf(final int profId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNumberOverDueRappelByProf"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", profId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same single-key body as getNumberOverDueRappelByProf; "id" holds a professional id here.
     */
    @Override
    public ReturnObject findOverDueRappelByProf(final int profId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findOverDueRappelByProf"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", profId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Plans use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findPlanByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPlanByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The second int is posted raw under "nbMoisInThePast". No range check is made here, so zero
     * or a negative value reaches the endpoint unchanged.
     */
    @Override
    public ReturnObject findRecentLaboResults(final int patientId, final int nbMoisInThePast) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findRecentLaboResults"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("nbMoisInThePast", nbMoisInThePast);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same keys as findPreventionByPatient but a different endpoint segment.
     */
    @Override
    public ReturnObject findPreventByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPreventByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Measurements use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findMeasurementByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findMeasurementByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Patient id only, with no onlyActive key, unlike findPrescriptionsByPatient.
     */
    @Override
    public ReturnObject findMedicationsByPatient(final int patientId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findMedicationsByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Posts the search text, the drug name and the noLimit flag. The two Strings may be null
     * entries, while noLimit is primitive and is always present.
     */
    @Override
    public ReturnObject findPatientsByDrugName(final String patientNameOrRecordNumber, final String drugName,
            final boolean noLimit, final XSession session) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPatientsByDrugName"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("patientNameOrRecordNumber", patientNameOrRecordNumber);
        post.put("drugName", drugName);
        post.put("noLimit", noLimit);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Physical examinations use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findPhysicalExaminationByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPhysicalExaminationByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body lookup, like findFollowUp and findLabTypeNames.
     */
    @Override
    public ReturnObject findPrescriptionGroups() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPrescriptionGroups"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Sends the same three keys as findPatientsByDrugName; only the endpoint segment differs.
     */
    @Override
    public ReturnObject findPrescriptions(final String patientNameOrRecordNumber, final String drugName,
            final boolean noLimit, final XSession session) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPrescriptions"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("patientNameOrRecordNumber", patientNameOrRecordNumber);
        post.put("drugName", drugName);
        post.put("noLimit", noLimit);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Both LocalDate bounds go through dayFrom1970 as in findEncounter, and the patient id goes
     * under "id" next to them, so the body has three keys.
     */
    @Override
    public ReturnObject findPrescriptions2(final LocalDate startDate, final LocalDate endDate, final int patientId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPrescriptions2"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("startDate", dayFrom1970(startDate));
        post.put("endDate", dayFrom1970(endDate));
        post.put("id", patientId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Prescriptions use the shared {id, onlyActive} body.
     */
    @Override
    public ReturnObject findPrescriptionsByPatient(final int patientId, final boolean onlyActive) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findPrescriptionsByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("onlyActive", onlyActive);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The professional object is serialized into "dataObject". The two dates are posted under
     * bstartDate1 and bstartDate2, keys with a leading b that the parameter names lack, so the map
     * keys must be kept as written rather than derived from the parameters.
     */
    @Override
    public ReturnObject findReprescriptions(final String drugName, final XBaseProfessionnal professionnal,
            final LocalDate startDate1, final LocalDate startDate2) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findReprescriptions"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("drugName", drugName);
        post.put("dataObject", serialize(professionnal));
        post.put("bstartDate1", dayFrom1970(startDate1));
        post.put("bstartDate2", dayFrom1970(startDate2));
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Single-key body: the encounter id under "id".
     */
    @Override
    public ReturnObject getEncounter(final int encounterId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getEncounter"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", encounterId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Single-key body: the patient id under "id".
     */
    @Override
    public ReturnObject getMostRecentEncounterByPatient(final int patientId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getMostRecentEncounterByPatient"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Each getNewDefault call gets its blank object from an endpoint instead of constructing it
     * locally. Apart from getNewDefaultEncounter, each posts an empty map, so what the template
     * contains is decided entirely by the server.
     */
    @Override
    public ReturnObject getNewDefaultAllergy() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultAllergy"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for blood pressure.
     */
    @Override
    public ReturnObject getNewDefaultBloodPressure() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultBloodPressure"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for body temperature.
     */
    @Override
    public ReturnObject getNewDefaultBodyTemperature() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultBodyTemperature"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a consultation.
     */
    @Override
    public ReturnObject getNewDefaultConsultation() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultConsultation"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a diagnostic.
     */
    @Override
    public ReturnObject getNewDefaultDiagnostic() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultDiagnostic"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The only getNewDefault call with an argument: the patient id goes under "id", so the
     * endpoint knows which patient the template is requested for.
     */
    @Override
    public ReturnObject getNewDefaultEncounter(final int patientId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultEncounter"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for frequency.
     */
    @Override
    public ReturnObject getNewDefaultFrequency() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultFrequency"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for immunization.
     */
    @Override
    public ReturnObject getNewDefaultImmunization() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultImmunization"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for intervention.
     */
    @Override
    public ReturnObject getNewDefaultIntervention() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultIntervention"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Intolerance has its own template endpoint, separate from getNewDefaultAllergy, even though
     * findAllergyAndIntoleranceByPatient reads both in one call.
     */
    @Override
    public ReturnObject getNewDefaultIntolerance() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultIntolerance"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a life habit.
     */
    @Override
    public ReturnObject getNewDefaultLifeHabit() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultLifeHabit"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a plan.
     */
    @Override
    public ReturnObject getNewDefaultPlan() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultPlan"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for documents.
     */
    @Override
    public ReturnObject getNewDefaultDocuments() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultDocuments"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a prevent entry.
     */
    @Override
    public ReturnObject getNewDefaultPrevent() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultPrevent"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a rappel.
     */
    @Override
    public ReturnObject getNewDefaultRappel() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultRappel"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a measurement.
     */
    @Override
    public ReturnObject getNewDefaultMeasurement() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultMeasurement"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }
    /**
     * The endpoint segment is getNewDefaultXCustomMeasure, not the method name, so searching the
     * endpoints by this method's name will not find the route it calls.
     */
    @Override
    public ReturnObject getNewDefaultCustomMeasure() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultXCustomMeasure"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a physical examination.
     */
    @Override
    public ReturnObject getNewDefaultPhysicalExamination() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultPhysicalExamination"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Empty-body template request for a prescription.
     */
    @Override
    public ReturnObject getNewDefaultPrescription() {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getNewDefaultPrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The prescription id is sent under "id" here, whereas represcribePrescription and
     * stopPrescription send it under "prescriptionId".
     */
    @Override
    public ReturnObject getPrescription(final int prescriptionId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("id", prescriptionId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Posts the id under "prescriptionId" rather than "id", matching stopPrescription but not
     * getPrescription, so each key follows its endpoint rather than one shared convention.
     */
    @Override
    public ReturnObject represcribePrescription(final int prescriptionId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/represcribePrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("prescriptionId", prescriptionId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Generic save for any IDataObject: the object is serialized into "dataObject" and the
     * primitive askQuestion flag travels beside it, so both keys are always present.
     */
    @Override
    public ReturnObject save(final IDataObject dataObject, final boolean askQuestion) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/save"), "application/octet-stream",
                "application/json");
        // Standard retry is turned off on this builder before wb.post. Only save, saveEncLabel,
        // aiGenerateEncSumary and saveImportance do this; the other write calls leave it on.
        wb.disableStandardRetry();
        final Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(dataObject));
        post.put("askQuestion", askQuestion);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Identifies the target by class name and id and sends the new label. All three arguments are
     * nullable reference types and are put even when null.
     */
    @Override
    public ReturnObject saveEncLabel(final String className, final Integer id, final Integer encLabel) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveEncLabel"),
                "application/octet-stream", "application/json");
        // Retry is disabled before posting, as in save.
        wb.disableStandardRetry();
        final Map<String, Object> post = new HashMap<>();
        post.put("className", className);
        post.put("id", id);
        post.put("encLabel", encLabel);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The encounter already arrives as a JSON String, yet it still goes through serialize before
     * being put under "dataObject". The value sent is therefore what serialize returns for that
     * String, not necessarily the raw text.
     */
    @Override
    public ReturnObject aiGenerateEncSumary(final Integer idEncAnc, final Integer idPat, final String encAsJson) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/aiGenerateEncSumary"),
                "application/octet-stream", "application/json");
        // Retry is disabled before posting, as in save.
        wb.disableStandardRetry();
        final Map<String, Object> post = new HashMap<>();
        // The key idEncAnc is the same one saveFactType uses for its anchor id.
        post.put("idEncAnc", idEncAnc);
        post.put("idPat", idPat);
        post.put("dataObject", serialize(encAsJson));
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The two Integer arrays are put into the map as array objects, with no length, null or
     * pairing check here. The patient id uses the key "id" beside them.
     */
    @Override
    public ReturnObject saveImportance(final String tableName, final Integer[] ids, final Integer[] imps,
            final Integer idPatient) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveImportance"),
                "application/octet-stream", "application/json");
        // Retry is disabled before posting, as in save.
        wb.disableStandardRetry();
        final Map<String, Object> post = new HashMap<>();
        post.put("tableName", tableName);
        post.put("ids", ids);
        post.put("imps", imps);
        post.put("id", idPatient);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Uses the "prescriptionId" key like represcribePrescription, and does not disable standard
     * retry.
     */
    @Override
    public ReturnObject stopPrescription(final int prescriptionId) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/stopPrescription"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("prescriptionId", prescriptionId);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Sends the object under "dataObject" like save, but with no askQuestion key and without
     * calling disableStandardRetry.
     */
    @Override
    public ReturnObject validForSave(final IMinimalEditableDataObject obj) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/validForSave"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(obj));
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The search text goes under "text", as in findLastUsedPrescriptionByDrug. It is posted
     * unchanged, so an empty or null text reaches the endpoint as given.
     */
    @Override
    public ReturnObject findDevicesNames(String text) {
        final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/findDevicesNames"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("text", text);
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    @Override
    public ReturnObject findEncountersByPatient(int patientId) {
        return null;
    }

	/**
	 * The three id wrappers are always put, even when null, but idFactType and factUid are put
	 * only when non-null. For those two the endpoint sees a missing key instead of a null value.
	 */
	@Override
	public ReturnObject saveFactType(Integer idEncounterAnchor, Integer idProf, Integer idPat, Integer idFactType, String factUid) {
		final WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/saveFactType"),
                "application/octet-stream", "application/json");
        final Map<String, Object> post = new HashMap<>();
        post.put("idEncAnc", idEncounterAnchor);
        post.put("idProf", idProf);
        post.put("idPat", idPat);
        // For example, arguments (5, 7, 9, null, "u") post idEncAnc=5, idProf=7, idPat=9 and
        // factUid="u": four keys, with no idFactType entry at all.
        if (idFactType!=null) {
        	post.put("idFactType", idFactType);
        }
        // Same guard as above; a null factUid leaves its key out rather than storing a null value.
        if (factUid != null) {
        	post.put("factUid", factUid);
        }
        final ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
	}

}
