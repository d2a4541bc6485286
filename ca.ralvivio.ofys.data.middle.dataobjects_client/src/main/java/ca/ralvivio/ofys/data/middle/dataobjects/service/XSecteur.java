/*
 * Represents a sector with bilingual names, a note, a deleted flag and a creation time, and can
 * serve as an item in a completion combo. Both toString and getText give the French or the English
 * name depending on LocaleProvider.isFrench. isActive treats deleted sectors as inactive. Setters
 * call setUpdated, and once the id is set, equality and hashing are keyed on it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;

public final class XSecteur extends EditableDataObject implements ICompletionComboItem, IEditableDataObjectDeleted {
	/**
	 * getType returns this one shared static value for every sector.
	 */
	public static String type = "secteur"; //$NON-NLS-1$
	private static final long serialVersionUID = 1L;
	public Integer id;
	public String nameFr;
	public String nameEn;
	public String note;
	public Boolean isDeleted;
	public Long createdDatetime;

	public XSecteur() {
		super();
	}
	
	public XSecteur(Integer id) {
		// Builds a sector known only by its id, and setId does not call setUpdated.
		setId(id);
	}

	@Override
	public void initialize() {
		// Defaults are assigned through setters after setNew, so each one also goes through
		// setUpdated.
		setNew();
		setNameFr("");
		setNameEn("");
		setNote("");
		setIsDeleted(false);
		setCreatedDatetime(DateUtil.now());
	}

	@Override
	public XSecteur clone() {
		// Each field copied here is an immutable value, so through them the clone shares no
		// mutable state with the original.
		XSecteur c = (XSecteur) super.clone();
		c.id = this.id;
		c.nameFr = this.nameFr;
		c.nameEn = this.nameEn;
		c.note = this.note;
		c.isDeleted = this.isDeleted;
		c.createdDatetime = this.createdDatetime;
		return c;
	}

	@Override
	public XSecteur cloneSetIdNull() {
		XSecteur c = clone();
		c.id = null;
		c.setNew();
		return c;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public final String getName(String langue) {
		if ("fr".equals(langue)) { //$NON-NLS-1$
			return nameFr;
		}
		return nameEn;
	}

	public final String getNameFr() {
		return this.nameFr;
	}

	public final void setNameFr(String aname) {
		this.nameFr = aname;
		setUpdated();
	}

	public final String getNameEn() {
		return this.nameEn;
	}

	public final void setNameEn(String aname) {
		this.nameEn = aname;
		setUpdated();
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String n) {
		note = n;
		setUpdated();
	}

	@Override
	public final Boolean getIsDeleted() {
		return this.isDeleted;
	}

	@Override
	public final void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public final Long getCreatedDatetime() {
		return this.createdDatetime;
	}

	public final void setCreatedDatetime(Long createdDatetime) {
		this.createdDatetime = createdDatetime;
		setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else
			return hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Id 3 hashes the string "XSecteur3", so a sector and a resource definition that share
			// an id hash different strings.
			hashCode = ("XSecteur" + getId().hashCode()).hashCode(); //$NON-NLS-1$
		}
		return hashCode;
	}

	@Override
	public String toString() {
		if (LocaleProvider.isFrench()) {
			return this.getNameFr();
		} else {
			return this.getNameEn();
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getText() {
		if (LocaleProvider.isFrench()) {
			return this.getNameFr();
		} else {
			return this.getNameEn();
		}
	}

	@Override
	public boolean isActive() {
		// A null flag counts as active; only an explicit TRUE makes the sector inactive.
		return !Boolean.TRUE.equals(getIsDeleted());
	}
}
