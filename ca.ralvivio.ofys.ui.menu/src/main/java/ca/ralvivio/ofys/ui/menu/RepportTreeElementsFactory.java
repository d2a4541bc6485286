/*
 * Creates the tree elements for a configuration entry. With no session it returns null. With a
 * session, the entry's "class" attribute must equal ListReports' class name, which gives a
 * one-element list holding a new ListReports under the parent. Any other value throws a
 * RuntimeException.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.menu.list.ListReports;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepportTreeElementsFactory implements ITreeElementsFactory {

	@Override
	public List<? extends ITreeElements> newITreeElements(ITreeElements parent, IConfigurationElement e) {

		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			String c = e.getAttribute("class");
			if (c.equals(ListReports.class.getName())) {

				ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
				list.add(new ListReports(parent));
				return list;

			} else {
				throw new RuntimeException("unsuppored class tag " + c);
			}
		}
		// Callers get null, not an empty list, when no session is open.
		return null;
	}

}
