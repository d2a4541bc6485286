/*
 * Publishes a workbench source variable under NAME that tells whether SitePlugin currently holds
 * at least one work site; SitePlugin calls refresh after each site load.
 */
package ca.ralvivio.ofys.ui.site;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class SitesLoadedProvider extends AbstractSourceProvider {
	public static final String NAME = "ca.ralvivio.ofys.ui.sitesLoaded";

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, String> getCurrentState() {
		Map<String, String> currentState = new HashMap<String, String>(1);
		currentState.put(NAME, String.valueOf(SitePlugin.getDefault().getWorkSites().size() > 0));
		return currentState;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { NAME };
	}

	public void refresh() {
		// Fires the Boolean value, while getCurrentState reports the same test as the string
		// "true" or "false".
		fireSourceChanged(ISources.WORKBENCH, NAME, SitePlugin.getDefault().getWorkSites().size() > 0);
	}

}
