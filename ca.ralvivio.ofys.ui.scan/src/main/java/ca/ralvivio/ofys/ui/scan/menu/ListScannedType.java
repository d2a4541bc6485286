/*
 * Tree node for one label definition, used as a document type: it lists the scans carrying that
 * label and counts them by label. The constructor adds the label to the inherited list filter and
 * clears the status filter. It configures the count for by-label counting. loadCountResponse reads
 * the count under the label's id, and hashCode identifies the node by parent, patient,
 * professional and label.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class ListScannedType extends ListScannedPage {
	
	/**
	 * Used for the node text, for the count lookup by id and in hashCode; initAsLoading calls
	 * getName on it from the constructor, so it has to be non-null.
	 */
	private final XLabelDef label;
	
	public ListScannedType(final ITreeElements parent, final XBaseProfessionnal professionnal, final XLabelDef documentType) {
		// Forwards with a null patient, so only the professional and the label are supplied.
		this(parent, null, professionnal, documentType);
	}

	public ListScannedType(final ITreeElements parent, final IPatient patient, final XBaseProfessionnal professionnal, final XLabelDef label) {
		super(parent, patient, professionnal);
		this.label = label;
		
		this.listContainer.addLabelDef(label);
		// Status filter set to null, so the list is narrowed by label rather than by status.
		this.listContainer.setStatus(null);
		
		this.countContainer.doCountAll = false;
		this.countContainer.doCountByLabel = true;
		this.countContainer.doCountByStatus = false;
		this.countContainer.idPatient = this.listContainer.getIdPatient();
		this.countContainer.idProfessionnal = this.listContainer.getIdProfessionnal();
		
		this.initAsLoading();
	}
	
	@Override
	public void initAsLoading() {
		this.setText(this.label.getName() + this.getLoadingTextFlag());
	}
	
	public void loadCountResponse(final Object response) {
		XScanImageNumberContainer responseContainer = (XScanImageNumberContainer) ( response == null ? new XScanImageNumberContainer() : response );
		this.setText(this.label.getName());
		// Counts are keyed by label id: with countByLabel {7=12} and a label whose id is 7,
		// childrenNumber is 12; a missing id gives -1.
		Integer nbWithLabel = responseContainer.countByLabel.get(this.label.getId());
		this.childrenNumber = nbWithLabel == null ? -1 : nbWithLabel.intValue();
	}
	
	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon16.png");
	}
	
	/**
	 * Mixes the class name, parent, patient, professional and label with the usual factor 31,
	 * using 0 for any null part.
	 */
	public int hashCode() {
		IPatient patient = this.listContainer.getPatient();
		XBaseProfessionnal professionnal = this.listContainer.getProfessionnal();
		int ret = this.getClass().getName().hashCode();
		ret = 31 * ret + (this.getParent() == null ? 0 : this.getParent().hashCode());
		ret = 31 * ret + (patient == null ? 0 : patient.hashCode());
		ret = 31 * ret + (professionnal == null ? 0 : professionnal.hashCode());
		ret = 31 * ret + (this.label == null ? 0 : this.label.hashCode());
		return ret;
	}
	
	public XLabelDef getLabel() {
		return this.label;
	}

}
