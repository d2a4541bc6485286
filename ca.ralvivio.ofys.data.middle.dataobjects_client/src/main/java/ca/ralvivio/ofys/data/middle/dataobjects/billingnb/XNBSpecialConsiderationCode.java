/*
 * Extends XCode with a multiplier, a minimum unit count and a start date, stored in public fields
 * and read through getters.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;

public final class XNBSpecialConsiderationCode extends XCode {
	private static final long	serialVersionUID	= 1L;

	public Double				multiplier;
	public Integer				minimumUnits;
	public Long					startDate;

	public Double getMultiplier() {
		return this.multiplier;
	}

	public Integer getMinimumUnits() {
		return this.minimumUnits;
	}

	public Long getStartDate() {
		return this.startDate;
	}

}
