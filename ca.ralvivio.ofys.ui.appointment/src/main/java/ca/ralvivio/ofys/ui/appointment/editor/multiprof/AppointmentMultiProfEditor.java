/*
 * Shows an Eclipse editor with one appointment column per professional, placed beside a shared
 * time column, all for the single date held in a MultiProfInput. The workbench calls init before
 * createPartControl; createPartControl builds the toolbar, the time column and the centre area,
 * then calls refresh, which disposes every column and rebuilds one for each professional in the
 * input, in input order. All columns share one scale manager, one time manager and the ignore
 * flag, which together keep zoom, vertical scrolling and appointment selection in step across
 * columns. Saving, the dirty state, the selection and printing each gather their result by walking
 * the columns.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentDatePrintDialog;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentSelection;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareHyperlink;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.popup.CheckListPopupFeature;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;
import org.mb.listeners.GenListenerManager;

/**
 * Editor showing the appointments of several professionals side by side.
 */
public class AppointmentMultiProfEditor extends EditorPart implements ISelectionProvider, IPatientRelated, IPrintable, IRefreshFont
{
	private final static String PREFERENCES = Messages.getString("PREFERENCES"); //$NON-NLS-1$
	private final static String PROFESSIONNELS_AVEC_HORAIRE = Messages.getString("AppointmentMultiProfEditor.PROFESSIONNELS_AVEC_HORAIRE"); //$NON-NLS-1$
	private final static String PROFESSIONNELS_AVEC_HORAIRE_TOOLTIP = Messages.getString("AppointmentMultiProfEditor.PROFESSIONNELS_AVEC_HORAIRE_TOOLTIP"); //$NON-NLS-1$
	private final static String PROFESSIONNELS = Messages.getString("AppointmentMultiProfEditor.PROFESSIONNELS"); //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(AppointmentMultiProfEditor.class.getName());
	public static final String KEYBINDING_CONTEXT_ID = "ca.ralvivio.ofys.ui.appointment.AppointmentMultiProfEditor.keybinding.context"; //$NON-NLS-1$
	
	/**
	 * Holds the workbench selection listeners; getProxy sends one event to every registered
	 * listener.
	 */
	private GenListenerManager<ISelectionChangedListener> managers = new GenListenerManager<ISelectionChangedListener>(ISelectionChangedListener.class);
	/**
	 * True from init until the end of createPartControl, so setInput does not call refresh while
	 * lblDate and the composites are still null.
	 */
	private boolean initializing;
	private FormToolkit toolkit;
	private FontAwareComposite toolbarComp;
	private FontAwareComposite centerComp;
	private MyButton btnPreferences;
	private MyButton btnProfessionnals;
	private MyButton btnProfessionnalsWithSchedule;
	private FontAwareHyperlink lblDate;
	private TimeControl timeControl;
	/**
	 * A LinkedHashMap, so columns are visited in the order they were added, which is also their
	 * left-to-right order under the horizontal FillLayout.
	 */
	private Map<XBaseProfessionnal, ProfControl> profControls;
	private Map<XBaseProfessionnal, AppointmentControllerAdapter> controllerListeners;
	/**
	 * One scale manager and one time manager are shared by the time column and every professional
	 * column so all use the same vertical scale; setDate clears their caches.
	 */
	private AppointmentVisualStructureScaleManagerMultiProf scaleManager = new AppointmentVisualStructureScaleManagerMultiProf();
	private AppointmentVisualStructureTimeManagerMultiProf timeManager = new AppointmentVisualStructureTimeManagerMultiProf();
	/**
	 * Re-entrancy guard: it is set while a handler pushes a scroll position or a cleared selection
	 * into other columns, so the events those pushes raise return early instead of looping.
	 */
	private boolean ignore;
	

	public AppointmentMultiProfEditor()
	{
		this.profControls = new LinkedHashMap<XBaseProfessionnal, ProfControl>();
		this.controllerListeners = new LinkedHashMap<XBaseProfessionnal, AppointmentControllerAdapter>();
	}

	@Override
	public void createPartControl(Composite parent)
	{
		this.toolkit = UI.createToolKit(parent);
		this.toolkit.adapt(parent);

		this.toolbarComp = new FontAwareComposite(parent, SWT.NONE);
		this.toolkit.adapt(this.toolbarComp);
		Label toolbarSeparator = this.toolkit.createSeparator(parent, SWT.HORIZONTAL);

		this.centerComp = new FontAwareComposite(parent, SWT.NONE);
		this.toolkit.adapt(this.centerComp);
		
		// Zoom requests from the time column go through the editor's zoom, so one zoom gesture
		// reaches every column.
		this.timeControl = new TimeControl(parent, SWT.NONE, this.toolkit, this.scaleManager, this.timeManager)
		{
			@Override
			protected void zoomOverride(int count)
			{
				AppointmentMultiProfEditor.this.zoom(count);
			}
		};
		// The time column's scroll bar is synchronised here; each professional column registers
		// its own in newProfControl.
		this.addScrollBarSynchronizer(this.timeControl, this.timeControl.getDateControl().getScroll());
		
		// The toolbar spans the top, the time column is pinned left below it, and the centre area
		// fills the rest to the right of the time column.
		FormLayout layout = new FormLayout();
		parent.setLayout(layout);
		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.toolbarComp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.toolbarComp);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		toolbarSeparator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.toolbarComp);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		this.timeControl.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.toolbarComp);
		data.left = new FormAttachment(this.timeControl);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.centerComp.setLayoutData(data);
		
		this.btnProfessionnals = new MyButton(this.toolbarComp, PROFESSIONNELS, SWT.PUSH, this.toolkit);
		
		final List<XSite> workSites = SitePlugin.getDefault().getWorkSites(); 
		
		// Checklist popup over (professional, site) pairs. Ticking a row only edits the input's
		// professional list; the columns are rebuilt when Activate is pressed.
		final CheckListPopupFeature<IPair<XBaseProfessionnal, XSite>> feature = new CheckListPopupFeature<IPair<XBaseProfessionnal, XSite>>(this.btnProfessionnals.getControl())
		{
			private MyButton btnActiver;

			@Override
			protected Shell createPopupControlOverride(Shell parent)
			{
				Shell shell = super.createPopupControlOverride(parent);
				
				setPopupSizeY(350);
				this.btnActiver = new MyButton(shell, SWT.PUSH);
				this.btnActiver.setText(Messages.getString("ACTIVATE")); //$NON-NLS-1$
				FormData data = new FormData();
				data.left = new FormAttachment(0);
				data.right = new FormAttachment(100);
				data.bottom = new FormAttachment(100);
				this.btnActiver.setLayoutData(data);
				
				data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(0);
				data.right = new FormAttachment(100);
				data.bottom = new FormAttachment(this.btnActiver.getControl(), 0, SWT.TOP);
				this.getList().setLayoutData(data);
				
				this.btnActiver.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// The popup is hidden first, then every column is rebuilt from the input
						// list, as refresh does but without resetting the date label.
						hidePopupWindow();
						
						AppointmentMultiProfEditor.this.disposeAllProfControls();
						
						List<XBaseProfessionnal> profs = AppointmentMultiProfEditor.this.getInput().getProfessionnals();
						for (XBaseProfessionnal prof : profs)
							AppointmentMultiProfEditor.this.newProfControl(prof);
					}
				});
				return shell;
			}
			
			@Override
			protected String getTextForItem(IPair<XBaseProfessionnal, XSite> e)
			{
				String text;
				// With more than one work site the site name is put in front, giving "SiteName -
				// ProfName"; a pair without a site, or a single work site, shows only the
				// professional's name.
				if (workSites.size()>1)
				{
					if (e.getSecond() == null)
						text = e.getFirst().getName();
					else
						text = e.getSecond().getNameCommon() + " - " + e.getFirst().getName();  //$NON-NLS-1$
				}
				else
				{
					text = e.getFirst().getName();
				}
				return text;
			}
			
			@Override
			protected List<IPair<XBaseProfessionnal, XSite>> getItems()
			{
				// Rebuilt on each call from the plugin's professionals; sorted by site then
				// professional when there are several work sites, otherwise by professional only.
				List<IPair<XBaseProfessionnal, XSite>> items = ProfessionalBySiteCombo.toProfessionnalBySiteList(AppointmentPlugin.getDefault().getProfessionnals()); 
				
				
				if (workSites.size()>1)
				{
					ProfessionalBySiteCombo.sortBySiteAndProf(items);
				}
				else
				{
					ProfessionalBySiteCombo.sortByProf(items);
				}
				return items;
			}
			
			@Override
			protected boolean getChecked(IPair<XBaseProfessionnal, XSite> e)
			{
				// The checked state is looked up by professional alone, so a professional listed
				// under two sites shows as checked on both rows.
				return AppointmentMultiProfEditor.this.getInput().hasProf(e.getFirst());
			}
			
			@Override
			public void checked(IPair<XBaseProfessionnal, XSite> e, boolean checked)
			{
				if (checked)
					AppointmentMultiProfEditor.this.getInput().addProf(e.getFirst());
				else
					AppointmentMultiProfEditor.this.getInput().removeProf(e.getFirst());
			}
		};
		this.btnProfessionnals.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				feature.openPopupWindow();
			}
			
		});
		
		this.btnProfessionnalsWithSchedule = new MyButton(this.toolbarComp, PROFESSIONNELS_AVEC_HORAIRE, SWT.PUSH, this.toolkit);
		this.btnProfessionnalsWithSchedule.setToolTipText(PROFESSIONNELS_AVEC_HORAIRE_TOOLTIP);
		this.btnProfessionnalsWithSchedule.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The context site id is captured in a final local so the asynchronous callback
				// can read it.
				XSite site = SitePlugin.getDefault().getContextSite();
				final Integer contextSiteId;
				if (site != null)
					contextSiteId = site.getId();
				else
					contextSiteId = null;
				
				JobCallback callback = null;
				try
				{
					callback =
							new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) //$NON-NLS-1$
					{
						@Override
						public void responseReceived(ReturnObject response)
						{
							// The response comes off the UI thread, so the popup state is updated
							// inside syncExec.
							Display.getDefault().syncExec(new Runnable()
							{
								public void run()
								{
									@SuppressWarnings("unchecked")
									List<Integer> lst = (List<Integer>) response.getObj();
									List<XBaseProfessionnal> lstAllProfs = AppointmentPlugin.getDefault().getProfessionnals();
									List<IPair<XBaseProfessionnal, XSite>> items = ProfessionalBySiteCombo.toProfessionnalBySiteList(lstAllProfs);
									ProfessionalBySiteCombo.sort(items);
									// Only the professionals of the context site that have a schedule stay checked
									for (IPair<XBaseProfessionnal, XSite> xx : items)
									{
										// With no context site, nothing is changed. With context
										// site 3, a pair at site 3 whose id is in the list is
										// checked, one at site 3 not in it is unchecked, and a
										// pair at site 5 or with no site is unchecked.
										if (contextSiteId != null)
										{
											if (xx.getSecond() == null || !contextSiteId.equals(xx.getSecond().getId()))
											{
												feature.checked(xx, false);
												continue;
											}
											
											if (lst.contains(xx.getFirst().getId()))
												feature.checked(xx, true);
											else
												feature.checked(xx, false);
										}
									}
									// Firing Selection on the professionals button opens the
									// checklist popup, so the user sees the result and presses
									// Activate to apply it.
									AppointmentMultiProfEditor.this.btnProfessionnals.notifyListeners(SWT.Selection, new Event());
								}
							});
						}
						
					};
					
					// The request sends this editor's hash code, the session and the currently
					// shown date.
					AppointmentAccessorClient.getInstance().getProfessionalsWithSchedule(hashCode(), Application.get().getGlobalInstances().getSession(), getDate(), callback);
				}
				catch (Exception e1)
				{
					logger.log(Level.SEVERE, "Erreur", e1); //$NON-NLS-1$
				}
				finally
				{
					if (callback != null)
						callback.kill();
				}
			}
		});
		
		
		this.btnPreferences = new MyButton(this.toolbarComp, null, SWT.PUSH, this.toolkit);
		// The heart icon is scaled to 14 by 14 pixels to fit the toolbar button.
		this.btnPreferences.setImage(ResourceGetter.getScaledImageFixed(ResourceGetter.getImage("images/Heart-icon16.png"), 14, 14));
		this.btnPreferences.setToolTipText(PREFERENCES);
		this.btnPreferences.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				new AppointmentMultiProfPreferencesDialog(getSite().getShell());
			}
		});
		
		// Starts empty; refresh and setDate write the formatted date into it.
		this.lblDate = new FontAwareHyperlink(this.toolbarComp, "", SWT.CENTER, this.toolkit); //$NON-NLS-1$
		this.lblDate.setFont(2, 1);
		this.lblDate.setUnderlined(false);
		this.lblDate.addHyperlinkListener(new HyperlinkAdapter()
		{
			@Override
			public void linkActivated(HyperlinkEvent e)
			{
				try
				{
					// Clicking the date runs the go-to-date command; any exception it throws is
					// dropped.
					UI.genericExecuteCommand(AppointmentPlugin.getDefault(), "ca.ralvivio.ofys.ui.appointment.multiprof.gotodate"); //$NON-NLS-1$
				}
				catch (Exception e1)
				{
				}
			}
		});
		
		// French help text listing the shortcuts: Ctrl with left or right arrow for the previous
		// or next day, Ctrl with up or down arrow for the previous or next week, and Ctrl+T for a
		// typed date.
		String help = "Voici les commandes clavier pour changer rapidement la date en cours. \n\n\n Ctrl + \u2190    Hier\n\n Ctrl + \u2192    Demain\n\n Ctrl + \u2191    Semaine pass\u00e9e\n\n Ctrl + \u2193    Semaine prochaine\n\n Ctrl + T      Ouvre un dialogue pour saisir une date texte";
		
		ControlDecorator.decorateWithHelp(this.lblDate, ControlDecorator.newInfoMessageRunnable(this.lblDate, help), 3, SWT.LEFT | SWT.CENTER);
		
		// Toolbar order: the schedule button at the left, the professionals button 5 pixels to its
		// right, preferences pinned right, and a 350-pixel date label ending 20 pixels left of
		// preferences, centred vertically on the professionals button.
		layout = new FormLayout();
		layout.spacing = 10;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		this.toolbarComp.setLayout(layout);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.btnProfessionnalsWithSchedule.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.btnProfessionnalsWithSchedule.getControl(), 5);
		this.btnProfessionnals.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.btnProfessionnals.getControl(), 0, SWT.CENTER);
		data.right = new FormAttachment(this.btnPreferences, -20);
		data.width = 350;
		this.lblDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.btnPreferences.setLayoutData(data);
		
		// The horizontal FillLayout gives every professional column the same width.
		this.centerComp.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		// Builds the first columns; initializing is cleared only afterwards, so later setInput
		// calls refresh by themselves.
		this.refresh();
		this.initializing = false;
		
		this.getSite().setSelectionProvider(this);
		ResourceGetter.addListener(this);
		/*
		 * Global key binding
		 */
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext(KEYBINDING_CONTEXT_ID);
	}
	
	/**
	 * Applies the same zoom count to the time column and to each professional column; both
	 * zoomOverride implementations route here.
	 */
	protected void zoom(int count)
	{
		this.timeControl.zoom(count);
		
		for (ProfControl profControl : this.profControls.values())
			profControl.zoom(count);		
	}
	
	/**
	 * Needs createPartControl to have run, since it writes to lblDate and rebuilds every column
	 * from scratch.
	 */
	public void refresh()
	{
		this.lblDate.setText(LocalDateFormat.format(getInput().getDate(), "EEEE d MMMM yyyy")); //$NON-NLS-1$
		this.disposeAllProfControls();
		
		for (XBaseProfessionnal prof : this.getInput().getProfessionnals())
			this.newProfControl(prof);
	}
	
	public LocalDate getDate()
	{
		return this.getInput().getDate();
	}
	
	/**
	 * Stores the date in the input first, so getDate and any column created later see it. Existing
	 * columns and the time column are updated in place, then the shared caches are cleared and
	 * reset so layouts are recomputed for the new day.
	 */
	public void setDate(LocalDate date)
	{
		this.getInput().setDate(date);
		
		for (ProfControl control : this.profControls.values())
			control.setDate(date);
		
		this.timeControl.setDate(date);
		
		this.lblDate.setText(LocalDateFormat.format(getInput().getDate(), "EEEE d MMMM yyyy")); //$NON-NLS-1$
		this.timeManager.clearCache();
		this.scaleManager.clearCache();
		this.scaleManager.resetAllVs();
	}

	/**
	 * Builds a column for the input's date with the shared managers, records it under the
	 * professional, lays out the centre area again, then wires up selection and scroll syncing.
	 */
	final void newProfControl(XBaseProfessionnal prof)
	{
		final ProfControl profControl = new ProfControl(this.centerComp, SWT.NONE, this.toolkit, this.getInput().getDate(), prof, this.scaleManager, this.timeManager)
		{
			@Override
			protected void zoomOverride(int count)
			{
				AppointmentMultiProfEditor.this.zoom(count);
			}
		};

		this.profControls.put(prof, profControl);
		this.centerComp.layout();
		// When one column's current appointment changes, every other column's controller and
		// visual selection are cleared, so at most one appointment is selected across the editor.
		// The ignore flag stops the listeners of the cleared columns from running this logic
		// again.
		AppointmentControllerAdapter currentAppointmentListener = new AppointmentControllerAdapter()
		{
			@Override
			public void currentAppointmentChanged(IAppointment appt)
			{
				if (ignore)
					return;
				
				// Only one appointment can be selected across all professionals
				ignore = true;
				for (ProfControl profControl2 : profControls.values())
				{
					if (profControl2 != profControl)
					{
						profControl2.getController().setCurrentAppointment(null);
						profControl2.getDateControl().getVisualStructure().setSelection((IVisualAppointment) null);
					}
				}
				
				// Posted with asyncExec so the workbench is notified after the current event
				// finishes, when getSelection reflects the cleared columns.
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						managers.getProxy().selectionChanged(new SelectionChangedEvent(AppointmentMultiProfEditor.this, AppointmentMultiProfEditor.this.getSelection()));
					}
				});
				ignore = false;
			}
		};
		
		this.controllerListeners.put(prof, currentAppointmentListener);
		profControl.getController().addListener(currentAppointmentListener);
		
		AppointmentDateControl2 dateControl = profControl.getDateControl();
		this.addScrollBarSynchronizer(profControl, dateControl.getScroll());
	}

	/*
	 * Keeps the vertical scroll position of all columns in sync.
	 */
	private void addScrollBarSynchronizer(final Control control, final ScrollBar scroll)
	{
		scroll.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (ignore)
					return;
				
				ignore = true;
				// The new position is copied to every other column's scroll bar, each of which is
				// redrawn. The time column is not in profControls, so it is handled apart unless
				// it is the source. Example: scrolling column A to 120 sets B, C and the time
				// column to 120.
				int selection = scroll.getSelection();
				for (ProfControl profControl2 : profControls.values())
				{
					if (profControl2 != control)
					{
						profControl2.getDateControl().getScroll().setSelection(selection);
						profControl2.getDateControl().redraw();
					}
				}
				
				if (control != timeControl)
				{
					timeControl.getDateControl().getScroll().setSelection(selection);
					timeControl.getDateControl().redraw();
				}
				
				ignore = false;
			}
			
		});
	}

	/**
	 * Disposes every column widget, then empties both maps so that later loops see no columns.
	 */
	final void disposeAllProfControls()
	{
		for (ProfControl c : this.profControls.values())
			c.dispose();

		this.profControls.clear();
		this.controllerListeners.clear();
	}
	
	
	final MultiProfInput getInput()
	{
		// The cast holds because setInput rejects any input that is not a MultiProfInput.
		return (MultiProfInput) super.getEditorInput();
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Set before setInput so that setInput skips refresh while no widgets exist yet.
		this.initializing = true;
		this.setSite(site);
		this.setInput(input);
	}
	
	@Override
	public void setInput(IEditorInput input)
	{
		if (input == null || !(input instanceof MultiProfInput))
			throw new IllegalArgumentException();
		
		// setInputWithNotify also tells listeners that the input property changed.
		super.setInputWithNotify(input);
		
		if (!this.initializing)
			this.refresh();
	}

	/**
	 * Saves only the dirty columns and gathers their statuses. Messages are shown when any status
	 * is not OK, and the monitor is cancelled when a status forbids going on, which reports the
	 * save as failed to the caller.
	 */
	public void doSave(IProgressMonitor monitor)
	{
		MultiStatus status = new MultiStatus();
		for (ProfControl control : this.profControls.values())
		{
			if (control.getController().isDirty())
				status.add(control.getController().saveAll());
		}
		
		
		if (status.isOK() == false)
			MessageUtil.show(status);
		
		if (status.isOkToProceed() == false)
			monitor.setCanceled(true);
	}

	public void doSaveAs()
	{
		//Nothing
	}

	public boolean isDirty()
	{
		// The editor is dirty as soon as any column's controller is dirty.
		for (ProfControl control : this.profControls.values())
		{
			if (control.getController().isDirty())
				return true;
		}
		return false;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		this.managers.addListener(listener);
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		System.err.println(this+"was finalized by gc"); //$NON-NLS-1$
		super.finalize();
	}

	/**
	 * Returns a clone of the selected appointment's patient, or null when no appointment is
	 * selected or it has no patient.
	 */
	public IPatient getPatient()
	{
		AppointmentSelection selection = this.getSelection();
		IAppointment appointment = selection.getAppointment();
		if (appointment != null)
		{
			IPatient patient = appointment.getPatient();
			if (patient != null)
				return patient.clone();
		}
		return null;
	}

	public AppointmentSelection getSelection()
	{
		// Columns are scanned in order and the last one whose current appointment the controller
		// lets the user see and modify wins; with none, an empty selection is returned. Because
		// selection changes clear the other columns, usually at most one column qualifies.
		AppointmentSelection selection = new AppointmentSelection();
		
		for (ProfControl control : this.profControls.values())
		{
			AppointmentMainController controller = control.getController();
			IAppointment currentAppointment = controller.getCurrentAppointment();
			if (currentAppointment != null)
			{
				if (controller.canSeeAndModifyAppointment(currentAppointment))
					selection = new AppointmentSelection(currentAppointment);
			}
		}
		return selection;
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		this.managers.removeListener(listener);
	}

	public void setSelection(ISelection selection)
	{
		// Selection is driven only from the columns; outside callers cannot set it.
		throw new UnsupportedOperationException();
	}

	public MessageLink getMessageLink()
	{
		return null;
	}
	
	@Override
	public void dispose()
	{
		// Stops font refresh callbacks, which were registered in createPartControl, before the
		// columns are disposed.
		ResourceGetter.removeListener(this);
		this.disposeAllProfControls();
		
		super.dispose();
	}
	
	public void setFocus()
	{
		this.toolbarComp.setFocus();
	}

	public void print()
	{
		// Collects the appointment date of each column that has one; the print dialog opens only
		// when at least one was found, centred on the workbench shell.
		ArrayList<XBaseAppointmentDate> dates = new ArrayList<XBaseAppointmentDate>();
		
		for (ProfControl c : this.profControls.values())
		{
			XBaseAppointmentDate xdate = c.getDateControl().getAppointmentVisualStructure().getBaseAppointmentDate();
			if (xdate != null)
				dates.add(xdate);
		}
		
		if (dates.size() > 0)
		{
			AppointmentDatePrintDialog dialog = new AppointmentDatePrintDialog(this.getSite().getShell(), dates);
			UI.centerComposite(dialog.getShell(), this.getSite().getShell());
			dialog.open();
		}

	}

	public void gotoPreviousDay()
	{

		// Moves through setDate, so the input, all columns and the caches change together; from a
		// Monday, minus one day gives the Sunday before.
		this.setDate(this.getDate().plusDay(-1));
	}
	
	public void gotoNextDay()
	{

		this.setDate(this.getDate().plusDay(1));
	}
	
	public void gotoNextWeek()
	{
		// Seven days forward, so a Tuesday goes to the next Tuesday.
		this.setDate(this.getDate().plusDay(7));
	}
	
	public void gotoPreviousWeek()
	{
		this.setDate(this.getDate().plusDay(-7));
	}
	
	public void gotoToday()
	{
		// Jumps to the current date through the same setDate path.
		this.setDate(LocalDate.today());
	}
	
	public void refreshFont()
	{
		// Each composite is skipped when it is not created yet or already disposed.
		if (this.toolbarComp != null && !this.toolbarComp.isDisposed())
			this.toolbarComp.refreshFont();

		if (this.centerComp != null && !this.centerComp.isDisposed())
			this.centerComp.refreshFont();

		// Lays out the whole tree under the parent again so widget sizes follow the new font.
		if (this.toolbarComp != null && ! this.toolbarComp.isDisposed())
			this.toolbarComp.getParent().layout(true, true);
	}

	public boolean isPrintAllowed()
	{
		return true;
	}

}
