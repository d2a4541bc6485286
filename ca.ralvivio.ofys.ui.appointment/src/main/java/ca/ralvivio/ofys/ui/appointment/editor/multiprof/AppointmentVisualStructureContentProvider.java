/*
 * Adapts AppointmentMainController to IAppointmentVisualStructureContentProvider, so that an
 * appointment visual structure can fetch dates, appointments and reservations and push time edits
 * back. Almost every method passes straight through to the controller. The provider itself holds
 * only the current date, which setDate replaces and getDate returns, and it supplies no date
 * template.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentVisualStructureContentProvider;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.util1.date.LocalDate;

final class AppointmentVisualStructureContentProvider implements IAppointmentVisualStructureContentProvider
{
  private AppointmentMainController controller;
  /**
   * This is the date reported by getDate. The lookup methods take their own date argument and do
   * not read this field.
   */
  private LocalDate date;
  AppointmentVisualStructureContentProvider(AppointmentMainController controller, LocalDate date)
  {
    this.controller = controller;
    this.date = date;
  }

  public void setDate(LocalDate date) {
    this.date = date;
  }

  @Override
  public XAppointmentDate getAppointmentDate(LocalDate date)
  {
    // Uses the parameter, which shadows the field, rather than the stored date.
    return controller.getAppointmentDate(date);
  }

  @Override
  public XAppointmentDateTemplate getAppointmentDateTemplate()
  {
    return null;
  }

  @Override
  public LocalDate getDate()
  {
    return date;
  }

  @Override
  public XBaseAppointmentDate getBaseAppointmentDate(LocalDate localDate) {
    return controller.getBaseAppointmentDate(localDate);
  }

  @Override
  public IEditableDataObjectList<? extends IAppointment> getAppointments(
      XAppointmentDate date)
  {
    return controller.getAppointments(date);
  }

  @Override
  public IVisualAppointment getAppointment(IVisualAppointment appointment)
  {
    return controller.getAppointment(appointment);
  }

  @Override
  public void setEndTime(IVisualAppointment appointment, int endTime)
  {
    // The appointment is cast to IAppointment, so callers must pass one. Any other
    // IVisualAppointment fails with a ClassCastException, and setTimes has the same precondition.
    controller.setEndTime((IAppointment) appointment, endTime);
  }

  @Override
  public void setTimes(IVisualAppointment appointment, int start, int end) {
    controller.setTimes((IAppointment) appointment, start, end);
  }

  @Override
  public boolean canSeeAndModifyAppointment(IVisualAppointment appointment)
  {
    // Unlike the setters, this check accepts other IVisualAppointment kinds and reports them as
    // neither visible nor editable.
    if (appointment instanceof IAppointment) {
      return controller.canSeeAndModifyAppointment((IAppointment) appointment);
    }
    else {
      return false;
    }
  }

  @Override
  public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(XAppointmentDate date)
  {
    return controller.getReservedAppointment(date);
  }
}
