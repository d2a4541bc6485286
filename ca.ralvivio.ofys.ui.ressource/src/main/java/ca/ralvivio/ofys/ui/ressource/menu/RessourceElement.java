/*
 * Wraps one ressource as a leaf node of the navigation tree, supplying its label, tooltip, icon,
 * decorator and editor input. Double-clicking opens the ressource editor when a session exists.
 * Equality between elements is decided by comparing hash codes built from the parent, the
 * ressource and the class name. NewRessourceElement extends this class and replaces the label,
 * editor input and double-click action.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.RessourceEditorFactory;
import ca.ralvivio.ofys.ui.ressource.RessourceFormatter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Represent a Ressource in the ITreeElements way
 * 
 */
public class RessourceElement implements ITreeElements2 {
	private static final Logger logger = Logger.getLogger(RessourceElement.class.getName());

	private ITreeElements parent;
	private XRessource ressource;

	/**
	 * Both arguments are required, and a null one throws NullPointerException naming the argument.
	 */
	public RessourceElement(ITreeElements parent, XRessource ressource) {
		if (parent == null)
			throw new NullPointerException("parent");
		if (ressource == null)
			throw new NullPointerException("ressource");
		this.parent = parent;
		this.ressource = ressource;
	}

	/**
	 * Only the parent is checked. The ressource stays null, which hashCode tolerates but getText
	 * and getDecorators use directly.
	 */
	public RessourceElement(ITreeElements parent) {
		if (parent == null)
			throw new NullPointerException("parent");
		this.parent = parent;
	}

	public XRessource getRessource() {
		return ressource;
	}

	@Override
	public Object[] getChildren() {
		return null;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		// The label comes from RessourceFormatter with false as its second argument, and the
		// tooltip reuses it.
		return RessourceFormatter.format(ressource, false);
	}
	
	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/attributes-display-icon16.png");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(getRessource());
	}
	
	/**
	 * Add the ajouter decorator if the {XRessource} has no id yet
	 * @return the ajouter decorator if the {XRessource} has no id yet, no decorators otherwise
	 */
	public XImageDecorator getDecorators() {
		// A null id marks a ressource that has not been saved, so the "ajouter" decorator is
		// shown; otherwise NULL_DECORATORS is returned.
		if(ressource.getId()==null)
			return new XImageDecorator(null, null, null,
								"ajouter_decorator.gif");
		else
			return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void showContextMenu(Control control) {
	}


	/**
	 * Hashes "<parent hash> <ressource hash or 0> <class name>". Because the class name is
	 * included, a NewRessourceElement and a plain RessourceElement get different hashes for the
	 * same parent and ressource.
	 */
	@Override
	public int hashCode(){
		return new String(getParent().hashCode()+" "+(ressource==null?0:ressource.hashCode())+" "+getClass().getName()).hashCode();
	}
	
	/**
	 * Accepts any RessourceElement, subclasses included, and decides equality only by comparing
	 * hash codes.
	 */
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if(toCompare instanceof RessourceElement){
			if ( toCompare.hashCode() == hashCode() ){
				ret=true;
			}
		}
		return ret;
	}
	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		
	}
	
	@Override
	public void doDoubleClick() {
		try {
			// Without a session nothing opens. Search errors raised while opening are logged at
			// SEVERE and not rethrown.
			if(Application.get().getGlobalInstances ().getSession() != null) {
				RessourceEditorFactory.openRessource(ressource);
			}
		} catch (ErrorWhileSearchingException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}

	@Override
	public void doSelect() {
		
	}


	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
	

}
