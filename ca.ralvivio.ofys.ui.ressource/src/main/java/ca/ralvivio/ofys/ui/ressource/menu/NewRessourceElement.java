/*
 * Adds a "new ressource" entry to the tree. It is a RessourceElement backed by a freshly
 * initialized XRessource and shows a fixed localized label. Double-clicking it opens the ressource
 * editor on another freshly created ressource.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.ressource.RessourceEditorFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IEditorInput;

/**
 * Represent a new Ressource in the ITreeElements way
 * 
 */
public class NewRessourceElement extends RessourceElement {
	private static final Logger logger = Logger.getLogger(NewRessourceElement.class.getName());

	public NewRessourceElement(ITreeElements parent) {
		// A static factory is used because a ressource must exist before the super constructor
		// runs; the superclass rejects a null one.
		super (parent, newRessource()); 
	}
	
	/**
	 * Creates and initializes a new XRessource; every call returns a separate instance.
	 */
	private static XRessource newRessource() {
		XRessource ressource = new XRessource();
		ressource.initialize();
		return ressource;
	}
		

	
	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(getRessource());
	}


	@Override
	public String getText() {
		// Shows the localized "NOUVELLE_RESSOURCE" label instead of the formatter output used by
		// the superclass.
		return  Messages.getString("NOUVELLE_RESSOURCE");
	}
	
	
	@Override
	public void doDoubleClick() {
		try {
			if(Application.get().getGlobalInstances ().getSession() != null) {
				// Opens a new ressource on each double-click instead of the one held by this
				// element, so repeated double-clicks give independent unsaved ressources.
				RessourceEditorFactory.openRessource(NewRessourceElement.newRessource());
			}
		} catch (ErrorWhileSearchingException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}
	
}
