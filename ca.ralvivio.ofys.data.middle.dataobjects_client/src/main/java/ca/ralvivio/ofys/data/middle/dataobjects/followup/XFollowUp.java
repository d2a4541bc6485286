/*
 * Editable follow-up definition: a name plus sets of codes, medication identifiers, medication
 * names and lab type names, with changes reported through setUpdated from EditableDataObject.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.followup;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.HashSet;
import java.util.Set;

public final class XFollowUp extends EditableDataObject {

	private static final long	serialVersionUID	= 1L;
	private Integer				id;
	private String				name;
	private boolean				isDeleted;

	/**
	 * The five sets start empty, so a new instance returns empty sets rather than null until a
	 * setter replaces them.
	 */
	private Set<ICode>			codes				= new HashSet<>();
	private Set<AHFS>			medicationAhfs		= new HashSet<>();
	private Set<DIN>			medicationDins		= new HashSet<>();
	private Set<String>			medicationNames		= new HashSet<>();
	private Set<String>			labTypeNames		= new HashSet<>();

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Marks the object updated; setId and setIsDeleted do not.
	 */
	public void setName(String theName) {
		this.name = theName;
		setUpdated();
	}

	public boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(boolean deleted) {
		this.isDeleted = deleted;
	}

	/**
	 * Copies each set into a new HashSet so adding to or removing from a clone's set leaves the
	 * original unchanged; the elements themselves are shared, and a null set stays null.
	 */
	@Override
	public XFollowUp clone() {
		XFollowUp c = (XFollowUp) super.clone();
		c.codes = (this.codes == null ? null : new HashSet<>(this.codes));
		c.medicationAhfs = (this.medicationAhfs == null ? null : new HashSet<>(this.medicationAhfs));
		c.medicationDins = (this.medicationDins == null ? null : new HashSet<>(this.medicationDins));
		c.medicationNames = (this.medicationNames == null ? null : new HashSet<>(this.medicationNames));
		c.labTypeNames =  (this.labTypeNames == null ? null : new HashSet<>(this.labTypeNames));
		return c;
	}

	/**
	 * Returns the live set; changing it directly does not call setUpdated.
	 */
	public Set<ICode> getCodes() {
		return this.codes;
	}

	/**
	 * Unlike the three medication setters, a null argument is stored as null here, and the same
	 * holds for setLabTypeNames.
	 */
	public void setCodes(Set<ICode> codes) {
		this.codes = codes;
		setUpdated();
	}

	public Set<AHFS> getMedicationAhfs() {
		return this.medicationAhfs;
	}

	public void setMedicationAhfs(Set<AHFS> medicationAhfs) {
		// Null becomes a new empty set, so getMedicationAhfs never returns null after this call;
		// the DIN and name setters below do the same.
		this.medicationAhfs = (medicationAhfs == null ? new HashSet<>() : medicationAhfs);
		setUpdated();
	}

	public Set<DIN> getMedicationDins() {
		return this.medicationDins;
	}

	public void setMedicationDins(Set<DIN> medicationDins) {
		this.medicationDins = (medicationDins == null ? new HashSet<>() : medicationDins);
		setUpdated();
	}

	public Set<String> getMedicationNames() {
		return this.medicationNames;
	}

	public void setMedicationNames(Set<String> medicationNames) {
		this.medicationNames = (medicationNames == null ? new HashSet<>() : medicationNames);
		setUpdated();
	}

	@Override
	public String toString() {
		return "XFollowUp [id=" + this.id + ", name=" + this.name + "]";
	}

	public Set<String> getLabTypeNames() {
		return this.labTypeNames;
	}

	public void setLabTypeNames(Set<String> labTypeNames) {
		this.labTypeNames = labTypeNames;
		setUpdated();
	}
}
