/*
 * Lists the flags an appointment type can carry, each with its own power-of-two value from 1 to
 * 32, so each flag takes its own bit of the short in which XAppointmentType stores its flag set.
 * Each constant overrides toString to return its text from Messages, and from maps a single flag
 * value back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XAppointmentTypeStatus implements EnumWithValue<XAppointmentTypeStatus> {

  ON_SITE(1) {
    @Override
    public String toString() {
      return Messages.getString("ON_SITE"); //$NON-NLS-1$
    }
  },

  TELMED(2) {
    @Override
    public String toString() {
      return Messages.getString("TELMED"); //$NON-NLS-1$
    }
  },

  BY_PHONE(4) {
    @Override
    public String toString() {
      return Messages.getString("BY_PHONE"); //$NON-NLS-1$
    }
  },

  NO_AUTO_COMM(8) {
    @Override
    public String toString() {
      return Messages.getString("NO_AUTO_COMM"); //$NON-NLS-1$
    }
  },

  NO_COMM(16) {
    @Override
    public String toString() {
      return Messages.getString("NO_COMM"); //$NON-NLS-1$
    }
  },

  IS_TODO(32) {
    @Override
    public String toString() {
      return Messages.getString("IS_TODO"); //$NON-NLS-1$
    }
  };

  /**
   * Each value is a single bit; a sum of flags such as 3 is not a constant's value.
   */
  public final int value;

  private XAppointmentTypeStatus(final int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /**
   * Linear search; from(4) gives BY_PHONE, while null or a value that is not one flag, such as 3,
   * gives null.
   */
  public static XAppointmentTypeStatus from(final Integer value) {
    XAppointmentTypeStatus ret = null;
    if (value != null)
      for (final XAppointmentTypeStatus e : XAppointmentTypeStatus.values()) {
        if (e.value == value.intValue()) {
          ret = e;
          break;
        }
      }
    return ret;
  }

  @Override
  public XAppointmentTypeStatus fromValue(final Integer id) {
    return from(id);
  }
}
