/*
 * Holds one courriel message text: its sender, its title and body, creation date, importance and
 * linked patient, plus the attached lab files, form data, patient images and recipient entries.
 * The sender is given as a person id and type, type-specific ids and a display name. Links to
 * other records are kept as text in linksTypeIdJson. The nested LinkTypeId gives a link's type and
 * id a value identity through equals and hashCode. Sorting goes by creation date, and most setters
 * call setUpdated for the inherited edit tracking.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.chat;

import ca.ralvivio.ofys.data.middle.dataobjects.XMsgImportance;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;

import java.util.ArrayList;
import java.util.List;

public final class XCourrielTexte extends EditableDataObject implements Comparable<XCourrielTexte> {

	private static final long serialVersionUID = 1L;
	private Integer id;

	@Override
	public final Integer getId() {
		return id;
	}

	@Override
	public final void setId(Integer id) {
		this.id = id;
	}

	private Integer idPatient;

	public final Integer getIdPatient() {
		return idPatient;
	}

	public final void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
		setUpdated();
	}

	private IPatient patient;

	public final IPatient getPatient() {
		return patient;
	}

	public final void setPatient(IPatient patient) {
		this.patient = patient;
		setUpdated();
	}

	private Integer idPrevCourrielTexte;

	public final Integer getIdPrevCourrielTexte() {
		return idPrevCourrielTexte;
	}

	private String linksTypeIdJson;

	public final String getLinksTypeIdJson() {
		return linksTypeIdJson;
	}

	public final void setLinksTypeIdJson(String linksTypeIdJson) {
		this.linksTypeIdJson = linksTypeIdJson;
		setUpdated();
	}

	public final void setIdPrevCourrielTexte(Integer idPrevCourrielTexte) {
		this.idPrevCourrielTexte = idPrevCourrielTexte;
		setUpdated();
	}

	private Integer fromIdPerson;

	public final Integer getFromIdPerson() {
		return fromIdPerson;
	}

	public final void setFromIdPerson(Integer fromIdPerson) {
		this.fromIdPerson = fromIdPerson;
		setUpdated();
	}

	public Integer personTypeInt;

	public final Integer getPersonTypeInt() {
		return personTypeInt;
	}

	/**
	 * A non-null code is turned into personType through XPersonType.from, and setPersonType then
	 * writes the type's value back into personTypeInt; a null code leaves personType as it was.
	 */
	public final void setPersonTypeInt(Integer personTypeInt) {
		this.personTypeInt = personTypeInt;
		if (personTypeInt != null)
			setPersonType(XPersonType.from(personTypeInt));
		setUpdated();
	}

	public XPersonType personType;

	public final XPersonType getPersonType() {
		return personType;
	}

	/**
	 * Does not call setUpdated, and a null type leaves personTypeInt at its previous value.
	 */
	public final void setPersonType(XPersonType personType) {
		this.personType = personType;
		if (personType != null)
			this.personTypeInt = personType.getValue();
	}

	public String fromNamePlus;

	public Integer fromIdProf;
	public Integer fromIdEmpl;
	public Integer fromIdPat;

	public final Integer getFromIdProf() {
		return fromIdProf;
	}

	public final void setFromIdProf(Integer fromIdProf) {
		this.fromIdProf = fromIdProf;
		setUpdated();
	}

	public final Integer getFromIdEmpl() {
		return fromIdEmpl;
	}

	public final void setFromIdEmpl(Integer fromIdEmpl) {
		this.fromIdEmpl = fromIdEmpl;
		setUpdated();
	}

	public final Integer getFromIdPat() {
		return fromIdPat;
	}

	public final void setFromIdPat(Integer fromIdPat) {
		this.fromIdPat = fromIdPat;
		setUpdated();
	}

	public final String getFromNamePlus() {
		return fromNamePlus;
	}

	public final void setFromNamePlus(String fromNamePlus) {
		this.fromNamePlus = fromNamePlus;
		setUpdated();
	}

	private String dataTitre;

	public final String getDataTitre() {
		return dataTitre;
	}

	public final void setDataTitre(String dataTitre) {
		this.dataTitre = dataTitre;
		setUpdated();
	}

	private String dataText;

	public final String getDataText() {
		return dataText;
	}

	public final void setDataText(String dataText) {
		this.dataText = dataText;
		setUpdated();
	}

	private Long createdDate;
	private XMsgImportance importance;
	/**
	 * Attachment lists start empty rather than null; their setters replace the list reference with
	 * the one passed in.
	 */
	private List<XLaboFile> laboFile = new ArrayList<XLaboFile>();
	private List<XBaseEformData> formData = new ArrayList<XBaseEformData>();
	private List<XBasePatientImage> patientImage = new ArrayList<XBasePatientImage>();
	private List<XCourrielDest> courrielDest = new ArrayList<XCourrielDest>();

	public final Long getCreatedDate() {
		return createdDate;
	}

	public final void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
		setUpdated();
	}

	public final XMsgImportance getImportance() {
		return importance;
	}

	public final void setImportance(XMsgImportance importance) {
		this.importance = importance;
	}

	/**
	 * Returns the stored list itself, so a caller adding to it changes this message directly.
	 */
	public final List<XLaboFile> getLaboFile() {
		return laboFile;
	}

	public final void setLaboFile(List<XLaboFile> laboFiles) {
		this.laboFile = laboFiles;
		setUpdated();
	}

	public final List<XBaseEformData> getFormData() {
		return formData;
	}

	public final void setFormData(List<XBaseEformData> formDatas) {
		this.formData = formDatas;
		setUpdated();
	}

	public final List<XBasePatientImage> getPatientImage() {
		return patientImage;
	}

	public final void setPatientImage(List<XBasePatientImage> patientImages) {
		this.patientImage = patientImages;
		setUpdated();
	}

	public final List<XCourrielDest> getCourrielDest() {
		return courrielDest;
	}
	
	private String patientName;
	
	public final String getPatientName() {
		return patientName;
	}

	public final void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	
	public final void setCourrielDest(List<XCourrielDest> courrielDests) {
		this.courrielDest = courrielDests;
	}

	@Override
	public final int compareTo(XCourrielTexte o) {

		// Orders by creation date ascending, with undated messages last: 100 sorts before 200, and
		// a dated message sorts before one whose date is null.
		Long createDateTime1 = this.getCreatedDate();
		Long createDateTime2 = o.getCreatedDate();

		if (createDateTime1 == null && createDateTime2 == null)
			return 0;
		else if (createDateTime1 != null && createDateTime2 == null)
			return -1;
		else if (createDateTime1 == null && createDateTime2 != null)
			return 1;

		return createDateTime1.compareTo(createDateTime2);

	}

	/**
	 * Type, id and idlp of one link; versionIds is carried along but plays no part in equality or
	 * hashing.
	 */
	public static class LinkTypeId {
		public final int type;
		public Integer id;
		public Integer idlp;
		public List<Integer> versionIds;

		public LinkTypeId(final int type, final Integer id) {
			this.type = type;
			this.id = id;
		}

		public LinkTypeId(final int type, final Integer id, final Integer idlp) {
			this.type = type;
			this.id = id;
			this.idlp = idlp;
		}

		@Override
		public final int hashCode() {
			// Hashes type and id only; type 3 with id 7 hashes the string "3:7". Leaving idlp out
			// stays consistent with equals, because objects that are equal always have the same
			// type and id.
			return (type + ":" + id).hashCode();
		}

		@Override
		public final boolean equals(Object o) {
			if (o == null)
				return false;
			if (!(o instanceof LinkTypeId))
				return false;
			LinkTypeId l = (LinkTypeId) o;
			// Types must match. When both ids are null, the idlp values decide; when both idlp
			// values are null, the ids decide; otherwise id and idlp must be present on both sides
			// and equal. So (3, 7, null) equals (3, 7, null), but (3, 7, 5) differs from (3, 7,
			// null).
			if (l.type != this.type)
				return false;
			if ((l.id == null && this.id == null)) {
				if (l.idlp == null && this.idlp == null)
					return true;
				if ((l.idlp == null && this.idlp != null) || (l.idlp != null && this.idlp == null))
					return false;
				if (l.idlp.intValue() != this.idlp.intValue())
					return false;
				return true;
			} else if ((l.idlp == null && this.idlp == null)) {

				if ((l.id == null && this.id == null))
					return true;
				if ((l.id == null && this.id != null) || (l.id != null && this.id == null))
					return false;
				if (l.id.intValue() != this.id.intValue())
					return false;
				return true;

			} else {
				if ((l.id == null && this.id != null) || (l.id != null && this.id == null))
					return false;
				if ((l.idlp == null && this.idlp != null) || (l.idlp != null && this.idlp == null))
					return false;
				if ( l.id.intValue() != this.id.intValue() || l.idlp.intValue() != this.idlp.intValue() )
					return false;
				return true;
			}

		}

	}

	/**
	 * Read count set by callers through setNumberOfRead; nothing in this class computes it from
	 * courrielDest.
	 */
	private int numberOfRead = 0;

	public final void setNumberOfRead(int destRead) {
		this.numberOfRead = destRead;
		
	}
	
	public final int getNumberOfRead() {
		return this.numberOfRead;
	}

}
