/*
 * Mirrors an XAppointmentPeriod field by field: its type, default length, start and end times,
 * name, site, closed flag, two Sofy flags and visibleNbMinBefore. The constructor and convertc
 * fill it through init, which reads the XAppointmentPeriod's public fields directly. x() and
 * convertx write the same fields into a new XAppointmentPeriod. CAppointmentDateTemplate builds
 * its period list from this class.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public final class CAppointmentPeriod extends CEditableDataObject {

  private static final long serialVersionUID = 1L;
  /**
   * The simple class name, kept as an instance field so each object carries it among its public
   * data.
   */
  public String className = CAppointmentPeriod.class.getSimpleName();
  public Integer appointmentPeriodType;
  public Integer defaultLength;
  public Integer endTime;
  public Integer id;
  public String nomPeriod;
  public Integer startTime;
  public Integer idSite;
  public Boolean isClosed;
  public Boolean isSofyEnabled;
  public Boolean isSofyTreatingRestricted;
  public Integer visibleNbMinBefore;
  
  public CAppointmentPeriod() {
  }
  
  public CAppointmentPeriod(XAppointmentPeriod x) {
    // super(x) and then init, which calls super.init(x) again, so the base part is filled on both
    // calls.
    super(x);
    this.init(x);
  }
  
  /**
   * Public so callers can refill an existing instance; convertc uses it the same way.
   */
  public void init(XAppointmentPeriod x) {
    super.init(x);
    this.id = x.id;
    this.startTime = x.startTime;
    this.endTime = x.endTime;
    this.defaultLength = x.defaultLength;
    this.nomPeriod = x.nomPeriod;
    this.appointmentPeriodType = x.appointmentPeriodType;
    this.idSite = x.idSite;
    this.isClosed = x.isClosed;
    this.isSofyEnabled = x.isSofyEnabled;
    this.isSofyTreatingRestricted = x.isSofyTreatingRestricted;
    this.visibleNbMinBefore = x.visibleNbMinBefore;
  }
  
  /**
   * Every field is copied back, including nulls, so an unset value stays null in the
   * XAppointmentPeriod.
   */
  public XAppointmentPeriod x() {
    XAppointmentPeriod x = new XAppointmentPeriod();
    super.x(x);
    x.id = this.id;
    x.startTime = this.startTime;
    x.endTime = this.endTime;
    x.defaultLength = this.defaultLength;
    x.nomPeriod = this.nomPeriod;
    x.appointmentPeriodType = this.appointmentPeriodType;
    x.idSite = this.idSite;
    x.isClosed = this.isClosed;
    x.isSofyEnabled = this.isSofyEnabled;
    x.isSofyTreatingRestricted = this.isSofyTreatingRestricted;
    x.visibleNbMinBefore = this.visibleNbMinBefore;
    return x;
  }
  
  @Override
  public <T> CEditableDataObject convertc(T type) {
    // Class.cast throws ClassCastException for an argument of another type.
    XAppointmentPeriod x = XAppointmentPeriod.class.cast(type);
    this.init(x);
    return this;
  }
  
  @Override
  public XAppointmentPeriod convertx() {
    return this.x();
  }

}
