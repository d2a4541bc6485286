/*
 * Holds one patient encounter summary in two shapes: raw string arrays for each clinical category,
 * and typed item lists built either from those arrays or from an XEncounterModificationRequest.
 * map() is the conversion step. It turns each non-empty array into objects through
 * GenericDataMapping and sorts most categories. It also derives the active-prescription subset and
 * the newest note of each history kind, resolves professional names through the supplied resolver,
 * and then nulls the array. replaceSavedObjectsInSource later folds a saved copy back into these
 * lists by tag, while x() and convertx() copy only the site, professional and patient header into
 * an XEncounter. Because map() consumes the arrays and resets the lists, calling it a second time
 * leaves the typed lists empty.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.GenericDataMapping;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Allergies;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.BloodPres;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.BodyTemp;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.CustMeasure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Device;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.DevicePrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Dx;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.EncounterNote;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Freq;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Immunizations;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Interventions;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Intolerances;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.LifeHabits;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Measurement;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.PhysicalExam;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Prescription;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Prevents;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Prob;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter.Rappels;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Besides its own header fields, it relies on CEditableDataObject for the editable state (dirty
 * flag, modification status, init/x hooks) used throughout.
 */
public final class CSummary extends CEditableDataObject implements Serializable {

	/**
	 * Changing this value makes previously Java-serialized instances unreadable by the new class.
	 */
	private static final long serialVersionUID = 189796544L;

	/**
	 * Set per instance to the simple class name, so it reads "CSummary" unless a caller overwrites
	 * the public field.
	 */
	public String className = CSummary.class.getSimpleName();

	/**
	 * The Kryo annotation tells the field serializer this value is never null, so it must be set
	 * before Kryo writes the object.
	 */
	@FieldSerializer.NotNull
	private Integer idPatientAnchor;
	/**
	 * Filled from the encounter's professional by init() and written back by x().
	 */
	private Integer idProfAnchor;
	private Integer idSite;

	/**
	 * Stored and returned as-is; nothing else in this class reads it.
	 */
	private Integer encounterLanguage;

	/**
	 * Each *ObjArr array holds the raw entries for one history note kind. map() maps them, keeps
	 * only the entry with the latest entryDate in the matching public *Obj field, and then sets
	 * the array to null.
	 */
	private String[] familyHistoryObjArr;
	/**
	 * Set either by the request constructor, as a copy of the request's note, or by map().
	 * replaceSavedObjectsInSource may swap it for the saved note or null it.
	 */
	public EncounterNote familyHistoryObj;

	private String[] medicalHistoryObjArr;
	public EncounterNote medicalHistoryObj;

	private String[] socialHistoryObjArr;
	public EncounterNote socialHistoryObj;

	private String[] ongoingConcernsObjArr;
	public EncounterNote ongoingConcernsObj;

	private String[] otherMedicationsObjArr;
	public EncounterNote otherMedicationsObj;

	/**
	 * Raw input arrays, one per category, each handed to GenericDataMapping.setList with the
	 * matching item class inside map(). After a non-empty array is converted it is set to null, so
	 * afterwards only the lst fields carry the data.
	 */
	private String[] allergies;
	private String[] intolerances;
	private String[] interventions;
	private String[] lifeHabits;
	private String[] prevents;
	private String[] rappels;
	private String[] immunizations;
	/**
	 * Unlike the arrays above, the vital-sign and exam arrays from here to pes are mapped in their
	 * incoming order without sorting.
	 */
	private String[] bps;
	private String[] bts;
	private String[] fqs;
	private String[] mss;
	private String[] pes;
	private String[] prescriptions;
	private String[] devices;
	private String[] custMeasures;
	private String[] dxs;
	private String[] probs;
	private String[] plans;
	private String[] ias;

	/**
	 * Each list stays null until an addToLst/addToLstAll call or map() creates it. map() replaces
	 * every list it handles with a fresh ArrayList, discarding items added earlier.
	 */
	private List<Allergies> lstAllergy;
	private List<Intolerances> lstIntolerance;
	private List<Interventions> lstIntervention;
	private List<LifeHabits> lstLifeHabit;
	private List<Prevents> lstPrevent;
	private List<Rappels> lstRappel;
	/**
	 * lstImmunization is the subset of lstAllImmunization whose showInPatientSummary is TRUE.
	 * map() and replaceSavedObjectsInSource rebuild it from the full list.
	 */
	private List<Immunizations> lstImmunization;
	private List<Immunizations> lstAllImmunization;
	private List<BloodPres> lstBloodPres;
	private List<BodyTemp> lstBodyTemp;
	private List<Freq> lstFreq;
	private List<Measurement> lstMeasurement;
	private List<PhysicalExam> lstPhysicalExam;
	/**
	 * lstPrescription holds the items of lstAllPrescription that getActivePrescriptions keeps. It
	 * is rebuilt, not edited, after the full list changes.
	 */
	private List<Prescription> lstPrescription;
	private List<Prescription> lstAllPrescription;
	private List<Device> lstDevice;
	private List<CustMeasure> lstCustMeasure;
	private List<Dx> lstDx;
	private List<Prob> lstProb;
	private List<Plan> lstPlan;
	private List<CIaData> lstIaData;
	private List<CAbnLab4Rxv> lstAbnLab4Rxv;

	/**
	 * Builds the typed lists straight from a modification request instead of from string arrays.
	 * The header comes first through super and init(), and then each non-null request collection
	 * is routed to its list with the overloaded add methods. Null collections leave their lists
	 * null.
	 */
	public CSummary(final XEncounterModificationRequest req) {
		super(req.getEncounter());
		this.init(req.getEncounter());

		if (req.getAllergies() != null) {
			for (final XAllergy c : req.getAllergies()) {
				// Any data type other than ALLERGY, including a null type, sends the item to the
				// intolerance list, because equals(null) returns false.
				if (XAllergyType.ALLERGY.equals(c.getDataType())) {
					this.addToLst(new Allergies(c));
				} else {
					this.addToLst(new Intolerances(c));
				}
			}
		}
		if (req.getRappels() != null) {
			for (final XRappel c : req.getRappels()) {
				this.addToLst(new Rappels(c));
			}
		}
		// Only the full immunization list is filled here. lstImmunization stays null until map()
		// or replaceSavedObjectsInSource derives it.
		if (req.getImmunizations() != null) {
			for (final XImmunization c : req.getImmunizations()) {
				final Immunizations imm = new Immunizations(c);
				this.addToLstAll(imm);
			}
		}
		if (req.getInterventions() != null) {
			for (final XIntervention c : req.getInterventions()) {
				this.addToLst(new Interventions(c));
			}
		}
		if (req.getLifeHabits() != null) {
			for (final XLifeHabit c : req.getLifeHabits()) {
				this.addToLst(new LifeHabits(c));
			}
		}
		// A prescription with a device becomes a Device. One without a device but with a strength
		// goes to lstAllPrescription. One with neither is dropped. lstPrescription is not derived
		// here.
		if (req.getPrescriptions() != null) {
			for (final XPrescription c : req.getPrescriptions()) {
				if (c.getDevice() != null) {
					this.addToLst(new Device(c));
				} else if (c.getStrength() != null)
					this.addToLstAll(new Prescription(c));
			}
		}
		if (req.getPrevents() != null) {
			for (final XPrevent c : req.getPrevents()) {
				this.addToLst(new Prevents(c));
			}
		}
		if (req.getDiagnostics() != null) {
			for (final XDiagnostic c : req.getDiagnostics()) {
				// Only an explicit TRUE marks a problem. A null or FALSE flag files the diagnostic
				// as a Dx.
				if (Boolean.TRUE.equals(c.getIsProblem())) {
					this.addToLst(new Prob(c));
				} else {
					this.addToLst(new Dx(c));
				}
			}
		}
		// Each present note is wrapped in a new EncounterNote built from the request's note, and
		// absent ones leave the field null.
		if (req.familyHistoryObj != null) {
			this.familyHistoryObj = new EncounterNote(req.familyHistoryObj);
		}
		if (req.medicalHistoryObj != null) {
			this.medicalHistoryObj = new EncounterNote(req.medicalHistoryObj);
		}
		if (req.ongoingConcernsObj != null) {
			this.ongoingConcernsObj = new EncounterNote(req.ongoingConcernsObj);
		}
		if (req.otherMedicationsObj != null) {
			this.otherMedicationsObj = new EncounterNote(req.otherMedicationsObj);
		}
		if (req.socialHistoryObj != null) {
			this.socialHistoryObj = new EncounterNote(req.socialHistoryObj);
		}
	}

	/**
	 * Copies only the encounter header through init(), so every list and array is still null
	 * afterwards.
	 */
	public CSummary(final XEncounter encounter) {
		super(encounter);
		this.init(encounter);
	}

	/**
	 * Leaves every field unset except className. The header and data must be supplied afterwards
	 * through setters or convertc().
	 */
	public CSummary() {
		super();
	}

	public void setIdPatientAnchor(final Integer integer) {
		this.idPatientAnchor = integer;
	}

	public Integer getIdPatientAnchor() {
		return this.idPatientAnchor;
	}

	/**
	 * @return the idProfAnchor
	 */
	public Integer getIdProfAnchor() {
		return this.idProfAnchor;
	}

	/**
	 * @param idProfAnchor the idProfAnchor to set
	 */
	public void setIdProfAnchor(final Integer idProfAnchor) {
		this.idProfAnchor = idProfAnchor;
	}

	/**
	 * @return the idSite
	 */
	public Integer getIdSite() {
		return this.idSite;
	}

	/**
	 * @param idSite the idSite to set
	 */
	public void setIdSite(final Integer idSite) {
		this.idSite = idSite;
	}

	/**
	 * @return the encounterLanguage
	 */
	public Integer getEncounterLanguage() {
		return this.encounterLanguage;
	}

	/**
	 * @param encounterLanguage the encounterLanguage to set
	 */
	public void setEncounterLanguage(final Integer encounterLanguage) {
		this.encounterLanguage = encounterLanguage;
	}

	public String[] getSocialHistoryObjArr() {
		return this.socialHistoryObjArr;
	}

	public void setSocialHistoryObjArr(final String[] socialHistoryObjArr) {
		this.socialHistoryObjArr = socialHistoryObjArr;
	}

	public String[] getFamilyHistoryObjArr() {
		return this.familyHistoryObjArr;
	}

	public void setFamilyHistoryObjArr(final String[] familyHistoryObjArr) {
		this.familyHistoryObjArr = familyHistoryObjArr;
	}

	public String[] getMedicalHistoryObjArr() {
		return this.medicalHistoryObjArr;
	}

	public void setMedicalHistoryObjArr(final String[] medicalHistoryObjArr) {
		this.medicalHistoryObjArr = medicalHistoryObjArr;
	}

	public String[] getOngoingConcernsObjArr() {
		return this.ongoingConcernsObjArr;
	}

	public void setOngoingConcernsObjArr(final String[] ongoingConcernsObjArr) {
		this.ongoingConcernsObjArr = ongoingConcernsObjArr;
	}

	public String[] getOtherMedicationsObjArr() {
		return this.otherMedicationsObjArr;
	}

	public void setOtherMedicationsObjArr(final String[] otherMedicationsObjArr) {
		this.otherMedicationsObjArr = otherMedicationsObjArr;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public String[] getAllergies() {
		return this.allergies;
	}

	public void setAllergies(final String[] allergies) {
		this.allergies = allergies;
	}

	public String[] getIntolerances() {
		return this.intolerances;
	}

	public void setIntolerances(final String[] intolerances) {
		this.intolerances = intolerances;
	}

	/**
	 * @return the interventions
	 */
	public String[] getInterventions() {
		return this.interventions;
	}

	/**
	 * @param interventions the interventions to set
	 */
	public void setInterventions(final String[] interventions) {
		this.interventions = interventions;
	}

	/**
	 * @return the lifeHabits
	 */
	public String[] getLifeHabits() {
		return this.lifeHabits;
	}

	/**
	 * @param lifeHabits the lifeHabits to set
	 */
	public void setLifeHabits(final String[] lifeHabits) {
		this.lifeHabits = lifeHabits;
	}

	public String[] getPrevents() {
		return this.prevents;
	}

	public void setPrevents(final String[] prevents) {
		this.prevents = prevents;
	}

	/**
	 * @return the rappels
	 */
	public String[] getRappels() {
		return this.rappels;
	}

	/**
	 * @param rappels the rappels to set
	 */
	public void setRappels(final String[] rappels) {
		this.rappels = rappels;
	}

	/**
	 * @return the immunizations
	 */
	public String[] getImmunizations() {
		return this.immunizations;
	}

	/**
	 * @param immunizations the immunizations to set
	 */
	public void setImmunizations(final String[] immunizations) {
		this.immunizations = immunizations;
	}

	/**
	 * @return the bps
	 */
	public String[] getBps() {
		return this.bps;
	}

	/**
	 * @param bps the bps to set
	 */
	public void setBps(final String[] bps) {
		this.bps = bps;
	}

	/**
	 * @return the bts
	 */
	public String[] getBts() {
		return this.bts;
	}

	/**
	 * @param bts the bts to set
	 */
	public void setBts(final String[] bts) {
		this.bts = bts;
	}

	/**
	 * @return the fqs
	 */
	public String[] getFqs() {
		return this.fqs;
	}

	/**
	 * @param fqs the fqs to set
	 */
	public void setFqs(final String[] fqs) {
		this.fqs = fqs;
	}

	/**
	 * @return the mss
	 */
	public String[] getMss() {
		return this.mss;
	}

	/**
	 * @param mss the mss to set
	 */
	public void setMss(final String[] mss) {
		this.mss = mss;
	}

	/**
	 * @return the pes
	 */
	public String[] getPes() {
		return this.pes;
	}

	/**
	 * @param pes the pes to set
	 */
	public void setPes(final String[] pes) {
		this.pes = pes;
	}

	/**
	 * @return the prescriptions
	 */
	public String[] getPrescriptions() {
		return this.prescriptions;
	}

	/**
	 * @param prescriptions the prescriptions to set
	 */
	public void setPrescriptions(final String[] prescriptions) {
		this.prescriptions = prescriptions;
	}

	/**
	 * @return the devices
	 */
	public String[] getDevices() {
		return this.devices;
	}

	/**
	 * @param array the devices to set
	 */
	public void setDevices(final String[] array) {
		this.devices = array;
	}

	/**
	 * @return the custMeasures
	 */
	public String[] getCustMeasures() {
		return this.custMeasures;
	}

	/**
	 * @param custMeasures the custMeasures to set
	 */
	public void setCustMeasures(final String[] custMeasures) {
		this.custMeasures = custMeasures;
	}

	/**
	 * @return the dxs
	 */
	public String[] getDxs() {
		return this.dxs;
	}

	/**
	 * @param dxs the dxs to set
	 */
	public void setDxs(final String[] dxs) {
		this.dxs = dxs;
	}

	/**
	 * @return the probs
	 */
	public String[] getProbs() {
		return this.probs;
	}

	/**
	 * @param probs the probs to set
	 */
	public void setProbs(final String[] probs) {
		this.probs = probs;
	}

	public List<Allergies> getLstAllergy() {
		return this.lstAllergy;
	}

	public void setLstAllergy(final List<Allergies> lstAllergy) {
		this.lstAllergy = lstAllergy;
	}

	/**
	 * Each add method creates its list on first use, so adding works before map(). Which list
	 * receives an item depends on the overload chosen by the argument's static type.
	 */
	public void addToLst(final Allergies a) {
		if (this.lstAllergy == null) {
			this.lstAllergy = new ArrayList<>();
		}
		this.lstAllergy.add(a);
	}

	public List<Intolerances> getLstIntolerance() {
		return this.lstIntolerance;
	}

	public void setLstIntolerance(final List<Intolerances> lstIntolerance) {
		this.lstIntolerance = lstIntolerance;
	}

	public void addToLst(final Intolerances a) {
		if (this.lstIntolerance == null) {
			this.lstIntolerance = new ArrayList<>();
		}
		this.lstIntolerance.add(a);
	}

	/**
	 * @return the lstIntervention
	 */
	public List<Interventions> getLstIntervention() {
		return this.lstIntervention;
	}

	/**
	 * @param lstIntervention the lstIntervention to set
	 */
	public void setLstIntervention(final List<Interventions> lstIntervention) {
		this.lstIntervention = lstIntervention;
	}

	public void addToLst(final Interventions a) {
		if (this.lstIntervention == null) {
			this.lstIntervention = new ArrayList<>();
		}
		this.lstIntervention.add(a);
	}

	/**
	 * @return the lstLifeHabit
	 */
	public List<LifeHabits> getLstLifeHabit() {
		return this.lstLifeHabit;
	}

	/**
	 * @param lstLifeHabit the lstLifeHabit to set
	 */
	public void setLstLifeHabit(final List<LifeHabits> lstLifeHabit) {
		this.lstLifeHabit = lstLifeHabit;
	}

	public void addToLst(final LifeHabits a) {
		if (this.lstLifeHabit == null) {
			this.lstLifeHabit = new ArrayList<>();
		}
		this.lstLifeHabit.add(a);
	}

	public List<Prevents> getLstPrevent() {
		return this.lstPrevent;
	}

	public void setLstPrevent(final List<Prevents> lstPrevent) {
		this.lstPrevent = lstPrevent;
	}

	public void addToLst(final Prevents a) {
		if (this.lstPrevent == null) {
			this.lstPrevent = new ArrayList<>();
		}
		this.lstPrevent.add(a);
	}

	/**
	 * @return the lstRappel
	 */
	public List<Rappels> getLstRappel() {
		return this.lstRappel;
	}

	/**
	 * @param lstRappel the lstRappel to set
	 */
	public void setLstRappel(final List<Rappels> lstRappel) {
		this.lstRappel = lstRappel;
	}

	public void addToLst(final Rappels a) {
		if (this.lstRappel == null) {
			this.lstRappel = new ArrayList<>();
		}
		this.lstRappel.add(a);
	}

	/**
	 * @return the lstAllImmunization
	 */
	public List<Immunizations> getLstAllImmunization() {
		return this.lstAllImmunization;
	}

	/**
	 * @param lstImmunization the lstAllImmunization to set
	 */
	public void setLstAllImmunization(final List<Immunizations> lstImmunization) {
		this.lstAllImmunization = lstImmunization;
	}

	/**
	 * Appends to the full immunization list, whereas addToLst(Immunizations) appends to the
	 * summary subset. The request constructor and map() use this one for every mapped
	 * immunization.
	 */
	public void addToLstAll(final Immunizations a) {
		if (this.lstAllImmunization == null) {
			this.lstAllImmunization = new ArrayList<>();
		}
		this.lstAllImmunization.add(a);
	}

	/**
	 * @return the lstImmunization
	 */
	public List<Immunizations> getLstImmunization() {
		return this.lstImmunization;
	}

	/**
	 * @param lstImmunization the lstImmunization to set
	 */
	public void setLstImmunization(final List<Immunizations> lstImmunization) {
		this.lstImmunization = lstImmunization;
	}

	/**
	 * Feeds the summary subset. map() and replaceSavedObjectsInSource call it only for items whose
	 * showInPatientSummary is TRUE.
	 */
	public void addToLst(final Immunizations a) {
		if (this.lstImmunization == null) {
			this.lstImmunization = new ArrayList<>();
		}
		this.lstImmunization.add(a);
	}

	/**
	 * @return the lstBloodPres
	 */
	public List<BloodPres> getLstBloodPres() {
		return this.lstBloodPres;
	}

	/**
	 * @param lstBloodPres the lstBloodPres to set
	 */
	public void setLstBloodPres(final List<BloodPres> lstBloodPres) {
		this.lstBloodPres = lstBloodPres;
	}

	/**
	 * @return the lstBodyTemp
	 */
	public List<BodyTemp> getLstBodyTemp() {
		return this.lstBodyTemp;
	}

	/**
	 * @param lstBodyTemp the lstBodyTemp to set
	 */
	public void setLstBodyTemp(final List<BodyTemp> lstBodyTemp) {
		this.lstBodyTemp = lstBodyTemp;
	}

	/**
	 * @return the lstFreq
	 */
	public List<Freq> getLstFreq() {
		return this.lstFreq;
	}

	/**
	 * @param lstFreq the lstFreq to set
	 */
	public void setLstFreq(final List<Freq> lstFreq) {
		this.lstFreq = lstFreq;
	}

	/**
	 * @return the lstMeasurement
	 */
	public List<Measurement> getLstMeasurement() {
		return this.lstMeasurement;
	}

	/**
	 * @param lstMeasurement the lstMeasurement to set
	 */
	public void setLstMeasurement(final List<Measurement> lstMeasurement) {
		this.lstMeasurement = lstMeasurement;
	}

	/**
	 * @return the lstPhysicalExam
	 */
	public List<PhysicalExam> getLstPhysicalExam() {
		return this.lstPhysicalExam;
	}

	/**
	 * @param lstPhysicalExam the lstPhysicalExam to set
	 */
	public void setLstPhysicalExam(final List<PhysicalExam> lstPhysicalExam) {
		this.lstPhysicalExam = lstPhysicalExam;
	}

	/**
	 * @return the lstAllPrescription
	 */
	public List<Prescription> getLstAllPrescription() {
		return this.lstAllPrescription;
	}

	/**
	 * @param lstPrescription the lstAllPrescription to set
	 */
	public void setLstAllPrescription(final List<Prescription> lstPrescription) {
		this.lstAllPrescription = lstPrescription;
	}

	/**
	 * Appends to the full prescription list. The request constructor uses it, so the active subset
	 * is not derived there.
	 */
	public void addToLstAll(final Prescription a) {
		if (this.lstAllPrescription == null) {
			this.lstAllPrescription = new ArrayList<>();
		}
		this.lstAllPrescription.add(a);
	}

	/**
	 * @return the lstPrescription
	 */
	public List<Prescription> getLstPrescription() {
		return this.lstPrescription;
	}

	/**
	 * @param lstPrescription the lstPrescription to set
	 */
	public void setLstPrescription(final List<Prescription> lstPrescription) {
		this.lstPrescription = lstPrescription;
	}

	/**
	 * Appends to the active subset. map() calls it for each item returned by
	 * getActivePrescriptions.
	 */
	public void addToLst(final Prescription a) {
		if (this.lstPrescription == null) {
			this.lstPrescription = new ArrayList<>();
		}
		this.lstPrescription.add(a);
	}

	/**
	 * @return the lstDevice
	 */
	public List<Device> getLstDevice() {
		return this.lstDevice;
	}

	/**
	 * @param lstDevice the lstDevice to set
	 */
	public void setLstDevice(final List<Device> lstDevice) {
		this.lstDevice = lstDevice;
	}

	/**
	 * The request constructor sends prescriptions that carry a device here, so these items are
	 * built from XPrescription like prescriptions.
	 */
	public void addToLst(final Device a) {
		if (this.lstDevice == null) {
			this.lstDevice = new ArrayList<>();
		}
		this.lstDevice.add(a);
	}

	/**
	 * @return the lstCustMeasure
	 */
	public List<CustMeasure> getLstCustMeasure() {
		return this.lstCustMeasure;
	}

	/**
	 * @param lstCustMeasure the lstCustMeasure to set
	 */
	public void setLstCustMeasure(final List<CustMeasure> lstCustMeasure) {
		this.lstCustMeasure = lstCustMeasure;
	}

	/**
	 * @return the lstDx
	 */
	public List<Dx> getLstDx() {
		return this.lstDx;
	}

	/**
	 * @param lstDx the lstDx to set
	 */
	public void setLstDx(final List<Dx> lstDx) {
		this.lstDx = lstDx;
	}

	public void addToLst(final Dx a) {
		if (this.lstDx == null) {
			this.lstDx = new ArrayList<>();
		}
		this.lstDx.add(a);
	}

	/**
	 * @return the lstProb
	 */
	public List<Prob> getLstProb() {
		return this.lstProb;
	}

	/**
	 * @param lstProb the lstProb to set
	 */
	public void setLstProb(final List<Prob> lstProb) {
		this.lstProb = lstProb;
	}

	public void addToLst(final Prob a) {
		if (this.lstProb == null) {
			this.lstProb = new ArrayList<>();
		}
		this.lstProb.add(a);
	}

	/**
	 * @return the plans
	 */
	public String[] getPlans() {
		return this.plans;
	}

	/**
	 * @param plans the plans to set
	 */
	public void setPlans(final String[] plans) {
		this.plans = plans;
	}

	/**
	 * @return the lstPlan
	 */
	public List<Plan> getLstPlan() {
		return this.lstPlan;
	}

	/**
	 * @param lstPlan the lstPlan to set
	 */
	public void setLstPlan(final List<Plan> lstPlan) {
		this.lstPlan = lstPlan;
	}

	/**
	 * Lazily creates lstPlan. map() instead fills a fresh list through GenericDataMapping and
	 * sorts it by entry date.
	 */
	public void addToLst(final Plan a) {
		if (this.lstPlan == null) {
			this.lstPlan = new ArrayList<>();
		}
		this.lstPlan.add(a);
	}

	/**
	 * @return the ias
	 */
	public final String[] getIas() {
		return this.ias;
	}

	/**
	 * @param ias the ias to set
	 */
	public final void setIas(final String[] ias) {
		this.ias = ias;
	}

	/**
	 * @return the lstIaData
	 */
	public final List<CIaData> getLstIaData() {
		return this.lstIaData;
	}

	/**
	 * @param lstIa the lstIaData to set
	 */
	public final void setLstIaData(final List<CIaData> lstIa) {
		this.lstIaData = lstIa;
	}

	/**
	 * Lazily creates lstIaData. map() fills it from the ias array without sorting.
	 */
	public void addToLst(final CIaData a) {
		if (this.lstIaData == null) {
			this.lstIaData = new ArrayList<>();
		}
		this.lstIaData.add(a);
	}

	/**
	 * A display row for one professional. It carries the anchor id, a resolved name and an entry
	 * date in both numeric and string form, plus the title and column headings for the view.
	 */
	public static final class Profs implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Names the two properties idProfessionnalAnchor and entryDate. This static array is
		 * shared by every instance.
		 */
		public static String[] fields = { "idProfessionnalAnchor", "entryDate" };

		public Integer idProfessionnalAnchor;
		public String profNom;
		public Long entryDate;
		public String entryDateS;

		// view control
		public String title = "Professionnels impliqu\u00E9s";
		public String[] descr;
		public String[] descrTitle = { "Professionnal", "Date" };

		/**
		 * Rebuilds descr as a new two-cell array from profNom and entryDateS, matching the two
		 * headings in descrTitle. It reads the fields at call time, so later changes are not
		 * reflected until it runs again.
		 */
		public void setDescriptionOfObject() {
			this.descr = new String[2];
			this.descr[0] = this.profNom;
			this.descr[1] = this.entryDateS;

		}

		/**
		 * @return the idProfessionnalAnchor
		 */
		public final Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		/**
		 * @param id the idProfessionnalAnchor to set
		 */
		public final void setIdProfessionnalAnchor(final Integer id) {
			this.idProfessionnalAnchor = id;
		}

		/**
		 * @return the ProfNom
		 */
		public String getProfNom() {
			return this.profNom;
		}

		/**
		 * @param profNom the profNom to set
		 */
		public void setProfNom(final String profNom) {
			// setProfNom refreshes descr immediately, but setEntryDateS does not. After changing
			// the date string, call setDescriptionOfObject to update the row.
			this.profNom = profNom;
			this.setDescriptionOfObject();
		}

		/**
		 * @return the entryDate
		 */
		public final Long getEntryDate() {
			return this.entryDate;
		}

		/**
		 * @param entryDate the entryDate to set
		 */
		public final void setEntryDate(final Long entryDate) {
			this.entryDate = entryDate;
		}

		/**
		 * @return the entryDateS
		 */
		public final String getEntryDateS() {
			return this.entryDateS;
		}

		/**
		 * @param entryDateS the entryDateS to set
		 */
		public final void setEntryDateS(final String entryDateS) {
			this.entryDateS = entryDateS;
		}
	}

	/**
	 * A treatment-plan entry. It is built from an XPlan or created through the no-argument
	 * constructor when map() passes Plan.class to GenericDataMapping. Derived fields (the date
	 * strings, isPrivate and the Boolean flags) are set only where the constructor or a setter
	 * computes them.
	 */
	public final static class Plan extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the configured time zone and locale,
		 * and returns null for null. For example, 0 in a UTC zone gives "1970-01-01 00:00".
		 * FastDateFormat instances are cached by the library and are thread-safe.
		 */
		protected static String getStringDateTimeFromLong(final Long l) {
			if (l == null) {
				return null;
			}
			return FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale())
					.format(new Date(l.longValue()));
		}

		/**
		 * Lists twelve property names. isPrivate, the string dates and the Boolean flag variants
		 * are not among them.
		 */
		public static String[] fields = { "id", "idAnchor", "idPatientAnchor", "idUserAnchor", "version",
				"idNextModificationEntry", "entryDate", "note", "createDate", "isDone", "isDeleted", "encLabel" };

		public Integer id;
		public Integer idAnchor;
		public Integer idPatientAnchor;
		public Integer idUserAnchor;
		/**
		 * TRUE exactly when idUserAnchor is non-null. Only the XPlan constructor and
		 * setIdUserAnchor keep it in step, so assigning the public field idUserAnchor directly
		 * leaves it stale.
		 */
		public Boolean isPrivate;

		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Long createDate;
		public String createDateS;
		/**
		 * The Integer and Boolean forms of isDone and isDeleted are independent fields. The XPlan
		 * constructor sets only the Boolean forms, and no setter converts one into the other.
		 */
		public Integer isDone;
		public Boolean isDoneB;
		public Integer isDeleted;
		public Boolean isDeletedB;

		public IPatient patientTemp;

		/**
		 * Starts as an empty set so addXEncounterLabel and removeXEncounterLabel work at once.
		 * Setting it to null makes those two methods throw NullPointerException.
		 */
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

		/**
		 * @return the encLabel
		 */
		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}

		/**
		 * @param status the encLabel to set
		 */
		public void setEncLabel(final EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public void removeXEncounterLabel(final XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public void addXEncounterLabel(final XEncounterLabel x) {
			this.encLabel.add(x);
		}

		// view control
		public String title = "Plan de traitement";
		public String[] descr;
		public String[] descrTitle = { "Note", "Statut", "Date" };

		/**
		 * Fills three columns matching descrTitle. The status column is "Fait" only for a TRUE
		 * isDoneB and empty for FALSE or null, and the date column uses createDateS rather than
		 * entryDateS.
		 */
		public void setDescriptionOfObject() {
			this.descr = new String[3];
			this.descr[0] = this.note;
			this.descr[1] = Boolean.TRUE.equals(this.isDoneB) ? "Fait" : "";
			this.descr[2] = this.createDateS;
		}

		public Plan() {
		}

		/**
		 * Copies the plan and formats both timestamps. A missing patient yields a null
		 * idPatientAnchor, and isPrivate follows whether a user anchor is present. The Integer
		 * isDone and isDeleted stay null here.
		 */
		public Plan(final XPlan p) {
			this.id = p.getId();
			this.entryDate = p.getEntryDate();
			this.entryDateS = getStringDateTimeFromLong(p.getEntryDate());
			this.createDate = p.getCreateDate();
			this.createDateS = getStringDateTimeFromLong(p.getCreateDate());
			this.idAnchor = p.getIdAnchor();
			this.isDeletedB = p.getIsDeleted();
			this.isDoneB = p.getIsDone();
			this.note = p.getNote();
			this.idPatientAnchor = p.getPatient() == null ? null : p.getPatient().getId();
			this.idUserAnchor = p.getIdUserAnchor();
			this.isPrivate = this.idUserAnchor != null ? Boolean.TRUE : Boolean.FALSE;
		}

		public final Integer getId() {
			return this.id;
		}

		public final void setId(final Integer id) {
			this.id = id;
		}

		/**
		 * @return the idNextModificationEntry
		 */
		public final Integer getIdNextModificationEntry() {
			return this.idNextModificationEntry;
		}

		/**
		 * @param idNextModificationEntry the idNextModificationEntry to set
		 */
		public final void setIdNextModificationEntry(final Integer idNextModificationEntry) {
			this.idNextModificationEntry = idNextModificationEntry;
		}

		/**
		 * @return the entryDate
		 */
		public final Long getEntryDate() {
			return this.entryDate;
		}

		/**
		 * @param entryDate the entryDate to set
		 */
		public final void setEntryDate(final Long entryDate) {
			this.entryDate = entryDate;
		}

		/**
		 * @return the entryDateS
		 */
		public final String getEntryDateS() {
			return this.entryDateS;
		}

		/**
		 * @param entryDateS the entryDateS to set
		 */
		public final void setEntryDateS(final String entryDateS) {
			this.entryDateS = entryDateS;
		}

		/**
		 * @return the note
		 */
		public final String getNote() {
			return this.note;
		}

		/**
		 * @param note the note to set
		 */
		public final void setNote(final String note) {
			this.note = note;
		}

		/**
		 * @return the idAnchor
		 */
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		/**
		 * @param idAnchor the idAnchor to set
		 */
		public void setIdAnchor(final Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		/**
		 * @return the idPatientAnchor
		 */
		public Integer getIdPatientAnchor() {
			return this.idPatientAnchor;
		}

		/**
		 * @param idPatientAnchor the idPatientAnchor to set
		 */
		public void setIdPatientAnchor(final Integer idPatientAnchor) {
			this.idPatientAnchor = idPatientAnchor;
		}

		/**
		 * @return the idUserAnchor
		 */
		public Integer getIdUserAnchor() {
			return this.idUserAnchor;
		}

		/**
		 * @param idUserAnchor the idUserAnchor to set
		 */
		public void setIdUserAnchor(final Integer idUserAnchor) {
			// Recomputes isPrivate together with the anchor, so the two stay consistent when set
			// through this method.
			this.idUserAnchor = idUserAnchor;
			this.isPrivate = this.idUserAnchor != null ? Boolean.TRUE : Boolean.FALSE;
		}

		/**
		 * @return the createDate
		 */
		public Long getCreateDate() {
			return this.createDate;
		}

		/**
		 * @param createDate the createDate to set
		 */
		public void setCreateDate(final Long createDate) {
			this.createDate = createDate;
		}

		/**
		 * @return the createDateS
		 */
		public String getCreateDateS() {
			return this.createDateS;
		}

		/**
		 * @param createDateS the createDateS to set
		 */
		public void setCreateDateS(final String createDateS) {
			this.createDateS = createDateS;
		}

		/**
		 * @return the isDone
		 */
		public Integer getIsDone() {
			return this.isDone;
		}

		/**
		 * @param isDone the isDone to set
		 */
		public void setIsDone(final Integer isDone) {
			this.isDone = isDone;
		}

		/**
		 * @return the isDoneB
		 */
		public Boolean getIsDoneB() {
			return this.isDoneB;
		}

		/**
		 * @param isDoneB the isDoneB to set
		 */
		public void setIsDoneB(final Boolean isDoneB) {
			this.isDoneB = isDoneB;
		}

		/**
		 * @return the isDeleted
		 */
		public Integer getIsDeleted() {
			return this.isDeleted;
		}

		/**
		 * @param isDeleted the isDeleted to set
		 */
		public void setIsDeleted(final Integer isDeleted) {
			this.isDeleted = isDeleted;
		}

		/**
		 * @return the isDeletedB
		 */
		public Boolean getIsDeletedB() {
			return this.isDeletedB;
		}

		/**
		 * @param isDeletedB the isDeletedB to set
		 */
		public void setIsDeletedB(final Boolean isDeletedB) {
			this.isDeletedB = isDeletedB;
		}

		@Override
		public <T> CEditableDataObject convertc(final T type) {
			return null;
		}

		@Override
		public <T> T convertx() {
			return null;
		}

	}

	/**
	 * An immutable holder of three strings: date, code and anomaly. All of them are set once in
	 * the constructor.
	 */
	public final static class CAbnLab4Rxv {
		public final String date;
		public final String code;
		public final String anomaly;

		public CAbnLab4Rxv(final String date, final String code, final String anomaly) {
			this.date = date;
			this.code = code;
			this.anomaly = anomaly;
		}
	}

	/**
	 * The arguments to map(). profNameResolver must be non-null whenever any mapped prescription,
	 * active device or kept note carries an idProfessionnalAnchor, because map() calls it without
	 * a null check.
	 */
	public final static class CSummaryMapArg {
		public XPrescriptionDrugNameFormat drugNameFormat;
		public ProviderAR<Integer, String> profNameResolver;
	}

	/**
	 * Converts every raw array into its typed list in a fixed sequence of category sections, each
	 * reusing one GenericDataMapping. A section always resets its list first, so a null or empty
	 * array yields an empty list rather than null.
	 */
	public void map(final CSummaryMapArg arg) {
		final GenericDataMapping gdm = new GenericDataMapping();
		// Stored before any conversion so getPrescriptionDrugNameFormat reflects the last map()
		// call, even when there are no prescriptions.
		this.prescriptionDrugNameFormat = arg.drugNameFormat;

		// Allergies
		this.setLstAllergy(new ArrayList<Allergies>());
		if (this.allergies != null && this.allergies.length > 0) {

			// The mapped items are appended to the freshly reset list, so they are the only
			// content afterwards.
			gdm.setList(this.getLstAllergy(), Allergies.class, null, this.allergies);
			Collections.sort(this.getLstAllergy(), Allergies.compare);
			// Clearing the array means a second map() finds nothing to convert, and the reset
			// above then empties the list.
			this.setAllergies(null);
		}
		this.setLstIntolerance(new ArrayList<Intolerances>());
		if (this.intolerances != null && this.intolerances.length > 0) {
			gdm.setList(this.getLstIntolerance(), Intolerances.class, null, this.intolerances);
			// Intolerances are ordered with the same comparator as allergies.
			Collections.sort(this.getLstIntolerance(), Allergies.compare);
			this.setIntolerances(null);
		}

		// Interventions
		this.setLstIntervention(new ArrayList<Interventions>());
		if (this.interventions != null && this.interventions.length > 0) {
			gdm.setList(this.getLstIntervention(), Interventions.class, null, this.interventions);
			Collections.sort(this.getLstIntervention(), Interventions.compare);
			this.setInterventions(null);
		}

		// Life habits
		this.setLstLifeHabit(new ArrayList<LifeHabits>());
		if (this.lifeHabits != null && this.lifeHabits.length > 0) {
			gdm.setList(this.getLstLifeHabit(), LifeHabits.class, null, this.lifeHabits);
			Collections.sort(this.getLstLifeHabit(), LifeHabits.compare);
			this.setLifeHabits(null);
		}

		// Prevention
		this.setLstPrevent(new ArrayList<Prevents>());
		if (this.prevents != null && this.prevents.length > 0) {
			gdm.setList(this.getLstPrevent(), Prevents.class, null, this.prevents);
			Collections.sort(this.getLstPrevent(), Prevents.compare);
			this.setPrevents(null);
		}
		// Rappels
		this.setLstRappel(new ArrayList<Rappels>());
		if (this.rappels != null && this.rappels.length > 0) {
			// Rappels are mapped into a temporary list and then copied over in the same order, so
			// the result matches direct mapping before the sort.
			final List<Rappels> lstRap = new ArrayList<>();
			gdm.setList(lstRap, Rappels.class, null, this.rappels);
			for (final Rappels rpl : lstRap) {
				this.getLstRappel().add(rpl);
			}
			Collections.sort(this.getLstRappel(), Rappels.compare);
			this.setRappels(null);
		}

		// Immunizations
		this.setLstAllImmunization(new ArrayList<Immunizations>());
		this.setLstImmunization(new ArrayList<Immunizations>());
		if (this.immunizations != null && this.immunizations.length > 0) {
			// The full list is mapped first, and then each item with showInPatientSummary TRUE is
			// also added to lstImmunization. The shared objects appear in both lists, and both
			// lists are sorted with the same comparator.
			gdm.setList(this.getLstAllImmunization(), Immunizations.class, null, this.immunizations);
			for (final Immunizations i : this.getLstAllImmunization()) {
				if (Boolean.TRUE.equals(i.getShowInPatientSummary())) {
					this.addToLst(i);
				}
			}
			Collections.sort(this.getLstAllImmunization(), Immunizations.compare);
			if (this.getLstImmunization() != null) {
				Collections.sort(this.getLstImmunization(), Immunizations.compare);
			}
			this.setImmunizations(null);
		}

		// BloodPres
		this.setLstBloodPres(new ArrayList<BloodPres>());
		// The vital-sign, measurement and exam sections map in incoming order and are not sorted.
		if (this.bps != null && this.bps.length > 0) {
			gdm.setList(this.getLstBloodPres(), BloodPres.class, null, this.bps);
			this.setBps(null);
		}

		// BodyTemp
		this.setLstBodyTemp(new ArrayList<BodyTemp>());
		if (this.bts != null && this.bts.length > 0) {
			gdm.setList(this.getLstBodyTemp(), BodyTemp.class, null, this.bts);
			this.setBts(null);
		}

		// Frequency
		this.setLstFreq(new ArrayList<Freq>());
		if (this.fqs != null && this.fqs.length > 0) {
			gdm.setList(this.getLstFreq(), Freq.class, null, this.fqs);
			this.setFqs(null);
		}

		// Measurment
		this.setLstMeasurement(new ArrayList<Measurement>());
		if (this.mss != null && this.mss.length > 0) {
			gdm.setList(this.getLstMeasurement(), Measurement.class, null, this.mss);
			this.setMss(null);
		}

		// Phisical exam
		this.setLstPhysicalExam(new ArrayList<PhysicalExam>());
		if (this.pes != null && this.pes.length > 0) {
			gdm.setList(this.getLstPhysicalExam(), PhysicalExam.class, null, this.pes);
			this.setPes(null);
		}

		// Prescriptions
		this.setLstAllPrescription(new ArrayList<Prescription>());
		this.setLstPrescription(new ArrayList<Prescription>());
		if (this.prescriptions != null && this.prescriptions.length > 0) {
			// This is a static setting on CPrescriptionFormatter, so it is applied once here,
			// before the prescriptions are mapped, and holds beyond this object.
			CPrescriptionFormatter.setDrugNameFormat(arg.drugNameFormat);

			gdm.setList(this.getLstAllPrescription(), Prescription.class, null, this.prescriptions);

			// The current time is the reference, so whether an item is active depends on when
			// map() runs. Only the kept items get a resolved professional name and enter
			// lstPrescription. The cast holds because each element came from lstAllPrescription.
			final List<DevicePrescription> activePrescriptions = this.getActivePrescriptions(Calendar.getInstance().getTime().getTime(),
					this.getLstAllPrescription());
			for (final DevicePrescription prescr : activePrescriptions) {
				if (prescr.idProfessionnalAnchor != null) {
					prescr.setProfNom(arg.profNameResolver.get(prescr.idProfessionnalAnchor));
				}
				this.addToLst((Prescription) prescr);
			}
			// Both lists are sorted independently, so their order matches even though
			// lstPrescription was filled in filtering order.
			Collections.sort(this.getLstAllPrescription(), DevicePrescription.compare);
			Collections.sort(this.getLstPrescription(), DevicePrescription.compare);
			this.setPrescriptions(null);
		}

		// Devices
		this.setLstDevice(new ArrayList<Device>());
		if (this.devices != null && this.devices.length > 0) {
			gdm.setList(this.getLstDevice(), Device.class, null, this.devices);

			// For devices, the active filter only sets expiry fields and resolves names. lstDevice
			// keeps every mapped device, including stopped or superseded ones.
			final List<DevicePrescription> activeDevices = this.getActivePrescriptions(Calendar.getInstance().getTime().getTime(),
					this.getLstDevice());
			for (final DevicePrescription prescr : activeDevices) {
				if (prescr.idProfessionnalAnchor != null) {
					prescr.setProfNom(arg.profNameResolver.get(prescr.idProfessionnalAnchor));
				}
			}
			Collections.sort(this.getLstDevice(), DevicePrescription.compare);
			this.setDevices(null);
		}

		// CustMeasure
		this.setLstCustMeasure(new ArrayList<CustMeasure>());
		if (this.custMeasures != null && this.custMeasures.length > 0) {
			gdm.setList(this.getLstCustMeasure(), CustMeasure.class, null, this.custMeasures);
			this.setCustMeasures(null);
		}

		// Diagnostics
		this.setLstDx(new ArrayList<Dx>());
		if (this.dxs != null && this.dxs.length > 0) {
			gdm.setList(this.getLstDx(), Dx.class, null, this.dxs);
			Collections.sort(this.getLstDx(), Dx.compare);
			this.setDxs(null);
		}

		// Problem
		this.setLstProb(new ArrayList<Prob>());
		if (this.getProbs() != null && this.getProbs().length > 0) {
			gdm.setList(this.getLstProb(), Prob.class, null, this.getProbs());
			// Problems share the diagnostic comparator.
			Collections.sort(this.getLstProb(), Dx.compare);
			this.setProbs(null);
		}

		// Plans
		this.setLstPlan(new ArrayList<Plan>());
		if (this.getPlans() != null && this.getPlans().length > 0) {
			gdm.setList(this.getLstPlan(), Plan.class, null, this.getPlans());
			// Orders plans by ascending entryDate. Every plan needs a non-null entryDate, or
			// compareTo throws NullPointerException while sorting.
			Collections.sort(this.getLstPlan(), new Comparator<Plan>() {
				@Override
				public int compare(final Plan o1, final Plan o2) {
					return o1.getEntryDate().compareTo(o2.getEntryDate());
				}
			});

			// now it is not needed
			this.setPlans(null);
		}

		// Ia
		this.setLstIaData(new ArrayList<CIaData>());
		if (this.getIas() != null && this.getIas().length > 0) {
			gdm.setList(this.getLstIaData(), CIaData.class, null, this.getIas());
			this.setIas(null);
		}

		// NOTE PART

		final List<EncounterNote> lstNoteMedHx = new ArrayList<>();
		if (this.getMedicalHistoryObjArr() != null && this.getMedicalHistoryObjArr().length > 0) {
			gdm.setList(lstNoteMedHx, EncounterNote.class, null, this.getMedicalHistoryObjArr());
			if (lstNoteMedHx.size() > 0) {
				this.compLastEntryDate(lstNoteMedHx);
				this.medicalHistoryObj = lstNoteMedHx.get(0);
				if (this.medicalHistoryObj.idProfessionnalAnchor != null) {
					this.medicalHistoryObj.setProfNom(arg.profNameResolver.get(this.medicalHistoryObj.idProfessionnalAnchor));
				}
			}
			this.setMedicalHistoryObjArr(null);
		}

		final List<EncounterNote> lstNoteSocHx = new ArrayList<>();
		if (this.getSocialHistoryObjArr() != null && this.getSocialHistoryObjArr().length > 0) {
			gdm.setList(lstNoteSocHx, EncounterNote.class, null, this.getSocialHistoryObjArr());
			if (lstNoteSocHx.size() > 0) {
				this.compLastEntryDate(lstNoteSocHx);
				this.socialHistoryObj = lstNoteSocHx.get(0);
				if (this.socialHistoryObj.idProfessionnalAnchor != null) {
					this.socialHistoryObj.setProfNom(arg.profNameResolver.get(this.socialHistoryObj.idProfessionnalAnchor));
				}
			}
			this.setSocialHistoryObjArr(null);
		}

		final List<EncounterNote> lstNoteFamHx = new ArrayList<>();
		if (this.getFamilyHistoryObjArr() != null && this.getFamilyHistoryObjArr().length > 0) {
			gdm.setList(lstNoteFamHx, EncounterNote.class, null, this.getFamilyHistoryObjArr());
			if (lstNoteFamHx.size() > 0) {
				this.compLastEntryDate(lstNoteFamHx);
				this.familyHistoryObj = lstNoteFamHx.get(0);
				if (this.familyHistoryObj.idProfessionnalAnchor != null) {
					this.familyHistoryObj.setProfNom(arg.profNameResolver.get(this.familyHistoryObj.idProfessionnalAnchor));
				}
			}
			this.setFamilyHistoryObjArr(null);
		}

		final List<EncounterNote> lstNoteOthRx = new ArrayList<>();
		if (this.getOtherMedicationsObjArr() != null && this.getOtherMedicationsObjArr().length > 0) {
			gdm.setList(lstNoteOthRx, EncounterNote.class, null, this.getOtherMedicationsObjArr());
			if (lstNoteOthRx.size() > 0) {
				this.compLastEntryDate(lstNoteOthRx);
				this.otherMedicationsObj = lstNoteOthRx.get(0);
				if (this.otherMedicationsObj.idProfessionnalAnchor != null) {
					this.otherMedicationsObj.setProfNom(arg.profNameResolver.get(this.otherMedicationsObj.idProfessionnalAnchor));
				}
			}
			this.setOtherMedicationsObjArr(null);
		}

		final List<EncounterNote> lstNoteOngC = new ArrayList<>();
		if (this.getOngoingConcernsObjArr() != null && this.getOngoingConcernsObjArr().length > 0) {
			gdm.setList(lstNoteOngC, EncounterNote.class, null, this.getOngoingConcernsObjArr());
			if (lstNoteOngC.size() > 0) {
				this.compLastEntryDate(lstNoteOngC);
				this.ongoingConcernsObj = lstNoteOngC.get(0);
				if (this.ongoingConcernsObj.idProfessionnalAnchor != null) {
					this.ongoingConcernsObj.setProfNom(arg.profNameResolver.get(this.ongoingConcernsObj.idProfessionnalAnchor));
				}
			}
			this.setOngoingConcernsObjArr(null);
		}
	}

	// keeps only the note with the most recent entry date
	@SuppressWarnings("unchecked")
	private void compLastEntryDate(final List<EncounterNote> lstNoteSum) {
		if (lstNoteSum.size() > 1) {
			Collections.sort(lstNoteSum, new Comparator<EncounterNote>() {
				@Override
				public int compare(final EncounterNote o1, final EncounterNote o2) {
					return o2.entryDate.compareTo(o1.entryDate);
				}
			});
			final EncounterNote note = lstNoteSum.get(0);
			lstNoteSum.clear();
			lstNoteSum.add(note);
		}
	}

	// filters out stopped, ended, expired and superseded items and sets their expiry display fields
	@SuppressWarnings("unchecked")
	private List<DevicePrescription> getActivePrescriptions(final long referenceTime, final List lst) {
		final List<DevicePrescription> list = new ArrayList<>();
		if (lst != null && !lst.isEmpty()) {
			final List<DevicePrescription> filteredPrescriptions = new ArrayList<>(lst);
			// today comes from the clock separately from referenceTime. Both refer to the current
			// moment when called from map() and replaceSavedObjectsInSource.
			final LocalDate today = LocalDate.today();

			for (final DevicePrescription p : filteredPrescriptions) {
				final LocalDate referenceDate = LocalDate.fromTimeInMillisLOCAL(referenceTime);

				// A stop date on or before the reference day drops the item, while an end date
				// drops it only when strictly earlier. So an item stopping today is excluded, but
				// one ending today is kept.
				if (p.getStopDate() != null && LocalDate.fromTimeInMillisLOCAL(p.getStopDate().longValue()).beforeOrEquals(referenceDate)
						|| p.getEndDate() != null && LocalDate.fromTimeInMillisLOCAL(p.getEndDate().longValue()).before(referenceDate)) {
					continue;
				}

				LocalDate presumedDateToRenvew = null;
				// When toReprescribe is null or 0, an item whose presumed renewal day is already
				// past the reference day is dropped. A nonzero toReprescribe keeps the item
				// however old its renewal date is.
				if (p.getToReprescribe() == null || p.getToReprescribe().intValue() == 0) {
					presumedDateToRenvew = p.getPresumedDateToRenew();
					if (presumedDateToRenvew != null && LocalDate.fromTimeInMillisLOCAL(referenceTime).after(presumedDateToRenvew)) {
						continue;
					}
				}

				if (presumedDateToRenvew == null) {
					presumedDateToRenvew = p.getPresumedDateToRenew();
				}
				// The displayed expiry is the earlier of the presumed renewal date and the end
				// date, with the end date used alone when no renewal date exists.
				LocalDate endDate = null;
				if (p.getEndDate() != null) {
					endDate = LocalDate.fromTimeInMillisLOCAL(p.getEndDate());
					if (presumedDateToRenvew == null || endDate.before(presumedDateToRenvew)) {
						presumedDateToRenvew = endDate;
					}
				}

				if (presumedDateToRenvew != null) {
					// A "~" prefix marks a date taken from the presumed renewal rather than from
					// the end date. An end date that is shown appears without a prefix.
					final String expiredPrefix = presumedDateToRenvew.equals(endDate) ? "" : "~";
					p.expiredDateSD = expiredPrefix + presumedDateToRenvew.formatHyphen();

					// Status 1 marks an expiry date on or before today, since today plus one day
					// must be after it. Status 2 marks one more than six months in the past. Items
					// with a stop date get no status here, and values left from an earlier call
					// are not cleared.
					if (p.getStopDate() == null && today.plusDay(1).after(presumedDateToRenvew)) {
						p.expiredStatus = 1;
						if (today.plusMonth(-6).after(presumedDateToRenvew)) {
							p.expiredStatus = 2;
						}
					}
				}

				// An item whose id appears as idPrevPrescription on any element of the original
				// list is treated as superseded and skipped, even if the superseding item was
				// itself filtered out. For example, if item 9 names 5 as its previous
				// prescription, item 5 is dropped. Items without an id are never checked.
				if (p.getId() != null) {
					boolean isReferenced = false;
					for (final Object p2 : lst) {
						if (((DevicePrescription) p2).getIdPrevPrescription() != null && ((DevicePrescription) p2).getIdPrevPrescription().equals(p.getId())) {
							isReferenced = true;
							break;
						}
					}

					if (isReferenced) {
						continue;
					}

					list.add(p);
				} else {
					list.add(p);
				}
			}
		}
		return list;
	}

	/**
	 * Runs the base initialisation and then copies site, professional and patient id from the
	 * encounter. A null encounter leaves these three fields unchanged.
	 */
	public void init(final XEncounter enc) {
		super.init(enc);

		if (enc != null) {
			this.setIdSite(enc.getSite());
			this.setIdProfAnchor(enc.getProfessionnal());
			this.setIdPatientAnchor(enc.idPatient);
		}

	}

	/**
	 * Builds a new XEncounter carrying the base fields and the header only. No list or note
	 * content is copied.
	 */
	public XEncounter x() {
		final XEncounter res = new XEncounter();
		super.x(res);

		res.setSite(this.idSite);
		res.setProfessionnal(this.idProfAnchor);
		res.idPatient = this.idPatientAnchor;

		// A null status becomes STATUS_NEUTRAL. Otherwise the stored name is resolved with the
		// enum's valueOf, which throws IllegalArgumentException for a name that is not a constant.
		res.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));
		return res;
	}

	@Override
	public <T> CEditableDataObject convertc(final T type) {
		// The argument must be an XEncounter, or the cast throws ClassCastException. Only the
		// header is reinitialised, and the lists and notes are left untouched.
		final XEncounter x = XEncounter.class.cast(type);
		this.init(x);
		return this;
	}

	@Override
	public XEncounter convertx() {
		return this.x();
	}

	/**
	 * Merges the result of a save back into this summary, one category at a time. Each dirty item
	 * is matched to the saved item with an equal tag: it is removed if marked deleted, or replaced
	 * by the saved object otherwise. If the saved list is null, dirty items are removed. Dirty
	 * items with no matching tag stay as they are, and every dirty item needs a non-null tag.
	 */
	public void replaceSavedObjectsInSource(final CSummary saved) {

		// Allergies and intolerances are merged only when both lists exist. Saved items without a
		// tag are appended first, before the dirty scan runs.
		if (this.getLstAllergy() != null && saved.getLstAllergy() != null) {
			final Map<Integer, Allergies> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (final Allergies d : saved.getLstAllergy()) {
				if (d.tag == null) {
					this.getLstAllergy().add(d);
				}
			}

			for (int i = 0; i < this.getLstAllergy().size(); i++) {
				final Allergies c = this.getLstAllergy().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstAllergy() != null) {

						for (final Allergies d : saved.getLstAllergy()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			// Replacements are applied before removals, and set() does not shift positions, so the
			// collected indices are still valid.
			for (final Map.Entry<Integer, Allergies> mi : mapItemsToReplace.entrySet()) {
				this.getLstAllergy().set(mi.getKey(), mi.getValue());
			}
			// The indices were collected in ascending order, so removing from the last one
			// backwards keeps the earlier ones pointing at the right items. For indices 1 and 3,
			// index 3 is removed before index 1.
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstAllergy().remove(itemsToRemove.get(i).intValue());
			}

		}
		if (this.getLstIntolerance() != null && saved.getLstIntolerance() != null) {
			final Map<Integer, Intolerances> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (final Intolerances d : saved.getLstIntolerance()) {
				if (d.tag == null) {
					this.getLstIntolerance().add(d);
				}
			}
			for (int i = 0; i < this.getLstIntolerance().size(); i++) {
				final Intolerances c = this.getLstIntolerance().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstIntolerance() != null) {

						for (final Intolerances d : saved.getLstIntolerance()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Intolerances> mi : mapItemsToReplace.entrySet()) {
				this.getLstIntolerance().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstIntolerance().remove(itemsToRemove.get(i).intValue());
			}

		}
		// From here on, a category is merged whenever this summary has the list, and the saved
		// list is checked per item inside the loop.
		if (this.getLstRappel() != null) {
			final Map<Integer, Rappels> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstRappel().size(); i++) {
				final Rappels c = this.getLstRappel().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstRappel() != null) {

						for (final Rappels d : saved.getLstRappel()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Rappels> mi : mapItemsToReplace.entrySet()) {
				this.getLstRappel().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstRappel().remove(itemsToRemove.get(i).intValue());
			}
		}
		if (this.getLstAllImmunization() != null) {
			final Map<Integer, Immunizations> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstAllImmunization().size(); i++) {
				final Immunizations c = this.getLstAllImmunization().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstAllImmunization() != null) {

						for (final Immunizations d : saved.getLstAllImmunization()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Immunizations> mi : mapItemsToReplace.entrySet()) {
				this.getLstAllImmunization().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstAllImmunization().remove(itemsToRemove.get(i).intValue());
			}
			// The summary subset is rebuilt from the merged full list, so replaced or removed
			// immunizations are reflected there too.
			this.setLstImmunization(new ArrayList<Immunizations>());
			for (final Immunizations c : this.getLstAllImmunization()) {
				if (Boolean.TRUE.equals(c.getShowInPatientSummary())) {
					this.addToLst(c);
				}
			}
		}
		if (this.getLstAllPrescription() != null) {
			final Map<Integer, Prescription> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstAllPrescription().size(); i++) {
				final Prescription c = this.getLstAllPrescription().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstAllPrescription() != null) {

						for (final Prescription d : saved.getLstAllPrescription()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Prescription> mi : mapItemsToReplace.entrySet()) {
				this.getLstAllPrescription().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstAllPrescription().remove(itemsToRemove.get(i).intValue());
			}
			// The active prescriptions are recomputed from the merged full list at the current
			// time. Unlike map(), no professional names are resolved here.
			this.setLstPrescription(new ArrayList<Prescription>());
			final List<DevicePrescription> actRx = this.getActivePrescriptions(Calendar.getInstance().getTime().getTime(), this.getLstAllPrescription());

			for (final DevicePrescription prescr : actRx) {
				this.getLstPrescription().add((Prescription) prescr);
			}

		}
		if (this.getLstDevice() != null) {
			final Map<Integer, Device> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstDevice().size(); i++) {
				final Device c = this.getLstDevice().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstDevice() != null) {

						for (final Device d : saved.getLstDevice()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Device> mi : mapItemsToReplace.entrySet()) {
				this.getLstDevice().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstDevice().remove(itemsToRemove.get(i).intValue());
			}

		}
		if (this.getLstIntervention() != null) {
			final Map<Integer, Interventions> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstIntervention().size(); i++) {
				final Interventions c = this.getLstIntervention().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstIntervention() != null) {

						for (final Interventions d : saved.getLstIntervention()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Interventions> mi : mapItemsToReplace.entrySet()) {
				this.getLstIntervention().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstIntervention().remove(itemsToRemove.get(i).intValue());
			}
		}

		if (this.getLstLifeHabit() != null) {
			final Map<Integer, LifeHabits> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstLifeHabit().size(); i++) {
				final LifeHabits c = this.getLstLifeHabit().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstLifeHabit() != null) {

						for (final LifeHabits d : saved.getLstLifeHabit()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, LifeHabits> mi : mapItemsToReplace.entrySet()) {
				this.getLstLifeHabit().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstLifeHabit().remove(itemsToRemove.get(i).intValue());
			}
		}

		if (this.getLstPrevent() != null) {
			final Map<Integer, Prevents> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstPrevent().size(); i++) {
				final Prevents c = this.getLstPrevent().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstPrevent() != null) {

						for (final Prevents d : saved.getLstPrevent()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Prevents> mi : mapItemsToReplace.entrySet()) {
				this.getLstPrevent().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstPrevent().remove(itemsToRemove.get(i).intValue());
			}
		}

		if (this.getLstDx() != null) {
			final Map<Integer, Dx> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstDx().size(); i++) {
				final Dx c = this.getLstDx().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstDx() != null) {

						for (final Dx d : saved.getLstDx()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Dx> mi : mapItemsToReplace.entrySet()) {
				this.getLstDx().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstDx().remove(itemsToRemove.get(i).intValue());
			}

		}
		if (this.getLstProb() != null) {
			final Map<Integer, Prob> mapItemsToReplace = new HashMap<>(0);
			final List<Integer> itemsToRemove = new ArrayList<>(0);
			for (int i = 0; i < this.getLstProb().size(); i++) {
				final Prob c = this.getLstProb().get(i);
				if (c.isDirty()) {
					if (saved != null && saved.getLstProb() != null) {

						for (final Prob d : saved.getLstProb()) {
							if (c.tag.equals(d.tag)) {
								if (c.isStatusDeleted()) {
									itemsToRemove.add(Integer.valueOf(i));
								} else {
									mapItemsToReplace.put(Integer.valueOf(i), d);
								}
							}
						}
					} else {
						itemsToRemove.add(Integer.valueOf(i));
					}
				}
			}
			for (final Map.Entry<Integer, Prob> mi : mapItemsToReplace.entrySet()) {
				this.getLstProb().set(mi.getKey(), mi.getValue());
			}
			for (int i = itemsToRemove.size() - 1; i >= 0; i--) {
				this.getLstProb().remove(itemsToRemove.get(i).intValue());
			}

		}
		// A dirty note is dropped when its status name is STATUS_DELETED and is otherwise taken
		// from the saved summary, which may itself be null. saved must be non-null here.
		if (this.familyHistoryObj != null && this.familyHistoryObj.isDirty()) {
			if (ModificationStatus.STATUS_DELETED.name().equals(this.familyHistoryObj.modificationStatus)) {
				this.familyHistoryObj = null;
			} else {
				this.familyHistoryObj = saved.familyHistoryObj;
			}

		}
		if (this.medicalHistoryObj != null && this.medicalHistoryObj.isDirty()) {
			if (ModificationStatus.STATUS_DELETED.name().equals(this.medicalHistoryObj.modificationStatus)) {
				this.medicalHistoryObj = null;
			} else {
				this.medicalHistoryObj = saved.medicalHistoryObj;
			}

		}
		if (this.ongoingConcernsObj != null && this.ongoingConcernsObj.isDirty()) {
			if (ModificationStatus.STATUS_DELETED.name().equals(this.ongoingConcernsObj.modificationStatus)) {
				this.ongoingConcernsObj = null;
			} else {
				this.ongoingConcernsObj = saved.ongoingConcernsObj;
			}

		}
		if (this.otherMedicationsObj != null && this.otherMedicationsObj.isDirty()) {
			if (ModificationStatus.STATUS_DELETED.name().equals(this.otherMedicationsObj.modificationStatus)) {
				this.otherMedicationsObj = null;
			} else {
				this.otherMedicationsObj = saved.otherMedicationsObj;
			}

		}
		if (this.socialHistoryObj != null && this.socialHistoryObj.isDirty()) {
			if (ModificationStatus.STATUS_DELETED.name().equals(this.socialHistoryObj.modificationStatus)) {
				this.socialHistoryObj = null;
			} else {
				this.socialHistoryObj = saved.socialHistoryObj;
			}

		}
	}

	/**
	 * @return the prescriptionDrugNameFormat
	 */
	public XPrescriptionDrugNameFormat getPrescriptionDrugNameFormat() {
		return this.prescriptionDrugNameFormat;
	}

	/**
	 * Set only by map() from CSummaryMapArg.drugNameFormat, so it remains null until map() has
	 * run.
	 */
	protected XPrescriptionDrugNameFormat prescriptionDrugNameFormat;

}
