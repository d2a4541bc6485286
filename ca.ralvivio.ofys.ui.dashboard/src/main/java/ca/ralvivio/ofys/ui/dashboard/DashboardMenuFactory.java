/*
 * Builds dashboard tree entries from an extension element. When the dashboard is visible, it
 * returns a one-item list holding the element named by the "class" attribute, under the given
 * parent, and throws for any other name. When the dashboard is hidden, it returns null.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class DashboardMenuFactory implements ITreeElementsFactory {

	public DashboardMenuFactory() {
	}

	@Override
	public List<? extends ITreeElements> newITreeElements(ITreeElements parent,
			IConfigurationElement e) {
		if(Application.get().getGlobalInstances().isDashboardVisible()){
			String c = e.getAttribute("class");
			if(c.equals(DashboardElement.class.getName())) return Arrays.asList(new DashboardElement(parent));
			if (c.equals(DashboardElementExtern.class.getName()))
				return Arrays.asList(new DashboardElementExtern(parent));
			throw new RuntimeException("unsupported class tag "+c);
		}
		return null;
	}

}
