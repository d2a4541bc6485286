/*
 * Multi-page editor for a single site. createMyPages adds one SiteEditor page. initDataOverride
 * sets the complete XSite on the EditorInput. The part name, dirty state and site getter all read
 * that complete object back through getSite2. Server access goes through the facility accessor
 * singleton.
 */
package ca.ralvivio.ofys.ui.site2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.FacilityAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PartInitException;

public class SiteMultiEditor extends BaseMultiEditor implements ISaveablePart, ICancelablePart {

	
	/**
	 * The only page of this editor. It is created in createMyPages and given this editor as its
	 * owner.
	 */
	private SiteEditor siteEditor;
	
	@Override
	public void createMyPages () throws PartInitException {

		this.siteEditor = new SiteEditor(this);
		// addPage returns the index of the new page, and that index is used to set the page's
		// image and text.
		int index = this.addPage(siteEditor, this.getEditorInput());
		this.setPageImage(index, ResourceGetter.getImage("images/site16_2.png"));
		this.setPageText(index, Messages.getString("SITE"));
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.BaseMultiEditor#setToolBarStatus()
	 */
	@Override
	public void setToolBarStatus () {
		
	}
	
    @Override
	public void initDataOverride(){
    	// Only an XSite input is accepted. Any other data object throws IllegalStateException
    	// before the complete object is initialized. A site with an id is read from the server, so
    	// F5 after a save shows the stored site and its version.
    	EditableDataObject dataObj = (EditableDataObject) ((EditorInput) getEditorInput()).getDataObject();
    	// A site with a null id is a new, unsaved site. It is used as given because there is no
    	// stored copy to fetch.
    	if(dataObj instanceof XSite)
    		initializeCompleteDataObject(dataObj.getId() == null ? dataObj : (EditableDataObject) Application.get().getDataAccessors().getFacilityAccessor().getSite(dataObj.getId()).getObj());
    	else
    		throw new IllegalStateException("Only XSite EditorInput is supported");
    }
    
	@Override
	public void setPartName (String partName) {
		
		// The incoming name is replaced once a complete site exists: a new site (null id) gets the
		// NOUVEAU_SITE label and a stored site gets its common name. While getSite2 is still null,
		// the given name is kept.
		final XSite site = this.getSite2();
		if (site != null) {
			if (site.getId() == null) {
				partName = Messages.getString("NOUVEAU_SITE");
			}else {
				partName = site.getNameCommon();
			}
		}
		super.setPartName(partName);
	}
	
	@Override
	public BaseAccessorClient getAccessor () throws CannotConnectToServerException {

		// Returns the FacilityAccessorClient singleton. Can throw CannotConnectToServerException.
		return FacilityAccessorClient.getInstance();
	}
	
	@Override
	public boolean isDataDirty () {

		// Reads the dirty flag from the complete site that initDataOverride put on the
		// EditorInput.
		return this.getSite2().isDirty();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.BaseMultiEditor#getEditorTitleImage()
	 */
	@Override
	public Image getEditorTitleImage () {
		return ResourceGetter.getImage("images/site32_2.png");
	}
	
	/**
	 * @return the site
	 */
	public XSite getSite2 () {

		// Casts the EditorInput's complete data object to XSite. setPartName allows for this being
		// null.
		return (XSite) ((EditorInput) this.getEditorInput()).getCompleteDataObject();
	}
	
}
