/*
 * Gathers a prescription with its patient, site and professional, and converts them in x into a
 * PrescriptionLinkUrlPdf.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.modules.encounter.pdf.PrescriptionLinkUrlPdf;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;

public class CPrescriptionLinkUrlPdf  {

	public CPrescriptionLinkUrlPdf(){

	}

	public CEncounter.Prescription rx;
	public CPatient pt;
	public CSite site;
	public CBaseProfessionnal prof;


	public PrescriptionLinkUrlPdf x() {
		PrescriptionLinkUrlPdf res = new PrescriptionLinkUrlPdf();
		// Only rx is checked for null; pt, prof and site are read directly, so they must be set
		// before x is called.
		res.rx = rx == null ? null : rx.x();
		res.pt = pt.x();
		res.prof = prof.xbase(new XBaseProfessionnal());
		res.site = site.x();
		return res;
	}


}
