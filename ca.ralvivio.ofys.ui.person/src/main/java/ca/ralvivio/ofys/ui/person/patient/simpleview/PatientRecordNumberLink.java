/*
 * Shows a patient's record number as a hyperlink, followed in parentheses by the patient's
 * identifiers, a loading marker or an error message. setPatient stores the patient and hands it to
 * the CallbackControlDecorator. If that throws, the exception is logged and routed to the
 * decorator's error path. showAsLoaded and showAsError change the text only when the patient they
 * receive equals the stored one per MiscUtil.areObjectsEquals, so a callback for a patient that
 * has since been replaced leaves the text alone.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectListReader;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.CallbackControlDecorator;
import ca.ralvivio.ofys.ui.controls.FontAwareHyperlink;
import ca.ralvivio.ofys.ui.controls.ICallbackControl;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PatientRecordNumberLink extends FontAwareHyperlink implements ICallbackControl<IPatient> {
	private static final Logger logger = Logger.getLogger(PatientRecordNumberLink.class.getName());
	
	private IPatient patient;
	
	private final CallbackControlDecorator<IPatient> callbackControlDecorator = new CallbackControlDecorator<IPatient>(this);

	
	public PatientRecordNumberLink(Composite parent, int style) {
		super(parent, style);
		
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	public Control getControl() {
		return this;
	}


	/**
	 * Ignores its argument and uses the stored patient: record number 123 becomes "123 (...)",
	 * while a blank base text stays blank with no marker.
	 */
	@Override
	public void showAsLoading(IPatient patient) throws Exception {
		String baseText = getBaseText();
		if (StringUtils.isNotBlank(baseText)) {
			baseText = baseText.concat(" (...)");
		}
		setText(baseText);
	}



	/**
	 * Empty when no patient is stored; a null record number is shown as "1" rather than blank.
	 */
	private String getBaseText() {
		String text;
		if (getPatient() == null) {
			text = "";
		} else {
			text = get(getPatient().getPatientRecordNumber(), "1");
		}
		return text;
	}
	
	private String get(Object value, String defaultIfNull) {
		if (value == null) return defaultIfNull;
		return value.toString();
	}

	@Override
	public void showAsLoaded(final IPatient patient, ReturnObject response) throws Exception {
		if (MiscUtil.areObjectsEquals(patient, getPatient())) {
			String text;
			if (patient != null) {
				IEditableDataObjectListReader<XPatientIdentifier> identifiers = patient.getLstPatientIdentifier();
				// The JoinList uses ", " as separator and is set with setAllowBlank(false) and
				// setNoDuplicate(true) before identifiers are added. Record number 123 with
				// identifiers A and B gives "123 (A, B)", and with no entries only "123".
				final JoinList joinList = new JoinList(", ");
				joinList.setAllowBlank(false);
				joinList.setNoDuplicate(true);
				for (int i = 0; i < identifiers.size(); i++) {
					joinList.add(identifiers.get(i).getIdentifier());
				}
				if (joinList.size() > 0) {
					text = getBaseText() + " (" + joinList.toString() + ")";
				} else {
					text = getBaseText();
				}
			} else {
				text = "";
			}
			setText(text);
		}
	}

	@Override
	public void showAsError(IPatient patient) {
		if (MiscUtil.areObjectsEquals(patient, getPatient())) {
			setText(getBaseText() + " (" + Messages.getString("ERREUR") + ")");
		}		
	}

	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(final IPatient patient) {
		try {
			this.patient = patient;
			callbackControlDecorator.showAsLoadedInSwtThread(patient, null);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e);
			callbackControlDecorator.showErrorInSwtThread(patient, null, e);
		
		}
	}

}
