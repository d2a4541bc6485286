/*
 * Holds one editable record that links a patient, a professional and the idSuiviPrev item to a
 * doneDate. It also carries optional links in idSuiviPrevProf and idSuiviPrevPat, a note, and an
 * isDeleted flag with its own note. Setters such as setDoneDate store the value and then call the
 * inherited setUpdated(). Kryo's FieldSerializer writes the @NotNull fields without a null marker,
 * so they must be filled before serialization.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

public final class XSuiviPrevPatDone extends EditableDataObject {
	private static final long serialVersionUID = 1L;
	
	public Integer id;
	@FieldSerializer.NotNull
	public Integer idSuiviPrev;
	/**
	 * Unlike idSuiviPrev, this link may be null, and the same holds for idSuiviPrevPat.
	 */
	public Integer idSuiviPrevProf;
	public Integer idSuiviPrevPat;
	@FieldSerializer.NotNull
	public Integer idPatient;
	@FieldSerializer.NotNull
	public Integer idProfessionnal;
	public Integer idCourrielDest;
	public LocalDate courrielCreatedDate;
	public LocalDate courrielReadDate;
	@FieldSerializer.NotNull
	public LocalDate doneDate;
	public String note;
	/**
	 * Free text kept next to isDeleted; it may be null even when isDeleted is true.
	 */
	public String noteForDelete;
	@FieldSerializer.NotNull
	public Boolean isDeleted;
	
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}
	public final Integer getIdSuiviPrev() {
		return idSuiviPrev;
	}
	public final void setIdSuiviPrev(Integer idSuiviPer) {
		this.idSuiviPrev = idSuiviPer;
		this.setUpdated();
	}
	public final Integer getIdSuiviPrevProf() {
		return idSuiviPrevProf;
	}
	public final void setIdSuiviPrevProf(Integer idSuiviPerProf) {
		this.idSuiviPrevProf = idSuiviPerProf;
		this.setUpdated();
	}
	public final Integer getIdSuiviPrevPat() {
		return idSuiviPrevPat;
	}
	public final void setIdSuiviPrevPat(Integer idSuiviPerPat) {
		this.idSuiviPrevPat = idSuiviPerPat;
		this.setUpdated();
	}
	public final Integer getIdPatient() {
		return idPatient;
	}
	public final void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
		this.setUpdated();
	}
	public final Integer getIdProfessionnal() {
		return idProfessionnal;
	}
	public final void setIdProfessionnal(Integer idProfessionnal) {
		this.idProfessionnal = idProfessionnal;
		this.setUpdated();
	}
	public final LocalDate getDoneDate() {
		return doneDate;
	}
	public final void setDoneDate(LocalDate doneDate) {
		this.doneDate = doneDate;
		this.setUpdated();
	}
	public final String getNote() {
		return note;
	}
	public final void setNote(String note) {
		this.note = note;
		this.setUpdated();
	}
	public final String getNoteForDelete() {
		return noteForDelete;
	}
	public final void setNoteForDelete(String noteForDelete) {
		this.noteForDelete = noteForDelete;
		this.setUpdated();
	}
	public final Boolean getIsDeleted() {
		return isDeleted;
	}
	public final void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		this.setUpdated();
	}
	public final Integer getIdCourrielDest() {
		return idCourrielDest;
	}
	public final void setIdCourrielDest(Integer idCourrielDest) {
		this.idCourrielDest = idCourrielDest;
	}
	
	
}
