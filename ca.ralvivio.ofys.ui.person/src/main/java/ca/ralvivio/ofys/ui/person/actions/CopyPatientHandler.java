/*
 * Puts the patient of the active patient editor into the clipboard service under the "patient"
 * key. PasteContactsAndAddressesHandler reads that same key.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.ofys.ui.library.service.IClipboardService;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CopyPatientHandler extends MyAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			final IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
			// If any other editor is active, or none, the command does nothing.
			if ( activeEditor instanceof PatientMultiEditor ) {
				final PatientMultiEditor patientEditor = (PatientMultiEditor) activeEditor;
				final XPatient patient = patientEditor.getPatient();
				final IClipboardService clipboard = getServiceChecked(event, IClipboardService.class);
				clipboard.put("patient", patient);
			}
		} catch (final Exception e) {
			// Any exception is wrapped in an ExecutionException for the command framework.
			throw new ExecutionException("Failed to run CopyPatientHandler", e );			
		}
		return null;
	}
}
