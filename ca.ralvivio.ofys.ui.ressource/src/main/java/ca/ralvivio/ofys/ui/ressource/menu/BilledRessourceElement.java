/*
 * Wraps one billed ressource as a leaf node of the navigation tree, giving the tree its label,
 * tooltip, icon, decorator and editor input. The label comes from BilledRessourceFormatter, and
 * the tooltip repeats it. Equality between elements is decided by comparing hash codes built from
 * the parent, the ressource and the class name. A ressource with no id yet is shown with the
 * "ajouter" decorator.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.BilledRessourceFormatter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Represent a billed Ressource in the ITreeElements way
 * 
 */
public class BilledRessourceElement implements ITreeElements2 {
	private ITreeElements parent;
	private XBilledRessource ressource;

	/**
	 * Both arguments are required, and a null one throws NullPointerException naming the argument.
	 */
	public BilledRessourceElement(ITreeElements parent, XBilledRessource ressource) {
		if (parent == null)
			throw new NullPointerException("parent");
		if (ressource == null)
			throw new NullPointerException("ressource");
		this.parent = parent;
		this.ressource = ressource;
	}

	/**
	 * Leaves the ressource null; hashCode copes with that by using 0, but the text and decorator
	 * methods read the ressource.
	 */
	public BilledRessourceElement(ITreeElements parent) {
		this.parent = parent;
	}

	public XBilledRessource getBilledRessource() {
		return ressource;
	}

	/**
	 * Always a leaf: no children array, and hasChildren is false.
	 */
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
		return BilledRessourceFormatter.format(ressource, false);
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
		// Wraps the billed ressource itself as the editor input.
		return new EditorInput(getBilledRessource());
	}
	
	/**
	 * Add the ajouter decorator if the ressource has no id yet
	 * @return the ajouter decorator if the ressource has no id yet, no decorators otherwise
	 */
	public XImageDecorator getDecorators() {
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
	 * Hashes a string of the form "<parent hash> <ressource hash or 0> <class name>", so two
	 * elements share a hash when they have the same parent and equal ressource hashes.
	 */
	@Override
	public int hashCode(){
		return new String(getParent().hashCode()+" "+(ressource==null?0:ressource.hashCode())+" "+getClass().getName()).hashCode();
	}
	
	/**
	 * Two elements are equal when both are BilledRessourceElement instances with the same
	 * hashCode, so equality rests only on the hash string above.
	 */
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if(toCompare instanceof BilledRessourceElement){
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
		Application.get().getGlobalInstances().getSession();
	}

	@Override
	public void doSelect() {
		
	}


	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
}
