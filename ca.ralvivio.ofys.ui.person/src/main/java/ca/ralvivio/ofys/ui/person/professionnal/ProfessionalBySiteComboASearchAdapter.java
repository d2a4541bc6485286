/*
 * Lets a search view store this combo's selection as a professional id and map the id back. store
 * keeps the id of the pair's professional, and restore scans the combo's current items for a pair
 * whose professional has that id.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchControlAdapter;
import ca.ralvivio.util1.IPair;

import java.util.Collection;

public class ProfessionalBySiteComboASearchAdapter implements SearchControlAdapter {
	
	private ProfessionalBySiteCombo combo;

	public ProfessionalBySiteComboASearchAdapter(ProfessionalBySiteCombo combo) {
		this.combo = combo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Integer store(Object o) {
		IPair<XBaseProfessionnal, XSite> e =  (IPair<XBaseProfessionnal, XSite>)o;
		// A null pair or a pair without a professional is stored as null.
		return e == null ? null : e.getFirst() == null ? null : e.getFirst().getId();
	}

	@Override
	public Object restore(Integer id) {
		if (id == null)
			return null;
		Collection<IPair<XBaseProfessionnal , XSite>> items = combo.getCombo().getItems();
		for (IPair<XBaseProfessionnal , XSite> e: items) {
			// Several pairs can share one professional id when that professional works at several
			// sites, so the restored site is whichever matching pair the item list yields first.
			if (id.equals(e.getFirst().getId()))
				return e;
		}
		return null;
	}

}
