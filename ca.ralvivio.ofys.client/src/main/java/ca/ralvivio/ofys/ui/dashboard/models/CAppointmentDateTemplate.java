/*
 * Mirrors an XAppointmentDateTemplate: an owning professional, a note, flags, start and end hours,
 * a scale and a list of appointment periods. init copies these in and wraps the period list in a
 * CEditableDataObjectList of CAppointmentPeriod. x() builds a new XAppointmentDateTemplate and
 * turns the list back with CEditableDataObjectList.x. convertc and convertx expose the same two
 * steps through the CEditableDataObject overrides.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;

public class CAppointmentDateTemplate extends CEditableDataObject {

  private static final long serialVersionUID = 1L;
  public Integer id;
  /**
   * Null when the source template had no periods.
   */
  public CEditableDataObjectList<CAppointmentPeriod> lstPeriods;
  public Integer professionnal;
  public String note;
  public Boolean isReusable;
  public Boolean isDeleted;
  public Short startHour;
  public Short endHour;
  public Short scale;
    
  public CAppointmentDateTemplate() {
  }
  
  public CAppointmentDateTemplate(XAppointmentDateTemplate x) {
    super(x);
    this.init(x);
  }
  
  public void init(XAppointmentDateTemplate x) {
    super.init(x);
    this.id = x.getId();
    // The period list is passed as a raw EditableDataObjectList together with
    // CAppointmentPeriod.class, so each entry is built as a CAppointmentPeriod.
    this.lstPeriods = (x.getPeriods() == null) ? null : new CEditableDataObjectList<CAppointmentPeriod>((EditableDataObjectList) x.getPeriods(), CAppointmentPeriod.class);
    this.professionnal = x.getProfessionnal();
    this.note = x.getNote();
    this.isReusable = x.getIsReusable();
    this.isDeleted = x.getIsDeleted();
    this.startHour = x.getStartHour();
    this.endHour = x.getEndHour();
    this.scale = x.getScale();
  }
  
  public XAppointmentDateTemplate x() {
    XAppointmentDateTemplate x = new XAppointmentDateTemplate();
    super.x(x);
    x.setId(this.id);
    // When there are no periods, setPeriods is not called, so the new XAppointmentDateTemplate
    // keeps whatever periods it starts with.
    if (this.lstPeriods != null) {
      x.setPeriods(CEditableDataObjectList.x(this.lstPeriods));
    }
    x.setProfessionnal(this.professionnal);
    x.setNote(this.note);
    x.setIsReusable(this.isReusable);
    x.setIsDeleted(this.isDeleted);
    x.setStartHour(this.startHour);
    x.setEndHour(this.endHour);
    x.setScale(this.scale);
    return x;    
  }
  
  @Override
  public <T> CEditableDataObject convertc(T type) {
    // Class.cast throws ClassCastException for another type; on success this instance is refilled
    // and returned.
    XAppointmentDateTemplate x = XAppointmentDateTemplate.class.cast(type);
    this.init(x);
    return this;
  }
  
  @Override
  public XAppointmentDateTemplate convertx() {
    return this.x();
  }
}
