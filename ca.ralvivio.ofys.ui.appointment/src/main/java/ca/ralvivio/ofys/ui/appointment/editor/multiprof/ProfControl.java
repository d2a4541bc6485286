/*
 * Shows one professional's appointments for a single day as a column, with a bold name link on top
 * and a date control filling the rest below it. The constructor builds a per-professional
 * AppointmentMainController and a content provider over it. It wraps them in an
 * AppointmentVisualStructure and registers that structure with the scale and time managers passed
 * in; the dispose listener undoes the registration and disposes the controller. Controller events
 * refresh the date control on the UI thread. Clicking the name opens the full appointment editor
 * for this professional and date, and the date control's window request opens an AppointmentWindow
 * centered on the shell.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentFormatterSettingsBased;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditorInput;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentWindow;
import ca.ralvivio.ofys.ui.appointment.editor.appointment.AppointmentController;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.FontAwareHyperlink;
import ca.ralvivio.ofys.ui.controls.UserInteractionHelper;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ProfControl extends Composite {
	private static final Logger logger = Logger.getLogger(ProfControl.class.getName());

	private Hyperlink lblProfName;
	private AppointmentDateControl2 dateControl;
	private AppointmentMainController controller;
	private AppointmentControllerListenerImplementation controllerListener;
	private FormToolkit toolkit;
	private AppointmentWindow appointmentWindow;
	private AppointmentController appointmentController;
	private AppointmentVisualStructureContentProvider contentProvider;
	private AppointmentVisualStructure visualStructure;
	private XBaseProfessionnal professionnal;
	private LocalDate date;

	public ProfControl(final Composite parent, final int style, final FormToolkit toolkit, final LocalDate date, final XBaseProfessionnal prof, final AppointmentVisualStructureScaleManagerMultiProf scaleManager, final AppointmentVisualStructureTimeManagerMultiProf timeManager) {
		super(parent, style);
		this.toolkit = toolkit;
		this.date = date;
		professionnal = prof;
		lblProfName = new FontAwareHyperlink(this, "", SWT.LEFT, this.toolkit);
		lblProfName.setUnderlined(false);
		lblProfName.setFont(ResourceGetter.getFontBold());
		lblProfName.addHyperlinkListener(new HyperlinkAdapter(){
			@Override
			public void linkActivated(final HyperlinkEvent e) {
				// Declared outside the try so the catch can log it; it is still null if the input
				// constructor throws.
				AppointmentMainEditorInput input = null;

				try {

					Log.logOperation("OpenAppointmentAction.openAppointmentEditor", professionnal);

					input = new AppointmentMainEditorInput("AppointmentMultiEditor");

					input.setProfessional(professionnal);

					input.setMode(IAppointmentMode.Mode.APPOINTMENT);
					// Uses the field rather than the constructor parameter, so the editor opens on
					// the date last passed to setDate.
					input.setDate(ProfControl.this.date);

					BaseEditor.openEditor(input, AppointmentMainEditor.class.getName());

				} catch (final Exception e1) {
					// Failures are logged and swallowed, so a failed click leaves the view
					// unchanged.
					logger.log(Level.SEVERE, "Failed to open appointment editor with input " + input, e1);
				}



			}
		});
		// The date control forwards window requests and zoom events back to this composite, so
		// subclasses of ProfControl can intercept zoom through zoomOverride.
		dateControl = new AppointmentDateControl2(this, SWT.NONE, toolkit){
			@Override
			protected void openAppointmentWindow() {
				ProfControl.this.openAppointmentWindow();
			}

			@Override
			public void zoomOverride(final int count) {

				ProfControl.this.zoomOverride(count);

			}
		};
		dateControl.getScroll().setVisible(false);
		dateControl.getDrawer().setAppointmentLabelProvider(new AppointmentFormatterSettingsBased("appointment/multi_prof_appointment_format_pref"){

			@Override
			public void changed(final String preferenceId, final String oldValue, final String newValue) {
				// The redraw is queued with asyncExec and skipped when the canvas or its display
				// is already disposed, since calling into a disposed display throws.
				super.changed(preferenceId, oldValue, newValue);
				final Canvas c = dateControl.getCanvas();
				if( c != null && !c.isDisposed()
						&& !c.getDisplay().isDisposed() ){

					c.getDisplay().asyncExec(()->ProfControl.this.redraw());
				}
			}

			@Override
			public boolean canSeeAndModifyAppointment(final IAppointment appointment) {
				// Reads visualStructure, which is only assigned later in the constructor, so this
				// must not be called before that assignment.
				return visualStructure.canSeeAndModifyAppointment(appointment);
			}
		});

		dateControl.getDrawer().setDrawTimeText(false);
		dateControl.getDrawer().setDrawIcons(false);
		dateControl.getDrawer().setMargin(14);
		controllerListener = new AppointmentControllerListenerImplementation();

		// Form layout stacks the name link across the full width and attaches the date control
		// below it, stretched to the bottom edge.
		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 4;
		layout.marginWidth = 2;
		setLayout(layout);
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblProfName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblProfName);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		dateControl.setLayoutData(data);


		toolkit.adapt(this);

		// The controller id is "prof" followed by the professional id, so id 42 gives "prof42".
		controller = new AppointmentMainController("prof" + prof.getId(), date, prof.getId(), new UserInteractionHelper(this.getShell()));
		controller.setMoveAppointmentDateWeek(false);
		controller.addListener(controllerListener);

		lblProfName.setText(prof.getName());

		contentProvider = new AppointmentVisualStructureContentProvider(controller, date);

		visualStructure = new AppointmentVisualStructure(contentProvider, prof.getId());
		visualStructure.setMode(IAppointmentMode.Mode.APPOINTMENT);
		visualStructure.setScaleManager(scaleManager);
		visualStructure.setTimeManager(timeManager);
		// The structure is added to both managers before their caches are cleared and all
		// structures are reset, so the reset includes this column.
		scaleManager.add(visualStructure);
		timeManager.add(visualStructure);

		scaleManager.clearCache();
		timeManager.clearCache();
		scaleManager.resetAllVs();

		// Reverses the manager registration and releases the controller when the column goes away.
		addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				scaleManager.remove(visualStructure);
				timeManager.remove(visualStructure);
				controller.dispose();
			}
		});

		// Controller and visual structure must both be set before refresh, which reads from them.
		dateControl.setController(controller);
		dateControl.setVisualStructure(visualStructure);
		dateControl.refresh();

		dateControl.redraw();
	}

	/**
	 * Hook reached when the date control reports a zoom; it does nothing here, so a subclass
	 * decides whether to apply the zoom by calling zoom.
	 */
	protected void zoomOverride(final int count) {
	}
	
	protected final void zoom(final int count) {
		dateControl.zoom(count);
	}



	/**
	 * The field update also changes the date used by the name link; refresh comes last so it reads
	 * the new controller and provider dates.
	 */
	public void setDate(final LocalDate date) {
		this.date = date;
		controller.setCurrentCalendarDates(date);
		contentProvider.setDate(date);
		dateControl.refresh();
	}



	/**
	 * Both handlers post the refresh to the default display with asyncExec and check isDisposed
	 * first, because the composite may be disposed before the runnable runs.
	 */
	private final class AppointmentControllerListenerImplementation extends AppointmentControllerAdapter {


		@Override
		public void appointmentDatesChanged() {
			Display.getDefault().asyncExec(new Runnable(){


				@Override
				public void run() {
					logger.fine(".appointmentDatesChanged()");

					if (!ProfControl.this.isDisposed()) {
						dateControl.refresh();
					}
				}
			});
		}

		@Override
		public void appointmentsChanged() {
			Display.getDefault().asyncExec(new Runnable(){


				@Override
				public void run() {
					logger.fine(".appointmentsChanged()");

					if (!ProfControl.this.isDisposed()) {
						dateControl.refresh();
					}
				}
			});

		}


	}

	/**
	 * Reuses one lazily created window, replaces any previous AppointmentController, blocks until
	 * the window closes, then disposes the controller it created.
	 */
	void openAppointmentWindow() {
		final AppointmentWindow window = getAppointmentWindow();

		// getAppointmentWindowLocation reads appointmentWindow, which the getAppointmentWindow
		// call above guarantees is non-null.
		window.setLocation(getAppointmentWindowLocation());

		if (appointmentController != null) {
			appointmentController.dispose();
		}


		appointmentController = new AppointmentController(controller);

		window.setAppointmentEditorInput(appointmentController);

		window.mainLayout();
		window.getWindow().layout(true, true);

		// Repositioned after layout using the window's own location logic, since the layout can
		// change the window size.
		window.setLocation(window.getAppointmentWindowLocation());

		window.open();

		UI.waitForWindowToClose(window.getWindow());

		appointmentController.dispose();
		appointmentController = null;
	}

	/**
	 * Centers the window on the shell: with the shell at (100, 50), size 800x600 and a 400x300
	 * window, x = 100 + 400 - 200 = 300 and y = 50 + 300 - 150 = 200.
	 */
	private Point getAppointmentWindowLocation() {
		final Point location = getShell().getLocation();
		final Point size = getShell().getSize();

		final Point mySize = appointmentWindow.getWindow().getSize();

		final int x = location.x + size.x / 2 - mySize.x / 2;
		final int y = location.y + size.y/2 - mySize.y / 2;

		return new Point(x, y);
	}

	/**
	 * Created on first use and kept for later openings.
	 */
	private AppointmentWindow getAppointmentWindow() {
		if (appointmentWindow == null) {
			appointmentWindow = new AppointmentWindow(this.getShell(), toolkit);
		}

		return appointmentWindow;
	}

	public AppointmentDateControl2 getDateControl() {
		return dateControl;
	}

	protected AppointmentMainController getController() {
		return controller;
	}


}
