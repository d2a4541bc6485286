/*
 * Registers the complete set of eForm autocomplete entries on top of the ones the JSON-based
 * parent class sets up, and offers a console listing of them. The constructor only forwards the
 * patient to the parent. initAutoCompleteList first lets the parent fill the shared autoCompletes
 * list, then appends one new instance per entry class, each constructed with this object. The
 * appended entries are grouped in blocks that follow the class-name prefixes Patient, Encounter,
 * Labo, Provider, Site and Today. The main method builds an instance without a patient, gathers
 * each entry's toString2 text, sorts the texts ignoring case and prints them one per line.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.CodeClient;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.CurrentDateAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.DateAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EmployeeTypeAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterAllergyListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterAllergyListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterBloodPressureListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterBloodPressureListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterBodyTemperatureListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterBodyTemperatureListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterConcernAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterCustomMeasureListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterCustomMeasureListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterDiagnosticListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterDiagnosticListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterDocumentListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterDocumentsListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterFamHistAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterFrequencyListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterFrequencyListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterImmunizationListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterImmunizationListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterInterventionListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterInterventionListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterLifeHabitListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterLifeHabitListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterMeasurementListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterMeasurementListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterMedHistAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterOtherMedAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPhysicalExaminationListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPhysicalExaminationListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPlanListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPlanListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPrescriptionListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPrescriptionListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPreventListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPreventListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterRappelListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterRappelListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCreatinineAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddress1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddress2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressCityAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressCountryAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressLine1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressLine2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressPostalAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressProvinceAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressStreetAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAge2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAge3AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAge4AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAgeAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientCellAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDOB1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDOB2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDOB3AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDOB4AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDayDOBAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDrugStoreFaxListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDrugStoreNameListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDrugStoreTelListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientEMaillAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientFatherNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientFirstNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientIdentifierListAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientIdentifierListAStrAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientInitialAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientLabelAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientLangageAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientLastNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientMaritalStatusAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientMonthDOBAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientMotherNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNamAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNamAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNamRenewDateAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientName1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientName2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNameI1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNameI2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNoAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhone1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhone2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhone3AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhoneAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhoneExt1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhoneExt2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhoneExtAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPoidsAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientRaceAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientRaceIntegerAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientSexAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientSpouseNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTailleAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingFirstNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingLastNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingNoAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatintgNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatintgPhoneAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatintgPhoneNoteAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientWaistAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientYearDOBAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PersonNameAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderCodeAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderEmailAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderFirstName2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderIdAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderLastName2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderName1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderName2AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderName3AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderNameFirstAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderNameInitAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderNameLastAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderPhone1AC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderPhone1NoteAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderSexAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderTypeAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SignatureEnabledAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteAdressLineAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteAdressWithContactAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteCityAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteCountryAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteFaxAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteIdAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteLineAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteNameCommAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteNameOffAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SitePhoneAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SitePostalCodeAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteProvinceAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteStreetAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayDateAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayDayAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayDayTimeAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayHyphenAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayMonthAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodaySlashAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.TodayYearAC;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adds no state of its own; everything it contributes is the extra list entries, and every one of
 * them receives this instance as its constructor argument.
 */
public class EFormAutoCompleteAll extends EFormAutoCompleteJson {

	/**
	 * Nothing is stored here; the patient goes straight to the parent constructor, and main passes
	 * null to produce its listing without any patient.
	 */
	public EFormAutoCompleteAll(XPatient patient) {
		super(patient);
	}
	
	/**
	 * Overrides the parent's list setup. The super call comes first, so the parent's own entries
	 * sit at the front of autoCompletes and the ones below follow in the order written. Without it
	 * only the 143 entries added here would be present. A new autocomplete class is registered by
	 * adding one line in its matching block, constructed with this like the others.
	 */
	protected void initAutoCompleteList() {
		super.initAutoCompleteList();

		// CodeClient, CurrentDateAC and DateAC carry no block prefix and are registered ahead of
		// the patient block.
		autoCompletes.add(new CodeClient(this));
		autoCompletes.add(new CurrentDateAC(this));
		autoCompletes.add(new DateAC(this));
		autoCompletes.add(new PatientAddress1AC(this));
		autoCompletes.add(new PatientAddress2AC(this));
		autoCompletes.add(new PatientAddressCityAC(this));
		autoCompletes.add(new PatientAddressCountryAC(this));
		autoCompletes.add(new PatientAddressLine1AC(this));
		autoCompletes.add(new PatientAddressLine2AC(this));
		autoCompletes.add(new PatientAddressNameAC(this));
		autoCompletes.add(new PatientAddressPostalAC(this));
		autoCompletes.add(new PatientAddressProvinceAC(this));
		autoCompletes.add(new PatientAddressStreetAC(this));
		// The age entries run from PatientAge4AC down to PatientAgeAC, the reverse of the
		// ascending order used for the DOB entries just below. The listing in main sorts by text,
		// so this registration order is not visible there.
		autoCompletes.add(new PatientAge4AC(this));
		autoCompletes.add(new PatientAge3AC(this));
		autoCompletes.add(new PatientAge2AC(this));
		autoCompletes.add(new PatientAgeAC(this));
		autoCompletes.add(new PatientCellAC(this));
		// The four numbered DOB entries come first, followed by the separate day, month and year
		// entries, keeping all date-of-birth variants together.
		autoCompletes.add(new PatientDOB1AC(this));
		autoCompletes.add(new PatientDOB2AC(this));
		autoCompletes.add(new PatientDOB3AC(this));
		autoCompletes.add(new PatientDOB4AC(this));
		autoCompletes.add(new PatientDayDOBAC(this));
		autoCompletes.add(new PatientMonthDOBAC(this));
		autoCompletes.add(new PatientYearDOBAC(this));
		autoCompletes.add(new PatientFirstNameAC(this));
		autoCompletes.add(new PatientFatherNameAC(this));
		
		// PatientMotherNameAC and PatientSpouseNameAC are set apart by blank lines but remain part
		// of the same patient block that started at the address entries.
		autoCompletes.add(new PatientMotherNameAC(this));
		autoCompletes.add(new PatientSpouseNameAC(this));

		autoCompletes.add(new PatientInitialAC(this));
		// PatientIdentifierListAC and PatientIdentifierListAStrAC are a List/AStr pair, the same
		// pairing pattern that the two encounter blocks below use at larger scale.
		autoCompletes.add(new PatientIdentifierListAC(this));
		autoCompletes.add(new PatientIdentifierListAStrAC(this));
		autoCompletes.add(new PatientLabelAC(this));
		autoCompletes.add(new PatientLangageAC(this));
		autoCompletes.add(new PatientLastNameAC(this));
		autoCompletes.add(new PatientNamAC(this));
		autoCompletes.add(new PatientNamAPSS(this));
		// PatientName2AC is registered before PatientName1AC, unlike the I1/I2 pair that follows
		// it in ascending order.
		autoCompletes.add(new PatientName2AC(this));
		autoCompletes.add(new PatientName1AC(this));
		autoCompletes.add(new PatientNameI1AC(this));
		autoCompletes.add(new PatientNameI2AC(this));
		autoCompletes.add(new PatientNamRenewDateAC(this));
		autoCompletes.add(new PatientNoAC(this));
		autoCompletes.add(new PatientEMaillAC(this));
		autoCompletes.add(new PatientPhone1AC(this));
		autoCompletes.add(new PatientPhone2AC(this));
		autoCompletes.add(new PatientPhone3AC(this));
		autoCompletes.add(new PatientPhoneAC(this));
		autoCompletes.add(new PatientPhoneExt1AC(this));
		autoCompletes.add(new PatientPhoneExt2AC(this));
		autoCompletes.add(new PatientPhoneExtAC(this));
		autoCompletes.add(new PatientPoidsAC(this));
		autoCompletes.add(new PatientTailleAC(this));
		autoCompletes.add(new PatientWaistAC(this));
		autoCompletes.add(new PatientRaceAC(this));
		autoCompletes.add(new PatientRaceIntegerAC(this));
		autoCompletes.add(new PatientSexAC(this));
		autoCompletes.add(new PatientMaritalStatusAC(this));
		// The treating entries keep their class names as written, including the Treatintg
		// spelling. Their two phone entries are not here; they are registered later, inside the
		// provider block.
		autoCompletes.add(new PatientTreatintgNameAC(this));
		autoCompletes.add(new PatientTreatingLastNameAC(this));
		autoCompletes.add(new PatientTreatingFirstNameAC(this));
		autoCompletes.add(new PatientTreatingNoAC(this));
		// The three drug-store list entries share the List suffix but have no AStr counterpart.
		autoCompletes.add(new PatientDrugStoreNameListAC(this));
		autoCompletes.add(new PatientDrugStoreTelListAC(this));
		autoCompletes.add(new PatientDrugStoreFaxListAC(this));

		// These four encounter entries have neither a List suffix nor an AStr partner, unlike the
		// sixteen that follow.
		autoCompletes.add(new EncounterConcernAC(this));
		autoCompletes.add(new EncounterFamHistAC(this));
		autoCompletes.add(new EncounterMedHistAC(this));
		autoCompletes.add(new EncounterOtherMedAC(this));
		// Sixteen ListAC entries. Each one has a ListAStrAC partner registered in the next block
		// in the same order. EncounterDocumentsListAC pairs with EncounterDocumentListAStrAC even
		// though the plural differs between the two names.
		autoCompletes.add(new EncounterAllergyListAC(this));
		autoCompletes.add(new EncounterBloodPressureListAC(this));
		autoCompletes.add(new EncounterBodyTemperatureListAC(this));
		autoCompletes.add(new EncounterCustomMeasureListAC(this));
		autoCompletes.add(new EncounterDiagnosticListAC(this));
		autoCompletes.add(new EncounterDocumentsListAC(this));
		autoCompletes.add(new EncounterFrequencyListAC(this));
		autoCompletes.add(new EncounterImmunizationListAC(this));
		autoCompletes.add(new EncounterInterventionListAC(this));
		autoCompletes.add(new EncounterLifeHabitListAC(this));
		autoCompletes.add(new EncounterMeasurementListAC(this));
		autoCompletes.add(new EncounterPhysicalExaminationListAC(this));
		autoCompletes.add(new EncounterPlanListAC(this));
		autoCompletes.add(new EncounterPrescriptionListAC(this));
		autoCompletes.add(new EncounterPreventListAC(this));
		autoCompletes.add(new EncounterRappelListAC(this));
		
		// AStr partners of the sixteen List entries above, kept in the same order so the two
		// blocks line up one to one. When an encounter list is added or removed, both blocks need
		// the matching change.
		autoCompletes.add(new EncounterAllergyListAStrAC(this));
		autoCompletes.add(new EncounterBloodPressureListAStrAC(this));
		autoCompletes.add(new EncounterBodyTemperatureListAStrAC(this));
		autoCompletes.add(new EncounterCustomMeasureListAStrAC(this));
		autoCompletes.add(new EncounterDiagnosticListAStrAC(this));
		autoCompletes.add(new EncounterDocumentListAStrAC(this));
		autoCompletes.add(new EncounterFrequencyListAStrAC(this));
		autoCompletes.add(new EncounterImmunizationListAStrAC(this));
		autoCompletes.add(new EncounterInterventionListAStrAC(this));
		autoCompletes.add(new EncounterLifeHabitListAStrAC(this));
		autoCompletes.add(new EncounterMeasurementListAStrAC(this));
		autoCompletes.add(new EncounterPhysicalExaminationListAStrAC(this));
		autoCompletes.add(new EncounterPlanListAStrAC(this));
		autoCompletes.add(new EncounterPrescriptionListAStrAC(this));
		autoCompletes.add(new EncounterPreventListAStrAC(this));
		autoCompletes.add(new EncounterRappelListAStrAC(this));

		// The only Labo-prefixed entry, registered on its own between the encounter and provider
		// blocks.
		autoCompletes.add(new LaboCreatinineAC(this));
		
		// The provider block opens with EmployeeTypeAC and closes with PersonNameAC, neither of
		// which carries the Provider prefix.
		autoCompletes.add(new EmployeeTypeAC(this));
		autoCompletes.add(new ProviderTypeAC(this));
		autoCompletes.add(new ProviderCodeAC(this));
		autoCompletes.add(new ProviderIdAC(this));
		autoCompletes.add(new ProviderSexAC(this));
		autoCompletes.add(new ProviderEmailAC(this));
		autoCompletes.add(new ProviderPhone1NoteAC(this));
		autoCompletes.add(new ProviderPhone1AC(this));
		// Two Patient-prefixed treating entries sit inside the provider block. They directly
		// follow the provider phone pair and use the same note-then-number order as that pair.
		autoCompletes.add(new PatientTreatintgPhoneNoteAC(this));
		autoCompletes.add(new PatientTreatintgPhoneAC(this));
		autoCompletes.add(new ProviderNameFirstAC(this));
		autoCompletes.add(new ProviderNameLastAC(this));
		autoCompletes.add(new ProviderName1AC(this));
		autoCompletes.add(new ProviderName2AC(this));
		autoCompletes.add(new ProviderName3AC(this));
		autoCompletes.add(new ProviderNameInitAC(this));
		autoCompletes.add(new ProviderFirstName2AC(this));
		autoCompletes.add(new ProviderLastName2AC(this));
		autoCompletes.add(new PersonNameAC(this));

		
		// Site block. SiteAdressLineAC and SiteAdressWithContactAC keep the Adress spelling of
		// their class names and are registered after the single-field site entries.
		autoCompletes.add(new SiteIdAC(this));
		autoCompletes.add(new SiteCityAC(this));
		autoCompletes.add(new SiteCountryAC(this));
		autoCompletes.add(new SiteFaxAC(this));
		autoCompletes.add(new SiteNameCommAC(this));
		autoCompletes.add(new SiteNameOffAC(this));
		autoCompletes.add(new SitePhoneAC(this));
		autoCompletes.add(new SitePostalCodeAC(this));
		autoCompletes.add(new SiteProvinceAC(this));
		autoCompletes.add(new SiteStreetAC(this));
		autoCompletes.add(new SiteLineAC(this));
		autoCompletes.add(new SiteAdressLineAC(this));
		autoCompletes.add(new SiteAdressWithContactAC(this));
		
		// The Today entries are registered in this order: the plain entry, its day, time and
		// month/year parts, then the hyphen, date and slash variants.
		autoCompletes.add(new TodayAC(this));
		autoCompletes.add(new TodayDayAC(this));
		autoCompletes.add(new TodayDayTimeAC(this));
		autoCompletes.add(new TodayMonthAC(this));
		autoCompletes.add(new TodayYearAC(this));
		autoCompletes.add(new TodayHyphenAC(this));
		autoCompletes.add(new TodayDateAC(this));
		autoCompletes.add(new TodaySlashAC(this));
		// SignatureEnabledAC is the last entry this method adds. It stays at the end of
		// autoCompletes unless a subclass overrides this method and appends more after calling
		// super.
		autoCompletes.add(new SignatureEnabledAC(this));

	}

	/**
	 * Console listing of every registered entry. The steps are: count them, collect their
	 * toString2 texts, measure the longest, sort ignoring case, then print each text with a width
	 * taken from that longest length.
	 */
	public static void main(String[] args) {
		// The listing needs no patient, so null is passed to the constructor. The output therefore
		// reflects only whatever the entries produce without patient data.
		EFormAutoCompleteAll ef = new EFormAutoCompleteAll(null);
		// The printed count covers the parent's entries as well as the 143 registered in
		// initAutoCompleteList.
		System.out.println(ef.autoCompletes.size()+" autocompletes");
		System.out.println("===========================");
		// The texts are collected and the widest length is measured in the same pass. Every
		// printed entry uses a width based on the final maximum, and that maximum is only known
		// after all entries have been seen.
		ArrayList<String> values = new ArrayList<String>();
		int maxLength = 0;
		for (AutoComplete ac: ef.autoCompletes) {
			String s = ac.toString2();
			maxLength = Math.max(maxLength, s.length());
			values.add(s);
		}
		// compareToIgnoreCase orders by letters regardless of case. For example, "abc" sorts
		// before "ABD", whereas plain compareTo would put "ABD" first because uppercase characters
		// have lower codes.
		Collections.sort(values, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			};
		});
		// count numbers the printed entries from zero, and nbCol sets how many go on one output
		// line. With nbCol at 1, count%nbCol is always 0, so a newline precedes every entry. With
		// nbCol at 3, newlines would come before entries 0, 3, 6 and so on, giving three per row.
		int count = 0;
		int nbCol = 1;
		for (String s: values) {
			// Every entry gets the same width argument, five more than the longest text. If the
			// longest toString2 text is 30 characters, each call receives 35.
			final String ns = normalizedString(s, maxLength+5);
			// The newline is printed before the entry rather than after it. As a result a blank
			// line follows the separator, and the last entry is not followed by a newline.
			if (count%nbCol == 0) System.out.println();

			// print rather than println keeps entries side by side when nbCol is above 1. Row
			// breaks come only from the check just above.
			System.out.print(ns);
			count++;
		}
		
		
	}
}
