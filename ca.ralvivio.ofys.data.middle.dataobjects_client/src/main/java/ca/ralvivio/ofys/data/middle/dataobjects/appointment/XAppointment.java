/*
 * Appointment data object whose fields are each a Property built by newProperty: the public
 * setters change them through Property.set, while the Kryo read path loads them with plain_set
 * instead. write and read stream the scalar values in one fixed order, then the professional ids
 * and patients as a short count followed by elements, then the ad hoc patient, ad hoc app id and
 * contact-method texts, and finally hand off to the parent class, so the two methods must always
 * change together. The ad hoc patient and the contact methods are kept as JSON text and parsed
 * only when first asked for through a supplied reader, with transient flags caching the parsed
 * result until a setter replaces it. isDirty, childModified and valid fold the attached patients
 * into the appointment's own modification and validity state, and clone rebinds each Property to
 * the copy and clones each patient.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.Listenable;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.ofys.util.json.IJsonReader;
import ca.ralvivio.ofys.util.json.IJsonWriter;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Ordered by date and then start time, both descending (see compareTo), and serialized by hand
 * through KryoSerializable rather than by field reflection.
 */
public final class XAppointment extends EditableDataObject implements Comparable<XAppointment>, IPatientRelated, IVisualAppointment, IAppointment, KryoSerializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until the appointment has an id; hashCode and equals switch behaviour on whether
	 * it is set.
	 */
	public Property<Integer> id = newProperty("id", null);
	/**
	 * Start and end default to 0 rather than null, so getLength and getDuree work on a fresh
	 * object and give 0.
	 */
	public Property<Short> startTime = newProperty("startTime", Short.valueOf((short) 0));
	public Property<Short> endTime = newProperty("endTime", Short.valueOf((short) 0));
	public Property<Short> arrivedTime = newProperty("arrivedTime", null);
	public Property<Short> seenTime = newProperty("seenTime", null);
	/**
	 * Fields without an initializer here are assigned in the constructor, so they are null until
	 * the constructor body runs.
	 */
	public Property<XPatientStatus> patientStatus;
	public Property<XAppointmentStatus> status = newProperty("status", XAppointmentStatus.NORMAL, true);
	public Property<Boolean> isAnnualExam;
	public Property<String> note;
	public Property<String> statusNote;
	public Property<Boolean> autoSendReminder;
	public Property<Long> timeReminderDone;
	public Property<Short> nbHreBeforeAppt;
	public Property<Boolean> isDeleted;
	public Property<Boolean> isConfidential;
	public Property<Short> categoryType;
	public Property<Long> dateCreated;
	public Property<Long> dateEntryLast;
	public Property<String> nameUser;
	public Property<Integer> idAppointmentDate;
	public Property<LocalDate> date;
	public Property<Integer> idProfessional;
	/**
	 * Registered under the property name "professionals", and idProfessional below under
	 * "professional"; isConfidential is registered as "confidential". The names passed to
	 * newProperty do not always match the field names.
	 */
	public Property<Set<Integer>> idProfessionals;
	public Property<List<XPatient>> patients;
	public Property<Integer> typeAppointment;
	public Property<Integer> idSite;
	public Property<Integer> professionnalReferer;
	public Property<Integer> externalId;
	public Property<String> consultationReason;
	public Property<Boolean> wasProfNameHidden;
	public Property<String> notePatient;
	public Property<Integer> idService;
	public Property<String> availabilityId;
	public Property<Boolean> hasOldAvailabilityId;
	public Property<Boolean> cancelled;
	public Property<Long> cancelledDate;
	public Property<XAppointmentCancelledBy> cancelledBy;
	/**
	 * With listeners enabled the stored value is not an actual EnumSet, so callers that need one
	 * must copy it, as write does.
	 */
	public Property<EnumSet<XEncounterLabel>> encLabel;
	public Property<String> adhocPatient;
	/**
	 * Parsed form of the adhocPatient JSON. write does not stream it; getAdhocPatient fills it
	 * lazily and setAdhocPatient sets it together with the text.
	 */
	private Property<XPatient> adhocXPatient;
	private Property<String> adhocAppId;

	@Override
	public void write(Kryo kryo, Output output) {
		// Each value passes through a MiscUtil.fromX helper that turns the boxed property value
		// into the primitive the Output call takes; read applies the matching toX at the same
		// position in the stream.
		output.writeInt(MiscUtil.fromInt(id.get()));
		output.writeShort(MiscUtil.fromShort(startTime.get()));
		output.writeShort(MiscUtil.fromShort(endTime.get()));
		output.writeShort(MiscUtil.fromShort(arrivedTime.get()));
		output.writeShort(MiscUtil.fromShort(seenTime.get()));
		// Enum values are written as their getValue narrowed to one byte, and read rebuilds them
		// with XPatientStatus.from and XAppointmentStatus.from.
		output.writeByte(MiscUtil.fromIntToByte(patientStatus.get() == null ? null : patientStatus.get().getValue()));
		output.writeByte(MiscUtil.fromIntToByte(status.get() == null ? null : status.get().getValue()));
		output.writeByte(MiscUtil.fromBoolean(isAnnualExam.get()));
		output.writeString(MiscUtil.fromString(note.get()));
		output.writeString(MiscUtil.fromString(statusNote.get()));
		output.writeByte(MiscUtil.fromBoolean(autoSendReminder.get()));
		output.writeLong(MiscUtil.fromLong(timeReminderDone.get()));
		output.writeShort(MiscUtil.fromShort(nbHreBeforeAppt.get()));
		output.writeByte(MiscUtil.fromBoolean(isDeleted.get()));
		output.writeByte(MiscUtil.fromBoolean(isConfidential.get()));
		output.writeShort(MiscUtil.fromShort(categoryType.get()));
		output.writeLong(MiscUtil.fromLong(dateCreated.get()));
		output.writeLong(MiscUtil.fromLong(dateEntryLast.get()));
		output.writeString(MiscUtil.fromString(nameUser.get()));
		output.writeInt(MiscUtil.fromInt(idAppointmentDate.get()));
		// The LocalDate is streamed as a single int through fromLocalDate, and toLocalDate in read
		// converts it back.
		output.writeInt(MiscUtil.fromLocalDate(date.get()));
		output.writeInt(MiscUtil.fromInt(idProfessional.get()));
		output.writeInt(MiscUtil.fromInt(typeAppointment.get()));
		output.writeInt(MiscUtil.fromInt(idSite.get()));
		output.writeInt(MiscUtil.fromInt(professionnalReferer.get()));
		output.writeInt(MiscUtil.fromInt(externalId.get()));
		output.writeString(MiscUtil.fromString(consultationReason.get()));
		output.writeByte(MiscUtil.fromBoolean(cancelled.get()));
		output.writeLong(MiscUtil.fromLong(cancelledDate.get()));
		// Unlike the two status enums, cancelledBy takes a full int, and read decodes it with
		// EnumWithValues.from.
		output.writeInt(MiscUtil.fromInt(cancelledBy.get() == null ? null : cancelledBy.get().getValue()));
		output.writeString(MiscUtil.fromString(availabilityId.get()));
		output.writeByte(MiscUtil.fromBoolean(hasOldAvailabilityId.get()));
		output.writeInt(MiscUtil.fromInt(idService.get()));
		output.writeByte(MiscUtil.fromBoolean(wasProfNameHidden.get()));
		output.writeString(MiscUtil.fromString(notePatient.get()));
		// With listeners enabled the label set is held wrapped, not as an EnumSet, so its labels
		// are copied into one.
		final EnumSet<XEncounterLabel> labels = EnumSet.noneOf(XEncounterLabel.class);
		// A null label set writes the same value as an empty one, because the empty EnumSet above
		// is used either way.
		if (encLabel.get() != null) {
			for (final Object label : (Collection<?>) encLabel.get()) {
				labels.add((XEncounterLabel) label);
			}
		}
		// EnumWithValues.toSet turns the whole label set into one Integer, which read turns back
		// into labels with fromSet.
		output.writeInt(MiscUtil.fromInt(EnumWithValues.toSet(labels)));

		// idProfessionals must hold a non-null set here. The constructor provides an empty one,
		// and read adds to it.
		short NP = (short) idProfessionals.get().size();
		output.writeShort(NP);
		if (NP > 0) {
			// A set has no index, so it is copied into a list first. The order written is that
			// set's iteration order.
			List<Integer> lst = new ArrayList<>(idProfessionals.get());
			for (short i = 0; i < NP; i++) {
				output.writeInt(MiscUtil.fromInt(lst.get(i)));
			}
		}
		short NB = (short) patients.get().size();
		output.writeShort(NB);
		if (NB > 0) {
			List<XPatient> lst = new ArrayList<>(patients.get());
			for (short i = 0; i < NB; i++) {
				// writeObject stores no class tag, which is why read must call readObject with
				// XPatient.class for each entry.
				kryo.writeObject(output, lst.get(i));
			}
		}
		// Only the JSON texts are streamed; the parsed ad hoc patient and the parsed
		// contact-method list are rebuilt from them on demand. contactMethods is written as is,
		// without a MiscUtil helper.
		output.writeString(MiscUtil.fromString(adhocPatient.get()));
		output.writeString(MiscUtil.fromString(adhocAppId.get()));
		output.writeString(contactMethods);
		// The parent's state goes last in write and last in read, so both sides stay aligned after
		// this class's fields.
		super.write(kryo, output);
	}

	@Override
	public void read(Kryo kryo, Input input) {
		// Reads the fields back in exactly the order write produced them. Reordering, adding or
		// removing a field on one side only shifts every later value in the stream.
		id.plain_set(MiscUtil.toInt(input.readInt()));
		startTime.plain_set(MiscUtil.toShort(input.readShort()));
		endTime.plain_set(MiscUtil.toShort(input.readShort()));
		arrivedTime.plain_set(MiscUtil.toShort(input.readShort()));
		seenTime.plain_set(MiscUtil.toShort(input.readShort()));
		patientStatus.plain_set(XPatientStatus.from(MiscUtil.toInt(input.readByte())));
		status.plain_set(XAppointmentStatus.from(MiscUtil.toInt(input.readByte())));
		isAnnualExam.plain_set(MiscUtil.toBoolean(input.readByte()));
		note.plain_set(MiscUtil.toString(input.readString()));
		statusNote.plain_set(MiscUtil.toString(input.readString()));
		autoSendReminder.plain_set(MiscUtil.toBoolean(input.readByte()));
		timeReminderDone.plain_set(MiscUtil.toLong(input.readLong()));
		nbHreBeforeAppt.plain_set(MiscUtil.toShort(input.readShort()));
		isDeleted.plain_set(MiscUtil.toBoolean(input.readByte()));
		isConfidential.plain_set(MiscUtil.toBoolean(input.readByte()));
		categoryType.plain_set(MiscUtil.toShort(input.readShort()));
		dateCreated.plain_set(MiscUtil.toLong(input.readLong()));
		dateEntryLast.plain_set(MiscUtil.toLong(input.readLong()));
		nameUser.plain_set(MiscUtil.toString(input.readString()));
		idAppointmentDate.plain_set(MiscUtil.toInt(input.readInt()));
		date.plain_set(MiscUtil.toLocalDate(input.readInt()));
		idProfessional.plain_set(MiscUtil.toInt(input.readInt()));
		typeAppointment.plain_set(MiscUtil.toInt(input.readInt()));
		idSite.plain_set(MiscUtil.toInt(input.readInt()));
		professionnalReferer.plain_set(MiscUtil.toInt(input.readInt()));
		externalId.plain_set(MiscUtil.toInt(input.readInt()));
		consultationReason.plain_set(MiscUtil.toString(input.readString()));
		cancelled.plain_set(MiscUtil.toBoolean(input.readByte()));
		cancelledDate.plain_set(MiscUtil.toLong(input.readLong()));
		cancelledBy.plain_set(EnumWithValues.from(XAppointmentCancelledBy.class, MiscUtil.toInt(input.readInt())));
		availabilityId.plain_set(MiscUtil.toString(input.readString()));
		hasOldAvailabilityId.plain_set(MiscUtil.toBoolean(input.readByte()));
		idService.plain_set(MiscUtil.toInt(input.readInt()));
		wasProfNameHidden.plain_set(MiscUtil.toBoolean(input.readByte()));
		notePatient.plain_set(MiscUtil.toString(input.readString()));
		// Replaces the label set with a new one built by fromSet, instead of editing the set
		// already held.
		encLabel.plain_set(EnumWithValues.fromSet(XEncounterLabel.class, MiscUtil.toInt(input.readInt())));

		// The ids are added to the set already held rather than replacing it, so on a newly built
		// object they land in the constructor's empty set, and duplicate ids collapse.
		short NP = input.readShort();
		if (NP > 0) {
			for (byte i = 0; i < NP; i++) {
				idProfessionals.get().add(input.readInt());
			}
		}
		short NB = input.readShort();
		if (NB > 0) {
			for (byte i = 0; i < NB; i++) {
				// A null result from readObject is skipped, so the list can end up shorter than
				// the count that was read.
				XPatient xp = kryo.readObject(input, XPatient.class);
				if (xp != null)
					patients.get().add(xp);
			}
		}
		adhocPatient.plain_set(MiscUtil.toString(input.readString()));
		adhocAppId.plain_set(MiscUtil.toString(input.readString()));
		// The parsed flags are not touched here. On a fresh instance they are false, so the first
		// getAdhocPatient or getContactMethodsList call parses the freshly read text.
		contactMethods = input.readString();
		super.read(kryo, input);
	}

	public EnumSet<XEncounterLabel> getEncLabel() {
		return encLabel.get();
	}

	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		// setUpdated is called after set so the appointment itself is marked changed whenever its
		// labels are replaced.
		encLabel.set(status);
		setUpdated();
	}

	public void removeXEncounterLabel(XEncounterLabel x) {
		// This edits the held set in place, which does not go through Property.set, so setUpdated
		// is what records the change. This applies to addXEncounterLabel as well.
		encLabel.get().remove(x);
		setUpdated();
	}

	public void addXEncounterLabel(XEncounterLabel x) {
		encLabel.get().add(x);
		setUpdated();
	}

	/**
	 * True once adhocXPatient reflects the current adhocPatient text. It is transient, so Java
	 * serialization does not carry it, and clone copies it over.
	 */
	private transient boolean parsedAdhocPatient;
	/**
	 * Plain field, not a Property, so assigning it marks nothing as modified. write streams it
	 * directly.
	 */
	private String contactMethods;
	/**
	 * Cache of contactMethods parsed as a list. It is valid only while parsedContactMethods is
	 * true, and setContactMethods clears both.
	 */
	private transient List<XAppointmentContactMethod> contactMethodsList;
	private transient boolean parsedContactMethods;

	public XAppointment() {
		// The third newProperty argument is passed as true for some properties and false for
		// others, and omitted for the rest. Keep the same choice when adding a property like an
		// existing one.
		patientStatus = newProperty("patientStatus", XPatientStatus.NONE, true);
		isAnnualExam = newProperty("isAnnualExam", Boolean.FALSE);
		note = newProperty("note", "");
		statusNote = newProperty("statusNote", "");
		autoSendReminder = newProperty("autoSendReminder", Boolean.FALSE);
		nbHreBeforeAppt = newProperty("nbHreBeforeAppt", null, false);
		timeReminderDone = newProperty("timeReminderDone", null);
		isDeleted = newProperty("isDeleted", Boolean.FALSE);
		typeAppointment = newProperty("typeAppointment", null);
		idService = newProperty("idService", null);
		// patients and idProfessionals start as empty, non-null collections. write, read and
		// childModified depend on these instances existing.
		List<XPatient> set = new ArrayList<>(1);
		patients = newProperty("patients", set, true);
		adhocPatient = newProperty("adhocPatient", null);
		adhocXPatient = newProperty("adhocXPatient", null, true);
		adhocAppId = newProperty("adhocAppId", null);
		idSite = newProperty("idSite", null, false);
		date = newProperty("date", null, false);
		idAppointmentDate = newProperty("idAppointmentDate", null, false);
		Set<Integer> initialValue = new HashSet<Integer>(1);
		idProfessionals = newProperty("professionals", initialValue, true);
		idProfessional = newProperty("professional", null, false);
		professionnalReferer = newProperty("professionnalReferer", null);
		isConfidential = newProperty("confidential", null);
		categoryType = newProperty("categoryType", null);
		// dateCreated takes the construction time as its default, so an object built by Kryo
		// before read is called still holds that time until read overwrites it.
		dateCreated = newProperty("dateCreated", DateUtil.nowUTC(), false);
		dateEntryLast = newProperty("dateEntryLast", null, true);
		nameUser = newProperty("nameUser", "");
		externalId = newProperty("externalId", null);
		wasProfNameHidden = newProperty("wasProfNameHidden", Boolean.FALSE);
		notePatient = newProperty("notePatient", null);
		encLabel = newProperty("encLabel", EnumSet.noneOf(XEncounterLabel.class));
		availabilityId = newProperty("availabilityId", null);
		hasOldAvailabilityId = newProperty("hasOldAvailabilityId", null);
		cancelled = newProperty("cancelled", null);
		cancelledDate = newProperty("cancelledDate", null);
		cancelledBy = newProperty("cancelledBy", null);
		consultationReason = newProperty("consultationReason", null);
	}

	@Override
	protected void childModified(Object object) {
		// Compares by identity, so only notices from the exact collection or patient instances
		// held in these properties mark this appointment updated. Any other object goes to the
		// parent.
		if (object == patients.get() || object == idProfessionals.get() || object == adhocXPatient.get()) {
			this.setUpdated();
		} else {
			super.childModified(object);
		}
	}

	@Override
	@Deprecated
	public void initialize() {
	}

	/**
	 * Etat obtenue par
	 * (ModificationStatus.STATUS_UPDATED,STATUS_NEW_UPDATED,STATUS_NEW,STATUS_DELETED)
	 *
	 */
	@Override
	public boolean isDirty() {
		boolean patientDirty = false;
		if (getPatients() != null)
			for (XPatient p : getPatients()) {
				// ORs each patient's own isDirty. If any one patient reports dirty, the result is
				// true whatever the appointment's own status is.
				patientDirty = (patientDirty || p.isDirty());
			}
		// The ad hoc patient is asked only when no listed patient is dirty, because it could not
		// change the result otherwise.
		if (patientDirty == false && this.adhocXPatient.get() != null) {
			patientDirty = this.adhocXPatient.get().isDirty();
		}
		// Calling isDirty can change state: when the children-updated flag is set and no patient
		// is dirty, the modification status is reset to neutral before the parent is asked.
		if (this.isChildrenUpdated() && !patientDirty) {
			this.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
		}
		boolean dirty = super.isDirty() || patientDirty;
		return dirty;
	}

	@Override
	public Integer getId() {
		return id.get();
	}

	@Override
	public void setId(Integer id) {
		this.id.set(id);
	}

	@Override
	public Short getStartTime() {
		return startTime.get();
	}

	public void setStartTime(Short startTime) {
		this.startTime.set(startTime);
	}

	@Override
	public Short getEndTime() {
		return endTime.get();
	}

	public void setEndTime(Short endTime) {
		this.endTime.set(endTime);
	}

	@Override
	public Short getSeenTime() {
		return seenTime.get();
	}

	public void setSeenTime(Short seenTime) {
		this.seenTime.set(seenTime);
	}

	@Override
	public Short getArrivedTime() {
		return arrivedTime.get();
	}

	public void setArrivedTime(Short arrivedTime) {
		this.arrivedTime.set(arrivedTime);
	}

	@Override
	public XAppointmentStatus getStatus() {
		return status.get();
	}

	public void setStatus(XAppointmentStatus status) {
		this.status.set(status);
	}

	@Override
	public XPatientStatus getPatientStatus() {
		return patientStatus.get();
	}

	public void setPatientStatus(XPatientStatus status) {
		patientStatus.set(status);
	}

	@Override
	public Boolean getIsAnnualExam() {
		return this.isAnnualExam.get();
	}

	public void setIsAnnualExam(Boolean isAnnualExam) {
		this.isAnnualExam.set(isAnnualExam);
	}

	@Override
	public String getNote() {
		return note.get();
	}

	public void setNote(String note) {
		this.note.set(note);
	}

	@Override
	public String getStatusNote() {
		return statusNote.get();
	}

	public void setStatusNote(String note) {
		this.statusNote.set(note);
	}

	/**
	 * @return the autoSendReminder
	 */
	@Override
	public final Boolean getAutoSendReminder() {
		return this.autoSendReminder.get();
	}

	/**
	 * @param autoSendReminder the autoSendReminder to set
	 */
	public final void setAutoSendReminder(Boolean autoSendReminder) {
		this.autoSendReminder.set(autoSendReminder);
	}

	/**
	 * @return the timeReminderDone
	 */
	@Override
	public final Long getTimeReminderDone() {
		return this.timeReminderDone.get();
	}

	/**
	 * @param timeReminderDone the timeReminderDone to set
	 */
	public final void setTimeReminderDone(Long timeReminderDone) {
		this.timeReminderDone.set(timeReminderDone);
	}

	/**
	 * @return the nbHreBeforeAppt
	 */
	@Override
	public final Short getNbHreBeforeAppt() {
		return this.nbHreBeforeAppt.get();
	}

	/**
	 * @param nbHreBeforeAppt the nbHreBeforeAppt to set
	 */
	public final void setNbHreBeforeAppt(Short nbHreBeforeAppt) {
		this.nbHreBeforeAppt.set(nbHreBeforeAppt);
	}

	@Override
	public Boolean getIsDeleted() {
		return this.isDeleted.get();
	}

	public void setIsDeleted(Boolean isDeleted) {
		// A new appointment being deleted is set with STATUS_DELETED explicitly. When the object
		// is new, the argument must be non-null, because booleanValue is called on it.
		if (isNewOrNewUpdated() && isDeleted.booleanValue()) {
			this.isDeleted.set(isDeleted, ModificationStatus.STATUS_DELETED);
		} else {
			this.isDeleted.set(isDeleted);
		}
	}

	@Override
	public XPatient getPatient() {
		// Returns the patient only when the list holds exactly one. With zero or two or more
		// patients the result is null.
		if ((patients.get() != null && patients.get().size() != 1))
			return null;
		return patients.get().iterator().next();
	}

	@Override
	public Integer getTypeAppointment() {
		return this.typeAppointment.get();
	}

	public void setTypeAppointment(Integer type) {
		this.typeAppointment.set(type);
	}

	@Override
	public Integer getIdService() {
		return this.idService.get();
	}

	public void setIdService(Integer type) {
		this.idService.set(type);
	}

	@Override
	public LocalDate getDate() {
		return date.get();
	}

	public void setDate(LocalDate date) {
		this.date.set(date);
	}

	@Override
	public Integer getIdAppointmentDate() {
		return idAppointmentDate.get();
	}

	public void setIdAppointmentDate(Integer id) {
		this.idAppointmentDate.set(id);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (this == obj) {
			equals = true;
		} else if (obj instanceof XAppointment) {
			// Two appointments count as equal when their hash codes match. With ids set, that
			// means two instances with id 42 are both equal through "XAppointment42".hashCode().
			equals = this.hashCode() == obj.hashCode();
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Prefixing the class name keeps this hash apart from a bare Integer hash of the same
			// id.
			hashCode = ("XAppointment" + this.getId()).hashCode();
		}
		return hashCode;
	}

	@Override
	public String getDateTimeDuree() {
		// Formats the date with the user's date-format preference, then appends the start time and
		// the duration text from getDuree.
		String dateText = LocalDateFormat.format(getDate(), FormatDateProvider.getFormatDate().toString());
		return dateText + " " + getStartTimeInString() + getDuree();
	}

	@Override
	public String getStartTimeInString() {
		return getTimeInString(getStartTime() == null ? null : Integer.valueOf(getStartTime().intValue()));
	}

	private String getTimeInString(Integer i) {
		if (i == null) {
			// A missing time is shown as this placeholder rather than raising an error.
			return "??:??";
		}
		return DateUtil.convertTimeToString(i, ':');
	}

	@Override
	public String getDuree() {
		// Both times must be non-null here, unlike getLength. With start 540 and end 570 this
		// yields " (30M) ".
		return " (" + (String.valueOf(getEndTime().intValue() - getStartTime().intValue())) + "M) ";
	}

	@Override
	public Integer getLength() {
		if (getStartTime() != null && getEndTime() != null) {
			// Returns end minus start, for example 600 - 540 = 60, and null when either time is
			// missing.
			return getEndTime().shortValue() - getStartTime().shortValue();
		}
		return null;
	}

	@Override
	public Integer getSite() {
		return idSite.get();
	}

	public void setSite(Integer site) {
		idSite.set(site);
	}

	@Override
	public String toString() {
		return "XAppointment " + id + ", " + modificationStatus + ", " + tag + ", " + version + "]";
	}

	@Override
	public XAppointment clone() {
		// super.clone copies the field references, so each Property is rebound to the copy through
		// clonePropertyTo. Without that, the copy and the original would share Property objects.
		XAppointment c = (XAppointment) super.clone();
		c.id = clonePropertyTo(c, this.id);
		c.startTime = clonePropertyTo(c, this.startTime);
		c.endTime = clonePropertyTo(c, this.endTime);
		c.arrivedTime = clonePropertyTo(c, this.arrivedTime);
		c.seenTime = clonePropertyTo(c, this.seenTime);
		c.patientStatus = clonePropertyTo(c, this.patientStatus);
		c.status = clonePropertyTo(c, this.status);
		c.isAnnualExam = clonePropertyTo(c, this.isAnnualExam);
		c.note = clonePropertyTo(c, this.note);
		c.statusNote = clonePropertyTo(c, this.statusNote);
		c.autoSendReminder = clonePropertyTo(c, this.autoSendReminder);
		c.timeReminderDone = clonePropertyTo(c, this.timeReminderDone);
		c.nbHreBeforeAppt = clonePropertyTo(c, this.nbHreBeforeAppt);
		c.isDeleted = clonePropertyTo(c, this.isDeleted);
		c.isConfidential = clonePropertyTo(c, this.isConfidential);
		c.categoryType = clonePropertyTo(c, this.categoryType);
		c.dateCreated = clonePropertyTo(c, this.dateCreated);
		c.dateEntryLast = clonePropertyTo(c, this.dateEntryLast);
		c.nameUser = clonePropertyTo(c, this.nameUser);
		c.idAppointmentDate = clonePropertyTo(c, this.idAppointmentDate);

		c.date = clonePropertyTo(c, this.date);
		c.idProfessional = clonePropertyTo(c, this.idProfessional);
		c.idProfessionals = clonePropertyTo(c, this.idProfessionals);

		c.patients = clonePropertyTo(c, this.patients);
		c.adhocPatient = clonePropertyTo(c, this.adhocPatient);
		c.adhocXPatient = clonePropertyTo(c, this.adhocXPatient);
		c.adhocAppId = clonePropertyTo(c, this.adhocAppId);
		// Copied so the clone does not parse the ad hoc patient text again when the original
		// already has.
		c.parsedAdhocPatient = this.parsedAdhocPatient;
		if (c.patients != null) {
			if (c.patients.get() instanceof Listenable) {
				Listenable listenable = (Listenable) c.patients.get();
				boolean enabled = listenable.isListenerEnabled();
				// Listeners are switched off while list slots are replaced, so the swaps raise no
				// modification notices, and the earlier setting is restored afterwards.
				listenable.setListenerEnabled(false);
				List<XPatient> list = c.patients.get();
				for (int i = 0; i < list.size(); i++) {
					// Each slot is replaced with a clone, so the copy's patients can be edited
					// without touching the original's.
					list.set(i, list.get(i).clone());
				}
				listenable.setListenerEnabled(enabled);
			} else {
				List<XPatient> list = c.patients.get();
				for (int i = 0; i < list.size(); i++) {
					list.set(i, list.get(i).clone());
				}
			}
		}

		c.typeAppointment = clonePropertyTo(c, this.typeAppointment);
		c.idService = clonePropertyTo(c, this.idService);
		c.idSite = clonePropertyTo(c, this.idSite);
		c.professionnalReferer = clonePropertyTo(c, this.professionnalReferer);
		c.externalId = clonePropertyTo(c, this.externalId);
		c.wasProfNameHidden = clonePropertyTo(c, this.wasProfNameHidden);
		c.notePatient = clonePropertyTo(c, this.notePatient);
		c.encLabel = clonePropertyTo(c, this.encLabel);
		c.consultationReason = clonePropertyTo(c, this.consultationReason);
		c.cancelled = clonePropertyTo(c, this.cancelled);
		c.cancelledDate = clonePropertyTo(c, this.cancelledDate);
		c.cancelledBy = clonePropertyTo(c, this.cancelledBy);
		c.availabilityId = clonePropertyTo(c, this.availabilityId);
		c.hasOldAvailabilityId = clonePropertyTo(c, this.hasOldAvailabilityId);
		return c;
	}

	/**
	 * Default comparator : descending date, then descending time
	 */
	@Override
	public int compareTo(XAppointment o) {
		// Compares o to this rather than this to o, which reverses the order. Both dates must be
		// non-null.
		int i = o.getDate().compareTo(this.getDate());
		if (i == 0) {
			if (getStartTime() != null && o.getStartTime() != null) {
				// For the same date, start 600 against start 540 gives a negative result, so the
				// later start sorts first.
				return o.getStartTime().compareTo(this.getStartTime());
			}
			// if only one has a time, it comes first
			if (getStartTime() != null) {
				// When only this appointment has a start time it sorts first. When neither has
				// one, i is 0 and the two rank equal.
				return -1;
			}
			if (o.getStartTime() != null) {
				return 1;
			}
		}
		return i;
	}

	@Override
	public MessageLink getMessageLink() {
		return null;
	}

	public void setProfessionnalReferer(Property<Integer> professionnalReferer) {
		// Replaces the Property object itself rather than its value, so later calls work on the
		// supplied Property.
		this.professionnalReferer = professionnalReferer;
	}

	public void setProfessionnalReferer(Integer professionnalReferer) {
		this.professionnalReferer.set(professionnalReferer);
	}

	@Override
	public Integer getProfessionnalReferer() {
		return professionnalReferer.get();
	}

	@Override
	public Set<Integer> getIdProfessionals() {
		return idProfessionals.get();
	}

	/**
	 * New professional set
	 */
	public void setIdProfessionals(Set<Integer> idProfessionals) {
		this.idProfessionals.set(idProfessionals);
	}

	@Override
	public Integer getIdProfessional() {
		return idProfessional.get();
	}

	public void setIdProfessional(Integer idProfessional) {
		this.idProfessional.set(idProfessional);
	}

	@Override
	public List<XPatient> getPatients() {
		return patients.get();
	}

	public void setIsConfidential(Boolean b) {
		this.isConfidential.set(b);
	}

	@Override
	public Boolean getIsConfidential() {
		return isConfidential.get();
	}

	/**
	 * @return the categoryType
	 */
	public final Short getCategoryType() {
		return this.categoryType.get();
	}

	/**
	 * @param categoryType the categoryType to set
	 */
	public final void setCategoryType(Short categoryType) {
		this.categoryType.set(categoryType);
	}

	@Override
	public Long getDateCreated() {
		return dateCreated.get();
	}

	public void setDateCreated(Long d) {
		dateCreated.set(d);
	}

	@Override
	public Long getDateEntryLast() {
		return dateEntryLast.get();
	}

	public void setDateEntryLast(Long d) {
		dateEntryLast.set(d);
	}

	@Override
	public String getNameUser() {
		return nameUser.get();
	}

	public void setNameUser(String s) {
		nameUser.set(s);
	}

	public Integer getExternalId() {
		return externalId.get();
	}

	public void setExternalId(Integer extId) {
		externalId.set(extId);
	}

	@Override
	public String getConsultationReason() {
		return consultationReason.get();
	}

	public void setConsultationReason(String v) {
		this.consultationReason.set(v);
	}

	@Override
	public Boolean getWasProfNameHidden() {
		return wasProfNameHidden.get();
	}

	public void setWasProfNameHidden(Boolean s) {
		wasProfNameHidden.set(s);
	}

	@Override
	public String getNotePatient() {
		return notePatient.get();
	}

	public void setNotePatient(String b) {
		this.notePatient.set(b);

	}

	@Override
	public String getAvailabilityId() {
		return this.availabilityId.get();
	}

	public void setAvailabilityId(String hubAvailabilityId) {
		this.availabilityId.set(hubAvailabilityId);
	}

	public Boolean getHasOldAvailabilityId() {
		return this.hasOldAvailabilityId.get();
	}

	@Override
	public Boolean getCancelled() {
		return this.cancelled.get();
	}

	public void setCancelled(Boolean cancelled) {
		this.cancelled.set(cancelled);
	}

	@Override
	public XAppointmentCancelledBy getCancelledBy() {
		return this.cancelledBy.get();
	}

	public void setCancelledBy(XAppointmentCancelledBy cancelledBy) {
		this.cancelledBy.set(cancelledBy);
	}

	@Override
	public Long getCancelledDate() {
		return this.cancelledDate.get();
	}

	public void setCancelledDate(Long cancelledDate) {
		this.cancelledDate.set(cancelledDate);
	}

	/**
	 * @param reader reader
	 */
	@Override
	public XPatient getAdhocPatient(final IJsonReader reader) {
		if (reader == null) {
			// The reader is checked first, even when a cached value would be returned.
			throw new NullPointerException("reader");
		}
		if (this.parsedAdhocPatient) {
			return this.adhocXPatient.get();
		}
		if (this.adhocXPatient != null) {
			// The JSON text is parsed into an XPatient and stored with plain_set2. The flag then
			// makes later calls return this result without parsing again.
			this.adhocXPatient.plain_set2(reader.fromJson(this.adhocPatient.get(), XPatient.class));
			this.parsedAdhocPatient = true;
			return this.adhocXPatient.get();
		}
		return null;
	}

	public String getAdhocPatient() {
		return this.adhocPatient.get();
	}

	public void setAdhocPatient(final IJsonWriter writer, final XPatient value) {
		if (writer == null) {
			throw new NullPointerException("writer");
		}
		// Sets the object and its JSON text together so the two stay consistent. A null writer
		// throws before anything is changed.
		this.parsedAdhocPatient = true;
		this.adhocXPatient.set(value);
		this.adhocPatient.set(writer.toJson(value));
	}

	public String getAdhocAppId() {
		return this.adhocAppId.get();
	}

	public void setAdhocAppId(final String x) {
		this.adhocAppId.set(x);
	}

	public void setContactMethods(final String jsonContactMethods) {
		this.contactMethods = jsonContactMethods;
		// Clearing the cache forces the next getContactMethodsList call to parse the new text.
		this.contactMethodsList = null;
		this.parsedContactMethods = false;
	}

	public String getContactMethods() {
		return this.contactMethods;
	}

	public void setContactMethodsList(IJsonWriter writer, List<XAppointmentContactMethod> list) {
		if (writer == null) {
			throw new NullPointerException("writer");
		}
		this.parsedContactMethods = true;
		// Keeps the caller's list reference and its JSON. Changing that list later does not update
		// contactMethods until this is called again.
		this.contactMethodsList = list;
		this.contactMethods = writer.toJson(list);
	}

	/**
	 * @param reader reader
	 */
	@Override
	public List<XAppointmentContactMethod> getContactMethodsList(IJsonReader reader) {
		if (reader == null) {
			throw new NullPointerException("reader");
		}
		if (this.parsedContactMethods) {
			return this.contactMethodsList;
		}
		// The anonymous TypeToken subclass keeps the List<XAppointmentContactMethod> element type
		// at run time, so the reader can build typed elements.
		this.contactMethodsList = reader.fromJsonList(this.contactMethods,
				new TypeToken<List<XAppointmentContactMethod>>(XAppointmentContactMethod.class) {
				});
		this.parsedContactMethods = true;
		return this.contactMethodsList;
	}

	@Override
	public IStatus valid() {
		final MultiStatus status = new MultiStatus();
		// Starts from the parent's checks, then adds one error status per failed patient rule.
		status.add(super.valid());
		if (getPatients() != null && !getPatients().isEmpty()) {
			for (final XPatient x : getPatients()) {
				// Each patient is checked on its own, so a patient missing both a name field and
				// any contact entry adds two errors.
				if (StringUtils.isBlank(x.getLastName()) || StringUtils.isBlank(x.getFirstName())
						|| StringUtils.isBlank(x.getGender()) || x.getBirthDate() == null) {
					status.add(new Status(IStatus.Severity.ERROR,
							"Un patient doit avoir un nom, une DDN et un sexe / A patient needs a name, a DOB and a sex."));
				}
				// An absent or empty contact list reports the same text as the name, date-of-birth
				// and sex check above.
				if (x.lstContactInformation == null || x.lstContactInformation.isEmpty()) {
					status.add(new Status(IStatus.Severity.ERROR,
							"Un patient doit avoir un nom, une DDN et un sexe / A patient needs a name, a DOB and a sex."));
				} else if ((x.getContactInformation1() == null
						|| StringUtils.isBlank(x.getContactInformation1().getContact()))
						&& (x.getContactInformation2() == null
								|| StringUtils.isBlank(x.getContactInformation2().getContact()))
						&& (x.getContactInformationCellAutre() == null
								|| StringUtils.isBlank(x.getContactInformationCellAutre().getContact()))
						&& (x.getContactInformationCellPrinc() == null
								|| StringUtils.isBlank(x.getContactInformationCellPrinc().getContact()))) {
					status.add(new Status(IStatus.Severity.ERROR,
							"Un patient doit avoir un moyen de communication / A patient needs at least one contact info."));
				}
			}
		} else {
			// A null or empty patient list is reported as a single error.
			status.add(new Status(IStatus.Severity.ERROR, "Un RV doit avoir un patient / An appointment needs a patient."));
		}
		return status;
	}

}
