/*
 * Leaf tree node for one site. It opens SiteMultiEditor on a copy of the site, so edits in the
 * editor do not touch the object held here. Its label is the common name, prefixed with the id in
 * debug mode. The decorator marks new sites and deleted sites.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.site2.SiteMultiEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class SiteElement implements ITreeElements {

    private ITreeElements parent;
    /**
     * Never null; the constructor enforces this. Outside code only ever receives clones of it
     * through getSite.
     */
    private XSite site;

	public SiteElement (final ITreeElements parent, final XSite site) {
		if (parent == null)
			throw new NullPointerException("parent");
		if (site == null)
			throw new NullPointerException("site");
		
		this.parent = parent;
		this.site = site;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
	 */
	@Override
	public Object[] getChildren () {

		// A leaf: no children, and hasChildren is false.
		return null;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getParent()
	 */
	@Override
	public Object getParent () {

		return this.parent;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
	 */
	@Override
	public boolean hasChildren () {

		return false;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
	 */
	@Override
	public String getText () {
		
		if (Application.get().getGlobalInstances().inDebugMode())
			return this.site.getId() + " " + this.site.getNameCommon();
		return this.site.getNameCommon();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getTooltipText()
	 */
	@Override
	public String getTooltipText () {

		return this.getText();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
	 */
	@Override
	public Image getImage () {
		return ResourceGetter.getImage("images/site16_2.png");
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
	 */
	@Override
	public String getEditorClass () {

		// The editor is identified by SiteMultiEditor's fully qualified class name.
		return SiteMultiEditor.class.getName();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorInput()
	 */
	@Override
	public IEditorInput getEditorInput () {

		// getSite already returns a clone, and it is cloned once more, so each opened editor works
		// on its own copy.
		return new EditorInput(this.getSite().clone());
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
	 */
	@Override
	public XImageDecorator getDecorators () {

		// The new-site check comes first, so a site without an id gets the add decorator even if
		// it is flagged deleted.
		if (this.site.getId() == null)
			return new XImageDecorator(null, null, null, "ajouter_decorator.gif");

		if (Boolean.TRUE.equals(this.site.getIsDeleted()))
			return new XImageDecorator(null, null, null, "noenter_decorator.gif"); 

		return XImageDecorator.NULL_DECORATORS;
	}

	/**
	 * @return the site
	 */
	public XSite getSite () {
		
		// Every call returns a new copy. Changes made to the returned site do not reach this node.
		return this.site.clone();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#showContextMenu(org.eclipse.swt.widgets.Control)
	 */
	@Override
	public void showContextMenu (final Control control) {

	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
	 */
	@Override
	public void doKeyListener (final Control control, final KeyEvent e) {

	}

	@Override
	public int getChildrenNumberForPastille () {
		
		return 0;
	}
	
	
}
