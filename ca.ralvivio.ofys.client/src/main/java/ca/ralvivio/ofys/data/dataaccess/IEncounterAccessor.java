/*
 * Declares patient-record queries on top of ISaveAccessor. Most find methods take an int patient
 * id and a boolean i_onlyActive, and each returns a ReturnObject. Every getNewDefault method takes
 * no argument except getNewDefaultEncounter, which takes a patient id. The remaining calls act by
 * id or by name: they handle favorites, stopping and represcribing a prescription, labels,
 * importance, fact type and validation before save.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Inherits save from ISaveAccessor but, unlike IEmployeeAccessor, does not extend IDeleteAccessor.
 */
public interface IEncounterAccessor extends ISaveAccessor {

	/**
	 * Like most patient lookups here, this takes a primitive patient id and an i_onlyActive flag whose
	 * effect is left to the implementation.
	 */
	public ReturnObject findAllergyAndIntoleranceByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findPreventionByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findFollowUp();
	public ReturnObject findLabTypeNames();
	public ReturnObject findBloodPressureByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findBodyTemperatureByPatient(int i_patientId, boolean i_onlyActive);
	/**
	 * findCodeByCode matches on a code and findCode on i_indexableText; both are scoped by
	 * i_codingSystem.
	 */
	public ReturnObject findCodeByCode(String i_code, String i_codingSystem);
	public ReturnObject findCode(String i_indexableText, String i_codingSystem);
	public ReturnObject findCodeReasonVisit(String i_code);
	public ReturnObject findConsultationsByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findCustomMeasureByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findDiagnosticByPatient(int i_patientId, boolean i_onlyActive);
	/**
	 * Every parameter is a reference type, so each can be null, and the three adjacent Boolean
	 * flags still compile if swapped.
	 */
	public ReturnObject findEncounter(String i_note, LocalDate i_startDate, LocalDate i_endDate, Integer i_idPatient, Integer i_idProfessionnal, Integer i_idSupervisor, Boolean i_to_be_completed, Boolean i_to_be_revised, Boolean i_onlyMostRecentEncounterForEachPatient);
	public ReturnObject findEncountersByPatient(int i_patientId);
	public ReturnObject findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(int i_encounterAnchorId);
	/**
	 * Dates are Integer values here, not LocalDate as in findEncounter.
	 */
	public ReturnObject findPatientEncStatusFactByDate(Integer i_onDate, Integer i_toDate);
	/**
	 * i_onDate and i_toDate are Integers, so they can be null.
	 */
	public ReturnObject findEncountersIdByDate(Integer i_onDate);
	/**
	 * The second boolean is i_fast, not an only-active filter.
	 */
	public ReturnObject findCEncountersByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findCSummaryByPatient(int i_patientId);
	public ReturnObject findFrequencyByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findImmunizationByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findInterventionByPatient(int i_patientId, boolean i_onlyActive);
	/**
	 * i_professionnalId is an Integer, so a call may be made without a professional.
	 */
	public ReturnObject findFavPrescription(Integer i_professionnalId);
	/**
	 * Links the prescription to a professional's favorites. removeFromFavPrescription takes the
	 * prescription id alone.
	 */
	public ReturnObject addToFavPrescription(Integer i_professionnalId, Integer i_idRx, XPrescription i_rx);
	public ReturnObject removeFromFavPrescription(Integer i_idRx);
	public ReturnObject findLastUsedPrescriptionByDrug(String i_drugName);
	public ReturnObject findLifeHabitByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findDocumentsByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findRappelByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject getNumberOverDueRappelByProf(int i_professionnalId);
	public ReturnObject findOverDueRappelByProf(int i_professionnalId);
	public ReturnObject findPlanByPatient(int i_patientId, boolean i_onlyActive);
	/**
	 * The time window is given as an int count, i_nbMoisInThePast, rather than as dates.
	 */
	public ReturnObject findRecentLaboResults(int i_patientId, int i_nbMoisInThePast);
	public ReturnObject findPreventByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findMeasurementByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findMedicationsByPatient(int i_patientId);
	/**
	 * Has the same signature as findPrescriptions: name or record number, drug name, i_noLimit and
	 * an XSession.
	 */
	public ReturnObject findPatientsByDrugName(String i_patientNameOrRecordNumber, String i_drugName, boolean i_noLimit, XSession i_sessionBean);
	
	public ReturnObject findPhysicalExaminationByPatient(int i_patientId, boolean i_onlyActive);
	public ReturnObject findPrescriptionGroups();
	public ReturnObject findPrescriptions(String i_patientNameOrRecordNumber, String i_drugName, boolean i_noLimit, XSession i_sessionBean);
	/**
	 * Date-bounded lookup for a single patient, unlike findPrescriptions, which is searched by
	 * patient and drug name.
	 */
	public ReturnObject findPrescriptions2(LocalDate i_startDate, LocalDate i_endDate, int i_patientId);
	/**
	 * The filter is i_onlyInUse rather than the i_onlyActive used by most patient lookups.
	 */
	public ReturnObject findPrescriptionsByPatient(int i_patientId, boolean i_onlyInUse);
	/**
	 * Takes an XBaseProfessionnal object, not an id, alongside a drug name and a date range.
	 */
	public ReturnObject findReprescriptions(String i_drugName, XBaseProfessionnal i_professionnal, LocalDate i_startDate, LocalDate i_endDate);
	public ReturnObject getEncounter(int i_encounterId);
	public ReturnObject getMostRecentEncounterByPatient(int i_patientId);
	public ReturnObject getNewDefaultAllergy();
	public ReturnObject getNewDefaultBloodPressure();
	public ReturnObject getNewDefaultBodyTemperature();
	public ReturnObject getNewDefaultConsultation();
	public ReturnObject getNewDefaultDiagnostic();
	public ReturnObject getNewDefaultEncounter(int i_patientId);
	public ReturnObject getNewDefaultFrequency();
	public ReturnObject getNewDefaultImmunization();
	public ReturnObject getNewDefaultIntervention();
	public ReturnObject getNewDefaultIntolerance();
	public ReturnObject getNewDefaultLifeHabit();
	public ReturnObject getNewDefaultPlan();
	public ReturnObject getNewDefaultDocuments();
	public ReturnObject getNewDefaultPrevent();
	public ReturnObject getNewDefaultRappel();
	public ReturnObject getNewDefaultMeasurement();
	public ReturnObject getNewDefaultCustomMeasure();
	public ReturnObject getNewDefaultPhysicalExamination();
	public ReturnObject getNewDefaultPrescription();
	/**
	 * Looks up by anchor id, while getEncounter takes an encounter id.
	 */
	public ReturnObject getPrescription(int i_anchorId);
	public ReturnObject represcribePrescription(int i_id);
	public ReturnObject saveEncLabel(String i_className, Integer i_idEnc, Integer i_encLabel);
	
	/**
	 * Takes the encounter as a JSON String together with its Integer encounter and patient ids.
	 */
	public ReturnObject aiGenerateEncSumary(Integer idEnc, Integer idPat, String encAsJson);
	
	/**
	 * Takes two Integer arrays, and nothing in the signature ties their lengths together.
	 */
	public ReturnObject saveImportance(String i_tableName, Integer[] i_ids, Integer[] i_imps, Integer i_idPatient);
	public ReturnObject stopPrescription(int i_prescriptionId);
	public ReturnObject validForSave(IMinimalEditableDataObject instance);
	public ReturnObject findDevicesNames (String i_text);
	/**
	 * Four Integer arguments sit before the String fact uid, so misordered Integers still compile.
	 */
	public ReturnObject saveFactType(Integer i_idEncounterAnchor, Integer i_idProf, Integer i_idPat, Integer i_idFactType, String i_factUid);
	/**
	 * Takes a String fact id, unlike the Integer ids of saveFactType.
	 */
	public ReturnObject findStatusFacture(String i_factId);
	
}
