/*
 * Maps each appointment follow-up state (normal, confirmed, to move, no answer, and the mail, text
 * and voice-call confirmations) to a fixed integer code and a message key. The integer is what
 * from and fromValue search for, so each constant's code must stay unique. toString turns the key
 * into display text through Messages.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XAppointmentStatus implements EnumWithValue<XAppointmentStatus> {
  NORMAL(0, "NORMAL"), //$NON-NLS-1$
  MESSAGE_LEAVED(1, "MESSAGE_LAISSE"), //$NON-NLS-1$
  CONFIRMED(2, "CONFIRME"), //$NON-NLS-1$
  TO_MOVE(3, "A_DEPLACER"), //$NON-NLS-1$
  WANT_TO_MOVE_AHEAD(4, "VEUT_DEVANCER_LE_RENDEZVOUS"), //$NON-NLS-1$
  NO_ANSWER(5, "PAS_DE_REPONSE"), //$NON-NLS-1$
  CONFIRMATION_MAIL_ENVOI(6, "XAppointmentStatus.CONFIRMATION_MAIL_ENVOI"), //$NON-NLS-1$
  CONFIRMATION_MAIL_RECUE(7, "XAppointmentStatus.CONFIRMATION_MAIL_RECUE"), //$NON-NLS-1$
  LIGNE_OCCUPEE(8, "LIGNE_OCCUPEE"), //$NON-NLS-1$
  BOITE_VOCALE(9, "BOITE_VOCALE"), //$NON-NLS-1$
  PAS_DE_SERVICE(10, "PAS_DE_SERVICE"), //$NON-NLS-1$
  /**
   * Code 11 is not assigned, so from(11) returns null like any other unknown code.
   */
  CONFIRMATION_TEXTO_ENVOI(12, "XAppointmentStatus.CONFIRMATION_TEXTO_ENVOI"), //$NON-NLS-1$
  CONFIRMATION_TEXTO_RECUE(13, "XAppointmentStatus.CONFIRMATION_TEXTO_RECUE"),
  CONFIRMATION_TELVOCAL_ENVOI(14, "XAppointmentStatus.CONFIRMATION_TELVOCAL_ENVOI"),
  CONFIRMATION_TELVOCAL_RECUE(15, "XAppointmentStatus.CONFIRMATION_TELVOCAL_RECUE");

  public final int value;
  private final String messageKey;

  private XAppointmentStatus(final int value, final String message) {
    this.value = value;
    this.messageKey = message;
  }

  @Override
  public String toString() {
    // Returns the text Messages gives for the key rather than the constant name; use name() or
    // value where a stable identifier is needed.
    return Messages.getString(messageKey);
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /**
   * A linear scan over the arguments: no arguments gives false, and a null element throws
   * NullPointerException because equals is called on it.
   */
  public boolean isOneOf(final XAppointmentStatus... appointmentStatus) {
    for (final XAppointmentStatus x : appointmentStatus) {
      if (x.equals(this))
        return true;
    }
    return false;

  }

  /**
   * Linear search over values(); from(2) gives CONFIRMED, while null or an unused code such as 11
   * gives null.
   */
  public static XAppointmentStatus from(final Integer value) {
    XAppointmentStatus ret = null;
    if (value != null)
      for (final XAppointmentStatus e : XAppointmentStatus.values()) {
        if (e.value == value.intValue()) {
          ret = e;
          break;
        }
      }
    return ret;
  }

  @Override
  public XAppointmentStatus fromValue(final Integer id) {
    return from(id);
  }
}
