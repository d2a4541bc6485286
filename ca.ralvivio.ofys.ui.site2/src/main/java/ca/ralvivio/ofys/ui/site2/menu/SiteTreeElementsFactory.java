/*
 * Builds the site tree's root node from an extension configuration element. When a session exists
 * and the element's class attribute names ListSiteElement, it returns a one-element list holding a
 * new ListSiteElement. When there is no session it returns null.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class SiteTreeElementsFactory implements ITreeElementsFactory {

	public List <? extends ITreeElements> newITreeElements(ITreeElements parent, IConfigurationElement e) {

		final XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null ) {
			// The class attribute has to be present, because equals is called on its value.
			final String c = e.getAttribute("class");
			if (c.equals(ListSiteElement.class.getName())) {
				return Arrays.asList(new ListSiteElement[] {new ListSiteElement(parent) } );
			}else
				throw new RuntimeException("unsuppored class tag " + c);
		}
		return null;
	}
}
