/*
 * Mutable allergy record tied to an encounter and an anchor id, exposed through IEncounterRelated,
 * IHaveAnAnchor and the deletion and versioning interface. Most setters store the value and then
 * call setUpdated from EditableDataObject; setDrug, setIdNextModificationEntry and setIsFromEform
 * do not. The drug can be described several ways at once: an XDevice, a drugref id, description
 * and type, a DIN number and the public atc field. Each of these is set independently of the
 * others.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDevice;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

/**
 * in order to help link between the data as well as maintain backward compatibility, one use an anchor
 * either generated as an anchor for anchor (first version on creation)
 * or idAnchor of the first entity
 */
public final class XAllergy extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private Integer idAnchor;

	/**
	 * Read through the final getter that the deletion and versioning interface requires; its
	 * setter does not call setUpdated.
	 */
	private Integer idNextModificationEntry;

	private LocalDate entryDate;

	/**
	 * Partial dates, unlike entryDate, which is a full LocalDate.
	 */
	private IPartialDate sinceDate;

	private Boolean isSolved;

	private IPartialDate solvedDate;

	private String reaction;

	private XAllergySeverity severity;

	private String note;

	private Boolean isDeleted;

	private Boolean noKnownAllergy;

	private XBaseEncounter encounter;

	private XDevice drug;
	private String drugrefId;
	private String drugrefDesc;
	/**
	 * Stored as an XRxAllergyTypeCode; the Integer overload of the setter converts the number
	 * first.
	 */
	private XRxAllergyTypeCode drugrefDescType;
	private Integer din;
	/**
	 * Public with no accessor, so writing it bypasses setUpdated; starts null.
	 */
	public String atc = null;
	
	private XAllergyType dataType;
	
	/**
	 * tag if the allergy is linked to the eform
	 */
	private Boolean isFromEform;

	
	/**
	 * @return the id
	 */
	@Override
	public Integer getId() {
		return this.id;
	}

	/**
	 * @return the entryDate
	 */
	public LocalDate getEntryDate() {
		return this.entryDate;
	}

	/**
	 * @return the isSolved
	 */
	public Boolean getIsSolved() {
		return this.isSolved;
	}

	/**
	 * @return the solvedDate
	 */
	public IPartialDate getSolvedDate() {
		return this.solvedDate;
	}

	/**
	 * @return the reaction
	 */
	public String getReaction() {
		return this.reaction;
	}

	/**
	 * @return the severity
	 */
	public XAllergySeverity getSeverity() {
		return this.severity;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return this.note;
	}

	/**
	 * @return the isDeleted
	 */
	@Override
	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	@Override
	public XBaseEncounter getEncounter() {
		return this.encounter;
	}

	@Override
	public void setId(Integer id) {
		// Calls setUpdated even when id already holds the same value.
		this.id = id;
		setUpdated();
	}

	public void setEntryDate(LocalDate entryDate) {
		this.entryDate = entryDate;
		setUpdated();
	}

	public void setSinceDate(IPartialDate sinceDate) {
		this.sinceDate = sinceDate;
		setUpdated();
	}

	public void setIsSolved(Boolean isSolved) {
		this.isSolved = isSolved;
		setUpdated();
	}

	public void setSolvedDate(IPartialDate solvedDate) {
		this.solvedDate = solvedDate;
		setUpdated();
	}

	public void setReaction(String reaction) {
		this.reaction = reaction;
		setUpdated();
	}

	public void setSeverity(XAllergySeverity severity) {
		this.severity = severity;
		setUpdated();
	}

	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}

	/**
	 * Deletion is only this flag: the object stays in place and getIsDeleted reports it.
	 */
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	@Override
	public void setEncounter(XBaseEncounter encounter) {
		this.encounter = encounter;
		setUpdated();
	}
	
	/**
	 * @return the dataType
	 */
	public XAllergyType getDataType() {
		return this.dataType;
	}

	public void setDataType(XAllergyType dataType) {
		this.dataType = dataType;
		setUpdated();
	}

	@Override
	public String toString() {
		// Prints only id, idAnchor and note, under the label Intolerance whatever dataType holds.
		return String.format("Intolerance [id=%s, idAnchor=%s, note=%s]",
				this.id,
				this.idAnchor,
				this.note);
	}

	@Override
	public XAllergy clone() {
		// Narrows the return type of the inherited clone; how deep the copy goes depends on
		// EditableDataObject.
		return (XAllergy) super.clone();
	}
	
	/**
	 * Deprecated and empty, so calling it changes nothing.
	 */
	@Override
	@Deprecated
	public void initialize() {
		//Do nothing...
	}

	@Override
	public Integer getIdAnchor() {
		return this.idAnchor;
	}

	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
		setUpdated();
	}
	
	public XDevice getDrug() {
		return this.drug;
	}

	public void setDrug(XDevice drug) {
		// Does not call setUpdated, unlike the drugref and din setters.
		this.drug = drug;
	}
	

	public XRxAllergyTypeCode getDrugrefDescType() {
		return this.drugrefDescType;
	}
	
	public void setDrugrefDescType(Integer category) {
		// Converts the number with XRxAllergyTypeCode.from before storing. A bare null argument is
		// ambiguous between the two overloads and will not compile without a cast.
		this.drugrefDescType = XRxAllergyTypeCode.from(category);
		setUpdated();
	}
	
	public void setDrugrefDescType(XRxAllergyTypeCode category) {
		this.drugrefDescType = category;
		setUpdated();
	}

	public String getDrugrefDesc() {
		return this.drugrefDesc;
	}
	
	public void setDrugrefDesc(String drugrefDesc) {
		this.drugrefDesc = drugrefDesc;
		setUpdated();
	}
	
	public void setDrugrefId(String id) {
		this.drugrefId = id;
		setUpdated();
	}
	
	public String getDrugrefId() {
		return this.drugrefId;
	}
	
	public Integer getDin() {
		return this.din;
	}

	public void setDin(Integer din) {
		this.din = din;
		setUpdated();
	}

	public IPartialDate getSinceDate() {
		return this.sinceDate;
	}

	@Override
	public final Integer getIdNextModificationEntry() {
		return this.idNextModificationEntry;
	}

	public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
		this.idNextModificationEntry = idNextModificationEntry;
	}

	public Boolean getIsFromEform() {
		return this.isFromEform;
	}

	public void setIsFromEform(Boolean isFromEform) {
		// Stores the flag without calling setUpdated.
		this.isFromEform = isFromEform;
	}

	public Boolean getNoKnownAllergy() {
		return noKnownAllergy;
	}

	public void setNoKnownAllergy(Boolean noKownAllergy) {
		this.noKnownAllergy = noKownAllergy;
		setUpdated();
	}
	
}
