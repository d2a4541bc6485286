/*
 * Read-only copy of a citizenship's id and its English and French names, taken from XCitizenship.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;

public class CCitizenship {
	
	public Integer id;
	public String    english;
	public String    french;

	
	public CCitizenship(XCitizenship citizen) {
		id = citizen.getId();
		english = citizen.getEnglish();
		french = citizen.getFrench();
	}
	
	public static CCitizenship c(XCitizenship x)
	{
		// The constructor dereferences its argument, so c guards against null.
		return x == null ? null : new CCitizenship(x); 
	}
}
