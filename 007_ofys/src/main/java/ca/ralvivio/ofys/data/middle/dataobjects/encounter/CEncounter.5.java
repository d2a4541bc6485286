package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;

/**
 * Encounter data object. Also holds the nested vital-sign data objects
 * (blood pressure, body temperature and respiratory frequency) and the
 * conversions between each of them and its X counterpart.
 */
public final class CEncounter extends CEditableDataObject implements Serializable {

	private Integer id;
	private Integer idAnchor;
	
	/**
	 * Transient, so it is not written on serialization and is null after default deserialization.
	 */
	public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

	
	/**
	 * Blood-pressure reading in editable form. Timestamps are held both as epoch-millisecond Longs
	 * and as formatted strings; when converting back, the strings decide.
	 */
	public static final class BloodPres extends CEditableDataObject implements Serializable {

		private static final long serialVersionUID = 1L;
	/**
	 * Property names of this object. "encLabelInt" reaches the label set through getEncLabelInt
	 * and setEncLabelInt.
	 */
	public static String fields[]= {
		"id",
		"idAnchor",
		"idProfessionnalAnchor",
		"version",
		"idNextModificationEntry",
		"entryDate",
		"note",
		"systolic",
		"diastolic",
		"pulse",
		"saturation",
		"timeVitalSign",
		"encLabelInt"
	};			
		public Integer id; 
		public Integer idAnchor; 
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry; 
		public Long entryDate; 
		public String entryDateS;
		public String note;
		public Integer systolic;
		public Integer diastolic;
		public Integer pulse;
		public Integer saturation;
		public Boolean deleted;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Integer encLabelInt;
		
		public Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer i) {
			this.idProfessionnalAnchor = i;
		}
		
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

		public BloodPres() {
		}
		
		
		/**
		 * Fills every field from c during construction, so c must not be null.
		 */
		public BloodPres(XBloodPressure c) {
			convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}
		

		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public Integer getEncLabelInt() {
			// Packs the label set into one Integer, the form listed as "encLabelInt" in fields;
			// setEncLabelInt reverses it. A null set gives null, but passing null back in gives an
			// empty set, not null.
			return encLabel==null ? null : EnumWithValues.toSet(encLabel);
		}
		
		public void setEncLabelInt(Integer status) {
			if (status!=null) 
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			else 
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}

		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		
		public String title = Messages.getString("TENSION_ARTERIELLES");
		public String descr[] ;
		public String descrTitle[] = {"Date", Messages.getString("TAS")+"/"+Messages.getString("TAD"),
									  Messages.getString("POULS"), "Saturation", "Note"
									  };
		/**
		 * Builds the display row. Each entry matches descrTitle by index, so both arrays must keep
		 * the same length and order. Missing numbers show as "-", and note may stay null. Example:
		 * systolic 120, diastolic null, pulse 72 and saturation 98 give "120/-", "72/min" and
		 * "98%".
		 */
		public void setDescriptionOfObject() {
			descr = new String[5];
			descr[0]=timeVitalSignS==null ? "":timeVitalSignS; 
			descr[1]=(systolic==null?"-":systolic)+"/"+(diastolic==null?"-":diastolic); 
			descr[2]=pulse==null ? "-":pulse.toString()+"/min";
			descr[3]=saturation==null ? "-":saturation.toString()+"%";
			descr[4]=note;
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
 			this.entryDateS = getStringDateTimeFromLong(entryDate);
		}

		/**
		 * Formats lazily when only the Long is known, for example after setEntryDateS(null), and
		 * keeps the result.
		 */
		public final String getEntryDateS() {
			if (this.entryDateS==null && this.entryDate!=null)
				this.entryDateS = getStringDateTimeFromLong(entryDate);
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

		public final Integer getSystolic() {
			return systolic;
		}

		public final void setSystolic(Integer systolic) {
			this.systolic = systolic;
		}

		public final Integer getDiastolic() {
			return diastolic;
		}

		public final void setDiastolic(Integer diastolic) {
			this.diastolic = diastolic;
		}

		public final Integer getPulse() {
			return pulse;
		}

		public final void setPulse(Integer pulse) {
			this.pulse = pulse;
		}
		
		public Integer getSaturation() {
			return saturation;
		}

		public void setSaturation(Integer saturation) {
			this.saturation = saturation;
		}

		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}

		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
			// Unlike BodyTemp and Freq, this setter keeps the string in step with the Long, so x()
			// sees the new value.
			this.timeVitalSignS = getStringDateTimeFromLong(timeVitalSign);
		}

		/**
		 * Formats lazily from the Long when the string is missing, and keeps the result.
		 */
		public final String getTimeVitalSignS() {
			if (this.timeVitalSignS==null && this.timeVitalSign!=null)
				this.timeVitalSignS = getStringDateTimeFromLong(this.timeVitalSign);
			return this.timeVitalSignS;
		}

		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		

		
		public void init(XBloodPressure x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setSystolic(x.getSystolic());
			this.setDiastolic(x.getDiastolic());
			this.setPulse(x.getPulse());
			this.setSaturation(x.getSaturation());
			this.setNote(x.getNote());
			// Cloned so this object and the source X object never share one EnumSet, and add or
			// remove here cannot alter the source. The source set must not be null.
			this.setEncLabel(x.getEncLabel().clone());
			// descr is rebuilt only here and not by the setters, so call setDescriptionOfObject
			// again after editing values.
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T x) {
			// Throws ClassCastException when x is not an XBloodPressure. The X object's label set
			// must be non-null for init.
			XBloodPressure x1 = (XBloodPressure)XBloodPressure.class.cast(x);
			this.init(x1);
			return this;
		}

		/**
		 * Builds a new XBloodPressure from the current values. idProfessionnalAnchor is not
		 * copied.
		 */
		public XBloodPressure x() {
			XBloodPressure res = new XBloodPressure();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setPulse(this.pulse);
			res.setSaturation(this.saturation);
			res.setSystolic(this.systolic);
			res.setDiastolic(this.diastolic);
			// x() rebuilds both timestamps from the display strings, not from the Long fields. An
			// empty or null string leaves the target timestamp unset.
			if (StringUtils.isNotEmpty(this.timeVitalSignS)) {
				// The character class strips every '/', space, ':' and '-', so the formatted
				// date-time becomes a plain run of digits before parsing. If parsing returns null,
				// the target timestamp is set to null.
				Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
				res.setTimeVitalSign(c==null ? null : c.getTimeInMillis());
			}
			if (StringUtils.isNotEmpty(this.entryDateS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
				res.setEntryDatetime(c==null ? null : c.getTimeInMillis());
			}
			res.setNote(this.note);
			// The deleted flag comes from isStatusDeleted(), not from the deleted field filled in
			// init. Assigning deleted directly does not change the result.
			res.setIsDeleted(isStatusDeleted());
			// Cloned for the same reason in the other direction. encLabel must be non-null here.
			res.setEncLabel(this.encLabel.clone());
			// setTag() must run before this.tag is read, so the copied tag is the current one.
			this.setTag();
			res.setTag(this.tag);
			// A null modification status is carried over as STATUS_NEUTRAL.
			res.modificationStatus.plain_set( modificationStatus==null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
			return res;
		}
		
		@Override
		public XBloodPressure convertx() {
			return this.x();
		}


	}

	/**
	 * Body-temperature reading with the same layout and conversion rules as BloodPres, except that
	 * the Long date setters do not update the string forms.
	 */
	public static final class BodyTemp extends CEditableDataObject implements Serializable {

		private static final long serialVersionUID = 1L;
	public static String fields[]= {
		"id",
		"idAnchor",
		"idProfessionnalAnchor",
		"version",
		"idNextModificationEntry",
		"entryDate",
		"note",
		"bodyTemperature",
		"bodyTemperatureType",
		"timeVitalSign",
		"encLabelInt"
	};			
		public Integer id; 
		public Integer idAnchor; 
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry; 
		public Boolean deleted;
		public Long entryDate; 
		public String entryDateS;
		public String note;
		public Double bodyTemperature;
		public Integer bodyTemperatureType;
		public Long timeVitalSign;
		public String timeVitalSignS;
		public Integer encLabelInt;
		
		public Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer i) {
			this.idProfessionnalAnchor = i;
		}
		
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

		public BodyTemp() {
		}
		
		
		public BodyTemp(XBodyTemperature c) {
			convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}
		

		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public Integer getEncLabelInt() {
			return encLabel==null ? null : EnumWithValues.toSet(encLabel);
		}
		
		public void setEncLabelInt(Integer status) {
			if (status!=null) 
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			else 
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}

		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}
		
		public String title = Messages.getString("TEMPERATURE");
		public String descr[] ;
		public String descrTitle[] = {"Date", "Temp", "Type", "Note"};
		public void setDescriptionOfObject() {
			descr = new String[4];
			descr[0]=timeVitalSignS==null ? "":timeVitalSignS; 
			descr[1]=bodyTemperature==null ? "" : bodyTemperature.toString();
			descr[2]=(XBodyTemperatureType.from(bodyTemperatureType)).toString();
			descr[3]=note;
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

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Double getBodyTemperature() {
			return bodyTemperature;
		}

		public final void setBodyTemperature(Double bodyTemperature) {
			this.bodyTemperature = bodyTemperature;
		}

		public final Integer getBodyTemperatureType() {
			return bodyTemperatureType;
		}

		public final void setBodyTemperatureType(Integer bodyTemperatureType) {
			this.bodyTemperatureType = bodyTemperatureType;
		}

		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}

		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
		}

		public final String getTimeVitalSignS() {
			return timeVitalSignS;
		}

		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		

		
		public void init(XBodyTemperature x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			// Needed because setEntryDate in this class does not fill entryDateS.
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setBodyTemperature(x.getBodyTemperature());
			// Stores the type's int value, which x() maps back with XBodyTemperatureType.from. The
			// source type must not be null.
			this.setBodyTemperatureType(x.getBodyTemperatureType().getValue());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T x) {
			XBodyTemperature x1 = (XBodyTemperature)XBodyTemperature.class.cast(x);
			this.init(x1);
			return this;
		}

		/**
		 * Builds a new XBodyTemperature from the current values. bodyTemperatureType goes back
		 * through XBodyTemperatureType.from, and idProfessionnalAnchor is not copied.
		 */
		public XBodyTemperature x() {
			XBodyTemperature res = new XBodyTemperature();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setBodyTemperature(this.bodyTemperature);
			res.setBodyTemperatureType(XBodyTemperatureType.from(this.bodyTemperatureType));
			// Only timeVitalSignS reaches the result. In this class setTimeVitalSign does not
			// refresh the string, so a Long set on its own is not carried over.
			if (StringUtils.isNotEmpty(this.timeVitalSignS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
				res.setTimeVitalSign(c==null ? null : c.getTimeInMillis());
			}
			// The same holds for entryDateS: setEntryDate here leaves the string untouched, so the
			// string must be set for the entry date to reach the result.
			if (StringUtils.isNotEmpty(this.entryDateS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
				res.setEntryDatetime(c==null ? null : c.getTimeInMillis());
			}
			res.setNote(this.note);
			res.setIsDeleted(isStatusDeleted());
			res.setEncLabel(this.encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set( modificationStatus==null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
			return res;
		}
		
		@Override
		public XBodyTemperature convertx() {
			return this.x();
		}


	}
	
	/**
	 * Respiratory-frequency reading with the same rules as BodyTemp.
	 */
	public static final class Freq extends CEditableDataObject implements Serializable {

		private static final long serialVersionUID = 1L;
	public static String fields[]= {
		"id",
		"idAnchor",
		"idProfessionnalAnchor",
		"version",
		"idNextModificationEntry",
		"entryDate",
		"note",
		"respiration",
		"timeVitalSign",
		"encLabelInt"
	};			
		public Integer id; 
		public Integer idAnchor; 
		public Integer idProfessionnalAnchor;
		public Boolean deleted;
		public Integer idNextModificationEntry; 
		public Long entryDate; 
		public String entryDateS;
		public String note;
		public Integer respiration;
		public Long timeVitalSign;
		public String timeVitalSignS;		
		public Integer encLabelInt;
		
		public Integer getIdProfessionnalAnchor() {
			return this.idProfessionnalAnchor;
		}

		public void setIdProfessionnalAnchor(Integer i) {
			this.idProfessionnalAnchor = i;
		}
		
		public Integer getIdAnchor() {
			return this.idAnchor;
		}

		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}

		
		
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		
		public Freq() {
		}
		
		
		public Freq(XFrequency c) {
			convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return this.encLabel;
		}
		

		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}

		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}

		public Integer getEncLabelInt() {
			return encLabel==null ? null : EnumWithValues.toSet(encLabel);
		}
		
		public void setEncLabelInt(Integer status) {
			if (status!=null) 
				encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			else 
				encLabel = EnumSet.noneOf(XEncounterLabel.class);
		}

		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = Messages.getString("FREQUENCES_RESPIRATOIRES");
		public String descr[] ;
		public String descrTitle[] = {"Date", "Freq", "Note"};
		public void setDescriptionOfObject() {
			descr = new String[3];
			descr[0]=timeVitalSignS==null ? "":timeVitalSignS; 
			descr[1]=respiration==null ? "":respiration.toString();
			descr[2]=note;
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

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Integer getRespiration() {
			return respiration;
		}

		public final void setRespiration(Integer respiration) {
			this.respiration = respiration;
		}

		public final Long getTimeVitalSign() {
			return timeVitalSign;
		}

		public final void setTimeVitalSign(Long timeVitalSign) {
			this.timeVitalSign = timeVitalSign;
		}

		public final String getTimeVitalSignS() {
			return timeVitalSignS;
		}

		public final void setTimeVitalSignS(String timeVitalSignS) {
			this.timeVitalSignS = timeVitalSignS;
		}
		

		
		public void init(XFrequency x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setEntryDate(x.getEntryDatetime());
			this.setEntryDateS(getStringDateTimeFromLong(x.getEntryDatetime()));
			this.setTimeVitalSign(x.getTimeVitalSign());
			this.setTimeVitalSignS(getStringDateTimeFromLong(x.getTimeVitalSign()));
			this.setRespiration(x.getRespiration());
			this.setNote(x.getNote());
			this.setEncLabel(x.getEncLabel().clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T x) {
			XFrequency x1 = (XFrequency)XFrequency.class.cast(x);
			this.init(x1);
			return this;
		}

		public XFrequency x() {
			XFrequency res = new XFrequency();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setRespiration(this.respiration);
			// Only the string forms reach the result. Here the Long setters do not update them, so
			// a value set only through setTimeVitalSign or setEntryDate is not carried over.
			if (StringUtils.isNotEmpty(this.timeVitalSignS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.timeVitalSignS.replaceAll("[// /:/-]",""));
				res.setTimeVitalSign(c==null ? null : c.getTimeInMillis());
			}
			if (StringUtils.isNotEmpty(this.entryDateS)) {
				Calendar c = DateUtil.dataStringToCalendar(this.entryDateS.replaceAll("[// /:/-]",""));
				res.setEntryDatetime(c==null ? null : c.getTimeInMillis());
			}
			res.setNote(this.note);
			res.setIsDeleted(isStatusDeleted());
			res.setEncLabel(this.encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set( modificationStatus==null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(modificationStatus));
			return res;
		}
		
		@Override
		public XFrequency convertx() {
			return this.x();
		}


	}

}
