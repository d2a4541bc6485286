/*
 * Holds a professional's billing numbers, group number and their sequence counters; each setter
 * assigns its field, then calls the inherited setUpdated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XProfessionnalFacturationNB extends EditableDataObject {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Fields are public; assigning them directly skips setUpdated, unlike the setters.
	 */
	public Integer				id;
	public String				noBilling;
	public String				noBillingOutOfProvince;
	public String				noGroup;
	public Integer				noBillingSeq;
	public Integer				noBillingOutOfProvinceSeq;

	/**
	 * Explicit no-argument constructor that only calls the EditableDataObject constructor.
	 */
	public XProfessionnalFacturationNB() {
		super();
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		// Called after the assignment, even when the id is unchanged.
		this.setUpdated();
	}

	public String getNoBilling() {
		return this.noBilling;
	}

	public void setNoBilling(final String noBilling) {
		this.noBilling = noBilling;
		this.setUpdated();
	}

	public String getNoBillingOutOfProvince() {
		return this.noBillingOutOfProvince;
	}

	public void setNoBillingOutOfProvince(final String noBillingOutOfProvince) {
		this.noBillingOutOfProvince = noBillingOutOfProvince;
		this.setUpdated();
	}

	public String getNoGroup() {
		return this.noGroup;
	}

	public void setNoGroup(final String noGroup) {
		this.noGroup = noGroup;
		this.setUpdated();
	}

	public Integer getNoBillingSeq() {
		return this.noBillingSeq;
	}

	public void setNoBillingSeq(final Integer noBillingSeq) {
		this.noBillingSeq = noBillingSeq;
		this.setUpdated();
	}

	public Integer getNoBillingOutOfProvinceSeq() {
		return this.noBillingOutOfProvinceSeq;
	}

	public void setNoBillingOutOfProvinceSeq(final Integer noBillingOutOfProvinceSeq) {
		this.noBillingOutOfProvinceSeq = noBillingOutOfProvinceSeq;
		this.setUpdated();
	}

	/**
	 * Clones the data object.
	 */
	@Override
	public XProfessionnalFacturationNB clone() {
		// Narrows the inherited clone's return type by casting the result of super.clone().
		return (XProfessionnalFacturationNB) super.clone();
	}
}
