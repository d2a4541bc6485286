/*
 * Group node under the site root, showing a fixed label above a set of SiteElement leaves. It
 * copies the given sites at construction, and on first expansion it sorts them by accent-stripped,
 * case-insensitive common name and caches the leaves. Equality is by object identity.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class SubListSiteElement implements ITreeElements {

	private ITreeElements parent;
	private ITreeElements[] children;
	
	/**
	 * A private copy of the constructor's list, so later changes to the caller's list do not show
	 * here. fillSites reorders this copy in place.
	 */
	private List<XSite> sites;
	private String label;
	
	/**
	 * siteAndCenter must be non-null, because the ArrayList copy constructor throws
	 * NullPointerException on a null collection.
	 */
	public SubListSiteElement (final ITreeElements parent, List<XSite> siteAndCenter, String label) {
		if (parent == null)
			throw new NullPointerException("parent");

		this.sites = new ArrayList<XSite>(siteAndCenter);
		this.label= label;
		this.parent = parent;
	}
	
	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
	 */
	@Override
	public Object[] getChildren () {

        // Built once and never reset in this class, so changes made to sites after the first
        // expansion are not shown.
        if (this.children == null) {
        	final List<ITreeElements> listChild = this.fillSites(this.sites);
            this.children = listChild.toArray(new ITreeElements[listChild.size()]);
        }
        return this.children;
	}

    protected List<ITreeElements> fillSites (List<XSite> list) {

    	final List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
    	// Compares names after StringUtils.removeAccent, ignoring case. For example, "beta" and
    	// "Alpha" come out as Alpha, then beta. This order can differ from the ASCII order the
    	// parent used, and it is the order shown.
    	Collections.sort(list, new Comparator<XSite>() {
			/* (non-Javadoc)
			 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
			 */
			@Override
			public int compare (final XSite o1, final XSite o2) {

				String n1 = StringUtils.removeAccent(o1.getNameCommon()) ;
				String n2 = StringUtils.removeAccent(o2.getNameCommon());
				
				return n1.compareToIgnoreCase(n2);
			}
		});
    	for (XSite value : list) {
    		// SiteElement rejects a null site, so the list must not contain nulls.
    		listChild.add(new SiteElement(this, value));
    	}
    	return listChild;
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

		return true;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
	 */
	@Override
	public String getText () {

		// The label passed to the constructor, for example SITES_ACTIFS.
		return this.label;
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

		return ResourceGetter.getImage("images/site16_2.png"); 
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

		return null ;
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

		// Object identity hash. Two groups with the same label and sites are therefore not equal.
		return super.hashCode();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#equals(java.lang.Object)
	 */
	@Override
	public boolean equals (final Object toCompare) {

		boolean ret = false;

        if (toCompare instanceof SubListSiteElement) {
            // Because hashes come from identity, this holds only for the same instance, apart from
            // a hash collision.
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

	@Override
	public int getChildrenNumberForPastille () {
		
		return 0;
	}
	
}
