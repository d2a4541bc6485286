/*
 * Builds a display-ready appointment from an XAppointment and converts it back. init copies the
 * raw fields and also derives values for display. It looks up a color for the patient status, the
 * professional's name, the site name and an integer telmed mode from the appointment type or
 * category. It also computes when, the day offset from today. Those lookups go through the shared
 * Application controllers, so init needs Application.get() to be ready. x() rebuilds an
 * XAppointment from the stored fields, and two static comparators sort lists of these objects.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCancelledBy;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentTypeStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XCategoryType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CAppointment extends CEditableDataObject  implements Serializable{
  private static final Logger logger = Logger.getLogger(CAppointment.class.getName());
  public String className = CAppointment.class.getSimpleName();
  /**
   * Reassigned from Utils.getNewAtomicInteger on every init call, including when convertc reuses
   * an instance.
   */
  public int uid;
  public Integer id;
  public Integer startTime, endTime;
  public Integer arrivedTime, seenTime;
  public XPatientStatus patientStatus;
  /**
   * RGB-style triple; init falls back to {255, 255, 255} when there is no status or the color
   * lookup fails.
   */
  public int[] ptStatColor = null;
  public XAppointmentStatus status;
  public Boolean isAnnualExam;
  public String note;
  public String statusNote;
  public Boolean autoSendReminder;
  public Long timeReminderDone;
  public Integer nbHreBeforeAppt;
  public Boolean isDeleted;
  public Boolean isConfidential;
  public Short categoryType;
  public Long dateCreated;
  public Long dateEntryLast;
  public String nameUser;
  public String notePatient;

  public Integer idAppointmentDate;
  public String date;
  public Integer idProfessional;
  public String profNom;
  public Set<Integer> idProfessionals;

  public List<CPatient> patients;
  public CPatient adhocPatient;
  public Integer typeAppointment;
  /**
   * Stays 0 unless init sets 1, 2 or 3 from the category or the appointment type.
   */
  public int telmed = 0;
  public int[] apptTypeColor;
  public String apptTypeCode, apptTypeNom;
  public Integer idSite;
  public String siteNom;
  public Integer professionnalReferer;
  /**
   * Appointment day minus today's day, both counted from 1970: 0 means today, negative means past,
   * and a date on day 19005 seen on day 19002 gives 3.
   */
  public int when;
  public Integer idService;
  public String availabilityId;
  public Boolean cancelled;
  public Long cancelledDate;
  public XAppointmentCancelledBy cancelledBy;
  public String consultationReason;
  public String contactMethods;

  public CAppointment() {
  }

  public CAppointment(XAppointment x) {
    this.init(x);
  }

  private void init(XAppointment x) {
    super.init(x);
    // A new uid is drawn each time, so refilling an instance through convertc changes its uid.
    this.uid = Utils.getNewAtomicInteger();
    this.id = x.getId();
    // Start and end are widened from the XAppointment's values to Integer here, and x() narrows
    // them back to short.
    this.startTime = x.getStartTime().intValue();
    this.endTime = x.getEndTime().intValue();
    this.patientStatus = x.getPatientStatus();
    // Stays true when there is no patient status, so in that case the arrived time is copied.
    boolean consideredArrived = true;
    if (this.patientStatus != null) {
      try {
        this.ptStatColor = Application.get().getAppointmentPluginController().getColorByPatientStatus(patientStatus);
      }
      catch (Exception e) {
        // If the plugin lookup throws, the status gets a white color instead of stopping init.
        this.ptStatColor = new int[] {255, 255, 255};
      }
      // Compares the status by getValue(), so any of these four statuses counts as not arrived.
      if (patientStatus.getValue() == XPatientStatus.CANCEL.getValue()
          || patientStatus.getValue() == XPatientStatus.CANCEL_LESS_24H.getValue()
          || patientStatus.getValue() == XPatientStatus.LEFT_WITHOUT_BEING_SEEN.getValue()
          || patientStatus.getValue() == XPatientStatus.NOT_CAME.getValue()) {
        consideredArrived = false;
      }
    }
    else {
      this.ptStatColor = new int[] {255, 255, 255};
    }
    // When the status is one of the four above, arrivedTime is not assigned: a new instance keeps
    // null, and a reused instance keeps its earlier value.
    if (consideredArrived) {
      this.arrivedTime = x.getArrivedTime() == null ? null : x.getArrivedTime().intValue();
    }
    this.seenTime = x.getSeenTime() == null ? null : x.getSeenTime().intValue();
    this.status = x.getStatus();
    this.isAnnualExam = x.getIsAnnualExam();
    this.note = x.getNote();
    this.statusNote = x.getStatusNote();
    this.autoSendReminder = x.getAutoSendReminder();
    this.timeReminderDone = x.getTimeReminderDone();
    this.nbHreBeforeAppt = x.getNbHreBeforeAppt() == null ? null : x.getNbHreBeforeAppt().intValue();
    this.isDeleted = x.getIsDeleted();
    this.isConfidential = x.getIsConfidential();
    this.categoryType = x.getCategoryType();
    this.dateCreated = x.getDateCreated();
    this.dateEntryLast = x.getDateEntryLast();
    this.nameUser = x.getNameUser();
    this.notePatient = x.getNotePatient();
    this.contactMethods = x.getContactMethods();

    this.idAppointmentDate = x.getIdAppointmentDate();
    // The date is kept as a formatHyphen string; x() turns it back with Utils.strToLocalDate.
    this.date = null == x.getDate() ? null : x.getDate().formatHyphen();
    this.idProfessional = x.getIdProfessional();
    // profNom is set only when the lookup returns a professional; on an exception the stack trace
    // is printed and profNom keeps its prior value.
    if (this.idProfessional != null) {
      try {
        XBaseProfessionnal p = Application.get().getPersonPluginController().getBaseProfessionnal(this.idProfessional);
        if (p != null) {
          this.profNom = p.getName();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.idProfessionals = x.getIdProfessionals();
    this.idService = x.getIdService();
    this.availabilityId = x.getAvailabilityId();
    this.cancelled = x.getCancelled();
    this.cancelledDate = x.getCancelledDate();
    this.cancelledBy = x.getCancelledBy();

    // Each patient is converted to CPatient through Utils.clist.
    this.patients = Utils.clist(x.getPatients(), CPatient.class);
    try {
      // The ad hoc patient is read with the application's Gson processor and then wrapped by
      // CPatient.c.
      this.adhocPatient = CPatient.c(x.getAdhocPatient(Application.get().getGsonProcessor()));
    }
    catch (Exception e) {
      // If that conversion throws and a raw ad hoc patient exists, an empty CPatient stands in, so
      // a present patient is not shown as absent; the failure is logged at SEVERE level either
      // way.
      if (x.getAdhocPatient() != null) {
        this.adhocPatient = new CPatient();
      }
      logger.log(Level.SEVERE, "Error converting adhocpatient to CPatient: " + x.getAdhocPatient(), e);
    }
    this.typeAppointment = x.getTypeAppointment();
    this.consultationReason = x.getConsultationReason();
    // Any exception here, including from the appointment-type lookup, is printed and leaves telmed
    // unchanged.
    if (this.typeAppointment != null) {
      try {
        CAppointmentType typeAppt =
            new CAppointmentType(Application.get().getAppointmentPluginController().getAppointmentType(this.typeAppointment));
        // Without an explicit category, the appointment type decides whether it is by phone or telemedicine
        if (this.categoryType == null || this.categoryType.shortValue() == 0) {
          if (typeAppt.status.contains(XAppointmentTypeStatus.BY_PHONE)) {
            this.telmed = 1;
          }
          else if (typeAppt.status.contains(XAppointmentTypeStatus.TELMED)) {
            this.telmed = 2;
          }
        }
        else if (this.categoryType.shortValue() == XCategoryType.BY_PHONE.id) {
          this.telmed = 1;
        }
        else if (this.categoryType.shortValue() == XCategoryType.VIRTUAL.id) {
          this.telmed = 2;
        }
        else if (this.categoryType.shortValue() == XCategoryType.HOME.id) {
          this.telmed = 3;
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.idSite = x.getSite();
    // Unlike the other lookups this one is not in a try block; a null site gives a null siteNom.
    XSite site = Application.get().getSitePluginController().getSite(x.getSite());
    this.siteNom = site == null ? null : site.getNameCommon();
    this.professionnalReferer = x.getProfessionnalReferer();
    // For example, an appointment date on day 20100 with today on day 20098 gives when = 2.
    int today = LocalDate.today().dayFrom1970;
    this.when = x.getDate().dayFrom1970 - today;
  }

  /**
   * A null input gives a null result.
   */
  public static CAppointment c(XAppointment x) {
    return x == null ? null : new CAppointment(x);
  }

  /**
   * Builds a new XAppointment from the current fields; the derived display fields (colors, names,
   * telmed, when, uid) are not written back.
   */
  public XAppointment x() {
    XAppointment x = new XAppointment();
    super.x(x);
    x.setId(this.id);
    // Integer times are narrowed with shortValue(), and nulls stay null.
    x.setStartTime(this.startTime == null ? null : this.startTime.shortValue());
    x.setEndTime(this.endTime == null ? null : this.endTime.shortValue());
    x.setSeenTime(this.seenTime == null ? null : this.seenTime.shortValue());
    x.setArrivedTime(this.arrivedTime == null ? null : this.arrivedTime.shortValue());
    x.setPatientStatus(this.patientStatus);
    x.setStatus(this.status);
    x.setIsAnnualExam(this.isAnnualExam);
    x.setNote(this.note);
    x.setStatusNote(this.statusNote);
    x.setAutoSendReminder(this.autoSendReminder);
    x.setTimeReminderDone(this.timeReminderDone);
    x.setNbHreBeforeAppt(this.nbHreBeforeAppt == null ? null : this.nbHreBeforeAppt.shortValue());
    x.setIsDeleted(this.isDeleted);
    x.setIsConfidential(this.isConfidential);
    x.setCategoryType(this.categoryType);
    x.setDateCreated(this.dateCreated);
    x.setDateEntryLast(this.dateEntryLast);
    x.setNameUser(this.nameUser);
    x.setNotePatient(this.notePatient);
    x.setContactMethods(this.contactMethods);

    x.setIdAppointmentDate(this.idAppointmentDate);
    x.setDate(Utils.strToLocalDate(this.date));
    x.setIdProfessional(this.idProfessional);
    x.setIdProfessionals(this.idProfessionals);
    // The patient list is wrapped in a Property created as an inner object of this XAppointment,
    // then assigned to its patients field.
    EditableDataObject.Property<List<XPatient>> p = x.new Property<List<XPatient>>();
    p.set(CPatient.cToXList(this.patients));
    x.patients = p;
    // The ad hoc patient is written through the same Gson processor used to read it in init.
    x.setAdhocPatient(Application.get().getGsonProcessor(), this.adhocPatient == null ? null : this.adhocPatient.x());
    x.setTypeAppointment(this.typeAppointment);
    x.setSite(this.idSite);
    x.setProfessionnalReferer(this.professionnalReferer);
    x.setIdService(this.idService);
    x.setAvailabilityId(this.availabilityId);
    x.setCancelled(this.cancelled);
    x.setCancelledDate(this.cancelledDate);
    x.setCancelledBy(this.cancelledBy);
    x.setConsultationReason(this.consultationReason);

    return x;
  }
  
  
  @Override
  public <T> CEditableDataObject convertc(T type) {
    // Class.cast throws ClassCastException for a non-XAppointment argument; on success this same
    // instance is refilled and returned.
    XAppointment x = XAppointment.class.cast(type);
    this.init(x);
    return this;
  }

  @Override
  public XAppointment convertx() {
    return null;
  }

  /**
   * A null list gives null, not an empty list; otherwise each element is converted with x() in its
   * original order.
   */
  public static List<XAppointment> cToXList(List<CAppointment> list) {
    if (list != null) {
      List<XAppointment> xl = new ArrayList<XAppointment>();
      for (CAppointment c: list)
        xl.add(c.x());
      return xl;
    }
    return null;
  }
  
  /**
   * Sorts ascending by when, so past appointments come first, then today (0), then later days:
   * offsets 3, -1, 0 sort as -1, 0, 3.
   */
  public static Comparator<CAppointment> compareTodayFirst = new Comparator<CAppointment>() {
    public int compare(CAppointment o1, CAppointment o2) {
      return o1.when > o2.when ? 1 : o1.when < o2.when ? -1 : 0;
    }
  };

  /**
   * Compares the formatted date strings as text, and breaks ties on equal dates by startTime.
   */
  public static Comparator<CAppointment> compareDate = new Comparator<CAppointment>() {
    public int compare(CAppointment o1, CAppointment o2) {
      int c = o1.date.compareTo(o2.date);
      if (c == 0)
        c = o1.startTime.compareTo(o2.startTime);
      return c;
    }
  };

}
