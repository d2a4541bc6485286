/*
 * Tree node listing every scanned image for a patient and professional, using the paging of
 * ListScannedPage; it asks only for the total count and shows a loading label until the count
 * reply arrives.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public class AllScannedElement extends ListScannedPage {

	public AllScannedElement(ITreeElements parent, IPatient patient, XBaseProfessionnal professionnal) {
		super(parent, patient, professionnal);
		
		// Rebuilds the count request for the total only, with no per-label or per-status
		// breakdown; a null patient or professional leaves that id null.
		countContainer = new XScanImageNumberContainer();
		countContainer.doCountAll = true;
		countContainer.doCountByLabel = false;
		countContainer.doCountByStatus = false;
		countContainer.idPatient = patient == null ? null : patient.getId();
		countContainer.idProfessionnal = professionnal == null ? null : professionnal.getId();
		
		initAsLoading();
	}
	
	@Override
	public void initAsLoading()
	{
		StringBuilder sb = new StringBuilder(Messages.getString("TOUS"));
		sb.append(" (");
		sb.append(Messages.getString("CHARGEMENT"));
		sb.append(")");
		setText(sb.toString());
	}

	public void loadCountResponse(Object response) {
		setText(Messages.getString("TOUS"));
	}
}
