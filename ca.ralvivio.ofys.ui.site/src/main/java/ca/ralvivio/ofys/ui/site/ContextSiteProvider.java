/*
 * Gives access to the current context site and to the property id that announces changes to it.
 */
package ca.ralvivio.ofys.ui.site;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public interface ContextSiteProvider {
	public static final int PROP_CONTEXT_SITE = 1;

	public XSite getContextSite();

}
