/*
 * Holds one drug strength record as an editable data object that can appear in a completion combo:
 * strength text, din, ahfs codes, commercial and base names with search variants, and a drug type.
 * The setters for id, name, isDeleted, din, drugType and ahfs call setUpdated to mark the object
 * changed; the other setters only assign. Identity rests on id once it is set. getCompleteName
 * builds a display label from the two names and caches it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableCompletionComboItem;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XDrugStrength extends EditableDataObject implements IEditableCompletionComboItem {
	private static final long serialVersionUID = 1L;
	public final static String type = "drugstrength";
	public Integer id;
	public String strength;
	public Integer din;
	public Set<String> ahfs;
	public Boolean isDeleted;
	public String name;
	public String searchName;
	public String baseName;
	public XDrugType drugType;
	public String searchBaseName;
	private String completeName;

	/**
	 * Starts with an empty strength and isDeleted false, so isActive returns true.
	 */
	public XDrugStrength() {
		this.strength = "";
		this.isDeleted = false;
	}

	/**
	 * The string argument goes into strength, not name.
	 */
	public XDrugStrength(final String name) {
		this.strength = name;
		this.isDeleted = false;
	}

	@Override
	@Deprecated
	public void initialize() {
		super.setNew();
		this.strength = "";
		this.isDeleted = false;
	}

	@Override
	public String getText() {
		// Falls back from name to baseName, and to an empty string when both are null.
		String n = this.getName();
		if (n == null)
			n = this.getBaseName();
		return n == null ? "" : n;
	}

	@Override
	public boolean isActive() {
		// A null isDeleted counts as active.
		return !Boolean.TRUE.equals(this.getIsDeleted());
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		this.setUpdated();
	}

	@Override
	public boolean equals(final Object obj) {
		// With an id, equality compares hash codes, which are derived from the id. Without an id
		// on this object, it uses the superclass equality.
		boolean equals = false;
		if (obj instanceof XDrugStrength) {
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
			// For example, id 42 hashes the string "XDrugStrength42".
			hashCode = ("XDrugStrength" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public XDrugStrength clone() {
		final XDrugStrength c = (XDrugStrength) super.clone();
		c.id = this.id;
		c.din = this.din;
		c.strength = this.strength;
		c.isDeleted = this.isDeleted;
		c.name = this.name;
		c.baseName = this.baseName;
		c.searchName = this.searchName;
		c.searchBaseName = this.searchBaseName;
		// ahfs is copied into a new LinkedHashSet, or an empty one when it is null, so adding to
		// or removing from the clone's set leaves the original's set unchanged.
		c.ahfs = this.ahfs == null ? new LinkedHashSet<>(0) : new LinkedHashSet<>(this.ahfs);
		return c;
	}

	public String getCommercialName() {
		return this.name;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
		this.setUpdated();
	}

	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(final Boolean isDeleted) {
		this.isDeleted = isDeleted;
		this.setUpdated();
	}

	@Override
	public String getType() {
		return XDrugStrength.type;
	}

	public Integer getDin() {
		return this.din;
	}

	public void setDin(final Integer din) {
		this.din = din;
		this.setUpdated();
	}

	public XDrugType getDrugType() {
		return this.drugType;
	}

	public void setDrugType(final XDrugType drugType) {
		this.drugType = drugType;
		this.setUpdated();
	}

	public String getStrength() {
		return this.strength;
	}

	public void setStrength(final String strength) {
		this.strength = strength;
	}

	public String getSearchName() {
		return this.searchName;
	}

	public void setSearchName(final String searchName) {
		this.searchName = searchName;
	}

	public String getGenericName() {
		return this.baseName;
	}

	public String getBaseName() {
		return this.baseName;
	}

	public void setBaseName(final String baseName) {
		this.baseName = baseName;
	}

	public String getSearchBaseName() {
		return this.searchBaseName;
	}

	public void setSearchBaseName(final String searchBaseName) {
		this.searchBaseName = searchBaseName;
	}

	@Override
	public String toString() {
		return String.format(
				"XDrugStrength [id=%s, strength=%s, din=%s, ahfs=%s, isDeleted=%s, name=%s, baseName=%s]", this.id,
				this.strength, this.din, this.ahfs, this.isDeleted, this.name, this.baseName);
	}

	public Set<String> getAhfs() {
		return this.ahfs;
	}

	public void setAhfs(final Set<String> ahfs) {
		this.ahfs = ahfs;
		this.setUpdated();
	}

	/**
	 * Only caches when both names are non-blank and differ ignoring case. For example, name
	 * "Tylenol" and baseName "Acetaminophen" cache "Tylenol, Acetaminophen". One non-blank name is
	 * returned without caching, and none returns the current cached value. Once cached, later name
	 * changes don't alter the result until setCompleteName replaces it.
	 */
	public String getCompleteName() {
		if (this.completeName == null) {
			List<String> list = new ArrayList<>(2);
			if (!StringUtils.isBlank(this.name)) {
				list.add(this.name);
			}
			if (!StringUtils.isBlank(this.baseName)) {
				list.add(this.baseName);
			}
			if (list.size() == 1) {
				return list.get(0);
			} else if (list.size() == 2) {
				// Names equal apart from case return baseName alone and leave the cache empty.
				if (this.baseName.toUpperCase().equals(this.name.toUpperCase())) {
					return this.baseName;
				} else {
					this.completeName = StringUtils.join(list, ", ");
				}
			}
		}
		return this.completeName;
	}

	public void setCommercialName(String commercial) {
		this.setName(commercial);
	}

	public void setGenericName(String generic) {
		this.setBaseName(generic);
	}

	/**
	 * Replaces the cached label; setting null makes the next getCompleteName rebuild it from the
	 * names.
	 */
	public void setCompleteName(String completeName) {
		this.completeName = completeName;
	}
}
