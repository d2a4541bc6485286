/*
 * Builds the billing tree entries from a plugin configuration element. An element is produced only
 * when a session exists and the user holds the BILLING_PRIVATE right. The configuration must name
 * SearchBilledRessourceElement as its class.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class BilledRessourceMenuFactory implements ITreeElementsFactory {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<? extends ITreeElements> newITreeElements(
			ITreeElements parent, IConfigurationElement e) {
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			// Any other class name throws, but only once a session exists; without a session the
			// attribute is never read.
			String className = e.getAttribute("class");
			if (!className.equals(SearchBilledRessourceElement.class.getName()))
				throw new RuntimeException("unsuppored class tag " + className);
			// The result is a one-element list holding a search node under the given parent.
			if(Application.get().getGlobalInstances().hasRight(XRight.BILLING_PRIVATE))
				return Arrays.asList(new SearchBilledRessourceElement(parent)); 
		}
		// Returned when there is no session or the user lacks BILLING_PRIVATE, so the caller must
		// accept null.
		return null;
	}

}
