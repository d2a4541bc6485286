package ca.ralvivio.ofys.data.middle.dataobjects.encounter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.MedCalc;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;

public final class CEncounter extends CEditableDataObject implements Serializable {

	private Integer id;
	private Integer idAnchor;
	public static final class EncounterNote extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Names of the properties exposed for this type. The labels appear as "encLabelInt", the
		 * integer form given by the getter, not as the EnumSet.
		 */
		public static String[] fields = new String[]{"id", "version", "idNextModificationEntry", "entryDate", "note", "idProfessionnalAnchor", "noteType", "deleted", "idUserAnchor", "encLabelInt"};	
		public Integer id;
		public Integer idNextModificationEntry;
		public Integer idProfessionnalAnchor;
		public String profNom;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Integer noteType;
		public String title = "Note de rencontre";
		public Boolean deleted;
		public Integer idUserAnchor;
		public Boolean isPrivate;
		public Boolean isReadOnly = Boolean.FALSE;
		public Integer encLabelInt;

		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		/**
		 * The labels are packed into one integer by EnumWithValues. A null set gives null.
		 */
		public Integer getEncLabelInt() {
			return encLabel == null ? null : EnumWithValues.toSet(encLabel);
		}
		/**
		 * A null value gives an empty set, never null, so the add and remove methods below keep
		 * working.
		 */
		public void setEncLabelInt(Integer status) {
			if ( status != null ) {
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}	
		public void removeXEncounterLabel(XEncounterLabel x) {
			encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			encLabel.add(x);
		}						
		public String[] descr;
		public String[] descrTitle = new String[] {"Type", "Prof", "Note"};
		/**
		 * Cells follow the order of descrTitle. An unknown note type shows as an empty string.
		 */
		public void setDescriptionOfObject() {
			XNoteType xt = XNoteType.from(this.noteType);
			this.descr = new String[3];
			this.descr[0] = (xt == null ? "" : xt.toString());
			this.descr[1] = this.profNom;
			this.descr[2] = this.note;
		}
		


		public EncounterNote() {
			super();   
		}
		public EncounterNote(XEncounterNote n) {
			super();
			this.convertc(n);
		}
		public final Integer getId() {
			return id;
		}
		public final void setId(Integer id) {
			this.id = id;
		}
		public final Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public final void setIdProfessionnalAnchor(Integer id) {
			this.idProfessionnalAnchor = id;
		}
		public String getProfNom() {
			return profNom;
		}
		/**
		 * The professional's name appears in the description, so the description is rebuilt here.
		 * The other setters leave descr untouched until setDescriptionOfObject is called again.
		 */
		public void setProfNom(String profNom) {
			this.profNom = profNom;
			this.setDescriptionOfObject();
		}
		public final Integer getIdNextModificationEntry() {
			return idNextModificationEntry;
		}
		public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
			this.idNextModificationEntry = idNextModificationEntry;
		}
		public final Long getEntryDate() {
			return entryDate;
		}
		public final void setEntryDate(Long entryDate) {
			this.entryDate = entryDate;
		}
		public final String getEntryDateS() {
			return entryDateS;
		}
		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}
		public final String getNote() {
			return note;
		}
		public final void setNote(String note) {
			this.note = note;
		}
		public Integer getNoteType() {
			return noteType;
		}
		public void setNoteType(Integer noteType) {
			this.noteType = noteType;
		}
		public Integer getIdUserAnchor() {
			return idUserAnchor;
		}
		public void setIdUserAnchor(Integer idUserAnchor) {
			this.idUserAnchor = idUserAnchor;
		}
		/**
		 * setDescriptionOfObject runs after the fields it reads are set. The user anchor and
		 * privacy flag are set after it because the description does not use them.
		 */
		public void init(XEncounterNote x) {
			super.init(x);
			this.setId(x.getId());
			// A null flag counts as not deleted. PhysicalExam and Measurement copy the flag as is,
			// so theirs can stay null.
			this.setDeleted(Boolean.TRUE.equals(x.getIsDeleted()));
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setNoteType(x.getType().getValue());
			this.setNote(x.getNote());
			this.setIdProfessionnalAnchor(x.getProfessionnal());
			// The set is cloned so this object and the X object never share one mutable EnumSet.
			// Label changes on one side therefore do not leak into the other.
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
			this.idUserAnchor = x.getIdUserAnchor();
			// A note is private exactly when it is tied to a user anchor.
			this.isPrivate = (this.idUserAnchor != null) ? Boolean.TRUE : Boolean.FALSE;
		}
	    @Override
		public <T> CEditableDataObject convertc(T type) {
	    	XEncounterNote x = XEncounterNote.class.cast(type);
	    	init(x);
	    	return this;
		}

		@Override
		public XEncounterNote convertx() {
			XEncounterNote x = new XEncounterNote();
			x.setId(this.getId());
			x.setIdNextModificationEntry(this.getIdNextModificationEntry());
			x.setEntryDatetime(this.getEntryDate());
			x.setType(XNoteType.from(this.getNoteType()));
			x.setNote(this.getNote());
			// The deletion sent comes from the inherited status check, not from the deleted field
			// set in init.
			x.setIsDeleted(this.isStatusDeleted());
			x.setIdUserAnchor(this.getIdUserAnchor());
			x.setProfessionnal(this.getIdProfessionnalAnchor());
			x.setEncLabel(this.getEncLabel().clone());
			// setTag runs before the copy so the X object carries the current tag. A null
			// modification status goes out as STATUS_NEUTRAL, and any other value is converted
			// with valueOf.
			this.setTag();
			x.setTag(this.tag);
			x.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL: ModificationStatus.valueOf(this.modificationStatus));
			return x;
		}
			
	}

	/**
	 * Being transient, this set is not serialized and is null after deserialization.
	 */
	public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
			
	/**
	 * Editable other findings of a physical exam, converted to and from XPhysicalExamination.
	 */
	public static final class PhysicalExam extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = new String[]{"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "timeVitalSign", "encLabelInt"};	
		public Integer id;
		public Integer idAnchor;
		public Boolean deleted;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Integer encLabelInt;

		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
			this.idProfessionnalAnchor = idProfessionnalAnchor;
		}
		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			return encLabel == null ? null : EnumWithValues.toSet(encLabel);
		}
		public void setEncLabelInt(Integer status) {
			if ( status != null ) {
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}	
		public void removeXEncounterLabel(XEncounterLabel x) {
			encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			encLabel.add(x);
		}			
		public String title = "Autres mesures de l'examen physique";
		public String[] descr;
		public String[] descrTitle = new String[] {"Date", "Note"};
		public void setDescriptionOfObject() {
			this.descr = new String[2];
			this.descr[0] = (this.timeVitalSignS == null ? "" : this.timeVitalSignS);
			this.descr[1] = this.note;
		}
		
		public PhysicalExam() {
			super();   
		}
		public PhysicalExam(XPhysicalExamination c) {
			super();
			this.convertc(c);
		}
		public final Integer getId() {
			return id;
		}
		public final void setId(Integer id) {
			this.id = id;
		}
		public final Integer getIdNextModificationEntry() {
			return idNextModificationEntry;
		}
		public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
			this.idNextModificationEntry = idNextModificationEntry;
		}
		public final Long getEntryDate() {
			return entryDate;
		}
		public final void setEntryDate(Long entryDate) {
			this.entryDate = entryDate;
		}
		public final String getEntryDateS() {
			return entryDateS;
		}
		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}
		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}
		/**
		 * Setting the time also refreshes its display string so the two stay in step.
		 */
		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
			this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
		}
		public final String getTimeVitalSignS() {
			// The string is filled lazily when only the Long was set, for example by direct field
			// access.
			if ( timeVitalSignS == null && timeVitalSign != null ) {
				this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
			}
			return timeVitalSignS;
		}
		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		public final String getNote() {
			return note;
		}
		public final void setNote(String note) {
			this.note = note;
		}
		public void init(XPhysicalExamination x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.deleted = x.getIsDeleted();
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(CEncounter.getStringDateTimeFromLong(x.getEntryDatetime()));
			// setTimeVitalSign already fills the string. The next line writes the same conversion
			// again.
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(CEncounter.getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			// Called last so the description sees every copied field.
			this.setDescriptionOfObject();
		}
	    @Override
		public <T> CEditableDataObject convertc(T type) {
	    	XPhysicalExamination x = XPhysicalExamination.class.cast(type);
	    	init(x);
	    	return this;
		}


		public XPhysicalExamination x() {
			XPhysicalExamination res = new XPhysicalExamination();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setNote(this.note);
			
			res.setIsDeleted(this.isStatusDeleted());
			if ( StringUtils.isNotEmpty(this.timeVitalSignS) ) {
	        	// The character class strips '/', ' ', ':' and '-', so only digits reach
	        	// dataStringToCalendar. An empty string leaves timeVitalSign unset, while text
	        	// that cannot be parsed sets it to null.
	        	Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
	        	res.setTimeVitalSign( c == null ? null : c.getTimeInMillis());
	        }
	        if ( StringUtils.isNotEmpty(this.entryDateS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
	        	res.setEntryDatetime( c == null ? null : c.getTimeInMillis());
	        }
			res.setEncLabel(this.encLabel.clone());
			
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL: ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}
		@Override
		public XPhysicalExamination convertx() {
			return x();
		}
	}

	/**
	 * Body measurements (weight, height, waist, head circumference, premature days) with their
	 * display strings and the derived IMC, converted to and from XMeasurement.
	 */
	public static final class Measurement extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = new String[]{"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "height", "weight", "waistMeasurement", "headCirc", "nbJrsPremature", "timeVitalSign", "encLabelInt"};	
		public Integer id;
		public Boolean deleted;
		public Integer idAnchor;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Double height;
		public Double weight;
		public Double waistMeasurement;
		public Double headCirc;
		public String heightS1;
		public String weightS2;
		public String waistMeasurementS1;
		public String headCircS1;
		public Integer nbJrsPremature;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Double IMC;
		public Integer encLabelInt;

	
		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
			this.idProfessionnalAnchor = idProfessionnalAnchor;
		}

		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			return encLabel == null ? null : EnumWithValues.toSet(encLabel);
		}
		public void setEncLabelInt(Integer status) {
			if ( status != null ) {
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}	
		public void removeXEncounterLabel(XEncounterLabel x) {
			encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			encLabel.add(x);
		}			
		public String title = Messages.getString("EncounterModificationRequestDAO.MESURES_CORPORELLES"); 
		public String[] descr;
		public String[] descrTitle = new String[] {"Date", 
				Messages.getString("Measurement.POIDS"), 
				Messages.getString("Measurement.TAILLE"), 
				Messages.getString("Measurement.TOUR_DE_TAILLE"), 
				Messages.getString("Measurement.PER_CR"), 
				Messages.getString("Measurement.JRS_PREM"), 
				Messages.getString("IMC"), 
				"Note"};
		/**
		 * Cells follow the order of descrTitle. Imperial values are shown in brackets beside
		 * metric ones.
		 */
		public void setDescriptionOfObject() {
			this.descr = new String[8];
			this.descr[0] = (this.timeVitalSignS == null ? "" : this.timeVitalSignS);
			// Each display string is written by init only when its Double is non-null, so a
			// non-null string here goes with a non-null value as long as both are set together.
			// Worked numbers: 70 kg * 2.204622622 = 154.3 lbs, and 170 cm * 0.3937007874 = 66.9
			// pce.
			this.descr[1] = ( weightS2 == null ? "" : weightS2 + " kg (" + String.format("%.1f", (weight * 2.204622622)) + " lbs)");
			this.descr[2] = ( heightS1 == null ? "" : heightS1 + " cm (" + String.format("%.1f", (height * 0.3937007874)) + " pce)");
			this.descr[3] = ( waistMeasurementS1 == null ? "" : waistMeasurementS1 + " cm (" + String.format("%.1f", (waistMeasurement * 0.3937007874)) + " pce)");
			this.descr[4] = ( headCircS1 == null ? "" : headCircS1 + " cm (" + String.format("%.1f", (headCirc * 0.3937007874)) + " pce)");
			this.descr[5] = (this.nbJrsPremature == null ? "" : this.nbJrsPremature.toString());
			// When weight or height is missing only the cell is blanked. The IMC field keeps
			// whatever value an earlier call gave it.
			if ( this.weight == null || this.height == null ) { 
				this.descr[6] = "";
			} else {
				// IMC is recomputed only here, so it follows weight and height only when the
				// description is rebuilt.
				IMC = MedCalc.IMC(weight.floatValue(), height.floatValue());
				this.descr[6] = (this.IMC == null ? "" : String.format("%.1f", this.IMC));	
			}
			this.descr[7] = this.note;
		}
		public Measurement() {
			super();   
		}
		public Measurement(XMeasurement c) {
			super();
			this.convertc(c);
		}
		public final Integer getId() {
			return id;
		}
		public final void setId(Integer id) {
			this.id = id;
		}
		public final Integer getIdNextModificationEntry() {
			return idNextModificationEntry;
		}
		public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
			this.idNextModificationEntry = idNextModificationEntry;
		}
		public final Long getEntryDate() {
			return entryDate;
		}
		public final void setEntryDate(Long entryDate) {
			this.entryDate = entryDate;
		}
		public final String getEntryDateS() {
			return entryDateS;
		}
		public final void setEntryDateS(String entryDateS) {
			this.entryDateS = entryDateS;
		}
		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}
		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
			this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
		}
		public final String getTimeVitalSignS() {
			if ( timeVitalSignS == null && timeVitalSign != null ) {
				this.timeVitalSignS = CEncounter.getStringDateTimeFromLong(timeVitalSign);
			}
			return timeVitalSignS;
		}
		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		public final String getNote() {
			return note;
		}
		public final void setNote(String note) {
			this.note = note;
		}
		public final Double getHeight() {
			return height;
		}
		public final void setHeight(Double height) {
			this.height = height;
		}
		public final Double getWeight() {
			return weight;
		}
		public final void setWeight(Double weight) {
			this.weight = weight;
		}
		public final Double getWaistMeasurement() {
			return waistMeasurement;
		}
		public final void setWaistMeasurement(Double waistMeasurement) {
			this.waistMeasurement = waistMeasurement;
		}
		public String getHeightS1() {
			return heightS1;
		}
		public void setHeightS1(String heightS1) {
			this.heightS1 = heightS1;
		}
		public String getWeightS2() {
			return weightS2;
		}
		public void setWeightS2(String weightS2) {
			this.weightS2 = weightS2;
		}
		public String getWaistMeasurementS1() {
			return waistMeasurementS1;
		}
		public void setWaistMeasurementS1(String waistMeasurementS1) {
			this.waistMeasurementS1 = waistMeasurementS1;
		}
		public String getHeadCircS1() {
			return headCircS1;
		}
		public void setHeadCircS1(String headCircS1) {
			this.headCircS1 = headCircS1;
		}
		public final Double getHeadCirc() {
			return headCirc;
		}
		public final void setHeadCirc(Double headCirc) {
			this.headCirc = headCirc;
		}
		public final Integer getNbJrsPremature() {
			return nbJrsPremature;
		}
		public final void setNbJrsPremature(Integer nbJrsPremature) {
			this.nbJrsPremature = nbJrsPremature;
		}

		public void init(XMeasurement x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.deleted = x.getIsDeleted();
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(CEncounter.getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(CEncounter.getStringDateTimeFromLong(x.getTimeVitalSign()));
			
			// Each measurement is stored twice, as a Double and as its formatted string. Weight
			// keeps two decimals and the others keep one, and x() reads the strings back.
			Double d = ( x.getHeight() == null ? null : new Double(x.getHeight().doubleValue()));
			this.setHeight(d);
	      	if ( d != null ) {
	      		this.setHeightS1(String.format("%.1f", d)); 
	      	}
			d = ( x.getWeight() == null ? null : new Double(x.getWeight().doubleValue()));
			this.setWeight(d);
	      	if (  d != null  ) {
	      		this.setWeightS2(String.format("%.2f", d)); 
	      	}
			d = ( x.getWaistMeasurement() == null ? null : new Double(x.getWaistMeasurement().doubleValue()));
			this.setWaistMeasurement(d);
	      	if ( d != null  ) {
	      		this.setWaistMeasurementS1(String.format("%.1f", d)); 
	      	}
			d = ( x.getHeadCirc() == null ? null : new Double(x.getHeadCirc().doubleValue()));
			this.setHeadCirc(d);
	      	if ( d != null  ) {
	      		this.setHeadCircS1(String.format("%.1f", d)); 
	      	}
			this.setNbJrsPremature(x.getNbJrsPremature());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

	    @Override
		public <T> CEditableDataObject convertc(T type) {
	    	XMeasurement x = XMeasurement.class.cast(type);
	    	init(x);
	    	return this;
		}

		public XMeasurement x() {
			XMeasurement x = new XMeasurement();
			x.id = this.id;
			x.setIdAnchor(this.idAnchor);
			x.setIdNextModificationEntry(this.idNextModificationEntry);
			// These values are parsed from the display strings, not from the Double fields, so
			// edited text is what gets sent. Commas become dots because String.format in init
			// follows the default locale: "70,25" becomes 70.25f. An empty string leaves the field
			// unset, and text that is not a number makes new Float throw NumberFormatException.
			if ( StringUtils.isNotEmpty(this.heightS1) ) x.height = new Float(this.heightS1.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.weightS2) ) x.weight = new Float(this.weightS2.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.waistMeasurementS1) ) x.waistMeasurement = new Float(this.waistMeasurementS1.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.headCircS1) ) x.headCirc = new Float(this.headCircS1.replace(',', '.'));
			if ( StringUtils.isNotEmpty(this.timeVitalSignS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
	        	x.setTimeVitalSign( c == null ? null : c.getTimeInMillis());
	        }
	        if ( StringUtils.isNotEmpty(this.entryDateS) ) {
	        	Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
	        	x.setEntryDatetime( c == null ? null : c.getTimeInMillis());
	        }
			x.setIsDeleted(this.isStatusDeleted());
			// This raw entryDate replaces the entry time parsed from entryDateS a few lines up, so
			// edits made only to entryDateS never reach the result.
			x.entryDatetime = this.entryDate;
			
			x.note = this.note;
			x.nbJrsPremature = this.nbJrsPremature;			
			x.setEncLabel(this.encLabel.clone());
			
			this.setTag();
			x.setTag(this.tag);			
			x.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL: ModificationStatus.valueOf(this.modificationStatus));
			return x;
		}
		@Override
		public XMeasurement convertx() {
			return x();
		}
	}
}
