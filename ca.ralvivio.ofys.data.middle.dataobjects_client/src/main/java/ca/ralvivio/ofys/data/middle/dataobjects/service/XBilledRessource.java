/*
 * Models one bill with its noFacture, billing date, totals, solde, status and note, plus child
 * lists of billing lines (XBillingRessource) and payments (XBilledRessourcePaid). Setters of
 * scalar fields call setUpdated, while list changes set STATUS_CHILDREN_UPDATED instead, so the
 * inherited modification status tells whether the bill itself or only its children changed.
 * setPatient keeps the patient reference and idPatientAnchor in step. Identity rests on the id:
 * equals and hashCode derive from it once it is set, and fall back to the inherited hash before
 * that.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;

public final class XBilledRessource extends EditableDataObject implements ICompletionComboItem, IPatientRelated {

    private static final long serialVersionUID = 1L;
    public Integer id;
    public Integer noFacture;
    public Long dateBilled;

    public BigDecimal totalPreTaxe;
    public BigDecimal totalTaxe;
    public BigDecimal grandTotal;
    public BigDecimal solde;

    public Integer idPatientAnchor;
    public Integer idProfessionnalAnchor;

    public XBilledStatus status;
    public String note;
    /**
     * Both child lists start empty rather than null, so the add and remove methods below work on a
     * fresh instance without a prior setter call.
     */
    public IEditableDataObjectList<XBillingRessource> lstBillingRessource = new EditableDataObjectList<>();
    public IEditableDataObjectList<XBilledRessourcePaid> lstBilledRessourcePaid = new EditableDataObjectList<>();
    public XPatient patient;

    public XBilledRessource() {
    }

    public XBilledRessource(Integer id) {
        setId(id);
    }

    /**
     * The fields reassigned here are the scalar ones; patient and the two child lists are not
     * touched in this method, so the copy holds whatever super.clone leaves in them.
     */
    @Override
    public XBilledRessource clone() {
        final XBilledRessource c = (XBilledRessource) super.clone();
        c.setId(this.id);
        c.noFacture = this.noFacture;
        c.dateBilled = this.dateBilled;
        c.totalPreTaxe = this.totalPreTaxe;
        c.totalTaxe = this.totalTaxe;
        c.grandTotal = this.grandTotal;
        c.solde = this.solde;
        c.status = this.status;
        c.idPatientAnchor = this.idPatientAnchor;
        c.idProfessionnalAnchor = this.idProfessionnalAnchor;
        c.note = this.note;
        return c;
    }

    /**
     * Resets a bill for entry: marks it new, stamps dateBilled with DateUtil.now(), zeroes the
     * four amounts and starts the status at NON_PAYE with an empty note; the child lists and
     * patient are left as they were.
     */
    @Override
    public void initialize() {
        setNew();
        this.id = null;
        this.noFacture = null;
        this.idPatientAnchor = null;
        this.dateBilled = DateUtil.now();
        this.totalPreTaxe = new BigDecimal(0);
        this.totalTaxe = new BigDecimal(0);
        this.grandTotal = new BigDecimal(0);
        this.solde = new BigDecimal(0);
        this.status = XBilledStatus.NON_PAYE;
        this.idPatientAnchor = null;
        this.idProfessionnalAnchor = null;
        this.note = "";

    }

    /**
     * @return the idPatientAnchor
     */
    public Integer getIdPatientAnchor() {
        return this.idPatientAnchor;
    }

    /**
     * @return the idProfessionnalAnchor
     */
    public final Integer getIdProfessionnalAnchor() {
        return this.idProfessionnalAnchor;
    }

    /**
     * @param professionnalAnchor
     *            the idProfessionnalAnchor to set
     */
    public final void setProfessionnalAnchor(Integer professionnalAnchor) {
        // The setter name drops the id prefix that the field and getter carry; it still marks the
        // bill updated.
        this.idProfessionnalAnchor = professionnalAnchor;
        setUpdated();
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    /**
     * Unlike the other setters this does not call setUpdated, so assigning an id leaves the
     * modification status alone; it does change what hashCode returns.
     */
    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNoFacture() {
        return this.noFacture;
    }

    public void setNoFacture(Integer noFacture) {
        this.noFacture = noFacture;
        setUpdated();
    }

    /**
     * @return the dateBilled
     */
    public final Long getDateBilled() {
        return this.dateBilled;
    }

    /**
     * @param dateBilled
     *            the dateBilled to set
     */
    public final void setDateBilled(Long dateBilled) {
        this.dateBilled = dateBilled;
        setUpdated();
    }

    /**
     * @return the totalPreTaxe
     */
    public final BigDecimal getTotalPreTaxe() {
        return this.totalPreTaxe;
    }

    /**
     * @param totalPreTaxe
     *            the totalPreTaxe to set
     */
    public final void setTotalPreTaxe(BigDecimal totalPreTaxe) {
        this.totalPreTaxe = totalPreTaxe;
        setUpdated();
    }

    /**
     * @return the totalTaxe
     */
    public final BigDecimal getTotalTaxe() {
        return this.totalTaxe;
    }

    /**
     * @param totalTaxe
     *            the totalTaxe to set
     */
    public final void setTotalTaxe(BigDecimal totalTaxe) {
        this.totalTaxe = totalTaxe;
        setUpdated();
    }

    /**
     * @return the grandTotal
     */
    public final BigDecimal getGrandTotal() {
        return this.grandTotal;
    }

    /**
     * @param grandTotal
     *            the grandTotal to set
     */
    public final void setGrandTotal(BigDecimal grandTotal) {
        this.grandTotal = grandTotal;
        setUpdated();
    }

    /**
     * @return the solde
     */
    public final BigDecimal getSolde() {
        return this.solde;
    }

    /**
     * @param solde
     *            the solde to set
     */
    public final void setSolde(BigDecimal solde) {
        this.solde = solde;
        setUpdated();
    }

    /**
     * @return the status
     */
    public final XBilledStatus getStatus() {
        return this.status;
    }

    /**
     * @param status
     *            the status to set
     */
    public final void setStatus(XBilledStatus status) {
        this.status = status;
        setUpdated();
    }

    /**
     * @return the note
     */
    public final String getNote() {
        return this.note;
    }

    /**
     * @param note
     *            the note to set
     */
    public final void setNote(String note) {
        this.note = note;
        setUpdated();
    }

    @Override
    public final XPatient getPatient() {
        return this.patient;
    }

    /**
     * Sets idPatientAnchor from the patient's id, or null when patient is null, so the two agree
     * whenever the patient is changed through this method.
     */
    public final void setPatient(XPatient patient) {
        this.patient = patient;
        setIdPatientAnchor(patient == null ? null : patient.getId());
    }

    /**
     * Private, so callers outside the class change the anchor through setPatient; the field itself
     * is still public.
     */
    private void setIdPatientAnchor(Integer idPatientAnchor) {
        this.idPatientAnchor = idPatientAnchor;
        setUpdated();
    }

    /**
     * @return the lstBillingRessource
     */
    public final IEditableDataObjectList<XBillingRessource> getLstBillingRessource() {
        return this.lstBillingRessource;
    }

    /**
     * @param lst
     *            the lstBillingRessource to set
     */
    public final void setLstBillingRessource(IEditableDataObjectList<XBillingRessource> lst) {
        // Replacing a list flags children-updated rather than updated, the same status the add and
        // remove methods use.
        this.lstBillingRessource = lst;
        setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
    }

    /**
     * The item is not given a back reference to this bill here;
     * XBillingRessource.setBilledRessource sets that separately.
     */
    public final void addBillingRessource(XBillingRessource x) {
        this.lstBillingRessource.add(x);
        setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
    }

    public final void removeBillingRessource(XBillingRessource x) {
        this.lstBillingRessource.remove(x);
        setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
    }

    /**
     * @return the lstBilledRessourcePaid
     */
    public final IEditableDataObjectList<XBilledRessourcePaid> getLstBilledRessourcePaid() {
        return this.lstBilledRessourcePaid;
    }

    /**
     * @param lst
     *            the lstBilledRessourcePaid to set
     */
    public final void setLstBilledRessourcePaid(IEditableDataObjectList<XBilledRessourcePaid> lst) {
        this.lstBilledRessourcePaid = lst;
        setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
    }

    public final void addBilledRessourcePaid(XBilledRessourcePaid x) {
        this.lstBilledRessourcePaid.add(x);
        setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
    }

    public final void removeBilledRessourcePaid(XBilledRessourcePaid x) {
        this.lstBilledRessourcePaid.remove(x);
        setModificationStatus(ModificationStatus.STATUS_CHILDREN_UPDATED);
    }

    @Override
    public String toString() {
        // With id 7, patient anchor 12 and grand total 0 this gives "XBilledRessource [id=7,
        // idPatient=12, grandTotal=0]"; the child lists are not printed, so a payment or line
        // whose toString prints this bill does not recurse.
        return String.format("XBilledRessource [id=%s, idPatient=%s, grandTotal=%s]", this.id, this.idPatientAnchor,
                this.grandTotal);
    }

    /**
     * Equality is hash equality: two bills with the same non-null id are equal, and any object
     * whose hashCode matches also compares equal, whatever its class.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return hashCode() == obj.hashCode();
    }

    /**
     * With id 5 this hashes the string "XBilledRessource5", which differs from the strings the
     * line and payment classes hash for the same id; with a null id it uses the inherited hash.
     * The value changes once an id is set, so an instance placed in a hash set before getting its
     * id will not be found there afterward.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        if (getId() == null) {
            hashCode = super.hashCode();
        } else {
            hashCode = ("XBilledRessource" + getId().hashCode()).hashCode();
        }
        return hashCode;
    }

    /**
     * The type key is the fully qualified class name.
     */
    @Override
    public String getType() {
        return XBilledRessource.class.getName();
    }

    /**
     * Display text is the same string toString builds.
     */
    @Override
    public String getText() {
        return toString();
    }

    /**
     * A bill is always reported active; there is no inactive state here.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * A bill carries no message link, so this always returns null.
     */
    @Override
    public MessageLink getMessageLink() {
        return null;
    }

}
