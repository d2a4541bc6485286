/*
 * Report descriptor with a name, an id and a print mode, whose ReportProperties are set and read
 * through a getter and setter pair.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;

public interface IReport {
	
	public void setProperties(ReportProperties reportProperties);
	
	public ReportProperties getProperties();
	
	public PrintMode getPrintMode();
	
	public String getName();
	
	public String getId();
}
