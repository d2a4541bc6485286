package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.GenericDataMapping;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CEncounter extends CEditableDataObject implements Serializable {
	public String className = CEncounter.class.getSimpleName();

	private Integer			id;
	private Integer			idAnchor;
	/**
	 * Kryo's FieldSerializer writes NotNull fields without a null marker, so idSite, idProfAnchor
	 * and idPatientAnchor must be set before this object is serialized with Kryo.
	 */
	@FieldSerializer.NotNull
	private Integer			idSite;
	@FieldSerializer.NotNull
	private Integer			idProfAnchor;
	@FieldSerializer.NotNull
	private Integer			idPatientAnchor;

	private Integer			encounterType;
	private Long			datetime;

	public EncounterNote	familyHistoryObj, medicalHistoryObj, socialHistoryObj, ongoingConcernsObj, otherMedicationsObj;
	
	public Integer			encLabelInt;
	
	/**
	 * Allergies subtype. Only the no-arg constructor sets the fixed title; the converting
	 * constructor leaves the title to convertc.
	 */
	public static final class Intolerances extends Allergies{
		private static final long		serialVersionUID	= 1L;
		
		public Intolerances(){
			title = "Intolérances";
		}
		
		public Intolerances(final XAllergy c){
			convertc(c);
		}
	}
	
	/**
	 * Diagnostic that differs from Dx only in how it converts back.
	 */
	public static final class Prob extends Dx {
	  private static final long		serialVersionUID	= 1L;

    public Prob() {
      super();
    }
    
    public Prob(final XDiagnostic c) {
      convertc(c);
    }

    /**
     * Every converted problem is flagged with setIsProblem(true), so it is told apart from an
     * ordinary diagnosis.
     */
    @Override
    public XDiagnostic x() {
      XDiagnostic x = super.x();
      x.setIsProblem(true);
      return x;
    }
	}

	/**
	 * profNameResolver is called whenever a parsed item has a non-null professional anchor, so it
	 * must be set in that case.
	 */
	public static final class CEncounterMapArg {
		public ProviderAR<Integer, String> profNameResolver;
	}

	// Expands the serialized string arrays into typed lists and resolves professional names.
	public void map(final CEncounterMapArg arg) {
		// Converts each non-empty serialized array into its typed list and then sets the array to
		// null. Names are looked up only for items whose anchor id is non-null.
		GenericDataMapping gdm = new GenericDataMapping();

		// The display string is rebuilt from datetime on every call, even when the arrays were
		// already consumed.
		setDatetimeS(getStringDateTimeFromLong(getDatetime()));

		if (getProfs() != null && getProfs().length > 0) {
			setLstProf(new ArrayList<Profs>(getProfs().length));
			gdm.setList(getLstProf(), Profs.class, null, getProfs());
			for(final Profs prof: getLstProf()) {
				if (prof.idProfessionnalAnchor != null) prof.setProfNom(arg.profNameResolver.get(prof.idProfessionnalAnchor));
			}
			// Orders professionals ascending by the text of entryDateS. This is plain string
			// order, and it assumes every entry has a non-null entryDateS.
			Collections.sort(getLstProf(), new Comparator<Profs>() {

				@Override
				public int compare(final Profs o1, final Profs o2) {
					return o1.entryDateS.compareTo(o2.entryDateS);
				}
			});
			// The source array is dropped once parsed, so each list is built only once. A second
			// map call finds the array null, skips the block and keeps the list it already has.
			setProfs(null);
		}

		if (getRaisons() != null && getRaisons().length > 0) {
			setLstRaison(new ArrayList<EncounterRaison>(getRaisons().length));
			gdm.setList(getLstRaison(), EncounterRaison.class, null, getRaisons());
			// An empty result is stored as null rather than as an empty list. Readers must
			// therefore test for null, not for size zero. The same rule holds in every block
			// below.
			if (getLstRaison().size() == 0) {
				setLstRaison(null);
			}
			setRaisons(null);
		}

		if (StringUtils.isNotBlank(getTbc())) {
			List<EncounterToBeCompleted> lst = new ArrayList<EncounterToBeCompleted>(1);
			gdm.setList(lst, EncounterToBeCompleted.class, null, new String[] {getTbc()});
			// Only a parse that yields exactly one object is adopted. Otherwise tbcObj is left as
			// it was, but tbc is still cleared below.
			if(lst.size() == 1) {
				setTbcObj(lst.get(0));
			}
			setTbc(null);
		}
		
		if (StringUtils.isNotBlank(getTbr())) {
			List<EncounterToBeRevised> lst = new ArrayList<EncounterToBeRevised>(1);
			gdm.setList(lst, EncounterToBeRevised.class, null, new String[] {getTbr()});
			// The supervisor name is resolved on every parsed entry before the single-entry check,
			// so an adopted tbrObj already carries its name.
			for (final EncounterToBeRevised en: lst) {
				if (en.getSupervisor() != null) en.setSupervisorName(arg.profNameResolver.get(en.getSupervisor()));
			}
			if(lst.size() == 1) {
				setTbrObj(lst.get(0));
			}
			setTbr(null);
		}

		if (getBillings() != null && getBillings().length > 0) {
			setLstBilling(new ArrayList<EncounterBilling>(getBillings().length));
			gdm.setList(getLstBilling(), EncounterBilling.class, null, getBillings());
			if (getLstBilling().size() == 0) {
				setLstBilling(null);
			}
			setBillings(null);
		}

		if (getNotes() != null && getNotes().length > 0) {
			setLstNote(new ArrayList<EncounterNote>(getNotes().length));
			gdm.setList(getLstNote(), EncounterNote.class, null, getNotes());
			// Notes get their professional name here. Allergies, billings, docs and the other
			// lists below are stored without name lookup.
			for (final EncounterNote en: getLstNote()) if (en.idProfessionnalAnchor != null) en.setProfNom(arg.profNameResolver.get(en.idProfessionnalAnchor));
			if (getLstNote().size() == 0) {
				setLstNote(null);
			}
			setNotes(null);
		}

		if (getAllergies() != null && getAllergies().length > 0) {
			setLstAllergy(new ArrayList<Allergies>(getAllergies().length));
			gdm.setList(getLstAllergy(), Allergies.class, null, getAllergies());
			if (getLstAllergy().size() == 0) {
				setLstAllergy(null);
			}
			setAllergies(null);
		}

		if (getIntolerances() != null && getIntolerances().length > 0) {
			setLstIntolerance(new ArrayList<Intolerances>(getIntolerances().length));
			gdm.setList(getLstIntolerance(), Intolerances.class, null, getIntolerances());
			if (getLstIntolerance().size() == 0) {
				setLstIntolerance(null);
			}
			setIntolerances(null);
		}

		if (getInterventions() != null && getInterventions().length > 0) {
			setLstIntervention(new ArrayList<Interventions>(getInterventions().length));
			gdm.setList(getLstIntervention(), Interventions.class, null, getInterventions());
			if (getLstIntervention().size() == 0) {
				setLstIntervention(null);
			}
			setInterventions(null);
		}

		if (getLifeHabits() != null && getLifeHabits().length > 0) {
			setLstLifeHabit(new ArrayList<LifeHabits>(getLifeHabits().length));
			gdm.setList(getLstLifeHabit(), LifeHabits.class, null, getLifeHabits());
			if (getLstLifeHabit().size() == 0) {
				setLstLifeHabit(null);
			}
			setLifeHabits(null);
		}

		if (getPrevents() != null && getPrevents().length > 0) {
			setLstPrevent(new ArrayList<Prevents>(getPrevents().length));
			gdm.setList(getLstPrevent(), Prevents.class, null, getPrevents());
			if (getLstPrevent().size() == 0) {
				setLstPrevent(null);
			}
			setPrevents(null);
		}

		if (getRappels() != null && getRappels().length > 0) {
			setLstRappel(new ArrayList<Rappels>(getRappels().length));
			gdm.setList(getLstRappel(), Rappels.class, null, getRappels());
			if (getLstRappel().size() == 0) {
				setLstRappel(null);
			}
			setRappels(null);
		}

		if (getDocs() != null && getDocs().length > 0) {
			setLstDoc(new ArrayList<Docs>(getDocs().length));
			gdm.setList(getLstDoc(), Docs.class, null, getDocs());
			if (getLstDoc().size() == 0) {
				setLstDoc(null);
			}
			setDocs(null);
		}

		if (getImmunizations() != null && getImmunizations().length > 0) {
			setLstImmunization(new ArrayList<Immunizations>(getImmunizations().length));
			gdm.setList(getLstImmunization(), Immunizations.class, null, getImmunizations());
			if (getLstImmunization().size() == 0) {
				setLstImmunization(null);
			}
			setImmunizations(null);
		}
		
		if (getBps() != null && getBps().length > 0) {
			setLstBloodPres(new ArrayList<BloodPres>(getBps().length));
			gdm.setList(getLstBloodPres(), BloodPres.class, null, getBps());
			if (getLstBloodPres().size() == 0) {
				setLstBloodPres(null);
			}
			setBps(null);
		}

		if (getBts() != null && getBts().length > 0) {
			setLstBodyTemp(new ArrayList<BodyTemp>(getBts().length));
			gdm.setList(getLstBodyTemp(), BodyTemp.class, null, getBts());
			if (getLstBodyTemp().size() == 0) {
				setLstBodyTemp(null);
			}
			setBts(null);
		}

		if (getFqs() != null && getFqs().length > 0) {
			setLstFreq(new ArrayList<Freq>(getFqs().length));
			gdm.setList(getLstFreq(), Freq.class, null, getFqs());
			if (getLstFreq().size() == 0) {
				setLstFreq(null);
			}
			setFqs(null);
		}

		if (getMss() != null && getMss().length > 0) {
			setLstMeasurement(new ArrayList<Measurement>(getMss().length));
			gdm.setList(getLstMeasurement(), Measurement.class, null, getMss());
			if (getLstMeasurement().size() == 0) {
				setLstMeasurement(null);
			}
			setMss(null);
		}

		if (getPes() != null && getPes().length > 0) {
			setLstPhysicalExam(new ArrayList<PhysicalExam>(getPes().length));
			gdm.setList(getLstPhysicalExam(), PhysicalExam.class, null, getPes());
			if (getLstPhysicalExam().size() == 0) {
				setLstPhysicalExam(null);
			}
			setPes(null);
		}

		if (getNotes() != null && getNotes().length > 0) {
			setLstNote(new ArrayList<EncounterNote>(getNotes().length));
			gdm.setList(getLstNote(), EncounterNote.class, null, getNotes());
			if (getLstNote().size() == 0) {
				setLstNote(null);
			}
			setNotes(null);
		}

		if (getPrescriptions() != null && getPrescriptions().length > 0) {
			setLstPrescription(new ArrayList<Prescription>(getPrescriptions().length));
			gdm.setList(getLstPrescription(), Prescription.class, null, getPrescriptions());
			for (final Prescription prescr: getLstPrescription()) {
				if (prescr.idProfessionnalAnchor != null) prescr.setProfNom(arg.profNameResolver.get(prescr.idProfessionnalAnchor));
			}
			if (getLstPrescription().size() == 0) {
				setLstPrescription(null);
			}
			setPrescriptions(null);
		}

		if (getDevices() != null && getDevices().length > 0) {
			setLstDevice(new ArrayList<Device>(getDevices().length));
			gdm.setList(getLstDevice(), Device.class, null, getDevices());
			for (final Device prescr: getLstDevice()) {
				if (prescr.idProfessionnalAnchor != null) prescr.setProfNom(arg.profNameResolver.get(prescr.idProfessionnalAnchor));
			}
			if (getLstDevice().size() == 0) {
				setLstDevice(null);
			}
			setDevices(null);
		}

		if (getConsults() != null && getConsults().length > 0) {
			setLstConsult(new ArrayList<Consult>(getConsults().length));
			gdm.setList(getLstConsult(), Consult.class, null, getConsults());
			if (getLstConsult().size() == 0) {
				setLstConsult(null);
			}
			setConsults(null);
		}

		if (getCustMeasures() != null && getCustMeasures().length > 0) {
			setLstCustMeasure(new ArrayList<CustMeasure>(getCustMeasures().length));
			gdm.setList(getLstCustMeasure(), CustMeasure.class, null, getCustMeasures());
			if (getLstCustMeasure().size() == 0) {
				setLstCustMeasure(null);
			}
			setCustMeasures(null);
		}
		
		if (getDxsEnc() != null && getDxsEnc().length > 0) {
			setLstDxEnc(new ArrayList<DxEnc>(getDxsEnc().length));
			gdm.setList(getLstDxEnc(), DxEnc.class, null, getDxsEnc());
			if (getLstDxEnc().size() == 0) {
				setLstDxEnc(null);
			}
			setDxsEnc(null);
		}

		if (getDxs() != null && getDxs().length > 0) {
			setLstDx(new ArrayList<Dx>(getDxs().length));
			gdm.setList(getLstDx(), Dx.class, null, getDxs());
			if (getLstDx().size() == 0) {
				setLstDx(null);
			}
			setDxs(null);
		}

		if (getProbs() != null && getProbs().length > 0) {
			setLstProb(new ArrayList<Prob>(getProbs().length));
			gdm.setList(getLstProb(), Prob.class, null, getProbs());
			if (getLstProb().size() == 0) {
				setLstProb(null);
			}
			setProbs(null);
		}

		if (getMedicalHistoryObjArr() != null && getMedicalHistoryObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getMedicalHistoryObjArr());
			// The history note is set only when exactly one entry comes back. Zero or several
			// entries leave the field unchanged while the array is still cleared.
			if(lst.size() == 1) {
				medicalHistoryObj = lst.get(0);
				if (medicalHistoryObj.idProfessionnalAnchor != null) medicalHistoryObj.setProfNom(arg.profNameResolver.get(medicalHistoryObj.idProfessionnalAnchor));
			}
			setMedicalHistoryObjArr(null);
		}

		if (getSocialHistoryObjArr() != null && getSocialHistoryObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getSocialHistoryObjArr());
			if(lst.size() == 1) {
				socialHistoryObj = lst.get(0);
				if (socialHistoryObj.idProfessionnalAnchor != null) socialHistoryObj.setProfNom(arg.profNameResolver.get(socialHistoryObj.idProfessionnalAnchor));
			}
			setSocialHistoryObjArr(null);
		}
		
		if (getFamilyHistoryObjArr() != null && getFamilyHistoryObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getFamilyHistoryObjArr());
			if(lst.size() == 1) {
				familyHistoryObj = lst.get(0);
				if (familyHistoryObj.idProfessionnalAnchor != null) familyHistoryObj.setProfNom(arg.profNameResolver.get(familyHistoryObj.idProfessionnalAnchor));
			}
			setFamilyHistoryObjArr(null);
		}
		
		if (getOtherMedicationsObjArr() != null && getOtherMedicationsObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getOtherMedicationsObjArr());
			if(lst.size() == 1) {
				otherMedicationsObj = lst.get(0);
				if (otherMedicationsObj.idProfessionnalAnchor != null) otherMedicationsObj.setProfNom(arg.profNameResolver.get(otherMedicationsObj.idProfessionnalAnchor));
			}
			setOtherMedicationsObjArr(null);
		}
		
		if (getOngoingConcernsObjArr() != null && getOngoingConcernsObjArr().length > 0) {
			List<EncounterNote> lst = new ArrayList<EncounterNote>();
			gdm.setList(lst, EncounterNote.class, null, getOngoingConcernsObjArr());
			if(lst.size() == 1) {
				ongoingConcernsObj = lst.get(0);
				if (ongoingConcernsObj.idProfessionnalAnchor != null) ongoingConcernsObj.setProfNom(arg.profNameResolver.get(ongoingConcernsObj.idProfessionnalAnchor));
			}
			setOngoingConcernsObjArr(null);
		}
	}
	
	public void init(final XEncounter enc) {
		super.init(enc);
		// Set again after super.init so the name stays CEncounter whatever the parent's init does.
		className = CEncounter.class.getSimpleName();
		setId(enc.getId());
		setIdAnchor(enc.getIdAnchor());
		setSite(enc.getSite());
		setProfessionnal(enc.getProfessionnal());
		setIdPatientAnchor(enc.idPatient);
		// A missing encounter type is stored as the NO_RAISON value, never as null. x() applies
		// the same default when converting back.
		setEncounterType(enc.getEncounterType() == null ? XEncounterType.NO_RAISON.getValue() : enc.getEncounterType().getValue());
		setDatetime(enc.getDatetime());
		// The label set is kept twice: encLabelInt as an Integer built by EnumWithValues.toSet,
		// and encLabel as a copy. x() rebuilds the labels from encLabelInt only.
		setEncLabelInt(EnumWithValues.toSet(enc.getEncLabel()));
		// A copy is stored, so later changes to the source encounter's labels do not reach this
		// object.
		setEncLabel(enc.getEncLabel().clone());
	}
	
	/**
	 * Null input returns null instead of an empty encounter.
	 */
	public static CEncounter c(XEncounter x) {
		return x == null ? null : new CEncounter(x);
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Any argument that is not an XEncounter fails here with ClassCastException.
		XEncounter x = (XEncounter) XEncounter.class.cast(type);
		init(x);
	  return this;
	}

	public XEncounter x() {
		final XEncounter res = new XEncounter();
		super.x(res);
		res.setId(id);
		res.setIdAnchor(idAnchor);
		res.setSite(idSite);
		res.setEncounterType(encounterType == null ? XEncounterType.NO_RAISON : XEncounterType.from(encounterType));
		res.setProfessionnal(idProfAnchor);
		res.idPatient = idPatientAnchor;
		res.setDatetime(datetime);
		res.setEncLabel(EnumWithValues.fromSet(XEncounterLabel.class, encLabelInt));
		// A null status is sent back as STATUS_NEUTRAL.
		res.modificationStatus.plain_set(modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.from(modificationStatus));
		return res;
	}

	@Override
	public XEncounter convertx() {
		return x();
	}
}
