/*
 * Read-only view of one measurement: name, type, value and unit as strings, two further
 * information fields, a note, an entry time as a Long and the patient it belongs to.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;

public interface IXMeasurementValue
{
	public String getName();
	
	public String getType();
	
	public String getValue();
	
	public String getUnit();
	
	public String getOtherInformations1();
	
	public String getOtherInformations2();
	
	public String getNote();
	
	public Long getEntryDatetime();
	
	public XBasePatient getPatient();
}
