/*
 * Shows the export outcome stored in the bean as a large centred message, in red on failure. The
 * label is created empty and is refreshed from exportResult and exportResultMessage each time the
 * page becomes visible, so the bean must be filled before the page is shown.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

class ExportDonePage extends WizardPage {

	private ExportBean bean;
	private Composite parent;
	private MyLabel label;

	public ExportDonePage(ExportBean bean) {
		super("export", "Exportation terminée", ImageDescriptor.createFromImage(ResourceGetter.getImage("images/persons-icon32.png")));
		this.bean = bean;
	}

	public void createControl(Composite parent) {
		this.parent = new Composite(parent, SWT.NONE);
		parent = this.parent;
		{
			label = new MyLabel(parent, SWT.CENTER);
			label.setFont(3, SWT.BOLD);
		}
		parent.setLayout(new FillLayout());
		setControl(parent);
		setPageComplete(true);
	}
		
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Guards against running before createControl has built the label.
		if(isControlCreated()) {
			updateLabel();
		}
	}

	private void updateLabel() {
		if(bean.exportResult) {
			// null restores the default colour after an earlier failure turned it red.
			label.setForeground(null);
			label.setText("L'exportation a réussi\n\n" + StringUtils.defaultString(bean.exportResultMessage));			
		} else {
			label.setForeground(ResourceGetter.getRedWarningColor());
			label.setText("L'exportation a échoué\n\n" + StringUtils.defaultString(bean.exportResultMessage));
		}
		// Relayout so the centred label fits its new text.
		label.getParent().layout(true);
	}
}
