package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Typed encounter view. It is built empty, from an encounter, or from a modification request whose
 * child records are sorted into one list per kind. Lists and arrays stay null until something is
 * stored in them.
 */
public final class CEncounter extends CEditableDataObject implements Serializable   {

	/**
	 * Allergy records whose data type is not ALLERGY. They reuse the Allergies shape, and the
	 * no-arg form sets the French display title.
	 */
	public static final class Intolerances extends Allergies {
		private static final long serialVersionUID = 1L;
		public Intolerances(XAllergy source) {
			super();
			convertc(source);
		}
		public Intolerances() {
			super();
			title = "Intolérances";
		}
		
	}
	/**
	 * Diagnostic flagged as a problem. The request constructor puts a diagnostic here only when
	 * getIsProblem() is TRUE.
	 */
	public static final class Prob extends Dx {
		private static final long serialVersionUID = 1L;
		/**
		 * Forces the flag back on when converting out, so a Prob always round-trips as a problem
		 * diagnostic.
		 */
		@Override
		public XDiagnostic x() {
			XDiagnostic x = super.x();
			x.setIsProblem(true);
			return x;
		}
		public Prob(XDiagnostic source) {
			super();
			convertc(source);
		}
		public Prob() {
			super();
		}
		
	}
	
	private final static Logger logger = Logger.getLogger(CEncounter.class.getName());
	private static final long serialVersionUID = 189796544L;
	public static final String DETAILS = Messages.getString("DETAILS");

	/**
	 * Null in, null out. Otherwise formats to minute precision in the provider's time zone and
	 * locale, pattern "yyyy-MM-dd HH:mm".
	 */
	public static String getStringDateTimeFromLong(Long l) {
		if (l == null) return null;
		return FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale()).format(new Date(l.longValue()));
	}
	
	public String className = CEncounter.class.getSimpleName();
	public int uid;
	
	private Integer id;
	private Integer idAnchor;
	/**
	 * Kryo writes these without a null marker, so idSite, idProfAnchor and idPatientAnchor must
	 * hold a value before the object is serialized with Kryo.
	 */
	@FieldSerializer.NotNull private Integer idSite;
	@FieldSerializer.NotNull private Integer idProfAnchor;
	@FieldSerializer.NotNull private Integer idPatientAnchor;
	
	private Boolean isSigned;
	private Integer encounterType;
	private String encounterTypeS;
	private Long datetime;
	private String datetimeS;
	
	public String date;
		
	private XPatient xpatient;
	private Object patient;

	public Boolean fromSearch = Boolean.FALSE;

	private String[] billings;
	private List<EncounterBilling> lstBilling;

	private String[] notes;
	private List<EncounterNote> lstNote;
	private String[] notesDate;

	private String[] raisons;
	private List<EncounterRaison> lstRaison;
	
	private String tbc;
	private EncounterToBeCompleted tbcObj;
	private String tbr;
	private EncounterToBeRevised tbrObj;

	public Integer removeSupervisor;

	private String[] familyHistoryObjArr;
	public EncounterNote familyHistoryObj;

	private String[] medicalHistoryObjArr;
	public EncounterNote medicalHistoryObj;

	private String[] socialHistoryObjArr; 
	public EncounterNote socialHistoryObj;

	private String[] ongoingConcernsObjArr; 
	public EncounterNote ongoingConcernsObj;

	private String[] otherMedicationsObjArr;
	public EncounterNote otherMedicationsObj;

	private Integer encounterLanguage;

	private String[] profs;
	private String[] allergies;
	private String[] intolerances;
	private String[] interventions;
	private String[] lifeHabits;
	private String[] prevents;
	private String[] rappels;
	private String[] docs;
	private String[] immunizations;
	private String[] bps;
	private String[] bts;
	private String[] fqs;
	private String[] mss;
	private String[] pes;
	private String[] prescriptions;
	private String[] devices;
	private String[] consults;
	private String[] custMeasures;
	private String[] dxsEnc;
	private String[] dxs;
	private String[] probs;
	
	private List<Profs> lstProf;
	private List<Allergies> lstAllergy;
	private List<Intolerances> lstIntolerance;
	private List<Interventions> lstIntervention;
	private List<LifeHabits> lstLifeHabit;
	private List<Prevents> lstPrevent;
	private List<Rappels> lstRappel;
	private List<Docs> lstDoc;
	private List<Immunizations> lstImmunization;
	private List<BloodPres> lstBloodPres;
	private List<BodyTemp> lstBodyTemp;
	private List<Freq> lstFreq;
	private List<Measurement> lstMeasurement;
	private List<PhysicalExam> lstPhysicalExam;
	private List<Prescription> lstPrescription;
	private List<Device> lstDevice;

	private List<Consult> lstConsult;
	
	private List<CustMeasure> lstCustMeasure;
	
	private List<DxEnc> lstDxEnc;
	private List<Dx> lstDx;
	private List<Prob> lstProb;
	
	
	
	public Integer encLabelInt;
	public List<Integer> lstEncLabel;
	
	/**
	 * Creates the list on first use and returns the live list, not a copy.
	 */
	public List<Integer> addToLstEncLabel(Integer label) {
		if (this.lstEncLabel == null) {
			this.lstEncLabel = new ArrayList<>();
		}
		this.lstEncLabel.add(label);
		return this.lstEncLabel;
	}
	/**
	 * ORs each label value into one bitmask; for example, [1, 4] gives 5, and a null or empty list
	 * gives 0. A null element throws on unboxing. This writes only the public field and leaves
	 * encLabel untouched.
	 */
	public void setEncLabelInt(List<Integer> lstInt) {
		this.encLabelInt = new Integer(0);
		if (lstInt != null)
			for (Integer i : lstInt) {
				this.encLabelInt |= i;
			}
	}
	

	/**
	 * Transient, so Java deserialization leaves it null because the initializer does not run.
	 * add/removeXEncounterLabel then throw until setEncLabelInt(Integer) restores it.
	 */
	public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
	public EnumSet<XEncounterLabel> getEncLabel() {
		return encLabel;
	}

	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
	}

	/**
	 * Derived from the encLabel set, not from the public encLabelInt field; the two are not kept
	 * in sync. Returns null when the set is null.
	 */
	public Integer getEncLabelInt() {
		return encLabel == null ? null : EnumWithValues.toSet(encLabel);
	}

	/**
	 * A null mask gives an empty set rather than null, so label add/remove keep working.
	 */
	public void setEncLabelInt(Integer status) {
		if (status != null) {
			encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
		} else {
			encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}
	}
	
	public void removeXEncounterLabel(XEncounterLabel x) {
		this.encLabel.remove(x);
	}
	public void addXEncounterLabel(XEncounterLabel x) {
		this.encLabel.add(x);
	}
	
	public CEncounter() {
		super();
	}


	public CEncounter(XEncounter encounter) {
		super(encounter);
		init(encounter);
	}
	
	/**
	 * Only the request's encounter feeds the base object and init. Every other child list is
	 * converted only when the request returns it non-null.
	 */
	public CEncounter(XEncounterModificationRequest req) {		
		super(req.getEncounter());
		init(req.getEncounter());
		
		
		if (req.getAllergies() != null) {
			for (XAllergy c : req.getAllergies() ) {
				// Only dirty entries are kept. The ALLERGY type goes to the allergy list; every
				// other type, including null, becomes an intolerance.
				if (XAllergyType.ALLERGY.equals(c.getDataType())) {
					if (c.isDirty()) this.addToLst(new CEncounter.Allergies(c));
				} else {
					if (c.isDirty()) this.addToLst(new CEncounter.Intolerances(c));			
				}
			}
		}
		if (req.getRappels() != null) {
			for (XRappel c : req.getRappels() ) {
				this.addToLst(new CEncounter.Rappels(c));
			}
		}
		if (req.getImmunizations() != null) {
			for (XImmunization c : req.getImmunizations() ) {
				this.addToLst(new CEncounter.Immunizations(c));
			}
		}
		if (req.getInterventions() != null) {
			for (XIntervention c : req.getInterventions() ) {
				this.addToLst(new CEncounter.Interventions(c));
			}
		}
		if (req.getLifeHabits() != null) {
			for (XLifeHabit c : req.getLifeHabits() ) {
				this.addToLst(new CEncounter.LifeHabits(c));
			}
		}
		if (req.getPrescriptions() != null) {
			for (XPrescription c : req.getPrescriptions() ) {
				// A prescription with a strength is a medication, without one but with a device it
				// is a device, and with neither it is dropped.
				if (c.getStrength() != null)
					this.addToLst(new CEncounter.Prescription(c));
				else if (c.getDevice() != null) {
					this.addToLst(new CEncounter.Device(c));
				}
			}
		}
		if (req.getPrevents() != null) {
			for (XPrevent c : req.getPrevents() ) {
				this.addToLst(new CEncounter.Prevents(c));
			}
		}
		if (req.getDiagnosticEncs() != null) {
			for (XDiagnosticEnc c : req.getDiagnosticEncs() ) {
				this.addToLst(new CEncounter.DxEnc(c));
			}
		}
		if (req.getDiagnostics() != null) {
			for (XDiagnostic c : req.getDiagnostics() ) {
				if (Boolean.TRUE.equals(c.getIsProblem())) this.addToLst(new CEncounter.Prob(c));
				else this.addToLst(new CEncounter.Dx(c));
			}
		}
		// A history note is replaced only when the request carries one, so an absent note leaves
		// this encounter's note as it was.
		if (req.familyHistoryObj != null) this.familyHistoryObj = new CEncounter.EncounterNote(req.familyHistoryObj);
		if (req.medicalHistoryObj != null) this.medicalHistoryObj = new CEncounter.EncounterNote(req.medicalHistoryObj);
		if (req.ongoingConcernsObj != null) this.ongoingConcernsObj = new CEncounter.EncounterNote(req.ongoingConcernsObj);
		if (req.otherMedicationsObj != null) this.otherMedicationsObj = new CEncounter.EncounterNote(req.otherMedicationsObj);
		if (req.socialHistoryObj != null) this.socialHistoryObj = new CEncounter.EncounterNote(req.socialHistoryObj);
		if (req.getDiagnostics() != null) {
			for (XDiagnostic c : req.getDiagnostics() ) {
				this.addToLst(new CEncounter.Dx(c));
			}
		}
		if (req.getDocuments() != null) {
			for (XDocuments c : req.getDocuments() ) {
				this.addToLst(new CEncounter.Docs(c));
			}
		}
		if (req.getBloodPressures() != null) {
			for (XBloodPressure c : req.getBloodPressures() ) {
				this.addToLst(new CEncounter.BloodPres(c));
			}
		}
		if (req.getBodyTemperatures() != null) {
			for (XBodyTemperature c : req.getBodyTemperatures() ) {
				this.addToLst(new CEncounter.BodyTemp(c));
			}
		}
		if (req.getFrequencies() != null) {
			for (XFrequency c : req.getFrequencies() ) {
				this.addToLst(new CEncounter.Freq(c));
			}
		}
		if (req.getMeasurements() != null) {
			for (XMeasurement c : req.getMeasurements() ) {
				this.addToLst(new CEncounter.Measurement(c));
			}
		}
		if (req.getPhysicalExaminations() != null) {
			for (XPhysicalExamination c : req.getPhysicalExaminations() ) {
				this.addToLst(new CEncounter.PhysicalExam(c));
			}
		}
		if (req.getBillings() != null) {
			for (XEncounterBilling c : req.getBillings() ) {
				this.addToLst(new CEncounter.EncounterBilling(c));
			}
		}
		if (req.getNotes() != null) {
			for (XEncounterNote c : req.getNotes() ) {
				this.addToLst(new CEncounter.EncounterNote(c));
			}
		}
		if (req.getConsultations() != null) {
			for (XConsultationRequest c : req.getConsultations() ) {
				this.addToLst(new CEncounter.Consult(c));
			}
		}
		if (req.getCustomMeasures() != null) {
			for (XCustomMeasure c : req.getCustomMeasures() ) {
				this.addToLst(new CEncounter.CustMeasure(c));
			}
		}
		
		if (req.getRaisons() != null) {
			for (XEncounterRaison c : req.getRaisons() ) {
				this.addToLst(new CEncounter.EncounterRaison(c));
			}
		}
		// Sets the object forms only; the tbc and tbr strings are not touched.
		if ( req.encounterToBeCompleted != null) this.setTbcObj(new EncounterToBeCompleted(req.encounterToBeCompleted));
		if ( req.encounterToBeRevised != null) this.setTbrObj(new EncounterToBeRevised(req.encounterToBeRevised));

	}

	/**
	 * Each addToLst overload creates its list on first use, so a list is non-null only once it
	 * holds an item.
	 */
	public void addToLst(EncounterRaison item) {
		if (this.lstRaison == null) this.lstRaison = new ArrayList<CEncounter.EncounterRaison>();
		this.lstRaison.add(item);
		
	}
	public void addToLst(Allergies item) {
		if (this.lstAllergy == null) this.lstAllergy = new ArrayList<CEncounter.Allergies>();
		this.lstAllergy.add(item);
	}
	public void addToLst(Intolerances item) {
		if (this.lstIntolerance == null) this.lstIntolerance = new ArrayList<CEncounter.Intolerances>();
		this.lstIntolerance.add(item);
	}
	public void addToLst(Interventions item) {
		if (this.lstIntervention == null) this.lstIntervention = new ArrayList<CEncounter.Interventions>();
		this.lstIntervention.add(item);
	}
	public void addToLst(LifeHabits item) {
		if (this.lstLifeHabit == null) this.lstLifeHabit = new ArrayList<CEncounter.LifeHabits>();
		this.lstLifeHabit.add(item);
	}
	public void addToLst(Prevents item) {
		if (this.lstPrevent == null) this.lstPrevent = new ArrayList<CEncounter.Prevents>();
		this.lstPrevent.add(item);
	}
	public void addToLst(Rappels item) {
		if (this.lstRappel == null) this.lstRappel = new ArrayList<CEncounter.Rappels>();
		this.lstRappel.add(item);
	}
	public void addToLst(Immunizations item) {
		if (this.lstImmunization == null) this.lstImmunization = new ArrayList<CEncounter.Immunizations>();
		this.lstImmunization.add(item);
	}
	public void addToLst(Prescription item) {
		if (this.lstPrescription == null) this.lstPrescription = new ArrayList<CEncounter.Prescription>();
		this.lstPrescription.add(item);
	}
	public void addToLst(DxEnc item) {
		if (this.lstDxEnc == null) this.lstDxEnc = new ArrayList<CEncounter.DxEnc>();
		this.lstDxEnc.add(item);
	}
	public void addToLst(Dx item) {
		if (this.lstDx == null) this.lstDx = new ArrayList<CEncounter.Dx>();
		this.lstDx.add(item);
	}
	public void addToLst(Prob item) {
		if (this.lstProb == null) this.lstProb = new ArrayList<CEncounter.Prob>();
		this.lstProb.add(item);
	}
	

	
	public void setEncounterLanguage(Integer integer) {
		this.encounterLanguage = integer;
	}
	
	public Integer getEncounterLanguage() {
		return encounterLanguage;
	}
	
	public void setIdPatientAnchor(Integer integer) {
		this.idPatientAnchor = integer;
	}
	public Integer getIdPatientAnchor() {
		return idPatientAnchor;
	}
	
	public Integer getIdAnchor() {
		return idAnchor;
	}


	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
	}


	public Integer getId() {
		return id;
	}


	public void setId(Integer id) {
		this.id = id;
	}






	/**
	 * Backs idProfAnchor despite the getter's name, so it shares the Kryo non-null rule.
	 */
	public Integer getProfessionnal() {
		return idProfAnchor;
	}


	public void setProfessionnal(Integer professionnal) {
		this.idProfAnchor = professionnal;
	}




	public Boolean getIsSigned() {
		return isSigned;
	}


	public void setIsSigned(Boolean isSigned) {
		this.isSigned = isSigned;
	}


	public Integer getEncounterType() {
		return encounterType;
	}


	/**
	 * Also sets the display string. A code that XEncounterType.from does not map gives "" rather
	 * than null.
	 */
	public void setEncounterType(Integer encounterType) {
		this.encounterType = encounterType;
		XEncounterType type = XEncounterType.from(encounterType);
		this.encounterTypeS = type == null? "" : type.toString();
	}


	public String getEncounterTypeS() {
		return encounterTypeS;
	}


	/**
	 * Overrides the display string without changing encounterType, so the two can disagree after
	 * this call.
	 */
	public void setEncounterTypeS(String encounterTypeS) {
		this.encounterTypeS = encounterTypeS;
	}





	public Long getDatetime() {
		return datetime;
	}


	/**
	 * Does not refresh datetimeS; the numeric and string forms are set separately.
	 */
	public void setDatetime(Long datetime) {
		this.datetime = datetime;
	}


	public String getDatetimeS() {
		return datetimeS;
	}


	/**
	 * Mirrors the string into the public date field so both read the same.
	 */
	public void setDatetimeS(String datetimeS) {
		this.datetimeS = datetimeS;
		this.date = this.datetimeS;
	}


	public String[] getBillings() {
		return billings;
	}


	public void setBillings(String[] billings) {
		this.billings = billings;
	}


	public List<EncounterBilling> getLstBilling() {
		return lstBilling;
	}


	public void setLstBilling(List<EncounterBilling> lstBilling) {
		this.lstBilling = lstBilling;
	}


	public String[] getNotes() {
		return notes;
	}


	public void setNotes(String[] notes) {
		this.notes = notes;
	}


	public List<EncounterNote> getLstNote() {
		return lstNote;
	}


	public void setLstNote(List<EncounterNote> lstNote) {
		this.lstNote = lstNote;
	}


	public String[] getNotesDate() {
		return notesDate;
	}


	public void setNotesDate(String[] notesDate) {
		this.notesDate = notesDate;
	}


	public String[] getRaisons() {
		return raisons;
	}


	public void setRaisons(String[] raisons) {
		this.raisons = raisons;
	}


	public List<EncounterRaison> getLstRaison() {
		return lstRaison;
	}


	public void setLstRaison(List<EncounterRaison> lstRaison) {
		this.lstRaison = lstRaison;
	}


	public String getTbc() {
		return this.tbc;
	}


	/**
	 * The tbc string and tbcObj are independent; setting one never updates the other. The same
	 * holds for tbr and tbrObj.
	 */
	public void setTbc(String tbs) {
		this.tbc = tbs;
	}
	public EncounterToBeCompleted getTbcObj() {
		return this.tbcObj;
	}


	public void setTbcObj(EncounterToBeCompleted tbcO) {
		this.tbcObj = tbcO;
	}


	public String getTbr() {
		return this.tbr;
	}


	public void setTbr(String tbs) {
		this.tbr = tbs;
	}
	public EncounterToBeRevised getTbrObj() {
		return this.tbrObj;
	}


	public void setTbrObj(EncounterToBeRevised tbrO) {
		this.tbrObj = tbrO;
	}

	public String[] getSocialHistoryObjArr() {
		return socialHistoryObjArr;
	}


	public void setSocialHistoryObjArr(String[] socialHistoryObjArr) {
		this.socialHistoryObjArr = socialHistoryObjArr;
	}


	public String[] getFamilyHistoryObjArr() {
		return familyHistoryObjArr;
	}


	public void setFamilyHistoryObjArr(String[] familyHistoryObjArr) {
		this.familyHistoryObjArr = familyHistoryObjArr;
	}


	public String[] getMedicalHistoryObjArr() {
		return medicalHistoryObjArr;
	}


	public void setMedicalHistoryObjArr(String[] medicalHistoryObjArr) {
		this.medicalHistoryObjArr = medicalHistoryObjArr;
	}


	public String[] getOngoingConcernsObjArr() {
		return ongoingConcernsObjArr;
	}


	public void setOngoingConcernsObjArr(String[] ongoingConcernsObjArr) {
		this.ongoingConcernsObjArr = ongoingConcernsObjArr;
	}


	public String[] getOtherMedicationsObjArr() {
		return otherMedicationsObjArr;
	}


	public void setOtherMedicationsObjArr(String[] otherMedicationsObjArr) {
		this.otherMedicationsObjArr = otherMedicationsObjArr;
	}


	/**
	 * Saved encounters, those with an id, hash on the class name, id and idAnchor. Unsaved ones
	 * use the identity hash, so the value changes once an id is assigned. An instance placed in a
	 * hash set or map before that would no longer be found.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (this.id != null) {
			result = prime * result + "CEncounter".hashCode();
			result = prime * result + (this.id == null ? 0 : this.id.hashCode());
			result = prime * result + (this.idAnchor == null ? 0 : this.idAnchor.hashCode());
		} else {
			result = System.identityHashCode(this);
		}
		return result;
	}

	/**
	 * Equality follows the hashCode rule above. Two unsaved instances match only when their
	 * identity hashes do, and saved ones whenever id and idAnchor give the same hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if ( ! (obj  instanceof CEncounter ))
			return false;
			CEncounter other = (CEncounter)obj;
		return other.hashCode() == this.hashCode();
	}


	
	
	/**
	 * Backs idSite, which Kryo requires to be non-null.
	 */
	public Integer getSite() {
		return idSite;
	}


	public void setSite(Integer site) {
		this.idSite = site;
	}
	@Override
	public String toString() {
		return super.toString();
	}


	public String[] getProfs() {
		return profs;
	}


	public void setProfs(String[] profs) {
		this.profs = profs;
	}


	public String[] getAllergies() {
		return allergies;
	}


	public void setAllergies(String[] allergies) {
		this.allergies = allergies;
	}


	public String[] getIntolerances() {
		return intolerances;
	}


	public void setIntolerances(String[] intolerances) {
		this.intolerances = intolerances;
	}


	public String[] getInterventions() {
		return interventions;
	}


	public void setInterventions(String[] interventions) {
		this.interventions = interventions;
	}


	public String[] getLifeHabits() {
		return lifeHabits;
	}


	public void setLifeHabits(String[] lifeHabits) {
		this.lifeHabits = lifeHabits;
	}


	public String[] getPrevents() {
		return prevents;
	}


	public void setPrevents(String[] prevents) {
		this.prevents = prevents;
	}


	public String[] getRappels() {
		return rappels;
	}


	public void setRappels(String[] rappels) {
		this.rappels = rappels;
	}


	public String[] getDocs() {
		return docs;
	}


	public void setDocs(String[] docs) {
		this.docs = docs;
	}


	public String[] getImmunizations() {
		return immunizations;
	}


	public void setImmunizations(String[] immunizations) {
		this.immunizations = immunizations;
	}


	public String[] getBps() {
		return bps;
	}


	public void setBps(String[] bps) {
		this.bps = bps;
	}


	public String[] getBts() {
		return bts;
	}


	public void setBts(String[] bts) {
		this.bts = bts;
	}


	public String[] getFqs() {
		return fqs;
	}


	public void setFqs(String[] fqs) {
		this.fqs = fqs;
	}


	public String[] getMss() {
		return mss;
	}


	public void setMss(String[] mss) {
		this.mss = mss;
	}


	public String[] getPes() {
		return pes;
	}


	public void setPes(String[] pes) {
		this.pes = pes;
	}


	public String[] getPrescriptions() {
		return prescriptions;
	}
	public String[] getDevices() {
		return devices;
	}


	public void setDevices(String[] devices) {
		this.devices = devices;
	}


	public void setPrescriptions(String[] prescriptions) {
		this.prescriptions = prescriptions;
	}


	public String[] getConsults() {
		return consults;
	}


	public void setConsults(String[] consults) {
		this.consults = consults;
	}


	public String[] getCustMeasures() {
		return custMeasures;
	}


	public void setCustMeasures(String[] custMeasures) {
		this.custMeasures = custMeasures;
	}


	public String[] getDxsEnc() {
		return dxsEnc;
	}


	public void setDxsEnc(String[] dxsEnc) {
		this.dxsEnc = dxsEnc;
	}


	public String[] getDxs() {
		return dxs;
	}


	public void setDxs(String[] dxs) {
		this.dxs = dxs;
	}


	public String[] getProbs() {
		return probs;
	}


	public void setProbs(String[] probs) {
		this.probs = probs;
	}


	public List<Profs> getLstProf() {
		return lstProf;
	}


	public void setLstProf(List<Profs> lstProf) {
		this.lstProf = lstProf;
	}


	public List<Allergies> getLstAllergy() {
		return lstAllergy;
	}


	public void setLstAllergy(List<Allergies> lstAllergy) {
		this.lstAllergy = lstAllergy;
	}


	public List<Intolerances> getLstIntolerance() {
		return lstIntolerance;
	}


	public void setLstIntolerance(List<Intolerances> lstIntolerance) {
		this.lstIntolerance = lstIntolerance;
	}


	public List<Interventions> getLstIntervention() {
		return lstIntervention;
	}


	public void setLstIntervention(List<Interventions> lstIntervention) {
		this.lstIntervention = lstIntervention;
	}


	public List<LifeHabits> getLstLifeHabit() {
		return lstLifeHabit;
	}


	public void setLstLifeHabit(List<LifeHabits> lstLifeHabit) {
		this.lstLifeHabit = lstLifeHabit;
	}


	public List<Prevents> getLstPrevent() {
		return lstPrevent;
	}


	public void setLstPrevent(List<Prevents> lstPrevent) {
		this.lstPrevent = lstPrevent;
	}


	public List<Rappels> getLstRappel() {
		return lstRappel;
	}


	public void setLstRappel(List<Rappels> lstRappel) {
		this.lstRappel = lstRappel;
	}



	
}
