/*
 * Holds one filled-in electronic form: its ids, author, patient and encounter links, timestamp,
 * the form definition it answers, JSON and summary values, and a block of CRDS status fields with
 * label and flag sets. Most members are plain accessors. getTag lazily fixes an identity from
 * idAnchor or Tag.nextValue. clone gives the copy its own mutable collections, calendar and
 * patient. equals and hashCode rest on id alone. Fields marked FieldSerializer.NotNull are written
 * by Kryo without a null marker, so datetime and eform must be set before such serialization.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.Tag;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;

public class XBaseEformData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Integer tag;
    private Integer id; // Primary key
    private Integer idAnchor;
    @FieldSerializer.NotNull
    private Calendar datetime;
    private Integer idAuthor;
    @FieldSerializer.NotNull
    private XBaseEform eform;
    private Integer idPatient;
    private XPatient patient;
    private Integer idEncounter;
    private Boolean deleted;
    private Boolean isModifiable;
    private String resumeValue;
    private String metaData;

    private String dataJson;

    private XAttenteResultats attente;

    private XEnumCrdsStatut crdsStatut;
    private XEnumCrdsSousStatut crdsSousStatut;

    private Date crdsDateModif; // null if not exists

    private String crdsNote;

    private LocalDate apptDate; // null if not exists
    private Short apptTime;

    /**
     * Starts null, unlike encLabel, so a set must be given through setFlagStatut before
     * addXFlagStatutCrdsFormData or removeXFlagStatutCrdsFormData is called.
     */
    private EnumSet<XFlagStatutCrdsFormData> flagStatut;

    /**
     * Public and initialized to an empty set, so label add and remove work on a new object;
     * subclasses also reach it directly.
     */
    public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

    final public XEnumCrdsStatut getCrdsStatut() {
        return crdsStatut;
    }

    final public void setCrdsStatut(XEnumCrdsStatut crdsStatut) {
        this.crdsStatut = crdsStatut;
    }

    final public XEnumCrdsSousStatut getCrdsSousStatut() {
        return crdsSousStatut;
    }

    final public void setCrdsSousStatut(XEnumCrdsSousStatut crdsSousStatut) {
        this.crdsSousStatut = crdsSousStatut;
    }

    final public java.util.Date getCrdsDateModif() {
        return crdsDateModif;
    }

    final public void setCrdsDateModif(java.util.Date crdsDateModif) {
        this.crdsDateModif = crdsDateModif;
    }

    final public String getCrdsNote() {
        return crdsNote;
    }

    final public void setCrdsNote(String crdsNote) {
        this.crdsNote = crdsNote;
    }

    final public LocalDate getApptDate() {
        return apptDate;
    }

    final public void setApptDate(LocalDate apptDate) {
        this.apptDate = apptDate;
    }

    final public Short getApptTime() {
        return apptTime;
    }

    final public void setApptTime(Short apptTime) {
        this.apptTime = apptTime;
    }

    final public EnumSet<XFlagStatutCrdsFormData> getFlagStatut() {
        return flagStatut;
    }

    final public void setFlagStatut(EnumSet<XFlagStatutCrdsFormData> flagStatut) {
        this.flagStatut = flagStatut;
    }

    public void removeXFlagStatutCrdsFormData(XFlagStatutCrdsFormData x) {
        flagStatut.remove(x);
    }

    public void addXFlagStatutCrdsFormData(XFlagStatutCrdsFormData x) {
        flagStatut.add(x);
    }

    public EnumSet<XEncounterLabel> getEncLabel() {
        return encLabel;
    }

    /**
     * Stores the set reference rather than a copy, so the caller's set and this object then share
     * changes.
     */
    public void setEncLabel(EnumSet<XEncounterLabel> status) {
        this.encLabel = status;
    }

    public void removeXEncounterLabel(XEncounterLabel x) {
        encLabel.remove(x);
    }

    public void addXEncounterLabel(XEncounterLabel x) {
        encLabel.add(x);
    }

    /**
     * Keeps insertion order and drops duplicates; clone gives the copy its own set with the same
     * entries.
     */
    private LinkedHashSet<String> addedLinks = new LinkedHashSet<>();

    private String cnesstRefNo;

    private String crdsRequestId;
    private String crdsNoPermisRef;
    private String crdsNomCreateur;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdAnchor() {
        return idAnchor;
    }

    public void setIdAnchor(Integer idAnchor) {
        this.idAnchor = idAnchor;
    }

    /**
     * Lazily assigns the tag: the anchor id when set, otherwise the next tag value.
     *
     * @return the Tag of the dataobject
     */
    public Integer getTag() {
        // The tag is fixed on first read: with idAnchor 42 it becomes 42 and stays 42 even if
        // idAnchor later changes; only setTag replaces it afterwards.
        if (tag == null) {
            if (idAnchor == null) {
                tag = Tag.nextValue();
            }
            else {
                tag = idAnchor;
            }
        }
        return tag;
    }

    public void setTag(Integer t) {
        this.tag = t;
    }

    public Calendar getDatetime() {
        return datetime;
    }

    public void setDatetime(Calendar datetime) {
        this.datetime = datetime;
    }

    public Integer getIdAuthor() {
        return idAuthor;
    }

    public void setIdAuthor(Integer idAuthor) {
        this.idAuthor = idAuthor;
    }

    public Integer getIdPatient() {
        return idPatient;
    }

    public void setIdPatient(Integer idPatient) {
        this.idPatient = idPatient;
    }

    public Integer getIdEncounter() {
        return idEncounter;
    }

    public void setIdEncounter(Integer idEncounter) {
        this.idEncounter = idEncounter;
    }

    /**
     * Returns the eform field; the matching setter is named setEform.
     */
    public XBaseEform getForm() {
        return eform;
    }

    public void setEform(XBaseEform eform) {
        this.eform = eform;
    }

    public Boolean getIsModifiable() {
        return isModifiable;
    }

    public void setIsModifiable(Boolean isModifiable) {
        this.isModifiable = isModifiable;
    }

    public String getResumeValue() {
        return resumeValue;
    }

    public void setResumeValue(String resumeValue) {
        this.resumeValue = resumeValue;
    }

    public LinkedHashSet<String> getAddedLinks() {
        return addedLinks;
    }

    /**
     * Stores the given set itself, not a copy.
     */
    public void setAddedLinks(LinkedHashSet<String> addedLinks) {
        this.addedLinks = addedLinks;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJsonb) {
        this.dataJson = dataJsonb;
    }

    final public XAttenteResultats getAttente() {
        return attente;
    }

    final public void setAttente(XAttenteResultats attente) {
        this.attente = attente;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getCnesstRefNo() {
        return cnesstRefNo;
    }

    public void setCnesstRefNo(String id) {
        this.cnesstRefNo = id;
    }

    public String getCrdsRequestId() {
        return crdsRequestId;
    }

    public void setCrdsRequestId(String crdsRequestId) {
        this.crdsRequestId = crdsRequestId;
    }

    public String getCrdsNoPermisRef() {
        return crdsNoPermisRef;
    }

    public void setCrdsNoPermisRef(String crdsNoPermisRef) {
        this.crdsNoPermisRef = crdsNoPermisRef;
    }

    public String getCrdsNomCreateur() {
        return crdsNomCreateur;
    }

    public void setCrdsNomCreateur(String crdsNomCreateur) {
        this.crdsNomCreateur = crdsNomCreateur;
    }

    public XPatient getPatient() {
        return patient;
    }

    public void setPatient(XPatient patient) {
        this.patient = patient;
    }

    @Override
    public String toString() {
        // Only identifying fields and the links appear; patient and CRDS fields are left out.
        return "XBaseEformData [id=" + id + ", idAnchor=" + idAnchor + ", crdsRequestId="
                + crdsRequestId + ", eform=" + eform + ", addedLinks=" + addedLinks + "]";
    }

    @Override
    public XBaseEformData clone() {
        XBaseEformData c = null;
        try {
            // Object.clone copies every field first, so fields not reassigned below, such as
            // crdsStatut, crdsDateModif, attente and apptDate, hold the same values in the copy.
            c = (XBaseEformData) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // A fresh set keeps link edits on the copy from reaching this object.
        c.addedLinks = new LinkedHashSet<>();
        c.addedLinks.addAll(addedLinks);
        c.cnesstRefNo = cnesstRefNo;
        c.crdsRequestId = crdsRequestId;
        // Calendar is mutable, so it is cloned; this also requires datetime to be non-null here.
        c.datetime = (Calendar) this.getDatetime().clone();
        c.deleted = deleted;
        // The form definition is shared, not copied, between original and copy.
        c.eform = eform;
        c.id = id;
        c.idAnchor = idAnchor;
        c.idAuthor = idAuthor;
        c.idEncounter = idEncounter;
        c.idPatient = idPatient;
        c.isModifiable = isModifiable;
        c.metaData = metaData;
        c.dataJson = dataJson;
        // The patient is cloned when present so the copy can be edited on its own.
        c.patient = (patient == null) ? null : patient.clone();
        c.resumeValue = resumeValue;
        // Copies the current tag, possibly null; if still null, each object assigns one on its
        // first getTag call, from idAnchor or a new Tag.nextValue.
        c.tag = tag;
        // EnumSet.clone gives the copy independent flag and label sets; flagStatut is null-checked
        // because it starts null.
        c.flagStatut = (flagStatut == null) ? null : flagStatut.clone();
        c.encLabel = encLabel.clone();
        return c;
    }

    @Override
    public int hashCode() {
        // The hash uses only id: id 5 gives 31 * 1 + 5 = 36 and a null id gives 31, matching
        // equals, which also compares only id.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Only the exact classes XBaseEformData and XEformData pass, so an XEformData can equal an
        // XBaseEformData with the same id, while any other subclass instance is never equal.
        if ( XBaseEformData.class != obj.getClass() && XEformData.class != obj.getClass() ) {
            return false;
        }

        final XBaseEformData other = (XBaseEformData) obj;
        // Two objects that both have a null id count as equal; otherwise the ids must be equal.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        }
        else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
