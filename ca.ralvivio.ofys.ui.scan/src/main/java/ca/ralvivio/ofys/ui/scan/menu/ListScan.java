/*
 * Leaf tree entry that opens the scanning editor: it has no children, and each call to
 * getEditorInput wraps a new empty XPatientImageContainer for ScanEditor.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.scan.scan.ScanEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListScan implements ITreeElements {
	private static final String NUMERISER_DES_DOCUMENTS = Messages
	.getString("ListScan.NUMERISER_DES_DOCUMENTS");
	private ITreeElements parent;
	public ListScan(ITreeElements parent)
	{
		this.parent = parent;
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
		return NUMERISER_DES_DOCUMENTS;
	}

	public String getTooltipText() {
		return getText();
	}
	
	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon16.png");
	}

	public String getEditorClass() {
		return ScanEditor.class.getName();
	}
	/**
	 * A new container is built on every call, so two opened editors never get the same input
	 * object.
	 */
	public IEditorInput getEditorInput() {
		return new EditorInput(new XPatientImageContainer());
	}

	public void setParent(ITreeElements parent) {
		this.parent = parent;
	}

	public void showContextMenu(Control control) {
		
	}
	/**
	 * The hash is taken from a string made of the parent's hash, a space and the class name; for
	 * example, parent hash 42 gives the key "42 ca.ralvivio.ofys.ui.scan.menu.ListScan". A null
	 * parent makes this throw.
	 */
	public int hashCode(){

		String key = new StringBuilder().append(this.parent.hashCode()).append(" ").append(this.getClass().getName()).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		return key.hashCode();
	}
	/**
	 * Any ListScan with a matching hash counts as equal, so two entries under the same parent are
	 * treated as the same tree element.
	 */
	public boolean equals(Object toCompare)
	{


		boolean ret = false;
		if(toCompare instanceof ListScan)
			if (toCompare.hashCode() == this.hashCode())
				ret = true;

		return ret;
	}

	public XImageDecorator getDecorators() {
		return null;
	}

	public void doKeyListener(Control control, KeyEvent ke) {
	}

	public int getChildrenNumberForPastille() {
		return 0;
	}
}
