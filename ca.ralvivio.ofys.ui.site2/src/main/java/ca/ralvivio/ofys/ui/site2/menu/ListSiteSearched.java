/*
 * Tree node that holds the results of a site search. A double-click opens SiteSearchView with this
 * node as its reference control. The view hands the chosen results back through callback, which
 * replaces the result list, drops the cached children and refreshes the tree. Children are
 * SiteElement leaves, built lazily in result order.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.site2.search.SiteSearchView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListSiteSearched implements ITreeElements2, IReferenceControl {

	private final ITreeElements parent;
	/**
	 * Results of the latest callback, empty until the first one. The final reference stays the
	 * same, but its contents are replaced on each callback.
	 */
	private final List<XSite> lstSite ;
	/**
	 * Cached leaves. Rebuilt on the next getChildren call after callback sets this to null.
	 */
	private SiteElement[] children;
	
	
	public ListSiteSearched (final ITreeElements parent) {

		this.lstSite = new ArrayList<XSite>();
		this.parent = parent;
	}
	
	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
	 */
	@Override
	public Object[] getChildren () {

        // Creates one SiteElement per result, keeping the result order. SiteElement rejects a null
        // site, so a null entry in the results throws NullPointerException here.
        if (this.children == null) {
        	List<ITreeElements> listChild = new ArrayList<ITreeElements>(this.lstSite.size());

        	for (XSite x : this.lstSite) {
        		listChild.add(new SiteElement(this, x));
        	}
        	// The array is typed SiteElement[] to match the field, so toArray fills this array
        	// instead of allocating a new one.
        	this.children = new SiteElement[listChild.size()];
            listChild.toArray(this.children);
        }
        return this.children;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
	 */
	@Override
	public Object getParent () {

		return this.parent;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
	 */
	@Override
	public boolean hasChildren () {

		// Always true, so the node can be expanded even before any search or when the results are
		// empty.
		return true;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
	 */
	@Override
	public String getText () {

		return Messages.getString("SEARCHSITE");
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
	 */
	@Override
	public String getTooltipText () {

		return this.getText();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
	 */
	@Override
	public Image getImage () {

		return  ResourceGetter.getImage("images/search-icon16.png"); 
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
	 */
	@Override
	public String getEditorClass () {

		return null;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
	 */
	@Override
	public IEditorInput getEditorInput () {

		return null;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
	 */
	@Override
	public XImageDecorator getDecorators () {

		return XImageDecorator.NULL_DECORATORS;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#showContextMenu(org.eclipse.swt.widgets.Control)
	 */
	@Override
	public void showContextMenu (final Control control) {

	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hashCode()
	 */
	@Override
	public int hashCode () {
        // Uses the same scheme as ListSiteElement, so two search nodes under the same parent are
        // equal. The parent must be non-null, because its hash is taken here.
        return (new String(this.parent.hashCode() + " " + this.getClass().getName())).hashCode();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#equals(java.lang.Object)
	 */
	@Override
	public boolean equals (final Object toCompare) {

        boolean ret = false;

        if (toCompare instanceof ListSiteSearched) {
            if (toCompare.hashCode() == this.hashCode())
                ret = true;
        }
        return ret;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
	 */
	@Override
	public void doKeyListener (final Control control, final KeyEvent ke) {

	}

	/* (non-Javadoc)
	 * 
	 * @see
	 * ca.ralvivio.ofys.ui.controls.form.IReferenceControl#doDoubleClick()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doDoubleClick () {

		
		// openView returns the base view type, which is cast to SiteSearchView. Registering this
		// node as the container makes the view's selection arrive in callback.
		SiteSearchView view = (SiteSearchView) BaseSearchView.openView(SiteSearchView.class);
		view.setContainerReferenceControl(this);
	}

	/**
	 * @see
	 * ca.ralvivio.ofys.ui.controls.form.IReferenceControl#doSelect()
	 */
	@Override
	public void doSelect () {

	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.form.IReferenceControl#callback(java.lang.Object)
	 */
	@Override
	public void callback (final Object o) {

		// Any argument that is not an Object[] is ignored, and the previous results stay. An empty
		// array clears the results.
		if(! (o instanceof Object[]))
			return;
		lstSite.clear();
		// Each element must be a SearchItem whose data is an XSite. Otherwise a ClassCastException
		// stops the loop after the list has already been cleared.
		for (Object item : (Object[])o) 
			lstSite.add((XSite) ((SearchItem)item).getData());
		// The cache is cleared before refreshTree so that getChildren builds leaves from the new
		// results.
		this.children = null ;
        DossierPlugin.getDefault().refreshTree(this);
	}

	@Override
	public int getChildrenNumberForPastille () {
		
		return 0;
	}
	
}
