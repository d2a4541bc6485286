/*
 * Print dialog for patients, for a single patient or for a collection. Each constructor wraps its
 * input in a PrintController under the "Patient" context key. It then titles the inherited shell
 * as the print label, " : ", and a description. That description is a formatted name for a single
 * patient, or the client label plus " ..." for any list or container.
 */
package ca.ralvivio.ofys.ui.person.print;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallListContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.person.patient.XPatientFormatter;

import java.io.Serializable;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

public class PatientPrintDialog extends PrintDialog2 {
	/**
	 * Context key shared by every PrintController built here.
	 */
	private final static String keyContext = "Patient";
	private String shellTitle;
	public PatientPrintDialog(Shell parent, XPatient patient) {
		super(parent, new PrintController(patient, keyContext));
		// shellTitle keeps only the formatted name; the shell text adds the prefix, giving
		// IMPRESSION + " : " + name.
		this.shellTitle = XPatientFormatter.format(patient, false, false);
		shell.setText(IMPRESSION + " : " + shellTitle);
	}
	
	public PatientPrintDialog(Shell parent, IPatient patient) {
		super(parent, new PrintController(patient, keyContext));
		shellTitle = XPatientFormatter.format(patient, false);
		shell.setText(IMPRESSION + " : " + shellTitle);
	}
	
	public PatientPrintDialog(Shell parent, XPatientListContainer container) {
		super(parent, new PrintController(container, keyContext));
		shellTitle = Messages.getString("CLIENT") + " ...";
		shell.setText(IMPRESSION + " : " + shellTitle);
	}
	
	public PatientPrintDialog(Shell parent, ArrayList<? extends IPatient> patients) {
		// ArrayList implements Serializable, so this cast succeeds for any list passed in; it only
		// adapts the type for PrintController.
		super(parent, new PrintController((Serializable) patients, keyContext));
		shellTitle = Messages.getString("CLIENT") + " ...";
		shell.setText(IMPRESSION + " : " + shellTitle);
	}
	
	public PatientPrintDialog(Shell parent, XPatientRecallListContainer container) {
		super(parent, new PrintController(container, keyContext));
		shellTitle = Messages.getString("CLIENT") + " ...";
		shell.setText(IMPRESSION + " : " + shellTitle);
	}
}
