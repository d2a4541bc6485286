/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class SupplyEventSummary implements Serializable {
	public Quantity firstDispensedQuantity;
	public Quantity lastDispensedQuantity;
	public Quantity totalSuppliedAmount;
	public Quantity remainingTotalQuantity;
	public Long firstDispensePickupDate;
	public Long lastDispensePickupDate;
	public Integer numberOfFillMadeAgainstRx;
	public Integer fillsRemaining;
}
