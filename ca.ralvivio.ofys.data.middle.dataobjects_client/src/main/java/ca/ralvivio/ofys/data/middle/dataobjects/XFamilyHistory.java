/*
 * Mutable family-history entry (disease, kinship index, age at declaration, note, deleted flag)
 * tied to an XParent and chained to the next entry through nextFamilyHistory, which gives
 * OrderedDataObject its order. Content setters call setUpdated, while setIsFirst and
 * setNextFamilyHistory call setUpdatedOrder so reordering is tracked apart from edits; the NoDirty
 * variants change order fields with no marking. isDirty also reports edits in the parent, and
 * equality and hashing depend on whether an id has been assigned.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;

public class XFamilyHistory extends OrderedDataObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Display labels indexed by the kinship field, with index 0 as the unspecified choice; the
	 * array holds 14 entries, so kinship must stay within 0 to 13 for toString and toStringArray.
	 */
	public static final String[] KINSHIP = { Messages.getString("NON_PRECISE"), Messages.getString("PERE"), Messages.getString("MERE"), Messages.getString("GRANDPERE"), Messages.getString("GRANDMERE"),
			Messages.getString("FRERE"), Messages.getString("SOEUR"), Messages.getString("FILS"), Messages.getString("FILLE"), Messages.getString("ONCLE_PATERNEL"),
			Messages.getString("TANTE_PATERNELLE"), Messages.getString("ONCLE_MATERNEL"), Messages.getString("TANTE_MATERNELLE"), Messages.getString("AUTRES") }; //$NON-NLS-1$

	public Integer id;
	public String disease;
	public Integer kinship;
	public Integer showSummary;
	public Integer problemDeclarationAge;
	public Boolean isFirst;
	public String note;
	public Boolean isDeleted;
	public XParent parent;

	/**
	 * Link to the following entry in the order; when it is null, getIdNext returns null.
	 */
	public XFamilyHistory nextFamilyHistory;

	public XFamilyHistory() {
		super();
	}

	@Override
	public void initialize() {
		// Gives a new entry non-null defaults so toString works before the user fills anything:
		// kinship 0, age 0, summary shown (1), not first and not deleted.
		this.setNew();

		this.setDisease(new String());
		this.setNote(new String());
		this.setIsDeleted(false);
		this.setIsFirst(false);
		this.setKinship(new Integer(0));
		this.setNote(new String());
		this.setProblemDeclarationAge(new Integer(0));
		this.setShowSummary(new Integer(1));
	}

	@Override
	public boolean isDirty() {
		boolean dirty = super.isDirty() || (this.parent != null && this.parent.isDirty());
		return dirty;
	}

	@Override
	public OrderedDataObject getNext() {
		return this.getNextFamilyHistory();
	}

	@Override
	public Integer getIdNext() {
		OrderedDataObject next = this.getNext();
		return (next == null ? null : next.getId());
	}

	@Override
	public void setNext(OrderedDataObject next) {
		// The cast requires an XFamilyHistory; any other OrderedDataObject raises
		// ClassCastException.
		this.setNextFamilyHistory((XFamilyHistory) next);
	}

	@Override
	public void setIsFirstNoDirty(Boolean isFirst) {
		// Assigns with no change marking, unlike setIsFirst, which calls setUpdatedOrder.
		this.isFirst = isFirst;
	}

	@Override
	public void setNextNoDirty(OrderedDataObject next) {
		this.nextFamilyHistory = (XFamilyHistory) next;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	public String getDisease() {
		return this.disease;
	}

	public void setDisease(String disease) {
		this.disease = disease;
		this.setUpdated();
	}

	public Integer getKinship() {
		return this.kinship;
	}

	public void setKinship(Integer kinship) {
		this.kinship = kinship;
		this.setUpdated();
	}

	public Integer getShowSummary() {
		return this.showSummary;
	}

	public void setShowSummary(Integer showSummary) {
		this.showSummary = showSummary;
		this.setUpdated();
	}

	public Integer getProblemDeclarationAge() {
		return this.problemDeclarationAge;
	}

	public void setProblemDeclarationAge(Integer problemDeclarationAge) {
		this.problemDeclarationAge = problemDeclarationAge;
		this.setUpdated();
	}

	@Override
	public Boolean getIsFirst() {
		return this.isFirst;
	}

	@Override
	public void setIsFirst(Boolean isFirst) {
		this.isFirst = isFirst;
		this.setUpdatedOrder();
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
		this.setUpdated();
	}

	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		this.setUpdated();
	}

	public XParent getParent() {
		return this.parent;
	}

	public void setParent(XParent parent) {
		this.parent = parent;
		this.setUpdated();
	}

	public XFamilyHistory getNextFamilyHistory() {
		return this.nextFamilyHistory;
	}

	public void setNextFamilyHistory(XFamilyHistory nextFamilyHistory) {
		this.nextFamilyHistory = nextFamilyHistory;
		this.setUpdatedOrder();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XFamilyHistory) {
			// Without an id the inherited equality applies; with one, hash codes are compared, and
			// id 12 hashes the string XFamilyHistory12.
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
			hashCode = ("XFamilyHistory" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$
		}
		return hashCode;
	}

	@Deprecated
	public String[] toStringArray() {
		return new String[] { this.getDisease(), KINSHIP[this.getKinship()], this.getProblemDeclarationAge().toString(), this.getNote() };
	}

	@Override
	public String toString() {
		// Joins disease, kinship label, age and note with spaces; a null kinship or age, or a
		// kinship outside the label array, makes this throw.
		return this.getDisease() + " " + KINSHIP[this.getKinship()] + " " + this.getProblemDeclarationAge().toString() + " " + this.getNote(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public XFamilyHistory clone() {
		XFamilyHistory c = (XFamilyHistory) super.clone();
		c.id = this.id;
		c.disease = this.disease;
		c.kinship = this.kinship;
		c.showSummary = this.showSummary;
		c.problemDeclarationAge = this.problemDeclarationAge;
		c.isFirst = this.isFirst;
		c.note = this.note;
		c.isDeleted = this.isDeleted;
		if (this.parent != null) {
			c.parent = this.parent.clone();
		}
		// The next link is copied by reference, so the copy points into the same chain, while the
		// parent gets its own clone.
		c.nextFamilyHistory = this.nextFamilyHistory;
		return c;
	}

}
