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
 * Every call returns a ReturnObject. Where a parameter is boxed (Integer, Boolean), callers may
 * pass null; parameters declared as int or boolean cannot be null.
 */
public interface IDSQAccessor {









	/**
	 * Takes one signature for the whole batch. A List can hold the same prescription id twice.
	 */
	ReturnObject exportLocalPrescriptionsToDsq1(Signature i_signature, int i_patientId, List<Integer> i_prescriptionIds);
	/**
	 * Here each prescription id maps to its own Signature. Map keys are unique, so a prescription
	 * can appear only once per call.
	 */
	ReturnObject exportLocalPrescriptionsToDsq2(Signature i_signature, int i_patientId, Map<Integer, Signature> i_prescriptions);

	ReturnObject exportLocalPrescriptionToDsq1(Signature i_signature, int i_patientId, int i_prescriptionId, boolean i_shouldComputeSignature);
	/**
	 * Same as the variant above, plus an ApprovedRequest that is passed along with the export.
	 */
	ReturnObject exportLocalPrescriptionToDsq2(Signature i_signature, int i_patientId, int i_prescriptionId, boolean i_shouldComputeSignature, ApprovedRequest<?> i_request);

	ReturnObject findCandidateByCriteria(Signature i_signature, FindCandidateCriteria i_criteria);
	/**
	 * The candidate is looked up by id. i_offline is handed to the implementation, which decides
	 * what it changes.
	 */
	ReturnObject findCandidateById(Signature i_signature, int i_candidateId, boolean i_offline);

	/**
	 * i_patientId is an Integer, so a call may be made without a patient.
	 */
	ReturnObject findLocation(Signature i_signature, Integer i_patientId, ServiceDeliveryLocationCriteria i_criteria);
	/**
	 * i_employeeId is an Integer, so a call may be made without an employee.
	 */
	ReturnObject findProvider(Signature i_signature, Integer i_employeeId,  FindProviderCriteria i_criteria);
	ReturnObject getDevicePrescriptionDetailsOE(Signature i_DSQSignature, Signature i_PatientSignature, int i_patientId, String i_profJasperType, String i_printPreference);
	ReturnObject getDrugPrescriptionDetailsOE(Signature i_DSQSignature, Signature i_PatientSignature, int i_patientId, String i_profJasperType, String i_printPreference);
	ReturnObject getDrugPrescriptionDetailsDM(Signature i_DSQSignature, Signature i_PatientSignature, int i_patientId, String i_profIdentifier, String i_profIdentifierType);
	ReturnObject getDrugDispenseDetails(Signature i_DSQSignature, Signature i_PatientSignature, String i_profCd, int i_patientId);
	/**
	 * i_makeASyncRequest is a flag on the call itself, so the same method serves both the
	 * synchronous and the asynchronous request.
	 */
	ReturnObject getPrescriptionOrderSummaryServiceOE(Signature i_senderSignature, Signature i_signatureTechnician, int i_profDemandeurId, LocalDate i_startDate, LocalDate i_endDate, boolean i_makeASyncRequest);

	/**
	 * i_cachedSig is keyed by an (Integer, String) pair. Two entries differ if either part
	 * differs.
	 */
	ReturnObject dsqSignatureAndDataByPatient(
		HashMap<Integer, XmlSignatureI> i_selectedSignatures,
		HashMap<Pair<Integer, String>, Pair<Pkcs7SignatureI, XmlSignatureI>> i_cachedSig,
		LocalDate i_startDate,
		LocalDate i_endDate,
		Integer i_demandeurId,
		Integer i_patientProfId,
		String i_oeType,
		String i_status
	);

	ReturnObject getCacheSqimDataByPatient(Integer i_patientId);

	ReturnObject hasSignatures(Integer i_demandeurId);

	/**
	 * i_nbPrescriptions is boxed, so it can be null. The four boolean filters are primitives and
	 * always carry a value.
	 */
	ReturnObject getPrescriptionOrderSummaryServiceDM(
		Signature i_senderSignature,
		Signature i_signatureTechnician,
		int i_profDemandeurId,
		LocalDate i_startDate,
		LocalDate i_endDate,
		boolean i_hasPendingPrescriptions,
		boolean i_hasInactivePrescriptions,
		boolean i_hasCancelledPrescriptions,
		boolean i_hasFutureEditPrescriptions,
		Integer i_nbPrescriptions
	);



	ReturnObject listPatientConsentRefusal(Signature i_signature, int i_profDemandeurId);
	ReturnObject getRxMxSumFromCache(int i_patientId);
	ReturnObject hasPatientConsented(Signature i_signature, int i_patientId);

	/**
	 * i_patId is an Integer here, while i_profId is an int and must always be supplied.
	 */
	ReturnObject getDrugDispensesSummary(Signature i_senderSignature, Signature i_signatureTechnician, LocalDate i_startDate, LocalDate i_endDate, boolean i_makeASyncRequest, int i_profId, Integer i_patId);

	ReturnObject getDrugPrescriptionDispensesSummary(Signature i_senderSignature, Signature i_signatureTechnician, NIU_PRESCRIPTION_DM i_prescription, int i_patId);

	/**
	 * Takes two date ranges, start/end and from/to, passed as separate parameters. Swapping the
	 * pairs compiles but sends different values.
	 */
	ReturnObject getMedicationSummaryServiceDM(Signature i_senderSignature, Signature i_signatureTechnician, LocalDate i_startDate, LocalDate i_endDate, LocalDate i_fromDate, LocalDate i_toDate, boolean i_makeASyncRequest, int i_patId, Integer i_profId);
	ReturnObject getMedicationDetailServiceDM(Signature i_senderSignature, Signature i_signatureTechnician, LocalDate i_startDate, LocalDate i_endDate, LocalDate i_fromDate, LocalDate i_toDate, boolean i_makeASyncRequest, NIU_OTHER_MEDICATION_DM i_otherMedication, int i_patId, Integer i_profId);

	/**
	 * Batch retraction keyed by prescription id. Map keys make each id unique within one call.
	 */
	ReturnObject retractPrescriptions1(Signature i_signature, int i_profDemandeurId, Map<String, String> i_prescriptionIds);
	/**
	 * Same as retractPrescriptions1, but each id carries an approved RetractRequestCriteria
	 * request instead of a String value.
	 */
	ReturnObject retractPrescriptions2(Signature i_signature, int i_profDemandeurId, HashMap<String, ApprovedRequest<RetractRequestCriteria>> i_prescriptionIds);

	/**
	 * Takes both the prescription id and a source prescription id, each as a String.
	 */
	ReturnObject retractPrescription1(Signature i_signature, int i_patientId, String i_prescriptionId, String i_sourcePrescriptionId);
	ReturnObject retractPrescription2(Signature i_signature, int i_patientId, String i_prescriptionId, String i_sourcePrescriptionId, ApprovedRequest<RetractRequestCriteria> i_request);

	ReturnObject getLaboList(Signature i_senderSignature, Signature i_signatureTechnician, int i_profDemandeurId, LocalDate i_startDate, LocalDate i_endDate, Integer i_patId, String i_profIdentifier, String i_profIdentifierType);

	ReturnObject getLaboReport(Signature i_senderSignature, Signature i_signatureTechnician, int i_profDemandeurId, Code i_panelIdentifier, Id i_reportId);

	ReturnObject getLaboCumul(Signature i_senderSignature, Signature i_signatureTechnician, int i_profDemandeurId, LocalDate i_startDate, LocalDate i_endDate, Code i_panelCd, Integer i_patId);

	ReturnObject listImagingExam(Signature i_senderSignature, Signature i_signatureTechnician, int i_profDemandeurId, LocalDate i_startDate, LocalDate i_endDate, Integer i_patId, String i_profIdentifier, String i_profIdentifierType);

	ReturnObject getImagingExam(Signature i_senderSignature, Signature i_signatureTechnician, int profDemandeurId, Id examIdNDEX);

	/**
	 * i_makeASyncRequest is a Boolean here, unlike the primitive flag on the other summary calls,
	 * so it can be null.
	 */
	ReturnObject listPatientDischargeCareSummary(Signature i_senderSignature, Signature i_signatureTechnician, int i_profDemandeurId, LocalDate i_startDate, LocalDate i_endDate, Boolean i_makeASyncRequest);

	ReturnObject getPatientDischargeCareDetail(Signature i_senderSignature, Signature i_signatureTechnician, int profDemandeurId, NIU_SH plan, Boolean makeASyncRequest);

	/**
	 * Continues an earlier query using the criteria it returned. Only the technician signature is
	 * passed.
	 */
	ReturnObject continueQuery(Signature technicianSig, int profDemandeurId, QueryContinuationCriteria criteria);
}
