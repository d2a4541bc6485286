/*
 * Eclipse view that shows the plugin's current patient in a VerySimplePatientControl and titles
 * itself with that patient's name, birthdate and sex, or "Client" when there is none.
 * createPartControl builds the control, registers for plugin property events and font changes,
 * then loads the patient once. Each property 1 event reloads it, and refreshFont lays the control
 * out again after a font change.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class SimplePatientView extends ViewPart implements IPropertyListener, IRefreshFont {

	private VerySimplePatientControl verySimplePatientControl;
	
	private IPatient patient;
	
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = UI.createToolKit(parent);
		toolkit.adapt(parent);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		parent.setLayout(layout);
		verySimplePatientControl = new VerySimplePatientControl(parent, toolkit);
		setPartName("Client");
		
		PropertyListenerManager.addListener(PersonUiPlugin.getDefault(), this);
		
		ResourceGetter.addListener(this);
		
		refresh();
	}
	
	@Override
	public void dispose() {
		ResourceGetter.removeListener(this);
		super.dispose();
	}

	public void setFocus() {
		verySimplePatientControl.setFocus();
	}

	
	public void propertyChanged(int propertyId) {
		// 1: current patient changed
		if (propertyId == 1) {
			refresh();
		}
	}

	/**
	 * The field is updated before the disposal check, and a patient without an id is treated like
	 * no patient. The widget update is posted with asyncExec so it runs later on the UI thread,
	 * and the local copy captured by the runnable ties that update to the patient read here.
	 */
	private void refresh() {
		this.patient = PersonUiPlugin.getDefault().getCurrentPatient();
		if (verySimplePatientControl == null || verySimplePatientControl.isDisposed()) return;
		
		
		XPatient patient;
		if (this.patient == null || this.patient.getId() == null) {
			patient = null;
		} else {
			patient = PatientUtil.getSimplePatient(this.patient);
		}
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				verySimplePatientControl.setPatient(patient);
				setPartName(patient == null ? "Client" : patient.getNameBirthdateSex());
			}
		});
	}

	public void refreshFont() {
		verySimplePatientControl.refreshFont();
		
		// Layout with changed and all set so every descendant recomputes its size for the new
		// font.
		verySimplePatientControl.getParent().layout(true,true);
	}

}
