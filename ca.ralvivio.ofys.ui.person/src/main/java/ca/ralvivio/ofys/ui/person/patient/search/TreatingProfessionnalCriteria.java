/*
 * Completion combo criterion for the treating-professional field. It is filled synchronously from
 * the professionals held by the PersonUiPlugin instance, keeping only those that are active and
 * for which isProfTx is true.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class TreatingProfessionnalCriteria extends AbstractCompletionComboCriteria {

	public TreatingProfessionnalCriteria() {
		super(CID.TREATING_PROFESSIONNAL, XBaseProfessionnal.class.getName());
	}

	@Override
	protected void fill(final String competionType) {
		// The completion type argument is not used, and the filter runs again on every fill call.
		final List<XBaseProfessionnal> list = PersonUiPlugin.getDefault().getBaseProfessionnals().filter(e -> e.isActive() && e.isProfTx())
				.collect(Collectors.toList());
		fill((Collection) list);
	}

}
