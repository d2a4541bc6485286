/*
 * Holds one appointment period as an editable, Kryo-serializable record: a name, a start and end
 * value, a default slot length, a type code, a site id and several nullable flags. Each setter
 * stores its value and then calls the base class's setUpdated, so every edit goes through change
 * tracking. Once an id is set, identity is keyed on it: hashCode builds a hash from the class name
 * and id, and equals compares those hashes. read and write must keep the same field order and
 * widths, and each ends by delegating to the base class.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XAppointmentPeriod extends EditableDataObject implements KryoSerializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Integer type codes 0 through 7; nothing in this class checks appointmentPeriodType against
	 * them.
	 */
	public static final int APPOINTMENT_TYPE_ADMINISTRATION = 2;
	public static final int APPOINTMENT_TYPE_FOLLOW_UP = 4;
	public static final int APPOINTMENT_TYPE_NEW_AND_ECM = 5;
	public static final int APPOINTMENT_TYPE_NORMAL = 0;
	public static final int APPOINTMENT_TYPE_OTHER = 7;
	public static final int APPOINTMENT_TYPE_RESERVED_PROFESSIONNAL = 3;
	public static final int APPOINTMENT_TYPE_VACCINES = 6;
	public static final int APPOINTMENT_TYPE_WITHOUT_APPOINTMENT = 1;

	public Integer id = null;

	public String nomPeriod;
	/**
	 * With these defaults getLength returns 1200 - 480 = 720 and getNbSpace returns 720 / 15 = 48.
	 */
	public Integer startTime = 480;
	public Integer endTime = 1200;
	public Integer defaultLength = 15;
	public Integer appointmentPeriodType = null;
	public Integer idSite = null;
	/**
	 * Nullable flags; the matching is... accessors treat null as false.
	 */
	public Boolean isClosed = null;
	public Boolean isSofyEnabled = null;
	public Boolean isSofyTreatingRestricted = null;
	public Integer visibleNbMinBefore = null;


	public XAppointmentPeriod() {
		nomPeriod = "";
	}

	/**
	 * Reassigns every field declared here onto the object returned by the base clone.
	 */
	public XAppointmentPeriod clone() {
		final XAppointmentPeriod c = (XAppointmentPeriod) super.clone();
		c.id = id;
		c.startTime = startTime;
		c.endTime = endTime;
		c.defaultLength = defaultLength;
		c.appointmentPeriodType = appointmentPeriodType;
		c.nomPeriod = nomPeriod;
		c.idSite = idSite;
		c.isClosed = isClosed;
		c.isSofyEnabled = isSofyEnabled;
		c.isSofyTreatingRestricted = isSofyTreatingRestricted;
		c.visibleNbMinBefore = visibleNbMinBefore;
		return c;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XAppointmentPeriod) {
			// Without an id, equality defers to the base class; with one, two periods are equal
			// when their id-based hashes match, so the same id gives equal periods.
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = (hashCode() == obj.hashCode());
			}
		}
		return equals;
	}

	public Integer getAppointmentPeriodType() {
		return appointmentPeriodType;
	}

	public Integer getDefaultLength() {
		return defaultLength;
	}

	public Integer getEndTime() {
		return endTime;
	}

	public Integer getId() {
		return id;
	}

	public int getNbSpace() {
		// Integer division truncates and the sign is dropped, e.g. start 600, end 540, length 15
		// gives -60 / 15 = -4, returned as 4. A null field throws NullPointerException on
		// unboxing, and a zero length throws ArithmeticException.
		final int result = (getEndTime() - getStartTime()) / getDefaultLength();
		return result < 0 ? -result : result;
	}

	public String getNomPeriod() {
		return nomPeriod;
	}

	public Integer getStartTime() {
		return startTime;
	}

	public Integer getLength() {
		// The locals shadow the fields. Unlike getNbSpace, the result is not made positive, and it
		// is null when either bound is missing.
		final Integer startTime = getStartTime();
		final Integer endTime = getEndTime();
		if (startTime != null && endTime != null) {
			return endTime.intValue() - startTime.intValue();
		}
		return null;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Id 7 hashes the string "XAppointmentPeriod7", so equal ids give equal hashes.
			hashCode = ("XAppointmentPeriod" + getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	@Deprecated
	public void initialize() {
		// NOP
	}

	@Override
	public boolean isDirty() {
		return super.isDirty();
	}

	@Override
	public IStatus valid() {
		final MultiStatus status = new MultiStatus();
		// Base-class checks come first; the only rule added here is that a type must be set.
		status.add(super.valid());
		if (getAppointmentPeriodType() == null) {
			status.add(new Status(IStatus.Severity.ERROR, "Period must have a type"));
		}
		return status;
	}

	public void setAppointmentPeriodType(final Integer appointmentPeriodType) {
		this.appointmentPeriodType = appointmentPeriodType;
		setUpdated();
	}

	public void setDefaultLength(final Integer defaultLength) {
		this.defaultLength = defaultLength;
		setUpdated();
	}

	public void setEndTime(final Integer endTime) {
		this.endTime = endTime;
		setUpdated();
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	public void setNomPeriod(final String nomPeriod) {
		this.nomPeriod = nomPeriod;
		setUpdated();
	}

	public void setStartTime(final Integer startTime) {
		this.startTime = startTime;
		setUpdated();
	}

	@Override
	public String toString() {
		return String.format("XPeriod id=%s, name=%s, start=%s, end=%s, defaultLength=%s, type=%s", getId(), getNomPeriod(), getStartTime(), getEndTime(), getDefaultLength(),
		        getAppointmentPeriodType());
	}

	public Integer getIdSite() {
		return idSite;
	}

	public void setIdSite(final Integer idSite) {
		this.idSite = idSite;
		setUpdated();
	}

	public void setIsClosed(final Boolean isClosed) {
		this.isClosed = isClosed;
		setUpdated();
	}

	public boolean isClosed() {
		return Boolean.TRUE.equals(isClosed);
	}

	public boolean isSofyEnabled() {
		return Boolean.TRUE.equals(isSofyEnabled);
	}

	public void setIsSofyEnabled(final Boolean isSofyEnabled) {
		this.isSofyEnabled = isSofyEnabled;
		setUpdated();
	}

	public boolean isSofyTreatingRestricted() {
		return Boolean.TRUE.equals(isSofyTreatingRestricted);
	}

	public void setIsSofyTreatingRestricted(final Boolean isSofyTreatingRestricted) {
		this.isSofyTreatingRestricted = isSofyTreatingRestricted;
		setUpdated();
	}

	public Integer getVisibleNbMinBefore() {
		return visibleNbMinBefore;
	}

	public void setVisibleNbMinBefore(final Integer rvsqVisibleDateTime) {
		this.visibleNbMinBefore = rvsqVisibleDateTime;
		setUpdated();
	}

	@Override
	public void read(final Kryo k, final Input input) {
		// Must mirror write exactly: endTime is read before startTime, and the base-class state
		// comes last.
		id = MiscUtil.toInt(input.readInt());
		nomPeriod = MiscUtil.toString(input.readString());
		appointmentPeriodType = MiscUtil.toInt(input.readInt());
		defaultLength = MiscUtil.toInt(input.readShort());
		endTime = MiscUtil.toInt(input.readShort());
		startTime = MiscUtil.toInt(input.readShort());
		idSite = MiscUtil.toInt(input.readInt());
		isClosed = MiscUtil.toBoolean(input.readByte());
		isSofyEnabled = MiscUtil.toBoolean(input.readByte());
		isSofyTreatingRestricted = MiscUtil.toBoolean(input.readByte());
		visibleNbMinBefore = MiscUtil.toInt(input.readInt());
		super.read(k, input);
	}

	@Override
	public void write(final Kryo k, final Output output) {
		output.writeInt(MiscUtil.fromInt(id));
		output.writeString(MiscUtil.fromString(nomPeriod));
		output.writeInt(MiscUtil.fromInt(appointmentPeriodType));
		// The length and both times travel as shorts, so they must fit in 16 bits to survive a
		// round trip.
		output.writeShort(MiscUtil.fromInt(defaultLength));
		output.writeShort(MiscUtil.fromInt(endTime));
		output.writeShort(MiscUtil.fromInt(startTime));
		output.writeInt(MiscUtil.fromInt(idSite));
		output.writeByte(MiscUtil.fromBoolean(isClosed));
		output.writeByte(MiscUtil.fromBoolean(isSofyEnabled));
		output.writeByte(MiscUtil.fromBoolean(isSofyTreatingRestricted));
		output.writeInt(MiscUtil.fromInt(visibleNbMinBefore));
		super.write(k, output);
	}
}
