/*
 * Models one billing line: start, expected end and end times, an ordered quantity, an auto-repeat
 * flag, the resource definition it bills, its owning XBilledRessource, patient, professional and
 * site anchors, and a child list of XBillingRessourceData. Setters mark the line updated, while
 * addBillingRessourceData and removeBillingRessourceData also set or clear each child's back
 * reference to this line. Lines sort by start time, latest first, and identity comes from the id
 * as in the bill and payment classes.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class XBillingRessource extends EditableDataObject implements Comparable<XBillingRessource> , IPatientRelated{

    private static final long serialVersionUID = 1L;
    public Integer id;

    public Long dateTimeStart;
    public Long dateTimeExpectedEnd;
    public Long dateTimeEnd;

    public Integer nbOrdered;
    public Boolean autoRepeat;

    public Integer idRessourceDefData;
    public XRessourceDefData ressourceDefData;

    public XBilledRessource billedRessource;

    public Integer idPatientAnchor;
    public Integer idProfessionnalAnchor;
    public Integer idSite;

    /**
     * Starts empty rather than null; initialize replaces it with a fresh empty list, dropping any
     * children already added.
     */
    public IEditableDataObjectList<XBillingRessourceData> billingRessourceDatas = new EditableDataObjectList<>();

    public XPatient patient;

    /**
     * Resets times to null, quantity to 1 and auto-repeat to false, and clears the definition,
     * owner, patient anchor and site; idRessourceDefData, idProfessionnalAnchor and patient are
     * not reset.
     */
    @Override
    public void initialize() {
        setNew();
        this.id = null;
        this.dateTimeStart = null;
        this.dateTimeExpectedEnd = null;
        this.dateTimeEnd = null;
        this.nbOrdered = new Integer(1);
        this.autoRepeat = Boolean.FALSE;
        this.ressourceDefData = null;
        this.billedRessource = null;
        this.idPatientAnchor = null;
        this.idSite = null;

        this.billingRessourceDatas = new EditableDataObjectList<>();
    }

    @Override
    public XBillingRessource clone() {
        final XBillingRessource c = (XBillingRessource) super.clone();
        c.setId(this.id);
        c.dateTimeStart = this.dateTimeStart;
        c.dateTimeExpectedEnd = this.dateTimeExpectedEnd;
        c.dateTimeEnd = this.dateTimeEnd;
        c.nbOrdered = this.nbOrdered;
        c.autoRepeat = this.autoRepeat;
        // When the definition object is present its id wins over idRessourceDefData and the copy
        // gets its own clone of the definition; otherwise only the stored id is carried over.
        if (this.ressourceDefData != null) {
            c.idRessourceDefData = this.ressourceDefData.getId();
            c.ressourceDefData = this.ressourceDefData.clone();
        } else {
            c.idRessourceDefData = this.idRessourceDefData;
        }
        // The owning bill is shared, not cloned, so the copy still points at the same
        // XBilledRessource.
        c.billedRessource = this.billedRessource;

        c.idPatientAnchor = this.idPatientAnchor;
        c.idProfessionnalAnchor = this.idProfessionnalAnchor;
        c.idSite = getIdSite();

        // Children are deep-cloned when the list exists; with a null list the copy keeps whatever
        // super.clone left.
        if (this.billingRessourceDatas != null) {
            c.billingRessourceDatas = this.billingRessourceDatas.deepClone();
        }
        return c;
    }

    /**
     * @return the id
     */
    @Override
    public Integer getId() {
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the dateTimeStart
     */
    public final Long getDateTimeStart() {
        return this.dateTimeStart;
    }

    /**
     * @param dateTimeStart
     *            the dateTimeStart to set
     */
    public final void setDateTimeStart(Long dateTimeStart) {
        this.dateTimeStart = dateTimeStart;
        setUpdated();
    }

    /**
     * @return the dateTimeExpectedEnd
     */
    public final Long getDateTimeExpectedEnd() {
        return this.dateTimeExpectedEnd;
    }

    /**
     * @param dateTimeExpectedEnd
     *            the dateTimeExpectedEnd to set
     */
    public final void setDateTimeExpectedEnd(Long dateTimeExpectedEnd) {
        this.dateTimeExpectedEnd = dateTimeExpectedEnd;
        setUpdated();
    }

    /**
     * @return the dateTimeEnd
     */
    public final Long getDateTimeEnd() {
        return this.dateTimeEnd;
    }

    /**
     * @param dateTimeEnd
     *            the dateTimeEnd to set
     */
    public final void setDateTimeEnd(Long dateTimeEnd) {
        this.dateTimeEnd = dateTimeEnd;
        setUpdated();
    }

    /**
     * @return the nbOrdered
     */
    public final Integer getNbOrdered() {
        return this.nbOrdered;
    }

    /**
     * @param nbOrdered
     *            the nbOrdered to set
     */
    public final void setNbOrdered(Integer nbOrdered) {
        this.nbOrdered = nbOrdered;
        setUpdated();
    }

    /**
     * @return the autoRepeat
     */
    public final Boolean getAutoRepeat() {
        return this.autoRepeat;
    }

    /**
     * @param autoRepeat
     *            the autoRepeat to set
     */
    public final void setAutoRepeat(Boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        setUpdated();
    }

    /**
     * @return the ressourceDefData
     */
    public final XRessourceDefData getRessourceDefData() {
        return this.ressourceDefData;
    }

    /**
     * @param ressourceDef
     *            the ressourceDefData to set
     */
    public final void setRessourceDefData(XRessourceDefData ressourceDef) {
        this.ressourceDefData = ressourceDef;
        setUpdated();
    }

    /**
     * @return the billingRessourceDatas
     */
    public final IEditableDataObjectList<XBillingRessourceData> getBillingRessourceDatas() {
        return this.billingRessourceDatas;
    }

    /**
     * @param lstRessourceDefData
     *            the billingRessourceDatas to set
     */
    public final void setBillingRessourceDatas(IEditableDataObjectList<XBillingRessourceData> lstRessourceDefData) {
        // Replacing the whole list sets no back references on its items, unlike
        // addBillingRessourceData, and uses setUpdated where XBilledRessource uses the
        // children-updated status.
        this.billingRessourceDatas = lstRessourceDefData;
        setUpdated();
    }

    /**
     * Adds the child, points it back at this line and marks the child updated; this line's own
     * status is not changed here.
     */
    public final void addBillingRessourceData(XBillingRessourceData x) {
        this.billingRessourceDatas.add(x);
        x.setBillingRessource(this);
        x.setUpdated();
    }

    /**
     * Removes the child, clears its back reference and marks the child updated; this line's own
     * status is not changed.
     */
    public final void removeBillingRessourceData(XBillingRessourceData x) {
        this.billingRessourceDatas.remove(x);
        x.setBillingRessource(null);
        x.setUpdated();
    }

    /**
     * @return the billedRessource
     */
    public final XBilledRessource getBilledRessource() {
        return this.billedRessource;
    }

    /**
     * @param billedRessource
     *            the billedRessource to set
     */
    public final void setBilledRessource(XBilledRessource billedRessource) {
        this.billedRessource = billedRessource;
        setUpdated();
    }

    /**
     * @return the idPatientAnchor
     */
    public final Integer getIdPatientAnchor() {
        return this.idPatientAnchor;
    }

    /**
     * @param idPatientAnchor
     *            the idPatientAnchor to set
     */
    public final void setIdPatientAnchor(Integer idPatientAnchor) {
        this.idPatientAnchor = idPatientAnchor;
        setUpdated();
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
    public final void setIdProfessionnalAnchor(Integer professionnalAnchor) {
        this.idProfessionnalAnchor = professionnalAnchor;
        setUpdated();
    }

    /**
     * @return the idSite
     */
    public final Integer getIdSite() {
        return this.idSite;
    }

    /**
     * @param idSite
     *            the idSite to set
     */
    public final void setIdSite(Integer idSite) {
        this.idSite = idSite;
        setUpdated();
    }

    @Override
    public final XPatient getPatient() {
        return this.patient;
    }

    /**
     * Keeps idPatientAnchor in step with the patient's id, or null when patient is null; unlike
     * the bill class, the anchor also has a public setter, so the two can be set apart.
     */
    public final void setPatient(XPatient patient) {
        this.patient = patient;
        setIdPatientAnchor(patient == null ? null : patient.getId());
    }

    @Override
    public String toString() {
        // Reflection prints every field, including the owning bill, whose toString is short, and
        // the patient and definition objects through their own toString.
        return ReflectionToStringBuilder.toString(this);
    }

    /**
     * Equality is hash equality, as in the bill and payment classes, so any object with a matching
     * hashCode compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (getId() == null) {
            hashCode = super.hashCode();
        } else {
            // With id 5 this hashes "XBillingRessource5"; with no id it uses the inherited hash,
            // so the value changes when an id is assigned.
            hashCode = ("XBillingRessource" + getId().hashCode()).hashCode();
        }
        return hashCode;
    }

    @Override
    public MessageLink getMessageLink() {
        // A billing line carries no message link, so this always returns null.
        return null;
    }

    // Most recent start first
    @Override
    public int compareTo(XBillingRessource o) {
        // Comparing starts 100 and 200 returns a positive value for the line starting at 100, so
        // it sorts after the one at 200. Both start times must be non-null: initialize leaves
        // dateTimeStart null, and comparing such a line throws NullPointerException.
        return o.getDateTimeStart().compareTo(getDateTimeStart());
    }
}
