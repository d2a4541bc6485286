/*
 * Supplies the most recent positive weight as text for the key patient_poids, or null when none
 * exists.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class PatientPoidsAC extends AutoCompletePrefix {

	public PatientPoidsAC(EFormAutoComplete eformAutoComplete) {
		super("patient_poids", eformAutoComplete);
	}

	@Override
	public String complete() {
		if(eformAutoComplete.measurements.get() == null)
			return null;

		final List<XMeasurement> list = eformAutoComplete.measurements.get();

		// Nulls go first because the comparator calls methods on each element; both steps modify
		// the list get() returned.
		list.removeIf(a -> a == null);

		// Comparing b to a sorts newest getTimeVitalSign first, so the loop stops at the latest
		// usable weight.
		list.sort((a, b) -> {
			return b.getTimeVitalSign().compareTo(a.getTimeVitalSign());
		});

		XMeasurement pds = null;

		for(final var xm : list) {
			if(xm.getWeight() != null && xm.getWeight() > 0) {
				pds = xm;
				break;
			}

		}

		// Concatenation turns e.g. 72.5 into "72.5".
		return pds == null ? null : pds.getWeight() + "";
	}

	@Override
	public String getDescription() {
		return "Met la derniere valeur de creatine n'importe quel input ayant le name et le id commencant par le préfix.";
	}
}
