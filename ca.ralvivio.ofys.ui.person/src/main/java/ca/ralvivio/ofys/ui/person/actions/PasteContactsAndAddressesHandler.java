/*
 * Appends clones of the contacts and addresses of the clipboard's patient to the patient open in
 * the active patient editor. It reads the "patient" entry that CopyPatientHandler writes. It does
 * nothing when that entry is missing, is not an XPatient, or equals the target patient.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.ofys.ui.library.service.IClipboardService;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class PasteContactsAndAddressesHandler extends MyAbstractHandler {

	/**
	 * Suppresses the warning about comparing an Object taken from the clipboard with an XPatient.
	 */
	@SuppressWarnings("unlikely-arg-type")
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			final IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
			if ( activeEditor instanceof PatientMultiEditor ) {
				final PatientMultiEditor patientEditor = (PatientMultiEditor) activeEditor;
				final XPatient targetPatient = patientEditor.getPatient();
				if ( targetPatient != null ) {
					final IClipboardService clipboard = getServiceChecked(event, IClipboardService.class);
					final Object sourcePatient = clipboard.get("patient");
					// The equals check keeps a patient from being pasted onto itself, which would
					// duplicate its own entries.
					if ( sourcePatient instanceof XPatient && !sourcePatient.equals(targetPatient)) {
						// copy contacts as new entries
						for (final XContactInformation contact : ((XPatient) sourcePatient).getLstContactInformation()) {
							final XContactInformation contact2 = contact.clone();
							// Clearing the id keeps the clone from carrying the identity of the
							// source entry.
							contact2.setId(null);
							targetPatient.getLstContactInformation().add(contact2);
						}
						
						// copy addresses as new entries
						for (final XAddress address : ((XPatient) sourcePatient).getLstAddress()) {
							final XAddress address2 = address.clone();
							address2.setId(null);
							targetPatient.getLstAddress().add(address2);
						}
						
						// Runs after both lists have been extended, even when the source lists
						// were empty.
						patientEditor.showAllDataObject();
					}				
				}				
			}
		} catch (final Exception e) {
			// Any exception is wrapped in an ExecutionException for the command framework.
			throw new ExecutionException("Failed to run PastePatientHandler", e );			
		}
		return null;
	}

}
