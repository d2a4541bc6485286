/*
 * Named, id-bearing group of IReport entries.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.List;

public interface IReportCategory 
{
	public String getName();
	public Integer getId();
	public List<IReport> getReports();
}
