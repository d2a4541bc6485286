/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.sommhosp.get;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.domain.Quantity;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;

public class PatientDischargeCareDetail implements Serializable {
	public NIU_SH id;
	public String version;
	public String title;
	public IProvider author;
	public LocalDate effectiveTimeStart;
	public LocalDate effectiveTimeEnd;
	public LocalDate fixEffectiveTime;
	public Code status;
	public Code fixReasonCode;
	public Quantity lengthOfStayQuantity;
	public ILocation location;
	public PatientDischargeCareDetailDocument document;
}
