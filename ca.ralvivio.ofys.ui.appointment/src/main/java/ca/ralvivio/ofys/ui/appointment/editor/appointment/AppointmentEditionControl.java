/*
 * Builds and drives the SWT form that edits one appointment: times, statuses, appointment and
 * service types, notes, site, the group of patients, the professionals, contact methods and
 * cancellation details. createPartControl must run first. setController then attaches an
 * AppointmentController, fills the combos and calls refresh, which copies the controller's values
 * into the widgets while the ignore flag is set. Listeners created in createEvents write user
 * edits back into the controller, and several of them also resend the current reserved appointment
 * so its reservation follows the new times. A daemon timer counts down that reservation once a
 * second, and doSave, doCancel and dispose each stop it.
 */
package ca.ralvivio.ofys.ui.appointment.editor.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.DelegateSearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentContactMethod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.appointment.editor.controller.XObjectContainer2;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.DateTimeText;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FakeBaseEditor;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.MyTableCombo;
import ca.ralvivio.ofys.ui.controls.MyTableComboDataAdapter;
import ca.ralvivio.ofys.ui.controls.ProviderAAR;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.TimeText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.patient.ShowPossibleDuplicatePatientDialog;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.person.search.PatientSearchComposite;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.person.simple.PatientController;
import ca.ralvivio.ofys.ui.site.ContextSiteProvider;
import ca.ralvivio.ofys.ui.site.WorkSiteCombo;
import ca.ralvivio.ofys.util.TextTable;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.ProviderR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Listens to the controller for appointment and patient events and serves the controller's site as
 * the context site. Widgets live in fields that createPartControl assigns, so every other method
 * expects it to have run. The search composites come from providers that must be set through
 * setPatientSearchProvider and setProfessionalSearchProvider before a search button or reference
 * callback asks for them.
 */
public class AppointmentEditionControl implements AppointmentController.IAppointmentControllerListener, ContextSiteProvider {

	private static final Logger logger = Logger.getLogger(AppointmentEditionControl.class.getName());
	/**
	 * Labels are looked up once through Messages when the class loads and are reused for widget
	 * captions and for the mapMsg table.
	 */
	public static final String HEURE_DARRIVEE = Messages.getString("HEURE_DARRIVEE");
	public static final String HEURE_VU = Messages.getString("HEURE_VU");
	public static final String ETAT_DU_RENDEZ_VOUS = Messages.getString("ETAT_DU_RENDEZVOUS");
	public static final String ETAT_DU_PATIENT = Messages.getString("ETAT_DU_PATIENT");
	public static final String TYPE_RV = Messages.getString("TYPE_RV");
	public static final String SERVICE = Messages.getString("SERVICE");
	public static final String SERVICE_RVSQ = Messages.getString("SERVICE_RVSQ");
	public static final String NOTE = Messages.getString("NOTE");
	public static final String MESSAGE_A_FAIRE_AU_PATIENT = Messages.getString("MESSAGE_A_FAIRE_AU_PATIENT");
	public static final String HEURE_DEBUT = Messages.getString("HEURE_DEBUT");
	public static final String HEURE_FIN = Messages.getString("HEURE_FIN");
	public static final String PROF_REFERER = Messages.getString("APPOINTMENT_WINDOW.PROF_REFERANT");
	public static final String PROFESSIONNELS = Messages.getString("APPOINTMENT_WINDOW.PROFESSIONNELS");
	public static final String PROF_HIDDEN = Messages.getString("APPOINTMENT_WINDOW.PROF_HIDDEN");

	
	/**
	 * Public static lookup tables keyed by field names such as start_time or cancelled_by. mapMsg
	 * gives each name a display label, and the sets group the names by kind of value: times, long
	 * date-times, booleans, appointment status, patient status and cancelled-by. The static blocks
	 * fill them once per class load. They are mutable, so anything added to them is seen by every
	 * instance.
	 */
	public static Map<String, String> mapMsg = new HashMap<>();
	public static Set<String> setIsATime;
	public static Set<String> setIsALongDateTime;
	public static Set<String> setIsABool;
	public static Set<String> setIsAStatus;
	public static Set<String> setIsAPatientStatus;
	public static Set<String> setIsACancelledBy;
	
	static {
		mapMsg.put("arrived_time", HEURE_DARRIVEE);
		mapMsg.put("seen_time", HEURE_VU);
		mapMsg.put("status", ETAT_DU_RENDEZ_VOUS);
		mapMsg.put("patient_status", ETAT_DU_PATIENT);
		mapMsg.put("id_appointment_type", TYPE_RV);
		mapMsg.put("consultation_reason", SERVICE);
		mapMsg.put("note", NOTE);
		mapMsg.put("start_time", HEURE_DEBUT);
		mapMsg.put("end_time", HEURE_FIN);
		mapMsg.put("id_professionnal_referer_anchor", PROF_REFERER);
		mapMsg.put("was_prof_name_hidden", PROF_HIDDEN);
		mapMsg.put("is_deleted", Messages.getString("EFFACE"));
		mapMsg.put("is_annual_exam", Messages.getString("EXAMEN_ANNUEL"));
		mapMsg.put("is_confidential", Messages.getString("CONFIDENTIAL"));
		mapMsg.put("id_appointment_period_type", Messages.getString("TYPE_RV"));
		mapMsg.put("cancelled", Messages.getString("PatientRecall.ANNULE"));
		mapMsg.put("cancelled", Messages.getString("PatientRecall.ANNULE"));
		mapMsg.put("cancelled_by", Messages.getString("cancelled_by"));
		mapMsg.put("cancelled_date", Messages.getString("cancelled_date"));
	}

	static {
		setIsATime = new HashSet<>(4);
		setIsATime.add("arrived_time");//$NON-NLS-1$
		setIsATime.add("seen_time");//$NON-NLS-1$
		setIsATime.add("start_time");//$NON-NLS-1$
		setIsATime.add("end_time");//$NON-NLS-1$
	}
	
	static {
		setIsALongDateTime = new HashSet<>(4);
		setIsALongDateTime.add("date_created");//$NON-NLS-1$
		setIsALongDateTime.add("time_reminder_done");//$NON-NLS-1$
		setIsALongDateTime.add("cancelled_date");//$NON-NLS-1$
	}
	
	static {
		setIsABool = new HashSet<>(4);
		setIsABool.add("was_prof_name_hidden");//$NON-NLS-1$
		setIsABool.add("is_deleted");//$NON-NLS-1$
		setIsABool.add("is_annual_exam");//$NON-NLS-1$
		setIsABool.add("is_confidential");//$NON-NLS-1$
		setIsABool.add("cancelled");//$NON-NLS-1$
	}

	static {
		setIsAStatus = new HashSet<>(4);
		setIsAStatus.add("status");//$NON-NLS-1$
	}
	
	static {
		setIsAPatientStatus = new HashSet<>(4);
		setIsAPatientStatus.add("patient_status");//$NON-NLS-1$
	}

	static {
		setIsACancelledBy = new HashSet<>(4);
		setIsACancelledBy.add("cancelled_by");//$NON-NLS-1$
	}

	
	/**
	 * Identity hash of this instance, fixed at construction. FakeEditor returns it as the unique
	 * key, and it is passed as the group of the patient and professional search texts.
	 */
	private final Integer id;
	
	/**
	 * The countdown label, timer and task. setController creates the timer and task only when a
	 * live reserved appointment exists; otherwise they stay null, and doSave, doCancel and dispose
	 * check for null before cancelling.
	 */
	protected MyLabel lblReservedAppointmentExpiration;
	protected MyTimer timer;

	protected UpdateTimerReservedAppt updateTimerReservedAppt;

	private MyButton btnExtendsReservedAppt;
	
	private TemplateAssistText txtNote;
	private TemplateAssistText txtStatusNote;
	private MyText txtNotePatient;
	
	/**
	 * Each MyTableCombo is paired with a data adapter that holds its typed items. Selection is
	 * read and set through the adapter (getSelection3, select, selectNone), while selection
	 * listeners are attached to the combo itself.
	 */
	private MyTableComboDataAdapter<XAppointmentStatus> cmbAppointmentStateAdapter;
	private MyTableCombo cmbAppointmentState;
	private MyTableComboDataAdapter<XPatientStatus> cmbPatientStateAdapter;
	private MyTableCombo cmbPatientState; //XPatientStatus
	private MyTableComboDataAdapter<XAppointmentType> cmbAppointmentTypeAdapter;
	private MyTableCombo cmbAppointmentType;//XAppointmentType
	private MyTableComboDataAdapter<XAppointmentPeriodType> cmbServiceTypeAdapter;
	private MyTableCombo cmbServiceType;
	private FontAwareLabel lblAppointmentTypeMessage;
	
	private TimeText txtHourArrived;
	private TimeText txtHourSeen;
	
	/**
	 * Start and end use the five-minute variant, whose tooltip lists the N, Q, W, A and S
	 * shortcuts. Arrival and seen times use plain TimeText.
	 */
	private RoundTo5MinTimeText txtHourStart;
	private RoundTo5MinTimeText txtHourEnd;
	
	private PatientSearchText txtPatient;
	private ProfessionnalSearchText txtProfessionnalReferer;

	private AppointmentSimplePatientControl patientControl;

	//showRightGroup	
	public Group grpShowRight;
	/**
	 * Radio buttons of grpShowRight. Each carries a "do" value in its widget data (search, appt,
	 * mods or nil). They are public fields, and this class adds no listener to them.
	 */
	public MyButton btnShowRightSearch;
	public MyButton btnShowRightAppt;
	public MyButton btnShowRightNil;
	public MyButton btnShowRightMods;
	
	private WorkSiteCombo siteCombo;
	
	private final FakeEditor fakeEditor;
	/**
	 * Set while refresh or the patient control's showDataObject writes values into widgets. While
	 * it is set, FakeEditor.mustEditDataObject answers false, so anything asking fakeEditor
	 * whether to edit is told no during those updates.
	 */
	private boolean ignore;

	/**
	 * TimeText whose value, in minutes since midnight, can be stepped by five minutes and is kept
	 * within one day, from 0 to 1439.
	 */
	private static class RoundTo5MinTimeText extends TimeText {

		public RoundTo5MinTimeText(Composite parent, int style, FormToolkit toolkit) {
			super(parent, style, toolkit);
		}

		@Override
		protected void init() {
			super.init();
			setToolTipText("N --> maintenant\nQ --> enlever 1 heure\nW --> ajouter 1 heure\nA --> enlever 5 minutes\nS --> ajouter 5 minutes");
		}

		/**
		 * Moves the time to the next 5 minutes step
		 * @param x when negative, moves backwards
		 */
		public void addXMinute(int x) {
			// Moving forward lands on the next multiple of five: 603 gives a step of 2 and becomes
			// 605, and 600 gives a step of 5 and becomes 605. Moving backward uses the same step
			// negated, so 600 becomes 595.
			Integer time = getTime();
			if (time == null) {
				Calendar c = Calendar.getInstance();
				// With no time entered, the step is taken from the current clock time, kept
				// between 00:00 and 23:59 as below.
				int step = 5 - c.get(Calendar.MINUTE) % 5;
				step = x < 0 ? -step : step;
				setTime(Integer.valueOf(Math.min(Math.max(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + step, 0), 24 * 60 - 1)));
			} else {
				int step = 5 - time % 5;
				step = x < 0 ? -step : step;
				int min = time + step;
				// Clamps to the day: 1438 moved forward gives 1440, which is stored as 1439, and 2
				// moved backward gives -1, which is stored as 0.
				if (min >= 24 * 60) {
					min = 24 * 60 - 1;
				}
				if (min < 0) {
					min = 0;
				}
				setTime(Integer.valueOf(min));
			}
		}
	}
	
	/**
	 * Minimal editor handed to the EditorModifyListener instances and to the patient control. It
	 * identifies this form by id, answers whether edits should be applied from the ignore flag,
	 * and maps showAllDataObject to refresh.
	 */
	private class FakeEditor extends FakeBaseEditor {
		@Override
		public int getUniqueKey() {
			return id;
		}

		@Override
		public boolean mustEditDataObject() {
			return !AppointmentEditionControl.this.ignore;
		}

		@Override
		public void showAllDataObject() {
			AppointmentEditionControl.this.refresh();
		}
	}

	/**
	 * Current controller. setController replaces it and moves this form's listener registration
	 * from the old controller to the new one.
	 */
	private AppointmentController controller;

	/**
	 * Set at the very end of createPartControl. Until then, setController throws and refresh
	 * returns at once.
	 */
	private boolean guiCreated;

	/**
	 * Set when the patients' appointment messages must wait for the first paint because main is
	 * not yet visible. The paint listener added in setController reads it and clears it.
	 */
	private volatile boolean showPatientAppointmentMessageOnNextPaint;

	private FormToolkit toolkit;

	private Composite main;

	/**
	 * Suppliers of the shared search panels. Each use calls get, points the panel's reference
	 * control at this form and gives it focus.
	 */
	private ProviderR<PatientSearchComposite> patientSearchProvider;

	private ProviderR<ProfessionnalSearchComposite> professionalSearchProvider;

	private Color white;
	/**
	 * Variable replacer for the note's templates. refresh gives it today's date and the
	 * controller; it is cleared when no appointment is shown and on dispose.
	 */
	private AppointmentVariableReplacer txtNoteVariableReplacer = new AppointmentVariableReplacer();

	private ProfessionnalSearchText txtProfessionnal;
	
	/**
	 * Holds professional ids. Labels and sorting look up each id through PersonUiPlugin.
	 */
	private MyList<Integer> listProfessional;

	/**
	 * Holds the appointment's patients and is hidden by default. btnPatientGroup toggles it, and
	 * processToGui shows it once the appointment has more than one patient.
	 */
	private MyList<IPatient> listPatient;
	private MyButton btnPatientGroup;

	private MyButton btnNewPatient;

	private MyButton chkIsConfidential;
	
	public AppointmentEditionControl() {
		// The id is assigned before fakeEditor is built, so FakeEditor.getUniqueKey always reads a
		// set value.
		id = System.identityHashCode(this);
		guiCreated = false;
		fakeEditor = new FakeEditor();
	}

	/**
	 * Must follow createPartControl. The steps run in a set order: the listener moves to the new
	 * controller, the combos are filled from the new controller's lists, a property change with
	 * key 1 is fired, and refresh runs. newController is then used directly to read the reserved
	 * appointment, so the argument must not be null.
	 */
	public void setController(AppointmentController newController) {
		Log.log(logger, Level.FINE, "setController", new String[] {"newController"}, new Object[] {newController});
		if (!guiCreated) {
			throw new IllegalStateException("gui must be created to set controller");
		}

		if (controller != null) {
			controller.removeListener(this);
		}

		controller = newController;

		if (controller != null) {
			controller.addListener(this);
		} 
		// The combos are filled before refresh because refresh selects the controller's values
		// among these items. fillServiceTypes also filters by the controller's professionals as
		// they are at this moment.
		fillAppointmentTypes();
		fillServiceTypes();
		fillPatientStatus();
		fillAppointmentStatus();

		PropertyListenerManager.firePropertyChanged(this, 1);
		refresh();

		// The countdown starts only when a reserved appointment exists, is not marked invalid and
		// expires in the future. It first runs at once and then every 1000 ms on a daemon timer
		// thread.
		XReservedAppointment x = newController.getAppointmentMainController().getCurrentReservedAppointment();
		if (x != null && !x.isInvalidateMe() && x.getTimeOfExpiration() > System.currentTimeMillis()) {
			btnExtendsReservedAppt.setEnabled(true);
			timer = new MyTimer("reserved-appointment-expiration", true);
			updateTimerReservedAppt = new UpdateTimerReservedAppt();
			timer.schedule(updateTimerReservedAppt, 0, 1000);
		} else {
			btnExtendsReservedAppt.setEnabled(false);
			lblReservedAppointmentExpiration.setText("");
		}

		//si la fenêtre n'a pas encore été afficher, on gère l'affichage du message de rendez-vous du patient lorsque la fenêtre sera visible
		if (!main.isVisible()) {
			// The listener acts on the first paint where the flag is set and then removes itself,
			// so the message dialogs are tried only once for a form that was hidden when the
			// controller was set.
			showPatientAppointmentMessageOnNextPaint = true;
			main.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					logger.fine("paint event "+("showPatientAppointmentMessageOnNextPaint="+showPatientAppointmentMessageOnNextPaint));
					if (showPatientAppointmentMessageOnNextPaint) {
						showPatientAppointmentMessageOnNextPaint = false;
						showPatientAppointmentMessageOnNextPaint = !showPatientMessage();
						main.removePaintListener(this);
					}
				}
			});
		}
	}

	public AppointmentController getController() {
		return controller;
	}

	/**
	 * Status handler passed to save. A status carrying a DUPLICATE_PATIENT child is left for
	 * doSave to resolve. Any other status, including null, goes to the default handler. Both paths
	 * report HANDLED.
	 */
	private static class StatusHandlerExtension implements IStatusHandler {

		@Override
		public State handle(IStatus status) {
			if (status == null || status.getStatus("DUPLICATE_PATIENT") == null) {
				BaseAccessorClient.defaultStatusHandler.handle(status);
			} else {
				return State.HANDLED;
			}
			return State.HANDLED;
		}
		
	}

	/**
	 * Saves through the controller. When the result carries a DUPLICATE_PATIENT status, it asks
	 * the user on the UI thread how to resolve it. The one-element array lets the Runnable replace
	 * the status that doSave returns. A null status becomes OK, and the reservation timer is
	 * stopped after any save attempt.
	 */
	public IStatus doSave(IProgressMonitor monitor) {
		final IStatus[] status = new IStatus[] {Status.OK_STATUS};
		if (getController() != null) {
			status[0] = getController().save(monitor, true, new StatusHandlerExtension());
			final IStatus duplicationPatientStatus = status[0] == null ? null : status[0].getStatus("DUPLICATE_PATIENT");
			if (duplicationPatientStatus != null) {
				// syncExec blocks until the dialog is done, so status[0] holds the retry's result
				// before doSave goes on. The status data is cast to a list of patients. Picking an
				// existing patient replaces the appointment's patient and saves again. Choosing to
				// add a new patient saves again unchanged. Otherwise the first status, still
				// carrying the duplicate, is returned. Retries pass a null monitor and false.
				Display.getDefault().syncExec(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						List<IPatient> patients = (List<IPatient>) duplicationPatientStatus.getData();
						ShowPossibleDuplicatePatientDialog dialog = new ShowPossibleDuplicatePatientDialog(getControl().getShell(),
								patients);
						if (dialog.getSelectedPatient() != null) {
							getController().replacePatient(PatientUtil.getSimplePatient(dialog.getSelectedPatient()));
							status[0] = getController().save(null, false, new StatusHandlerExtension());
						} else {
							if (dialog.isAddNewPatient()) {
								status[0] = getController().save(null, false, new StatusHandlerExtension());
							} else {
								return;
							}
						}
					}
				});
			}
		}
		
		if (status[0] == null) {
			status[0] = Status.OK_STATUS;
		}
		if (timer != null) {
			timer.cancel();
		}
		return status[0];
	}

	/**
	 * Cancels the controller's edits when a controller is set, stops the timer, and always returns
	 * OK.
	 */
	public IStatus doCancel(IProgressMonitor monitor) {
		if (getController() != null) {
			getController().cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Delegates to the controller, so it must not be called before setController.
	 */
	public boolean isDirty() {
		return getController().isDirty();
	}

	@Override
	public void appointmentChanged() {
		if (main != null && !main.isDisposed())
			main.getDisplay().asyncExec(refresh);
	}

	@Override
	public void appointmentModified() {
	}

	@Override
	public void patientModified() {
		listPatient.refresh(getController().getCurrentPatient());
	}


	/**
	 * Builds every widget and its layout, attaches listeners through createEvents, then packs main
	 * and sets guiCreated. It must run once before setController; the fields it assigns are used
	 * by every other method.
	 */
	public void createPartControl(final Composite parent) {
		main = new Composite(parent, SWT.NONE);		
		toolkit = UI.createToolKit(main);
		String language = LocaleProvider.getLocale().getLanguage();
		
		btnExtendsReservedAppt = new MyButton(main, Messages.getString("RENOUVELER_RESERVATION"), SWT.PUSH, toolkit);
		btnExtendsReservedAppt.setToolTipText(Messages.getString("RENOUVELER_RESERVATION_TTT"));
		lblReservedAppointmentExpiration = new MyLabel(main, null, SWT.WRAP, toolkit);
		lblReservedAppointmentExpiration.getControl().setFont(ResourceGetter.getFontBold());

		white = ResourceGetter.getColor(255, 255, 255);

		//grpShowRight
		int macAdjust = Util.isMac() ? 0 : -5;
		grpShowRight = new Group(main, SWT.SHADOW_NONE);
		grpShowRight.setSize(116 - macAdjust, 87 - macAdjust * 3);
		grpShowRight.setBackground(white);
		grpShowRight.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		btnShowRightSearch = new MyButton(grpShowRight, "Recherche...", SWT.RADIO, toolkit);
		btnShowRightSearch.setData("do", "search");
		
		btnShowRightAppt = new MyButton(grpShowRight, "Rappels/Rdv", SWT.RADIO, toolkit);
		btnShowRightAppt.setData("text", "Rappels/Rdv");
		btnShowRightAppt.setData("do", "appt");
		
		btnShowRightMods = new MyButton(grpShowRight, "Modifications", SWT.RADIO, toolkit);
		btnShowRightMods.setData("do", "mods");
		
		btnShowRightNil = new MyButton(grpShowRight, "Fermer", SWT.RADIO, toolkit);
		btnShowRightNil.setData("do", "nil");
		
		FillLayout grpLayout = new FillLayout(SWT.VERTICAL);
		grpShowRight.setLayout(grpLayout);

		siteCombo = new WorkSiteCombo(main, 4096, toolkit);

		MyLabel lblHourStart = new MyLabel(main, HEURE_DEBUT, SWT.NONE, toolkit);
		txtHourStart = new RoundTo5MinTimeText(main, SWT.SINGLE, toolkit);
		
		MyLabel lblHourEnd = new MyLabel(main, HEURE_FIN, SWT.NONE, toolkit);
		txtHourEnd = new RoundTo5MinTimeText(main, SWT.SINGLE, toolkit);
		
		lblHourArrived = new MyLabel(main, HEURE_DARRIVEE, SWT.NONE, toolkit);
		txtHourArrived = new TimeText(main, SWT.SINGLE, toolkit);

		lblHourSeen = new MyLabel(main, HEURE_VU, SWT.NONE, toolkit);
		txtHourSeen = new TimeText(main, SWT.SINGLE, toolkit);

		lblAppointmentState = new MyLabel(main, ETAT_DU_RENDEZ_VOUS, SWT.NONE, toolkit);
		// Column 0 of each combo table shows only a background color taken from AppointmentPlugin,
		// and column 1 shows the name. setDisplayColumnIndex(1) makes the closed combo show the
		// name.
		cmbAppointmentState = new MyTableCombo(main, SWT.BORDER | SWT.READ_ONLY);//XAppointmentStatus
		cmbAppointmentState.setDisplayColumnIndex(1);
		cmbAppointmentState.setVisibleItemCount(20);
		cmbAppointmentState.setShowTableLines(true);
		cmbAppointmentState.setShowColorWithinSelection(false);
		cmbAppointmentState.setShowFontWithinSelection(false);
		cmbAppointmentState.setShowImageWithinSelection(false);
		cmbAppointmentState.setTextLimit(MyText.getStandardButtonWidth());
		cmbAppointmentStateAdapter = new MyTableComboDataAdapter<XAppointmentStatus>(cmbAppointmentState);
		cmbAppointmentStateAdapter.addColumn(Messages.getString("COULEUR"));
		cmbAppointmentStateAdapter.addColumn(Messages.getString("NOM"));
		cmbAppointmentStateAdapter.setItemProvider(new ProviderAAR<XAppointmentStatus, Table, TableItem>() {
			@Override
			public TableItem get(XAppointmentStatus status, Table table) {
				TableItem item = new TableItem(table, SWT.DEFAULT);
				item.setBackground(0, ResourceGetter.getColor(AppointmentPlugin.getDefault().getColorByStatus(status)));
				item.setText(0, "");
				item.setText(1, status.toString());
				return item;
			}
		});
		txtStatusNote = new TemplateAssistText(main, SWT.NONE, toolkit);
		txtStatusNote.setType(XCompletionProposalType.APPOINTMENT_STATUS_NOTE);
		ControlDecorator.decorateWithEditProposal(txtStatusNote, SWT.TOP | SWT.LEFT);

		lblPatientState = new MyLabel(main, ETAT_DU_PATIENT, SWT.NONE, toolkit);
		cmbPatientState = new MyTableCombo(main, SWT.BORDER | SWT.READ_ONLY); //XPatientStatus
		cmbPatientState.setDisplayColumnIndex(1);
		cmbPatientState.setVisibleItemCount(20);
		cmbPatientState.setShowTableLines(true);
		cmbPatientState.setShowColorWithinSelection(false);
		cmbPatientState.setShowFontWithinSelection(false);
		cmbPatientState.setShowImageWithinSelection(false);
		cmbPatientState.setTextLimit(MyText.getStandardButtonWidth());
		cmbPatientStateAdapter = new MyTableComboDataAdapter<XPatientStatus>(cmbPatientState);
		cmbPatientStateAdapter.addColumn("  ");
		cmbPatientStateAdapter.addColumn(Messages.getString("NOM"));
		cmbPatientStateAdapter.setItemProvider(new ProviderAAR<XPatientStatus, Table, TableItem>() {
			@Override
			public TableItem get(XPatientStatus status, Table table) {
				TableItem item = new TableItem(table, SWT.DEFAULT);
				item.setBackground(0, ResourceGetter.getColor(AppointmentPlugin.getDefault().getColorByPatientStatus(status)));
				item.setText(0, "");
				item.setText(1, status.toString());
				return item;
			}
		});

		lblCmbServiceType = new MyLabel(main, SERVICE, SWT.NONE, toolkit);
		lblCmbAppointmentType = new MyLabel(main, TYPE_RV, SWT.NONE, toolkit);
		
		cmbAppointmentType = new MyTableCombo(main, SWT.BORDER | SWT.READ_ONLY); //XAppointmentType
		cmbAppointmentType.setDisplayColumnIndex(1);
		cmbAppointmentType.setVisibleItemCount(20);
		cmbAppointmentType.setShowTableLines(true);
		cmbAppointmentType.setShowColorWithinSelection(false);
		cmbAppointmentType.setShowFontWithinSelection(false);
		cmbAppointmentType.setShowImageWithinSelection(false);
		cmbAppointmentType.setTextLimit(MyText.getStandardButtonWidth());
		cmbAppointmentTypeAdapter = new MyTableComboDataAdapter<XAppointmentType>(cmbAppointmentType);
		cmbAppointmentTypeAdapter.addColumn("  ");
		cmbAppointmentTypeAdapter.addColumn(Messages.getString("CODE"));
		cmbAppointmentTypeAdapter.addColumn(Messages.getString("NOM"));
		cmbAppointmentTypeAdapter.addColumn(Messages.getString("DUREE"));
		cmbAppointmentTypeAdapter.setItemProvider(new ProviderAAR<XAppointmentType, Table, TableItem>() {
			@Override
			public TableItem get(XAppointmentType type, Table table) {
				TableItem item = new TableItem(table, SWT.DEFAULT);
				item.setBackground(0, ResourceGetter.getColor(AppointmentPlugin.getDefault().getColorByAppointmentType(type)));
				item.setText(1, type.getCode());
				// The name column follows the UI language: French text for fr, English for en, and
				// the description otherwise, with null shown as an empty string. The duration
				// column shows, for example, "15 min" only when the duration is positive.
				item.setText(2, StringUtils.defaultString("fr".equals(language) ? type.getFrench()
						: (("en".equals(language) ? type.getEnglish() : type.getDescription()))));
				item.setText(3, (type.getDuree() != null && type.getDuree() > 0) ? type.getDuree() + " min" : "");
				return item;
			}
		});
		
		cmbServiceType = new MyTableCombo(main, SWT.BORDER | SWT.READ_ONLY); //XAppointmentPeriodType
		// The service combo shows column 2, the localized name, because column 1 holds the code.
		cmbServiceType.setDisplayColumnIndex(2);
		cmbServiceType.setVisibleItemCount(20);
		cmbServiceType.setShowTableLines(true);
		cmbServiceType.setShowColorWithinSelection(false);
		cmbServiceType.setShowFontWithinSelection(false);
		cmbServiceType.setShowImageWithinSelection(false);
		cmbServiceType.setTextLimit(MyText.getStandardButtonWidth());
		cmbServiceTypeAdapter = new MyTableComboDataAdapter<XAppointmentPeriodType>(cmbServiceType);
		cmbServiceTypeAdapter.addColumn("  ");
		cmbServiceTypeAdapter.addColumn(Messages.getString("CODE"));
		cmbServiceTypeAdapter.addColumn(Messages.getString("NOM"));
		cmbServiceTypeAdapter.addColumn(Messages.getString("DUREE"));
		cmbServiceTypeAdapter.setItemProvider(new ProviderAAR<XAppointmentPeriodType, Table, TableItem>() {
			@Override
			public TableItem get(XAppointmentPeriodType type, Table table) {
				TableItem item = new TableItem(table, SWT.DEFAULT);
				item.setBackground(0, ResourceGetter.getColor(AppointmentPlugin.getDefault().getColorByAppointmentPeriodType(type)));
				item.setText(1, StringUtils.defaultString(type.getCode()));
				item.setText(2, StringUtils.defaultString("fr".equals(language) ? type.getFrench()
						: (("en".equals(language) ? type.getEnglish() : type.getDescription()))));
				item.setText(3, (type.getDuree() != null && type.getDuree() > 0) ? type.getDuree() + " min" : "");
				return item;
			}
		});
		
		// Blue wrapped label beside the type combo. It shows either the appointment type message
		// or the service description, written by refresh and by the selection listeners.
		lblAppointmentTypeMessage = new FontAwareLabel(main, null, SWT.WRAP, toolkit);
		lblAppointmentTypeMessage.setForeground(ResourceGetter.getColor(0, 0, 255));
		txtNote = new TemplateAssistText(main, SWT.V_SCROLL | SWT.WRAP, toolkit);
		txtNote.setVariablesReplacer(txtNoteVariableReplacer );
		txtNote.setType(XCompletionProposalType.APPOINTMENT_NOTE);
		ControlDecorator.decorateWithEditProposal(txtNote, SWT.TOP | SWT.LEFT);

		// Read-only patient note shown beside the appointment note. refresh hides it when there is
		// no appointment.
		txtNotePatient = new MyText(main, SWT.V_SCROLL | SWT.WRAP, toolkit);
		txtNotePatient.setEditable(false);
		txtNotePatient.setToolTipText(Messages.getString("NOTE_PATIENT"));
		
		chkIsConfidential = new MyButton(main, Messages.getString("CONFIDENTIEL_VISIBLE_QU"), SWT.WRAP | SWT.CHECK, toolkit);
		
		tabFolder = new TabFolder(main, 256);

		tabPatient = new TabItem(tabFolder, SWT.DEFAULT);
		tabPatient.setText("Patient(s)");
		Composite tabPatientControl = toolkit.createComposite(tabFolder);
		tabPatient.setControl(tabPatientControl);

		// The search button opens the shared patient search panel, sends its results to
		// listPatientReferenceControl, and carries over the typed text when it is not blank. This
		// path does not apply validTextSearch. listPatientReferenceControl is assigned later in
		// createEvents, which is fine because it is only read when the button is used.
		txtPatient = new PatientSearchText(tabPatientControl, 172032, toolkit) {
			@Override
			protected void showPatientSearch() {
				PatientSearchComposite search = patientSearchProvider.get();
				search.setReferenceControl(listPatientReferenceControl);
				String text = AppointmentEditionControl.this.txtPatient.getMyText().getText();
				if (StringUtils.isNotBlank(text)) {
					search.setSearchText(text);
				}
				search.setFocus();
			}
		};
		txtPatient.setSearchTextAccessor(new DelegateSearchTextAccessor(PatientAccessorClient.class));
		txtPatient.setSpecialSearchCase(1);
		txtPatient.setSearchOnFocusLost(false);
		txtPatient.getMyText().setMessage(Messages.getString("NOMPRENOMNO_DE_DOSSIER"));
		txtPatient.setGroup(id);
		
		btnPatientGroup = new MyButton(tabPatientControl, Messages.getString("GROUPE"), SWT.PUSH, toolkit);//$NON-NLS-1$

		btnNewPatient = new MyButton(tabPatientControl, Messages.getString("NOUVEAU"), SWT.PUSH, toolkit);//$NON-NLS-1$
		btnNewPatient.setImage(ResourceGetter.getScaledImageFactor("images/persons-icon16.png", 1, 1));

		listPatient = new MyList<IPatient>(tabPatientControl, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		listPatient.setLabelProvider(new ProviderAR<IPatient, String>() {
			@Override
			public String get(IPatient p) {
				// Patients without an id are new. With blank first and last names they show the
				// new-patient message; otherwise they show their name prefixed with "[N] ".
				if (p.getId() == null && StringUtils.isBlank(p.getFirstName()) && StringUtils.isBlank(p.getLastName())) {
					return Messages.getString("NOUVEAU_PATIENT");
				}
				if (p.getId() == null) {
					return "[N] " + p.getName();
				}
				return p.getName();
			}
		});
		listPatient.setComparator(new Comparator<IPatient>() {

			@Override
			public int compare(IPatient o1, IPatient o2) {
				return StringUtils.compareAscii(o1.getName(), o2.getName());
			}
			
		});
		patientControl = new AppointmentSimplePatientControl(tabPatientControl, toolkit, fakeEditor) {
			@Override
			public ProfessionnalSearchComposite getProfessionnalSearch() {
				// Opens the shared professional search with no type filter and sends the chosen
				// professional to the patient's treating-professional field.
				ProfessionnalSearchComposite professionnalSearch = professionalSearchProvider.get();
				professionnalSearch.setType(null);
				if (professionnalSearch != null) {
					professionnalSearch.setSelectionReferenceControl(patientControl.getTxtTreatingProfessionnal());
				}
				return professionnalSearch;
			}
			@Override
			public void showDataObject() {
				// Sets ignore while the patient control writes its fields and restores the
				// previous value in finally. An enclosing refresh therefore keeps ignore set, and
				// an exception cannot leave it set. The CAM expiry field gets the appointment's
				// date as its reference date, or today when there is no date.
				boolean prevIgnoreValue = AppointmentEditionControl.this.ignore;
				AppointmentEditionControl.this.ignore = true;
				try {
					AppointmentController c = AppointmentEditionControl.this.getController();
					if (c != null && c.getDate() != null)  {
						txtExpirationCAM.setReferenceDate(c.getDate());
					} else {
						txtExpirationCAM.setReferenceDate(LocalDate.today());
					}
					super.showDataObject();
				} finally {
					AppointmentEditionControl.this.ignore = prevIgnoreValue;
				}
			}
		};
		// Tab order within the patient tab: the search text, then the patient fields.
		tabPatientControl.setTabList(new Control[] {txtPatient, patientControl});


		
		FormData data2;
		FormLayout layout2 = new FormLayout();
		layout2.marginHeight = 3;
		layout2.marginWidth = 3;
		layout2.spacing = 1;
		tabPatientControl.setLayout(layout2);

//		0 btnPatientGroup
//		1  txtPatient
//		2    btnNewPatient
//		3  listPatient
//		4	patientControl
		data2 = new FormData();
		// The group button takes the left 20 percent. The search text fills the rest, leaving room
		// for btnNewPatient's width plus 8 pixels, and btnNewPatient sits to the right of the text
		// with its bottom aligned to it.
		data2.top = new FormAttachment(0);
		data2.left = new FormAttachment(0);
		data2.right = new FormAttachment(20);
		btnPatientGroup.setLayoutData(data2);

		data2 = new FormData();
		data2.top = new FormAttachment(0);
		data2.left = new FormAttachment(txtPatient.getControl());
		data2.bottom = new FormAttachment(txtPatient.getControl(), 0, SWT.BOTTOM);
		btnNewPatient.setLayoutData(data2);
		
		data2 = new FormData();
		data2.top = new FormAttachment(0);
		data2.left = new FormAttachment(btnPatientGroup.getControl());
		data2.right = new FormAttachment(100, -(btnNewPatient.computeSize(SWT.DEFAULT, SWT.DEFAULT).x+3+5));
		data2.width = 200;
		txtPatient.setLayoutData(data2);
		
		// Two layouts are stored per control in widget data. With the list shown, listPatient
		// takes the left 20 percent under the group button and patientControl sits to its right.
		// With the list hidden, patientControl spans the full width. showPatientList and
		// hidePatientList swap these FormData objects.
		data2 = new FormData();
		data2.top = new FormAttachment(btnPatientGroup.getControl());
		data2.left = new FormAttachment(0);
		data2.right = new FormAttachment(20);
		data2.bottom = new FormAttachment(100);
		listPatient.setData("listShowed", data2);
		listPatient.setVisible(false);
		

		//	patientControl
		data2 = new FormData();
		// The -13 offset pulls patientControl's top 13 pixels up over the bottom of the search
		// text.
		data2.top = new FormAttachment(txtPatient.getControl(), -13);
		data2.left = new FormAttachment(listPatient.getControl());
		data2.right = new FormAttachment(100);
		patientControl.setData("listShowed", data2);

		data2 = new FormData();
		data2.top = new FormAttachment(txtPatient.getControl(), -13);
		data2.left = new FormAttachment(0);
		data2.right = new FormAttachment(100);
		patientControl.setLayoutData(data2);
		patientControl.setData("listHided", data2);

		
		//professionnels
		TabItem tabProf = new TabItem(tabFolder, SWT.DEFAULT);
		tabProf.setText(PROFESSIONNELS);
		Composite tabProfControl = toolkit.createComposite(tabFolder);
		tabProf.setControl(tabProfControl);

		MyLabel lblTxtProfessionnalReferer = new MyLabel(tabProfControl, PROF_REFERER, SWT.NONE, toolkit);
		txtProfessionnalReferer = new ProfessionnalSearchText(tabProfControl, 36864, toolkit);
		txtProfessionnalReferer.setSpecialSearchCase(-1);
		txtProfessionnalReferer.setGroup(id);
		
		MyLabel lblProfessionals = new MyLabel(tabProfControl, PROFESSIONNELS, SWT.NONE, toolkit);
		txtProfessionnal = new ProfessionnalSearchText(tabProfControl, 40960, toolkit);
		txtProfessionnal.setSpecialSearchCase(0);
		txtProfessionnal.setGroup(id);
		txtProfessionnal.setSearchOnFocusLost(false);
		
		listProfessional = new MyList<Integer>(tabProfControl, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);//Id Professionnal
		listProfessional.setLabelProvider(new ProviderAR<Integer, String>() {
			@Override
			public String get(Integer p) {
				return PersonUiPlugin.getDefault().getBaseProfessionnal(p).getName();
			}
		});
		listProfessional.setComparator(new Comparator<Integer>() {

			@Override
			public int compare(Integer o1, Integer o2) {
				// Sorts by professional name; both ids are looked up through PersonUiPlugin on
				// every comparison.
				XBaseProfessionnal p1 = PersonUiPlugin.getDefault().getBaseProfessionnal(o1);
				XBaseProfessionnal p2 = PersonUiPlugin.getDefault().getBaseProfessionnal(o2);
				
				return StringUtils.compareAscii(p1.getName(), p2.getName());
			}
			
		});
		
//		0 lblTxtProfessionnalReferer
//		1  txtProfessionnalReferer
//		2    lblProfessionals
//		3  txtProfessionnal
//		4	 listProfessional
		FormData data;
		FormLayout layout;
		layout = new FormLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.spacing = 1;
		tabProfControl.setLayout(layout);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblTxtProfessionnalReferer.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTxtProfessionnalReferer.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtProfessionnalReferer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtProfessionnalReferer.getControl());
		data.left = new FormAttachment(0);
		lblProfessionals.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblProfessionals.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		txtProfessionnal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtProfessionnal.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 100;
		listProfessional.setLayoutData(data);


		TabItem tab = new TabItem(tabFolder, SWT.DEFAULT);
		tab.setText("Communications");
		Composite tabControl = toolkit.createComposite(tabFolder);
		tab.setControl(tabControl);

		txtContactMethods = new MyText(tabControl, toolkit, SWT.READ_ONLY | SWT.MULTI);
		// A monospaced font keeps the padded columns that refresh builds aligned.
		txtContactMethods.setFont(ResourceGetter.getFont("Courier New", SWT.BOLD | SWT.ITALIC, 0));
		layout = new FormLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.spacing = 1;
		tabControl.setLayout(layout);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		txtContactMethods.setLayoutData(data);

		TabItem tab1 = new TabItem(tabFolder, SWT.DEFAULT);
		tab1.setText("Autres informations");
		Composite tabControl1 = toolkit.createComposite(tabFolder);
		tab1.setControl(tabControl1);

		MyLabel lblConsultationReason = new MyLabel(tabControl1, "Raison de la consultation : ", SWT.NONE, toolkit);
		txtConsultationReason = new MyText(tabControl1, toolkit);
		
		MyLabel lblCancelled = new MyLabel(tabControl1, "Annulé : ", SWT.NONE, toolkit);
		txtCancelled = new MyText(tabControl1, toolkit, SWT.READ_ONLY);
		
		MyLabel lblCancelledDate = new MyLabel(tabControl1, "Annulé le : ", SWT.NONE, toolkit);
		txtCancelledDate = new DateTimeText(tabControl1, SWT.READ_ONLY, toolkit, false);
		
		MyLabel lblCancelledBy = new MyLabel(tabControl1, "Annulé par : ", SWT.NONE, toolkit);
		txtCancelledBy = new MyText(tabControl1, toolkit, SWT.READ_ONLY);
		
		MyLabel lblDeletedDate = new MyLabel(tabControl1, "Supprimé le : ", SWT.NONE, toolkit);
		txtDeletedDate = new MyText(tabControl1, toolkit, SWT.READ_ONLY);
		
		MyLabel lblAvailabilityId = new MyLabel(tabControl1, "#Disponibilité : ", SWT.NONE, toolkit);
		txtAvailabilityId = new MyText(tabControl1, toolkit, SWT.READ_ONLY);
		
		
		layout = new FormLayout();
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.spacing = 1;
		tabControl1.setLayout(layout);
		
		// Fields are stacked top to bottom. The consultation reason and availability fields span
		// the full width, and the cancellation and deletion values stop at half width. refresh
		// fills all of them except the deletion date.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblConsultationReason.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConsultationReason.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtConsultationReason.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtConsultationReason.getControl());
		data.left = new FormAttachment(0);
		lblAvailabilityId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAvailabilityId.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtAvailabilityId.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtAvailabilityId.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblCancelled.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblCancelled.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		txtCancelled.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCancelled.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblCancelledBy.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblCancelledBy.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		txtCancelledBy.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCancelledBy.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblCancelledDate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblCancelledDate.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		txtCancelledDate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCancelledDate.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblDeletedDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDeletedDate.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		txtDeletedDate.setLayoutData(data);

		FormLayout layout5 = new FormLayout();
		int marge = 0;
		layout5.marginHeight = marge;
		layout5.marginWidth = marge;
		layout5.spacing = 3;
		main.setLayout(layout5);
		
		FormData data5;
//		0 siteCombo, btnExtendsReservedAppt, lblReservedAppointmentExpiration, grpShowRight
//		1	lblHourStart, lblHourEnd, lblHourArrived, lblHourSeen
//			txtHourStart, txtHourEnd, txtHourArrived, txtHourSeen, lblCmbServiceType
//				cmbServiceType
//				txtStatusNote
//				cmbAppointmentType
//		2	lblAppointmentState, lblPatientState, lblCmbAppointmentType, lblAppointmentTypeMessage
//			cmbAppointmentState, cmbAppointmentState, cmbPatientState, txtNote
//		3	txtNote, txtNotePatient
//		4	chkIsConfidential
//		5 tabFolder

		data5 = new FormData();
		// The site combo's right edge is tied to txtHourSeen's right edge, so it spans the four
		// time fields below it.
		data5.top = new FormAttachment(0);
		data5.left = new FormAttachment(0);
		data5.right = new FormAttachment(txtHourSeen.getControl(), 0, SWT.RIGHT);
		siteCombo.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(0);
		data5.left = new FormAttachment(siteCombo.getControl());
		btnExtendsReservedAppt.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(siteCombo.getControl());
		data5.left = new FormAttachment(0);
		lblHourStart.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblHourStart.getControl());
		data5.left = new FormAttachment(0);
		txtHourStart.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(siteCombo.getControl());
		data5.left = new FormAttachment(txtHourStart.getControl());
		lblHourEnd.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblHourEnd.getControl());
		data5.left = new FormAttachment(txtHourStart.getControl());
		txtHourEnd.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(siteCombo.getControl());
		data5.left = new FormAttachment(txtHourEnd.getControl());
		lblHourArrived.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblHourArrived.getControl());
		data5.left = new FormAttachment(txtHourEnd.getControl());
		txtHourArrived.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(siteCombo.getControl());
		data5.left = new FormAttachment(txtHourArrived.getControl());
		lblHourSeen.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblHourSeen.getControl());
		data5.left = new FormAttachment(txtHourArrived.getControl());
		txtHourSeen.setLayoutData(data5);


        // The show-right group is pinned to the top right corner; the reservation label and the
        // service combo stretch up to its left edge.
        data5 = new FormData();
        data5.top = new FormAttachment(0);
        data5.right = new FormAttachment(100);
        grpShowRight.setLayoutData(data5);

		data5 = new FormData();
		// The service label sits to the right of txtStatusNote on the time row, and the service
		// combo stretches from there to grpShowRight.
		data5.top = new FormAttachment(siteCombo.getControl());
		data5.left = new FormAttachment(txtStatusNote.getControl());
		lblCmbServiceType.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblCmbServiceType.getControl());
		data5.left = new FormAttachment(lblCmbServiceType.getControl(), 0, SWT.LEFT);
		data5.right = new FormAttachment(grpShowRight);
		cmbServiceType.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(0);
		data5.left = new FormAttachment(btnExtendsReservedAppt.getControl());
		data5.right = new FormAttachment(grpShowRight);
		lblReservedAppointmentExpiration.setLayoutData(data5);

		//	2
		// 		left
		//			lblAppointmentState
		//				cmbAppointmentState
		//					txtNote
		//				right
		//						lblPatientState
		//							cmbPatientState
		//						left
		//							lblAPtType
		//								lblMessage
		data5 = new FormData();
		data5.top = new FormAttachment(txtHourSeen.getControl());
		data5.left = new FormAttachment(0);
		lblAppointmentState.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblAppointmentState.getControl());
		data5.left = new FormAttachment(0);
		data5.right = new FormAttachment(lblAppointmentState.getControl(), 0, SWT.RIGHT);
		cmbAppointmentState.getControl().setLayoutData(data5);

		data5 = new FormData();
		// The status note is centered vertically on the status combo, 8 pixels to its right, and
		// ends at the extend button's right edge. The width of 50 is only its preferred width.
		data5.top = new FormAttachment(cmbAppointmentState.getControl(), 0, SWT.CENTER);
		data5.left = new FormAttachment(cmbAppointmentState.getControl(), 8);
		data5.right = new FormAttachment(btnExtendsReservedAppt.getControl(), 0, SWT.RIGHT);
		data5.width = 50;
		txtStatusNote.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(txtHourSeen.getControl());
		data5.left = new FormAttachment(txtStatusNote.getControl());
		lblPatientState.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblPatientState.getControl());
		data5.left = new FormAttachment(txtStatusNote.getControl());
		data5.right = new FormAttachment(lblPatientState.getControl(), 0, SWT.RIGHT);
		cmbPatientState.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(txtHourSeen.getControl());
		data5.left = new FormAttachment(cmbPatientState.getControl());
		lblCmbAppointmentType.setLayoutData(data5);
		
		data5 = new FormData();
		data5.top = new FormAttachment(lblCmbAppointmentType.getControl());
		data5.left = new FormAttachment(lblCmbAppointmentType.getControl(), 0, SWT.LEFT);
		// The type combo has a fixed width of 125. Both notes are 40 pixels high on Mac and 60
		// elsewhere. The appointment note runs from the left edge to the type combo's right edge,
		// and the patient note from there to the right edge.
		data5.width = 125;
		cmbAppointmentType.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(lblCmbAppointmentType.getControl());
		data5.left = new FormAttachment(cmbAppointmentType.getControl());
		data5.right = new FormAttachment(100);
		data5.bottom = new FormAttachment(cmbAppointmentType.getControl(), 0, SWT.BOTTOM);
		lblAppointmentTypeMessage.setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(cmbAppointmentType.getControl());
		data5.left = new FormAttachment(0);
		data5.right = new FormAttachment(cmbAppointmentType.getControl(), 0, SWT.RIGHT);
		data5.height = UI.OS_MAC ? 40 : 60;
		txtNote.getControl().setLayoutData(data5);
		
		data5 = new FormData();
		data5.top = new FormAttachment(cmbAppointmentType.getControl());
		data5.left = new FormAttachment(cmbAppointmentType.getControl(), 2, SWT.RIGHT);
		data5.right = new FormAttachment(100);
		data5.height = UI.OS_MAC ? 40 : 60;
		txtNotePatient.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(txtNote.getControl());
		data5.left = new FormAttachment(0);
		data5.right = new FormAttachment(100);
		chkIsConfidential.getControl().setLayoutData(data5);

		data5 = new FormData();
		data5.top = new FormAttachment(chkIsConfidential.getControl(), 0);
		data5.left = new FormAttachment(0);
		data5.bottom = new FormAttachment(100);
		tabFolder.setLayoutData(data5);

		// Listeners are attached only after every widget exists. guiCreated is set last so that
		// setController and refresh refuse to run on a half-built form.
		createEvents();

		main.pack();

		toolkit.adapt(main);

		guiCreated = true;
	}
	
	public void setGuiToInitialState() {
		// Selects the patient tab and collapses the patient list.
		tabFolder.setSelection(tabPatient);
		hidePatientList();
	}

	/**
	 * Attaches every user-edit listener. Most are EditorModifyListener instances built on
	 * fakeEditor whose edited method writes the new value into the controller. Time fields commit
	 * on focus out, combos on selection, and notes on each modification.
	 */
	private void createEvents() {
		btnExtendsReservedAppt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resends the current reserved appointment unchanged, which asks the controller to
				// extend its reservation.
				XReservedAppointment x = getController().getAppointmentMainController().getCurrentReservedAppointment();
				sendXReservedAppointment(x);
			}
		});
		txtProfessionnalReferer.getBtnSearch().addSelectionListener(new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				ProfessionnalSearchComposite professionnalSearch = professionalSearchProvider.get();
				professionnalSearch.setType(0);
				professionnalSearch.setReferenceControl(txtProfessionnalReferer);
				professionnalSearch.setFocus();
			}
		});
		txtProfessionnalReferer.addSearchTextListener(new EditorModifyListener(fakeEditor, EditorModifyListener.ResponseReceived) {
			@Override
			public void edited(Event e) {
				// A professional in the response sets the referring professional's id; anything
				// else clears it.
				if (e.data instanceof XBaseProfessionnal) {
					getController().setProfessionnalReferer(((XBaseProfessionnal)e.data).getId());
				} else {
					getController().setProfessionnalReferer(null);
				}
			}
		});

		// The professional reference control is created here, after the widgets, and is shared by
		// the search text and by the search panel opened from its button.
		listProfessionalReferenceControl = new TxtProfessionalReferenceControl();
		txtProfessionnal.setReferenceControl(listProfessionalReferenceControl);
		txtProfessionnal.addSearchTextListener(new ISearchTextListener() {
			
			@Override
			public void objectReceived(IDataObject o) {
				// A null object from the search text removes the selected professional ids from
				// the appointment's set. With nothing selected, nothing changes.
				if (o == null) {
					if (listProfessional.getSelectionCount() > 0) {
						List<Integer> selection = listProfessional.getSelection2();
						getController().getAppointment().getIdProfessionals().removeAll(selection);
						listProfessional.refresh();
					}
				}
			}
		});
		txtProfessionnal.getMyText().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter runs the search on demand, because searching on focus loss is turned off
				// for this field.
				if (UI.CR(e)) {
					txtProfessionnal.doSearch();
				}
			}
		});
		txtProfessionnal.getBtnSearch().addSelectionListener(new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				ProfessionnalSearchComposite professionnalSearch = professionalSearchProvider.get();
				professionnalSearch.setType(null);
				professionnalSearch.setReferenceControl(listProfessionalReferenceControl);
				professionnalSearch.setFocus();
			}
		});
		btnNewPatient.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewPatient();
			}
		});
		btnPatientGroup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listPatient.getVisible()) {
					hidePatientList();
				} else {
					showPatientList();
				}
			}
		});
		listPatient.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking a patient makes it the controller's current patient and shows its
				// fields without the appointment message.
				IPatient selection = listPatient.getSelection3();
				getController().setCurrentPatient(selection);
				setPatient(selection, false);
			}
			
		});
		listPatient.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// delete or backspace
				if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
					// Delete or Backspace removes the selected patients from the group.
					// deletePatientFromGroup then selects another patient or a new blank one.
					List<IPatient> selection = Collections.emptyList();
					if (listPatient.getSelectionCount() > 0) {
						selection = listPatient.getSelection2();
						deletePatientFromGroup(selection);
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		
		listPatientReferenceControl = new TxtPatientReferenceControl();
		txtPatient.setReferenceControl(listPatientReferenceControl);
		txtPatient.addSearchTextListener(new ISearchTextListener() {
			
			@Override
			public void objectReceived(IDataObject o) {
				// A null object removes the selected patients, or the only patient when exactly
				// one is listed and none is selected. With several patients and no selection, the
				// empty list makes deletePatientFromGroup do nothing.
				if (o == null) {
					List<IPatient> selection = Collections.emptyList();
					if (listPatient.getSelectionCount() > 0) {
						selection = listPatient.getSelection2();
					} else if (listPatient.getInternalModel().size() == 1) {
						selection = listPatient.getInternalModel();
					}
					deletePatientFromGroup(selection);
				}
			}
		});
		txtPatient.getMyText().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (UI.CR(e)) {
					txtPatient.doSearch();
				}
			}
		});
		
		txtNote.getStyledText().addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent e) {
				// Enter or Return with exactly Ctrl held is not inserted into the note. Ctrl with
				// another modifier, or Enter alone, still goes through.
				if (((e.character == '\n') || (e.character == '\r')) && (e.stateMask == SWT.CTRL)) {
					e.doit = false;
				}
			}
		});
		
		
		txtNote.getStyledText().addModifyListener(new EditorModifyListener(fakeEditor) {
			
			@Override
			public void edited(Event e) {
				getController().setNote(txtNote.getText());
			}
		});
		txtStatusNote.getStyledText().addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent e) {
				if (((e.character == '\n') || (e.character == '\r')) && (e.stateMask == SWT.CTRL)) {
					e.doit = false;
				}
			}
		});
		
		
		txtStatusNote.getStyledText().addModifyListener(new EditorModifyListener(fakeEditor) {
			
			@Override
			public void edited(Event e) {
				getController().setStatusNote(txtStatusNote.getText());
			}
		});

		txtHourArrived.addFocusListener(new EditorModifyListener(fakeEditor, SWT.FocusOut) {
			@Override
			public void edited(Event e) {
				getController().setArrivedTime(txtHourArrived.getTime());
			}
		});
		
		txtHourSeen.addFocusListener(new EditorModifyListener(fakeEditor, SWT.FocusOut) {
			@Override
			public void edited(Event e) {
				getController().setSeenTime(txtHourSeen.getTime());
			}
		});
		
		txtHourStart.addFocusListener(new EditorModifyListener(fakeEditor, SWT.FocusOut) {
			@Override
			public void edited(Event e) {
				// The entered start is floored to a multiple of five, so 603 becomes 600. It is
				// accepted only if it stays before the controller's end time; a blank or too-late
				// value reverts the field to the controller's start. An accepted value goes first
				// to the current reserved appointment, as a short, and then to the controller.
				Integer startTime = txtHourStart.getTime();
				Integer endTime = getController().getEndTime();
				startTime = startTime == null ? null : startTime / 5 * 5;
				if (startTime == null || endTime == null || startTime >= endTime) {
					//error
					txtHourStart.setTime(getController().getStartTime());
				} else {
					XReservedAppointment x = getController().getAppointmentMainController().getCurrentReservedAppointment();
					if (x != null) {
						x.startTime = startTime.shortValue();
						sendXReservedAppointment(x);
					}
					getController().setStartTime(startTime);
				}
			}
		});
		
		txtHourEnd.addFocusListener(new EditorModifyListener(fakeEditor, SWT.FocusOut) {
			@Override
			public void edited(Event e) {
				// Mirrors the start field: the end is floored to five minutes and must stay after
				// the controller's start. For example, with a start of 600, an entry of 598 floors
				// to 595 and reverts.
				Integer endTime = txtHourEnd.getTime();
				Integer startTime = getController().getStartTime();
				endTime = endTime == null ? null : endTime / 5 * 5;
				
				if (startTime == null || endTime == null || startTime >= endTime) {
					//error
					txtHourEnd.setTime(getController().getEndTime());
				} else {
					XReservedAppointment x = getController().getAppointmentMainController().getCurrentReservedAppointment();
					if (x != null) {
						x.endTime = endTime.shortValue();
						sendXReservedAppointment(x);
					}
					getController().setEndTime(endTime);
				}
			}
		});
		
		cmbPatientState.addListener(SWT.Selection, new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				getController().setPatientStatus(cmbPatientStateAdapter.getSelection3());
			}
		});
		
		cmbAppointmentState.addListener(SWT.Selection, new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				XAppointmentStatus status = cmbAppointmentStateAdapter.getSelection3();
				getController().setStatus(status);
			}
		});
		
		cmbServiceType.addListener(SWT.Selection, new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				XAppointmentPeriodType type = cmbServiceTypeAdapter.getSelection3();
				getController().setServiceType(type);
				
				// Changing the service may change the appointment's end time in the controller.
				// When the reserved appointment's end differs from it, the reserved appointment is
				// updated and resent so the reservation matches.
				if (getController().getAppointment() != null) {
					Short endTime = getController().getAppointment().getEndTime();
					XReservedAppointment x = getController().getAppointmentMainController().getCurrentReservedAppointment();
					if (x != null && !x.endTime.equals(endTime)) {
						x.endTime = endTime;
						sendXReservedAppointment(x);
					}
				}
			}
		});
		
		// A second, SWTDelayedListener-based listener on the same event shows the chosen service's
		// description in the message label, blank when none is chosen, and sets the service type
		// on the controller again.
		cmbServiceType.addListener(SWT.Selection, new SWTDelayedListener(200, SWT.Selection) {
			@Override
			public void handleEventOverride(Event e) {
				XAppointmentPeriodType type = cmbServiceTypeAdapter.getSelection3();
				lblAppointmentTypeMessage.setText(type == null ? "" : type.getDescription());
				getController().setServiceType(type);
			}
		});

		
		cmbAppointmentType.addListener(SWT.Selection, new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				XAppointmentType type = cmbAppointmentTypeAdapter.getSelection3();
				getController().setAppointmentType(type);
				
				// As with the service, a new type can move the appointment's end time, and the
				// reserved appointment is resent when its end no longer matches.
				if (getController().getAppointment() != null) {
					Short endTime = getController().getAppointment().getEndTime();
					XReservedAppointment x = getController().getAppointmentMainController().getCurrentReservedAppointment();
					if (x != null && !x.endTime.equals(endTime)) {
						x.endTime = endTime;
						sendXReservedAppointment(x);
					}
				}
			}
		});
		
		cmbAppointmentType.addListener(SWT.Selection, new SWTDelayedListener(200, SWT.Selection) {
			@Override
			public void handleEventOverride(Event e) {
				// Rebuilds the message label from the controller's appointment type, not from the
				// combo. The parts are the message, then "Q-" with the survey question when
				// present, then the type's status, joined by spaces; the label is blank when there
				// is no type. refresh builds the same text.
				String txtType;
				if (getController().getAppointmentType() == null) {
					txtType = "";
				} else {
					JoinList jl = new JoinList(" ");
					jl.add(getController().getAppointmentType().getMessage());
					if (getController().getAppointmentType().getSurvey1Q() != null) {
						jl.add("Q-" + getController().getAppointmentType().getSurvey1Q());
					}
					if (getController().getAppointmentType().getStatus() != null) {
						jl.add(getController().getAppointmentType().getStatus().toString());
					}
					txtType = jl.toString();
				}
				lblAppointmentTypeMessage.setText(txtType);
			}
		});
		siteCombo.addListener(SWT.Selection, new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				// Changing the site updates the controller and fires the same property change, key
				// 1, as setController, since this form provides the context site.
				getController().setSite(siteCombo.getSelection());
				PropertyListenerManager.firePropertyChanged(AppointmentEditionControl.this, 1);
			}
		});
		chkIsConfidential.addSelectionListener(new EditorModifyListener(fakeEditor) {
			@Override
			public void edited(Event e) {
				getController().setIsConfidential(chkIsConfidential.getSelection());
			}
		});
	}

	
	/**
	 * Used when a professional search answer does not come down to one professional. The shared
	 * panel gets the list reference control, focus and the typed text, and runs a search when that
	 * text is not blank.
	 */
	private void openProfessionalSearchView() {
		ProfessionnalSearchComposite professionnalSearch = professionalSearchProvider.get();
		professionnalSearch.setType(null);
		professionnalSearch.setReferenceControl(listProfessionalReferenceControl);
		professionnalSearch.setFocus();
		String text = txtProfessionnal.getMyText().getText();
		if (StringUtils.isNotBlank(text)) {
			professionnalSearch.setSearchText(text);
			professionnalSearch.doSearch();
		}
	}

	/**
	 * Opens the shared patient panel for an answer with several matches. With valid search text,
	 * the panel gets the text and either shows the given array or, for a null array, runs its own
	 * search. Invalid text shows a warning instead, and blank text only focuses the panel.
	 */
	private void openPatientSearchView(XPatientListText[] array) {
		PatientSearchComposite search = patientSearchProvider.get();
		search.setReferenceControl(listPatientReferenceControl);
		search.setFocus();
		String text = txtPatient.getMyText().getText();
		if (StringUtils.isNotBlank(text)) {
			boolean t = validTextSearch(text);
			if(t) {
				search.setSearchText(text);
				if (array == null) {
					search.doSearch();
				} else {

					search.searchResponse(array);
				}
			} else {
				MessageUtil.warningMsg(getControl().getShell(), Messages.getString("SearchPtMin4lettersMin2"));
			}
		}
	}
	
	/**
	 * A search needs more than 3 letters with words of at least 2 letters, or a digit.
	 */
	private boolean validTextSearch(String text) {
		// After trimming and lowercasing, text with more than three letters once spaces are
		// removed passes only if every space-separated word has at least two characters; shorter
		// text passes only if it has a digit. "Tremblay Jo" passes, "abcd e" fails on the
		// one-letter word, "ab c" fails with three letters, and "12" passes on its digit. "ab  cd"
		// fails because the double space yields an empty word.
		boolean result = true;
		String namDos = text.trim().toLowerCase();
		String withoutSpaces = namDos.replace(" ", "");
		result = withoutSpaces.length() > 3;
		if(result) {
			String[] queries = namDos.split(" ");
			for (int i=0; i < queries.length; i++) {
				if(queries[i].trim().length() < 2) {
					result = false;
					break;
				}
			}
		} else {
			result = withoutSpaces.matches(".*\\d+.*");
		}
		return result;
	}

	/**
	 * Same flow as the XPatientListText overload, for an array of patients.
	 */
	private void openPatientSearchView(XPatient[] array) {
		PatientSearchComposite search = patientSearchProvider.get();
		search.setReferenceControl(listPatientReferenceControl);
		search.setFocus();
		String text = txtPatient.getMyText().getText();
		if (StringUtils.isNotBlank(text)) {
			boolean t = validTextSearch(text);
			if(t) {
				search.setSearchText(text);
				if (array == null) {
					search.doSearch();
				} else {
					search.searchResponse(array);
				}
			} else {
				MessageUtil.warningMsg(getControl().getShell(), Messages.getString("SearchPtMin4lettersMin2"));
			}
		}
	}
	
	public void setFocus() {
		txtPatient.getControl().setFocus();
	}

	/**
	 * Drops null and deleted types and sorts the rest by description in ASCII order before handing
	 * the list to the adapter.
	 */
	protected void fillAppointmentTypes() {
		ArrayList<XAppointmentType> list = new ArrayList<XAppointmentType>();
		for (XAppointmentType x : getController().getLstAppointmentType()) {
			if (x != null && !Boolean.TRUE.equals(x.getIsDeleted())) {
				list.add(x);
			}
		}
		Collections.sort(list, new Comparator<XAppointmentType>() {
			@Override
			public int compare(XAppointmentType o1, XAppointmentType o2) {
				return StringUtils.compareAscii(o1.getDescription(), o2.getDescription());
			}
		});
		cmbAppointmentTypeAdapter.setItems(list);
	}

	/**
	 * Keeps non-deleted service types that either belong to no professional or belong to one of
	 * the controller's professionals, sorted by description in ASCII order.
	 */
	protected void fillServiceTypes() {
		ArrayList<XAppointmentPeriodType> list = new ArrayList<XAppointmentPeriodType>();
		for (XAppointmentPeriodType x : getController().getLstAppointmentPeriodType()) {
			if (x != null && !Boolean.TRUE.equals(x.getIsDeleted())) {
				if (x.getProfessionnal() == null) {
					list.add(x);
				} else if (getController().getIdProfessionals().contains(x.getProfessionnal())) {
					list.add(x);
				}
			}
		}
		Collections.sort(list, new Comparator<XAppointmentPeriodType>() {
			@Override
			public int compare(XAppointmentPeriodType o1, XAppointmentPeriodType o2) {
				return StringUtils.compareAscii(o1.getDescription(), o2.getDescription());
			}
		});
		cmbServiceTypeAdapter.setItems(list);
	}

	/**
	 * Every patient status and every appointment status value is offered, with no filtering.
	 */
	protected void fillPatientStatus() {
		cmbPatientStateAdapter.setItems(XPatientStatus.values());
	}

	protected void fillAppointmentStatus() {
		cmbAppointmentStateAdapter.setItems(XAppointmentStatus.values());
	}

	public PatientSearchComposite getPatientSearch() {
		return patientSearchProvider.get();
	}
	
	public ProfessionnalSearchComposite getProfessionnalSearch() {
		return professionalSearchProvider.get();
	}
	
	public void setPatientSearchProvider(ProviderR<PatientSearchComposite> provider) {
		this.patientSearchProvider = provider;
	}
	
	public void setProfessionalSearchProvider(ProviderR<ProfessionnalSearchComposite> provider) {
		this.professionalSearchProvider = provider;
	}
	
	/**
	 * Stops the timer, which through MyTimer.cancel also cancels the countdown task and clears the
	 * reservation, then cancels the task directly. It also clears the note replacer's data object
	 * and releases the white color.
	 */
	public void dispose() {
		if (timer != null) {
			timer.cancel();
		}
		if (updateTimerReservedAppt != null) {
			updateTimerReservedAppt.cancel();
		}
		txtNoteVariableReplacer.setDataObject(null);
		ResourceGetter.dispose(white);
		
	}

	public Control getControl() {
		return main;
	}

	/**
	 * A single Runnable reused by appointmentChanged, so each asyncExec posts the same object.
	 */
	private final Runnable refresh = new Runnable() {
		
		@Override
		public void run() {
			refresh();
		}
	};
	private TabFolder tabFolder;
	private TabItem tabPatient;
	private IReferenceControl listPatientReferenceControl;
	private IReferenceControl listProfessionalReferenceControl;
	private MyLabel lblHourArrived;
	private MyLabel lblHourSeen;
	private MyLabel lblAppointmentState;
	private MyLabel lblPatientState;
	private MyLabel lblCmbServiceType;
	private MyLabel lblCmbAppointmentType;
	private MyText txtContactMethods;
	private MyText txtConsultationReason;
	private MyText txtCancelled;
	private DateTimeText txtCancelledDate;
	private MyText txtCancelledBy;
	private MyText txtDeletedDate;
	private MyText txtAvailabilityId;
	
	/**
	 * Copies the controller's state into every widget with ignore set, or clears and disables the
	 * form when the controller has no appointment. It then sets visibility and enablement from
	 * canSeeAndModifyAppointment. It returns at once before createPartControl, and once main is
	 * disposed it only resets ignore. A controller must be set.
	 */
	public void refresh() {
		logger.fine("AppointmentEditionControl.refresh()");
		if (!guiCreated) {
			return;
		}
		ignore = true;
		if (!getControl().isDisposed()) {
			AppointmentController controller = getController();
			IAppointment appointment = controller.getAppointment();

			XClientPreferences clientPreferences = Application.get().getGlobalInstances().getSession().getClientPreferences();
			// The hub preference, read from the session's client preferences, decides together
			// with the permission whether the service combo is shown; missing preferences mean
			// hidden.
			boolean isHubEnabled = clientPreferences != null && clientPreferences.isHubEnabled();
			
			if (appointment != null) {
				
				getControl().setEnabled(true);

				txtNote.setText(controller.getNote());
				txtNoteVariableReplacer.setToday(LocalDate.today());
				txtNoteVariableReplacer.setDataObject(controller);
				
				txtHourSeen.setTime(controller.getSeenTime());
				txtHourArrived.setTime(controller.getArrivedTime());
				
				txtHourStart.setTime(controller.getStartTime());
				txtHourEnd.setTime(controller.getEndTime());
				txtNotePatient.setVisible(true);
				txtNotePatient.setText(controller.getNotePatient());
			
				txtProfessionnalReferer.setDataObject(controller.getAppointmentProfessionnalReferer());
			
				cmbAppointmentStateAdapter.select(controller.getStatus());
				txtStatusNote.setText(controller.getStatusNote());
				cmbPatientStateAdapter.select(controller.getPatientStatus());
				cmbAppointmentTypeAdapter.select(controller.getAppointmentType());
				String txtType;
				if (controller.getAppointmentType() == null) {
					txtType = "";
				} else {
					JoinList jl = new JoinList(" ");
					jl.add(getController().getAppointmentType().getMessage());
					if (getController().getAppointmentType().getSurvey1Q() != null) {
						jl.add("Q-" + getController().getAppointmentType().getSurvey1Q());
					}
					if (getController().getAppointmentType().getStatus() != null) {
						jl.add(getController().getAppointmentType().getStatus().toString());
					}
					txtType = jl.toString();
				}
				lblAppointmentTypeMessage.setText(txtType);
				
				setPatient(controller.getCurrentPatient(), false);
				siteCombo.select(controller.getSite());
				txtProfessionnalReferer.setDataObject(controller.getAppointmentProfessionnalReferer());
				listProfessional.setItems(controller.getIdProfessionals());
				listPatient.setItems(appointment.getIPatientsOrAdhoc(Application.get().getGsonProcessor()));
				
				chkIsConfidential.setSelection(Boolean.TRUE.equals(controller.getIsConfidential()));

				XBaseProfessionnal sessionProfessionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();

				// The confidential check is shown when the appointment is already confidential or
				// a session professional exists.
				chkIsConfidential.setVisible(   Boolean.TRUE.equals(controller.getIsConfidential())
											|| (    sessionProfessionnal != null));

				//confidential is only available to the session professional when listed in the appointment's professionals
				Set<Integer> profs = controller.getIdProfessionals();
				chkIsConfidential.setEnabled( sessionProfessionnal != null
						 && profs != null
						 && profs.contains(sessionProfessionnal.getId()));
				
				refreshBtnGroup();
				
				List<XAppointmentContactMethod> list = appointment.getContactMethodsList(Application.get().getGsonProcessor());
				// Contact methods become a three-column text table without a header. The columns
				// are a French label per kind (an unknown kind shows itself followed by " :"), the
				// value, and a preferred marker. Rows end with CRLF, and columns are padded and
				// separated by two spaces.
				if (list == null || list.isEmpty()) {
					txtContactMethods.setText(null);
				} else {
					TextTable table = new TextTable();
					table.setLineSuffix("\r\n");
					table.setPadLeft(true);
					table.setColumnSeparator("  ");
					table.addHeader("");
					table.addHeader("");
					table.addHeader("");
					table.setPrintHeader(false);
					for (XAppointmentContactMethod c : list) {
						table.newRow();
						switch (c.getKind()) {
						case "phone":
							table.add("Téléphone :");
							break;
						case "sms":
							table.add("Cell/Texto :");
							break;
						case "email":
							table.add("Courriel :");
							break;
						case "autre":
							table.add("Autre :");
							break;
		
						default:
							table.add(c.getKind() + " :");
							break;
						}
						table.add(c.getValue());
						if (c.isPrefered()) {
							table.add("*Préféré");
						} else {
							table.add("");
						}
						table.endRow();
					}
					txtContactMethods.setText(table.toString());
				}
				txtAvailabilityId.setText(appointment.getAvailabilityId() == null ? "" : appointment.getAvailabilityId().toString());
				txtConsultationReason.setText(appointment.getConsultationReason());
				txtCancelled.setText(Boolean.TRUE.equals(appointment.getCancelled()) ? "Oui" : "Non");
				txtCancelledBy.setText(appointment.getCancelledBy() == null ? "" : appointment.getCancelledBy().name());
				txtCancelledDate.setDateTime(appointment.getCancelledDate());
				// The service is selected by matching each period type's id to the appointment's
				// service id.
				cmbServiceTypeAdapter.select(periodType -> periodType.getId().equals(appointment.getIdService()));
			} else {
				// With no appointment, the whole form is disabled and every field is cleared or
				// deselected, including the patient control through setPatient(null).
				getControl().setEnabled(false);
				
				txtHourStart.setTime(null);
				txtHourEnd.setTime(null);
				txtHourArrived.setTime(null);
				txtHourSeen.setTime(null);

				txtNote.setText("");
				txtNoteVariableReplacer.setDataObject(null);
				cmbAppointmentStateAdapter.selectNone();
				txtStatusNote.setText("");
				cmbPatientStateAdapter.selectNone();
				cmbAppointmentTypeAdapter.selectNone();
				siteCombo.selectNone();
				txtProfessionnalReferer.setDataObject(null);
				listProfessional.setItems(null);
				listPatient.setItems(null);
				chkIsConfidential.setSelection(false);
				chkIsConfidential.setVisible(false);
				txtNotePatient.setVisible(false);
				refreshBtnGroup();
				txtAvailabilityId.setText(null);
				txtConsultationReason.setText(null);
				txtCancelled.setText(null);
				txtCancelledBy.setText(null);
				txtCancelledDate.setDateTime(null);
				cmbServiceTypeAdapter.selectNone();
				setPatient(null, false);
			}
			// Without permission, the start and end fields and the site combo are disabled. The
			// arrival and seen times, note, status note, status combos, type combos and tab folder
			// are hidden. The patient note and confidential check keep the state set above.
			boolean canSeeAndModifyAppointment = controller.canSeeAndModifyAppointment();
			
			txtHourStart.setEnabled(canSeeAndModifyAppointment);
			txtHourEnd.setEnabled(canSeeAndModifyAppointment);
			
			siteCombo.setEnabled(canSeeAndModifyAppointment);
			
			lblHourArrived.setVisible(canSeeAndModifyAppointment);
			txtHourArrived.setVisible(canSeeAndModifyAppointment);
			lblHourSeen.setVisible(canSeeAndModifyAppointment);
			txtHourSeen.setVisible(canSeeAndModifyAppointment);
			
			txtNote.getControl().setVisible(canSeeAndModifyAppointment);
			
			lblAppointmentState.setVisible(canSeeAndModifyAppointment);
			cmbAppointmentState.setVisible(canSeeAndModifyAppointment);
			
			txtStatusNote.getControl().setVisible(canSeeAndModifyAppointment);
			
			lblPatientState.setVisible(canSeeAndModifyAppointment);
			cmbPatientState.setVisible(canSeeAndModifyAppointment);
			
			lblPatientState.setVisible(canSeeAndModifyAppointment);
			cmbAppointmentType.setVisible(canSeeAndModifyAppointment);
			// The service combo also needs the hub preference, and each type label follows its
			// combo's visibility.
			cmbServiceType.setVisible(canSeeAndModifyAppointment && isHubEnabled);
			lblCmbAppointmentType.setVisible(cmbAppointmentType.getVisible());
			lblCmbServiceType.setVisible(cmbServiceType.getVisible());
			
			tabFolder.setVisible(canSeeAndModifyAppointment);
		}
		ignore = false;
	}

	/**
	 * The group button shows the patient count only when there are several patients; for example,
	 * three patients give the GROUPE text followed by "(3)".
	 */
	private void refreshBtnGroup() {
		String text = Messages.getString("GROUPE");
		IAppointment appointment = getController().getAppointment();
		if (appointment != null) {
			List<? extends IPatient> patients = appointment.getPatients();
			if (patients.size() > 1) {
				text = text+"("+patients.size()+")";
			}
		}
		btnPatientGroup.setText(text);
	}

	/**
	 * Builds a new PatientController around the patient, cast to XPatient, shows it, and enables
	 * the patient fields only for a non-null patient. Showing the appointment message dialog is
	 * optional.
	 */
	private void setPatient(IPatient patient, boolean showPatientMessage) {
		patientControl.setController(new PatientController((XPatient) patient));
		patientControl.showDataObject();
		patientControl.setEnabled(patient != null);
		if (showPatientMessage) {
			showPatientMessage(patient);
		}
	}

	/**
	 * Tries the appointment message of each of the appointment's patients, with the patient's name
	 * in the title, and returns false on every path.
	 */
	private boolean showPatientMessage() {
		IAppointment appointment = getController().getAppointment();
		if (appointment != null) {
			List<? extends IPatient> patients = appointment.getPatients();
			if (patients != null) {
				boolean hasShownMessage = false;
				for (IPatient xsp : patients) {
					boolean hasShowThisOne = showPatientMessage(xsp, true);
					hasShownMessage = hasShownMessage || hasShowThisOne;
				}
				return false;
			}
		}
		return false;
	}
	
	private boolean showPatientMessage(IPatient patient) {
		return showPatientMessage(patient, false);
	}
	
	/**
	 * Returns true only when the patient has a non-empty appointment message and main is visible.
	 * The dialog is posted with asyncExec, so it opens after the current event. Display.getCurrent
	 * needs the caller to be on the UI thread.
	 */
	private boolean showPatientMessage(IPatient patient, boolean showPatientName) {
		System.out.println("SHOW PATIENT MESSAGE : " + showPatientName + " - "+patient);
		if (patient != null) {
			final String message = patient.getMessageAppointment();
			if (StringUtils.isEmpty(message)) {
				logger.fine("appointment message for patient "+patient+" is empty");
				return false;
			}
			if (main.isVisible()) {
				final String title = MESSAGE_A_FAIRE_AU_PATIENT + (showPatientName ? " - "+patient.getName() : "");
				Display.getCurrent().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						MessageDialog.openInformation(main.getShell(), title, message);
					}
				});
				return true;
			} else {
				logger.fine("appointment message for patient "+patient+" was not shown because main is not visible");
			}
		}
		return false;
	}
	
	public MySearchText getTxtPatient() {
		return txtPatient; 
	}
	
	public MySearchText getTxtTreatingProfessionnal() {
		return patientControl.getTxtTreatingProfessionnal();
	}

	@Override
	public XSite getContextSite() {
		return controller == null ? null : controller.getSite();
	}

	/**
	 * Selects the current patient, or nothing when there is none, shows the list and swaps in the
	 * listShowed layout data. It then lays out only the two moved controls.
	 */
	@SuppressWarnings("unchecked")
	public void showPatientList() {
		IPatient currentPatient = getController().getCurrentPatient();
		if (currentPatient == null) {
			listPatient.deselectAll();
		} else {
			listPatient.setSelection(currentPatient);
		}
		listPatient.setVisible(true);
		listPatient.setLayoutData(listPatient.getData("listShowed"));
		patientControl.setLayoutData(patientControl.getData("listShowed"));
		listPatient.getParent().layout(new Control[] {listPatient.getControl(), patientControl});
	}

	/**
	 * The hidden list gets null layout data and patientControl gets its full-width data.
	 */
	public void hidePatientList() {
		listPatient.setVisible(false);
		listPatient.setLayoutData(null);
		patientControl.setLayoutData(patientControl.getData("listHided"));
		listPatient.getParent().layout(new Control[] {listPatient.getControl(), patientControl});
	}
	
	/**
	 * The group always keeps a patient. After a removal, an empty list gets a new blank patient
	 * from addNewPatient; otherwise the last entry of the list's internal model becomes current.
	 * Focus then returns to the patient search text. Nothing happens for an empty selection or
	 * when the controller reports no removal.
	 */
	protected void deletePatientFromGroup(List<IPatient> selection) {
		if (selection.size() > 0) {
			boolean removed = getController().removePatient(selection);
			if (removed) {
				listPatient.refresh();
				refreshBtnGroup();
				IPatient patient;
				if (listPatient.getInternalModel().isEmpty()) {
					patient = addNewPatient();
				} else {
					patient = listPatient.getInternalModel().get(listPatient.getInternalModel().size() - 1);
				}
				listPatient.select(patient);
				getController().setCurrentPatient(patient);
				setPatient(patient, false);
			
				this.txtPatient.getMyText().setFocus();
			}
		}
	}

	/**
	 * Asks the controller for a new patient. When one is returned, it is listed, selected, made
	 * current and shown, and the group count is updated. A null result is returned as is.
	 */
	protected XPatient addNewPatient() {
		XPatient patient = getController().addNewPatient();
		if (patient != null) {
			listPatient.refresh();
			listPatient.select(patient);
			getController().setCurrentPatient(patient);
			setPatient(patient, false);
			refreshBtnGroup();
		}
		return patient;
	}


	/**
	 * Receives patient search answers from the search text or panel and adds a single match to the
	 * appointment.
	 */
	private final class TxtPatientReferenceControl implements IReferenceControl {
		@Override
		public void callback(Object o) {
			XPatient p = parseResponse(o);
			if (p != null) {
				processToGui(p);
			}
		}
		/**
		 * Reduces an answer to one patient. A single patient is returned as is. A one-element
		 * array or an XPatientListText is unwrapped recursively. Several elements open the search
		 * panel and give null. An empty array or any other object shows the not-found label and
		 * gives null. The label is hidden first so that a successful answer clears an earlier
		 * miss.
		 */
		XPatient parseResponse(Object o) {
			patientControl.lblPatientNotFoundText.setVisible(false);
			if (o instanceof XPatient) {
				return (XPatient) o;
			} else if (o instanceof XPatient[]) {
				XPatient[] array = (XPatient[]) o;
				if (array.length == 1) {
					return parseResponse(array[0]);
				} else if (array.length > 1) {
					openPatientSearchView(array);
				} else {
					patientControl.lblPatientNotFoundText.setVisible(true);
				}
				return null;
			} else if (o instanceof XPatientListText[]) {
				XPatientListText[] array = (XPatientListText[]) o;
				if (array.length == 1) {
					return parseResponse(array[0]);
				} else if (array.length > 1) {
					openPatientSearchView(array);
				} else {
					patientControl.lblPatientNotFoundText.setVisible(true);
				}
				return null;
			} else if (o instanceof XPatientListText) {
				return parseResponse(((XPatientListText)o).patient);
			} else {
				patientControl.lblPatientNotFoundText.setVisible(true);
				return null;
			}
		}
		/**
		 * Adds the patient to the controller and opens the group list once the appointment has
		 * more than one patient. It then clears the search text and makes the patient selected and
		 * current, this time showing its appointment message.
		 */
		void processToGui(XPatient p) {
			getController().addPatient(p);
			if (getController().getAppointment().getPatients().size() > 1 && !listPatient.getVisible()) {
				showPatientList();
			}
			txtPatient.getMyText().clear();
			listPatient.refresh();
			refreshBtnGroup();
			listPatient.select(p);
			getController().setCurrentPatient(p);
			setPatient(p, true);
		}
	}

	/**
	 * Receives professional search answers. One professional is added to the appointment's
	 * professionals; anything else opens the search panel.
	 */
	private final class TxtProfessionalReferenceControl implements IReferenceControl {
		@Override
		public void callback(Object o) {
			XBaseProfessionnal p = parseResponse(o);
			if (p == null) {
				openProfessionalSearchView();
			} else {
				processToGui(p);
			}
		}
		/**
		 * Ids are kept in the appointment's set, so a professional already listed makes add return
		 * false and the list is left as it is.
		 */
		void processToGui(XBaseProfessionnal p) {
			txtProfessionnal.getMyText().clear();
			Integer idProf = p.getId();
			IAppointment appointment = getController().getAppointment();
			final boolean add = appointment.getIdProfessionals().add(idProf);
			if (add) {
				listProfessional.refresh();
			}
		}
		/**
		 * A list counts only when it holds exactly one element. Empty or longer lists, like
		 * unknown objects, give null, which makes callback open the professional search panel.
		 */
		XBaseProfessionnal parseResponse(Object o) {
			if (o instanceof XBaseProfessionnal) {
				return (XBaseProfessionnal) o;
			} else if (o instanceof List) {
				List<?> list = (List<?>)o;
				if (list.size() == 1) {
					return parseResponse(list.get(0));
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Wraps the reserved appointment in a container and asks the controller to extend the
	 * reservation. A status that is not OK to proceed shows the error text in the expiration
	 * label.
	 */
	protected void sendXReservedAppointment(XReservedAppointment x) {
		XObjectContainer2 container = new XObjectContainer2();
		container.add(x);
		IStatus status = getController().extendsReservation(container);
		if (!status.isOkToProceed()) {
			String message = Messages.getString("ERREUR");
			lblReservedAppointmentExpiration.setText(message);
		}
	}
	
	/**
	 * Timer that also cancels the countdown task when it is cancelled. It reads
	 * updateTimerReservedAppt, which setController assigns right after creating the timer.
	 */
	private class MyTimer extends Timer {
		
		public MyTimer(String name, boolean isDaemon) {
			super(name, isDaemon);
		}
		
		@Override
		public void cancel() {
			updateTimerReservedAppt.cancel();
			super.cancel();
		}
	}

	/**
	 * Runs every second on the timer thread and moves the label update onto the UI thread with
	 * asyncExec.
	 */
	private class UpdateTimerReservedAppt extends TimerTask {
		@Override
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					AppointmentMainController amc = getController().getAppointmentMainController();
					// Nothing is updated unless the main controller is usable. With more than 21 s
					// left the text is black, and from 0.5 to 21 s it is red. At 0.5 s or less,
					// the extend button is disabled and the task is cancelled, which clears the
					// main controller's reserved appointment; the end message is written
					// afterwards.
					if (amc.isUsable()) {
						XReservedAppointment x = amc.getCurrentReservedAppointment();
						long t = System.currentTimeMillis();

						String message = "";
						if (x != null) {
							long e = x.getTimeOfExpiration();
							long diff = e - t;
							Color color;
							if (diff > 500) {
								btnExtendsReservedAppt.setEnabled(true);
								if (diff > 21000) {
									color = ResourceGetter.getColor(0, 0, 0);
								} else {
									color = ResourceGetter.getRedWarningColor();
								}
								// Remaining time in whole seconds, with the fraction dropped by
								// long division: 21999 ms left gives 21.
								String sec = String.valueOf(new Double(Math.round((e - t) / 1000 * 1) / 1.0).intValue());
								message = Messages.getString("APPOINTMENT_WINDOW.FIN_RESERVED_APPT_SEC", new String[] { sec });
							} else {
								btnExtendsReservedAppt.setEnabled(false);
								color = ResourceGetter.getRedWarningColor();
								message = Messages.getString("APPOINTMENT_WINDOW.FIN_RESERVED_APPT");
								updateTimerReservedAppt.cancel();
							}
							lblReservedAppointmentExpiration.setForeground(color);
						}
						lblReservedAppointmentExpiration.setText(message);
					}
				}
			});
		}

		@Override
		public boolean cancel() {
			lblReservedAppointmentExpiration.setText("");
			if (getController().getAppointmentMainController().isUsable()) {
				getController().getAppointmentMainController().setCurrentReservedAppointment(null);
			}
			return super.cancel();
		}
	}

}
