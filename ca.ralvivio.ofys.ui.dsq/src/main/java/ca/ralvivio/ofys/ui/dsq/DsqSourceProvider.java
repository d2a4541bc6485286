/*
 * Publishes DSQ_STATE as a workbench source variable holding "true" or "false" from
 * DSQPlugin.isDsqEnabled; refresh fires a change so that expressions bound to it update.
 */
package ca.ralvivio.ofys.ui.dsq;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class DsqSourceProvider extends AbstractSourceProvider {

	public static final String DSQ_STATE = "ca.ralvivio.ofys.ui.encounter.dsq.state";

	@Override
	public void dispose() {}

	@Override
	public Map<String, String> getCurrentState() {
		Map<String, String> currentState = new HashMap<String, String>(1);
		currentState.put(DSQ_STATE, String.valueOf(DSQPlugin.getDefault().isDsqEnabled()));
		return currentState;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { DSQ_STATE };
	}

	/**
	 * Called from DSQPlugin.setDsqEnabledForSession; it reads the shared plug-in instance, so the
	 * plug-in must already be started.
	 */
	public void refresh() {
		fireSourceChanged(ISources.WORKBENCH, DSQ_STATE, String.valueOf(DSQPlugin.getDefault().isDsqEnabled()));
	}

}
