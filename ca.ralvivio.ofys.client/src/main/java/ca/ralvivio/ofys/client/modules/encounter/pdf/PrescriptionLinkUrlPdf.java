/*
 * Plain holder whose public fields group a prescription with its patient, professional and site;
 * it has no behaviour, so callers fill and read the fields directly.
 */
package ca.ralvivio.ofys.client.modules.encounter.pdf;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class PrescriptionLinkUrlPdf {
    public XPrescription rx;
    public XPatient pt;
    public XBaseProfessionnal prof;
    public XSite site;
}
