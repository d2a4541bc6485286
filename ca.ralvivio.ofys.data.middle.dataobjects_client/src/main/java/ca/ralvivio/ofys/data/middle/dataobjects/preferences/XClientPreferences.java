/*
 * Holds one client preference record as an editable data object: scheduling hours, prescription
 * header and footer text, color arrays for the calendar and for appointment and patient states,
 * password and session policy, date and currency formats, and feature switches. Data reaches the
 * wire through write() and comes back through read(), which must consume the same slots in the
 * same order and end with the superclass's own state. Most setters call setUpdated so the
 * inherited update state follows edits, and isDirty() also consults the two appointment lists.
 * valid() gathers the parent check, the lists' pre-validation and the uniqueness checks into one
 * MultiStatus. clone() gives the copy fresh color arrays and deep-cloned appointment lists.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XConsultationReason;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Kryo calls write() and read() directly instead of reflecting over fields, so the wire layout is
 * whatever those two methods encode. Any field added here must be placed at the same position in
 * both methods.
 */
public class XClientPreferences extends EditableDataObject implements KryoSerializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The message text is looked up once, when the class loads, and is reported when two active
	 * appointment types share the same code.
	 */
	private static final String VALID_DUPLICATE_CODES = Messages.getString("LE_CODE_DOIT_ETRE_UNIQUE"); //$NON-NLS-1$

	/**
	 * One message serves both color checks in valid(): clashes among period types and clashes
	 * among appointment types.
	 */
	private static final String VALID_DUPLICATE_COLORS = Messages.getString("LA_COULEUR_DOIT_ETRE_UNIQUE"); //$NON-NLS-1$
	/**
	 * write() unboxes the id with writeInt(id, true), so a record must have an id before it is
	 * serialized. equals() and hashCode() switch behaviour on whether it is null.
	 */
	public Integer id;
	public XBaseUser messageUser;
	public Integer lotByProfessionnal;
	public Integer errorLogCounter;
	public Integer appointmentBaseTime;
	public Integer appointmentStartHour;
	public Integer appointmentEndHour;

	public String headerPrescription;
	public String footerPrescription;
	public String headerPrescriptionLineTwo;
	public String defaultRegionalCode;
	public Integer patientRecordNumberLength;
	public Integer patientRecordNumberAuto;
	public Integer isDieseTempNumber;
	public Integer returnListLength;
	public XBaseProfessionnal onCallProfessionnal;
	public XPrescriptionPrintFormat defaultPrescriptionPrintFormat;
	/**
	 * Each color field is an int array that crosses the wire as a single int through
	 * MiscUtil.fromIntArr and comes back through MiscUtil.toIntArr. A setter stores the caller's
	 * array itself, so later edits to that array show through here.
	 */
	public int[] colorCalendarSchedule;
	public int[] colorCalendarBackground;
	public int[] colorDayHours;
	public int[] colorDayBackground;
	/**
	 * These three status colors start with three-component defaults, so they have a value before
	 * any read(). read() replaces them with whatever the stream decodes.
	 */
	public int[] colorAppointmentStatusSaving = new int[] { 0, 255, 255 };
	public int[] colorAppointmentStatusError = new int[] { 255, 0, 0 };
	public int[] colorAppointmentStatusNormal = new int[] { 100, 100, 255 };
	public int[] colorAppointmentStateNormal;
	public int[] colorAppointmentStateMessage;
	public int[] colorAppointmentStateConfirmed;
	public int[] colorAppointmentStateConfirmEnvoi;
	public int[] colorAppointmentStateConfirmRecue;
	public int[] colorAppointmentStateCancelRecue;
	public int[] colorAppointmentStateMoved;
	public int[] colorAppointmentStateNoAnswer;
	public int[] colorAppointmentStateWantAppointmentAhead;
	public int[] colorAppointmentStateLineBusy;
	public int[] colorAppointmentStateVoicemail;
	public int[] colorAppointmentStateNoService;

	public int[] colorPatientStateNone;
	public int[] colorPatientStateArrived;
	public int[] colorPatientStateSeen;
	public int[] colorPatientStateCancelled;
	public int[] colorPatientStateNotCame;
	public int[] colorPatientStatePlaced;
	public int[] colorPatientStateSeenInf;
	public int[] colorPatientStateSeenRes;
	public int[] colorPatientStateTrie;
	public int[] colorPatientStateAttenteRev;

	public boolean isMultiplePatientWindows;

	/**
	 * A null list and an empty list serialize the same way, as count 0, so after read() both
	 * appointment lists are non-null, possibly empty, lists.
	 */
	public EditableDataObjectList<XAppointmentPeriodType> appointmentPeriodTypes;
	public EditableDataObjectList<XAppointmentType> appointmentTypes;

	public String passwordRegexp;
	public Integer numberOldPasswords;
	public Integer numberReusePasswords;
	public Integer numberOfPasswordErrorBeforeLock;
	public Integer mustChangePasswordDelay;
	public Integer passwordChangeFrequency;
	public Integer userExpirationWeeks;

	/**
	 * The pattern needs at least one digit, one lowercase ASCII letter, one uppercase ASCII letter
	 * and one character from the bracketed set, with a total length of 12 to 40. Being static, it
	 * is shared by all instances, and read() reassigns it from the stream, so deserializing any
	 * record changes it for every record.
	 */
	public static String passwordRegexpGu = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#&()–[{}]:;',?/*~$^+=<>]).{12,40}$";
	/**
	 * These static counts are shared defaults. Unlike the pattern above, write() and read() do not
	 * carry them.
	 */
	public static Integer numberOldPasswordsGu = 20;
	public static Integer numberReusePasswordsGu = 1;
	public static Integer numberOfPasswordErrorBeforeLockGu = 3;

	/**
	 * write() sends the JVM default zone's ID when this is null, so a round trip never yields a
	 * null zone.
	 */
	public TimeZone timeZone;
	public boolean isDsqEnabled;

	public Integer inactionTimer;
	public Integer adminRoleSessionTimeout;
	public Integer secretaryRoleSessionTimeout;
	public Integer healthcareProviderRoleSessionTimeout;
	public Integer medicalSecretaryRoleSessionTimeout;
	public boolean forceAutologOnDomains;

	/**
	 * write() and clone() both call getValue() on formatDate and deviseSymbol, so both must be set
	 * before either call.
	 */
	public XFormatDate formatDate;
	public XDeviseSymbol deviseSymbol;
	public String taxNo;
	public String billedNote;

	//* Sofy */
	public Boolean sofyEnabled;
	/**
	 * Like sofyEnabled, this is boxed and may be null. write() sends null as false, so after
	 * read() it is always TRUE or FALSE.
	 */
	public Boolean sofyAuthorizeAllPatient; // Authorise tous les patients à se connecter au sofy
	public boolean sofyAuthorizeSelfCheckin; // Authorise le self checking dans la salle d'attente.
	public boolean sofyAuthorizeSelfCheckinProfile; // Authorise les patients à accéder à leur profil depuis le sofy.
	public boolean sofyAuthorizeSelfCheckinProfileEdit; // Authorise les patients à editer leurs informations

	public boolean isAllowPrivateBlockNote;
	public boolean isAllowPrivateEncNote;
	/**
	 * Starts as an empty list rather than null. clone() hands the copy this same list instance.
	 */
	public List<XConsultationReason> lstConsultationReason = new ArrayList<XConsultationReason>();

	/**
	 * These four flags are the last slots before the superclass state in both write() and read().
	 */
	public boolean hubEnabled;
	public boolean twoFactorEnforced;
	public boolean needPin;
	public boolean aiEnabled;

	@Override
	public void write(Kryo kryo, Output out) {
		// The true flag selects Kryo's variable-length int encoding tuned for non-negative values,
		// and read() must use readInt(true) to match it. A null id fails here on unboxing.
		out.writeInt(id, true);
		out.writeInt(MiscUtil.fromInt(lotByProfessionnal));
		out.writeInt(MiscUtil.fromInt(errorLogCounter));
		// A short slot keeps only 16 bits and readShort returns a signed value. A value must fit
		// in -32768..32767 to survive: 40000 written here would read back as -25536.
		out.writeShort(MiscUtil.fromInt(appointmentBaseTime));
		out.writeShort(MiscUtil.fromInt(lotByProfessionnal));
		out.writeShort(MiscUtil.fromInt(appointmentStartHour));
		out.writeShort(MiscUtil.fromInt(appointmentEndHour));
		// Strings go through MiscUtil.fromString here and come back through MiscUtil.toString in
		// read(). Each pair must stay matched.
		out.writeString(MiscUtil.fromString(headerPrescription));
		out.writeString(MiscUtil.fromString(footerPrescription));
		out.writeString(MiscUtil.fromString(headerPrescriptionLineTwo));
		out.writeString(MiscUtil.fromString(defaultRegionalCode));
		// These four Integers are passed straight to writeShort, not through MiscUtil.fromInt, so
		// each must be non-null when the record is written.
		out.writeShort(patientRecordNumberLength);
		out.writeShort(patientRecordNumberAuto);
		out.writeShort(isDieseTempNumber);
		out.writeShort(returnListLength);
		// The print format travels as its numeric value and read() rebuilds it with
		// XPrescriptionPrintFormat.from. A null format cannot be written.
		out.writeShort(defaultPrescriptionPrintFormat.getValue());
		// Color slots follow in a fixed sequence that read() mirrors one for one. Adding, dropping
		// or reordering a slot here without the same edit in read() shifts every later field.
		out.writeInt(MiscUtil.fromIntArr(colorCalendarSchedule));
		out.writeInt(MiscUtil.fromIntArr(colorCalendarSchedule));
		out.writeInt(MiscUtil.fromIntArr(colorCalendarBackground));
		out.writeInt(MiscUtil.fromIntArr(colorDayHours));
		out.writeInt(MiscUtil.fromIntArr(colorDayBackground));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStatusSaving));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStatusError));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStatusNormal));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateNormal));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateMessage));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateConfirmed));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateConfirmEnvoi));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateConfirmRecue));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateCancelRecue));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateMoved));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateNoAnswer));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateWantAppointmentAhead));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateLineBusy));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateVoicemail));
		out.writeInt(MiscUtil.fromIntArr(colorAppointmentStateNoService));

		// The patient-state colors follow the appointment colors directly, ten slots in the same
		// order as the assignments in read().
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateNone));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateArrived));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateSeen));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateCancelled));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateNotCame));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStatePlaced));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateSeenInf));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateSeenRes));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateTrie));
		out.writeInt(MiscUtil.fromIntArr(colorPatientStateAttenteRev));

		out.writeBoolean(isMultiplePatientWindows);

		// The zone is stored by its ID string rather than as an object. A missing zone is replaced
		// by the default zone at write time.
		if (timeZone != null) {
			out.writeString(timeZone.getID());
		} else {
			out.writeString(TimeZone.getDefault().getID());
		}
		// The shared static pattern is written for each record, ahead of this record's own
		// pattern.
		out.writeString(MiscUtil.fromString(passwordRegexpGu));
		out.writeString(MiscUtil.fromString(passwordRegexp));
		// Password policy and session timeout counts use short slots, so each must fit in a signed
		// 16-bit range.
		out.writeShort(MiscUtil.fromInt(numberOldPasswords));
		out.writeShort(MiscUtil.fromInt(numberReusePasswords));
		out.writeShort(MiscUtil.fromInt(numberOfPasswordErrorBeforeLock));
		out.writeShort(MiscUtil.fromInt(mustChangePasswordDelay));
		out.writeShort(MiscUtil.fromInt(passwordChangeFrequency));
		out.writeShort(MiscUtil.fromInt(userExpirationWeeks));
		out.writeBoolean(isDsqEnabled);
		out.writeShort(MiscUtil.fromInt(inactionTimer));
		out.writeShort(MiscUtil.fromInt(adminRoleSessionTimeout));
		out.writeShort(MiscUtil.fromInt(secretaryRoleSessionTimeout));
		out.writeShort(MiscUtil.fromInt(healthcareProviderRoleSessionTimeout));
		out.writeShort(MiscUtil.fromInt(medicalSecretaryRoleSessionTimeout));
		out.writeBoolean(forceAutologOnDomains);

		// Date format and currency symbol are sent as their numeric values, and read() maps them
		// back with the matching from() factories.
		out.writeShort(formatDate.getValue());
		out.writeShort(deviseSymbol.getValue());
		out.writeString(MiscUtil.fromString(taxNo));
		out.writeString(MiscUtil.fromString(billedNote));

		// Boolean.TRUE.equals turns a null boxed flag into false and autoboxes the primitive
		// flags. This gives each of these five slots a plain boolean.
		out.writeBoolean(Boolean.TRUE.equals(sofyEnabled));
		out.writeBoolean(Boolean.TRUE.equals(sofyAuthorizeAllPatient));
		out.writeBoolean(Boolean.TRUE.equals(sofyAuthorizeSelfCheckin));
		out.writeBoolean(Boolean.TRUE.equals(sofyAuthorizeSelfCheckinProfile));
		out.writeBoolean(Boolean.TRUE.equals(sofyAuthorizeSelfCheckinProfileEdit));

		// The two private-note flags are read back directly after the five Sofy flags.
		out.writeBoolean(isAllowPrivateBlockNote);
		out.writeBoolean(isAllowPrivateEncNote);

		// writeObjectOrNull records a null marker ahead of the object, so read() can restore a
		// missing user or professional as null with readObjectOrNull.
		kryo.writeObjectOrNull(out, messageUser, XBaseUser.class);
		kryo.writeObjectOrNull(out, onCallProfessionnal, XBaseProfessionnal.class);

		// Each list is prefixed by its size as a short and then its elements, each written by Kryo
		// without a class tag. read() therefore names the element class explicitly.
		if (appointmentPeriodTypes != null) {
			int s = appointmentPeriodTypes.size();
			out.writeShort(s);
			for (int i = 0; i < s; i++) {
				kryo.writeObject(out, appointmentPeriodTypes.get(i));
			}
		} else {
			out.writeShort(0);
		}
		if (appointmentTypes != null) {
			int s = appointmentTypes.size();
			out.writeShort(s);
			for (int i = 0; i < s; i++) {
				kryo.writeObject(out, appointmentTypes.get(i));
			}
		} else {
			out.writeShort(0);
		}
		// A null list and an empty list both produce count 0 and no elements.
		if (lstConsultationReason != null && !lstConsultationReason.isEmpty()) {
			out.writeShort(lstConsultationReason.size());
			for (int j = 0; j < lstConsultationReason.size(); j++) {
				kryo.writeObject(out, lstConsultationReason.get(j));
			}
		} else {
			out.writeShort(0);
		}

		out.writeBoolean(hubEnabled);
		out.writeBoolean(twoFactorEnforced);
		out.writeBoolean(needPin);
		out.writeBoolean(aiEnabled);
		// The superclass state goes last, and read() calls super.read last so the two stay
		// aligned.
		super.write(kryo, out);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void read(Kryo kryo, Input in) {
		// Every read below consumes the slot that write() produced at the same position. A
		// mismatch garbles all later fields rather than just one.
		id = in.readInt(true);
		lotByProfessionnal = MiscUtil.toInt(in.readInt());
		errorLogCounter = MiscUtil.toInt(in.readInt());
		// readShort returns a signed 16-bit value, so only numbers written within that range come
		// back unchanged.
		appointmentBaseTime = MiscUtil.toInt(in.readShort());
		lotByProfessionnal = MiscUtil.toInt(in.readShort());
		appointmentStartHour = MiscUtil.toInt(in.readShort());
		appointmentEndHour = MiscUtil.toInt(in.readShort());
		headerPrescription = MiscUtil.toString(in.readString());
		footerPrescription = MiscUtil.toString(in.readString());
		headerPrescriptionLineTwo = MiscUtil.toString(in.readString());
		defaultRegionalCode = MiscUtil.toString(in.readString());
		patientRecordNumberLength = MiscUtil.toInt(in.readShort());
		patientRecordNumberAuto = MiscUtil.toInt(in.readShort());
		isDieseTempNumber = MiscUtil.toInt(in.readShort());
		returnListLength = MiscUtil.toInt(in.readShort());
		// XPrescriptionPrintFormat.from maps the numeric value read here back to a format.
		defaultPrescriptionPrintFormat = XPrescriptionPrintFormat.from(MiscUtil.toInt(in.readShort()));
		// Each color slot is decoded back into an int array by MiscUtil.toIntArr. Each one is a
		// new array assigned over the field's previous value, including the defaults set at
		// construction.
		colorCalendarSchedule = MiscUtil.toIntArr(in.readInt());
		colorCalendarSchedule = MiscUtil.toIntArr(in.readInt());
		colorCalendarBackground = MiscUtil.toIntArr(in.readInt());
		colorDayHours = MiscUtil.toIntArr(in.readInt());
		colorDayBackground = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStatusSaving = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStatusError = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStatusNormal = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateNormal = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateMessage = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateConfirmed = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateConfirmEnvoi = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateConfirmRecue = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateCancelRecue = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateMoved = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateNoAnswer = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateWantAppointmentAhead = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateLineBusy = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateVoicemail = MiscUtil.toIntArr(in.readInt());
		colorAppointmentStateNoService = MiscUtil.toIntArr(in.readInt());
		colorPatientStateNone = MiscUtil.toIntArr(in.readInt());
		colorPatientStateArrived = MiscUtil.toIntArr(in.readInt());
		colorPatientStateSeen = MiscUtil.toIntArr(in.readInt());
		colorPatientStateCancelled = MiscUtil.toIntArr(in.readInt());
		colorPatientStateNotCame = MiscUtil.toIntArr(in.readInt());
		colorPatientStatePlaced = MiscUtil.toIntArr(in.readInt());
		colorPatientStateSeenInf = MiscUtil.toIntArr(in.readInt());
		colorPatientStateSeenRes = MiscUtil.toIntArr(in.readInt());
		colorPatientStateTrie = MiscUtil.toIntArr(in.readInt());
		colorPatientStateAttenteRev = MiscUtil.toIntArr(in.readInt());
		isMultiplePatientWindows = in.readBoolean();
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown stored
		// zone becomes GMT instead of failing.
		timeZone = TimeZone.getTimeZone(in.readString());
		// Assigns the static pattern, which changes it for all instances in this JVM.
		passwordRegexpGu = MiscUtil.toString(in.readString());
		passwordRegexp = MiscUtil.toString(in.readString());
		numberOldPasswords = MiscUtil.toInt(in.readShort());
		numberReusePasswords = MiscUtil.toInt(in.readShort());
		numberOfPasswordErrorBeforeLock = MiscUtil.toInt(in.readShort());
		mustChangePasswordDelay = MiscUtil.toInt(in.readShort());
		passwordChangeFrequency = MiscUtil.toInt(in.readShort());
		userExpirationWeeks = MiscUtil.toInt(in.readShort());
		isDsqEnabled = in.readBoolean();
		inactionTimer = MiscUtil.toInt(in.readShort());
		adminRoleSessionTimeout = MiscUtil.toInt(in.readShort());
		secretaryRoleSessionTimeout = MiscUtil.toInt(in.readShort());
		healthcareProviderRoleSessionTimeout = MiscUtil.toInt(in.readShort());
		medicalSecretaryRoleSessionTimeout = MiscUtil.toInt(in.readShort());
		forceAutologOnDomains = in.readBoolean();

		// The date format and currency symbol are rebuilt from their numeric slots with their
		// from() factories.
		formatDate = XFormatDate.from(MiscUtil.toInt(in.readShort()));
		deviseSymbol = XDeviseSymbol.from(MiscUtil.toInt(in.readShort()));
		taxNo = MiscUtil.toString(in.readString());
		billedNote = MiscUtil.toString(in.readString());

		// The boxed Sofy fields receive autoboxed values here, so they are never null after a
		// read.
		sofyEnabled = in.readBoolean();
		sofyAuthorizeAllPatient = in.readBoolean();
		sofyAuthorizeSelfCheckin = in.readBoolean();
		sofyAuthorizeSelfCheckinProfile = in.readBoolean();
		sofyAuthorizeSelfCheckinProfileEdit = in.readBoolean();
		isAllowPrivateBlockNote = in.readBoolean();
		isAllowPrivateEncNote = in.readBoolean();
		// readObjectOrNull honours the marker written by writeObjectOrNull and yields null where
		// write() saw null.
		messageUser = kryo.readObjectOrNull(in, XBaseUser.class);
		onCallProfessionnal = kryo.readObjectOrNull(in, XBaseProfessionnal.class);

		// The short count read here sets the new list's initial capacity and the number of element
		// reads. A count of 0 leaves an empty list.
		short count = in.readShort();
		appointmentPeriodTypes = new EditableDataObjectList<XAppointmentPeriodType>(count);
		for (int j = 0; j < count; j++) {
			appointmentPeriodTypes.add(kryo.readObject(in, XAppointmentPeriodType.class));
		}
		count = in.readShort();
		appointmentTypes = new EditableDataObjectList<XAppointmentType>(count);
		for (int j = 0; j < count; j++) {
			appointmentTypes.add(kryo.readObject(in, XAppointmentType.class));
		}
		count = in.readShort();
		// A fresh ArrayList replaces whatever consultation-reason list the object held before.
		lstConsultationReason = new ArrayList<XConsultationReason>(count);
		for (int j = 0; j < count; j++) {
			lstConsultationReason.add(kryo.readObject(in, XConsultationReason.class));
		}

		hubEnabled = in.readBoolean();
		twoFactorEnforced = in.readBoolean();
		needPin = in.readBoolean();
		aiEnabled = in.readBoolean();
		// The superclass state must be read after the last field of this class, matching where
		// write() put it.
		super.read(kryo, in);
	}

	@Override
	public void initialize() {
		// A freshly initialized record is flagged as new through the inherited state, not as
		// updated.
		setNew();
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		// Changing the id marks the record updated and also changes its hashCode and equals
		// results.
		this.id = id;
		setUpdated();

	}

	public XBaseUser getMessageUser() {
		return messageUser;
	}

	public void setMessageUser(XBaseUser messageUser) {
		// The user object is stored by reference. write() serializes it nested, with a null
		// marker.
		this.messageUser = messageUser;
		setUpdated();
	}

	public Integer getLotByProfessionnal() {
		return lotByProfessionnal;
	}

	public void setLotByProfessionnal(Integer lotByProfessionnal) {
		// Like the other tracked setters, this marks the record updated so isDirty() reports true
		// through the superclass.
		this.lotByProfessionnal = lotByProfessionnal;
		setUpdated();
	}

	public Integer getErrorLogCounter() {
		return errorLogCounter;
	}

	public void setErrorLogCounter(Integer errorLogCounter) {
		this.errorLogCounter = errorLogCounter;
		setUpdated();
	}

	public Integer getAppointmentBaseTime() {
		return appointmentBaseTime;
	}

	public void setAppointmentBaseTime(Integer appointmentBaseTime) {
		this.appointmentBaseTime = appointmentBaseTime;
		setUpdated();
	}

	public Integer getAppointmentStartHour() {
		return appointmentStartHour;
	}

	public void setAppointmentStartHour(Integer appointmentStartHour) {
		this.appointmentStartHour = appointmentStartHour;
		setUpdated();
	}

	public Integer getAppointmentEndHour() {
		return appointmentEndHour;
	}

	public void setAppointmentEndHour(Integer appointmentEndHour) {
		this.appointmentEndHour = appointmentEndHour;
		setUpdated();
	}

	public String getHeaderPrescription() {
		return headerPrescription;
	}

	public void setHeaderPrescription(String headerPrescription) {
		// Stored as given. write() passes it through MiscUtil.fromString, so a null value here is
		// handled by that helper on the way out.
		this.headerPrescription = headerPrescription;
		setUpdated();
	}

	public String getFooterPrescription() {
		return footerPrescription;
	}

	public void setFooterPrescription(String footerPrescription) {
		this.footerPrescription = footerPrescription;
		setUpdated();
	}

	public String getHeaderPrescriptionLineTwo() {
		return headerPrescriptionLineTwo;
	}

	public void setHeaderPrescriptionLineTwo(String headerPrescriptionLineTwo) {
		this.headerPrescriptionLineTwo = headerPrescriptionLineTwo;
		setUpdated();
	}

	public String getDefaultRegionalCode() {
		return defaultRegionalCode;
	}

	public void setDefaultRegionalCode(String defaultRegionalCode) {
		this.defaultRegionalCode = defaultRegionalCode;
		setUpdated();
	}

	public Integer getPatientRecordNumberLength() {
		return patientRecordNumberLength;
	}

	/**
	 * Must fit in a short, as must returnListLength and inactionTimer, or the value will not
	 * survive a round trip through write() and read().
	 */
	public void setPatientRecordNumberLength(Integer patientRecordNumberLength) {
		this.patientRecordNumberLength = patientRecordNumberLength;
		setUpdated();

	}

	public Integer getReturnListLength() {
		return returnListLength;
	}

	public void setReturnListLength(Integer returnListLength) {
		this.returnListLength = returnListLength;
		setUpdated();

	}

	public Integer getInactionTimer() {
		return inactionTimer;
	}

	public void setInactionTimer(Integer inactionTimer) {
		this.inactionTimer = inactionTimer;
		setUpdated();

	}

	public XPrescriptionPrintFormat getDefaultPrescriptionPrintFormat() {
		return defaultPrescriptionPrintFormat;
	}

	public void setDefaultPrescriptionPrintFormat(XPrescriptionPrintFormat defaultPrintFormat) {
		// A null format is accepted here but makes both write() and clone() fail.
		this.defaultPrescriptionPrintFormat = defaultPrintFormat;
		setUpdated();
	}

	public int[] getColorCalendarSchedule() {
		return colorCalendarSchedule;
	}

	public void setColorCalendarSchedule(int[] colorCalendarSchedule) {
		// Stores the caller's array, not a copy. clone() is where a separate array is made.
		this.colorCalendarSchedule = colorCalendarSchedule;
		setUpdated();
	}

	public int[] getColorCalendarBackground() {
		return colorCalendarBackground;
	}

	public void setColorCalendarBackground(int[] colorCalendarBackground) {
		this.colorCalendarBackground = colorCalendarBackground;
		setUpdated();
	}

	public int[] getColorDayHours() {
		return colorDayHours;
	}

	public void setColorDayHours(int[] colorDayHours) {
		this.colorDayHours = colorDayHours;
		setUpdated();
	}

	public int[] getColorDayBackground() {
		return colorDayBackground;
	}

	public void setColorDayBackground(int[] colorDayBackground) {
		this.colorDayBackground = colorDayBackground;
		setUpdated();
	}

	public int[] getColorAppointmentStateNormal() {
		return colorAppointmentStateNormal;
	}

	public void setColorAppointmentStateNormal(int[] colorAppointmentStateNormal) {
		this.colorAppointmentStateNormal = colorAppointmentStateNormal;
		setUpdated();
	}

	public int[] getColorAppointmentStateMessage() {
		return colorAppointmentStateMessage;
	}

	public void setColorAppointmentStateMessage(int[] colorAppointmentStateMessage) {
		this.colorAppointmentStateMessage = colorAppointmentStateMessage;
		setUpdated();
	}

	public int[] getColorAppointmentStateConfirmed() {
		return colorAppointmentStateConfirmed;
	}

	public void setColorAppointmentStateConfirmed(int[] colorAppointmentStateConfirmed) {
		this.colorAppointmentStateConfirmed = colorAppointmentStateConfirmed;
		setUpdated();
	}

	public int[] getColorAppointmentStateConfirmEnvoi() {
		return colorAppointmentStateConfirmEnvoi;
	}

	public void setColorAppointmentStateConfirmEnvoi(int[] colorAppointmentStateConfirmEnvoi) {
		this.colorAppointmentStateConfirmEnvoi = colorAppointmentStateConfirmEnvoi;
		setUpdated();
	}

	public int[] getColorAppointmentStateConfirmRecue() {
		return colorAppointmentStateConfirmRecue;
	}

	public void setColorAppointmentStateConfirmRecue(int[] colorAppointmentStateConfirmRecue) {
		this.colorAppointmentStateConfirmRecue = colorAppointmentStateConfirmRecue;
		setUpdated();
	}

	public int[] getColorAppointmentStateMoved() {
		return colorAppointmentStateMoved;
	}

	public void setColorAppointmentStateMoved(int[] colorAppointmentStateMoved) {
		this.colorAppointmentStateMoved = colorAppointmentStateMoved;
		setUpdated();
	}

	public int[] getColorPatientStateNone() {
		return colorPatientStateNone;
	}

	/**
	 * The patient-state color setters below follow the same pattern: store the array reference and
	 * mark the record updated.
	 */
	public void setColorPatientStateNone(int[] colorPatientStateNone) {
		this.colorPatientStateNone = colorPatientStateNone;
		setUpdated();
	}

	public int[] getColorPatientStateArrived() {
		return colorPatientStateArrived;
	}

	public int[] getColorPatientStatePlaced() {
		return colorPatientStatePlaced;
	}

	public void setColorPatientStatePlaced(int[] colorPatientStatePlaced) {
		this.colorPatientStatePlaced = colorPatientStatePlaced;
		setUpdated();
	}

	public void setColorPatientStateArrived(int[] colorPatientStateArrived) {
		this.colorPatientStateArrived = colorPatientStateArrived;
		setUpdated();
	}

	public int[] getColorPatientStateSeen() {
		return colorPatientStateSeen;
	}

	public void setColorPatientStateSeen(int[] colorPatientStateSeen) {
		this.colorPatientStateSeen = colorPatientStateSeen;
		setUpdated();
	}
	
	

	public int[] getColorPatientStateSeenInf() {
		return colorPatientStateSeenInf;
	}

	/**
	 * This setter, like those for SeenRes, Trie and AttenteRev, assigns the array without calling
	 * setUpdated, so the change alone leaves the update state as it was.
	 */
	public void setColorPatientStateSeenInf(int[] colorPatientStateSeenInf) {
		this.colorPatientStateSeenInf = colorPatientStateSeenInf;
	}

	public int[] getColorPatientStateSeenRes() {
		return colorPatientStateSeenRes;
	}

	public void setColorPatientStateSeenRes(int[] colorPatientStateSeenRes) {
		this.colorPatientStateSeenRes = colorPatientStateSeenRes;
	}

	public int[] getColorPatientStateTrie() {
		return colorPatientStateTrie;
	}

	public void setColorPatientStateTrie(int[] colorPatientStateTrie) {
		this.colorPatientStateTrie = colorPatientStateTrie;
	}

	public int[] getColorPatientStateAttenteRev() {
		return colorPatientStateAttenteRev;
	}

	public void setColorPatientStateAttenteRev(int[] colorPatientStateAttenteRev) {
		this.colorPatientStateAttenteRev = colorPatientStateAttenteRev;
	}

	public int[] getColorPatientStateCancelled() {
		return colorPatientStateCancelled;
	}

	public void setColorPatientStateCancelled(int[] colorPatientStateCancelled) {
		this.colorPatientStateCancelled = colorPatientStateCancelled;
		setUpdated();
	}

	public int[] getColorPatientStateNotCame() {
		return colorPatientStateNotCame;
	}

	public void setColorPatientStateNotCame(int[] colorPatientStateNotCame) {
		this.colorPatientStateNotCame = colorPatientStateNotCame;
		setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		// With no id, equality falls back to the superclass. Once an id is set, two records are
		// equal when their hashCode values match, which for two set ids means the same string
		// built from the class name and the id.
		boolean equals = false;
		if (obj instanceof XClientPreferences) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = (hashCode() == obj.hashCode());
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Integer.hashCode is the int value, so id 42 gives "XClientPreferences42", whose
			// String hash becomes the result. This keeps equal ids hashing alike across instances.
			hashCode = ("XClientPreferences" + getId().hashCode()).hashCode(); //$NON-NLS-1$

		}
		return hashCode;
	}

	@Override
	public XClientPreferences clone() {
		// super.clone() produces the copy first. The assignments below then copy fields one by
		// one: strings, boxed numbers and referenced objects are shared, while the color arrays
		// and appointment lists get their own instances.
		XClientPreferences copy = (XClientPreferences) super.clone();
		copy.id = id;
		copy.messageUser = messageUser;
		copy.lotByProfessionnal = lotByProfessionnal;
		copy.errorLogCounter = errorLogCounter;
		copy.appointmentBaseTime = appointmentBaseTime;
		copy.appointmentStartHour = appointmentStartHour;
		copy.appointmentEndHour = appointmentEndHour;
		copy.headerPrescription = headerPrescription;
		copy.footerPrescription = footerPrescription;
		copy.headerPrescriptionLineTwo = headerPrescriptionLineTwo;
		copy.defaultRegionalCode = defaultRegionalCode;
		copy.patientRecordNumberLength = patientRecordNumberLength;
		copy.returnListLength = returnListLength;
		copy.patientRecordNumberAuto = patientRecordNumberAuto;
		copy.isDieseTempNumber = isDieseTempNumber;
		copy.onCallProfessionnal = onCallProfessionnal;
		copy.defaultPrescriptionPrintFormat = defaultPrescriptionPrintFormat;
		copy.inactionTimer = inactionTimer;
		copy.adminRoleSessionTimeout = adminRoleSessionTimeout;
		copy.secretaryRoleSessionTimeout = secretaryRoleSessionTimeout;
		copy.medicalSecretaryRoleSessionTimeout = medicalSecretaryRoleSessionTimeout;
		copy.healthcareProviderRoleSessionTimeout = healthcareProviderRoleSessionTimeout;
		copy.isDsqEnabled = isDsqEnabled;
		copy.isMultiplePatientWindows = isMultiplePatientWindows;
		copy.sofyAuthorizeAllPatient = sofyAuthorizeAllPatient;
		copy.sofyAuthorizeSelfCheckin = sofyAuthorizeSelfCheckin;
		copy.sofyAuthorizeSelfCheckinProfile = sofyAuthorizeSelfCheckinProfile;
		copy.sofyAuthorizeSelfCheckinProfileEdit = sofyAuthorizeSelfCheckinProfileEdit;
		copy.sofyEnabled = sofyEnabled;
		// Each non-null color array is copied element by element into a new array, so editing a
		// color on the copy leaves the original untouched. A null array leaves the copy's field as
		// super.clone() set it.
		if (colorCalendarSchedule != null) {
			copy.colorCalendarSchedule = new int[colorCalendarSchedule.length];
			for (int i = 0; i < colorCalendarSchedule.length; i++) {
				copy.colorCalendarSchedule[i] = colorCalendarSchedule[i];
			}
		}
		if (colorCalendarBackground != null) {
			copy.colorCalendarBackground = new int[colorCalendarBackground.length];
			for (int i = 0; i < colorCalendarBackground.length; i++) {
				copy.colorCalendarBackground[i] = colorCalendarBackground[i];
			}
		}
		if (colorDayHours != null) {
			copy.colorDayHours = new int[colorDayHours.length];
			for (int i = 0; i < colorDayHours.length; i++) {
				copy.colorDayHours[i] = colorDayHours[i];
			}
		}
		if (colorDayBackground != null) {
			copy.colorDayBackground = new int[colorDayBackground.length];
			for (int i = 0; i < colorDayBackground.length; i++) {
				copy.colorDayBackground[i] = colorDayBackground[i];
			}
		}
		if (colorAppointmentStatusNormal != null) {
			copy.colorAppointmentStatusNormal = new int[colorAppointmentStatusNormal.length];
			for (int i = 0; i < colorAppointmentStatusNormal.length; i++) {
				copy.colorAppointmentStatusNormal[i] = colorAppointmentStatusNormal[i];
			}
		}
		if (colorAppointmentStatusSaving != null) {
			copy.colorAppointmentStatusSaving = new int[colorAppointmentStatusSaving.length];
			for (int i = 0; i < colorAppointmentStatusSaving.length; i++) {
				copy.colorAppointmentStatusSaving[i] = colorAppointmentStatusSaving[i];
			}
		}
		if (colorAppointmentStatusError != null) {
			copy.colorAppointmentStatusError = new int[colorAppointmentStatusError.length];
			for (int i = 0; i < colorAppointmentStatusError.length; i++) {
				copy.colorAppointmentStatusError[i] = colorAppointmentStatusError[i];
			}
		}
		if (colorAppointmentStateNormal != null) {
			copy.colorAppointmentStateNormal = new int[colorAppointmentStateNormal.length];
			for (int i = 0; i < colorAppointmentStateNormal.length; i++) {
				copy.colorAppointmentStateNormal[i] = colorAppointmentStateNormal[i];
			}
		}
		if (colorAppointmentStateMessage != null) {
			copy.colorAppointmentStateMessage = new int[colorAppointmentStateMessage.length];
			for (int i = 0; i < colorAppointmentStateMessage.length; i++) {
				copy.colorAppointmentStateMessage[i] = colorAppointmentStateMessage[i];
			}
		}
		if (colorAppointmentStateConfirmed != null) {
			copy.colorAppointmentStateConfirmed = new int[colorAppointmentStateConfirmed.length];
			for (int i = 0; i < colorAppointmentStateConfirmed.length; i++) {
				copy.colorAppointmentStateConfirmed[i] = colorAppointmentStateConfirmed[i];
			}
		}
		if (colorAppointmentStateConfirmEnvoi != null) {
			copy.colorAppointmentStateConfirmEnvoi = new int[colorAppointmentStateConfirmEnvoi.length];
			for (int i = 0; i < colorAppointmentStateConfirmEnvoi.length; i++) {
				copy.colorAppointmentStateConfirmEnvoi[i] = colorAppointmentStateConfirmEnvoi[i];
			}
		}
		if (colorAppointmentStateConfirmRecue != null) {
			copy.colorAppointmentStateConfirmRecue = new int[colorAppointmentStateConfirmRecue.length];
			for (int i = 0; i < colorAppointmentStateConfirmRecue.length; i++) {
				copy.colorAppointmentStateConfirmRecue[i] = colorAppointmentStateConfirmRecue[i];
			}
		}
		if (colorAppointmentStateCancelRecue != null) {
			copy.colorAppointmentStateCancelRecue = new int[colorAppointmentStateCancelRecue.length];
			for (int i = 0; i < colorAppointmentStateCancelRecue.length; i++) {
				copy.colorAppointmentStateCancelRecue[i] = colorAppointmentStateCancelRecue[i];
			}
		}
		if (colorAppointmentStateMoved != null) {
			copy.colorAppointmentStateMoved = new int[colorAppointmentStateMoved.length];
			for (int i = 0; i < colorAppointmentStateMoved.length; i++) {
				copy.colorAppointmentStateMoved[i] = colorAppointmentStateMoved[i];
			}
		}
		if (colorPatientStateNone != null) {
			copy.colorPatientStateNone = new int[colorPatientStateNone.length];
			for (int i = 0; i < colorPatientStateNone.length; i++) {
				copy.colorPatientStateNone[i] = colorPatientStateNone[i];
			}
		}
		if (colorPatientStateArrived != null) {
			copy.colorPatientStateArrived = new int[colorPatientStateArrived.length];
			for (int i = 0; i < colorPatientStateArrived.length; i++) {
				copy.colorPatientStateArrived[i] = colorPatientStateArrived[i];
			}
		}
		if (colorPatientStatePlaced != null) {
			copy.colorPatientStatePlaced = new int[colorPatientStatePlaced.length];
			for (int i = 0; i < colorPatientStatePlaced.length; i++) {
				copy.colorPatientStatePlaced[i] = colorPatientStatePlaced[i];
			}
		}
		if (colorPatientStateSeen != null) {
			copy.colorPatientStateSeen = new int[colorPatientStateSeen.length];
			for (int i = 0; i < colorPatientStateSeen.length; i++) {
				copy.colorPatientStateSeen[i] = colorPatientStateSeen[i];
			}
		}
		if (colorPatientStateCancelled != null) {
			copy.colorPatientStateCancelled = new int[colorPatientStateCancelled.length];
			for (int i = 0; i < colorPatientStateCancelled.length; i++) {
				copy.colorPatientStateCancelled[i] = colorPatientStateCancelled[i];
			}
		}
		if (colorPatientStateNotCame != null) {
			copy.colorPatientStateNotCame = new int[colorPatientStateNotCame.length];
			for (int i = 0; i < colorPatientStateNotCame.length; i++) {
				copy.colorPatientStateNotCame[i] = colorPatientStateNotCame[i];
			}
		}
		
		if (colorPatientStateSeenInf != null) {
			copy.colorPatientStateSeenInf = new int[colorPatientStateSeenInf.length];
			for (int i = 0; i < colorPatientStateSeenInf.length; i++) {
				copy.colorPatientStateSeenInf[i] = colorPatientStateSeenInf[i];
			}
		}
		if (colorPatientStateSeenRes != null) {
			copy.colorPatientStateSeenRes = new int[colorPatientStateSeenRes.length];
			for (int i = 0; i < colorPatientStateSeenRes.length; i++) {
				copy.colorPatientStateSeenRes[i] = colorPatientStateSeenRes[i];
			}
		}
		if (colorPatientStateTrie != null) {
			copy.colorPatientStateTrie = new int[colorPatientStateTrie.length];
			for (int i = 0; i < colorPatientStateTrie.length; i++) {
				copy.colorPatientStateTrie[i] = colorPatientStateTrie[i];
			}
		}
		if (colorPatientStateAttenteRev != null) {
			copy.colorPatientStateAttenteRev= new int[colorPatientStateAttenteRev.length];
			for (int i = 0; i < colorPatientStateAttenteRev.length; i++) {
				copy.colorPatientStateAttenteRev[i] = colorPatientStateAttenteRev[i];
			}
		}
		
		// deepClone gives the copy its own list and elements, so validating or editing appointment
		// types on the copy does not alter this record's lists.
		if (appointmentPeriodTypes != null) {
			copy.appointmentPeriodTypes = appointmentPeriodTypes.deepClone();
		}
		if (appointmentTypes != null) {
			copy.appointmentTypes = appointmentTypes.deepClone();
		}
		
		if (timeZone != null) {
			// TimeZone objects are mutable, so the copy receives its own clone rather than a
			// shared zone.
			copy.timeZone = (TimeZone) timeZone.clone();
		}
		copy.passwordRegexp = passwordRegexp;
		copy.numberOldPasswords = numberOldPasswords;
		copy.passwordChangeFrequency = passwordChangeFrequency;
		copy.userExpirationWeeks = userExpirationWeeks;
		copy.numberReusePasswords = numberReusePasswords;
		copy.numberOfPasswordErrorBeforeLock = numberOfPasswordErrorBeforeLock;
		// The factories rebuild each value from its numeric code. Both fields must be non-null
		// here.
		copy.formatDate = XFormatDate.from(formatDate.getValue());
		copy.deviseSymbol = XDeviseSymbol.from(deviseSymbol.getValue());
		copy.taxNo = taxNo;
		copy.billedNote = billedNote;
		
		// The consultation-reason list is shared, so adding to it on the copy also adds to it on
		// this record.
		copy.lstConsultationReason = lstConsultationReason;

		copy.hubEnabled = hubEnabled;
		copy.twoFactorEnforced = twoFactorEnforced;
		copy.needPin = needPin;
		// Goes through the accessor pair rather than direct assignment, which for this flag has
		// the same effect.
		copy.setAiEnabled(isAiEnabled());

		return copy;
	}

	public void setLastPatientRecordNumber(Integer lastPatientRecordNumber) {
		// Only marks the record updated; the argument is not stored in any field shown here.
		setUpdated();
	}

	public EditableDataObjectList<XAppointmentPeriodType> getAppointmentPeriodTypes() {
		return appointmentPeriodTypes;
	}

	public void setAppointmentPeriodTypes(EditableDataObjectList<XAppointmentPeriodType> appointmentPeriodTypes) {
		// Stores the list reference. isDirty() later asks this list whether it has changed, and
		// valid() pre-validates it.
		this.appointmentPeriodTypes = appointmentPeriodTypes;
		setUpdated();
	}

	public EditableDataObjectList<XAppointmentType> getAppointmentTypes() {
		return appointmentTypes;
	}

	public void setAppointmentTypes(EditableDataObjectList<XAppointmentType> appointmentTypes) {
		this.appointmentTypes = appointmentTypes;
		setUpdated();
	}

	@Override
	public IStatus valid() {
		// Problems from every check accumulate in one MultiStatus instead of stopping at the
		// first. Callers inspect the combined result.
		MultiStatus status = new MultiStatus();
		status.add(super.valid());
		if (appointmentPeriodTypes != null) {
			// preValid runs the list's own checks before the cross-item uniqueness checks below.
			status.add(appointmentPeriodTypes.preValid());
		}

		// Colors are compared as strings from Arrays.toString, so two arrays with the same
		// contents collide: {255,0,0} becomes "[255, 0, 0]" for both.
		List<String> colors = new ArrayList<String>();
		if (appointmentPeriodTypes != null) {
			for (int i = 0; i < appointmentPeriodTypes.size(); i++) {
				XAppointmentPeriodType apt = appointmentPeriodTypes.get(i);
				// Deleted or non-existing entries are skipped, so a removed period type cannot
				// clash with a live one of the same color.
				if (!apt.getIsDeleted() && !apt.isNonExisting()) {
					colors.add(Arrays.toString(apt.getColor()));
				}
			}
		}
		if (hasDuplicate(colors)) {
			status.add(new Status(IStatus.Severity.ERROR, VALID_DUPLICATE_COLORS));
		}
		// Clearing the list means period-type colors and appointment-type colors are checked
		// separately. The same color may appear once among period types and once among appointment
		// types without an error.
		colors.clear();

		if (appointmentTypes != null) {
			status.add(appointmentTypes.preValid());
		}
		List<String> codes = new ArrayList<String>();

		if (appointmentTypes != null) {
			for (int i = 0; i < appointmentTypes.size(); i++) {
				XAppointmentType at = appointmentTypes.get(i);
				if (!at.getIsDeleted() && !at.isNonExisting()) {
					colors.add(Arrays.toString(at.getColor()));
					// A code may be null. Two active types with null codes count as a duplicate,
					// because the HashSet keeps a single null.
					codes.add(at.getCode());
				}
			}
		}
		// Codes and colors are reported separately, so one pair of types can add both errors.
		if (hasDuplicate(codes)) {
			status.add(new Status(IStatus.Severity.ERROR, VALID_DUPLICATE_CODES));
		}
		if (hasDuplicate(colors)) {
			status.add(new Status(IStatus.Severity.ERROR, VALID_DUPLICATE_COLORS));
		}
		return status;
	}

	private static boolean hasDuplicate(List<?> list) {

		// Copying into a HashSet collapses equal elements, so a smaller set means at least one
		// repeat. ["A","B","A"] gives a set of 2 against a list of 3, so the result is true. An
		// empty list gives 0 against 0, so false.
		Set<Object> set = new HashSet<Object>();
		set.addAll(list);
		boolean result = (set.size() != list.size());
		set = null;
		return result;
	}

	@Override
	public boolean isDirty() {
		// Besides the record's own state, only the two appointment lists are consulted. Either one
		// reporting a change makes the whole record dirty.
		if (super.isDirty()) {
			return true;
		}
		if (appointmentPeriodTypes != null && appointmentPeriodTypes.isDirty()) {
			return true;
		}
		if (appointmentTypes != null && appointmentTypes.isDirty()) {
			return true;
		}

		return false;
	}

	public int[] getColorAppointmentStatusSaving() {
		return colorAppointmentStatusSaving;
	}

	public void setColorAppointmentStatusSaving(int[] colorAppointmentStatusSaving) {
		// Replaces the default three-component array set at construction.
		this.colorAppointmentStatusSaving = colorAppointmentStatusSaving;
		setUpdated();
	}

	public int[] getColorAppointmentStatusError() {
		return colorAppointmentStatusError;
	}

	public void setColorAppointmentStatusError(int[] colorAppointmentStatusError) {
		this.colorAppointmentStatusError = colorAppointmentStatusError;
		setUpdated();
	}

	public int[] getColorAppointmentStatusNormal() {
		return colorAppointmentStatusNormal;
	}

	public void setColorAppointmentStatusNormal(int[] colorAppointmentStatusNormal) {
		this.colorAppointmentStatusNormal = colorAppointmentStatusNormal;
		setUpdated();
	}

	public String getPasswordRegexp() {
		return passwordRegexp;
	}

	public void setPasswordRegexp(String passwordRegexp) {
		// Holds this record's own pattern, which write() sends right after the shared static one.
		this.passwordRegexp = passwordRegexp;
		setUpdated();
	}

	public Integer getNumberOldPasswords() {
		return numberOldPasswords;
	}

	public void setNumberOldPasswords(Integer numberOldPasswords) {
		this.numberOldPasswords = numberOldPasswords;
		setUpdated();
	}

	public Integer getPasswordChangeFrequency() {
		return passwordChangeFrequency;
	}

	public void setPasswordChangeFrequency(Integer passwordChangeFrequency) {
		this.passwordChangeFrequency = passwordChangeFrequency;
		setUpdated();
	}

	public Integer getUserExpirationWeeks() {
		return userExpirationWeeks;
	}

	public void setUserExpirationWeeks(Integer userExpirationWeeks) {
		this.userExpirationWeeks = userExpirationWeeks;
		setUpdated();
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		// A null zone is allowed here. write() substitutes the default zone's ID for it.
		this.timeZone = timeZone;
		setUpdated();
	}

	public Integer getPatientRecordNumberAuto() {
		return patientRecordNumberAuto;
	}

	public void setPatientRecordNumberAuto(Integer patientRecordNumberAuto) {
		this.patientRecordNumberAuto = patientRecordNumberAuto;
		setUpdated();
	}

	public XBaseProfessionnal getOnCallProfessionnal() {
		return onCallProfessionnal;
	}

	public void setOnCallProfessionnal(XBaseProfessionnal onCallProfessionnal) {
		this.onCallProfessionnal = onCallProfessionnal;
		setUpdated();
	}

	@SuppressWarnings("javadoc")
	public boolean getIsDsqEnabled() {
		return isDsqEnabled;
	}

	@SuppressWarnings("javadoc")
	public void setDsqEnabled(boolean isDsqEnabled) {
		this.isDsqEnabled = isDsqEnabled;
		setUpdated();
	}

	public Integer getNumberReusePasswords() {
		return numberReusePasswords;
	}

	public void setNumberReusePasswords(Integer numberReusePasswords) {
		this.numberReusePasswords = numberReusePasswords;
		setUpdated();
	}

	public Integer getNumberOfPasswordErrorBeforeLock() {
		return numberOfPasswordErrorBeforeLock;
	}

	public void setNumberOfPasswordErrorBeforeLock(Integer numberOfPasswordErrorBeforeLock) {
		// Stored as given. write() sends it in a short slot, so it must fit that range.
		this.numberOfPasswordErrorBeforeLock = numberOfPasswordErrorBeforeLock;
		setUpdated();
	}

	public Integer getAdminRoleSessionTimeout() {
		return adminRoleSessionTimeout;
	}

	public void setAdminRoleSessionTimeout(Integer adminRoleSessionTimeout) {
		// The four role timeouts are stored and serialized alike, each in its own short slot.
		this.adminRoleSessionTimeout = adminRoleSessionTimeout;
		setUpdated();
	}

	public Integer getSecretaryRoleSessionTimeout() {
		return secretaryRoleSessionTimeout;
	}

	public void setSecretaryRoleSessionTimeout(Integer secretaryRoleSessionTimeout) {
		this.secretaryRoleSessionTimeout = secretaryRoleSessionTimeout;
		setUpdated();
	}

	public Integer getHealthcareProviderRoleSessionTimeout() {
		return healthcareProviderRoleSessionTimeout;
	}

	public void setHealthcareProviderRoleSessionTimeout(Integer healthcareProviderRoleSessionTimeout) {
		this.healthcareProviderRoleSessionTimeout = healthcareProviderRoleSessionTimeout;
		setUpdated();
	}

	public Integer getMedicalSecretaryRoleSessionTimeout() {
		return medicalSecretaryRoleSessionTimeout;
	}

	public void setMedicalSecretaryRoleSessionTimeout(Integer medicalSecretaryRoleSessionTimeout) {
		this.medicalSecretaryRoleSessionTimeout = medicalSecretaryRoleSessionTimeout;
		setUpdated();
	}

	public boolean isForceAutologOnDomains() {
		return forceAutologOnDomains;
	}

	public void setForceAutologOnDomains(boolean forceAutologOnDomains) {
		// Read back in read() straight after the medical-secretary timeout slot.
		this.forceAutologOnDomains = forceAutologOnDomains;
		setUpdated();
	}

	public int[] getColorAppointmentStateNoAnswer() {
		return colorAppointmentStateNoAnswer;
	}

	public void setColorAppointmentStateNoAnswer(int[] colorAppointmentStateNoAnswer) {
		this.colorAppointmentStateNoAnswer = colorAppointmentStateNoAnswer;
		setUpdated();
	}

	public int[] getColorAppointmentStateWantAppointmentAhead() {
		return colorAppointmentStateWantAppointmentAhead;
	}

	public void setColorAppointmentStateWantAppointmentAhead(int[] colorAppointmentStateWantAppointmentAhead) {
		this.colorAppointmentStateWantAppointmentAhead = colorAppointmentStateWantAppointmentAhead;
		setUpdated();
	}

	public Integer getIsDieseTempNumber() {
		return isDieseTempNumber;
	}

	public void setIsDieseTempNumber(Integer isDieseTempNumber) {
		this.isDieseTempNumber = isDieseTempNumber;
		setUpdated();
	}

	/** 
	 * To get isMultiplePatientWindows value.
	 * @return the isMultiplePatientWindows
	 */
	public boolean isMultiplePatientWindows() {
		// The primitive field defaults to false until set or read.
		return isMultiplePatientWindows;
	}

	/** 
	 * To set isMultiplePatientWindows value.
	 * @param isMultiplePatientWindows the isMultiplePatientWindows to set
	 */
	public void setMultiplePatientWindows(boolean isMultiplePatientWindows) {
		this.isMultiplePatientWindows = isMultiplePatientWindows;
		setUpdated();
	}

	/**
	 * To get mustChangePasswordDelay value.
	 * @return the mustChangePasswordDelay
	 */
	public Integer getMustChangePasswordDelay() {
		return mustChangePasswordDelay;
	}

	/** 
	 * To set mustChangePasswordDelay value.
	 * @param mustChangePasswordDelay the mustChangePasswordDelay to set
	 */
	public void setMustChangePasswordDelay(Integer mustChangePasswordDelay) {
		this.mustChangePasswordDelay = mustChangePasswordDelay;
		setUpdated();
	}

	public XFormatDate getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(XFormatDate formatDate) {
		// A null value is accepted here but makes write() and clone() fail when they call
		// getValue().
		this.formatDate = formatDate;
		setUpdated();
	}

	public XDeviseSymbol getDeviseSymbol() {
		return deviseSymbol;
	}

	public void setDeviseSymbol(XDeviseSymbol deviseSymbol) {
		// Same constraint as setFormatDate: clone() and write() need a non-null symbol.
		this.deviseSymbol = deviseSymbol;
		setUpdated();
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
		setUpdated();
	}

	public String getBilledNote() {
		return billedNote;
	}

	public void setBilledNote(String billedNote) {
		this.billedNote = billedNote;
		setUpdated();
	}

	public Boolean getSofyEnabled() {
		// Returns the boxed flag, which may be null on a record never read from a stream.
		return sofyEnabled;
	}

	public void setSofyEnabled(Boolean sofyEnabled) {
		this.sofyEnabled = sofyEnabled;
		setUpdated();
	}

	public Boolean getSofyAuthorizeAllPatient() {
		return sofyAuthorizeAllPatient;
	}

	public void setSofyAuthorizeAllPatient(Boolean sofyAuthorizeAllPatient) {
		this.sofyAuthorizeAllPatient = sofyAuthorizeAllPatient;
		setUpdated();
	}

	public Boolean  getSofyAuthorizeSelfCheckin() {
		// The primitive field is autoboxed on return, so this getter never returns null.
		return sofyAuthorizeSelfCheckin;
	}

	public void setSofyAuthorizeSelfCheckin(Boolean sofyAuthorizeSelfCheckin) {
		// The Boolean argument is unboxed into a primitive field, so passing null throws
		// NullPointerException.
		this.sofyAuthorizeSelfCheckin = sofyAuthorizeSelfCheckin;
		setUpdated();
	}

	public boolean getSofyAuthorizeSelfCheckinProfile() {
		return sofyAuthorizeSelfCheckinProfile;
	}

	public void setSofyAuthorizeSelfCheckinProfile(boolean sofyAuthorizeSelfCheckinProfile) {
		// Primitive in and out. write() autoboxes it only to pass it through Boolean.TRUE.equals.
		this.sofyAuthorizeSelfCheckinProfile = sofyAuthorizeSelfCheckinProfile;
		setUpdated();
	}

	public boolean getSofyAuthorizeSelfCheckinProfileEdit() {
		return sofyAuthorizeSelfCheckinProfileEdit;
	}

	public void setSofyAuthorizeSelfCheckinProfileEdit(boolean sofyAuthorizeSelfCheckinProfileEdit) {
		this.sofyAuthorizeSelfCheckinProfileEdit = sofyAuthorizeSelfCheckinProfileEdit;
		setUpdated();
	}

	/**
	 * @return the colorAppointmentStateCancelRecue
	 */
	public int[] getColorAppointmentStateCancelRecue() {
		return colorAppointmentStateCancelRecue;
	}

	/**
	 * @param colorAppointmentStateCancelRecue the colorAppointmentStateCancelRecue to set
	 */
	public void setColorAppointmentStateCancelRecue(int[] colorAppointmentStateCancelRecue) {
		// Serialized in its fixed slot between the ConfirmRecue and Moved colors.
		this.colorAppointmentStateCancelRecue = colorAppointmentStateCancelRecue;
		setUpdated();
	}

	/**
	 * @return the colorAppointmentStateLineBusy
	 */
	public int[] getColorAppointmentStateLineBusy() {
		return colorAppointmentStateLineBusy;
	}

	/**
	 * @param colorAppointmentStateLineBusy the colorAppointmentStateLineBusy to set
	 */
	public void setColorAppointmentStateLineBusy(int[] colorAppointmentStateLineBusy) {
		this.colorAppointmentStateLineBusy = colorAppointmentStateLineBusy;
		setUpdated();
	}

	/**
	 * @return the colorAppointmentStateVoicemail
	 */
	public int[] getColorAppointmentStateVoicemail() {
		return colorAppointmentStateVoicemail;
	}

	/**
	 * @param colorAppointmentStateVoicemail the colorAppointmentStateVoicemail to set
	 */
	public void setColorAppointmentStateVoicemail(int[] colorAppointmentStateVoicemail) {
		this.colorAppointmentStateVoicemail = colorAppointmentStateVoicemail;
		setUpdated();
	}

	/**
	 * @return the colorAppointmentStateNoService
	 */
	public int[] getColorAppointmentStateNoService() {
		return colorAppointmentStateNoService;
	}

	/**
	 * @param colorAppointmentStateNoService the colorAppointmentStateNoService to set
	 */
	public void setColorAppointmentStateNoService(int[] colorAppointmentStateNoService) {
		this.colorAppointmentStateNoService = colorAppointmentStateNoService;
		setUpdated();
	}

	/**
	 * @return the isAllowPrivateBlockNote
	 */
	public boolean isAllowPrivateBlockNote() {
		return isAllowPrivateBlockNote;
	}

	/**
	 * @param isAllowPrivateBlockNote the isAllowPrivateBlockNote to set
	 */
	public void setAllowPrivateBlockNote(boolean isAllowPrivateBlockNote) {
		// Written and read straight after the five Sofy flags.
		this.isAllowPrivateBlockNote = isAllowPrivateBlockNote;
		setUpdated();
	}

	/**
	 * @return the isAllowPrivateEncNote
	 */
	public boolean isAllowPrivateEncNote() {
		return isAllowPrivateEncNote;
	}

	/**
	 * @param isAllowPrivateEncNote the isAllowPrivateEncNote to set
	 */
	public void setAllowPrivateEncNote(boolean isAllowPrivateEncNote) {
		this.isAllowPrivateEncNote = isAllowPrivateEncNote;
		setUpdated();
	}

	public boolean isHubEnabled() {
		return hubEnabled;
	}

	public void setHubEnabled(boolean enabled) {
		// The parameter name differs from the field but sets hubEnabled, which is the first of the
		// last four slots in the stream.
		this.hubEnabled = enabled;
		setUpdated();
	}

	public boolean isTwoFactorEnforced() {
		return twoFactorEnforced;
	}

	public void setTwoFactorEnforced(boolean enforced) {
		this.twoFactorEnforced = enforced;
		setUpdated();
	}

	/**
	 * @return the needPin
	 */
	public final boolean isNeedPin() {
		// Declared final, so subclasses cannot override how this flag is read or set.
		return needPin;
	}

	/**
	 * @param needPin the needPin to set
	 */
	public final void setNeedPin(boolean needPin) {
		// Assigns without calling setUpdated, so this change alone does not mark the record
		// updated.
		this.needPin = needPin;
	}

	public boolean isAiEnabled() {
		// clone() copies this flag through this getter and setAiEnabled.
		return aiEnabled;
	}

	public void setAiEnabled(boolean aiEnabled) {
		// Assigns directly without setUpdated, like setNeedPin.
		this.aiEnabled = aiEnabled;
	}
}
