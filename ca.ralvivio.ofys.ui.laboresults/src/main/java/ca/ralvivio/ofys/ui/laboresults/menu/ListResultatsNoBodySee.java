/*
 * Tree node listing unseen lab results that carry the noBodySee flag. It is scoped either to one
 * patient across all professionals or to one professional. Its count comes from numberNoBodySee,
 * and it is drawn with an extra image decorator in the bottom-right corner.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Image;

public class ListResultatsNoBodySee  extends ListResultats {

	public ListResultatsNoBodySee(final ITreeElements parent, final IPatient patient, final XBaseProfessionnal professionnal){
		super(parent);
		if(patient == null) throw new NullPointerException("patient"); //$NON-NLS-1$
		this.container = new XLaboResultsProfessionnalQuery();
		// With no professional id set, the base class never caches this query's count. Every count
		// request for the patient variant therefore goes to the server.
		this.container.setIdPatient(patient.getId());
		this.container.setIdProfessionnal(null);  // not filtered by professional
		this.container.setStatus(XLaboResultsProfessionnalStatus.UNSEEN);
		this.container.setNoBodySee(true);
		initAsLoading();
	}
	
	/**
	 * Professional variant. Like the patient constructor, it sets the noBodySee flag and
	 * filters on UNSEEN status.
	 */
	public ListResultatsNoBodySee(final ITreeElements parent, final XBaseProfessionnal professionnal){
		super(parent);
		if(professionnal == null) throw new NullPointerException("professionnal"); //$NON-NLS-1$
		this.container = new XLaboResultsProfessionnalQuery();
		// Here the professional id is set, so counts are cached under the professional with a null
		// patient id, the same key as the other professional-wide nodes.
		this.container.setIdProfessionnal(professionnal.getId());
		this.container.setStatus(XLaboResultsProfessionnalStatus.UNSEEN);
		this.container.setNoBodySee(true);
		initAsLoading();
	}
	
	@Override
	public void initAsLoading() {
		setText(PERSONNE_A_VU + getLoadingTextFlag());
		// -1 stands for unknown until a count arrives.
		this.childrenNumber = -1;
	}

	@Override
	public void loadCountResponseOverride(final XNumberByLaboResultsProfessionnalQuery count) {
		setText(PERSONNE_A_VU);
		// The label loses its loading flag even when the count is null, in which case -1 is kept.
		this.childrenNumber = (count == null ? -1 : count.numberNoBodySee);
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/pechere.gif");
	}

	@Override
	public XImageDecorator getDecorators() {
		// A new decorator object is built on each call.
		final XImageDecorator decorator = new XImageDecorator();
		decorator.bottomRightImageName = "images/urgent.gif";
		return decorator;
	}

}
