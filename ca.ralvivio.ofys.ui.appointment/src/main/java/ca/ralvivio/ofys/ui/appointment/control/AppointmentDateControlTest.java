/*
 * Standalone manual harness that opens an SWT window around an AppointmentDateControl backed by a
 * fixed in-memory content provider. It first installs a global Application and a session with
 * default client preferences, then builds the shell, the control, its visual structure in
 * appointment mode, and a text field under the control. Typing a number and pressing Enter selects
 * the line for that time and scrolls it into view. The SWT event loop runs until the shell closes,
 * after which the control, text field and display are disposed in that order.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.DefaultXClientPreferences;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AppointmentDateControlTest {
	public static void main(String[] args) throws Exception {
		// The global Application and session are set before any widget is built.
		Application.set(new Application());
		XSession session = new XSession();
		session.id = 1;
		session.client = new XClient();
		session.client.clientCode = "ofys16147";
		session.setClientPreferences(new DefaultXClientPreferences());
		Application.get().getGlobalInstances().setSession(session);

		Display display = new Display();
		Shell shell = new Shell(display);
		FormLayout layout = new FormLayout();
		// Leaves 5 pixels between children attached to each other in the form layout.
		layout.spacing = 5;
		shell.setLayout(layout);

		// One object serves both provider roles, so the control and the visual structure read the
		// same appointment date and template.
		final DefaultContentProvider contentProvider = new DefaultContentProvider();

		final AppointmentDateControl control = new AppointmentDateControl(shell, SWT.NONE, contentProvider);

		AppointmentVisualStructure structure = new AppointmentVisualStructure(contentProvider, 0);
		structure.setMode(IAppointmentMode.Mode.APPOINTMENT);

		// The structure is refreshed before the control receives it, so the control gets one
		// already built from the provider's data.
		structure.refresh();
		control.setVisualStructure(structure);

		final Text text = new Text(shell, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		text.setSize(100, 30);

		text.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter acts; other keys are ignored.
				if(e.keyCode == SWT.CR) {
					System.out.println("CR.keyPressed()");
					try {
						// The typed integer is used as a time in the same units as period
						// startTime, so 600 points at the test period's start; non-numeric text
						// throws NumberFormatException, which the empty catch drops, leaving the
						// selection unchanged.
						int startTime = Integer.parseInt(text.getText());
						AppointmentVisualStructure vs = control.getVisualStructure();
						// The point uses column 0 and the line that getLine returns for the time;
						// setSelection then reveal moves both the selection and the view to it.
						AppointmentVisualStructure.VsPoint point = new AppointmentVisualStructure.VsPoint(0, vs.getLine(startTime));
						vs.setSelection(point);
						control.reveal(point, true);

					} catch(Exception ex) {

					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		// The control spans the full width and the top 90% of the shell, and the text field gets
		// the remaining 10%; in a 600-pixel-high shell that is roughly 540 and 60 pixels of the
		// client area.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(90);
		control.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(90);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		text.setLayoutData(data);


		shell.setSize(400, 600);
		shell.open();
		// Standard SWT loop: dispatch pending events, sleep when none are waiting, and stop once
		// the shell is disposed.
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch())
				display.sleep();
		}
		control.dispose();
		text.dispose();
		display.dispose();
	}

	/**
	 * Content provider returning one shared appointment date for every request; permission checks
	 * are fixed values, and most lookups and edits return null, an empty list or do nothing.
	 */
	private static final class DefaultContentProvider implements IAppointmentDateControlContentProvider, IAppointmentVisualStructureContentProvider {
		/**
		 * Returned whatever date is asked for, so every day shows the same template and periods.
		 */
		private XAppointmentDate appointmentDate = new XAppointmentDate();
		private XAppointmentDateTemplate appointmentDateTemplate;

		private DefaultContentProvider() {
			// Sets the professional id to 1 on the shared date.
			appointmentDate.professionnal.plain_set(1);

			appointmentDateTemplate = new XAppointmentDateTemplate();
			appointmentDate.dateTemplate.plain_set(appointmentDateTemplate);

			// One period from 600 to 645 with a default length of 5, so (645 - 600) / 5 gives 9
			// sections of the period.
			XAppointmentPeriod period = new XAppointmentPeriod();
			period.startTime = 600;
			period.endTime = 645;
			period.defaultLength = 5;
			period.nomPeriod = "period test";

			// Added through the template's period list, which deletePeriod later removes from.
			appointmentDateTemplate.lstPeriods.get().add(period);

			XPatient patient = new XPatient();
			patient.firstName = "alex";
			patient.lastName = "sample";

		}

		/**
		 * The date argument is ignored.
		 */
		public XAppointmentDate getAppointmentDate(LocalDate date) {
			return appointmentDate;
		}

		public XAppointmentDateTemplate getAppointmentDateTemplate() {
			return appointmentDateTemplate;
		}

		public void deletePeriod(XAppointmentPeriod period) {
			appointmentDateTemplate.getPeriods().remove(period);
		}

		public LocalDate getDate() {
			return LocalDate.today();
		}

		public XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate dateTemplate, int startTime, int endTime) {
			return null;
		}

		public XBaseAppointmentDate getBaseAppointmentDate(LocalDate date) {
			return null;
		}

		public IEditableDataObjectList<IAppointment> getAppointments(XAppointmentDate date) {
			return EditableDataObjectList.emptyList();
		}

		public IVisualAppointment getAppointment(IVisualAppointment appointemnt) {
			return null;
		}

		public void setEndTime(IVisualAppointment appointment, int t) {
		}

		public void setTimes(IVisualAppointment appointment, int start, int end) {
		}

		/**
		 * Every appointment may be seen and modified, while canResize and canMove both report
		 * false.
		 */
		public boolean canSeeAndModifyAppointment(IVisualAppointment appointment) {
			return true;
		}

		public boolean canResize() {
			return false;
		}

		public boolean canMove() {
			return false;
		}

		@Override
		public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(XAppointmentDate date) {
			return null;
		}
	}
}
