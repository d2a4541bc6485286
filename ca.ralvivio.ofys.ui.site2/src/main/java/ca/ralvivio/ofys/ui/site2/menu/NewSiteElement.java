/*
 * Tree entry for creating a site. It opens the editor on a freshly initialized XSite with no id,
 * and its label is NOUVEAU_SITE.
 */
package ca.ralvivio.ofys.ui.site2.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

import org.eclipse.ui.IEditorInput;

public class NewSiteElement extends SiteElement {

	public NewSiteElement (final ITreeElements parent) {

		// newSite is static because the site has to exist before the superclass constructor runs.
		super(parent, newSite());
	}

	private static XSite newSite () {

		XSite s = new XSite();
		s.initialize();
		return s;
	}
	
	@Override
	public IEditorInput getEditorInput () {

		// getSite already returns a clone, so this input is a single copy of the template site
		// instead of a clone of a clone.
		return new EditorInput(this.getSite());
	}
	
	@Override
	public String getText () {

		return Messages.getString("NOUVEAU_SITE");
	}
	
}
