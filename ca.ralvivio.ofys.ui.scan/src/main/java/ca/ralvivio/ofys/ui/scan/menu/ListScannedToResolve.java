/*
 * Tree node listing the scanned images in the TO_RESOLVE status for a patient and a professional,
 * with a red count badge. The constructor adds TO_RESOLVE to the inherited list filter and puts in
 * a new count container that counts by status only. It then shows the label with the loading flag.
 * loadCountResponse later restores the plain label and takes childrenNumber from the TO_RESOLVE
 * entry of the returned counts.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;

public class ListScannedToResolve extends ListScannedPage implements IPastilleInfo {
	
	
	public ListScannedToResolve(final ITreeElements parent, final IPatient patient, final XBaseProfessionnal professionnal) {
		super(parent, patient, professionnal);
		
		// addStatus adds to whatever statuses the inherited filter already holds, unlike
		// ListScannedToSee, which replaces the whole status set.
		this.listContainer.addStatus(XPatientImageProfessionnalStatus.TO_RESOLVE);
		
		// A new container is assigned here, so any settings the superclass put on countContainer
		// are dropped; the patient and professional ids are copied back from the list filter so
		// both queries target the same records.
		this.countContainer = new XScanImageNumberContainer();
		this.countContainer.doCountAll = false;
		this.countContainer.doCountByLabel = false;
		this.countContainer.doCountByStatus = true;
		this.countContainer.idPatient = this.listContainer.getIdPatient();
		this.countContainer.idProfessionnal = this.listContainer.getIdProfessionnal();
		
		this.initAsLoading();
	}

	@Override
	public void initAsLoading() {
		this.setText(ListScannedToResolve.A_REGLER + this.getLoadingTextFlag());
	}
	
	public void loadCountResponse(final Object response) {
		// A null response is treated as an empty container, so the lookup finds no entry and the
		// count falls back to -1 below.
		XScanImageNumberContainer responseContainer = (XScanImageNumberContainer) ( response == null ? new XScanImageNumberContainer() : response );
		Integer nbToResolve = responseContainer.countByStatus.get(XPatientImageProfessionnalStatus.TO_RESOLVE);
		
		this.setText(ListScannedToResolve.A_REGLER);
		// With countByStatus {TO_RESOLVE=3}, childrenNumber becomes 3; with no TO_RESOLVE key it
		// becomes -1, the same value ListScannedToSee uses while loading.
		this.childrenNumber = nbToResolve == null ? -1 : nbToResolve.intValue();
	}
	
	public XImageDecorator getDecorators() {
		XImageDecorator decorators = new XImageDecorator();
		decorators.bottomRightImageName = "checked_decorator.gif";
		return decorators;
	}

	public Color getPastilleColor() {
		return ResourceGetter.getColor(ResourceGetter.RED_WARNING_COLOR);
	}

}
