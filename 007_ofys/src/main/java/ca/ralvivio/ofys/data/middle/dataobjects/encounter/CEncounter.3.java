package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.GenericDataMapping;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.Comparator;
import java.util.EnumSet;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Holds three editable data objects, each converting to and from its X counterpart. init/convertc
 * fill one from an X object, and x/convertx build a new X object from it.
 */
public final class CEncounter extends CEditableDataObject implements Serializable {
	private Integer id;
	private Integer idAnchor;

	/**
	 * Transient, so standard Java serialization skips it and leaves it null after deserialization;
	 * the field initializer does not run then.
	 */
	public transient EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
	/**
	 * An intervention entry: a coded intervention, an optional "since" date kept both as millis
	 * and as text, a note, an importance and encounter labels.
	 */
	public static final class Interventions extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Property names of this object. The labels appear only as "encLabelInt", the integer
		 * form, never as the set.
		 */
		public static String[] fields = {
				"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note",
				"codeId", "code", "descrShort", "descrLong", "sinceDate", "deleted", "encLabelInt", "importance" };
		/**
		 * Sorts by importance, highest first, then by entryDateSD compared as text, latest first,
		 * then by descr[1] ignoring case. ObjectUtils.compare treats null as smallest, so with the
		 * reversed arguments a null importance or date sorts after non-null ones.
		 */
		public static Comparator<Interventions> compare = new Comparator<Interventions>() {
			@Override
			public int compare(Interventions o1, Interventions o2) {
				int c = ObjectUtils.compare(o2.importance, o1.importance);
				c = (c == 0) ? ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD) : c;
				// descr must already be built by setDescriptionOfObject, otherwise this throws a
				// NullPointerException.
				return (c==0)?ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()):c;
			}
		};
		public Integer id;
		public Integer idAnchor;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateSD;
		public Integer importance;
		public Integer importanceTemp;
		public String note;
		public Integer codeId;
		public String code;
		public String descrShort;
		public String descrLong;
		public Long sinceDate;
		public String sinceDateSP;
		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
		
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer i) {
			idProfessionnalAnchor = i;
		}
		
		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		public Boolean deleted;
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public Integer encLabelInt;

		public Interventions() {
		}

		public Interventions(XIntervention c) {
			this.convertc(c);
		}

		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			// Null only when the set itself is null. An empty set is still encoded through
			// EnumWithValues.toSet.
			return this.encLabel == null ? null : EnumWithValues.toSet(this.encLabel);
		}
		/**
		 * A null code gives an empty set, not null, so after this call add and remove on the
		 * labels can always be used.
		 */
		public void setEncLabelInt(Integer status) {
			if (status != null) {
				this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}
		/**
		 * Needs encLabel to be non-null; setEncLabel(null), or init from a source without labels,
		 * leaves it null.
		 */
		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = "Interventions";
		public String[] descr;
		public String[] descrTitle = { "Date", "Intervention" };

		/**
		 * Rebuilds the display cells from the current fields; call it again after any field that
		 * feeds descr changes. Only cells 0 and 1 are written.
		 */
		public void setDescriptionOfObject() {
			descr = new String[3];
			// The " - " separator is added only when a note follows. For example, "Suture" with
			// note "left hand" gives "Suture - left hand", "Suture" alone gives "Suture", and a
			// note alone gives just "left hand".
			String v1 = StringUtils.isNotEmpty(descrShort) ? descrShort + (StringUtils.isBlank(this.note) ? "" : " - ") : "";
			descr[0] = sinceDateSP == null ? "" : sinceDateSP;
			descr[1] = (StringUtils.isNotEmpty(v1) ? v1 : "") + (StringUtils.isBlank(this.note) ? "" : this.note);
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

		public final String getEntryDateSD() {
			return entryDateSD;
		}

		public final void setEntryDateSD(String entryDateS) {
			this.entryDateSD = entryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Integer getCodeId() {
			return codeId;
		}

		public final void setCodeId(Integer codeId) {
			this.codeId = codeId;
		}

		public final String getCode() {
			return code;
		}

		public final void setCode(String code) {
			this.code = code;
		}

		public final String getDescrShort() {
			return descrShort;
		}

		public final void setDescrShort(String descrShortFr) {
			descrShort = descrShortFr;
		}

		public String getDescrLong() {
			return descrLong;
		}

		public void setDescrLong(String descrLong) {
			this.descrLong = descrLong;
		}

		public final Long getSinceDate() {
			return sinceDate;
		}

		public final void setSinceDate(Long adate) {
			sinceDate = adate;
		}

		public final String getSinceDateSP() {
			return sinceDateSP;
		}

		public final void setSinceDateSP(String adateS) {
			sinceDateSP = adateS;
		}

		public Integer getImportance() {
			return importance;
		}

		/**
		 * Setting importance also resets importanceTemp to the same value.
		 */
		public void setImportance(Integer importance) {
			this.importance = importance;
			this.importanceTemp = importance;
		}

		/**
		 * Fills this object from x. A null date or null code leaves the matching fields as they
		 * were, not cleared. The description is built last because it reads the fields set above.
		 */
		public void init(XIntervention x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setNote(x.getNote());
			this.setEntryDate(x.getEntryDate());
			// The entry date is also kept as formatted text, which the comparator orders by.
			this.setEntryDateSD(DateUtil.calendarToFormatedStringDate(DateUtil.getCalendarFromLong(this.getEntryDate())));
			this.setImportance(x.getImportance());
			if (x.getDate() != null) {
				this.setSinceDate(x.getDate().toAbsoluteDate().toTimeInMillisUTC());
				this.setSinceDateSP(x.getDate().formatHyphen());
			}
			if (x.getInterventionCode() != null) {
				this.setCodeId(x.getInterventionCode().getId());
				this.setCode(x.getInterventionCode().getCode());
				this.setDescrShort(x.getInterventionCode().getDescriptionShort());
				this.setDescrLong(x.getInterventionCode().getDescriptionLong());
			}
			this.deleted = x.getIsDeleted();
			// The label set is cloned so this object and x never share one mutable set.
			this.setEncLabel(x.getEncLabel() == null ? null : x.getEncLabel().clone());
			this.setDescriptionOfObject();			
		}

		@Override
		public <T> CEditableDataObject convertc(T type) {
			// Any argument that is not an XIntervention throws ClassCastException.
			final XIntervention x = XIntervention.class.cast(type);
			this.init(x);
			return this;
		}

		/**
		 * Builds a new XIntervention from this object. The deleted flag sent out comes from
		 * isStatusDeleted(), not from the deleted field.
		 */
		public XIntervention x() {
			XIntervention res = new XIntervention();
			super.x(res);
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setNote(this.note);
			// The text date takes precedence: it is trimmed and parsed as a partial date. The
			// millis value is used only when the text is empty or null.
			if (StringUtils.isNotEmpty(this.sinceDateSP)) {
				res.setDate(MiscUtil.getPartialDate(this.sinceDateSP.trim()));
			} else if (this.sinceDate != null) {
				res.setDate(LocalDate.fromTimeInMillisLOCAL(this.sinceDate));
			}
			res.setEntryDate(this.entryDate);
			res.setImportance(this.importance);
			// Without codeId no code is sent, even if code or the descriptions are set. Any code
			// built here is always classified CCI.
			if (this.codeId != null) {
				XCode interventionCode = new XCode();
				interventionCode.setId(this.codeId);
				interventionCode.setClassification(XCodeClassification.CCI);
				interventionCode.setCode(this.code);
				interventionCode.setDescriptionShort(this.descrShort);
				interventionCode.setDescriptionLong(this.descrLong);
				res.setInterventionCode(interventionCode);
			} else {
				res.setInterventionCode(null);
			}
			if (this.encLabel != null) {
				res.setEncLabel(this.encLabel.clone());
			}
			res.setIsDeleted(this.isStatusDeleted());
			// setTag runs first so that res receives an up-to-date tag.
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}

		@Override
		public XIntervention convertx() {
			return this.x();
		}
	}
	/**
	 * A life-habit entry: habit type and frequency as integer codes, an optional start and end
	 * date kept as millis and text, a note and labels.
	 */
	public static final class LifeHabits extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = {
				"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "typeHabit", "frequency",
				"startDate", "endDate", "deleted", "encLabelInt" };
		/**
		 * Sorts by entryDateSD as text, latest first, then by descr[1] ignoring case. descr must
		 * be built first.
		 */
		public static Comparator<LifeHabits> compare = new Comparator<LifeHabits>() {
			@Override
			public int compare(LifeHabits o1, LifeHabits o2) {
				int c = ObjectUtils.compare(o2.entryDateSD, o1.entryDateSD);
				return (c==0)?ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()):c;
			}
		};
		public Integer id;
		public Integer idAnchor;	
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateSD;
		public String note;
		public Integer typeHabit;
		public Integer frequency;
		public Long startDate;
		public String startDateSP;
		public Long endDate;
		public String endDateSP;
		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
		
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer i) {
			idProfessionnalAnchor = i;
		}
		
		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		public Boolean deleted;
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public Integer encLabelInt;

		public LifeHabits() {
		}

		public LifeHabits(XLifeHabit c) {
			this.convertc(c);
		}
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			return this.encLabel == null ? null : EnumWithValues.toSet(this.encLabel);
		}
		public void setEncLabelInt(Integer status) {
			if (status != null) {
				this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}
		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = "Habitus";
		public String[] descr;
		public String[] descrTitle = { "Type", "Fréq", "Note", "Début", "Fin" };

		public void setDescriptionOfObject() {
			XLifeHabitType xLifeHabitType = XLifeHabitType.from(typeHabit);
			descr = new String[5];
			descr[0] = xLifeHabitType == null ? "" : xLifeHabitType.toString();
			// The frequency text depends on the habit type, so it stays blank when either the type
			// or the frequency is missing.
			descr[1] = xLifeHabitType == null || frequency == null ? "" : XLifeHabitFrequency.from(frequency).toString(xLifeHabitType);
			descr[2] = note;
			descr[3] = startDateSP == null ? "" : startDateSP;
			descr[4] = endDateSP == null ? "" : endDateSP;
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

		public final String getEntryDateSD() {
			return entryDateSD;
		}

		public final void setEntryDateSD(String entryDateS) {
			this.entryDateSD = entryDateS;
		}

		public final String getNote() {
			return note;
		}

		public final void setNote(String note) {
			this.note = note;
		}

		public final Integer getTypeHabit() {
			return typeHabit;
		}

		public final void setTypeHabit(Integer typeHabit) {
			this.typeHabit = typeHabit;
		}

		public final Integer getFrequency() {
			return frequency;
		}

		public final void setFrequency(Integer frequency) {
			this.frequency = frequency;
		}

		public final Long getStartDate() {
			return startDate;
		}

		public final void setStartDate(Long startDate) {
			this.startDate = startDate;
		}

		public final String getStartDateSP() {
			return startDateSP;
		}

		public final void setStartDateSP(String startDateS) {
			this.startDateSP = startDateS;
		}

		public final Long getEndDate() {
			return endDate;
		}

		public final void setEndDate(Long endDate) {
			this.endDate = endDate;
		}

		public final String getEndDateSP() {
			return endDateSP;
		}

		public final void setEndDateSP(String endDateS) {
			this.endDateSP = endDateS;
		}

		public void init(XLifeHabit x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setTypeHabit(x.getType() == null ? null : x.getType().getValue());
			this.setFrequency(x.getFrequency() == null ? null : x.getFrequency().getValue());
			this.setNote(x.getNote());
			// Requires a non-null entry date on x.
			this.setEntryDateSD(x.getEntryDate().formatHyphen());
			if (x.getStartDate() != null) {
				this.setStartDate(x.getStartDate().toAbsoluteDate().toTimeInMillisUTC());
				this.setStartDateSP(x.getStartDate().formatHyphen());
			}
			if (x.getEndDate() != null) {
				this.setEndDate(x.getEndDate().toAbsoluteDate().toTimeInMillisUTC());
				this.setEndDateSP(x.getEndDate().formatHyphen());
			}
			this.deleted = x.getIsDeleted();
			// Requires x.encLabel to be non-null. It is cloned so the two objects do not share the
			// set.
			this.setEncLabel(x.encLabel.clone());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T type) {
			final XLifeHabit x = XLifeHabit.class.cast(type);
			this.init(x);
			return this;
		}

		public XLifeHabit x() {
			final XLifeHabit res = new XLifeHabit();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setType(XLifeHabitType.from(this.typeHabit));
			res.setFrequency(XLifeHabitFrequency.from(this.frequency));
			res.setNote(this.note);
			res.setIsDeleted(this.isStatusDeleted());
			res.setEntryDate(LocalDate.fromTimeInMillisUTC(this.entryDate));
			// As with start and end, a non-empty text date wins over the millis value. The
			// fallbacks differ: the start date uses LocalDate.fromTimeInMillisLOCAL and the end
			// date uses GenericDataMapping.getPartialDateFromLong.
			if (StringUtils.isNotEmpty(this.startDateSP)) {
				res.setStartDate(MiscUtil.getPartialDate(this.startDateSP.trim()));
			} else if (this.startDate != null) {
				res.setStartDate(LocalDate.fromTimeInMillisLOCAL(this.startDate));
			}

			if (StringUtils.isNotEmpty(this.endDateSP)) {
				res.setEndDate(MiscUtil.getPartialDate(this.endDateSP.trim()));
			} else if (this.endDate != null) {
				res.setEndDate(GenericDataMapping.getPartialDateFromLong(this.endDate));
			}
			res.setEncLabel(encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			// A null modificationStatus is sent as STATUS_NEUTRAL.
			res.modificationStatus.plain_set(
					this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}
		@Override
		public XLifeHabit convertx() {
			return this.x();
		}
	}
	
	/**
	 * A prevention-exam entry: exam type and done state as integer codes, each mirrored by an enum
	 * field, plus a date, a note and labels.
	 */
	public static final class Prevents extends CEditableDataObject implements Serializable {
		private static final long serialVersionUID = 1L;
		public static String[] fields = {
				"id", "idAnchor", "idProfessionnalAnchor", "version", "idNextModificationEntry", "entryDate", "note", "preventDate",
				"atype", "isDone", "deleted", "encLabelInt" };
		/**
		 * Sorts by entryDateS as text, latest first, then by descr[1] ignoring case. descr must be
		 * built first.
		 */
		public static Comparator<Prevents> compare = new Comparator<Prevents>() {
			@Override
			public int compare(Prevents o1, Prevents o2) {
				int c = ObjectUtils.compare(o2.entryDateS, o1.entryDateS);
				return (c==0)?ObjectUtils.compare(o1.descr[1].toLowerCase(), o2.descr[1].toLowerCase()):c;
			}
		};
		
		public Integer id;
		public Integer idAnchor;
		public Integer idProfessionnalAnchor;
		public Integer idNextModificationEntry;
		public Long entryDate;
		public String entryDateS;
		public String note;
		public Long preventDate;
		public String preventDateSP;
		public Integer atype;
		public XPreventType type;
		public Integer isDone;
		public Boolean deleted;
		public XPreventActionType actionType;

		public Integer getIdAnchor() {
			return idAnchor;
		}
		public void setIdAnchor(Integer idAnchor) {
			this.idAnchor = idAnchor;
		}
		
		public Integer getIdProfessionnalAnchor() {
			return idProfessionnalAnchor;
		}
		public void setIdProfessionnalAnchor(Integer i) {
			idProfessionnalAnchor = i;
		}
		
		public Boolean isDeleted() {
			return deleted;
		}
		public void setDeleted(Boolean deleted) {
			this.deleted = deleted;
		}
		public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
		public Integer encLabelInt;

		public Prevents() {
		}

		public Prevents(XPrevent c) {
			this.convertc(c);
		}
		public EnumSet<XEncounterLabel> getEncLabel() {
			return encLabel;
		}
		public void setEncLabel(EnumSet<XEncounterLabel> status) {
			this.encLabel = status;
		}
		public Integer getEncLabelInt() {
			return this.encLabel == null ? null : EnumWithValues.toSet(this.encLabel);
		}
		public void setEncLabelInt(Integer status) {
			if (status != null) {
				this.encLabel = EnumWithValues.fromSet(XEncounterLabel.class, status);
			} else {
				this.encLabel = EnumSet.noneOf(XEncounterLabel.class);
			}
		}
		public void removeXEncounterLabel(XEncounterLabel x) {
			this.encLabel.remove(x);
		}
		public void addXEncounterLabel(XEncounterLabel x) {
			this.encLabel.add(x);
		}

		public String title = "Examens de prévention";
		public String[] descr;
		public String[] descrTitle = { "Date", "Type", "Note", "Fait" };

		public void setDescriptionOfObject() {
			descr = new String[4];
			descr[0] = preventDateSP == null ? "" : preventDateSP;
			descr[1] = XPreventType.from(atype).toString();
			descr[2] = note;
			// "Oui" only when isDone is exactly 1. A null isDone or any other value shows "Non".
			descr[3] = Integer.valueOf(1).equals(isDone) ? "Oui" : "Non";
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

		public final Long getPreventDate() {
			return preventDate;
		}

		public final void setPreventDate(Long preventDate) {
			this.preventDate = preventDate;
		}

		public final String getPreventDateSP() {
			return preventDateSP;
		}

		public final void setPreventDateSP(String preventDateS) {
			this.preventDateSP = preventDateS;
		}

		public final Integer getAtype() {
			return atype;
		}

		/**
		 * Keeps type in step with atype. setType alone does not update atype, and x() sends type.
		 */
		public final void setAtype(Integer atype) {
			this.atype = atype;
			this.type = XPreventType.from(atype);
		}

		public final Integer getIsDone() {
			return isDone;
		}

		/**
		 * Keeps actionType in step with isDone. setActionType alone does not update isDone, and
		 * x() sends actionType.
		 */
		public final void setIsDone(Integer isDone) {
			this.isDone = isDone;
			this.actionType = XPreventActionType.from(isDone);
		}
		public XPreventType getType() {
			return type;
		}
		public void setType(XPreventType type) {
			this.type = type;
		}
		public XPreventActionType getActionType() {
			return actionType;
		}
		public void setActionType(XPreventActionType actionType) {
			this.actionType = actionType;
		}

		public void init(XPrevent x) {
			super.init(x);
			this.setId(x.getId());
			this.setIdAnchor(x.getIdAnchor());
			this.deleted = x.getIsDeleted();
			this.setIdNextModificationEntry(x.getIdNextModificationEntry());
			this.setDescriptionOfObject();
		}

		@Override
		public <T> CEditableDataObject convertc(T type) {
			final XPrevent x = XPrevent.class.cast(type);
			this.init(x);
			return this;
		}

		public XPrevent x() {
			final XPrevent res = new XPrevent();
			res.setId(this.id);
			res.setIdAnchor(this.idAnchor);
			res.setIdNextModificationEntry(this.idNextModificationEntry);
			res.setNote(this.note);
			res.setIsDeleted(this.isStatusDeleted());
			res.setActionType(this.actionType);
			res.setType(type);
			res.setEntryDate(LocalDate.fromTimeInMillisUTC(this.entryDate));
			res.setDatePrevent(LocalDate.fromTimeInMillisUTC(this.preventDate));
			res.setEncLabel(encLabel.clone());
			this.setTag();
			res.setTag(this.tag);
			res.modificationStatus.plain_set(this.modificationStatus == null ? ModificationStatus.STATUS_NEUTRAL : 
				ModificationStatus.valueOf(this.modificationStatus));
			return res;
		}
		@Override
		public XPrevent convertx() {
			return this.x();
		}
	}
}
