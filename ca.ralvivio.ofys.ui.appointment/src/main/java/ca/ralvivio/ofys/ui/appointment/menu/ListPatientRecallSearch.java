/*
 * Leaf tree node that opens the patient recall search view instead of holding children. It has no
 * children, editor or context menu. A double click calls BaseSearchView.openView with
 * PatientRecallSearchView and this node, and selecting it does nothing. Its identity comes from
 * its parent and class name, as in the sibling list nodes.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.appointment.editor.recall.PatientRecallSearchView;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListPatientRecallSearch implements ITreeElements2 {

	private ITreeElements parent;

	/**
	 * The parent is not checked; hashCode and equals dereference it, so a parent must be set
	 * before this node is hashed or compared.
	 */
	public ListPatientRecallSearch(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	/**
	 * Return the children of the current element
	 */
	public Object[] getChildren() {
		return null;
	}

	@Override
	/**
	 * Return the parent of the current element
	 */
	public Object getParent() {
		return this.parent;
	}

	@Override
	/**
	 * Return true if it has children
	 */
	public boolean hasChildren() {
		return false;
	}

	@Override
	/**
	 * Return the text to display for the current element
	 */
	public String getText() {
		return Messages.getString("RECHERCHE_RAPPEL_PATIENT");//$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	/**
	 * Return the image to display for the current element
	 */
	public Image getImage() {
		return ResourceGetter.getImage("images/alarmclock22.png");//$NON-NLS-1$

	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(ITreeElements parent) {
		// Because hashCode is built from parent, changing it changes this node's hash and
		// equality; avoid doing so while the node sits in a hashed collection.
		this.parent = parent;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		return new String(this.parent.hashCode() + " " + getClass().getName()).hashCode();//$NON-NLS-1$
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof ListPatientRecallSearch
				&& toCompare.hashCode() == hashCode()) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public void doDoubleClick() {
		// Passes this node itself to the opened search view.
		BaseSearchView.openView(PatientRecallSearchView.class, this);
	}

	@Override
	public void doSelect() {
	}

	@Override
	public int getChildrenNumberForPastille() {
		// Reports zero as the pastille count for this node.
		return 0;
	}

}
