/*
 * Client-side proxy that turns each IDSQAccessor call into one HTTP POST against a single REST
 * resource and hands back the server's ReturnObject unchanged. Every method follows the same path:
 * build a session-bound WebBuilder for the secure URI of getPath() plus a per-operation suffix,
 * fill a HashMap of named parameters, post it and return the decoded response. Domain objects and
 * signatures go through the inherited serialize method, dates through dayFrom1970, and plain
 * numbers, flags and strings are placed in the map as they are. The map keys are the wire contract
 * with the server, so renaming one here breaks that operation even though the Java still compiles.
 * The four methods ending in 2 that submit approved requests also call disableStandardRetry before
 * posting.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.dsq.domain.ApprovedRequest;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NIU_OTHER_MEDICATION_DM;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION_DM;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationCriteria;
import ca.ralvivio.dsq.service.odslds.ServiceDeliveryLocationCriteria;
import ca.ralvivio.dsq.service.oe.OEC1701Svc.RetractRequestCriteria;
import ca.ralvivio.dsq.service.ri.FindProviderCriteria;
import ca.ralvivio.dsq.service.ru.FindCandidateCriteria;
import ca.ralvivio.dsq.signature.Pkcs7SignatureI;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; the REST client, connection info and session come from BaseAccessor,
 * so one instance can serve every operation below, each call building its own WebBuilder and
 * parameter map.
 */
public class DSQAccessor extends BaseAccessor implements IDSQAccessor
{

    /**
     * Every endpoint URI is derived from this base, so moving the server resource only needs this
     * line changed. With a contextRoot of "app", findLocation posts to
     * "/app/jaxrs/DSQAccessor/findLocation" before getSecureURI turns it into a full secure URI.
     */
    private static String getPath()
    {
        return "/" + contextRoot + "/jaxrs/DSQAccessor";
    }

    /**
     * Only forwards the three collaborators to BaseAccessor; the session provider is what
     * buildWebBuilderWithSession relies on when each request is built.
     */
    public DSQAccessor(RestfulClient restfulClient,
            IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
    {
        super(restfulClient, connectionInfoProvider, sessionProvider);
    }

    @Override
    public ReturnObject exportLocalPrescriptionsToDsq1(Signature signature,
            final int idPatient, final List<Integer> localPrescriptionIds)
    {
        // The two media-type strings are the same for every operation in this class; a new
        // endpoint should pass the same pair, or the server may not accept the request or decode
        // the reply.
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/exportLocalPrescriptionsToDsq1"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        // The signature is serialized rather than put as an object, so the server receives it in
        // the form serialize produces and must rebuild it on its side.
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        // The id list is put as it is, without serialize, unlike the signature; the list's own
        // elements reach the request encoder directly.
        post.put("localPrescriptionIds", localPrescriptionIds);

        // The method does no checking of its own; whatever ReturnObject the post decodes,
        // including one reporting a server-side failure, is returned to the caller as it is.
        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Second step of the batch export: it takes a map from local prescription id to a Signature
     * and sends it under the "criteria" key, next to the caller's own signature and the patient
     * id.
     */
    @Override
    public ReturnObject exportLocalPrescriptionsToDsq2(Signature signature,
            final int idPatient, final Map<Integer, Signature> mapApprovedRequests)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/exportLocalPrescriptionsToDsq2"), "application/octet-stream", "application/json");
        // Opts this post out of the WebBuilder's standard retry, so a failed submission is
        // reported to the caller instead of being sent again by the builder; every method here
        // ending in 2 that carries approved requests does the same.
        wb.disableStandardRetry();
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        // serialize needs a Serializable argument, so a map whose class already implements it is
        // passed through as it is, while any other Map implementation is first copied into a new
        // HashMap, which is Serializable, with the same entries.
        if (mapApprovedRequests instanceof Serializable)
            post.put("criteria", this.serialize((Serializable)mapApprovedRequests));
        else
            post.put("criteria", this.serialize(new HashMap<>(mapApprovedRequests)));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Single-prescription counterpart of exportLocalPrescriptionsToDsq1; the extra
     * confirmedDUPTHPY flag is sent as a plain boolean next to the prescription id.
     */
    @Override
    public ReturnObject exportLocalPrescriptionToDsq1(Signature signature,
            final int idPatient, final int localPrescriptionId, final boolean confirmedDUPTHPY)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/exportLocalPrescriptionToDsq1"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("localPrescriptionId", localPrescriptionId);
        post.put("confirmedDUPTHPY", confirmedDUPTHPY);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Single-prescription counterpart of exportLocalPrescriptionsToDsq2; the approved request is
     * serialized as one object rather than as a map keyed by prescription id.
     */
    @Override
    public ReturnObject exportLocalPrescriptionToDsq2(Signature signature,
            final int idPatient, final int localPrescriptionId, boolean async, final ApprovedRequest<?> approvedRequest)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/exportLocalPrescriptionToDsq2"), "application/octet-stream", "application/json");
        // Retry is turned off here as in the batch version, so a failure reaches the caller after
        // one attempt.
        wb.disableStandardRetry();
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("localPrescriptionId", localPrescriptionId);
        // The async flag is only passed to the server; this method still waits for wb.post to
        // return a ReturnObject either way.
        post.put("async", async);
        post.put("criteria", this.serialize(approvedRequest));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Sends only the caller's signature and the serialized search criteria, with no patient id, so
     * the match is made entirely from the criteria object.
     */
    @Override
    public ReturnObject findCandidateByCriteria(Signature signature, FindCandidateCriteria criteria)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/findCandidateByCriteria"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("criteria", this.serialize(criteria));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Looks up one patient by the local id; useCache is sent as a plain boolean for the server to
     * act on, and nothing is cached on this side.
     */
    @Override
    public ReturnObject findCandidateById(Signature signature, int idPatient, boolean useCache)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/findCandidateById"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("useCache", useCache);


        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * healthCareFacilityId is a boxed Integer; a null is stored in the HashMap as a null value and
     * sent that way, since nothing here checks it.
     */
    @Override
    public ReturnObject findLocation(Signature signature, Integer  healthCareFacilityId, ServiceDeliveryLocationCriteria criteria)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/findLocation"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("healthCareFacilityId", healthCareFacilityId);
        post.put("criteria", this.serialize(criteria));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same shape as findLocation: an optional boxed professional id placed as it is, plus
     * serialized provider criteria.
     */
    @Override
    public ReturnObject findProvider(Signature signature, Integer  professionnalId, FindProviderCriteria criteria)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/findProvider"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("professionnalId", professionnalId);
        post.put("criteria", this.serialize(criteria));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The detail lookups from here on carry two signatures, the caller's under "signature" and a
     * second one under "signatureNiu", both serialized separately.
     */
    @Override
    public ReturnObject getDevicePrescriptionDetailsOE(Signature signature, Signature signatureNiu, int idPatient, String prescriptionNumber, String prescriptionVersion)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getDevicePrescriptionDetailsOE"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("prescriptionNumber", prescriptionNumber);
        post.put("prescriptionVersion", prescriptionVersion);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same parameters and key names as getDevicePrescriptionDetailsOE; only the endpoint suffix
     * differs, so the server tells the two lookups apart by path alone.
     */
    @Override
    public ReturnObject getDrugPrescriptionDetailsOE(Signature signature, Signature signatureNiu, int idPatient, String prescriptionNumber, String prescriptionVersion)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getDrugPrescriptionDetailsOE"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("prescriptionNumber", prescriptionNumber);
        post.put("prescriptionVersion", prescriptionVersion);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same parameters as getDrugPrescriptionDetailsOE, sent to the DM endpoint instead;
     * prescriptionNumber and prescriptionVersion go as plain strings.
     */
    @Override
    public ReturnObject getDrugPrescriptionDetailsDM(Signature signature, Signature signatureNiu, int idPatient, String prescriptionNumber, String prescriptionVersion)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getDrugPrescriptionDetailsDM"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("prescriptionNumber", prescriptionNumber);
        post.put("prescriptionVersion", prescriptionVersion);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Looks up one dispense by its number; note the parameter order puts dispenseNumber before the
     * patient id, unlike the prescription lookups.
     */
    @Override
    public ReturnObject getDrugDispenseDetails(Signature signature, Signature signatureNiu, String dispenseNumber, int idPatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getDrugDispenseDetails"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("dispenseNumber", dispenseNumber);
        post.put("id", idPatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Dates are not sent as LocalDate objects; each is converted by dayFrom1970 and posted under a
     * key ending in 1970, which this endpoint expects.
     */
    @Override
    public ReturnObject getPrescriptionOrderSummaryServiceOE(Signature signature, Signature signatureNiu, int idPatient, LocalDate startdate, LocalDate enddate, boolean onlyActive)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getPrescriptionOrderSummaryServiceOE"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        // Start and end are converted the same way; which of the two is later is not checked here.
        post.put("startdate1970", this.dayFrom1970(startdate));
        post.put("enddate1970", this.dayFrom1970(enddate));
        post.put("onlyActive", onlyActive);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Bulk call without a patient id: the two maps travel in the slots other methods use for the
     * signature and the criteria, keyed "signature" and "criteria".
     */
    @Override
    public ReturnObject dsqSignatureAndDataByPatient(final HashMap<Integer, XmlSignatureI> xmlSignatureIForCache, final HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI,XmlSignatureI>> mapPatSign, LocalDate startdate, LocalDate enddate, Integer limit, Integer whatToDo, String clientUid, String channelName)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/dsqSignatureAndDataByPatient"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        // Uses the two-argument serialize with false, unlike the one-argument form the other
        // methods use; keep that argument when changing this call.
        post.put("signature", this.serialize(xmlSignatureIForCache, false));
        post.put("criteria", this.serialize(mapPatSign, false));
        post.put("startdate1970", this.dayFrom1970(startdate));
        post.put("enddate1970", this.dayFrom1970(enddate));
        // limit and whatToDo are boxed Integers put as they are, so null values are sent as null
        // map entries.
        post.put("limit", limit);
        post.put("whatToDo", whatToDo);
        // Keys are all lower case here ("clientuid", "channelname"), matching getLaboList and
        // listImagingExam; the server reads them by these exact names.
        post.put("clientuid", clientUid);
        post.put("channelname", channelName);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Reads server-side cached data for a patient; no signature is sent, only the id under "id".
     */
    @Override
    public ReturnObject getCacheSqimDataByPatient(Integer idpatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getCacheSqimDataByPatient"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("id", idpatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Like getCacheSqimDataByPatient, sends nothing but the patient id; the answer comes back
     * inside the ReturnObject.
     */
    @Override
    public ReturnObject hasSignatures(Integer idpatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/hasSignatures"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("id", idpatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * DM summary query; each include flag is sent as a separate boolean, and the server combines
     * them.
     */
    @Override
    public ReturnObject getPrescriptionOrderSummaryServiceDM(Signature signature, Signature signatureNiu, int idPatient, LocalDate startdate, LocalDate enddate, boolean onlyThoseWithIssue, boolean includeCompletlyDispensed, boolean includePartiallyDispensed, boolean includeNeverDispensed, Integer limit)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getPrescriptionOrderSummaryServiceDM"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("startdate1970", this.dayFrom1970(startdate));
        post.put("enddate1970", this.dayFrom1970(enddate));
        // The four booleans after the dates are sent independently under their own keys; nothing
        // here rejects a combination such as all three include flags false.
        post.put("onlyThoseWithIssue", onlyThoseWithIssue);
        post.put("includeCompletlyDispensed", includeCompletlyDispensed);
        post.put("includePartiallyDispensed", includePartiallyDispensed);
        post.put("includeNeverDispensed", includeNeverDispensed);
        // A null limit is posted as a null value.
        post.put("limit", limit);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Lists refusals for one patient using only the caller's signature, without a second
     * signatureNiu.
     */
    @Override
    public ReturnObject listPatientConsentRefusal(Signature signature, int idPatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/listPatientConsentRefusal"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Cache read that needs no signature, the same shape as hasSignatures.
     */
    @Override
    public ReturnObject getRxMxSumFromCache(int idPatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getRxMxSumFromCache"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("id", idPatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Same parameters and key names as listPatientConsentRefusal; only the endpoint suffix
     * differs.
     */
    @Override
    public ReturnObject hasPatientConsented(Signature signature, int idPatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/hasPatientConsented"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * This endpoint takes its dates under "startdate" and "enddate" without the 1970 suffix,
     * though they are converted with dayFrom1970 just like elsewhere.
     */
    @Override
    public ReturnObject getDrugDispensesSummary(Signature signature, Signature signatureNiu, LocalDate startdate, LocalDate enddate, boolean mostRecentDispenseForEachRxIndicator, int idPatient, Integer limit)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getDrugDispensesSummary"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("startdate", this.dayFrom1970(startdate));
        post.put("enddate", this.dayFrom1970(enddate));
        // mostRecentDispenseForEachRxIndicator is a primitive boolean, so it is always sent as
        // true or false, never null.
        post.put("mostRecentDispenseForEachRxIndicator", mostRecentDispenseForEachRxIndicator);
        post.put("limit", limit);
        post.put("id", idPatient);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The prescription identifier object is serialized under its own key, "niuPrescriptionDM",
     * rather than under "criteria".
     */
    @Override
    public ReturnObject getDrugPrescriptionDispensesSummary(Signature signature, Signature signatureNiu, NIU_PRESCRIPTION_DM niuPrescriptionDM, int idPatient)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getDrugPrescriptionDispensesSummary"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("niuPrescriptionDM", this.serialize(niuPrescriptionDM));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Carries two independent date ranges, one for administration and one for amendment, each end
     * converted separately with dayFrom1970.
     */
    @Override
    public ReturnObject getMedicationSummaryServiceDM(Signature signature, Signature signatureNiu, LocalDate administrationEffectiveStartDate, LocalDate administrationEffectiveEndDate, LocalDate amendedInTimeStartDate, LocalDate amendedInTimeEndDate, boolean onlyThoseWithIssue, int idPatient, Integer limit)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getMedicationSummaryServiceDM"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        // Every one of the four dates goes under its own key ending in 1970; the server pairs
        // start and end by these names.
        post.put("administrationEffectiveStartDate1970", this.dayFrom1970(administrationEffectiveStartDate));
        post.put("administrationEffectiveEndDate1970", this.dayFrom1970(administrationEffectiveEndDate));
        post.put("amendedInTimeStartDate1970", this.dayFrom1970(amendedInTimeStartDate));
        post.put("amendedInTimeEndDate1970", this.dayFrom1970(amendedInTimeEndDate));
        post.put("limit", limit);
        post.put("onlyThoseWithIssue", onlyThoseWithIssue);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Takes the same date ranges, flag and limit as getMedicationSummaryServiceDM, plus one
     * medication identifier.
     */
    @Override
    public ReturnObject getMedicationDetailServiceDM(Signature signature, Signature signatureNiu, LocalDate administrationEffectiveStartDate, LocalDate administrationEffectiveEndDate, LocalDate amendedInTimeStartDate, LocalDate amendedInTimeEndDate, boolean onlyThoseWithIssue, NIU_OTHER_MEDICATION_DM niuMedicationDM, int idPatient, Integer limit)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getMedicationDetailServiceDM"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("administrationEffectiveStartDate1970", this.dayFrom1970(administrationEffectiveStartDate));
        post.put("administrationEffectiveEndDate1970", this.dayFrom1970(administrationEffectiveEndDate));
        post.put("amendedInTimeStartDate1970", this.dayFrom1970(amendedInTimeStartDate));
        post.put("amendedInTimeEndDate1970", this.dayFrom1970(amendedInTimeEndDate));
        post.put("limit", limit);
        post.put("onlyThoseWithIssue", onlyThoseWithIssue);
        // Unlike getDrugPrescriptionDispensesSummary, the identifier object here goes under the
        // generic "criteria" key.
        post.put("criteria", this.serialize(niuMedicationDM));


        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * First step of batch retraction: a string-to-string map of ids goes as criteria, and the
     * standard retry is left on.
     */
    @Override
    public ReturnObject retractPrescriptions1(Signature signature, int idPatient, Map<String, String> mapIds)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/retractPrescriptions1"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        // The cast requires the caller's map to implement Serializable, as HashMap does; any other
        // map fails here with ClassCastException before any request is sent.
        post.put("criteria", this.serialize((Serializable)mapIds));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Second step of batch retraction; the parameter is declared as HashMap, so it is Serializable
     * and can go to serialize without a cast or copy.
     */
    @Override
    public ReturnObject retractPrescriptions2(Signature signature, int idPatient, HashMap<String, ApprovedRequest<RetractRequestCriteria>> mapApprovedRequests)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/retractPrescriptions2"), "application/octet-stream", "application/json");
        // Retry is disabled as in the other submissions of approved requests.
        wb.disableStandardRetry();
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("criteria", this.serialize(mapApprovedRequests));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Single retraction identified by the two NIU strings, which are sent as plain strings, not
     * serialized.
     */
    @Override
    public ReturnObject retractPrescription1(Signature signature, int idPatient, String prescriptionNiuValue, String prescriptionNiuVersion)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/retractPrescription1"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("prescriptionNiuValue", prescriptionNiuValue);
        post.put("prescriptionNiuVersion", prescriptionNiuVersion);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Approved-request step of retractPrescription1: it sends the same two strings plus the
     * serialized approved request.
     */
    @Override
    public ReturnObject retractPrescription2(Signature signature, int idPatient, String prescriptionNiuValue, String prescriptionNiuVersion, ApprovedRequest<RetractRequestCriteria> approvedRequest)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/retractPrescription2"), "application/octet-stream", "application/json");
        // Standard retry is off for this post as well, so the caller sees the first failure.
        wb.disableStandardRetry();
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("prescriptionNiuValue", prescriptionNiuValue);
        post.put("prescriptionNiuVersion", prescriptionNiuVersion);
        post.put("criteria", this.serialize(approvedRequest));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Lists lab results for a date range; the camel-case "startDate" and "endDate" keys differ
     * from both "startdate" and "startdate1970" used by other endpoints.
     */
    @Override
    public ReturnObject getLaboList(Signature signature, Signature signatureNiu, int idPatient, LocalDate startDate, LocalDate endDate, Integer limit, String clientUid, String channelName)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getLaboList"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("startDate", this.dayFrom1970(startDate));
        post.put("endDate", this.dayFrom1970(endDate));
        post.put("limit", limit);
        post.put("clientuid", clientUid);
        post.put("channelname", channelName);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The report type is sent under "dataObject" and the request id under "criteria"; both are
     * serialized, and the server reads each by its key.
     */
    @Override
    public ReturnObject getLaboReport(Signature signature, Signature signatureNiu, int idPatient, Code reportType, Id requestId)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getLaboReport"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("dataObject", this.serialize(reportType));
        post.put("criteria", this.serialize(requestId));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Like getLaboList, takes a date range and limit, plus a serialized test code under
     * "criteria".
     */
    @Override
    public ReturnObject getLaboCumul(Signature signature, Signature signatureNiu, int idPatient, LocalDate startDate, LocalDate endDate, Code orderTest, Integer limit)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getLaboCumul"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("startDate", this.dayFrom1970(startDate));
        post.put("endDate", this.dayFrom1970(endDate));
        post.put("criteria", this.serialize(orderTest));
        post.put("limit", limit);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Parameter set and key names match getLaboList exactly; only the endpoint suffix tells the
     * server which list to build.
     */
    @Override
    public ReturnObject listImagingExam(Signature signature, Signature signatureNiu, int idPatient, LocalDate startDate, LocalDate endDate, Integer limit, String clientUid, String channelName)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/listImagingExam"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("startDate", this.dayFrom1970(startDate));
        post.put("endDate", this.dayFrom1970(endDate));
        post.put("limit", limit);
        post.put("clientuid", clientUid);
        post.put("channelname", channelName);
        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Fetches one exam, with the study identifier serialized under "criteria".
     */
    @Override
    public ReturnObject getImagingExam(Signature signature, Signature signatureNiu, int idPatient, Id studyIdentifier)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getImagingExam"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("criteria", this.serialize(studyIdentifier));

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * mostRecentByTypeIndicator is a boxed Boolean, so a null is posted as a null value rather
     * than false.
     */
    @Override
    public ReturnObject listPatientDischargeCareSummary(Signature signature, Signature signatureNiu, int idPatient, LocalDate startdate, LocalDate enddate, Boolean mostRecentByTypeIndicator)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/listPatientDischargeCareSummary"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("startdate", this.dayFrom1970(startdate));
        post.put("enddate", this.dayFrom1970(enddate));
        post.put("mostRecentByTypeIndicator", mostRecentByTypeIndicator);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * The record identifier is serialized under "criteria"; includeHistory is a boxed Boolean that
     * may be sent as null.
     */
    @Override
    public ReturnObject getPatientDischargeCareDetail(Signature signature, Signature signatureNiu, int idPatient, NIU_SH recordId, Boolean includeHistory)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/getPatientDischargeCareDetail"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("signatureNiu", this.serialize(signatureNiu));
        post.put("id", idPatient);
        post.put("criteria", this.serialize(recordId));
        post.put("includeHistory", includeHistory);

        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }

    /**
     * Sends the serialized continuation criteria, which the caller takes from an earlier query's
     * result, to fetch further rows; the patient id and the caller's signature go with it.
     */
    @Override
    public ReturnObject continueQuery(Signature signature, int idPatient, QueryContinuationCriteria criteria)
    {
        WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(DSQAccessor.getPath() + "/continueQuery"), "application/octet-stream", "application/json");
        Map<String, Object> post = new HashMap<String, Object>();
        post.put("signature", this.serialize(signature));
        post.put("id", idPatient);
        post.put("criteria", this.serialize(criteria));


        ReturnObject response = wb.post(ReturnObject.class, post);
        return response;
    }
}
