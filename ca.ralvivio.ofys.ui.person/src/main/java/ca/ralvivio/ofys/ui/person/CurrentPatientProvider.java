/*
 * Publishes one workbench source variable that tells whether the plugin has a current patient.
 * getCurrentState reports it as the string "true" or "false", and refresh must be called when the
 * patient changes to announce the new value.
 */
package ca.ralvivio.ofys.ui.person;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class CurrentPatientProvider extends AbstractSourceProvider {

	public static final String NAME = "ca.ralvivio.ofys.ui.person.currentPatientIsNotNull";

	public CurrentPatientProvider() {
		super();
	}

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, String> getCurrentState() {
		Map<String, String> currentState = new HashMap<String, String>(1);
		// The value is stored as a string, while refresh fires a boolean.
		currentState.put(NAME, String.valueOf(PersonUiPlugin.getDefault().getCurrentPatient() != null));
		return currentState;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { NAME };
	}

	public void refresh() {
		fireSourceChanged(ISources.WORKBENCH, NAME, PersonUiPlugin.getDefault().getCurrentPatient() != null);
	}
	
}
