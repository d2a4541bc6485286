/*
 * Shows a summary before the export starts: the patient count from the bean and an estimated
 * duration asked of the owning ExportWizard. The text is built once in createControl, so later
 * changes to patientIds are not shown.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

class ExportJobPage extends WizardPage {

	private ExportBean bean;
	private Composite parent;
	
	public ExportJobPage(ExportBean bean) {
		super("export", "Exportation", ImageDescriptor.createFromImage(ResourceGetter.getImage("images/persons-icon32.png")));
		this.bean = bean;
	}

	public void createControl(Composite parent) {
		this.parent = new Composite(parent, SWT.NONE);
		parent = this.parent;
		
		{
			MyLabel label = new MyLabel(parent, SWT.CENTER);
			label.setFont(3, SWT.NORMAL);
			StringBuilder sb = new StringBuilder();
			// patientIds must be set before this page's control is created.
			sb.append("Votre demande d'exportation concerne ").append(bean.patientIds.size()).append(" patients. \n");
			sb.append("L'exportation devrait prendre environ ").append(computeETA()).append(". \n");
			sb.append("Pendant l'exportation, vous pouvez minimiser la fenetre et continuer a travailler. \n");
			sb.append("\n");
			sb.append("Cliquez sur le bouton \"Exporter\" pour commencer l'exportation. ");
			label.setText(sb.toString());
		}
		
		parent.setLayout(new FillLayout());
		setControl(parent);
		// Nothing is checked on this page, so it is complete at once.
		setPageComplete(true);
	}
	
	private String computeETA() {
		// The page must belong to an ExportWizard, or this cast throws ClassCastException.
		ExportWizard wizard = (ExportWizard) getWizard();
		return wizard.computeETA();
	}
}
