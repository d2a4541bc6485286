/*
 * Acts as the "search invoices" tree node that holds the results of the billed ressource search.
 * Double-clicking opens the search view with this node as its reference control. The view's
 * callback replaces a static result list and refreshes the tree, and getChildren wraps each result
 * as a BilledRessourceElement. The node also listens for XRessource completion-combo changes,
 * updating matching entries in place and refreshing the tree.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.ressource.search.BilledRessourceSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Represent the recherche... link to search a billed Ressource
 *
 */
public class SearchBilledRessourceElement implements ITreeElements2, IReferenceControl, CompletionComboAccessorClient.CompletionComboListener{
	
	private ITreeElements 				parent;
	/**
	 * Cached child nodes, rebuilt by getChildren after callback or shouldRefresh sets the cache to
	 * null.
	 */
	private ITreeElements[]				children;

	
	/**
	 * Static, so every instance of this node shares one result list, and a new search replaces the
	 * results for all of them.
	 */
	private static ArrayList<XBilledRessource> lstRessource = new ArrayList<XBilledRessource>();
	
	public SearchBilledRessourceElement(ITreeElements parent) {
		if (parent == null)
			throw new NullPointerException("parent");
		this.parent = parent;
		// Registers for XRessource changes at construction; shouldRefresh is the method that
		// receives them.
		CompletionComboAccessorClient.addListener(XRessource.type, this);
	}

		/**
		 * Builds the children once from the current results, in list order, and returns the cached
		 * array until it is cleared.
		 */
		@Override
	public Object[] getChildren() {

		if (children == null) {
			ArrayList<BilledRessourceElement>  lstChilds = new ArrayList<>();
			for (int i =0;i<lstRessource.size();i++) {
			   lstChilds.add(new BilledRessourceElement(this,lstRessource.get(i)));
			}
			children = new ITreeElements[ lstChilds.size()];
			for (int i = 0; i < children.length; i++)
				children[i] = lstChilds.get(i);
		}
		return children;
	}
	
	/**
	 * Sorts the given list in place by billing date, with nulls first, then wraps each entry with
	 * this node as its parent. For example, entries dated March, January, null come out as null,
	 * January, March.
	 */
	protected List<ITreeElements> fillChildren(List<XBilledRessource> ress) {
		Collections.sort(ress,
				new Comparator<XBilledRessource>() {
					@Override
					public int compare(XBilledRessource o1,
							XBilledRessource o2) {
						if(o1 == o2)
							return 0;
						if(o1 == null)
							return -1;
						if(o2 == null)
							return 1;
						// A null billing date on either side throws here, because the check covers
						// only null entries.
						return  o1.getDateBilled().compareTo(o2.getDateBilled());
					}
				}
			);
		List<ITreeElements> list = new ArrayList<ITreeElements>(ress.size());
		for(XBilledRessource ressource: ress) {
			list.add(new BilledRessourceElement(this,ressource));
		}
		return list;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("RECHERCHER") + " " + Messages.getString("FACTURE")+"s";
	}
	
	@Override
	public String getTooltipText() {
		return getText();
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
	public void showContextMenu(Control control) {
	}

	/**
	 * The hash depends only on the parent and the class, so every instance under the same parent
	 * compares equal.
	 */
	@Override
	public int hashCode(){
		return new String(parent.hashCode()+" "+getClass().getName()).hashCode();
	}
	
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if(toCompare instanceof SearchBilledRessourceElement){
			if ( toCompare.hashCode() == this.hashCode() ){
				ret=true;
			}
		}
		return ret;
	}
	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		
	}
	
	/**
	 * The search view receives this node as its reference control and sends its results back
	 * through callback.
	 */
	@Override
	public void doDoubleClick() {
		BaseSearchView.openView(BilledRessourceSearchView.class, this);
	}
	

	/**
	 * Ignores anything that is not an array. Otherwise it replaces the shared results with the
	 * data of each SearchItem, which must be an XBilledRessource, or the cast throws.
	 */
	@Override
	public void callback(Object o) {if (o instanceof Object[]){
			lstRessource.clear();
			Object[] items = (Object[])o;
			for (Object item : items) {
				lstRessource.add((XBilledRessource)((SearchItem)item).getData());
			};
			// The cache is cleared before the tree refresh, so the next getChildren call sees the
			// new results.
			children = null;
			DossierPlugin.getDefault().refreshTree(this);
	   }
		
	}

	@Override
	public void doSelect() {
		
	}

	/**
	 * Replaces each result equal to the changed item with that item, then clears the cache and
	 * refreshes the tree. The item must be an XBilledRessource whenever it matches.
	 */
	@Override
	public void shouldRefresh(ICompletionComboItem item) {
		System.out.println("Would refresh the list..."+item);
		for (int i=0;i<lstRessource.size();i++) {
			if (lstRessource.get(i).equals(item)) {
				lstRessource.set(i,(XBilledRessource) item);
			}
		}
		children = null;
		DossierPlugin.getDefault().refreshTree(this);
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
	
	
}
