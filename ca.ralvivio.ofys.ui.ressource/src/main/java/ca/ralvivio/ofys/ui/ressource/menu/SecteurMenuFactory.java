/*
 * Creates the sectors entry for the menu tree from a configuration element. When a session exists
 * and the user holds EDIT_RESOURCE, it returns a one-element list with a new SecteurElement under
 * the given parent. With no session, or without the right, it returns null.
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

public class SecteurMenuFactory implements ITreeElementsFactory {

    public List<? extends ITreeElements> newITreeElements(ITreeElements parent,
                                              IConfigurationElement e) {
        
        XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null) {
            
            String c = e.getAttribute("class");
            // With a session, a class attribute naming anything other than SecteurElement throws a
            // RuntimeException before the right is checked.
            if (!c.equals(SecteurElement.class.getName())) {
                throw new RuntimeException("unsuppored class tag " + c);
            }
            
            if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_RESOURCE)) {
                return Arrays.asList(new SecteurElement[] { new SecteurElement(parent) });
            }
        }
        return null;
    }

}
