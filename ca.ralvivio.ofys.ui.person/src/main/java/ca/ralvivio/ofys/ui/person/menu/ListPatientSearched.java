/*
 * Holds patient search results as a tree node. A double click opens the patient search view and
 * registers this node as its reference control, and the view returns its selection through
 * callback. callback replaces the per-instance list, clears the cached children and asks
 * DossierPlugin to refresh the tree. getChildren builds PatientElements only when the cache is
 * empty, then returns the same array until the next callback.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.menu.element.PatientElements;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListPatientSearched
		implements ITreeElements2, IReferenceControl {

	private final ITreeElements parent;
	/**
	 * Per-instance results, replaced as a whole by each callback with an array.
	 */
	private final List<XPatient> lstPatient = new ArrayList<>();

	/**
	 * Cache of the built elements; null means getChildren must rebuild from the patient list.
	 */
	private PatientElements[] children;

	public ListPatientSearched(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		// After a callback with four items, the first call builds four PatientElements, and later
		// calls return that same array until the next callback.
		if (children == null) {
			final List<ITreeElements> listChild = new ArrayList<>(lstPatient.size());
			for (final XPatient patient : lstPatient) {
				listChild.add(new PatientElements(this, patient));
			}

			children = new PatientElements[listChild.size()];
			listChild.toArray(children);
		}

		return children;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		// True even with no results, so the node stays expandable before a search.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("SEARCHPT"); //$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/search-icon16.png"); //$NON-NLS-1$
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
		return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		if (toCompare instanceof ListPatientSearched && toCompare.hashCode() == hashCode()) {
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

	@Override
	public void callback(Object obj) {
		// Other argument types are ignored. Each entry must be a SearchItem whose data is an
		// XPatient, or a cast throws a ClassCastException after the list was already cleared.
		if (obj instanceof Object[]) {
			lstPatient.clear();
			final Object[] items = (Object[]) obj;
			for (final Object item : items) {
				lstPatient.add((XPatient) ((SearchItem) item).getData());
			}

			// Resetting the cache before the refresh makes the next getChildren call build from
			// the new list.
			children = null;
			DossierPlugin.getDefault().refreshTree(this);
		}
	}

	@Override
	public void doDoubleClick() {
		// Registering this node routes the view's chosen items into callback.
		final PatientSearchView view = (PatientSearchView) BaseSearchView.openView(PatientSearchView.class);
		view.setContainerReferenceControl(this);
	}

	@Override
	public void doSelect() {

	}

}
