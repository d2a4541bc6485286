/*
 * Adds a schedule entry to the context menu of professional nodes in the navigation tree. When a
 * session exists and the user holds the appointment right, it reuses the control's menu or creates
 * one. Then, for a saved professional that uses appointments, it adds an item that opens the
 * appointment editor in appointment mode for that professional.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditorInput;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsContextMenuContribution;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ProfessionnalElementsContextMenuContribution implements
		ITreeElementsContextMenuContribution {

	/**
	 * Localized label resolved once, when the class is initialized.
	 */
	private static final String VOIR_LHORAIRE = Messages.getString(
			"VOIR_LHORAIRE", new String[0]);

	@Override
	public void contributeContextMenuTo(ITreeElements element, Control control) {
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null && Application.get().getGlobalInstances().hasRight(XRight.APPOINTMENT)) {
			Menu menu = control.getMenu();
			// A missing or disposed menu is replaced and attached to the control, so the item
			// below lands on the menu the control shows.
			if (menu == null || menu.isDisposed()) {
				menu = new Menu(control);
				menu.setVisible(true);
				control.setMenu(menu);
			}
			// The element is cast without a check; any element other than ProfessionnalElements
			// throws ClassCastException.
			final XBaseProfessionnal professionnal = ((ProfessionnalElements)element).getProfessionnal();
			if (professionnal != null && professionnal.getId() != null && professionnal.useAppointment)
			{
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setText(VOIR_LHORAIRE);
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ProfessionnalElementsContextMenuContribution.this.openScheduleEditor(professionnal);
					}
				});
			}
		}
	}
	
	private void openScheduleEditor(XBaseProfessionnal professionnal)
	{
		try
		{
			// The input carries the professional and the appointment mode so the editor opens on
			// that professional's schedule.
			AppointmentMainEditorInput input = new AppointmentMainEditorInput("AppointmentMainEditor");
			input.setProfessional(professionnal);
			input.setMode(IAppointmentMode.Mode.APPOINTMENT);
			
			BaseEditor.openEditor(input, AppointmentMainEditor.class.getName());
		}
		catch (Exception e)
		{
			// Failures to open the editor are logged, not shown to the user.
			Log.severe("Erreur", e);
		}
	}

}
