/*
 * Builds the patient sub-editor page. It creates a patient form control wired to a controller and,
 * when a command reports it enabled, a collapsible section holding one push button that runs
 * another command. The controller reads the patient from the parent editor's input on every call,
 * so edits land on whatever data object that input currently holds. Controls are created first and
 * only then given FormData, with the optional section attached below the patient form.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.ProviderR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseSimplePatientEditor extends BaseSubEditor implements IEditorPart{
	protected SimplePatientCompositeControl person;

	
	/**
	 * The provider is queried on each controller call rather than captured once, so a replaced
	 * editor input is picked up without rebuilding the controller. The cast expects an EditorInput
	 * whose complete data object is an XPatient.
	 */
	protected final PatientController patientController	= new PatientController(new ProviderR<XPatient>(){

		@Override
		public XPatient get() {
		
			return (XPatient) ((EditorInput) getParentEditor().getEditorInput()).getCompleteDataObject();
		}
		
	});

	private FontAwareSection sectionDsq;
	private MyButton btnSearchDSQ;

	public BaseSimplePatientEditor(final BaseMultiEditor parentEditor) {
		super(parentEditor);
	}


	@Override
	public void createMyControl(final Composite parent) {
		final FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);


		person = new SimplePatientCompositeControl(parent, toolkit, getParentEditor());
		// The control's edits reach the patient object through this controller.
		person.getPatientControl().setController(patientController);

		// The section and button are built only when this result equals Boolean.TRUE. Any other
		// result, including null, leaves sectionDsq and btnSearchDSQ null, which the layout code
		// below checks.
		final Object isEnabledDSQ = UI.genericExecuteCommandSafe(PersonUiPlugin.getDefault(),"ca.ralvivio.ofys.ui.dsq.IsDSQEnabled",Boolean.TRUE);
		if (Boolean.TRUE.equals(isEnabledDSQ)) {
			sectionDsq = new FontAwareSection(parent, Section.TWISTIE | Section.EXPANDED, toolkit);
			sectionDsq.setText(Messages.getString("DOSSIER_SANTE_QUEBEC"));
			toolkit.createCompositeSeparator(sectionDsq);


			final Composite sectionDsqControl = toolkit.createComposite(sectionDsq);
			sectionDsqControl.setLayout(UI.newFormLayout(5,5));
			sectionDsq.setClient(sectionDsqControl);

			btnSearchDSQ = new MyButton(sectionDsqControl, Messages.getString("RECHERCHER_LE_PATIENT_AU_DSQ"), SWT.PUSH, toolkit);

			btnSearchDSQ.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// A failing command is caught and shown in a dialog on the editor's shell
					// rather than thrown out of the SWT selection handler.
					try {
						UI.genericExecuteCommand(PersonUiPlugin.getDefault(),"ca.ralvivio.ofys.ui.dsq.FindCandidateAction");
					} catch (final Exception ex) {
						MessageUtil.show(getSite().getShell(),ex);
					}
				}
			});

		}

		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		person.setLayoutData(data);

		// Places the section under the patient form at full width and pins the button to the
		// top-left of the section's client composite.
		if (sectionDsq!=null) {
			data = new FormData();
			data.top = new FormAttachment(person);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			sectionDsq.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			btnSearchDSQ.setLayoutData(data);
		}
	}


}
