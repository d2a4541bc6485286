/*
 * Turns a tree configuration element into a one-item list of menu nodes, choosing the node class
 * by matching the element's "class" attribute against three known class names. Nothing is built
 * without a session: in that case the method returns null. A log-search entry is built only if the
 * global instances grant the LOG right. Any other class name throws.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.preferences.logs.menu.LogSearchElement;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class PreferencesTreeElementsFactory implements ITreeElementsFactory {

    
    public List<? extends ITreeElements> newITreeElements(ITreeElements parent, IConfigurationElement configElement){
	XSession session = Application.get().getGlobalInstances().getSession();
	if ( session != null ) {
	    // The attribute is compared with equals on the returned string, so a missing "class"
	    // attribute fails here with a NullPointerException.
	    String className = configElement.getAttribute( "class" );
	    if ( className.equals(LogSearchElement.class.getName() ) ) {
		// If the user lacks the LOG right, no branch returns, and control reaches the final return
		// null.
		if ( Application.get().getGlobalInstances().hasRight( XRight.LOG ) )
		    return Arrays.asList(new LogSearchElement( parent ) );
	    }
	    else
	        if (className.equals( ListAllPreferences.class.getName() )) {
		    return Arrays.asList(new ListAllPreferences( parent ) );
	        }
	    else
		if ( className.equals( WebLinkEditorElement.class.getName() ) ) {
		      return Arrays.asList(new WebLinkEditorElement( parent ) );
		}
		else {
		    // This is reached only when a session exists and the name matches none of the three
		    // supported classes.
		    throw new RuntimeException( 
			    "unsuppored class tag " + className );
		}
	}
	return null;
    }

}
