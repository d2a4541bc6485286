/*
 * Exposes the DSQ operations to the dashboard as synchronous calls, each forwarded unchanged to
 * the application's DSQ data accessor, with the accessor's ReturnObject returned as is, so
 * unwrapping the payload falls to the caller. Most calls carry a Signature next to the patient id,
 * and the detail and summary queries also carry a second one, signatureNIUValue. Several
 * operations come in numbered pairs: in the single forms the 2 variant takes the 1 arguments plus
 * one ApprovedRequest, and in the batch forms the 2 variant replaces the id collection with a map
 * keyed by the same id type.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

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
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DSQSyncAccessorClient extends AbstractDashboardAccessorClient {
	/**
	 * Fetched through Application.get() while the instance is being built, as in the other
	 * dashboard accessor clients here; every method forwards to it.
	 */
	private IDSQAccessor accessor = Application.get().getDataAccessors().getDSQAccessor();

	/**
	 * Batch export takes the local prescription ids as a list, whereas
	 * exportLocalPrescriptionsToDsq2 takes a map with Integer keys and Signature values, named
	 * mapApprovedRequests.
	 */
	public ReturnObject exportLocalPrescriptionsToDsq1(Signature signature, int idPatient, ArrayList<Integer> localPrescriptionIds) {
		return accessor.exportLocalPrescriptionsToDsq1(signature, idPatient, localPrescriptionIds);
	}

	public ReturnObject exportLocalPrescriptionsToDsq2(Signature signature, int idPatient, HashMap<Integer, Signature> mapApprovedRequests) {
		return accessor.exportLocalPrescriptionsToDsq2(signature, idPatient, mapApprovedRequests);
	}

	/**
	 * confirmedDUPTHPY is passed through untouched, and exportLocalPrescriptionToDsq2 takes these
	 * same four values plus one ApprovedRequest of any criteria type.
	 */
	public ReturnObject exportLocalPrescriptionToDsq1(Signature signature, int idPatient, int localPrescriptionId, boolean confirmedDUPTHPY) {
		return accessor.exportLocalPrescriptionToDsq1(signature, idPatient, localPrescriptionId, confirmedDUPTHPY);
	}

	public ReturnObject exportLocalPrescriptionToDsq2(Signature signature, int idPatient, int localPrescriptionId, boolean confirmedDUPTHPY,
			ApprovedRequest<?> approvedRequest) {
		return accessor.exportLocalPrescriptionToDsq2(signature, idPatient, localPrescriptionId, confirmedDUPTHPY, approvedRequest);
	}

	public ReturnObject findCandidateByCriteria(Signature signature, FindCandidateCriteria criteria) {
		return accessor.findCandidateByCriteria(signature, criteria);
	}

	/**
	 * The updateLocal flag is only forwarded; this client itself writes nothing locally.
	 */
	public ReturnObject findCandidateById(Signature signature, int idPatient, boolean updateLocal) {
		return accessor.findCandidateById(signature, idPatient, updateLocal);
	}

	/**
	 * healthCareFacilityId is a boxed Integer and is never unboxed here, so a null reaches the
	 * accessor unchanged.
	 */
	public ReturnObject findLocation(Signature signature, Integer healthCareFacilityId, ServiceDeliveryLocationCriteria criteria) {

		return accessor.findLocation(signature, healthCareFacilityId, criteria);
	}

	public ReturnObject findProvider(Signature signature, Integer professionnalId, FindProviderCriteria criteria) {

		return accessor.findProvider(signature, professionnalId, criteria);
	}

	/**
	 * The OE and DM detail getters share this argument order: the Signature, a second Signature
	 * for the NIU value, the person id, and then the NIU value with its version.
	 */
	public ReturnObject getDevicePrescriptionDetailsOE(Signature signature, Signature signatureNIUValue, int idperson, String NIUValue,
			String NIUVersion) {

		return accessor.getDevicePrescriptionDetailsOE(signature, signatureNIUValue, idperson, NIUValue, NIUVersion);
	}

	public ReturnObject getDrugPrescriptionDetailsOE(Signature signature, Signature signatureNIUValue, int idperson, String NIUValue,
			String NIUVersion) {

		return accessor.getDrugPrescriptionDetailsOE(signature, signatureNIUValue, idperson, NIUValue, NIUVersion);
	}

	public ReturnObject getDrugPrescriptionDetailsDM(Signature signature, Signature signatureNIUValue, int idperson, String NIUValue,
			String NIUVersion) {

		return accessor.getDrugPrescriptionDetailsDM(signature, signatureNIUValue, idperson, NIUValue, NIUVersion);
	}

	public ReturnObject getDrugDispenseDetails(Signature signature, Signature signatureNIUValue, String NIUValue, int idPatient) {
		return accessor.getDrugDispenseDetails(signature, signatureNIUValue, NIUValue, idPatient);
	}

	public ReturnObject getPrescriptionOrderSummaryServiceOE(Signature signature, Signature signatureNIUValue, int idperson, LocalDate startdate1970,
			LocalDate enddate1970, boolean onlyactive) {
		return accessor.getPrescriptionOrderSummaryServiceOE(signature, signatureNIUValue, idperson, startdate1970, enddate1970, onlyactive);
	}

	/**
	 * Unlike getLaboList and listImagingExam, which take the channel id as a string, this method
	 * takes the channel object and forwards only websocket.getId(), so websocket must not be null.
	 * Both maps are forwarded unchanged: XML signatures keyed by patient, and PKCS7 and XML
	 * signature pairs keyed by a patient id and string pair.
	 */
	public ReturnObject dsqSignatureAndDataByPatient(HashMap<Integer, XmlSignatureI> mapPatSignXml, HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI, XmlSignatureI>> mapPatSignXmlRxMxSq, LocalDate startdate1970,
			LocalDate enddate1970, Integer limit, Integer whatToDo, IWebSocketChannel websocket, String clientUid) {
		return accessor.dsqSignatureAndDataByPatient(mapPatSignXml, mapPatSignXmlRxMxSq, startdate1970, enddate1970, limit, whatToDo, websocket.getId(), clientUid);
	}

	/**
	 * Cache reads such as this one and getRxMxSumFromCache take only the person id, with no
	 * Signature.
	 */
	public ReturnObject getCacheSqimDataByPatient(Integer idperson) {
		return accessor.getCacheSqimDataByPatient(idperson);
	}

	public ReturnObject hasSignatures(Integer idperson) {
		return accessor.hasSignatures(idperson);
	}

	/**
	 * onlyactive and the three dispense flags are forwarded as separate booleans alongside the
	 * boxed limit; how they combine is decided by the accessor.
	 */
	public ReturnObject getPrescriptionOrderSummaryServiceDM(Signature signature, Signature signatureNIUValue, int idperson, LocalDate startdate1970,
			LocalDate enddate1970, boolean onlyactive, boolean fullyDispensed, boolean partiallyDispensed, boolean notDispensed, Integer limit) {
		return accessor.getPrescriptionOrderSummaryServiceDM(signature, signatureNIUValue, idperson, startdate1970, enddate1970, onlyactive, fullyDispensed,
				partiallyDispensed, notDispensed, limit);

	}

	public ReturnObject listPatientConsentRefusal(Signature signature, int idPerson) {
		return accessor.listPatientConsentRefusal(signature, idPerson);

	}

	public ReturnObject getRxMxSumFromCache(int idPerson) {
		return accessor.getRxMxSumFromCache(idPerson);

	}

	public ReturnObject hasPatientConsented(Signature signature, int idPerson) {
		return accessor.hasPatientConsented(signature, idPerson);

	}

	/**
	 * nextStartdate1970 takes the place that enddate1970 holds in the other date-range queries.
	 */
	public ReturnObject getDrugDispensesSummary(Signature signature, Signature signatureNIUValue, LocalDate startdate1970, LocalDate nextStartdate1970,
			boolean mostRecentForEachRxIndicator, int idPerson, Integer limit) {
		return accessor.getDrugDispensesSummary(signature, signatureNIUValue, startdate1970, nextStartdate1970, mostRecentForEachRxIndicator, idPerson, limit);

	}

	public ReturnObject getDrugPrescriptionDispensesSummary(Signature signature, Signature signatureNIUValue, NIU_PRESCRIPTION_DM niuPrescription, int idPerson) {
		return accessor.getDrugPrescriptionDispensesSummary(signature, signatureNIUValue, niuPrescription, idPerson);

	}

	/**
	 * Two date windows are forwarded, administration effective and amended in time, each as a
	 * start and end pair; getMedicationDetailServiceDM takes the same arguments plus one
	 * NIU_OTHER_MEDICATION_DM.
	 */
	public ReturnObject getMedicationSummaryServiceDM(Signature signature, Signature signatureNIUValue, LocalDate administrationEffectiveStartDate,
			LocalDate administrationEffectiveEndDate, LocalDate amendedInTimeStartDate, LocalDate amendedInTimeEndDate, boolean includePreScriptionRxNumbers,
			int idPerson, Integer limit) {
		return accessor.getMedicationSummaryServiceDM(signature, signatureNIUValue, administrationEffectiveStartDate, administrationEffectiveEndDate,
				amendedInTimeStartDate, amendedInTimeEndDate, includePreScriptionRxNumbers, idPerson, limit);

	}

	public ReturnObject getMedicationDetailServiceDM(Signature signature, Signature signatureNIUValue, LocalDate administrationEffectiveStartDate,
			LocalDate administrationEffectiveEndDate, LocalDate amendedInTimeStartDate, LocalDate amendedInTimeEndDate, boolean includePreScriptionRxNumbers,
			NIU_OTHER_MEDICATION_DM niuOtherMedication, int idPerson, Integer limit) {
		return accessor.getMedicationDetailServiceDM(signature, signatureNIUValue, administrationEffectiveStartDate, administrationEffectiveEndDate,
				amendedInTimeStartDate, amendedInTimeEndDate, includePreScriptionRxNumbers, niuOtherMedication, idPerson, limit);

	}

	/**
	 * Batch retraction: mapIds maps strings to strings, and retractPrescriptions2 takes a map with
	 * the same String keys whose values are approved retract requests.
	 */
	public ReturnObject retractPrescriptions1(Signature signature, int idPatient, Map<String, String> mapIds) {
		return accessor.retractPrescriptions1(signature, idPatient, mapIds);
	}

	public ReturnObject retractPrescriptions2(Signature signature, int idPatient, HashMap<String, ApprovedRequest<RetractRequestCriteria>> mapApprovedRequests) {
		return accessor.retractPrescriptions2(signature, idPatient, mapApprovedRequests);
	}

	/**
	 * Single retraction by nivNIU and nivVer; retractPrescription2 adds one approved retract
	 * request.
	 */
	public ReturnObject retractPrescription1(Signature signature, int idPatient, String nivNIU, String nivVer) {
		return accessor.retractPrescription1(signature, idPatient, nivNIU, nivVer);
	}

	public ReturnObject retractPrescription2(Signature signature, int idPatient, String nivNIU, String nivVer,
			ApprovedRequest<RetractRequestCriteria> approvedRequest) {
		return accessor.retractPrescription2(signature, idPatient, nivNIU, nivVer, approvedRequest);
	}

	/**
	 * clientUid and wsChannelId go through as plain strings, the same pair that listImagingExam
	 * takes.
	 */
	public ReturnObject getLaboList(Signature signature, Signature signatureNIUValue, int idperson, LocalDate startdate1970, LocalDate enddate1970,
			Integer limit, String clientUid, String wsChannelId) {

		return accessor.getLaboList(signature, signatureNIUValue, idperson, startdate1970, enddate1970, limit, clientUid, wsChannelId);
	}

	/**
	 * A report is fetched by a test order Code and a report Id from the DSQ domain types, not by a
	 * date range.
	 */
	public ReturnObject getLaboReport(Signature signature, Signature signatureNIUValue, int idperson, Code laboTestOrderCode, Id reportId) {

		return accessor.getLaboReport(signature, signatureNIUValue, idperson, laboTestOrderCode, reportId);
	}
	
	public ReturnObject getLaboCumul(Signature signature, Signature signatureNIUValue, int idperson, LocalDate startdate1970, LocalDate enddate1970,
			Code order, Integer limit) {

		return accessor.getLaboCumul(signature, signatureNIUValue, idperson, startdate1970, enddate1970, order, limit);
	}

	public ReturnObject listImagingExam(Signature signature, Signature signatureNIUValue, int idperson, LocalDate startdate1970, LocalDate enddate1970,
			Integer limit, String clientUid, String wsChannelId) {

		return accessor.listImagingExam(signature, signatureNIUValue, idperson, startdate1970, enddate1970, limit, clientUid, wsChannelId);
	}

	public ReturnObject getImagingExam(Signature signature, Signature signatureNIUValue, int idperson, Id imagingNiuId) {

		return accessor.getImagingExam(signature, signatureNIUValue, idperson, imagingNiuId);
	}

	/**
	 * mostRecentByTypeIndicator, like includeDocumentData below, is a boxed Boolean that is never
	 * unboxed here, so a null reaches the accessor unchanged.
	 */
	public ReturnObject listPatientDischargeCareSummary(Signature signature, Signature signatureNIUValue, int idperson, LocalDate startdate1970, LocalDate enddate1970,
			Boolean mostRecentByTypeIndicator) {

		return accessor.listPatientDischargeCareSummary(signature, signatureNIUValue, idperson, startdate1970, enddate1970, mostRecentByTypeIndicator);
	}

	public ReturnObject getPatientDischargeCareDetail(Signature signature, Signature signatureNIUValue, int idperson, NIU_SH niuShObject,
			Boolean includeDocumentData) {

		return accessor.getPatientDischargeCareDetail(signature, signatureNIUValue, idperson, niuShObject, includeDocumentData);
	}

	/**
	 * Takes a continuation criteria from the DM query service together with the patient id and
	 * signature.
	 */
	public ReturnObject continueQuery(Signature signature, int idPatient, QueryContinuationCriteria criteria) {
		return accessor.continueQuery(signature, idPatient, criteria);
	}

}
