/*
 * Tree node listing one professional's unseen lab results that the query marks as modified. Its
 * count is taken from the numberToModifiedUnseen field of the shared count object.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class ListResultatsModifiedToSee  extends ListResultats {

	public ListResultatsModifiedToSee(final ITreeElements parent, final XBaseProfessionnal professionnal){
		super(parent);
		if(professionnal == null) throw new NullPointerException("professionnal"); //$NON-NLS-1$
		this.container = new XLaboResultsProfessionnalQuery();
		this.container.setIdProfessionnal(professionnal.getId());
		this.container.setStatus(XLaboResultsProfessionnalStatus.UNSEEN);
		// Together with UNSEEN status, this narrows the list to modified results; the cache key
		// ignores both.
		this.container.setModified(new Integer(1));
		initAsLoading();
	}
	
	@Override
	public void initAsLoading() {
		setText(MODIFIER + getLoadingTextFlag());
		// -1 marks the count as unknown while loading. loadCountResponseOverride replaces it, or
		// keeps -1 when the count is null.
		this.childrenNumber = -1;
	}

	@Override
	public void loadCountResponseOverride(final XNumberByLaboResultsProfessionnalQuery count) {
		setText(MODIFIER);
		this.childrenNumber = (count == null ? -1 : count.numberToModifiedUnseen);
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/testtubeModified.gif");
	}

}
