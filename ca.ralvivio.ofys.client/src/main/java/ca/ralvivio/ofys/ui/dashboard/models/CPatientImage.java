/*
 * Client view model for a scanned patient document, converted from an XPatientImage and back. init
 * copies the scan fields, labels, linked-order flags and AI data. It then decides which
 * professional is active and which is selected, builds the professional list and sorts it newest
 * first. x() rebuilds an XPatientImage from the same fields plus DSQ results, appointments and
 * annotations for saving. Several fields written by x(), such as valDsq and encounterProfessional,
 * are not filled by init and must be set by the caller.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CPatientImage extends CBasePatientImage {

  private static final long serialVersionUID = 1L;

  /**
   * Sorts in descending order: a later dateAssigned comes first, and on equal dates the higher id
   * comes first. For example, dates 9 and 5 put the date 9 entry first. dateAssigned is never null
   * after CPatientImageProfessionnal.init, and this comparator relies on that.
   */
  static final Comparator<CPatientImageProfessionnal> compCPtImgProf = new Comparator<CPatientImageProfessionnal> () {

    public int compare(CPatientImageProfessionnal o1, CPatientImageProfessionnal o2) {
    
      if(o2.dateAssigned.equals(o1.dateAssigned)) {        
        return o2.id.compareTo(o1.id);
      }        
      else {
        return o2.dateAssigned.compareTo(o1.dateAssigned);
      }
    }
    
  };

  public static final String PDF_TYPE = "pdf";
  public static final String IMG_TYPE = "img";
  public static final String NAN_TYPE = "nan";
  
  public String type;  
  public String viewerUrl;  
  public String printUrl;

  /**
   * The byte arrays are shared with the source object, not copied.
   */
  public byte[] pictureToPrint;
  public byte[] picture;
  public String notesHistory;

  public Integer idUserAnchor;
  public String  userName;

  //imagingResult reflexion
  public LaboReportHeaderFlat valDsq;
  /**
   * Set from the source in init when present; x() sends back only its res field.
   */
  public CImagingResultExam dsqImagingResultExam;
  public CPatientDischargeCareDetail dsqDischargeCare;

  public Boolean scannedAsResultToOrderId;
  public Integer orderId;
  public Boolean orderWasRejected; 

  public Boolean scannedAsSendOrder;
  public Integer sentOrderTargetProfessionnalId;
  public Integer speciality;

  public Boolean scannedAsReceivedOrder;
  public boolean doCreateTaskOnSave;
  public Integer receivedOrderFromProfessionnalId;
  
  public DocDescription meta;

  public CBaseProfessionnal encounterProfessional;

  public CPatientImage() {}

  /**
   * Passes null for both professional ids, so init falls back to the session professional.
   */
  public CPatientImage(XPatientImage x) {    
    super(x);
    init(x, null, null);
  }
  
  public CPatientImage(XPatientImage x, Integer activeIdProf, Integer selectedIdProf) {    
    super(x);
    init(x, activeIdProf, selectedIdProf);
  }


  /**
   * Order matters here: activeIdProf must be resolved before selectedIdProf, because the selected
   * id defaults to the active one.
   */
  public void init(XPatientImage x, Integer activeIdProf, Integer selectedIdProf) {
    this.className = CPatientImage.class.getSimpleName();
    this.patient = (x.getPatient() == null) ? null : CPatient.c((XPatient) x.getPatient());
    this.idPatient = x.idPatient;
    this.name = x.name;
    this.picture = x.picture;
    this.pictureToPrint = x.pictureToPrint;
    // Labels are rebuilt only when the source has a list; otherwise the inherited labels field is
    // left as it was.
    if(x.labels != null) {
      this.labels = new ArrayList<CLabelDef>();
      for(XLabelDef l : x.labels) {
        this.labels.add(new CLabelDef(l));
      }
    }
    this.result = x.result;
    this.datetimeScanned = x.datetimeScanned;
    // The document date is kept as a string here and parsed back with Utils.strToLocalDate in x().
    this.date = Utils.IPToNullableHyStr(x.documentDate);
    this.notesHistory = x.notesHistory;
    this.idUserAnchor = x.idUserAnchor;
    this.userName = x.userName;  
    this.scannedAsResultToOrderId = x.scannedAsResultToOrderId;
    
    this.orderId = x.orderId;
    this.orderWasRejected = x.orderWasRejected;
    this.scannedAsSendOrder = x.scannedAsSendOrder;
    this.sentOrderTargetProfessionnalId = x.sentOrderTargetProfessionnalId;
    this.speciality = x.speciality;
    this.scannedAsReceivedOrder = x.scannedAsReceivedOrder;
    this.receivedOrderFromProfessionnalId = x.receivedOrderFromProfessionnalId;
    if(x.dsqImagingResultExam != null) {
        this.dsqImagingResultExam = new CImagingResultExam(x.dsqImagingResultExam);
    }
    if (x.iaData != null) {
      this.iaData = new CIaData(x.iaData);
    }
    // With no active id given, the session professional's id is used; if no session professional
    // exists, both ids stay null and no entry is marked active or selected.
    if (activeIdProf == null) {
      XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
      if (professionnal != null) {      
        activeIdProf = (professionnal.id);
      }
    }
    if (selectedIdProf == null) {
      selectedIdProf = activeIdProf;
    }
    
    if (x.getProfessionnals() != null) {
      for (XPatientImageProfessionnal imgProf : x.getProfessionnals()) {
        CPatientImageProfessionnal cPatientImageProfessionnal = new CPatientImageProfessionnal(imgProf);
        // hasNote becomes true as soon as any professional has a non-empty note and is never reset
        // to false within this loop.
        this.hasNote = (this.hasNote || StringUtils.isNotEmpty(imgProf.getNote()));
        this.profs.add(cPatientImageProfessionnal);
        // If several entries share the id, the last one in source order is kept as activeProf or
        // selectedProf.
        if (imgProf.getProfessionnal() != null) {
          if (imgProf.getProfessionnal().equals(activeIdProf)) {
            this.activeProf = cPatientImageProfessionnal;
          }
          if (imgProf.getProfessionnal().equals(selectedIdProf)) {
            this.selectedProf = cPatientImageProfessionnal;
          }
        }
      }
      // Sorted only after the loop, so activeProf and selectedProf point at entries regardless of
      // their final position.
      Collections.sort(profs, compCPtImgProf);
    }
    // type is set to PDF_TYPE on every init, whatever the source content.
    this.type = PDF_TYPE;    
  }


  /**
   * Replaces whitespace and slashes with underscores, so "scan 2/3" becomes "scan_2_3"; a null or
   * empty name gives "".
   */
  public String getFileName() {
      String res = "";
      
      if (this.name != null && !this.name.equals(""))
          res += this.name.replaceAll("[\\s \\/]", "_");
      return res;
  }

  public XPatientImage x() {
    XPatientImage x = new XPatientImage();
    super.x(x);
    x.id = this.id;
    x.patient = (this.patient == null) ? null : this.patient.x();
    x.idPatient = this.idPatient;
    // A name longer than 100 characters is cut to its first 99, so a 150-character name is sent as
    // 99 characters.
    x.name = (this.name == null || this.name.length() <= 100) ? this.name : this.name.substring(0, 99);
    x.picture = this.picture;
    x.pictureToPrint = this.pictureToPrint;
    x.labels = CLabelDef.CLablelToXList(labels);
    x.result = result;
    x.datetimeScanned = datetimeScanned;
    x.documentDate = Utils.strToLocalDate(this.date);
    x.notesHistory = this.notesHistory;
    x.idUserAnchor = this.idUserAnchor;
    x.userName = this.userName;
    x.valDsq = valDsq;
    x.dsqImagingResultExam = (dsqImagingResultExam != null) ? dsqImagingResultExam.res : null;
    // The professionals are sent in their current sorted order.
    x.setProfessionnals(CEditableDataObjectList.x(this.profs));
    // encounterProfessional is converted only when set, so a null leaves the XPatientImage's own
    // default.
    if(encounterProfessional != null) {
      x.setEncounterProfessionnal(CBaseProfessionnal.toX(encounterProfessional));
    }
    x.scannedAsResultToOrderId = this.scannedAsResultToOrderId;
    x.orderId = this.orderId;
    x.orderWasRejected = this.orderWasRejected;
    x.scannedAsSendOrder = this.scannedAsSendOrder;
    x.sentOrderTargetProfessionnalId = this.sentOrderTargetProfessionnalId;
    x.speciality = this.speciality;
    x.scannedAsReceivedOrder = this.scannedAsReceivedOrder;
    x.receivedOrderFromProfessionnalId = this.receivedOrderFromProfessionnalId;
    x.futurApts = CAppointment.cToXList(futurApts);
    x.doCreateTaskOnSave = this.doCreateTaskOnSave;
    x.annotations = CPatientImageAnnotation.CToXList(this.annotations);
    return x;
  }

  @Override
  public <T> CEditableDataObject convertc(T cType) {
    XPatientImage x = XPatientImage.class.cast(cType);
    this.init (x);
    return this;
  }

  @Override
  public XPatientImage convertx() {
    return this.x();
  }  
}
