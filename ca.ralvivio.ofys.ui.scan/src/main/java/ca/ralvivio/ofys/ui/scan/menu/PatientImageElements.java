/*
 * Leaf tree node for one scanned patient image; it has no children and always grants show and edit
 * rights. Its text comes from the image's translated description, with or without the patient
 * name, and gets an id prefix in debug mode. Double-clicking opens the image in an editor,
 * switches the icon to the seen variant and refreshes the tree. Selecting the node does the same
 * only when the single-view editor is already open.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.scan.singleview.LaboAndScanSingleViewEditor;

import java.util.List;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;

public class PatientImageElements implements ITreeElements2, IFontProvider {
	private ITreeElements parent;
	private XBasePatientImage patientImageInfo;
	private boolean showPatientName;
	
	private final String imageNotSeen = "images/print-icon16.png";
	private final String imageSeen = "images/print-icon16seen.png";
	/**
	 * Current icon path; it starts as the not-seen icon and switches to the seen one after the
	 * first double-click, and this state lives only on this node instance.
	 */
	private String images;

	public PatientImageElements(ITreeElements parent) {
		this(parent, null);
	}
	
	public PatientImageElements(ITreeElements parent, XBasePatientImage patientImageInfo) {
		this.parent = parent;
		this.patientImageInfo = patientImageInfo;
		this.showPatientName = true;
		this.images = this.imageNotSeen;
	}

	public XBasePatientImage getPatientImageInfo() {
		return patientImageInfo;
	}

	public void setPatientImageInfo(XBasePatientImage patientImageInfo) {
		this.patientImageInfo = patientImageInfo;
	}

	@Override
	public Object[] getChildren() {
		return null;
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		String prefix = "";
		// In debug mode the id is prepended, e.g. id 42 gives "42 " before the description; this
		// method dereferences patientImageInfo, so the node must have image info before it is
		// drawn.
		if(Application.get().getGlobalInstances().inDebugMode() && patientImageInfo.getId() != null) {
			prefix = patientImageInfo.getId()+" ";
		}
		if(showPatientName) {
			return prefix + MessageUtil.getTranslation(this.patientImageInfo.getStr());
		} else {
			return prefix + MessageUtil.getTranslation(this.patientImageInfo.getStrWithoutPatient());
		}
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage(images);
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(this.patientImageInfo);
	}

	@Override
	public XImageDecorator getDecorators() {
		// Only results ANORMAL and VERY_ANORMAL get a bottom-left decorator; any other result, or
		// no image info, gives null.
		if(patientImageInfo != null && patientImageInfo.getResult() != null) {
			XImageDecorator decorator = null;
			if (patientImageInfo.getResult().equals(XPatientImageResultType.ANORMAL)) {
				decorator = new XImageDecorator();
				decorator.bottomLeftImageName = "rencontre_nonSignee_decorat.gif";
			} else if (patientImageInfo.getResult().equals(XPatientImageResultType.VERY_ANORMAL)) {
				decorator = new XImageDecorator();
				decorator.bottomLeftImageName = "urgent.gif";
			}
			return decorator;
		}
		return null;
	}

	@Override
	public boolean isEditRightOk() {
		return true;
	}

	@Override
	public boolean isShowRightOk() {
		return true;
	}

	@Override
	public void showContextMenu(Control control) {
		
	}

	@Override
	public int showForPerspective() {
		// Fixed perspective code 1 for every image node.
		return 1;
	}

	@Override
	public int hashCode() {
		// Builds the hash from a string of parent hash, image-info hash and class name, matching
		// the fields equals compares; both parent and image info must be non-null here.
		return new String(
				this.parent.hashCode() + " " +
				this.patientImageInfo.hashCode() + " " +
				this.getClass().getName()).hashCode();
	}
	
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		
		if (toCompare instanceof PatientImageElements) {
			
			PatientImageElements compareTo = (PatientImageElements) toCompare;
			// Equality compares the image info and the parent of the two nodes, as hashCode does.
			if (compareTo.patientImageInfo.equals(this.patientImageInfo) && compareTo.parent.equals(this.parent)) {
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		
	}

	public boolean isShowPatientName() {
		return showPatientName;
	}

	public void setShowPatientName(boolean showPatientName) {
		this.showPatientName = showPatientName;
	}

	@Override
	public void doDoubleClick() {
		// The editor opens first, then the icon is marked seen and the tree is refreshed so the
		// new icon is redrawn.
		IEditorInput input = this.getEditorInput();
		if (input != null) {
			BaseEditor.openEditorSafe(input);
			this.images = this.imageSeen;
			DossierPlugin.getDefault().refreshTree(this);
		}
	}

	@Override
	public void doSelect() {
		// Looks for open editors whose name is the single-view editor class.
		BaseEditor.EditorNameAndInputFilter filter = new BaseEditor.EditorNameAndInputFilter(LaboAndScanSingleViewEditor.class.getName());
		List<IEditorReference> references = BaseEditor.findOpenEditorReferences(filter);
		if (!references.isEmpty()) {
			//si editor ouvert on l'échange
			this.doDoubleClick();
		}
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

	@Override
	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}

}
