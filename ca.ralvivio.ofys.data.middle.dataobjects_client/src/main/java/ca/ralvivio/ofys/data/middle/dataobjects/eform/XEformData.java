/*
 * Adds change tracking to a form record. Each tracked setter stores the value through the base
 * class and then passes STATUS_UPDATED to setModificationStatus. isDirty is true for any status
 * other than STATUS_NEUTRAL, and setModificationStatusNeutral resets the status directly. Setters
 * that are final in XBaseEformData, such as those for the CRDS fields, attente and flagStatut,
 * leave the status unchanged, as do setData and setTag. The class also gives tag identity through
 * setTag() and equalsByTag, and copies through clone and cloneSetIdNull.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedHashSet;

final public class XEformData extends XBaseEformData
        implements
            Cloneable,
            IMinimalEditableDataObject {
    private static final long serialVersionUID = 1L;

    /**
     * Set to STATUS_NEUTRAL in the constructor, so a newly built object is not dirty.
     */
    private ModificationStatus modificationStatus;

    public XEformData() {
        modificationStatus = ModificationStatus.STATUS_NEUTRAL;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public XEformData clone() {
        // The base clone copies the fields and collections; the copy then keeps the same
        // modification status, so a dirty original gives a dirty copy.
        XEformData x = (XEformData) super.clone();
        x.modificationStatus = this.modificationStatus;
        x.data = data;
        return x;
    }

    @Override
    public XEformData cloneSetIdNull() {
        // setId is the tracked setter, so the copy ends with its id null and STATUS_UPDATED passed
        // to the status manager.
        XEformData c = this.clone();
        c.setId(null);
        return c;
    }

    @Override
    final public void setEncLabel(EnumSet<XEncounterLabel> status) {
        super.setEncLabel(status);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void removeXEncounterLabel(XEncounterLabel x) {
        // Works on the public encLabel field directly, so that set must be non-null.
        encLabel.remove(x);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void addXEncounterLabel(XEncounterLabel x) {
        encLabel.add(x);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setId(Integer id) {
        super.setId(id);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setIdAnchor(Integer idAnchor) {
        super.setIdAnchor(idAnchor);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setTag(Integer t) {
        // Unlike the other setters, changing the tag does not touch the modification status.
        super.setTag(t);
    }

    @Override
    final public void setDatetime(Calendar datetime) {
        super.setDatetime(datetime);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setIdAuthor(Integer idAuthor) {
        super.setIdAuthor(idAuthor);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setIdPatient(Integer idPatient) {
        super.setIdPatient(idPatient);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setIdEncounter(Integer idEncounter) {
        super.setIdEncounter(idEncounter);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setEform(XBaseEform eform) {
        super.setEform(eform);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setIsModifiable(Boolean isModifiable) {
        super.setIsModifiable(isModifiable);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setResumeValue(String resumeValue) {
        super.setResumeValue(resumeValue);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setAddedLinks(LinkedHashSet<String> addedLinks) {
        super.setAddedLinks(addedLinks);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setMetaData(String metaData) {
        super.setMetaData(metaData);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setDataJson(String dj) {
        super.setDataJson(dj);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setDeleted(Boolean deleted) {
        super.setDeleted(deleted);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setCnesstRefNo(String cnestRefNo) {
        super.setCnesstRefNo(cnestRefNo);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setCrdsRequestId(String crdsRequestId) {
        super.setCrdsRequestId(crdsRequestId);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    public void setCrdsNoPermisRef(String crdsNoPermisRef) {
        super.setCrdsNoPermisRef(crdsNoPermisRef);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    public void setCrdsNomCreateur(String crdsNomCreateur) {
        super.setCrdsNomCreateur(crdsNomCreateur);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    final public void setPatient(XPatient patient) {
        super.setPatient(patient);
        this.setModificationStatus(ModificationStatus.STATUS_UPDATED);
    }

    @Override
    public final void initialize() {
        // Nothing to do...
    }

    public void setModificationStatusNeutral() {
        // Sets the field directly and skips ModificationStatusManager, so this is the way to make
        // isDirty false again.
        this.modificationStatus = ModificationStatus.STATUS_NEUTRAL;
    }

    @Override
    public void setModificationStatus(ModificationStatus newStatus) {
        // The new status comes from ModificationStatusManager.modifyStatus, which is given both
        // the current and the requested status.
        this.modificationStatus = ModificationStatusManager.modifyStatus(this.modificationStatus,
                newStatus);
    }

    @Override
    public ModificationStatus getModificationStatus() {
        return modificationStatus;
    }

    @Override
    public boolean isDirty() {
        return this.getModificationStatus() != ModificationStatus.STATUS_NEUTRAL;
    }

    @Override
    public IStatus valid() {
        // Both validation methods return OK_STATUS without checking any field.
        return Status.OK_STATUS;
    }

    @Override
    public IStatus validQuestion() {
        return Status.OK_STATUS;
    }

    @Override
    public void setTag() {
        // Uses this instance's identity hash as the tag and replaces any tag already set; it goes
        // through setTag(Integer), which does not change the status.
        this.setTag(System.identityHashCode(this));
    }

    @Override
    final public boolean equalsByTag(IMinimalEditableDataObject other) {
        // Calls getTag on both sides, which may assign a tag lazily. Two objects match only when
        // both tags are non-null and equal; for example, two XEformData with idAnchor 42 and no
        // tag set both read 42 and match.
        return other != null
                && this.getTag() != null
                && other.getTag() != null
                && this.getTag().equals(other.getTag());
    }

}
