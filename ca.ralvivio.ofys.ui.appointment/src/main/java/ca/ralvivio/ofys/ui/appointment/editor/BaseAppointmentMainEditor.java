/*
 * Builds the widgets of the agenda editor and wires each one to the subclass's controller and
 * state methods. createPartControl makes every widget in a fixed order and calls initGui only
 * after that, so the subclass can rely on all fields being set. User actions take one of two
 * paths: selections call the abstract setEditorStateTo_, assign and create methods, while property
 * fields write straight into the controller's current period or template. The shared fields mode,
 * editorState and ignore steer this, and every listener first returns when ignore is set or the
 * controller is null or not usable.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentCalendarGridData;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentDateControl;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentThermometerControl;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentVisualStructure;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentDateControlContentProvider;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentMode.Mode;
import ca.ralvivio.ofys.ui.appointment.control.IAppointmentVisualStructureContentProvider;
import ca.ralvivio.ofys.ui.appointment.control.ScheduleControl;
import ca.ralvivio.ofys.ui.appointment.control.SmallAppointmentDateControl;
import ca.ralvivio.ofys.ui.appointment.control.StatisticCellRenderer;
import ca.ralvivio.ofys.ui.appointment.editor.appointment.AppointmentController;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.appointment.search.ComplexSearchControl;
import ca.ralvivio.ofys.ui.appointment.search.ComplexSearchController;
import ca.ralvivio.ofys.ui.appointment.search.ISearchController;
import ca.ralvivio.ofys.ui.appointment.search.SimpleSearchControl;
import ca.ralvivio.ofys.ui.appointment.search.SimpleSearchController;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.TimeText;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendar.grid.SuperCalendarGrid;
import ca.ralvivio.ofys.ui.controls.dnd.DayTransfert;
import ca.ralvivio.ofys.ui.controls.dnd.WeekTransfert;
import ca.ralvivio.ofys.ui.controls.form.ComplexNumberText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.grid.SelectionListener;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.swt.layout.MyFormLayout;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

/**
 * Widgets of the one-professional agenda. The editor is split in two: on the left, a tool bar,
 * the day (appointments or periods) and, next to it, either the week thermometers (appointment
 * mode) or the schedule properties (schedule mode); on the right, the month calendar over either
 * the free-slot search (appointment mode) or the template lists (schedule mode).
 * <p>
 * This class only builds the widgets and turns user actions into calls of the editor; the
 * subclass owns the controller, the states and the layout switches.
 */
public abstract class BaseAppointmentMainEditor extends EditorPart {

	/**
	 * EDIT_HORAIRE is the label btnMode starts with, while mode starts as APPOINTMENT.
	 */
	protected static final String EDIT_RDV = Messages.getString("RENDEZVOUS"); //$NON-NLS-1$
	protected static final String EDIT_HORAIRE = Messages.getString("VOIR_LHORAIRE"); //$NON-NLS-1$

	/** Number of days shown by the thermometers and the week template controls. */
	private static final int NB_DAYS = 7;

	/**
	 * Share of the day and of the week part in leftHorizontalSash3 in appointment mode. The toggle
	 * button swaps appointmentLHSWeight between this array and HIDDEN_LHS_WEIGHT and compares them
	 * by content, so any array holding 1000 and 0 counts as hidden.
	 */
	private static final int[] DEFAULT_APPOINTMENT_LHS_WEIGHT = new int[] { 650, 350 };
	private static final int[] HIDDEN_LHS_WEIGHT = new int[] { 1000, 0 };

	/**
	 * Copied into each week visual structure when createDayPart runs; a later change of this field
	 * does not reach those structures by itself.
	 */
	protected Mode mode = Mode.APPOINTMENT;
	/**
	 * Read live by MainContentProvider.getDate and by the calendar menu. In DATE_TEMPLATE or
	 * WEEK_TEMPLATE the providers return no date, and the menu offers the matching assign action.
	 */
	protected EditorState editorState = EditorState.NOTHING;
	/**
	 * Set while the editor itself changes widgets or the controller, so the widget listeners do
	 * not echo the change back.
	 */
	protected boolean ignore;

	protected FormToolkit toolkit;
	/**
	 * Kept from createPartControl for getParent; null before the part is created.
	 */
	private Composite parent;
	/**
	 * Set at the start of dispose and tested by the deferred period refresh, so a runnable queued
	 * before disposal does nothing.
	 */
	private boolean disposed;

	/**
	 * Splits the editor into a left and a right part, 70 to 30.
	 */
	protected SashForm globalHorizontalSash1;
	protected Composite leftPart;
	/**
	 * Splits the left part below the tool bar between the day control and the week part.
	 */
	protected SashForm leftHorizontalSash3;
	/**
	 * Holds the calendar above rightPartBottom.
	 */
	protected SashForm rightPartVerticalSash;
	protected Composite rightPartBottom;
	/**
	 * Shows either scheduleSection or searchControl2 in rightPartBottom; the search is on top at
	 * start.
	 */
	protected StackLayout rightPartBottomStackLayout;
	/**
	 * centerPartRdv4 and horaireContainer both fill the whole week part; one of them is shown at a
	 * time, the thermometers first.
	 */
	protected Composite centerPartRdv4;
	protected Composite horaireContainer;
	protected Section scheduleSection;

	/**
	 * Restored as the sash width when the week part is shown again; the toggle sets the width to 0
	 * while the part is hidden.
	 */
	protected int sashWidth = 5;
	/**
	 * Current left weights in appointment mode; createPartControl applies them and the toggle
	 * replaces them.
	 */
	protected int[] appointmentLHSWeight = DEFAULT_APPOINTMENT_LHS_WEIGHT;
	/**
	 * Weights for schedule mode and for the right vertical sash; of these, only
	 * appointmentRVSWeight is applied here, at creation.
	 */
	protected int[] scheduleLHSWeight = new int[] { 500, 500 };
	protected int[] appointmentRVSWeight = new int[] { 450, 550 };
	protected int[] scheduleRVSWeight = new int[] { 450, 550 };

	protected ProfessionalBySiteCombo cmbProfessionnals;
	protected MyButton btnMode;
	protected MyButton btnRefresh;
	protected MyButton btnPreferences;
	protected MyButton btnHideWeekTemplateControl;
	protected MyLabel lblCurrentDate;
	protected MyLabel lblCurrentWeek;
	protected MyLabel lblScheduleModeWarning;
	protected MyLabel lblDateTimeVisibility;
	protected MyLabel lblMinutes;

	protected AppointmentCalendar calendar;
	protected AppointmentDateControl appointmentDateControl;
	/**
	 * Seven structures, one per day index 0 to 6 of the current week; the thermometer with index i
	 * draws structure i.
	 */
	protected AppointmentVisualStructure[] appointmentVisualStructures;
	protected AppointmentThermometerControl[] thermometerControls;
	/**
	 * Seven small day controls of the week template group, one per day index.
	 */
	protected SmallAppointmentDateControl[] appointmentWeekControls;
	protected ScheduleControl scheduleControl;
	protected SearchControl2 searchControl2;
	/**
	 * Built on first use and reused until its window is disposed.
	 */
	private AppointmentWindow appointmentWindow;

	protected Group grpPeriodProperties;
	protected MyMaskedText txtNamePeriod;
	protected TimeText txtHourStartPeriod;
	protected TimeText txtHourEndPeriod;
	protected SimpleNumberText txtLengthPeriod;
	protected MyCombo<XAppointmentPeriodType> cmbTypePeriod;
	protected MyCombo<XSite> cmbSitePeriod;
	protected MyButton chkIsClosedPeriod;
	protected MyButton chkIsSofyEnabled;
	protected MyButton chkIsSofyTreatingRestricted;
	protected SimpleNumberText txtVisibleNbMinBefore;

	protected Group grpDateTemplateProperties;
	protected MyLabel lblDateTemplateName;
	protected MyMaskedText txtDateTemplateName;
	protected MyButton chkDateTemplateIsForCurrentUser;
	protected MyLabel lblDateTemplateScale;
	protected ComplexNumberText txtDateTemplateScale;
	protected ComplexNumberText txtDateTemplateStartHour;
	protected ComplexNumberText txtDateTemplateEndHour;

	protected Group grpWeekTemplateProperties;
	protected MyMaskedText txtWeekTemplateName;
	protected MyButton chkWeekTemplateIsForCurrentUser;

	/**
	 * Watches the current period, so its property group follows changes made elsewhere (for
	 * example a resize in the day control).
	 */
	protected final IObjectListener<XAppointmentPeriod> currentPeriodListener = new IObjectListener<XAppointmentPeriod>() {
		@Override
		public void objectModified(final XAppointmentPeriod object) {
			// The refresh is deferred to the UI thread of the default display, and the state is
			// tested again when it runs, since by then the editor may be disposed or busy with its
			// own update.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed() && !ignore && getController() != null && getController().isUsable()) {
						refreshGroupPeriod();
					}
				}
			});
		}
	};

	// ----------------------------------------------------------------------------------------
	// What the subclass supplies

	public abstract AppointmentMainController getController();

	public abstract Mode getMode();

	public abstract void initGui();

	public abstract void refresh();

	public abstract void switchMode();

	/**
	 * Called by currentPeriodListener to refill the period group from the current period.
	 */
	abstract void refreshGroupPeriod();

	/**
	 * fromCalendar is true when the date comes from the calendar selection and false when it comes
	 * from a click on a thermometer.
	 */
	public abstract void setEditorStateTo_DATE(LocalDate newCurrentDate, boolean fromCalendar);

	/**
	 * Used by the search results to jump to a professional, a date and a start time at once.
	 */
	public abstract void setEditorStateTo_DATE(XBaseProfessionnal professionnal, LocalDate date, Integer time);

	public abstract void setEditorStateTo_WEEK_TEMPLATE(XAppointmentWeekTemplate newCurrentWeekTemplate,
			XAppointmentDateTemplate newCurrentDateTemplate, XAppointmentPeriod newCurrentPeriod);

	public abstract void setEditorStateTo_DATE_TEMPLATE(XAppointmentDateTemplate newCurrentDatetTemplate,
			XAppointmentPeriod newCurrentPeriod);

	/**
	 * assignDay and assignWeek are reached both from the calendar menu and from a template dropped
	 * on the calendar.
	 */
	public abstract void assignDay(XAppointmentDateTemplate dateTemplate, LocalDate date);

	public abstract void assignWeek(XAppointmentWeekTemplate weekTemplate, LocalDate dateInTheWeek);

	public abstract void createNewAppointmentDate(LocalDate date, XBaseProfessionnal professional);

	/**
	 * deleteAppointmentDate and closeAppointmentDate receive every date selected in the calendar
	 * when the menu opened.
	 */
	public abstract void deleteAppointmentDate(List<LocalDate> dates);

	public abstract void closeAppointmentDate(List<LocalDate> dates);

	/**
	 * Reloads the shared appointment model from the server.
	 */
	protected abstract void loadNewModel();

	// ----------------------------------------------------------------------------------------

	protected Composite getParent() {
		return parent;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public AppointmentCalendar getCalendar() {
		return calendar;
	}

	@Override
	public void dispose() {
		// disposed is set before anything is torn down, so pending async work sees it; the toolkit
		// is null if the part was never created.
		disposed = true;
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}

	/**
	 * Day name followed by the date, for example "Lundi 14/12/2026"; empty for no date.
	 */
	protected String getLblCurrentDateText(final LocalDate date) {
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		// dayOfWeek minus one gives the zero-based day index that createThermometers also passes
		// to toDayWeekString. The date format is read from the user's preference on each call.
		return DateUtil.toDayWeekString(date.dayOfWeek - 1, false) + " " //$NON-NLS-1$
				+ LocalDateFormat.format(date, FormatDateProvider.getFormatDate().toString());
	}

	@Override
	public void createPartControl(final Composite parent) {
		this.parent = parent;
		this.toolkit = new FormToolkit(parent.getDisplay());
		parent.setLayout(new FillLayout());

		globalHorizontalSash1 = new SashForm(parent, SWT.HORIZONTAL);
		leftPart = toolkit.createComposite(globalHorizontalSash1);
		final Composite rightPart = toolkit.createComposite(globalHorizontalSash1);
		// The left and right parts get 70 and 30 of the width.
		globalHorizontalSash1.setWeights(new int[] { 70, 30 });

		// The tool bar must come first: leftHorizontalSash3 is attached below lblCurrentDate,
		// which createToolBar creates.
		createToolBar(leftPart);

		leftHorizontalSash3 = new SashForm(leftPart, SWT.HORIZONTAL);
		// SASH_WIDTH is a public SashForm field; the week-part toggle sets it again later.
		leftHorizontalSash3.SASH_WIDTH = sashWidth;
		FormData data = new FormData();
		data.top = new FormAttachment(lblCurrentDate.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		leftHorizontalSash3.setLayoutData(data);

		// The day part must come before the thermometers, which take appointmentDateControl and
		// the seven visual structures built here.
		createDayPart(leftHorizontalSash3);
		final Composite weekPart = toolkit.createComposite(leftHorizontalSash3);
		weekPart.setLayout(new FormLayout());
		createThermometers(weekPart);
		// Created after the thermometers and attached to the same four sides, so it lies over
		// centerPartRdv4 but starts hidden.
		createHoraireContainer(weekPart);
		leftHorizontalSash3.setWeights(appointmentLHSWeight);

		rightPart.setLayout(new FillLayout());
		rightPartVerticalSash = new SashForm(rightPart, SWT.VERTICAL);
		createCalendar(rightPartVerticalSash);
		rightPartBottom = toolkit.createComposite(rightPartVerticalSash);
		rightPartBottomStackLayout = new StackLayout();
		rightPartBottom.setLayout(rightPartBottomStackLayout);
		// Both children of the stack layout exist before topControl is set; the search is shown
		// first because the editor opens in appointment mode.
		createScheduleSection(rightPartBottom);
		searchControl2 = new SearchControl2(rightPartBottom, SWT.NONE, toolkit);
		rightPartBottomStackLayout.topControl = searchControl2;
		rightPartVerticalSash.setWeights(appointmentRVSWeight);

		// Runs last, once every widget field is set.
		initGui();
	}

	private void createToolBar(final Composite leftPart) {
		leftPart.setLayout(new FormLayout());

		cmbProfessionnals = new ProfessionalBySiteCombo(leftPart, SWT.READ_ONLY, toolkit);
		// A selection without a professional is ignored; otherwise the controller's current
		// professional changes.
		cmbProfessionnals.addListener(SWT.Selection, e -> {
			if (!ignore && getController() != null && getController().isUsable()) {
				final XBaseProfessionnal prof = cmbProfessionnals.getSelection();
				if (prof != null) {
					getController().setCurrentProfessional(prof);
				}
			}
		});

		btnMode = new MyButton(leftPart, EDIT_HORAIRE, SWT.PUSH, toolkit);
		btnMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// switchMode needs a controller; without one the click does nothing.
				if (getController() != null) {
					switchMode();
				}
			}
		});

		btnRefresh = new MyButton(leftPart, null, SWT.PUSH, toolkit);
		btnRefresh.setImage(ResourceGetter.getImage("images/refresh.gif")); //$NON-NLS-1$
		btnRefresh.setToolTipText(Messages.getString("RAFRAICHIR")); //$NON-NLS-1$
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The model is reloaded before refresh, so the widgets redraw from the new data.
				loadNewModel();
				refresh();
			}
		});

		btnPreferences = new MyButton(leftPart, Messages.getString("PREFERENCES"), SWT.PUSH, toolkit); //$NON-NLS-1$
		btnPreferences.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The dialog is modal; the calendar statistics may have changed when it closes.
				new AppointmentPreferencesDialog(getSite().getShell());
				calendar.redraw();
			}
		});

		// Shows or hides the week thermometers beside the day.
		btnHideWeekTemplateControl = new MyButton(leftPart, "\u25A5", SWT.PUSH, toolkit); //$NON-NLS-1$
		btnHideWeekTemplateControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Example: from the default 650/350, a click sets 1000/0 and a sash width of 0,
				// hiding the thermometers; a second click restores 650/350 and sashWidth.
				if (Arrays.equals(appointmentLHSWeight, HIDDEN_LHS_WEIGHT)) {
					appointmentLHSWeight = DEFAULT_APPOINTMENT_LHS_WEIGHT;
					leftHorizontalSash3.SASH_WIDTH = sashWidth;
				} else {
					appointmentLHSWeight = HIDDEN_LHS_WEIGHT;
					leftHorizontalSash3.SASH_WIDTH = 0;
				}
				leftHorizontalSash3.setWeights(appointmentLHSWeight);
				leftHorizontalSash3.layout();
			}
		});

		lblCurrentDate = new MyLabel(leftPart, "", SWT.NONE, toolkit); //$NON-NLS-1$
		lblCurrentDate.setFont(3, SWT.BOLD);
		lblCurrentWeek = new MyLabel(leftPart, "", SWT.NONE, toolkit); //$NON-NLS-1$

		lblDateTimeVisibility = new MyLabel(leftPart, Messages.getString("SOFY"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtVisibleNbMinBefore = new SimpleNumberText(leftPart, SWT.NONE, toolkit);
		// Writes the number straight into the current period, as read and with no range test.
		// getCurrentPeriodIfEditable returns null while ignore is set, so programmatic fills do
		// not write back.
		txtVisibleNbMinBefore.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				if (period != null) {
					period.setVisibleNbMinBefore(txtVisibleNbMinBefore.getNumber());
				}
			}
		});
		lblMinutes = new MyLabel(leftPart, "min", SWT.NONE, toolkit); //$NON-NLS-1$

		// Tool bar layout: the combo is 250 wide at the top left, and the four buttons follow it
		// left to right, 5 pixels apart and centred on it. The minutes label, the 35-wide minutes
		// field and its label are chained leftwards from the right edge. The date label sits 5
		// pixels under the combo, with the week label 20 pixels to its right.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 250;
		cmbProfessionnals.setLayoutData(data);
		final Control combo = cmbProfessionnals.getControl();
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.left = new FormAttachment(combo, 5);
		btnMode.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.left = new FormAttachment(btnMode.getControl(), 5);
		btnRefresh.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.left = new FormAttachment(btnRefresh.getControl(), 5);
		btnPreferences.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.left = new FormAttachment(btnPreferences.getControl(), 5);
		btnHideWeekTemplateControl.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.right = new FormAttachment(100);
		lblMinutes.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.right = new FormAttachment(lblMinutes.getControl(), -2);
		data.width = 35;
		txtVisibleNbMinBefore.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 0, SWT.CENTER);
		data.right = new FormAttachment(txtVisibleNbMinBefore.getControl(), -2);
		lblDateTimeVisibility.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(combo, 5);
		data.left = new FormAttachment(0);
		lblCurrentDate.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblCurrentDate.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(lblCurrentDate.getControl(), 20);
		data.right = new FormAttachment(100);
		lblCurrentWeek.setLayoutData(data);
	}

	/**
	 * The day: appointments in appointment mode, periods in schedule mode.
	 */
	private void createDayPart(final Composite sash) {
		// Index -1 makes this provider return the current date itself rather than a day of the
		// week.
		final MainContentProvider contentProvider = new MainContentProvider(-1);
		appointmentDateControl = new AppointmentDateControl(sash, SWT.NONE, contentProvider) {

			/**
			 * What the user selects in the day (an appointment, a period or a free time) becomes
			 * the controller's current selection.
			 */
			@Override
			protected void selectionChanged(final IVisualAppointment selectedAppointment, final XAppointmentPeriod selectedPeriod,
					final XAppointmentDateTemplate selectedDateTemplate, final XAppointmentDate selectedDate,
					final Integer startTime, final Integer endTime) {
				final AppointmentMainController controller = getController();
				// ignore also blocks the echo when the editor itself changes the selection in the
				// day.
				if (ignore || controller == null || !controller.isUsable()) {
					return;
				}
				// All four values are replaced on every change; a selected visual appointment that
				// is not an IAppointment clears the current appointment.
				controller.setCurrentPeriod(selectedPeriod);
				controller.setCurrentAppointment(selectedAppointment instanceof IAppointment ? (IAppointment) selectedAppointment : null);
				controller.setCurrentStartTime(startTime);
				controller.setCurrentEndTime(endTime);
			}

			/**
			 * In appointment mode, a double-click opens the booking window on the selected
			 * appointment, or on a new one at the selected time.
			 */
			@Override
			protected void mouseDoubleClickedOverride(final MouseEvent e) {
				// The base handling runs first, before the booking window is considered.
				super.mouseDoubleClickedOverride(e);
				final AppointmentMainController controller = getController();
				final AppointmentVisualStructure vs = getVisualStructure();
				// Nothing opens in schedule mode, without a usable controller or structure, or
				// without a selection.
				if (BaseAppointmentMainEditor.this.getMode() != Mode.APPOINTMENT || controller == null || !controller.isUsable() || vs == null
						|| !vs.isUsable() || vs.getSelection() == null) {
					return;
				}
				IAppointment appointment = controller.getCurrentAppointment();
				if (appointment == null) {
					// The new appointment takes the grid scale, or the default length of the
					// selected period.
					int length = vs.getScale();
					// Example: with a grid scale of 15 and a selected period whose default length
					// is 20, the new appointment gets 20; outside a period it gets 15.
					if (vs.getSelectedPeriod() != null) {
						length = vs.getSelectedPeriod().getDefaultLength();
					}
					appointment = controller.createNewAppointment(length);
				}
				// createNewAppointment may yield null, and then no window opens.
				if (appointment != null) {
					openAppointmentWindow();
				}
			}
		};

		// Each structure gets its own provider with its day index and is built before the
		// thermometers that display it.
		appointmentVisualStructures = new AppointmentVisualStructure[NB_DAYS];
		for (int i = 0; i < NB_DAYS; i++) {
			final AppointmentVisualStructure vs = new AppointmentVisualStructure(new MainContentProvider(i), i);
			vs.setMode(mode);
			appointmentVisualStructures[i] = vs;
		}
	}

	/**
	 * Booking window on the controller's current appointment, centred on the editor; it blocks
	 * until closed.
	 */
	private void openAppointmentWindow() {
		// One window serves every opening; a new one is built only when none exists or its window
		// is disposed.
		if (appointmentWindow == null || appointmentWindow.getWindow().isDisposed()) {
			appointmentWindow = new AppointmentWindow(getSite().getShell(), toolkit);
		}
		// Each opening gets a fresh AppointmentController wrapping the main controller; finally
		// disposes it after the window closes, or when opening throws.
		final AppointmentController appointmentController = new AppointmentController(getController());
		try {
			appointmentWindow.setAppointmentEditorInput(appointmentController);
			appointmentWindow.mainLayout();
			appointmentWindow.getWindow().layout(true, true);
			appointmentWindow.setLocation(appointmentWindow.getAppointmentWindowLocation());
			appointmentWindow.open();
			// Blocks here until the user closes the window, so the controller stays alive for the
			// whole edit.
			UI.waitForWindowToClose(appointmentWindow.getWindow());
		} finally {
			appointmentController.dispose();
		}
	}

	/**
	 * One thermometer per day of the current week, in centerPartRdv4 (shown in appointment mode).
	 */
	private void createThermometers(final Composite weekPart) {
		centerPartRdv4 = toolkit.createComposite(weekPart);
		// Seven equal columns. GridLayout places children in creation order, so the first loop
		// fills row one with day names and the second loop fills row two with thermometers.
		centerPartRdv4.setLayout(new GridLayout(NB_DAYS, true));
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		centerPartRdv4.setLayoutData(data);

		thermometerControls = new AppointmentThermometerControl[NB_DAYS];
		for (int i = 0; i < NB_DAYS; i++) {
			final MyLabel lblDay = new MyLabel(centerPartRdv4, DateUtil.toDayWeekString(i, true), SWT.CENTER, toolkit);
			lblDay.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		for (int i = 0; i < NB_DAYS; i++) {
			final AppointmentThermometerControl th = new AppointmentThermometerControl(centerPartRdv4, SWT.NONE,
					appointmentVisualStructures[i], i);
			th.setAppointmentControl(appointmentDateControl);
			th.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// A click on a day of the week makes it the current date.
			th.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(final MouseEvent e) {
					// The date is null when there is no current date or while a template is
					// edited, and then the click does nothing.
					final LocalDate date = th.getVisualStructure() == null ? null : th.getVisualStructure().getDate();
					if (!ignore && date != null && getController() != null && getController().isUsable()) {
						setEditorStateTo_DATE(date, false);
					}
				}
			});
			thermometerControls[i] = th;
		}
		// The first day's thermometer starts selected.
		thermometerControls[0].select();
	}

	/**
	 * Schedule mode properties: period, date template and week template groups, laid out by the
	 * subclass (setLayoutForTemplates) with MyFormData.
	 */
	private void createHoraireContainer(final Composite weekPart) {
		// Shares the week part with centerPartRdv4 and starts hidden.
		horaireContainer = toolkit.createComposite(weekPart);
		final MyFormLayout layout = new MyFormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		horaireContainer.setLayout(layout);
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		horaireContainer.setLayoutData(data);
		horaireContainer.setVisible(false);

		lblScheduleModeWarning = new MyLabel(horaireContainer, Messages.getString("ATTENTION") + " : " //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("EDIT_GABARIT"), SWT.WRAP, toolkit); //$NON-NLS-1$
		lblScheduleModeWarning.setFont(3, SWT.BOLD);

		// Each group is a child of horaireContainer and is made in this order; their placement is
		// left to the subclass.
		createGroupPeriod();
		createGroupDateTemplate();
		createGroupWeekTemplate();
	}

	private void createGroupPeriod() {
		grpPeriodProperties = new Group(horaireContainer, SWT.NONE);
		grpPeriodProperties.setText(Messages.getString("PERIODES")); //$NON-NLS-1$
		toolkit.adapt(grpPeriodProperties);
		// Two columns: each label is followed by its field on the same row, and the check boxes
		// span both columns.
		grpPeriodProperties.setLayout(new GridLayout(2, false));

		new MyLabel(grpPeriodProperties, Messages.getString("NOM"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtNamePeriod = new MyMaskedText(grpPeriodProperties, SWT.NONE, toolkit);
		txtNamePeriod.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Name edits go straight into the current period.
		txtNamePeriod.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				if (period != null) {
					period.setNomPeriod(txtNamePeriod.getText());
				}
			}
		});

		new MyLabel(grpPeriodProperties, Messages.getString("HEURE_DEBUT"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtHourStartPeriod = new TimeText(grpPeriodProperties, SWT.NONE, toolkit);
		new MyLabel(grpPeriodProperties, Messages.getString("HEURE_FIN"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtHourEndPeriod = new TimeText(grpPeriodProperties, SWT.NONE, toolkit);
		// One listener serves both time fields. Only a complete pair with start before end reaches
		// the day control: with start 600 and end 540, with equal values, or with one field empty,
		// nothing changes.
		final ModifyListener timeListener = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				final Integer start = txtHourStartPeriod.getTime();
				final Integer end = txtHourEndPeriod.getTime();
				// Only a complete, ordered pair of times is applied; the day control checks overlaps.
				if (period != null && start != null && end != null && start.intValue() < end.intValue()) {
					appointmentDateControl.changePeriodTime(period, start.intValue(), end.intValue());
				}
			}
		};
		txtHourStartPeriod.addModifyListener(timeListener);
		txtHourEndPeriod.addModifyListener(timeListener);

		new MyLabel(grpPeriodProperties, Messages.getString("DUREE"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtLengthPeriod = new SimpleNumberText(grpPeriodProperties, SWT.NONE, toolkit);
		txtLengthPeriod.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				final Integer length = txtLengthPeriod.getNumber();
				// Zero, negative or empty lengths are ignored; a valid length is applied through
				// the day control.
				if (period != null && length != null && length.intValue() > 0) {
					appointmentDateControl.changePeriodDefaultAppointmentLength(period, length.intValue());
				}
			}
		});

		new MyLabel(grpPeriodProperties, Messages.getString("TYPE"), SWT.NONE, toolkit); //$NON-NLS-1$
		cmbTypePeriod = new MyCombo<XAppointmentPeriodType>(grpPeriodProperties, SWT.READ_ONLY, toolkit);
		cmbTypePeriod.setLabelProvider(new ProviderAR<XAppointmentPeriodType, String>() {
			@Override
			public String get(final XAppointmentPeriodType type) {
				// A null type shows as an empty entry.
				return type == null ? "" : type.getFrench(); //$NON-NLS-1$
			}
		});
		cmbTypePeriod.getControl().addListener(SWT.Selection, e -> {
			final XAppointmentPeriod period = getCurrentPeriodIfEditable();
			final XAppointmentPeriodType type = cmbTypePeriod.getSelection();
			if (period != null && type != null) {
				// The type change goes through the day control, not straight into the period.
				appointmentDateControl.changePeriodType(period, type);
			}
		});

		new MyLabel(grpPeriodProperties, Messages.getString("SITE"), SWT.NONE, toolkit); //$NON-NLS-1$
		cmbSitePeriod = new MyCombo<XSite>(grpPeriodProperties, SWT.READ_ONLY, toolkit);
		cmbSitePeriod.setLabelProvider(new ProviderAR<XSite, String>() {
			@Override
			public String get(final XSite site) {
				return site == null ? "" : site.getNameCommon(); //$NON-NLS-1$
			}
		});
		// Work sites are loaded once, at creation. setItemsWithNull also offers a null entry, and
		// choosing it stores a null site id in the period.
		cmbSitePeriod.setItemsWithNull(SitePlugin.getDefault().getWorkSites());
		cmbSitePeriod.getControl().addListener(SWT.Selection, e -> {
			final XAppointmentPeriod period = getCurrentPeriodIfEditable();
			if (period != null) {
				final XSite site = cmbSitePeriod.getSelection();
				period.setIdSite(site == null ? null : site.getId());
			}
		});

		chkIsClosedPeriod = new MyButton(grpPeriodProperties, Messages.getString("PERIODE_FERMEE"), SWT.CHECK, toolkit); //$NON-NLS-1$
		// Spans both grid columns.
		chkIsClosedPeriod.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		chkIsClosedPeriod.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				if (period != null) {
					// Each check box stores its state as a Boolean in the current period.
					period.setIsClosed(Boolean.valueOf(chkIsClosedPeriod.getSelection()));
				}
			}
		});
		chkIsSofyEnabled = new MyButton(grpPeriodProperties, Messages.getString("SOFY"), SWT.CHECK, toolkit); //$NON-NLS-1$
		chkIsSofyEnabled.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		chkIsSofyEnabled.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				if (period != null) {
					period.setIsSofyEnabled(Boolean.valueOf(chkIsSofyEnabled.getSelection()));
				}
			}
		});
		chkIsSofyTreatingRestricted = new MyButton(grpPeriodProperties,
				Messages.getString("SOFY") + " - " + Messages.getString("PROFESSIONNEL"), SWT.CHECK, toolkit); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		chkIsSofyTreatingRestricted.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		chkIsSofyTreatingRestricted.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final XAppointmentPeriod period = getCurrentPeriodIfEditable();
				if (period != null) {
					period.setIsSofyTreatingRestricted(Boolean.valueOf(chkIsSofyTreatingRestricted.getSelection()));
				}
			}
		});
	}

	private void createGroupDateTemplate() {
		grpDateTemplateProperties = new Group(horaireContainer, SWT.NONE);
		grpDateTemplateProperties.setText(Messages.getString("JOURNEE")); //$NON-NLS-1$
		toolkit.adapt(grpDateTemplateProperties);
		// FormLayout rather than a grid, because the subclass moves lblDateTemplateScale through
		// its FormData.
		grpDateTemplateProperties.setLayout(new FormLayout());

		lblDateTemplateName = new MyLabel(grpDateTemplateProperties, Messages.getString("NOM"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtDateTemplateName = new MyMaskedText(grpDateTemplateProperties, SWT.NONE, toolkit);
		txtDateTemplateName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentDateTemplate template = getCurrentDateTemplateIfEditable();
				if (template != null) {
					// Name edits are stored as the template's note.
					template.setNote(txtDateTemplateName.getText());
				}
			}
		});
		chkDateTemplateIsForCurrentUser = new MyButton(grpDateTemplateProperties, Messages.getString("PROFESSIONNEL"), //$NON-NLS-1$
				SWT.CHECK, toolkit);
		chkDateTemplateIsForCurrentUser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final XAppointmentDateTemplate template = getCurrentDateTemplateIfEditable();
				if (template != null) {
					// A checked box binds the template to the current professional's id; an
					// unchecked one stores null.
					template.setProfessionnal(chkDateTemplateIsForCurrentUser.getSelection() ? getCurrentProfessionalId() : null);
				}
			}
		});

		lblDateTemplateScale = new MyLabel(grpDateTemplateProperties, Messages.getString("ECHELLE_PAR_DEFAUT_DES_JOURNEES"), //$NON-NLS-1$
				SWT.NONE, toolkit);
		// Takes whole, non-negative numbers; getNumber still returns a Double, which is cut to int
		// below.
		txtDateTemplateScale = newWholeNumberText(grpDateTemplateProperties);
		txtDateTemplateScale.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentDateTemplate template = getCurrentDateTemplateIfEditable();
				final Double scale = txtDateTemplateScale.getNumber();
				// Scales of 0 or less and an empty field are ignored; a valid scale is applied
				// through the day control.
				if (template != null && scale != null && scale.intValue() > 0) {
					appointmentDateControl.changeDateTemplateScale(template, scale.intValue());
				}
			}
		});
		final MyLabel lblStart = new MyLabel(grpDateTemplateProperties, Messages.getString("HEURE_DEBUT"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtDateTemplateStartHour = newWholeNumberText(grpDateTemplateProperties);
		txtDateTemplateStartHour.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentDateTemplate template = getCurrentDateTemplateIfEditable();
				final Double hour = txtDateTemplateStartHour.getNumber();
				// Start hours 0 to 23 are accepted and 24 is refused. After the hour is stored,
				// every visual structure is rebuilt.
				if (template != null && hour != null && hour.intValue() >= 0 && hour.intValue() < 24) {
					template.setStartHour(Short.valueOf(hour.shortValue()));
					refreshVisualStructures();
				}
			}
		});
		final MyLabel lblEnd = new MyLabel(grpDateTemplateProperties, Messages.getString("HEURE_FIN"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtDateTemplateEndHour = newWholeNumberText(grpDateTemplateProperties);
		txtDateTemplateEndHour.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentDateTemplate template = getCurrentDateTemplateIfEditable();
				final Double hour = txtDateTemplateEndHour.getNumber();
				// End hours 1 to 24 are accepted, so 24 is valid here while 0 is refused; the
				// start and end hours are not compared with each other.
				if (template != null && hour != null && hour.intValue() > 0 && hour.intValue() <= 24) {
					template.setEndHour(Short.valueOf(hour.shortValue()));
					refreshVisualStructures();
				}
			}
		});

		// hideTxtDateTemplateName / showTxtDateTemplateName of the editor move lblDateTemplateScale,
		// so its layout data must be a FormData.
		final int labelWidth = 120;
		// Labels are 120 wide and fields 40, each field centred on its label. lblEnd is tied to
		// the group's bottom, which sets the group's height.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 5);
		data.width = labelWidth;
		lblDateTemplateName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(lblDateTemplateName.getControl(), 5);
		data.right = new FormAttachment(100, -5);
		txtDateTemplateName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(txtDateTemplateName.getControl(), 5);
		data.left = new FormAttachment(0, 5);
		chkDateTemplateIsForCurrentUser.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(chkDateTemplateIsForCurrentUser.getControl(), 5);
		data.left = new FormAttachment(0, 5);
		data.width = labelWidth;
		lblDateTemplateScale.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDateTemplateScale.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(lblDateTemplateScale.getControl(), 5);
		data.width = 40;
		txtDateTemplateScale.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDateTemplateScale.getControl(), 8);
		data.left = new FormAttachment(0, 5);
		data.width = labelWidth;
		lblStart.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblStart.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(lblStart.getControl(), 5);
		data.width = 40;
		txtDateTemplateStartHour.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblStart.getControl(), 8);
		data.left = new FormAttachment(0, 5);
		data.width = labelWidth;
		data.bottom = new FormAttachment(100, -5);
		lblEnd.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblEnd.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(lblEnd.getControl(), 5);
		data.width = 40;
		txtDateTemplateEndHour.setLayoutData(data);
	}

	private void createGroupWeekTemplate() {
		grpWeekTemplateProperties = new Group(horaireContainer, SWT.NONE);
		grpWeekTemplateProperties.setText(Messages.getString("SEMAINES")); //$NON-NLS-1$
		toolkit.adapt(grpWeekTemplateProperties);
		// Seven equal columns: the name spans five and the check box two, which fills row one; the
		// seven day controls then fill row two.
		grpWeekTemplateProperties.setLayout(new GridLayout(NB_DAYS, true));
		grpWeekTemplateProperties.setVisible(false);

		txtWeekTemplateName = new MyMaskedText(grpWeekTemplateProperties, SWT.NONE, toolkit);
		txtWeekTemplateName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, NB_DAYS - 2, 1));
		txtWeekTemplateName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				final XAppointmentWeekTemplate template = getCurrentWeekTemplateIfEditable();
				if (template != null) {
					template.setNote(txtWeekTemplateName.getText());
				}
			}
		});
		chkWeekTemplateIsForCurrentUser = new MyButton(grpWeekTemplateProperties, Messages.getString("PROFESSIONNEL"), //$NON-NLS-1$
				SWT.CHECK, toolkit);
		chkWeekTemplateIsForCurrentUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		chkWeekTemplateIsForCurrentUser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final XAppointmentWeekTemplate template = getCurrentWeekTemplateIfEditable();
				if (template != null) {
					template.setProfessionnal(chkWeekTemplateIsForCurrentUser.getSelection() ? getCurrentProfessionalId() : null);
				}
			}
		});

		appointmentWeekControls = new SmallAppointmentDateControl[NB_DAYS];
		for (int i = 0; i < NB_DAYS; i++) {
			// Each day control receives its day index and the controller as it is when the control
			// is built.
			final SmallAppointmentDateControl control = new SmallAppointmentDateControl(grpWeekTemplateProperties,
					SWT.NONE, i, getController());
			final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.heightHint = 120;
			control.setLayoutData(gridData);
			// A click on a day of the week template edits that day's template within the week.
			control.addSmallAppointmentDateListener(new SmallAppointmentDateControl.ISmallAppointmentDateListener() {
				@Override
				public void widgetSelected(final MouseEvent e) {
					// Without a current week template the click is ignored; otherwise the week
					// stays current and the clicked day's template becomes the one edited, with no
					// period.
					final XAppointmentWeekTemplate week = getController() == null ? null : getController().getCurrentWeekTemplate();
					if (!ignore && week != null) {
						setEditorStateTo_WEEK_TEMPLATE(week, control.getDateTemplate(), null);
					}
				}
			});
			appointmentWeekControls[i] = control;
		}
	}

	private void createCalendar(final Composite parent) {
		calendar = new AppointmentCalendar(parent, SWT.NONE);
		// The grid data takes the controller returned at this moment.
		final AppointmentCalendarGridData data = new AppointmentCalendarGridData(getController());
		calendar.setData(data);

		// One date picks the current date; in schedule mode several dates can be chosen for the
		// assign, close and delete actions of the context menu.
		calendar.getSelection().addListener(new SelectionListener() {
			@Override
			public void selectionChanged() {
				if (ignore || getController() == null || !getController().isUsable()) {
					return;
				}
				final List<LocalDate> dates = calendar.getSelection().toList();
				// An empty selection changes nothing.
				if (dates.isEmpty()) {
					return;
				}
				// Example: three dates selected in schedule mode become the controller's calendar
				// dates; in appointment mode, or with one date, only the first date becomes
				// current.
				if (getMode() == Mode.SCHEDULE && dates.size() > 1) {
					getController().setCurrentCalendarDates(dates);
				} else {
					setEditorStateTo_DATE(dates.get(0), true);
				}
			}
		});

		createCalendarMenu();
		createCalendarDropTarget();
	}

	/**
	 * Schedule actions on the dates chosen in the calendar.
	 */
	private void createCalendarMenu() {
		final MenuManager menuManager = new MenuManager();
		// The menu is emptied and rebuilt each time it opens, so its actions follow the current
		// mode, editor state and selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(final IMenuManager manager) {
				final AppointmentMainController controller = getController();
				// The menu stays empty in appointment mode or without a usable controller.
				if (getMode() != Mode.SCHEDULE || controller == null || !controller.isUsable()) {
					return;
				}
				// Copied, so the actions keep the dates that were selected when the menu opened.
				final List<LocalDate> dates = new ArrayList<LocalDate>(calendar.getSelection().toList());
				if (dates.isEmpty()) {
					return;
				}
				final XAppointmentDateTemplate dateTemplate = controller.getCurrentDateTemplate();
				// An assign action appears only while the matching template is being edited, and
				// it uses the first selected date.
				if (dateTemplate != null && editorState == EditorState.DATE_TEMPLATE) {
					manager.add(new Action(Messages.getString("JOURNEE") + " \u2192 " //$NON-NLS-1$ //$NON-NLS-2$
							+ LocalDateFormat.format(dates.get(0), FormatDateProvider.getFormatDate().toString())) {
						@Override
						public void run() {
							assignDay(dateTemplate, dates.get(0));
						}
					});
				}
				final XAppointmentWeekTemplate weekTemplate = controller.getCurrentWeekTemplate();
				if (weekTemplate != null && editorState == EditorState.WEEK_TEMPLATE) {
					manager.add(new Action(Messages.getString("SEMAINES") + " \u2192 " //$NON-NLS-1$ //$NON-NLS-2$
							+ LocalDateFormat.format(dates.get(0), FormatDateProvider.getFormatDate().toString())) {
						@Override
						public void run() {
							assignWeek(weekTemplate, dates.get(0));
						}
					});
				}
				// Example: with three dates selected, the NOUVEAU action creates a date for the
				// first one only, while FERMER and RETIRER act on all three.
				manager.add(new Action(Messages.getString("NOUVEAU")) { //$NON-NLS-1$
					@Override
					public void run() {
						createNewAppointmentDate(dates.get(0), controller.getCurrentProfessional());
					}
				});
				manager.add(new Action(Messages.getString("FERMER")) { //$NON-NLS-1$
					@Override
					public void run() {
						closeAppointmentDate(dates);
					}
				});
				manager.add(new Action(Messages.getString("RETIRER")) { //$NON-NLS-1$
					@Override
					public void run() {
						deleteAppointmentDate(dates);
					}
				});
			}
		});
		// The menu is attached to the calendar's canvas.
		calendar.getCanvas().setMenu(menuManager.createContextMenu(calendar.getCanvas()));
	}

	/**
	 * A day or week template dragged from the template lists is assigned to the date it is dropped
	 * on.
	 */
	private void createCalendarDropTarget() {
		// Accepts day and week templates, dropped as a move or a copy.
		final DropTarget target = new DropTarget(calendar.getCanvas(), DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		target.setTransfer(new Transfer[] { DayTransfert.getInstance(), WeekTransfert.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(final DropTargetEvent event) {
				if (getController() == null || !getController().isUsable() || event.data == null) {
					return;
				}
				// The event's coordinates are in display space and are turned into canvas
				// coordinates before the date under the pointer is looked up; a drop outside any
				// date is ignored.
				final Point point = calendar.getCanvas().toControl(event.x, event.y);
				final LocalDate date = calendar.getDateFromGCPoint(point);
				if (date == null) {
					return;
				}
				// The event's data type decides whether a day or a week template is assigned.
				// event.data is the string carried by the drag, and a null answer from pop is
				// skipped.
				if (DayTransfert.getInstance().isSupportedType(event.currentDataType)) {
					final XAppointmentDateTemplate template = DayTransfert.getInstance().pop((String) event.data);
					if (template != null) {
						assignDay(template, date);
					}
				} else if (WeekTransfert.getInstance().isSupportedType(event.currentDataType)) {
					final XAppointmentWeekTemplate week = WeekTransfert.getInstance().pop((String) event.data);
					if (week != null) {
						assignWeek(week, date);
					}
				}
			}
		});
	}

	private void createScheduleSection(final Composite parent) {
		scheduleSection = toolkit.createSection(parent, Section.TITLE_BAR);
		scheduleSection.setText(Messages.getString("LISTE_DES_MODELES")); //$NON-NLS-1$
		scheduleControl = new ScheduleControl(scheduleSection, SWT.NONE, toolkit) {

			@Override
			protected void dateTemplateChanged(final XAppointmentDateTemplate dateTemplate) {
				// Choosing a template in the lists makes it the edited one; a null choice is
				// ignored.
				if (!ignore && dateTemplate != null) {
					setEditorStateTo_DATE_TEMPLATE(dateTemplate, null);
				}
			}

			@Override
			protected void weekTemplateChanged(final XAppointmentWeekTemplate weekTemplate) {
				if (!ignore && weekTemplate != null) {
					setEditorStateTo_WEEK_TEMPLATE(weekTemplate, null, null);
				}
			}

			@Override
			protected XAppointmentWeekTemplate createNewAppointmentWeekTemplate() {
				// Creation and deletion of templates go straight to the controller.
				return getController().createNewAppointmentWeekTemplate();
			}

			@Override
			protected XAppointmentDateTemplate createNewAppointmentDateTemplate() {
				return getController().createNewAppointmentDateTemplate();
			}

			@Override
			protected EditableDataObjectList<XAppointmentDateTemplate> getLstTemplates() {
				// The lists are null while there is no usable controller.
				final AppointmentMainController controller = getController();
				return controller == null || !controller.isUsable() ? null : controller.getLstAppointmentDateTemplate();
			}

			@Override
			protected EditableDataObjectList<XAppointmentWeekTemplate> getLstWeekTemplates() {
				final AppointmentMainController controller = getController();
				return controller == null || !controller.isUsable() ? null : controller.getLstAppointmentWeekTemplate();
			}

			@Override
			protected void deleteDateTemplate(final XAppointmentDateTemplate template) {
				getController().deleteDateTemplate(template);
			}

			@Override
			protected void deleteWeekTemplate(final XAppointmentWeekTemplate template) {
				getController().deleteWeekTemplate(template);
			}
		};
		scheduleSection.setClient(scheduleControl);
	}

	// ----------------------------------------------------------------------------------------

	private void refreshVisualStructures() {
		// All seven structures are reset before the day control refreshes, so a change of template
		// hours shows in every day at once.
		for (final AppointmentVisualStructure vs : appointmentVisualStructures) {
			vs.forceReset();
		}
		appointmentDateControl.refresh();
	}

	/**
	 * Number field taking whole, positive numbers (hours and scales of a date template).
	 */
	private ComplexNumberText newWholeNumberText(final Composite parent) {
		final ComplexNumberText text = new ComplexNumberText(parent, SWT.NONE, toolkit);
		// A scale of 0 means no decimals, and negative input is refused.
		text.setScale(Integer.valueOf(0));
		text.setAllowNegative(false);
		return text;
	}

		private Integer getCurrentProfessionalId() {
		final XBaseProfessionnal prof = getController().getCurrentProfessional();
		// Null when no professional is current.
		return prof == null ? null : prof.getId();
	}

	/**
	 * The current period, or null when the change comes from the editor itself.
	 */
	private XAppointmentPeriod getCurrentPeriodIfEditable() {
		final AppointmentMainController controller = getController();
		// Guard shared by all property fields. It returns null while ignore is set, which keeps
		// programmatic fills by the subclass from writing back, and null without a usable
		// controller.
		if (ignore || controller == null || !controller.isUsable()) {
			return null;
		}
		return controller.getCurrentPeriod();
	}

	private XAppointmentDateTemplate getCurrentDateTemplateIfEditable() {
		final AppointmentMainController controller = getController();
		// Same guard, for the current date template.
		if (ignore || controller == null || !controller.isUsable()) {
			return null;
		}
		return controller.getCurrentDateTemplate();
	}

	private XAppointmentWeekTemplate getCurrentWeekTemplateIfEditable() {
		final AppointmentMainController controller = getController();
		// Same guard, for the current week template.
		if (ignore || controller == null || !controller.isUsable()) {
			return null;
		}
		return controller.getCurrentWeekTemplate();
	}

	/**
	 * Month calendar of the agenda: day cells show the booking statistics of each date.
	 */
	public static class AppointmentCalendar extends SuperCalendarGrid implements IAppointmentMode {

		/**
		 * The renderer also holds the mode, so getMode and setMode go through it.
		 */
		private final StatisticCellRenderer renderer = new StatisticCellRenderer();

		public AppointmentCalendar(final Composite parent, final int style) {
			super(parent, style);
			// The default renderer under the key "calendar" is unregistered before the statistics
			// renderer takes its place.
			getCellRendererFactory().unregisterCellRenderer("calendar"); //$NON-NLS-1$
			getCellRendererFactory().registerCellRenderer("calendar", renderer); //$NON-NLS-1$
		}

		@Override
		public Mode getMode() {
			return renderer.getMode();
		}

		@Override
		public void setMode(final Mode mode) {
			renderer.setMode(mode);
			// Redraws so the cells show the new mode at once.
			redraw();
		}
	}

	/**
	 * Feeds one visual structure: index 0..6 is a day of the current week (-1 for the day
	 * control's own structure, which the thermometers replace). Without a current date, or while
	 * a day or week template is edited, the current date template is shown.
	 */
	private final class MainContentProvider implements IAppointmentVisualStructureContentProvider,
			IAppointmentDateControlContentProvider {

		/**
		 * -1 for the day control, 0 to 6 for a day of the current week.
		 */
		private final int index;

		MainContentProvider(final int index) {
			this.index = index;
		}

		@Override
		public LocalDate getDate() {
			final AppointmentMainController controller = getController();
			if (controller == null || !controller.isUsable()) {
				return null;
			}
			final LocalDate current = controller.getCurrentCalendarDate();
			// Returns null during template editing, so the structures show the current date
			// template instead of a dated agenda.
			if (current == null || editorState == EditorState.DATE_TEMPLATE || editorState == EditorState.WEEK_TEMPLATE) {
				return null;
			}
			if (index < 0) {
				return current;
			}
			// Example: index 3 gives the first day of the current date's week plus 3 days,
			// whichever day of that week is current.
			return LocalDate.getFirstDayOfWeek(current).plusDay(index);
		}

		@Override
		public XAppointmentDate getAppointmentDate(final LocalDate date) {
			final AppointmentMainController controller = getController();
			// A null date gives null, as it does when getDate returns null during template
			// editing.
			if (date == null || controller == null || !controller.isUsable()) {
				return null;
			}
			return controller.getAppointmentDate(date);
		}

		@Override
		public IEditableDataObjectList<? extends IAppointment> getAppointments(final XAppointmentDate appointmentDate) {
			return getController().getAppointments(appointmentDate);
		}

		@Override
		public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(final XAppointmentDate appointmentDate) {
			return getController().getReservedAppointment(appointmentDate);
		}

		@Override
		public IVisualAppointment getAppointment(final IVisualAppointment visualAppointment) {
			return getController().getAppointment(visualAppointment);
		}

		@Override
		public XBaseAppointmentDate getBaseAppointmentDate(final LocalDate date) {
			return getController().getBaseAppointmentDate(date);
		}

		@Override
		public XAppointmentDateTemplate getAppointmentDateTemplate() {
			final AppointmentMainController controller = getController();
			if (controller == null || !controller.isUsable()) {
				return null;
			}
			return controller.getCurrentDateTemplate();
		}

		@Override
		public void setEndTime(final IVisualAppointment visualAppointment, final int minutes) {
			getController().setEndTime((IAppointment) visualAppointment, minutes);
		}

		@Override
		public void setTimes(final IVisualAppointment visualAppointment, final int start, final int end) {
			getController().setTimes((IAppointment) visualAppointment, start, end);
		}

		@Override
		public boolean canSeeAndModifyAppointment(final IVisualAppointment appointment) {
			// Anything that is not an IAppointment can neither be seen nor changed.
			return appointment instanceof IAppointment && getController().canSeeAndModifyAppointment((IAppointment) appointment);
		}

		@Override
		public XAppointmentPeriod createNewPeriod(final XAppointmentDateTemplate dateTemplate, final int startTime,
				final int endTime) {
			return getController().createNewPeriod(dateTemplate, startTime, endTime);
		}

		@Override
		public boolean canResize() {
			// This provider always allows resizing and moving.
			return true;
		}

		@Override
		public boolean canMove() {
			return true;
		}
	}

	/**
	 * Free appointment slot search: the quick search for the current professional and site, the
	 * detailed search, and the list of the slots found. Double-clicking a slot shows it in the
	 * agenda.
	 */
	public class SearchControl2 extends Composite {
		/**
		 * Each search has its own controller and control, and both feed the one result table.
		 */
		private final SimpleSearchController simpleController = new SimpleSearchController();
		private final ComplexSearchController complexController = new ComplexSearchController();
		private final Table tblResults;
		/**
		 * Starts as the quick search, then points to whichever search answered last.
		 */
		private ISearchController lastSearch = simpleController;

		/**
		 * Kept in fields so the very same listener objects can be removed when the control is
		 * disposed.
		 */
		private final IPropertyListener resultListener = newResultListener(complexController);
		private final IPropertyListener simpleResultListener = newResultListener(simpleController);

		private IPropertyListener newResultListener(final ISearchController source) {
			return new IPropertyListener() {
				@Override
				public void propertyChanged(final int propertyId) {
					// Only property id 10 refreshes the list. The update runs later on the UI
					// thread and tests disposal again there.
					if (propertyId == 10 && !isDisposed()) {
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (!SearchControl2.this.isDisposed()) {
									lastSearch = source;
									showResults();
								}
							}
						});
					}
				}
			};
		}

		public SearchControl2(final Composite parent, final int style, final FormToolkit toolkit) {
			super(parent, style);
			toolkit.adapt(this);
			setLayout(new FormLayout());

			final SimpleSearchControl simpleSearchControl = new SimpleSearchControl(this, SWT.NONE, toolkit);
			simpleSearchControl.setController(simpleController);
			final ComplexSearchControl complexSearchControl = new ComplexSearchControl(this, SWT.NONE, toolkit);
			complexSearchControl.setController(complexController);
			final MyLabel lblResults = new MyLabel(this, Messages.getString("RESULTATS"), SWT.NONE, toolkit); //$NON-NLS-1$
			tblResults = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
			toolkit.adapt(tblResults);

			// Registered here and removed in the dispose listener, so the controllers stop calling
			// into a disposed table.
			PropertyListenerManager.addListener(simpleController, simpleResultListener);
			PropertyListenerManager.addListener(complexController, resultListener);
			addDisposeListener(e -> {
				PropertyListenerManager.removeListener(simpleController, simpleResultListener);
				PropertyListenerManager.removeListener(complexController, resultListener);
			});

			// DefaultSelection comes from a double-click or Enter on a row; only a single selected
			// row holding an XSearchPeriodResult is opened.
			tblResults.addListener(SWT.DefaultSelection, e -> {
				final TableItem[] items = tblResults.getSelection();
				if (items.length == 1 && items[0].getData() instanceof XSearchPeriodResult) {
					showResult((XSearchPeriodResult) items[0].getData());
				}
			});

			// The quick search is at the top with the detailed search under it, then the label,
			// and the table fills the rest with 5-pixel margins.
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			simpleSearchControl.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(simpleSearchControl, 5);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			complexSearchControl.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(complexSearchControl, 5);
			data.left = new FormAttachment(0, 5);
			lblResults.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblResults.getControl(), 2);
			data.left = new FormAttachment(0, 5);
			data.right = new FormAttachment(100, -5);
			data.bottom = new FormAttachment(100, -5);
			tblResults.setLayoutData(data);
		}

		public SimpleSearchController getSimpleController() {
			return simpleController;
		}

		public ComplexSearchController getComplexController() {
			return complexController;
		}

		private void showResults() {
			// Both searches report here; the list shows the one that answered last.
			tblResults.removeAll();
			// The table is cleared and rebuilt from lastSearch's results, each row keeping its
			// result as data for showResult.
			for (final XSearchPeriodResult result : lastSearch.getResult()) {
				final TableItem item = new TableItem(tblResults, SWT.NONE);
				item.setData(result);
				item.setText(formatResult(result));
			}
		}

		private String formatResult(final XSearchPeriodResult result) {
			final StringBuilder text = new StringBuilder();
			// result.date counts days from 1970 and is shown in the user's date format, followed
			// by the start and end times converted with 'h'.
			text.append(LocalDateFormat.format(LocalDate.fromDayFrom1970(result.date),
					FormatDateProvider.getFormatDate().toString()));
			text.append(' ').append(DateUtil.convertTimeToString(Integer.valueOf(result.startTime), Character.valueOf('h')));
			text.append('-').append(DateUtil.convertTimeToString(Integer.valueOf(result.endTime), Character.valueOf('h')));
			final XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(Integer.valueOf(result.idProfessionnal));
			// The professional's name and the period type are added only when found, so an unknown
			// id leaves them out.
			if (prof != null) {
				text.append(' ').append(prof.getName());
			}
			final XAppointmentPeriodType type = AppointmentPlugin.getDefault().getPeriodType(Integer.valueOf(result.appPerType));
			if (type != null) {
				text.append(" (").append(type.getFrench()).append(')'); //$NON-NLS-1$
			}
			return text.toString();
		}

		private void showResult(final XSearchPeriodResult result) {
			final AppointmentMainController controller = getController();
			if (controller == null || !controller.isUsable()) {
				return;
			}
			final XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(Integer.valueOf(result.idProfessionnal));
			// Uses the result's professional when it is known and the current one otherwise; the
			// agenda moves to the result's date and start time.
			setEditorStateTo_DATE(prof == null ? controller.getCurrentProfessional() : prof,
					LocalDate.fromDayFrom1970(result.date), Integer.valueOf(result.startTime));
		}
	}
}
