/*
 * Root "Sites" node of the navigation tree. On first expansion it builds and caches its children
 * from the plugin's sites: a new-site entry when the user holds EDIT_SITE, a sorted site group,
 * and the search node. It registers for XSite completion-combo changes, and on each change it
 * drops the cache and asks the tree to refresh this node. Equality depends only on the parent's
 * hash and the class name.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListSiteElement implements ITreeElements, CompletionComboAccessorClient.CompletionComboListener {

	private ITreeElements parent;
	/**
	 * Cached child nodes. Null until the first getChildren call, and null again after
	 * shouldRefresh.
	 */
	private ITreeElements[] children;
	
	public ListSiteElement (final ITreeElements parent) {
		if (parent == null)
			throw new NullPointerException("parent");

		this.parent = parent;
		// Each instance registers itself for XSite changes, so shouldRefresh runs whenever the
		// site completion data changes.
		CompletionComboAccessorClient.addListener(XSite.type, this);
	}
	
	@Override
	public Object[] getChildren() {
    	
        if (this.children == null) {
        	// SitePlugin returns a List, so the List overload of fillChildren runs here, building
        	// one site group rather than the three groups of the Stream overload.
        	final List<ITreeElements> listChild = this.fillChildren(SitePlugin.getDefault().getSites());
            this.children = listChild.toArray(new ITreeElements[listChild.size()]);
        }
        return this.children;
	}
	
    protected List<ITreeElements> fillChildren (List<XSite> sites) {
    	// Sorts the caller's list in place. Nulls come first; other sites are ordered by
    	// StringUtils.compareAscii on their common names.
    	Collections.sort(sites, new Comparator<XSite>() {
			/* (non-Javadoc)
			 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
			 */
			@Override
			public int compare (final XSite o1, final XSite o2) {

				if(o1 == o2)
					return 0;
				if(o1 == null)
					return -1;
				if(o2 == null)
					return 1;
				return StringUtils.compareAscii(o1.getNameCommon(), o2.getNameCommon());
			}
		});
    	// The capacity is only a hint; at most three nodes are added.
    	List<ITreeElements> list = new ArrayList<ITreeElements>(sites.size() + 1);
    	// The new-site entry appears only for users holding the EDIT_SITE right.
    	if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_SITE))
    		list.add(new NewSiteElement(this));
		// The whole sorted list goes into a single group labelled SITES_DE_TRAVAIL.
		// SubListSiteElement copies the list and sorts it again by its own rule.
		list.add(new SubListSiteElement(this, sites, Messages.getString("SITES_DE_TRAVAIL")));
		list.add(new ListSiteSearched(this));
		return list;
     }
    
    
    /**
     * Sorts the stream once, then splits it into three groups: work sites, active sites and
     * deleted sites. A site can appear in more than one group. For example, a work site whose
     * isDeleted is null appears under both work sites and active sites.
     */
    protected List<ITreeElements> fillChildren (Stream<XSite> sites) {
    	
    	List<XSite> sortedSites = 
	    	sites
	    	.sorted(new Comparator<XSite>() {
				
				@Override
				public int compare (final XSite o1, final XSite o2) {

					if(o1 == o2)
						return 0;
					if(o1 == null)
						return -1;
					if(o2 == null)
						return 1;
					return StringUtils.compareAscii(o1.getNameCommon(), o2.getNameCommon());
				}
			})
	    	.collect(Collectors.toList());
    	
    	List<ITreeElements> list = new ArrayList<ITreeElements>(sortedSites.size());
    	if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_SITE))
    		list.add(new NewSiteElement(this));
    	
    	List<XSite> list2 = new ArrayList<XSite>();
    	for (XSite x : sortedSites)
    		if (Boolean.TRUE.equals(x.getIsWorkSite()))
    			list2.add(x);
    	list.add(new SubListSiteElement(this, list2, Messages.getString("SITES_DE_TRAVAIL")));

    	list2 = new ArrayList<XSite>();
    	for (XSite x : sortedSites)
    		if (!Boolean.TRUE.equals(x.getIsDeleted()))
    			list2.add(x);
    	list.add(new SubListSiteElement(this, list2, Messages.getString("SITES_ACTIFS")));

    	list2 = new ArrayList<XSite>();
    	for (XSite x : sortedSites)
    		if (Boolean.TRUE.equals(x.getIsDeleted()))
    			list2.add(x);
    	list.add(new SubListSiteElement(this, list2, Messages.getString("SITES_SUPPRIMES")));
    	list.add(new ListSiteSearched(this));
    	
    	return list;
    }
    
	
	@Override
	public Object getParent () {

		return this.parent;
	}

	@Override
	public boolean hasChildren () {

		// Always true, so the tree shows an expander before the children are built.
		return true;
	}

	@Override
	public String getText () {

		return Messages.getString("SITES");
	}

	@Override
	public String getTooltipText () {
		
		return this.getText();
	}

	@Override
	public Image getImage () {

		return ResourceGetter.getImage("images/site16_2.png");
	}

	@Override
	public String getEditorClass () {

		return null;
	}

	@Override
	public IEditorInput getEditorInput () {

		return null;
	}

	@Override
	public XImageDecorator getDecorators () {

		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void showContextMenu (final Control control) {

	}

    public int hashCode() {
        // Combines the parent's hash with the class name. Two ListSiteElements under the same
        // parent therefore hash, and compare, the same.
        return (new String(this.parent.hashCode() + " " + this.getClass().getName())).hashCode();
    }

    public boolean equals(Object toCompare) {
        boolean ret = false;

        if (toCompare instanceof ListSiteElement) {
            // Equality compares only hash codes. It holds for any two ListSiteElements whose
            // parents have equal hashes.
            if (toCompare.hashCode() == this.hashCode())
                ret = true;
        }
        return ret;
    }

	public void doKeyListener(Control control, KeyEvent ke) {}

	@Override
	public void shouldRefresh (ICompletionComboItem item) {

		// The cache is cleared before refreshTree so getChildren rebuilds from the current
		// sites.
		this.children = null;
		final ITreeElements elementToRefresh = this;
		DossierPlugin.getDefault().refreshTree(elementToRefresh);
	}

	@Override
	public int getChildrenNumberForPastille () {
		
		return 0;
	}

}
