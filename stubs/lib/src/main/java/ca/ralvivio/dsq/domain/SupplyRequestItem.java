/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class SupplyRequestItem implements Serializable {
	public Duration dispenseInterval;
	public Duration fillExpectedUseTime;
	public Duration firstFillExpectedUseTime;
	public Quantity fillQuantity;
	public Quantity firstFillQuantity;
	public Quantity totalQuantity;
	public Long firstFillExpiryDate;
	public Medication medication;
	public Integer numberOfFills;
	public Integer totalDaysSupply;
}
