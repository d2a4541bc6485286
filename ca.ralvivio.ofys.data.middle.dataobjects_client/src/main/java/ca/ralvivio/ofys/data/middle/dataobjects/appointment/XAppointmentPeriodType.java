/*
 * Describes a kind of appointment period as an editable, Kryo-serializable lookup entry, with
 * names in French, English and Spanish, a colour, deleted, default and can-have-appointment flags,
 * and a code, message, duration and professional id. Through ICompletionComboItem it feeds a
 * completion combo: getType gives the shared key, getText picks the name for the current locale,
 * and isActive hides deleted entries. Setters mark the object updated, and setIsDeleted can also
 * call setDeleted. valid requires a name only for entries that are live. read and write share one
 * field order and finish with the base class's state.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XAppointmentPeriodType extends EditableDataObject implements ICompletionComboItem, KryoSerializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static and not final, so all instances share this key through getType.
	 */
	public static String type = "appointmentPeriodTypes";

	public Integer id;
	public String french = "";
	public String english = "";
	public String spanish = "";

	/**
	 * On write, null is replaced by a three-element array, packed into one int by
	 * MiscUtil.transfertIntegerArrayToInteger, and unpacked again on read.
	 */
	public int[] color = null;
	public Boolean isDeleted = false;
	public Boolean isDefault = false;
	public Boolean canHaveAppointment = true;
	public String code;
	public String message;
	public Integer duration;
	public Integer professionnal;

	public XAppointmentPeriodType() {
		color = null;
		isDeleted = false;
		isDefault = false;
		canHaveAppointment = true;
	}

	/**
	 * The colour array is assigned by reference, so changing its elements through the clone also
	 * changes the original.
	 */
	public XAppointmentPeriodType clone() {
		final XAppointmentPeriodType c = (XAppointmentPeriodType) super.clone();
		c.id = id;
		c.french = french;
		c.english = english;
		c.spanish = spanish;
		c.color = color;
		c.isDeleted = isDeleted;
		c.isDefault = isDefault;
		c.canHaveAppointment = canHaveAppointment;
		return c;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XAppointmentPeriodType) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = (hashCode() == obj.hashCode());
			}
		}
		return equals;
	}

	public Boolean getCanHaveAppointment() {
		return canHaveAppointment;
	}

	public int[] getColor() {
		return color;
	}

	public String getEnglish() {
	    // The name getters turn null into an empty string, so valid, getText and getDescription
	    // never receive null from them.
	    return english == null ? "" : english;
	}

	public String getSpanish() {
		return spanish == null ? "" : spanish;
	}
	
	public String getFrench() {
		return french == null ? "" : french;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XAppointmentPeriodType" + getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	@Deprecated
	public void initialize() {
		// NOP
	}

	@Override
	public IStatus valid() {
		final MultiStatus status = new MultiStatus();
		status.add(super.valid());
		// Deleted or non-existing entries skip the name check; otherwise an error is added only
		// when all three names are blank. A null isDeleted throws NullPointerException on unboxing
		// here.
		if (!getIsDeleted() && !isNonExisting()) {
			if (StringUtils.isBlank(getFrench()) && StringUtils.isBlank(getEnglish()) && StringUtils.isBlank(getSpanish())) {
				status.add(new Status(IStatus.Severity.ERROR, Messages.getString("ENTREZ_UN_NOM_POUR_LE_TYPE_DE_PERIODE")));
			}
		}
		return status;
	}

	public void setCanHaveAppointment(final Boolean canHaveAppointment) {
		this.canHaveAppointment = canHaveAppointment;
		setUpdated();
	}

	public void setColor(final int[] color) {
		this.color = color;
		setUpdated();
	}

	public void setEnglish(final String english) {
		this.english = english;
		setUpdated();
	}

	
	public void setSpanish(String spanish) {
		this.spanish = spanish;
		setUpdated();
	}

	public void setFrench(final String french) {
		this.french = french;
		setUpdated();
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	public void setIsDeleted(final Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
		// Setting true on an object for which isNewOrNewUpdated holds also calls setDeleted; false
		// or null only marks the object updated.
		if (isDeleted != null && isDeleted) {
			if (isNewOrNewUpdated()) {
				setDeleted();
			}
		}
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(final Boolean isDefault) {
		this.isDefault = isDefault;
		setUpdated();
	}

	@Override
	public String toString() {
		return String.format("XAppoitnmentPeriodType [id=%s, fr=%s, en=%s, sp=%s, appointment?=%s, color=%s, deleted?=%s]", getId(), getFrench(), getEnglish(), getSpanish(), getCanHaveAppointment(), getColor(), getIsDeleted());
	}

	@Override
	public void read(final Kryo k, final Input input) {
		id = MiscUtil.toInt(input.readInt());
		// readInt(true) reads the variable-length form that write produces with writeInt(...,
		// true).
		color = MiscUtil.transfertIntToIntegerArray(input.readInt(true));
		french = MiscUtil.toString(input.readString());
		english = MiscUtil.toString(input.readString());
		spanish = MiscUtil.toString(input.readString());
		// write stores null flags as false, so a null flag comes back as false after a round trip.
		isDeleted = input.readBoolean();
		isDefault = input.readBoolean();
		canHaveAppointment = input.readBoolean();
		code = MiscUtil.toString(input.readString());
		message = MiscUtil.toString(input.readString());
		duration = MiscUtil.toInt(input.readInt());
		professionnal = MiscUtil.toInt(input.readInt());
		super.read(k, input);
	}

	@Override
	public void write(final Kryo k, final Output output) {
		output.writeInt(MiscUtil.fromInt(getId()));
		// write assigns the default colour to the field itself, so the object is changed as well
		// as the stream.
		color = (color == null) ? new int[] { 255, 255, 255 } : color;
		output.writeInt(MiscUtil.transfertIntegerArrayToInteger(color), true);
		output.writeString(MiscUtil.fromString(getFrench()));
		output.writeString(MiscUtil.fromString(getEnglish()));
		output.writeString(MiscUtil.fromString(getSpanish()));

		output.writeBoolean(Boolean.TRUE.equals(getIsDeleted()));
		output.writeBoolean(Boolean.TRUE.equals(getIsDefault()));
		output.writeBoolean(Boolean.TRUE.equals(getCanHaveAppointment()));
		output.writeString(MiscUtil.fromString(code));
		output.writeString(MiscUtil.fromString(message));
		output.writeInt(MiscUtil.fromInt(duration));
		output.writeInt(MiscUtil.fromInt(professionnal));
		super.write(k, output);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getText() {
		// Any locale that is neither English nor Spanish falls through to French.
		if (LocaleProvider.isEnglish()) {
			return getEnglish();
		} else if (LocaleProvider.isSpanish()) {
			return getSpanish();
		} else {
			return getFrench();
		}
	}

	@Override
	public boolean isActive() {
		// A null isDeleted counts as active.
		return !Boolean.TRUE.equals(getIsDeleted());
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
		setUpdated();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
		setUpdated();
	}

	public Integer getDuration() {
		return duration;
	}

	/**
	 * Returns the same field as getDuration.
	 */
	public Integer getDuree() {
		return duration;
	}

	public void setDuration(final Integer duration) {
		this.duration = duration;
		setUpdated();
	}

	public Integer getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(final Integer professionnal) {
		this.professionnal = professionnal;
		setUpdated();
	}

	/**
	 * Joins distinct names with ", ", skipping English when it equals French and Spanish when it
	 * equals either one. For example, French "Suivi", English "Follow-up" and Spanish "Follow-up"
	 * give "Suivi, Follow-up". The getters never return null, so French is always appended.
	 */
	public String getDescription() {
		boolean b = false;
		final StringBuilder buffer = new StringBuilder();
		if (getFrench() != null) {
			buffer.append(getFrench());
			b = true;
		}
		if (getEnglish() != null && !getEnglish().equals(getFrench())) {
			if (b) {
				buffer.append(", ");
			}
			buffer.append(getEnglish());
			b = true;
		}
		if (getSpanish() != null && !getSpanish().equals(getEnglish()) && !getSpanish().equals(getFrench())) {
			if (b) {
				buffer.append(", ");
			}
			buffer.append(getSpanish());
		}
		return buffer.toString();
	}
}
