/*
 * Models one payment recorded against a bill: amount (paid), mode, note, creation time, a
 * soft-delete flag and a reference back to the owning XBilledRessource. It follows the bill's
 * editable-object pattern, with identity built from the id, and adds cloneSetIdNull to copy a
 * payment as a record with no id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public final class XBilledRessourcePaid extends EditableDataObject implements IEditableDataObjectDeleted {

    private static final long serialVersionUID = 1L;

    public Integer id;
    public BigDecimal paid;
    public XModePaiement modePaiement;
    public String note;
    /**
     * Defaults to FALSE, so a payment counts as not deleted even before initialize runs.
     */
    public Boolean isDeleted = Boolean.FALSE;
    public Long createdDatetime;
    // The owner
    public XBilledRessource billedRessource;

    public XBilledRessourcePaid() {
    }

    /**
     * The owner reference is shared with the original, not cloned, so both copies point to the
     * same bill.
     */
    @Override
    public XBilledRessourcePaid clone() {
        final XBilledRessourcePaid c = (XBilledRessourcePaid) super.clone();
        c.setId(this.id);
        c.paid = this.paid;
        c.setNote(this.note);
        c.modePaiement = this.modePaiement;
        if (this.billedRessource != null) {
            c.billedRessource = this.billedRessource;

        }
        c.createdDatetime = this.createdDatetime;
        c.isDeleted = this.isDeleted;
        return c;
    }

    @Override
    public XBilledRessourcePaid cloneSetIdNull() {
        // Clearing the id also switches hashCode to the inherited hash, so the copy no longer
        // equals its source by id.
        final XBilledRessourcePaid c = clone();
        c.setId(null);
        return c;
    }

    /**
     * Starts a payment at an amount of 1, mode COMPTANT, created now, not deleted and with no
     * owner; the id is left unchanged.
     */
    @Override
    public void initialize() {
        setNew();
        // new BigDecimal(1.0) converts the double exactly, giving the value 1 with scale 0.
        this.paid = new BigDecimal(1.0);
        this.note = "";
        this.modePaiement = XModePaiement.COMPTANT;
        this.createdDatetime = DateUtil.now();
        this.isDeleted = Boolean.FALSE;
        this.billedRessource = null;
    }

    public XBilledRessourcePaid(Integer id) {
        setId(id);
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public final XModePaiement getModePaiement() {
        return this.modePaiement;
    }

    /**
     * This setter and setNote do not call setUpdated, unlike setPaid, so changing only mode or
     * note leaves the modification status as it was.
     */
    public final void setModePaiement(XModePaiement modePaiement) {
        this.modePaiement = modePaiement;
    }

    /**
     * @return the montant
     */
    public final BigDecimal getPaid() {
        return this.paid;
    }

    /**
     * @param prixBaseInitial
     *            the montant to set
     */
    public final void setPaid(BigDecimal prixBaseInitial) {
        this.paid = prixBaseInitial;
        setUpdated();
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the billedRessource
     */
    public final XBilledRessource getBilledRessource() {
        return this.billedRessource;
    }

    /**
     * @param ressourceDef
     *            the billedRessource to set
     */
    public final void setBilledRessource(XBilledRessource ressourceDef) {
        this.billedRessource = ressourceDef;
        setUpdated();
    }

    /**
     * @return the createdDatetime
     */
    public final Long getCreatedDatetime() {
        return this.createdDatetime;
    }

    /**
     * @param createdDatetime
     *            the createdDatetime to set
     */
    public final void setCreatedDatetime(Long createdDatetime) {
        this.createdDatetime = createdDatetime;
        setUpdated();
    }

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
            // The prefix here is "XBilledRessourceData", so id 5 hashes "XBilledRessourceData5", a
            // string distinct from the one a bill with id 5 uses.
            hashCode = ("XBilledRessourceData" + getId().hashCode()).hashCode();
        }
        return hashCode;
    }

    /**
     * @return the isDeleted
     */
    @Override
    public final Boolean getIsDeleted() {
        return this.isDeleted;
    }

    /**
     * @param isDeleted
     *            the isDeleted to set
     */
    @Override
    public final void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
        setUpdated();
    }

    @Override
    public String toString() {
        // Reflection prints every field, including the owner; that bill's toString prints only id,
        // patient anchor and grand total, so this does not loop back through its payment list.
        return ReflectionToStringBuilder.toString(this);
    }

}
