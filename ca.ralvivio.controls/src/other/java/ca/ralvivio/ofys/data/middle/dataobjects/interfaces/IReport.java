/*
 * Named report with an id and settable ReportProperties.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;

public interface IReport 
{
	public void setProperties(final ReportProperties s);
	public ReportProperties getProperties();	
	public String getName();
	public Integer getId();
}
