/*
 * Tree node for a list of sites: sites can be added to it, it can be cleared, and it can find the
 * tree element for a given site.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public interface ISiteList extends ITreeElements {

	public void addSite (XSite siteAndCenter);
	public ITreeElements getElementToRefresh ();
	public void clear ();
	public ITreeElements getSite (XSite site2);
	
}
