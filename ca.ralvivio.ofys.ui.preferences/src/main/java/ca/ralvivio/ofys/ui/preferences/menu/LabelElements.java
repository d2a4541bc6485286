/*
 * Leaf tree node for one label report, opened in the patient-label editor with an input wrapping
 * that report. A report whose id is null gets a fixed message-key label and an add decorator
 * instead of its own text and decorators.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class LabelElements implements ITreeElements {
	private ITreeElements parent;
	private XBaseGenericReport genericReport;

	public LabelElements(ITreeElements parent, XBaseGenericReport genericReport) {
		this.parent = parent;
		this.genericReport = genericReport;
	}

	public Object[] getChildren() {
		return null;
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return false;
	}

	public String getText() {
		String text = Messages.getString("NOUVELLE_ETIQUETTE");
		// Once the report has an id, its toString supplies the label; otherwise the message text
		// stays.
		if (genericReport.getId() != null) {
			text = genericReport.toString();
		}
		return text;
	}

	public String getTooltipText() {
		return getText();
	}

	public Image getImage() {
		return ResourceGetter.getImage("images/label.gif");
	}

	public String getEditorClass() {
		return "ca.ralvivio.ofys.ui.preferences.patientlabel.PatientLabelEditor";
	}

	public IEditorInput getEditorInput() {
		return new EditorInput(this.genericReport);
	}

	/**
	 * @return the genericReport
	 */
	public XBaseGenericReport getGenericReport() {
		return this.genericReport;
	}

	public XImageDecorator getDecorators() {
		if (genericReport.getId() == null) {
			// Null id: only the last of the four decorator constructor arguments is set, to the
			// add image.
			return new XImageDecorator(null, null, null, "ajouter_decorator.gif");
		}
		return this.genericReport.getDecorators();
	}

	public void showContextMenu(Control control) {
	}

	public int hashCode() {
		// Neither field is null-checked, so a null parent or report throws here; the hash mixes
		// both with the class name.
		return (new String(parent.hashCode() + " " + genericReport.hashCode() + " " + this.getClass().getName())).hashCode();
	}

	public boolean equals(Object toCompare) {
		boolean ret = false;
		// The instanceof test admits subclasses such as NewLabelElement, but the class name is
		// part of the hashed string.
		if ((toCompare instanceof LabelElements) && (toCompare.hashCode() == this.hashCode()))
			ret = true;
		return ret;
	}

	public void doKeyListener(Control control, KeyEvent ke) {

	}

	public Object[] getLastChildren() {
		return null;
	}

	public int getChildrenNumberForPastille() {
		return 0;
	}
}
