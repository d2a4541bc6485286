/*
 * Builds the professionals branch of a navigation tree. Its children are rebuilt on every
 * getChildren call: an entry for a new professional, but only when the session has the EDIT_PROF
 * right, followed by the treating-professional search node. It opens no editor, has no context
 * menu or key handling, and reports zero for the pastille count. Equality and hashing depend only
 * on the parent's hash and the class name.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.menu.element.NewProfessionnalElement;

import java.util.ArrayList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListProfessionnel
		implements ITreeElements {

	private ITreeElements parent;

	public ListProfessionnel(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		final ArrayList<ITreeElements> lstChilds = new ArrayList<>();

		// The right is checked on each call, so a change in the session's rights shows the next
		// time the tree asks for children; without it the array holds just the search node, one
		// element instead of two.
		if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_PROF)) {
			lstChilds.add(new NewProfessionnalElement(this));
		}

		lstChilds.add(new ListTreatingProfessionnalSearched(this));

		final ITreeElements[] child = new ITreeElements[lstChilds.size()];
		lstChilds.toArray(child);

		return child;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		// True because the search node is always added.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("PROFESSIONNELS"); //$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/stethoscope-icon16.png"); //$NON-NLS-1$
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

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// The hash of the parent's hash, a space and the class name; the parent must be non-null.
		return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		// Matches any ListProfessionnel whose parent hashes the same, not only the same instance.
		if (toCompare instanceof ListProfessionnel && toCompare.hashCode() == hashCode()) {
			ret = true;
		}

		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {

	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

}
