/*
 * Converts an invoice between the data object XBilledRessource and this editable client copy. init
 * copies every field from a source object, and convertc casts its argument and hands it to init,
 * so both replace the current state. convertx goes the other way and builds a new XBilledRessource
 * from the current fields. The getters and setters read and write the same public fields.
 * setPatient also updates idPatientAnchor, so the patient and its id stay together when it is
 * used.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledStatus;

import java.math.BigDecimal;
import java.util.List;

/**
 * Client-side invoice with its billed lines, payments and optional patient.
 */
public class CBilledRessource extends CEditableDataObject {
  private static final long serialVersionUID = 1L;
  
  public Integer id;
  public Integer noFacture;
  public Long dateBilled;
  public BigDecimal totalPreTaxe;
  public BigDecimal totalTaxe;
  public BigDecimal grandTotal;
  public BigDecimal solde;
  /**
   * setPatient also writes this field. Calling setPatient after setIdPatientAnchor overwrites the
   * id set here.
   */
  public Integer idPatientAnchor;
  public Integer idProfessionnalAnchor;
  public XBilledStatus status;
  public String note;
  /**
   * These start empty, but init sets them to null when the source lists are null, and convertx
   * then skips them.
   */
  public CEditableDataObjectList<CBillingRessource> lstBillingRessource = new CEditableDataObjectList<>();
  public CEditableDataObjectList<CBilledRessourcePaid> lstBilledRessourcePaid = new CEditableDataObjectList<>();

  /**
   * Assigning this field directly, unlike calling setPatient, leaves idPatientAnchor as it was.
   */
  public CPatient patient;
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }
  public Integer getNoFacture() {
    return noFacture;
  }
  public void setNoFacture(Integer noFacture) {
    this.noFacture = noFacture;
  }
  public Long getDateBilled() {
    return dateBilled;
  }
  public void setDateBilled(Long dateBilled) {
    this.dateBilled = dateBilled;
  }
  public BigDecimal getTotalPreTaxe() {
    return totalPreTaxe;
  }
  public void setTotalPreTaxe(BigDecimal totalPreTaxe) {
    this.totalPreTaxe = totalPreTaxe;
  }
  public BigDecimal getTotalTaxe() {
    return totalTaxe;
  }
  public void setTotalTaxe(BigDecimal totalTaxe) {
    this.totalTaxe = totalTaxe;
  }
  public BigDecimal getGrandTotal() {
    return grandTotal;
  }
  public void setGrandTotal(BigDecimal grandTotal) {
    this.grandTotal = grandTotal;
  }
  public BigDecimal getSolde() {
    return solde;
  }
  public void setSolde(BigDecimal solde) {
    this.solde = solde;
  }
  public Integer getIdPatientAnchor() {
    return idPatientAnchor;
  }
  /**
   * Only the anchor changes here. The patient field keeps its old value, so after this call the
   * two can point at different patients.
   */
  public void setIdPatientAnchor(Integer idPatientAnchor) {
    this.idPatientAnchor = idPatientAnchor;
  }
  public Integer getIdProfessionnalAnchor() {
    return idProfessionnalAnchor;
  }
  public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
    this.idProfessionnalAnchor = idProfessionnalAnchor;
  }
  public XBilledStatus getStatus() {
    return status;
  }
  public void setStatus(XBilledStatus status) {
    this.status = status;
  }
  public String getNote() {
    return note;
  }
  public void setNote(String note) {
    this.note = note;
  }
  
  public CEditableDataObjectList<CBillingRessource> getLstBillingRessource() {
    return lstBillingRessource;
  }
  public void setLstBillingRessource(CEditableDataObjectList<CBillingRessource> lstBillingRessource) {
    // Null is accepted here. convertx then leaves the new object's billing lines as
    // XBilledRessource creates them.
    this.lstBillingRessource = lstBillingRessource;
  }
  
  public CEditableDataObjectList<CBilledRessourcePaid> getLstBilledRessourcePaid() {
    return lstBilledRessourcePaid;
  }
  public void setLstBilledRessourcePaid(CEditableDataObjectList<CBilledRessourcePaid> lstBilledRessourcePaid) {
    this.lstBilledRessourcePaid = lstBilledRessourcePaid;
  }
  public final CPatient getPatient() {
    return patient;
  }
  /**
   * Keeps idPatientAnchor in step with patient; a null patient clears the anchor.
   */
  public final void setPatient(CPatient patient) {
    this.patient = patient;
    setIdPatientAnchor(null == patient ? null : patient.id);
  }
  
  /**
   * x must not be null. patient and idPatientAnchor are copied separately rather than through
   * setPatient, so they can disagree if the source does.
   */
  public void  init(XBilledRessource x)  {
    // The base editable-object state is copied before the invoice fields.
    super.init(x);
    id = x.id;
    noFacture = x.noFacture;
    dateBilled = x.dateBilled;
    totalPreTaxe = x.totalPreTaxe;
    totalTaxe = x.totalTaxe;
    grandTotal = x.grandTotal;
    solde = x.solde;
    idPatientAnchor = x.idPatientAnchor;
    // The patient is converted from the source's own patient object. The source's idPatientAnchor
    // is not used to build it.
    this.patient = CPatient.c(x.patient);
    idProfessionnalAnchor = x.idProfessionnalAnchor;
    status = x.status;
    note = x.note;    
    // The raw List cast lets the source list pass the generic signature of the wrapper
    // constructor.
    lstBillingRessource = (null == x.lstBillingRessource ? null : new CEditableDataObjectList<>((List) x.lstBillingRessource, CBillingRessource.class));
    lstBilledRessourcePaid = (null == x.lstBilledRessourcePaid ? null : new CEditableDataObjectList<>((List) x.lstBilledRessourcePaid, CBilledRessourcePaid.class));
  }
  
  @Override
  public <T> CEditableDataObject convertc(T type) {
    // A non-XBilledRessource argument throws ClassCastException. A null argument passes the cast
    // and then fails inside init, because init reads x.id.
    XBilledRessource x = XBilledRessource.class.cast(type);
    init(x);
    return this;
  }

  /**
   * patient is not written back; only idPatientAnchor carries the link. A null list leaves the new
   * object's list as XBilledRessource creates it.
   */
  @Override
  public XBilledRessource convertx() {
    XBilledRessource x = new XBilledRessource();
    // The base editable-object fields are written first, as in init.
    super.x(x);
    x.id = id;
    x.noFacture = noFacture;
    x.dateBilled = dateBilled;
    x.totalPreTaxe = totalPreTaxe;
    x.totalTaxe = totalTaxe;
    x.grandTotal = grandTotal;
    x.solde = solde;
    x.idPatientAnchor = idPatientAnchor;
    x.idProfessionnalAnchor = idProfessionnalAnchor;
    x.status = status;
    x.note = note;
    if (null != lstBillingRessource) {
      x.setLstBillingRessource(CEditableDataObjectList.x(lstBillingRessource));
    }
    if (null != lstBilledRessourcePaid) {
      x.setLstBilledRessourcePaid(CEditableDataObjectList.x(lstBilledRessourcePaid));
    }
    // A new object is built on each call. Changing its scalar fields does not affect this
    // instance.
    return x;
  }
}
