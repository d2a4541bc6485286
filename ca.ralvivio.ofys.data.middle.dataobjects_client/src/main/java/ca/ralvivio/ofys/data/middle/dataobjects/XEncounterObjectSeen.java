/*
 * Mutable data object that links an encounter to an object seen during it, described by
 * idObjectSeen, objectSeenType and operation. Each setter stores its value and then calls
 * setUpdated so the inherited change tracking sees the edit. isDirty also reports edits made
 * inside the attached encounter. Equality and hashing depend on whether an id has been assigned,
 * and clone copies the scalar fields and gives the copy its own clone of the encounter.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class XEncounterObjectSeen extends EditableDataObject {

	private static final long serialVersionUID = -340308343099228582L;
	public Integer id;
	public Integer idObjectSeen;
	public Integer objectSeenType;
	public Integer operation;
	public XEncounter encounter;

	public XEncounterObjectSeen() {
		super();
	}

	@Override
	public void initialize() {
		// A new object only marks itself new; every field stays null until a setter fills it.
		this.setNew();
	}

	@Override
	public boolean isDirty() {
		boolean dirty = super.isDirty() || (this.encounter != null && this.encounter.isDirty());
		return dirty;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	public Integer getIdObjectSeen() {
		return this.idObjectSeen;
	}

	public void setIdObjectSeen(Integer idObjectSeen) {
		this.idObjectSeen = idObjectSeen;
		this.setUpdated();
	}

	public Integer getObjectSeenType() {
		return this.objectSeenType;
	}

	public void setObjectSeenType(Integer objectSeenType) {
		this.objectSeenType = objectSeenType;
		this.setUpdated();
	}

	public Integer getOperation() {
		return this.operation;
	}

	public void setOperation(Integer operation) {
		this.operation = operation;
		this.setUpdated();
	}

	public XEncounter getEncounter() {
		return this.encounter;
	}

	public void setEncounter(XEncounter encounter) {
		this.encounter = encounter;
		this.setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XEncounterObjectSeen) {
			// Without an id the inherited equality applies; with one, two objects are equal when
			// their hash codes match, and hashCode derives those from the id alone.
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Prefixing the class name separates ids of different data classes: id 5 gives the
			// hash of the string XEncounterObjectSeen5.
			hashCode = ("XEncounterObjectSeen" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public XEncounterObjectSeen clone() {
		XEncounterObjectSeen c = (XEncounterObjectSeen) super.clone();
		c.id = this.id;
		c.idObjectSeen = this.idObjectSeen;
		c.objectSeenType = this.objectSeenType;
		c.operation = this.operation;
		// A null encounter is not cloned; otherwise the copy receives its own clone rather than
		// sharing this encounter.
		if (this.encounter != null) {
			c.encounter = this.encounter.clone();
		}
		return c;
	}

}
