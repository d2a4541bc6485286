/*
 * Shows the active work sites as a selectable list and mirrors each selection into the site
 * collection of the ComplexSearchController returned by getController. A PROP_SITE or PROP_ALL
 * event refreshes the popup, and reset empties the controller's sites before refreshing.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.site.SitePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SiteCriteriaControl extends ListBasedCriteriaControl<XSite>{
	
	private List<XSite> list;

	public SiteCriteriaControl(Composite parent, int style,FormToolkit toolkit) {
		super(parent,style,Messages.getString("SITES"),toolkit);
		// The site list is built once here; this class never rebuilds it afterwards.
		list = getSites();
	}

	private static List<XSite> getSites() {
		// Copying into a new list means removing inactive sites leaves SitePlugin's own work-site
		// list untouched.
		List<XSite> sites = new ArrayList<XSite>(SitePlugin.getDefault().getWorkSites());
		Iterator<XSite> i = sites.iterator();
		while(i.hasNext()) {
			XSite site = i.next();
			if (!site.isActive()) {
				// Removing through the iterator avoids the ConcurrentModificationException that
				// sites.remove would raise during the loop.
				i.remove();
			}
		}
		return sites;
	}

	@Override
	protected List<XSite> getList() {
		return this.list;
	}

	@Override
	public void propertyChanged(int propertyId) {
		// PROP_SITE and PROP_ALL: site list changed
		if (propertyId == ComplexSearchController.PROP_SITE ||
				propertyId == ComplexSearchController.PROP_ALL) {
			refreshPopup();
		}
	}

	@Override
	protected void dataSelectedInControl(XSite e, boolean selected) {
		ComplexSearchController controller = getController();
		// With no controller, the checkbox change is not recorded anywhere.
		if (controller != null) {
			if (selected) {
				controller.getSites().add(e);
			}
			else {
				controller.getSites().remove(e);
			}
		}		
	}

	@Override
	protected boolean isDataSelectedInController(XSite e) {
		if (getController() == null) {
			return false;
		}
		return getController().getSites().contains(e);
	}

	@Override
	protected String getTextForItem(XSite e) {
		return e.getNameCommon();
	}

	@Override
	protected void reset() {
		// Without a controller, reset does nothing, not even a popup refresh.
		if (getController() != null) {
			getController().getSites().clear();
			refreshPopup();
		}
	}

}
