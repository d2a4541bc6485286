/*
 * A tree node labelled with the search message whose children are the resources found by the last
 * resource search. Double-clicking opens the resource search view and passes this node to it. When
 * callback receives an array of SearchItem results, it stores their XRessource data in a static
 * list shared by every instance, clears the cached children and asks the plugin to refresh the
 * tree. getChildren then rebuilds lazily from a sorted copy of that list. The constructor
 * registers for completion-combo changes on the resource type, so shouldRefresh can swap updated
 * resources into the list and rebuild the node the same way.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.ressource.search.RessourceSearchView;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class SearchRessourceElement implements ITreeElements2,
	IReferenceControl, CompletionComboAccessorClient.CompletionComboListener {
	private ITreeElements parent;

	private ITreeElements[] children;

	/**
	 * Static, so every instance reads and overwrites the same results; it starts empty, so until a
	 * callback fills it the only possible child is the new-resource element.
	 */
	private static ArrayList<XRessource> lstRessource = new ArrayList<XRessource>();

	public SearchRessourceElement(final ITreeElements parent) {
		super();
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		this.parent = parent;
		// Registering under XRessource.type is what makes shouldRefresh run when a resource
		// changes.
		CompletionComboAccessorClient.addListener(XRessource.type, this);
	}

	@Override
	public Object[] getChildren() {
		if (this.children == null) {
			// Sorting a copy leaves the shared list in the order the search returned it, so a
			// later shouldRefresh scan still indexes that order.
			final List<ITreeElements> lstChilds = fillChildren(new ArrayList<XRessource>(SearchRessourceElement.lstRessource));
			this.children = new ITreeElements[lstChilds.size()];
			for (int i = 0; i < this.children.length; i++) {
				this.children[i] = lstChilds.get(i);
			}
		}

		return this.children;
	}

	protected List<ITreeElements> fillChildren(final List<XRessource> ress) {

		// getLanguage gives the language code, so both "fr" and "fr_CA" locales sort by French
		// names, and any other language, such as "en", sorts by English names.
		final boolean langue = LocaleProvider.getLocale().getLanguage().startsWith("fr");

		final Comparator<? super XRessource> xRessourceComparator = new Comparator<XRessource>() {
			@Override
			public int compare(final XRessource o1, final XRessource o2) {
				// Null resources sort before all others, and two nulls compare equal through the
				// identity check.
				if (o1 == o2) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				return StringUtils.compareAscii(langue ? o1.getNameFr() : o1.getNameEn(),
					langue ? o2.getNameFr() : o2.getNameEn());
			}
		};
		Collections.sort(ress, xRessourceComparator);
		final List<ITreeElements> list = new ArrayList<ITreeElements>(ress.size());
		// When the user holds the edit right, the new-resource element is placed ahead of the
		// sorted resources, so a list of 3 resources yields 4 children.
		if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_RESOURCE)) {
			list.add(new NewRessourceElement(this));
		}
		for (final XRessource s : ress) {
			list.add(new RessourceElement(this, s));
		}
		return list;

	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("RECHERCHER");
	}

	@Override
	public String getTooltipText() {
		return this.getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/report-magnify-icon16.png");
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
	public void showContextMenu(final Control control) {

	}

	@Override
	public int hashCode() {
		// The key is the parent's hash plus the class name, so two search nodes under parents with
		// the same hash, such as 7, both hash the string "7 " followed by the class name.
		return new String(this.parent.hashCode() + " " + this.getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(final Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof SearchRessourceElement) {
			// Equality rests on the hash alone, so any two search nodes whose parents hash alike
			// are treated as the same tree node.
			if (toCompare.hashCode() == this.hashCode()) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void doKeyListener(final Control control, final KeyEvent ke) {

	}

	@Override
	public void callback(final Object o) {
		// Only an array is handled; any other object is ignored. Each element must be a SearchItem
		// carrying an XRessource, or the casts throw ClassCastException. Clearing first makes a
		// new search replace the previous results rather than add to them.
		if (o instanceof Object[]) {
			SearchRessourceElement.lstRessource.clear();
			for (final Object item : (Object[]) o) {
				SearchRessourceElement.lstRessource.add((XRessource) ((SearchItem) item).getData());
			}
			// Dropping the cache forces getChildren to rebuild from the new list when the tree
			// refreshes.
			this.children = null;
			DossierPlugin.getDefault().refreshTree(this);
			return;
		}
	}

	@Override
	public void doDoubleClick() {
		BaseSearchView.openView(RessourceSearchView.class, this);
	}

	@Override
	public void doSelect() {


	}

	@Override
	public void shouldRefresh(final ICompletionComboItem item) {
		System.out.println("Would refresh the list..." + item);
		for (int i = 0; i < SearchRessourceElement.lstRessource.size(); i++) {
			// Only entries already in the list that equal the item are replaced, and each match
			// gets the new object; an item that no search returned is not added.
			if (SearchRessourceElement.lstRessource.get(i).equals(item)) {
				SearchRessourceElement.lstRessource.set(i, (XRessource) item);
			}
		}
		this.children = null;
		DossierPlugin.getDefault().refreshTree(this);
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

}
