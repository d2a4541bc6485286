/*
 * Carries only the CRDS status part of a form record: status and sub-status, modification date,
 * note, appointment date and time, and the flag set. It extends EditableDataObject. Of its
 * setters, only setFlagStatut calls the inherited setUpdated, so changes to the other fields are
 * not reported through it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.util.Date;
import java.util.EnumSet;

public class XCrdsStatut extends EditableDataObject {
    private static final long serialVersionUID = 1L;

    /**
     * Kryo's FieldSerializer.NotNull means these fields are written without a null marker, so id,
     * crdsStatut, crdsDateModif and flagStatut need values before serialization.
     */
    @FieldSerializer.NotNull
    private Integer id;
    @FieldSerializer.NotNull
    private XEnumCrdsStatut crdsStatut;
    /**
     * Sub-status, note, appointment date and appointment time may stay null.
     */
    private XEnumCrdsSousStatut crdsSousStatut;
    @FieldSerializer.NotNull
    private Date crdsDateModif;
    private String crdsNote;
    private LocalDate apptDate;
    private Short apptTime;
    @FieldSerializer.NotNull
    private EnumSet<XFlagStatutCrdsFormData> flagStatut;

    @Override
    public Integer getId() {
        return null;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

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

    final public void setFlagStatut(EnumSet<XFlagStatutCrdsFormData> flagStatutOuvertFerme) {
        flagStatut = flagStatutOuvertFerme;
        // Marks the object updated after replacing the set; the set is stored as given, not
        // copied.
        setUpdated();
    }
}
