package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Extends ISaveAccessor but not IDeleteAccessor, so this interface declares no generic delete.
 */
public interface IEncounterAccessor extends ISaveAccessor {

	/**
	 * Like most patient lookups here, this takes a primitive patient id and an i_fast flag whose
	 * effect is left to the implementation.
	 */
	public ReturnObject findAllergyAndIntoleranceByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findPreventionByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findFollowUp();
	public ReturnObject findLabTypeNames();
	public ReturnObject findBloodPressureByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findBodyTemperatureByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findCodeByCode(String i_code, String i_codingSystem);
	public ReturnObject findCode(String i_indexableText, String i_codingSystem);
	public ReturnObject findCodeReasonVisit(String i_code);
	public ReturnObject findConsultationsByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findCustomMeasureByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findDiagnosticByPatient(int i_patientId, boolean i_fast);
	/**
	 * Every filter after the text is boxed, so each one can be left null.
	 */
	public ReturnObject findEncounter(String i_indexableText, LocalDate i_startDate, LocalDate i_endDate, Integer i_profId, Integer i_status, Integer i_encounterTypeId, Boolean i_forBanker, Boolean i_multiFieldKeyword, Boolean i_incDelete);
	public ReturnObject findEncountersByPatient(int i_patientId);
	/**
	 * Looks up by encounter anchor id, not by encounter id. The name says revisions and deleted
	 * notes are included.
	 */
	public ReturnObject findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor(int i_encounterAnchorId);
	public ReturnObject findPatientEncStatusFactByDate(Integer i_professionnalId, Integer i_patientId);
	/**
	 * i_professionnalId is an Integer, so it can be null.
	 */
	public ReturnObject findEncountersIdByDate(Integer i_professionnalId);
	public ReturnObject findCEncountersByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findCSummaryByPatient(int i_patientId);
	public ReturnObject findFrequencyByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findImmunizationByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findInterventionByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findFavPrescription(Integer i_professionnalId);
	/**
	 * Links the favorite to a professional and an encounter. removeFromFavPrescription takes the
	 * favorite's own id instead.
	 */
	public ReturnObject addToFavPrescription(Integer i_professionnalId, Integer i_encounterId, XPrescription i_prescription);
	public ReturnObject removeFromFavPrescription(Integer i_favId);
	public ReturnObject findLastUsedPrescriptionByDrug(String i_drugName);
	public ReturnObject findLifeHabitByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findDocumentsByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findRappelByPatient(int i_patientId, boolean i_fast);
	public ReturnObject getNumberOverDueRappelByProf(int i_professionnalId);
	public ReturnObject findOverDueRappelByProf(int i_professionnalId);
	public ReturnObject findPlanByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findRecentLaboResults(int i_patientId, int i_encounterId);
	public ReturnObject findPreventByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findMeasurementByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findMedicationsByPatient(int i_patientId);
	/**
	 * Takes the XSession bean along with the query.
	 */
	public ReturnObject findPatientsByDrugName(String i_drugName, String i_prescrTemplateCode, boolean i_onlyActiveProducts, XSession i_sessionBean);
	
	public ReturnObject findPhysicalExaminationByPatient(int i_patientId, boolean i_fast);
	public ReturnObject findPrescriptionGroups();
	/**
	 * Takes the XSession bean along with the query.
	 */
	public ReturnObject findPrescriptions(String i_noteTemplateCode, String i_groupName, boolean i_onlyActiveProducts, XSession i_sessionBean);
	/**
	 * Date-bounded lookup for a single patient, unlike findPrescriptions, which is searched by
	 * template and group.
	 */
	public ReturnObject findPrescriptions2(LocalDate i_startDate, LocalDate i_endDate, int i_patientId);
	public ReturnObject findPrescriptionsByPatient(int i_patientId, boolean i_onlyInUse);
	public ReturnObject findReprescriptions(String i_noteTemplateCode, XBaseProfessionnal i_professionnal, LocalDate i_startDate, LocalDate i_endDate);
	public ReturnObject getEncounter(int i_encounterId);
	public ReturnObject getMostRecentEncounterByPatient(int i_patientId);
	/**
	 * The getNewDefault methods take no argument; only getNewDefaultEncounter needs a patient id.
	 */
	public ReturnObject getNewDefaultAllergy();
	public ReturnObject getNewDefaultBloodPressure();
	public ReturnObject getNewDefaultBodyTemperature();
	public ReturnObject getNewDefaultConsultation();
	public ReturnObject getNewDefaultDiagnostic();
	/**
	 * The only getNewDefault method that takes a patient id.
	 */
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
	 * Looks up by anchor id. stopPrescription and represcribePrescription take other ids.
	 */
	public ReturnObject getPrescription(int i_anchorId);
	public ReturnObject represcribePrescription(int i_id);
	public ReturnObject saveEncLabel(String i_text, Integer i_idEnc, Integer i_idProf);
	
	public ReturnObject aiGenerateEncSumary(Integer idEnc, Integer idProf, String summaryType);
	
	/**
	 * Takes two Integer arrays plus a single encounter id. Both arrays and their elements can be
	 * null.
	 */
	public ReturnObject saveImportance(String i_importance, Integer[] i_types, Integer[] i_factIds, Integer i_factEncounterId);
	public ReturnObject stopPrescription(int i_prescriptionId);
	/**
	 * Checks an editable object without saving it.
	 */
	public ReturnObject validForSave(IMinimalEditableDataObject instance);
	public ReturnObject findDevicesNames (String i_text);
	public ReturnObject saveFactType(Integer i_type, Integer i_fact, Integer i_patient, Integer i_encounter, String i_factType);
	public ReturnObject findStatusFacture(String i_code);
	
}
