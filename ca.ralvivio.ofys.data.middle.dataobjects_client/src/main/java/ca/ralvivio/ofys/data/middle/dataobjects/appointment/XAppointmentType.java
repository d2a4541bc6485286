/*
 * Holds one editable appointment type: a short code, French, English and Spanish descriptions, an
 * RGB color, a duration, deleted and default flags, an owning professional, a message, a survey
 * reference and a set of XAppointmentTypeStatus flags. Each setter stores its value and then calls
 * setUpdated so the EditableDataObject base records the change. write and read move the fields
 * through Kryo in one fixed order and then hand over to the superclass, so any field added to one
 * must be added at the same position in the other. Once an id is set, identity and hashing depend
 * on that id alone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.EnumSet;

public final class XAppointmentType extends EditableDataObject implements KryoSerializable {
  private static final long serialVersionUID = 1L;
  /**
   * Resolved once when the class loads, so the message text is fixed for the life of the class.
   */
  private static final String VALID_CODE = Messages.getString("ENTREZ_CODE_2_A_4_CARACTERES"); //$NON-NLS-1$

  /**
   * The constructor assigns this array itself, not a copy, so every new instance shares it until
   * setColor gives it another array.
   */
  public static final int[] DEFAULT_COLOR = new int[] { 255, 255, 255 };

  public Integer id;
  public String code;
  public String french;
  public String english;
  public String espanol;
  public int[] color;
  public Short duree;
  public Boolean isDeleted;
  public Boolean isDefault;
  public Integer professionnal;
  public String message;
  public Integer survey1Q;

  /**
   * Starts empty; write packs it into a short with EnumWithValues.toSet.
   */
  public EnumSet<XAppointmentTypeStatus> status = EnumSet.noneOf(XAppointmentTypeStatus.class);

  public XAppointmentType() {
    this.id = null;
    this.code = ""; //$NON-NLS-1$
    this.french = ""; //$NON-NLS-1$
    this.english = ""; //$NON-NLS-1$
    this.espanol = ""; //$NON-NLS-1$
    this.color = XAppointmentType.DEFAULT_COLOR;
    this.duree = Short.valueOf((short) 0);
    this.isDeleted = Boolean.valueOf(false);
    this.isDefault = Boolean.valueOf(false);
    this.professionnal = null;
    this.message = null;
    this.survey1Q = null;
  }

  @Override
  public void write(final Kryo k, final Output output) {
    // Nullable fields go through MiscUtil converters here and through the matching MiscUtil to*
    // converters in read.
    output.writeInt(MiscUtil.fromInt(getId()));
    // MiscUtil packs the color array into one int, written with Kryo's variable-length positive
    // encoding; read must use readInt(true) to match.
    output.writeInt(MiscUtil.transfertIntegerArrayToInteger(this.color).intValue(), true);
    output.writeString(MiscUtil.fromString(getCode()));
    output.writeString(MiscUtil.fromString(getFrench()));
    output.writeString(MiscUtil.fromString(getEnglish()));
    output.writeString(MiscUtil.fromString(getEspanol()));
    output.writeShort(MiscUtil.fromShort(getDuree()));
    // A null flag is written as false, so after a round trip a null isDeleted or isDefault comes
    // back as false.
    output.writeBoolean(Boolean.TRUE.equals(getIsDeleted()));
    output.writeBoolean(Boolean.TRUE.equals(getIsDefault()));
    output.writeInt(MiscUtil.fromInt(getProfessionnal()));
    output.writeString(MiscUtil.fromString(getMessage()));
    output.writeInt(MiscUtil.fromInt(getSurvey1Q()));
    // The flag values run from 1 to 32, so the packed set fits in the short written here.
    output.writeShort(EnumWithValues.toSet(this.status));
    // Base-class state goes last, after this class's fields, in both write and read.
    super.write(k, output);
  }

  @Override
  public void read(final Kryo k, final Input input) {
    // Reads in exactly the order write uses; reordering either method scrambles the fields.
    this.id = MiscUtil.toInt(input.readInt());
    this.color = MiscUtil.transfertIntToIntegerArray(input.readInt(true));
    this.code = MiscUtil.toString(input.readString());
    this.french = MiscUtil.toString(input.readString());
    this.english = MiscUtil.toString(input.readString());
    this.espanol = MiscUtil.toString(input.readString());
    this.duree = MiscUtil.toShort(input.readShort());
    this.isDeleted = input.readBoolean();
    this.isDefault = input.readBoolean();
    this.professionnal = MiscUtil.toInt(input.readInt());
    this.message = MiscUtil.toString(input.readString());
    this.survey1Q = MiscUtil.toInt(input.readInt());
    this.status = EnumWithValues.fromSet(XAppointmentTypeStatus.class, (int) input.readShort());
    super.read(k, input);
  }

  @Override
  @Deprecated
  public void initialize() {
  }

  @Override
  public Integer getId() {
    return this.id;
  }

  @Override
  public void setId(final Integer id) {
    this.id = id;
    setUpdated();
  }

  public String getCode() {
    return this.code;
  }

  public void setCode(final String code) {
    this.code = code;
    setUpdated();
  }

  public String getFrench() {
    return this.french;
  }

  public void setFrench(final String french) {
    this.french = french;
    setUpdated();
  }

  public String getEnglish() {
    return this.english;
  }

  public void setEnglish(final String english) {
    this.english = english;
    setUpdated();
  }

  public String getEspanol() {
    return this.espanol;
  }

  public void setEspanol(final String espanol) {
    this.espanol = espanol;
    setUpdated();
  }

  public int[] getColor() {
    return this.color;
  }

  public void setColor(final int[] rgb) {
    this.color = rgb;
    setUpdated();
  }

  public Short getDuree() {
    return this.duree;
  }

  public void setDuree(final Short duree) {
    this.duree = duree;
    setUpdated();
  }

  public Boolean getIsDeleted() {
    return this.isDeleted;
  }

  public void setIsDeleted(final Boolean isDeleted) {
    this.isDeleted = isDeleted;
    setUpdated();
    // When deletion is set on an object whose status is new or new-updated, setDeleted is called
    // as well, after setUpdated.
    if ((isDeleted != null) && isDeleted.booleanValue() && isNewOrNewUpdated()) {
      setDeleted();
    }
  }

  public Boolean getIsDefault() {
    return this.isDefault;
  }

  public void setIsDefault(final Boolean isDefault) {
    this.isDefault = isDefault;
    setUpdated();
  }

  public Integer getProfessionnal() {
    return this.professionnal;
  }

  public void setProfessionnal(final Integer professionnal) {
    this.professionnal = professionnal;
    setUpdated();
  }

  @Override
  public XAppointmentType clone() {
    // The copied fields are references, so the clone and this object share the same color array.
    final XAppointmentType c = (XAppointmentType) super.clone();

    c.id = this.id;
    c.code = this.code;
    c.color = this.color;
    c.french = this.french;
    c.english = this.english;
    c.espanol = this.espanol;
    c.duree = this.duree;
    c.professionnal = this.professionnal;
    c.isDeleted = this.isDeleted;
    c.isDefault = this.isDefault;
    c.message = this.message;
    c.survey1Q = this.survey1Q;

    // The flag set is cloned so adding or removing flags on the copy leaves this object unchanged.
    c.status = this.status.clone();
    return c;
  }

  @Override
  public int hashCode() {
    int hashCode = 0;
    // Without an id the base-class hash is used; with id 5 the hash is that of the string
    // "XAppointmentType5".
    if (getId() == null) {
      hashCode = super.hashCode();
    } else {
      hashCode = ("XAppointmentType" + getId().hashCode()).hashCode(); //$NON-NLS-1$
    }
    return hashCode;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equals = false;
    if (obj instanceof XAppointmentType) {
      if (getId() == null) {
        equals = super.equals(obj);
      } else {
        // With an id, equality reduces to comparing hash codes, so two types with the same id are
        // equal whatever their other fields hold.
        equals = (hashCode() == obj.hashCode());
      }
    }
    return equals;
  }

  @Override
  public IStatus valid() {
    final MultiStatus status = new MultiStatus();
    status.add(super.valid());

    // The code is checked only for objects that are neither deleted nor non-existing; after
    // trimming it must be 2 to 4 characters, so " AB " passes while "A" and "ABCDE" fail.
    // getIsDeleted is unboxed here, so it must not be null.
    if (!getIsDeleted() && !isNonExisting()&& ((getCode() == null) || (getCode().trim().length() < 2) || (getCode().trim().length() > 4))) {
      status.add(new Status(IStatus.Severity.ERROR, XAppointmentType.VALID_CODE));
    }

    return status;
  }

  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    // Gives text such as "CL - 30 : Clinique, Clinic", ending with the combined description.
    buffer.append(getCode()).append(" - ").append(getDuree()).append(" : "); //$NON-NLS-1$ //$NON-NLS-2$
    buffer.append(getDescription());

    return buffer.toString();
  }

  /**
   * Joins the non-null descriptions with ", ", skipping English if it equals French and Spanish if
   * it equals either; French "Suivi", English "Follow-up" and Spanish "Suivi" give "Suivi,
   * Follow-up". An empty French text still counts, so French "" and English "Clinic" give ",
   * Clinic".
   */
  public String getDescription() {
    boolean b = false;
    final StringBuilder buffer = new StringBuilder();
    if (getFrench() != null) {
      buffer.append(getFrench());
      b = true;
    }
    if ((getEnglish() != null) && !getEnglish().equals(getFrench())) {
      if (b) {
        buffer.append(", ");
      }
      buffer.append(getEnglish());
      b = true;
    }
    if ((getEspanol() != null) && !getEspanol().equals(getEnglish()) && !getEspanol().equals(getFrench())) {
      if (b) {
        buffer.append(", ");
      }
      buffer.append(getEspanol());
    }

    return buffer.toString();
  }

  /**
   * "fr" and "en" return that single field, which may be null; any other value, including "es" or
   * null, returns the combined description.
   */
  public String getDescription(final String lang) {
    if ("fr".equals(lang)) { //$NON-NLS-1$
      return getFrench();
    } else if ("en".equals(lang)) { //$NON-NLS-1$
      return getEnglish();
    }

    return getDescription();
  }

  public String getMessage() {
    // Never returns null: a null message is returned as an empty string.
    return (this.message == null) ? "" : this.message; //$NON-NLS-1$
  }

  public void setMessage(final String m) {
    this.message = m;
    setUpdated();
  }

  public Integer getSurvey1Q() {
    return this.survey1Q;
  }

  public void setSurvey1Q(final Integer survey1q) {
    this.survey1Q = survey1q;
    setUpdated();
  }

  /**
   * Returns the live set; changing it directly bypasses setUpdated, unlike the add and remove
   * methods below.
   */
  public EnumSet<XAppointmentTypeStatus> getStatus() {
    return this.status;
  }

  public void setStatus(final EnumSet<XAppointmentTypeStatus> status) {
    // Stores the given set itself, so later changes the caller makes to it also change this
    // object.
    this.status = status;
    setUpdated();
  }

  public void removeXAppointmentTypeStatus(final XAppointmentTypeStatus x) {
    this.status.remove(x);
    setUpdated();
  }

  public void addXAppointmentTypeStatus(final XAppointmentTypeStatus x) {
    this.status.add(x);
    setUpdated();
  }

}
