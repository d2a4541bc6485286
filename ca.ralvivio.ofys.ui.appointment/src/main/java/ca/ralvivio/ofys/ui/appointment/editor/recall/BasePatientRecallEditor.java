/*
 * Builds a patient tab with three stacked sections: recalls, future appointments and past
 * appointments. Each section sits in a CallbackComposite, which builds its content on the first
 * response and only refreshes it on later ones. Every response goes through a
 * showPatientX(ReturnObject) method. That method drops the data unless the current patient's id
 * equals idPatientBeforeCall, copies the data into a shared list, then schedules the matching
 * abstract no-argument showPatientX on the display thread. Subclasses draw those lists, read the
 * show-deleted and show-canceled flags that the checkboxes set, and handle double-clicks on rows.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareHyperlink;
import ca.ralvivio.ofys.ui.controls.form.LabeledSeparator;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.intro.cache.CacheChecker;
import ca.ralvivio.ofys.ui.intro.cache.ICacheProvider;
import ca.ralvivio.ofys.ui.intro.cache.NotAvailableWayOfGettingCacheException;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public abstract class BasePatientRecallEditor extends BaseSubEditor {

	/**
	 * Filled only through createRecallSection, so it stays null until the recall CallbackComposite
	 * gets its first response.
	 */
	protected MyTable<XPatientRecall> tblRecalls;
	protected MyTable<IAppointment> tblFutureAppointments;
	protected MyTable<IAppointment> tblPastAppointments;
	protected Hyperlink linkNewRecall;
	/**
	 * Kept with its concrete PatientMultiEditor type so the link listener and showPatientRecalls
	 * can call getInitialPatient.
	 */
	private PatientMultiEditor parentEditor2;
	protected MyButton chkShowCanceledAndGivenPatientRecall;
	/**
	 * Outlives the checkbox: a section built later starts its checkbox from this flag, so the
	 * user's choice is kept.
	 */
	protected boolean showCanceledAndGivenPatientRecall = false;
	protected MyButton chkShowDeletedPastAppointment;
	protected boolean showDeletedPastAppointment = false;
	protected MyButton chkShowDeletedFuturAppointment;
	protected boolean showDeletedFuturAppointment = false;
	protected CallbackComposite recallComp;
	protected CallbackComposite pastAppointmentComp;
	protected CallbackComposite futurAppointmentComp;
	/**
	 * The three lists are replaced in place by the response handlers and read by the subclass
	 * drawing methods; keeping the same list objects means any reference a subclass holds stays
	 * valid.
	 */
	protected List<IAppointment> lstFutureAppointments = new ArrayList<>();
	protected List<IAppointment> lstPastAppointments = new ArrayList<>();
	protected List<XPatientRecall> lstRecalls = new ArrayList<>();
	/**
	 * Every response handler compares it with the current patient's id. While it is null no
	 * response is ever applied, because equals(null) on a non-null id is false.
	 */
	protected Integer idPatientBeforeCall;

	public BasePatientRecallEditor(final PatientMultiEditor parentEditor) {
		super(parentEditor);
		this.parentEditor2 = parentEditor;
	}

	@Override
	public void createMyControl(final Composite parent) {
		setPartName(Messages.getString("RAPPELSRENDEZVOUS"));
		LabeledSeparator recallSeparator = new LabeledSeparator(toolkit, parent, Messages.getString("RAPPELS"));
		linkNewRecall = new FontAwareHyperlink(recallSeparator, Messages.getString("CREER_UN_NOUVEAU_RAPPEL"),
				SWT.NONE, toolkit);
		// Starts disabled, so no new recall can be created from here until something enables the
		// link.
		linkNewRecall.setEnabled(false);
		FormData linkData = new FormData();
		linkData.top = new FormAttachment(0);
		// Places the link inside the separator, 10 pixels to the right of its label.
		linkData.left = new FormAttachment(recallSeparator.getLabel(), 10);
		linkNewRecall.setLayoutData(linkData);
		linkNewRecall.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The new recall is bound to the parent editor's initial patient before the recall
				// editor opens, so the recall editor gets a patient already set.
				XPatientRecall recall = new XPatientRecall();
				recall.setPatient(parentEditor2.getInitialPatient());
				BaseEditor.openEditorSafePlain(new EditorInput(recall), PatientRecallEditor2.class.getName());
			}
		});

		// createLoadedComposite must build the table before filling it, because the drawing that
		// showPatientRecalls schedules writes into tblRecalls; updateLoadedComposite only
		// refreshes the table that already exists.
		recallComp = new CallbackComposite(parent, SWT.NONE, toolkit) {
			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit,
					ReturnObject response) {
				FontAwareComposite c = createRecallSection(parent, toolkit);
				showPatientRecalls(response);
				return c;
			};

			@Override
			protected void updateLoadedComposite(ReturnObject response) {
				showPatientRecalls(response);
			}
		};
		// Zero margins keep each section's edges in line with the separators above it.
		recallComp.getStackLayout().marginHeight = 0;
		recallComp.getStackLayout().marginWidth = 0;
		pastAppointmentComp = new CallbackComposite(parent, SWT.NONE, toolkit) {
			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit,
					ReturnObject response) {
				FontAwareComposite c = createPastAppointmentSection(parent, toolkit);
				showPatientPastAppointments(response);
				return c;
			}

			@Override
			protected void updateLoadedComposite(ReturnObject response) {
				showPatientPastAppointments(response);
			}
		};
		pastAppointmentComp.getStackLayout().marginHeight = 0;
		pastAppointmentComp.getStackLayout().marginWidth = 0;
		futurAppointmentComp = new CallbackComposite(parent, SWT.NONE, toolkit) {
			@Override
			protected FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit,
					ReturnObject response) {
				FontAwareComposite c = createFuturAppointmentSection(parent, toolkit);
				showPatientFuturAppointments(response);
				return c;
			}

			@Override
			protected void updateLoadedComposite(ReturnObject response) {
				showPatientFuturAppointments(response);
			}
		};
		futurAppointmentComp.getStackLayout().marginHeight = 0;
		futurAppointmentComp.getStackLayout().marginWidth = 0;

		// The separators are created after the sections, but their place on screen comes only from
		// the FormData attachments below, not from the order they were created.
		LabeledSeparator pastAppointmentsSeparator = new LabeledSeparator(toolkit, parent, Messages.getString("RENDEZVOUS_PASSES"));
		LabeledSeparator futurAppointmentsSeparator = new LabeledSeparator(toolkit, parent, Messages.getString("RENDEZVOUS_FUTURS"));

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		recallSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(recallSeparator);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// The bottom edges at 25, 50 and 100 percent split the height: recalls get roughly the top
		// quarter, future appointments run down to the middle, and past appointments fill the
		// rest. In a 400-pixel area the recall table ends near 100 pixels, minus margins.
		data.bottom = new FormAttachment(25);
		recallComp.setLayoutData(data);

		data = new FormData();
		// Future appointments are placed before past ones, so the on-screen order differs from the
		// order the sections were created in.
		data.top = new FormAttachment(recallComp);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		futurAppointmentsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(futurAppointmentsSeparator);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(50);
		futurAppointmentComp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(futurAppointmentComp);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		pastAppointmentsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(pastAppointmentsSeparator);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		pastAppointmentComp.setLayoutData(data);

		toolkit.adapt(parent);
	}

	protected void showPatientFuturAppointments(final ReturnObject response) {
		final XPatient patient = getPatient();
		// A null response, or a response holding null, becomes an empty list. Once it gets past
		// the patient check, such a response clears the table rather than leaving old rows.
		final Collection<IAppointment> list = (Collection<IAppointment>) ((response == null || response.getObj() == null) ? Collections
				.emptyList() : response.getObj());
		// Drops the response when there is no patient with an id, or when its id differs from
		// idPatientBeforeCall. For example, a current id of 15 against an idPatientBeforeCall of
		// 12 returns here, and the list keeps its old content.
		if (patient == null || patient.getId() == null || !patient.getId().equals(idPatientBeforeCall)) {
			return;
		}
		// Replacing the contents with clear and addAll keeps the same list object, so references
		// held by subclasses see the new data.
		lstFutureAppointments.clear();
		lstFutureAppointments.addAll(list);
		// The list is already updated when the deferred run starts, so the subclass draws from the
		// fresh data on the display thread.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				showPatientFuturAppointments();

			}
		});
	}

	protected void showPatientPastAppointments(final ReturnObject response) {
		XPatient patient = getPatient();
		// The payload is cast as a List of XAppointment and copied into the IAppointment list. The
		// same null-to-empty and patient-id rules apply here as for future appointments.
		final List<XAppointment> list = response == null || response.getObj() == null ? new ArrayList<XAppointment>(
				0) : (List<XAppointment>) response.getObj();

		if (patient == null || patient.getId() == null || !patient.getId().equals(idPatientBeforeCall)) {
			return;
		}
		lstPastAppointments.clear();
		lstPastAppointments.addAll(list);

		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				showPatientPastAppointments();
			}
		});
	}

	protected void showPatientRecalls(final ReturnObject response) {
		final XPatient patient = getPatient();
		final Collection<XPatientRecall> list = (Collection<XPatientRecall>) ((response == null || response.getObj() == null) ? Collections
				.emptyList() : response.getObj());

		if (patient == null || patient.getId() == null || !patient.getId().equals(idPatientBeforeCall)) {
			return;
		}
		lstRecalls.clear();
		// Each received recall's patient field is overwritten with the parent editor's initial
		// patient object, so the rows and any editor opened from them share that one instance.
		XPatient initialPatient = parentEditor2.getInitialPatient();
		for (XPatientRecall recall : list) {
			recall.patient = initialPatient;
		}
		lstRecalls.addAll(list);
		// Sorted by the natural order of XPatientRecall after the copy, so the subclass always
		// gets an ordered list.
		Collections.sort(lstRecalls);
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				showPatientRecalls();
			}
		});
	}

	/**
	 * Runs from the deferred runnable after new data arrives, and directly from the checkbox
	 * listener when the filter changes; both paths draw from lstRecalls.
	 */
	protected abstract void showPatientRecalls();

	protected abstract void showPatientPastAppointments();

	protected abstract void showPatientFuturAppointments();

	protected FontAwareComposite createFuturAppointmentSection(Composite parent, final FormToolkit toolkit) {
		FontAwareComposite c = new FontAwareComposite(parent, SWT.NONE);
		// The parameter is rebound to the new composite, so the checkbox, the table and the layout
		// all go inside it, and the composite is what gets returned.
		parent = c;

		// The button is built with the editor's own toolkit field, while the toolkit passed in is
		// used only to adapt the composite.
		chkShowDeletedFuturAppointment = new MyButton(parent,
				Messages.getString("AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES"), SWT.CHECK, this.toolkit);
		chkShowDeletedFuturAppointment.setSelection(showDeletedFuturAppointment);
		chkShowDeletedFuturAppointment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is stored before the redraw, so the subclass reads the new value when
				// it filters.
				showDeletedFuturAppointment = chkShowDeletedFuturAppointment.getSelection();
				showPatientFuturAppointments();
			}
		});
		tblFutureAppointments = new MyTable<IAppointment>(parent, SWT.BORDER | SWT.FULL_SELECTION);
		tblFutureAppointments.getControl().setHeaderVisible(true);
		addAppointmentLabelProvider(tblFutureAppointments);
		tblFutureAppointments.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Hands whatever the table reports as its selection to the subclass hook; the
				// table itself does no handling.
				appointmentDoubleClicked(tblFutureAppointments.getSelection3());
			}
		});
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 5;
		parent.setLayout(layout);
		toolkit.adapt(parent);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		chkShowDeletedFuturAppointment.setLayoutData(data);

		data = new FormData();
		// The table hangs below the checkbox and stretches to the bottom and both sides, taking
		// all remaining space.
		data.top = new FormAttachment(chkShowDeletedFuturAppointment.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		tblFutureAppointments.setLayoutData(data);
		return (FontAwareComposite) parent;

	}

	protected FontAwareComposite createPastAppointmentSection(final Composite parent, final FormToolkit toolkit) {
		FontAwareComposite c = new FontAwareComposite(parent, SWT.NONE);
		Composite c2 = c;
		// The table is created before the checkbox here, but the attachments below still put the
		// checkbox on top.
		tblPastAppointments = new MyTable<IAppointment>(c2, SWT.BORDER | SWT.FULL_SELECTION);
		tblPastAppointments.getControl().setHeaderVisible(true);
		addAppointmentLabelProvider(tblPastAppointments);
		tblPastAppointments.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				appointmentDoubleClicked(tblPastAppointments.getSelection3());
			}
		});
		chkShowDeletedPastAppointment = new MyButton(c2,
				Messages.getString("AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES"), SWT.CHECK, this.toolkit);
		chkShowDeletedPastAppointment.setSelection(showDeletedPastAppointment);
		chkShowDeletedPastAppointment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDeletedPastAppointment = chkShowDeletedPastAppointment.getSelection();
				showPatientPastAppointments();
			}
		});

		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 5;
		c2.setLayout(layout);
		toolkit.adapt(c2);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		chkShowDeletedPastAppointment.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkShowDeletedPastAppointment.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		tblPastAppointments.setLayoutData(data);
		return (FontAwareComposite) c2;
	}

	protected FontAwareComposite createRecallSection(final Composite parent, final FormToolkit toolkit) {
		FontAwareComposite c = new FontAwareComposite(parent, SWT.NONE);
		Composite c2 = c;
		chkShowCanceledAndGivenPatientRecall = new MyButton(c2,
				Messages.getString("AFFICHER_LES_RAPPELS_ANNULE_ET_RENDEZ_VOUS_DONNE"), SWT.CHECK, this.toolkit);
		chkShowCanceledAndGivenPatientRecall.setSelection(showCanceledAndGivenPatientRecall);
		chkShowCanceledAndGivenPatientRecall.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				showCanceledAndGivenPatientRecall = chkShowCanceledAndGivenPatientRecall.getSelection();
				showPatientRecalls();
			}
		});
		tblRecalls = new MyTable<XPatientRecall>(c2, SWT.BORDER | SWT.FULL_SELECTION);
		tblRecalls.getControl().setHeaderVisible(true);

		tblRecalls.addColumn(150, Messages.getString("MEDECIN"), SWT.LEFT, new ProviderAR<XPatientRecall, String>() {
			@Override
			public String get(XPatientRecall recall) {
				// The professional is looked up by id through PersonUiPlugin; an id it does not
				// know gives an empty cell.
				XBaseProfessionnal professionnal = PersonUiPlugin.getDefault()
						.getBaseProfessionnal(recall.getProfessionnal());
				return professionnal == null ? "" : professionnal.getName();
			}
		});
		tblRecalls.addColumn(100, Messages.getString("PRIORITE"), SWT.LEFT,
				new ProviderAR<XPatientRecall, String>() {
					@Override
					public String get(XPatientRecall recall) {
						return recall.getPriority() == null ? "" : recall.getPriority().toString();
					}
				});

		tblRecalls.addColumn(100, Messages.getString("DATE"), SWT.LEFT, new ProviderAR<XPatientRecall, String>() {
			@Override
			public String get(XPatientRecall recall) {
				// Formatted with the date pattern from the user's preferences, so the column
				// follows that setting.
				return LocalDateFormat.nullSafeFormat(recall.getDateRecall(), FormatDateProvider.getFormatDate()
						.toString());
			}
		});
		tblRecalls.addColumn(100, Messages.getString("PREF_HEURE"), SWT.LEFT, new ProviderAR<XPatientRecall, String>() {
			@Override
			public String get(XPatientRecall recall) {
				return recall.getPreferredTime() == null ? "" : recall.getPreferredTime().toString();
			}
		});
		tblRecalls.addColumn(140, Messages.getString("ETAT"), SWT.LEFT, new ProviderAR<XPatientRecall, String>() {
			@Override
			public String get(XPatientRecall recall) {
				return recall.getStatus() == null ? "" : recall.getStatus().toString();
			}
		});
		tblRecalls.addColumn(300, Messages.getString("NOTE"), SWT.LEFT, new ProviderAR<XPatientRecall, String>() {
			@Override
			public String get(XPatientRecall recall) {
				return recall.getReason() == null ? "" : recall.getReason();
			}
		});
		tblRecalls.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				recallDoubleClicked(tblRecalls.getSelection3());
			}
		});

		// Must run after tblRecalls is built, since the menu attaches to the table's control.
		setTblMenu();

		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 5;
		c2.setLayout(layout);
		toolkit.adapt(c2);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		chkShowCanceledAndGivenPatientRecall.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkShowCanceledAndGivenPatientRecall.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		tblRecalls.setLayoutData(data);
		return (FontAwareComposite) c2;
	}

	private void setTblMenu() {
		Menu menu = new Menu(tblRecalls.getControl());
		tblRecalls.getControl().setMenu(menu);
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("ASSIGNER_LE_RAPPEL_RDV"));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the row under the cursor selection in the plugin, so other code can reach
				// it through AppointmentPlugin.
				AppointmentPlugin.getDefault().setPatientRecallTemp(tblRecalls.getSelection3());
			}
		});
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				XPatientRecall recall = tblRecalls.getSelection3();
				// Checked each time the menu opens. The item is enabled only for a selected recall
				// whose status is not APPOINTMENT_GIVEN; equals is called on the constant, so a
				// recall with a null status still enables it.
				item.setEnabled(recall != null && !XStatus.APPOINTMENT_GIVEN.equals(recall.getStatus()));
			}
		});

	}

	private void addAppointmentLabelProvider(MyTable<IAppointment> table) {
		table.addColumn(150, Messages.getString("DATE"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
                    @Override
                    public String get(IAppointment appointment) {
                        return XAppointmentFormatter.formatDatetime(appointment);
                    }
                });

		table.addColumn(150, Messages.getString("PROFESSIONNELS"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
                    @Override
                    public String get(IAppointment appointment) {
                        // Names are joined with a comma and space, trimmed, and duplicates
                        // dropped. Ids that resolve to no professional are skipped: for ids [3, 7,
                        // 3] where only 3 is known, the cell shows that one name once.
                        JoinList list = new JoinList(", ");
                        list.setNoDuplicate(true);
                        list.setTrim(true);
                        for (Integer idProf : appointment.getIdProfessionals()) {
                            XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(idProf);
                            if (prof != null) {
                                list.add(prof.getName());
                            }
                        }
                        return list.toString();
                    }
                });
		
		// The first STATUT column shows the patient status and the second shows the appointment
		// status; both show blank when the value is null.
		table.addColumn(100, Messages.getString("STATUT"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
                    @Override
                    public String get(IAppointment appointment) {
                        return StringUtils.defaultString2(appointment.getPatientStatus(), "");
                    }
                });

		table.addColumn(100, Messages.getString("STATUT"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
					@Override
						public String get(IAppointment appointment) {
						return StringUtils.defaultString2(appointment.getStatus(), "");
					}
        });
		
		table.addColumn(200, Messages.getString("NOTE"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
					@Override
					public String get(IAppointment appointment) {
						// A null note becomes empty, then is shortened to about 50 characters at a
						// word boundary so long notes don't widen the row.
						String s = StringUtils.defaultString(appointment.getNote(), "");
						return StringUtils.abbreviateToWord(s, 50);
					}
				});
		
		table.addColumn(100, Messages.getString("TYPE"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
					@Override
					public String get(IAppointment appointment) {
						String type = "";
						// The type code comes from the appointment-type cache. A missing type id,
						// a missing provider, an unknown type or a cache exception all leave the
						// cell empty.
						if (appointment != null && appointment.getTypeAppointment() != null) {
							ICacheProvider<XAppointmentType> provider =  CacheChecker.getInstance().getCacheProvider(XAppointmentType.class);
							if(provider != null){
								try {
									XAppointmentType at = provider.getById(appointment.getTypeAppointment());
									if(at != null){
										type = at.getCode();
									}
								} catch (NotAvailableWayOfGettingCacheException e) {
									// cache unavailable: the type stays empty
								}
							}
						}
						return type;
					}
				});
		
		table.addColumn(150, Messages.getString("SITE"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
                    @Override
                    public String get(IAppointment appointment) {
                        // The site is looked up by id through SitePlugin; an unknown site gives an
                        // empty cell.
                        XSite site = SitePlugin.getDefault().getSite(appointment.getSite());
                        return site == null ? "" : site.getNameCommon();
                    }
                });

		table.addColumn(100, Messages.getString("EST_SUPPRIME?"), SWT.LEFT,
				new ProviderAR<IAppointment, String>() {
                    @Override
                    public String get(IAppointment appointment) {
                        // Only an explicit TRUE shows the yes text; both null and false show
                        // blank.
                        return Boolean.TRUE.equals(appointment.getIsDeleted()) ? Messages.getString("OUI") : "";
                    }
                });
	}

	protected XPatient getPatient() {
		// Assumes the editor input is an EditorInput of XPatient; the unchecked cast fails only
		// when the element is used as an XPatient.
		return ((EditorInput<XPatient>) getEditorInput()).getCompleteDataObject();
	}

	/**
	 * Called with the table's reported selection when a future or past appointment row is
	 * double-clicked.
	 */
	protected abstract void appointmentDoubleClicked(IAppointment appointment);

	/**
	 * Called with the table's reported selection when a recall row is double-clicked.
	 */
	protected abstract void recallDoubleClicked(XPatientRecall recall);
}
