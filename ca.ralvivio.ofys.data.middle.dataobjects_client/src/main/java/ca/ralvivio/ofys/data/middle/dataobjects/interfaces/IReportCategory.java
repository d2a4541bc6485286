/*
 * Named, identified group that lists its IReport entries.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.List;

public interface IReportCategory {
	public String getName();
	public String getId();
	public List<IReport> getReports();
}
