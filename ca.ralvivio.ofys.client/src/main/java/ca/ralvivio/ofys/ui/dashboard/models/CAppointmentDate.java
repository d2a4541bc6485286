/*
 * Holds an appointment date: its id, its date as a formatHyphen string, a deleted flag, a
 * professional and its date template. init fills it from an XAppointmentDate, and x() builds a new
 * XAppointmentDate back, converting the date string and the nested template in both directions.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CAppointmentDate extends CEditableDataObject {

  private static final long serialVersionUID = 1L;
  public Integer id;
  public String date;
  public Boolean isDeleted;
  public Integer professionnal;
  public CAppointmentDateTemplate dateTemplate;
  
  public CAppointmentDate() {
  }
  
  public CAppointmentDate(XAppointmentDate x) {
    super(x);
    this.init(x);
  }
  
  public void init(XAppointmentDate x) {
    super.init(x);
    this.id = x.getId();
    this.date = null == x.getDate() ? null : x.getDate().formatHyphen();
    this.isDeleted = x.isDeleted();
    this.professionnal = x.getProfessional();
    // A CAppointmentDateTemplate is always created here, even from whatever getDateTemplate()
    // returns.
    this.dateTemplate = new CAppointmentDateTemplate(x.getDateTemplate());
  }
  
  public XAppointmentDate x() {
    XAppointmentDate x = new XAppointmentDate();
    super.x(x);
    x.setId(this.id);
    // The stored date string is parsed back with Utils.strToLocalDate, the reverse of formatHyphen
    // in init.
    x.setDate(Utils.strToLocalDate(this.date));
    x.setIsDeleted(this.isDeleted);
    x.setProfessionnal(this.professionnal);
    // The template is converted through its own x(), so its periods are carried over too.
    x.setDateTemplate(this.dateTemplate.x());
    return x;    
  }
  
  @Override
  public <T> CEditableDataObject convertc(T type) {
    XAppointmentDate x = XAppointmentDate.class.cast(type);
    this.init(x);
    return this;
  }
  
  @Override
  public XAppointmentDate convertx() {
    return this.x();
  }
}
