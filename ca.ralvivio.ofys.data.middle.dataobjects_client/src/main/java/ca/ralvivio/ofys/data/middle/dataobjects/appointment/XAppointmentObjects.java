/*
 * Serializable bundle of four lists, holding appointment dates, appointments, date templates and
 * week templates. The lists are final, created empty, and the getters return the live lists, so
 * callers fill a bundle by adding to them. equals and hashCode cover all four lists, so two
 * bundles compare equal only when every list holds equal elements in the same order.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class XAppointmentObjects implements Serializable {

  private static final long serialVersionUID = 1L;
  private final List<XAppointmentDate> appointmentDates = new ArrayList<>();
  private final List<XAppointment> appointments = new ArrayList<>();
  private final List<XAppointmentDateTemplate> appointmentDateTemplates = new ArrayList<>();
  private final List<XAppointmentWeekTemplate> appointmentWeekTemplates = new ArrayList<>();
  
  
  public List<XAppointmentDate> getAppointmentDates() {
    return appointmentDates;
  }

  public List<XAppointment> getAppointments() {
    return appointments;
  }

  public List<XAppointmentDateTemplate> getAppointmentDateTemplates() {
    return appointmentDateTemplates;
  }

  public List<XAppointmentWeekTemplate> getAppointmentWeekTemplates() {
    return appointmentWeekTemplates;
  }

  /**
   * The hash is computed from the current list contents, so it changes whenever an element is
   * added or removed.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (this.appointmentDateTemplates == null ? 0 : this.appointmentDateTemplates.hashCode());
    result = prime * result + (this.appointmentDates == null ? 0 : this.appointmentDates.hashCode());
    result = prime * result + (this.appointmentWeekTemplates == null ? 0 : this.appointmentWeekTemplates.hashCode());
    result = prime * result + (this.appointments == null ? 0 : this.appointments.hashCode());
    return result;
  }

  /**
   * Each list is compared with List.equals, element by element and in order, so the result depends
   * on each element's own equals; XAppointmentDateTemplate, for example, compares by id once one
   * is set.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    final XAppointmentObjects other = (XAppointmentObjects) obj;
    if (this.appointmentDateTemplates == null) {
      if (other.appointmentDateTemplates != null) {
        return false;
      }
    } else if (!this.appointmentDateTemplates.equals(other.appointmentDateTemplates)) {
      return false;
    }
    if (this.appointmentDates == null) {
      if (other.appointmentDates != null) {
        return false;
      }
    } else if (!this.appointmentDates.equals(other.appointmentDates)) {
      return false;
    }
    if (this.appointmentWeekTemplates == null) {
      if (other.appointmentWeekTemplates != null) {
        return false;
      }
    } else if (!this.appointmentWeekTemplates.equals(other.appointmentWeekTemplates)) {
      return false;
    }
    if (this.appointments == null) {
      if (other.appointments != null) {
        return false;
      }
    } else if (!this.appointments.equals(other.appointments)) {
      return false;
    }
    return true;
  }
}
