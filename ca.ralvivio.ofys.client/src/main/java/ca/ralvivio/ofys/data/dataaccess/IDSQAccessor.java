/*
 * Declares calls over a patient's prescriptions, dispenses, medications, lab and imaging results,
 * discharge summaries and consent, plus candidate, location and provider searches, and each call
 * returns a ReturnObject. Most calls lead with one or two Signature objects and carry a patient
 * id, then dates, criteria or a boxed Integer limit that can be null. Methods ending in 1 and 2
 * come in pairs with one purpose. The 2 form takes per-item Signatures or an ApprovedRequest where
 * the 1 form takes plain ids or a confirmation flag. A few calls read by patient id alone with no
 * Signature, and continueQuery takes a QueryContinuationCriteria instead of dates.
 */
package ca.ralvivio.ofys.data.dataaccess;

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
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No method here declares a checked exception; each one returns a ReturnObject.
 */
public interface IDSQAccessor {









	/**
	 * Exports a list of local prescription ids under one Signature for the whole call.
	 */
	ReturnObject exportLocalPrescriptionsToDsq1(Signature i_signature, int i_patientId, List<Integer> i_prescriptionIds);
	/**
	 * Keys are prescription ids, so each prescription appears at most once per call, and each is
	 * paired with its own Signature.
	 */
	ReturnObject exportLocalPrescriptionsToDsq2(Signature i_signature, int i_patientId, Map<Integer, Signature> i_prescriptions);

	/**
	 * Single-prescription export; the confirmation flag is a primitive, so a value is always
	 * supplied.
	 */
	ReturnObject exportLocalPrescriptionToDsq1(Signature i_signature, int i_patientId, int i_prescriptionId, boolean i_confirmedDUPTHPY);
	/**
	 * Replaces the confirmation flag with an i_async flag and an ApprovedRequest of any type
	 * argument; how either is used is left to the implementation.
	 */
	ReturnObject exportLocalPrescriptionToDsq2(Signature i_signature, int i_patientId, int i_prescriptionId, boolean i_async, ApprovedRequest<?> i_request);

	/**
	 * Searches by a criteria object and carries no patient id, unlike findCandidateById below.
	 */
	ReturnObject findCandidateByCriteria(Signature i_signature, FindCandidateCriteria i_criteria);
	/**
	 * The candidate is looked up by id. i_useCache is handed to the implementation, which decides
	 * what it changes.
	 */
	ReturnObject findCandidateById(Signature i_signature, int i_idPatient, boolean i_useCache);

	/**
	 * i_healthCareFacilityId is an Integer, so a call may be made without a facility.
	 */
	ReturnObject findLocation(Signature i_signature, Integer i_healthCareFacilityId, ServiceDeliveryLocationCriteria i_criteria);
	/**
	 * i_professionnalId is an Integer, so a call may be made without a professional.
	 */
	ReturnObject findProvider(Signature i_signature, Integer i_professionnalId,  FindProviderCriteria i_criteria);
	/**
	 * The OE and DM detail calls share one shape: two Signatures, an int patient id, then the
	 * prescription number and version as Strings.
	 */
	ReturnObject getDevicePrescriptionDetailsOE(Signature i_DSQSignature, Signature i_PatientSignature, int i_patientId, String i_prescriptionNumber, String i_prescriptionVersion);
	ReturnObject getDrugPrescriptionDetailsOE(Signature i_DSQSignature, Signature i_PatientSignature, int i_patientId, String i_prescriptionNumber, String i_prescriptionVersion);
	ReturnObject getDrugPrescriptionDetailsDM(Signature i_DSQSignature, Signature i_PatientSignature, int i_patientId, String i_prescriptionNumber, String i_prescriptionVersion);
	/**
	 * The dispense number comes before the patient id, the reverse of the detail calls above; one
	 * is a String and the other an int, so swapping them does not compile.
	 */
	ReturnObject getDrugDispenseDetails(Signature i_DSQSignature, Signature i_PatientSignature, String i_dispenseNumber, int i_patientId);
	/**
	 * The date range is a LocalDate start and end, and i_onlyActive is a primitive, so it always
	 * has a value.
	 */
	ReturnObject getPrescriptionOrderSummaryServiceOE(Signature i_senderSignature, Signature i_signatureTechnician, int i_idPatient, LocalDate i_startDate, LocalDate i_endDate, boolean i_onlyActive);

	/**
	 * i_mapPatSign is keyed by an (Integer, String) pair. Two entries differ if either part
	 * differs.
	 */
	ReturnObject dsqSignatureAndDataByPatient(
		HashMap<Integer, XmlSignatureI> i_xmlSignatureIForCache,
		HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI, XmlSignatureI>> i_mapPatSign,
		LocalDate i_startDate,
		LocalDate i_endDate,
		Integer i_limit,
		Integer i_whatToDo,
		String i_clientUid,
		String i_channelName
	);

	/**
	 * Takes a patient id and no Signature, as do hasSignatures and getRxMxSumFromCache.
	 */
	ReturnObject getCacheSqimDataByPatient(Integer i_patientId);

	/**
	 * The id is a boxed Integer, unlike the int used by getRxMxSumFromCache, so null passes the
	 * compiler here.
	 */
	ReturnObject hasSignatures(Integer i_idPatient);

	/**
	 * i_limit is boxed, so it can be null. The four boolean filters are primitives and
	 * always carry a value.
	 */
	ReturnObject getPrescriptionOrderSummaryServiceDM(
		Signature i_senderSignature,
		Signature i_signatureTechnician,
		int i_idPatient,
		LocalDate i_startDate,
		LocalDate i_endDate,
		boolean i_onlyThoseWithIssue,
		boolean i_includeCompletlyDispensed,
		boolean i_includePartiallyDispensed,
		boolean i_includeNeverDispensed,
		Integer i_limit
	);



	/**
	 * Takes one Signature and an int patient id, the same shape as hasPatientConsented.
	 */
	ReturnObject listPatientConsentRefusal(Signature i_signature, int i_idPatient);
	ReturnObject getRxMxSumFromCache(int i_patientId);
	ReturnObject hasPatientConsented(Signature i_signature, int i_patientId);

	/**
	 * i_limit is an Integer here, while i_idPatient is an int and must always be supplied.
	 */
	ReturnObject getDrugDispensesSummary(Signature i_senderSignature, Signature i_signatureTechnician, LocalDate i_startDate, LocalDate i_endDate, boolean i_mostRecentDispenseForEachRxIndicator, int i_idPatient, Integer i_limit);

	/**
	 * The prescription is passed as a NIU_PRESCRIPTION_DM object rather than as number and version
	 * Strings, with no date range or limit.
	 */
	ReturnObject getDrugPrescriptionDispensesSummary(Signature i_senderSignature, Signature i_signatureTechnician, NIU_PRESCRIPTION_DM i_prescription, int i_patId);

	/**
	 * Four LocalDate arguments sit in a row as a start/end pair and a from/to pair; they share a
	 * type, so a call with the pairs swapped still compiles.
	 */
	ReturnObject getMedicationSummaryServiceDM(Signature i_senderSignature, Signature i_signatureTechnician, LocalDate i_startDate, LocalDate i_endDate, LocalDate i_fromDate, LocalDate i_toDate, boolean i_onlyThoseWithIssue, int i_patId, Integer i_limit);
	/**
	 * Takes the same parameters as getMedicationSummaryServiceDM, with one NIU_OTHER_MEDICATION_DM
	 * inserted just before the patient id.
	 */
	ReturnObject getMedicationDetailServiceDM(Signature i_senderSignature, Signature i_signatureTechnician, LocalDate i_startDate, LocalDate i_endDate, LocalDate i_fromDate, LocalDate i_toDate, boolean i_onlyThoseWithIssue, NIU_OTHER_MEDICATION_DM i_niuMedicationDM, int i_patId, Integer i_limit);

	/**
	 * Maps String to String, while retractPrescriptions2 pairs each String key with an
	 * ApprovedRequest of RetractRequestCriteria.
	 */
	ReturnObject retractPrescriptions1(Signature i_signature, int i_idPatient, Map<String, String> i_prescriptionIds);
	ReturnObject retractPrescriptions2(Signature i_signature, int i_idPatient, HashMap<String, ApprovedRequest<RetractRequestCriteria>> i_prescriptionIds);

	/**
	 * Takes both the prescription NIU value and its version, each as a String.
	 */
	ReturnObject retractPrescription1(Signature i_signature, int i_patientId, String i_prescriptionNiuValue, String i_prescriptionNiuVersion);
	/**
	 * Takes the same arguments as retractPrescription1, with an ApprovedRequest of
	 * RetractRequestCriteria appended.
	 */
	ReturnObject retractPrescription2(Signature i_signature, int i_patientId, String i_prescriptionNiuValue, String i_prescriptionNiuVersion, ApprovedRequest<RetractRequestCriteria> i_request);

	/**
	 * Ends with a client uid and a channel name, the same two Strings that close listImagingExam
	 * and dsqSignatureAndDataByPatient.
	 */
	ReturnObject getLaboList(Signature i_senderSignature, Signature i_signatureTechnician, int i_idPatient, LocalDate i_startDate, LocalDate i_endDate, Integer i_limit, String i_clientUid, String i_channelName);

	/**
	 * Picks the report by a Code type and an Id, with no date range or limit.
	 */
	ReturnObject getLaboReport(Signature i_senderSignature, Signature i_signatureTechnician, int i_idPatient, Code i_reportType, Id i_requestId);

	/**
	 * Narrows by one Code i_orderTest within a date range, with a limit that can be null.
	 */
	ReturnObject getLaboCumul(Signature i_senderSignature, Signature i_signatureTechnician, int i_idPatient, LocalDate i_startDate, LocalDate i_endDate, Code i_orderTest, Integer i_limit);

	ReturnObject listImagingExam(Signature i_senderSignature, Signature i_signatureTechnician, int i_idPatient, LocalDate i_startDate, LocalDate i_endDate, Integer i_limit, String i_clientUid, String i_channelName);

	/**
	 * The study is named by an Id object, and these parameter names drop the i_ prefix used
	 * elsewhere.
	 */
	ReturnObject getImagingExam(Signature i_senderSignature, Signature i_signatureTechnician, int idPatient, Id studyIdentifier);

	/**
	 * i_mostRecentByTypeIndicator is a Boolean here, unlike the primitive flag on the other summary calls,
	 * so it can be null.
	 */
	ReturnObject listPatientDischargeCareSummary(Signature i_senderSignature, Signature i_signatureTechnician, int i_idPatient, LocalDate i_startDate, LocalDate i_endDate, Boolean i_mostRecentByTypeIndicator);

	/**
	 * Names the record by a NIU_SH, and includeHistory is a Boolean, so it can be null.
	 */
	ReturnObject getPatientDischargeCareDetail(Signature i_senderSignature, Signature i_signatureTechnician, int idPatient, NIU_SH recordId, Boolean includeHistory);

	/**
	 * Takes the technician Signature with no sender Signature, plus the patient id and a
	 * continuation criteria in place of dates.
	 */
	ReturnObject continueQuery(Signature technicianSig, int idPatient, QueryContinuationCriteria criteria);
}
