/*
 * Holds one immunization record tied to an encounter. It carries a vaccine name, a vaccination
 * date typed as IPartialDate, an optional XCode, a refusal flag, a patient-summary flag, a note,
 * an entry date, an anchor id, a deleted flag and encounter labels. Setters store their value and
 * call the inherited setUpdated(), except those for the next modification entry and isFromEform.
 * Equality follows the id once it is set, and clone duplicates the label set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.EnumSet;

public final class XImmunization extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable
{
	private static final long serialVersionUID = 1L;
    private Integer	id;
	private Integer	idAnchor;
	private Integer	idNextModificationEntry;
	private String	vaccineName;
	private IPartialDate	vaccinationDate;
	private Boolean	showInPatientSummary;
    private String	note;
	private Boolean	isDeleted;
	private Boolean refused;
	private LocalDate	entryDate;
	private Boolean isFromEform;

	private XBaseEncounter encounter;
	private XCode	code;

    public Boolean getRefused() {
		return refused;
	}

	public void setRefused(Boolean refused) {
		this.refused = refused;
		setUpdated();
	}

	/**
	 * Public field that starts as an empty set; the add and remove helpers rely on it being
	 * non-null.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
    
	public EnumSet<XEncounterLabel> getEncLabel()
	{
		return encLabel;
	}

	/**
	 * Stores the caller's set rather than a copy; with null, addXEncounterLabel and
	 * removeXEncounterLabel would throw NullPointerException.
	 */
	public void setEncLabel(EnumSet<XEncounterLabel> status)
	{
		this.encLabel = status;
		setUpdated();
	}
	
	public void removeXEncounterLabel(XEncounterLabel x)
	{
		this.encLabel.remove(x);
		setUpdated();
	}
	
	public void addXEncounterLabel(XEncounterLabel x)
	{
		this.encLabel.add(x);
		setUpdated();
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}

	public Boolean getShowInPatientSummary() {
		return showInPatientSummary;
	}

	public void setShowInPatientSummary(Boolean showInPatientSummary) {
		this.showInPatientSummary = showInPatientSummary;
		setUpdated();
	}

	@Override
	public Boolean getIsDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public LocalDate getEntryDate()
	{
		return entryDate;
	}

	public void setEntryDate(LocalDate entryDate)
	{
		this.entryDate = entryDate;
		setUpdated();
	}

	@Override
	public XBaseEncounter getEncounter()
	{
		return encounter;
	}
	
	@Override
	public void setEncounter(XBaseEncounter encounter)
	{
		this.encounter = encounter;
		setUpdated();
	}

	public String getVaccineName() 
	{
		return vaccineName;
	}

	public void setVaccineName(String vaccineName) 
	{
		this.vaccineName = vaccineName;
		setUpdated();
	}
	
	public void setVaccinationDate(IPartialDate date)
	{
		this.vaccinationDate = date;
		setUpdated();
	}
	
	public IPartialDate getVaccinationDate()
	{
		return this.vaccinationDate;
	}
	
	/**
	 * Only another XImmunization can be equal. A null id defers to the superclass; otherwise equal
	 * hash codes, derived from the id alone, decide.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		boolean equals = false;
		
		if (obj instanceof XImmunization)
		{
			if (this.getId() == null)
				equals = super.equals(obj);
			else
			    equals = this.hashCode() == obj.hashCode();			
		}
		return equals;
	}

	/**
	 * Example: id 40 gives the string "XImmunization40" and then that string's hash.
	 */
	@Override
	public int hashCode() 
	{
		int hashCode = 0;
		
		if (this.getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XImmunization" + this.getId().hashCode()).hashCode();
		
		return hashCode;
	}

	/**
	 * EnumSet.copyOf given an EnumSet accepts an empty set, so a fresh object with no labels
	 * clones without error. When encLabel is null the copy is skipped and the clone keeps what
	 * super.clone gave it.
	 */
	@Override
	public XImmunization clone() 
	{
		XImmunization clone = (XImmunization)super.clone();
		if (this.encLabel != null)
			clone.encLabel = EnumSet.copyOf(this.encLabel);
		return clone;
	}
	
    @Override
    public Integer getIdAnchor()
    {
        return this.idAnchor;
    }
    
    public void setIdAnchor(Integer idAnchor)
    {
    	this.idAnchor = idAnchor;
    	setUpdated();
    }

	/**
	 * Shows the identifying and descriptive fields only; refused, code, isFromEform,
	 * idNextModificationEntry, encounter and the labels are left out.
	 */
	@Override
	public String toString() {
		return String.format(
				"XImmunization [id=%s, idAnchor=%s, vaccineName=%s, vaccinationDate=%s, showInPatientSummary=%s, note=%s, isDeleted=%s, entryDate=%s]",
				id, idAnchor, vaccineName, vaccinationDate, showInPatientSummary, note, isDeleted, entryDate);
	}

	public XCode getCode()
	{
		return code;
	}
	
	public void setCode(XCode code)
	{
		this.code = code;
		setUpdated();
	}

	@Override
	public final Integer getIdNextModificationEntry()
	{
		return idNextModificationEntry;
	}
	
	public final void setIdNextModificationEntry(Integer idNextModificationEntry)
	{
		this.idNextModificationEntry = idNextModificationEntry;
	}
	
    public Boolean getIsFromEform() {
    	return this.isFromEform;
    }

    public void setIsFromEform(Boolean isFromEform) {
    	this.isFromEform = isFromEform;
    }
}
