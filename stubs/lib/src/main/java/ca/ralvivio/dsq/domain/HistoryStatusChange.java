/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class HistoryStatusChange implements Serializable {
	public String applicationName;
	public IProvider changeBy;
	public Long changeEffectivePeriodStart;
	public Long changeEffectivePeriodEnd;
	public Long changeTimestamp;
	public Code changeReason;
	public Code changeType;
}
