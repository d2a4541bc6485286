/*
 * Mirrors an XAppointmentPeriodType: an id, a code, a color array, French, English and Spanish
 * labels, and deleted, default and can-have-appointment flags. init copies these through getters,
 * and x() writes them through setters into a new XAppointmentPeriodType. convertc and convertx
 * route through those same two methods.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CAppointmentPeriodType  extends CEditableDataObject{

  private static final long serialVersionUID = 1L;
  public String className = CAppointmentPeriodType.class.getSimpleName();
  public Integer id;
  public String code;
  /**
   * Holds the array from getColor() as given, so changes to its elements are shared with the
   * source array.
   */
  public int[] color;
  public String french;
  public String english;
  public String spanish;
  public Boolean isDeleted;
  public Boolean isDefault;
  public Boolean canHaveAppointment;

  public CAppointmentPeriodType() {
  }
  /**
   * Unlike CAppointmentPeriod, this constructor does not call super(x), so only init's
   * super.init(x) fills the base part.
   */
  public CAppointmentPeriodType(XAppointmentPeriodType x) {
    this.init(x);
  }
  public void init(XAppointmentPeriodType x) {
    super.init(x);
    this.id = x.getId();
    this.code = x.getCode();
    this.color = x.getColor();
    this.french = x.getFrench();
    this.english = x.getEnglish();
    this.spanish = x.getSpanish();
    this.isDeleted = x.getIsDeleted();
    this.isDefault = x.getIsDefault();
    this.canHaveAppointment = x.getCanHaveAppointment();
  }
  public XAppointmentPeriodType x() {
    // The base-class data is written first through super.x(res), and then each field is set in
    // turn.
    XAppointmentPeriodType res = new XAppointmentPeriodType();
    super.x(res);
    res.setId(this.id);
    res.setCode(this.code);
    res.setColor(this.color);
    res.setFrench(this.french);
    res.setEnglish(this.english);
    res.setSpanish(this.spanish);
    res.setIsDeleted(this.isDeleted);
    res.setIsDefault(this.isDefault);
    res.setCanHaveAppointment(this.canHaveAppointment);
    return res;
  }
  @Override
  public <T> CEditableDataObject convertc(T type) {
    // Class.cast throws ClassCastException when given anything other than an
    // XAppointmentPeriodType or null.
    XAppointmentPeriodType x = XAppointmentPeriodType.class.cast(type);
    this.init(x);
    return this;
  }
  @Override
  public XAppointmentPeriodType convertx() {
    return this.x();
  }
}
