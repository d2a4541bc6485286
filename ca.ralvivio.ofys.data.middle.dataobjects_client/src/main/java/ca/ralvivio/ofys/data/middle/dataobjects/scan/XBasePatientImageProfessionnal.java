/*
 * Holds an id and display text for a professional linked to a patient image; toString returns that
 * text, and clone copies both fields.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XBasePatientImageProfessionnal implements IDataObject {

	private static final long serialVersionUID = -6951175048817625097L;

	public Integer id;
	public String str;

	public void initialize() {
		// Nothing to initialize
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public String toString() {
		return str;
	}

	@Override
	public XBasePatientImageProfessionnal clone() {
		try {
			XBasePatientImageProfessionnal c = (XBasePatientImageProfessionnal)super.clone();

			c.id = this.id;
			c.str = this.str;
			
			return c;
		} catch(CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
	
	/**
	 * Matches only the same class; without an id it uses Object reference equality, otherwise it
	 * compares hashCodes.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if(obj instanceof XBasePatientImageProfessionnal) {
			if(this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	/**
	 * For id 3 this hashes the text XPatientImageProfessionnal3; without an id it uses Object's
	 * identity hash.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if(this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XPatientImageProfessionnal" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
}
