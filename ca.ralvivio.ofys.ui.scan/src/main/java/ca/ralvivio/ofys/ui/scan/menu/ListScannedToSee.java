/*
 * Tree node listing the scanned images still in the UNSEEN status, counted by status for its
 * patient and professional. The constructor clears the inherited label and result filters and
 * narrows the status set to UNSEEN. It then sets up the inherited count container for a by-status
 * count. The label shows the loading flag and childrenNumber is -1 until loadCountResponse
 * supplies the real count.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Color;

/**
 * Liste des scanne n'ayant pas etes "vues" par aucune professionnel.
 */
public class ListScannedToSee extends ListScannedPage {
	
	public ListScannedToSee(final ITreeElements parent, final IPatient patient, final XBaseProfessionnal professionnal) {
		super(parent, patient, professionnal);
		
		// Label and result filters are cleared, and the status set is replaced outright, so only
		// UNSEEN images match regardless of what the superclass set.
		this.listContainer.setLabelDefs(null);
		this.listContainer.setResults(null);
		this.listContainer.setStatus(EnumSet.of(XPatientImageProfessionnalStatus.UNSEEN));
		
		// The inherited countContainer is changed in place rather than replaced, so it must
		// already exist when the superclass constructor returns.
		this.countContainer.doCountAll = false;
		this.countContainer.doCountByLabel = false;
		this.countContainer.doCountByStatus = true;
		this.countContainer.idPatient = this.listContainer.getIdPatient();
		this.countContainer.idProfessionnal = this.listContainer.getIdProfessionnal();
		
		this.initAsLoading();
	}
	
	@Override
	public void initAsLoading() {
		this.setText(ListScannedToSee.A_VOIR + this.getLoadingTextFlag());
		// -1 marks the count as unknown until the response arrives; loadCountResponse also leaves
		// -1 when the response has no UNSEEN entry.
		this.childrenNumber = -1;
	}
	
	@Override
	public void loadCountResponse(final Object response) {
		XScanImageNumberContainer responseContainer = (XScanImageNumberContainer) ( response == null ? new XScanImageNumberContainer() : response );
		// A null response becomes an empty container; {UNSEEN=5} gives childrenNumber 5, and a
		// missing key gives -1.
		Integer nbUnseen = responseContainer.countByStatus.get(XPatientImageProfessionnalStatus.UNSEEN);
		
		this.setText(ListScannedToSee.A_VOIR);
		this.childrenNumber = nbUnseen == null ? -1 : nbUnseen.intValue();
	}
	
	@Override
	public Color getPastilleColor() {
		return ResourceGetter.getColor(ResourceGetter.RED_WARNING_COLOR);
	}

}
