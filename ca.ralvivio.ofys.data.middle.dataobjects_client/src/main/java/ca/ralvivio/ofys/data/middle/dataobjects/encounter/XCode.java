/*
 * Change-tracked code entry: the setters call setUpdated, but the public fields can also be
 * written directly, which marks nothing. equals and hashCode use the id together with the
 * classification, and toString labels the entry with the code and getDescription.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

/**
 * An entry of a code system (diagnosis CIM 9 / CIM 10, intervention CCI, immunization, ICPC-2,
 * NB billing ...): its id, its code, its classification (which code system) and its short and
 * long descriptions. Subclasses add what a code system needs (XNBServiceCode ...).
 */
public class XCode extends EditableDataObject implements ICode {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public String code;

	public XCodeClassification classification;

	public String descriptionShort;

	public String descriptionLong;

	public XCode() {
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

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
		setUpdated();
	}

	@Override
	public XCodeClassification getClassification() {
		return classification;
	}

	public void setClassification(XCodeClassification classification) {
		this.classification = classification;
		setUpdated();
	}

	public String getDescriptionShort() {
		return descriptionShort;
	}

	public void setDescriptionShort(String descriptionShort) {
		this.descriptionShort = descriptionShort;
		setUpdated();
	}

	public String getDescriptionLong() {
		return descriptionLong;
	}

	public void setDescriptionLong(String descriptionLong) {
		this.descriptionLong = descriptionLong;
		setUpdated();
	}

	/**
	 * The long description, or the short one when there is no long one.
	 */
	@Override
	public String getDescription() {
		// A long description that is empty counts as missing, so the short one is returned, and
		// the short one may itself be null.
		return descriptionLong != null && !descriptionLong.isEmpty() ? descriptionLong : descriptionShort;
	}

	@Override
	public XCode clone() {
		XCode c = (XCode) super.clone();
		c.id = this.id;
		c.code = this.code;
		c.classification = this.classification;
		c.descriptionShort = this.descriptionShort;
		c.descriptionLong = this.descriptionLong;
		return c;
	}

	/**
	 * With an id: same class, same classification and same id. Without: identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass() must match exactly, so a subclass such as XNBServiceCode never equals a plain
		// XCode with the same id.
		if (obj == null || obj.getClass() != getClass() || getId() == null) {
			return false;
		}
		XCode o = (XCode) obj;
		// classification is compared with ==, by reference.
		return getId().equals(o.getId()) && classification == o.classification;
	}

	@Override
	public int hashCode() {
		if (getId() == null) {
			return System.identityHashCode(this);
		}
		// Concatenates the class name, the classification and the id, so an XCode and a subclass
		// entry with the same classification and id 5 hash differently.
		return (getClass().getName() + classification + getId()).hashCode();
	}

	/**
	 * "code - description", or the part that is present.
	 */
	@Override
	public String toString() {
		String description = getDescription();
		if (code == null) {
			// Code null and description null give ""; code "123" with no description gives "123";
			// code "123" with description "Fever" gives "123 - Fever".
			return description == null ? "" : description;
		}
		return description == null ? code : code + " - " + description;
	}
}
