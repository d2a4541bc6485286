/*
 * Fills inputs under the "patient_waist" prefix with the patient's most recent positive waist
 * measurement. complete reads the shared measurement list, drops null entries and orders the list
 * newest first by vital-sign time. It returns the first positive waist value as text, or null when
 * the list is absent or holds no such value.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;

import java.util.List;

public class PatientWaistAC extends AutoCompletePrefix {
	
	public PatientWaistAC(EFormAutoComplete eformAutoComplete) {
		super("patient_waist", eformAutoComplete);
	}

	@Override
	public String complete() {
		
		if (this.eformAutoComplete.measurements.get() == null) {
			return null;
		}
		
		List<XMeasurement> list = this.eformAutoComplete.measurements.get();		
		
		// removeIf and the sort below both act in place on the list returned by
		// measurements.get(); no copy is made here.
		list.removeIf(a -> a == null);		
		list.sort((a, b) -> b.getTimeVitalSign().compareTo(a.getTimeVitalSign()));
		XMeasurement value = null;
		for (XMeasurement xm : list) {
			if (xm.getWaistMeasurement() != null && xm.getWaistMeasurement() > 0.0F) {
				value = xm;
				break;
			}
		}
		
		
		// A found waist of 92.5 gives "92.5".
		return value == null ? null : value.getWaistMeasurement() + "";

	}

	@Override
	public String getDescription() {
		return "Met la derniere valeur de creatine n'importe quel input ayant le name et le id commencant par le préfix.";
	}


}
