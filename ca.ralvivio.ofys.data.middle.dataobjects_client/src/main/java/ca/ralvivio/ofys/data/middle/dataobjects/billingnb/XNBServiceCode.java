/*
 * Extends XCode with a category, base and anaesthetist units and a start and end date; the fields
 * are public and only getters exist, so values are set by direct assignment.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.util1.date.LocalDate;

public final class XNBServiceCode extends XCode {
	private static final long	serialVersionUID	= 1L;
	public String				category;
	public Integer				baseUnit;
	public Integer				anaesthetistUnit;
	public LocalDate			startDate;
	public LocalDate			endDate;

	public Integer getAnaesthetistUnit() {
		return this.anaesthetistUnit;
	}

	public String getCategory() {
		return this.category;
	}

	public Integer getBaseUnit() {
		return this.baseUnit;
	}

	public LocalDate getStartDate() {
		return this.startDate;
	}

	public LocalDate getEndDate() {
		return this.endDate;
	}
}
