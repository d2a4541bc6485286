/*
 * Shows, for the current patient, three stacked lists in a vertical sash: completed forms as a
 * tree, the user's favorite forms, and the available forms, all narrowed by one shared search box.
 * A PatientEformController holds the patient and the three lists. Background Jobs load or change
 * data through it, then push filtered copies into the viewers on the display thread.
 * propertyChanged with id 1 switches patient and reloads, and a data-object notification for an
 * unlisted completed-form id fires id 2 on this view, which reloads completed forms. Clicking a
 * section's title label gives that section most of the sash height, and a second click on the same
 * title restores the default split.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.GenericLabelProvider;
import ca.ralvivio.ofys.ui.controls.GenericListToArrayContentProvider;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * Cette classe est la vue de départ pour l'application des formulaires.
 */
public class EFormView extends ViewPart  implements IPropertyListener,IRefreshFont{
	/** logger */
	private static final Logger logger = Logger.getLogger(EFormView.class.getName());
	
	/** libellés traduits */
	static final String FORMS = Messages.getString("documenttype.EFORMS");
	static final String VOIR_LE_FORM = Messages.getString("VOIR_LE_FORM");	
	static final String MODIFIER_LE_FORM = Messages.getString("MODIFIER_LE_FORM");		
	static final String RETIRER_DES_FAV = Messages.getString("RETIRER_DES_FAV");		
	static final String DISPONIBLES = Messages.getString("DISPONIBLES");			
	/**
	 * AJOUT_DE and AUX_FAVORIS are concatenated around a form name to build the add-to-favorites
	 * job name; RETRAIT_DE_ and DES_FAVORIS do the same for removal jobs.
	 */
	static final String AJOUT_DE = Messages.getString("AJOUT_DE");				
	static final String AUX_FAVORIS = Messages.getString("AUX_FAVORIS");						
	static final String RETRAIT_DE_ = Messages.getString("RETRAIT_DE_");							
	static final String DES_FAVORIS = Messages.getString("DES_FAVORIS");								
	static final String AJOUTER_AUX_FAVORIS = Messages.getString("AJOUTER_AUX_FAVORIS");									
	static final String MODIFIER_COPIE_DU_FORM = Messages.getString("MODIFIER_COPIE_DU_FORM");
	static final String SUPPRIMER_LE_FORM = Messages.getString("SUPPRIMER_LE_FORM");	
	/**
	 * Read from the RECHERCHE_FORM key and shown as the hint text of the search box.
	 */
	static final String FILTER_FORM = Messages.getString("RECHERCHE_FORM");	
	static final String RELIE_AU_CLIENT = Messages.getString("RELIE_AU_CLIENT");		
	static final String FAVORIS = Messages.getString("FAVORIS");			

	/** mode tablette ou non */
	private boolean usingTabletPerspective;

	/** gestionnaire de notification */
	private DataObjectNotificationHandler handler;	
	
	/** tableau des formulaires disponibles */
	private TableViewer tableEForm;

	/** tableau des formulaires favoris */
	private TableViewer tableEFormFavorite;
	
	/** EFormData : tableau des formulaires */
	private TreeViewer treeEFormData;

	/** EformData content Provider */
	private EFormDataContentProvider treeEFormDataContentProvider;

	/** controller */
	private final PatientEformController controller;
	
	/** hack: this gets the current patient full of data*/
	private XPatient fullPatient;
	
	/** datetime formatter */
	private FastDateFormat datetimeFormatter;
	
	/** body sash */
	private SashForm bodySash;

	/** constructeur */
	public EFormView() {
		// The controller is final and shared by every listener, job and action of the view, so it
		// must exist before the notification handler below is registered.
		controller = new PatientEformController();
		// Appends a 24-hour time to the user's preferred date pattern, so each completed form is
		// labelled with both date and time.
		datetimeFormatter = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm");
	
		// Tablet mode is decided once, from the perspective active when the view is built;
		// switching perspective later does not change how clicks open forms.
		IWorkbenchPage page = BaseView.getPage();
		IPerspectiveDescriptor perspective = page.getPerspective();
		// A null perspective, or any other perspective id, counts as desktop mode, where a double
		// click is needed to open a form.
		if(perspective != null && perspective.getId().equals("ca.ralvivio.ofys.ui.menu.EncounterPerspective")) {
			usingTabletPerspective = true;
		}else {
			usingTabletPerspective = false;
		}
		// Reacts only to DataObject notifications whose class name is XEformData. If the id
		// already belongs to a loaded completed form, nothing is reloaded. An id not yet listed,
		// such as a newly saved form, fires property 2 on this view, and propertyChanged then
		// schedules loadEFormData.
		handler = new DataObjectNotificationHandler() {
			public void handle(DataObjectUpdatedNotification notification) {
				if (notification == null || !(notification.getObject() instanceof DataObject))
					return;
				DataObject dto = (DataObject) notification.getObject();

				if (XEformData.class.getName().equals(dto.getClazz())) {
					// déjà connu : aucun rechargement
					for (XBaseEformData uc : controller.getFormDatas()) {
						if (dto.getId().equals(uc.getId())) {
							return;
						} 
					}
					PropertyListenerManager.firePropertyChanged(EFormView.this, 2);
				}

			}
		};
		// Paired with the removal in dispose; without it the handler would keep reaching this view
		// after it closes.
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(handler);
		// Registers the view as a listener of itself as source, which is how the handler's
		// firePropertyChanged(EFormView.this, 2) reaches propertyChanged.
		PropertyListenerManager.addListener(this,this);
	}

	/** parent composite */
	private Composite parent;
	
	/** text d'entrée pour le filtre de l'utilisateur */
	private MyText txtSearch;
	
	MyButton btnRefresh;
	
	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// Kept so refreshFont can reapply fonts and relayout the whole part later.
		this.parent = parent;
		FormToolkit toolkit = UI.createToolKit(parent);
		
		toolkit.adapt(parent);
		
		FormLayout layout = new FormLayout();
		layout.marginBottom = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.spacing = 0;
		parent.setLayout(layout);

		// One filter instance is shared by the favorites and available tables, so both apply the
		// same rule; the completed-forms tree gets no filter.
		ViewerFilter filter = new FilterCrdsAndCnesstOff();
		
		txtSearch = new MyText(parent, SWT.BORDER);
		bodySash = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		
		txtSearch.setMessage(FILTER_FORM);
		// The refresh button reloads only the completed forms, through the same background job
		// used after a patient change.
		btnRefresh = new MyButton(parent, SWT.PUSH);
		btnRefresh.setImage(ResourceGetter.getImage("images/refresh.png"));;
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadEFormData();
			}
		});
		// The EFORM_MANAGE right decides both whether the management button is created at the end
		// and whether 40 px are reserved for it here.
		boolean manage = Application.get().getGlobalInstances().hasRight(XRight.EFORM_MANAGE);
		FormData fd;
		fd = new FormData();
		fd = new FormData();
		fd.top = new FormAttachment(0);
		// With the right, the refresh button stops 40 px short of the right edge, leaving room for
		// the "..." button attached later; without it, the button sits flush right.
		fd.right = new FormAttachment(100, manage ? -40 : 0);
		// The button's bottom follows the search field's bottom plus 3 px, so both share one row
		// height.
		fd.bottom = new FormAttachment(txtSearch.getControl(), 3, SWT.BOTTOM);
		btnRefresh.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(btnRefresh.getControl());
		txtSearch.setLayoutData(fd);
		
		fd = new FormData();
		// The sash starts just below the search field and takes all the remaining space.
		fd.top = new FormAttachment(txtSearch.getControl());
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		bodySash.setLayoutData(fd);

		// Obtained before the sections are built because the title-label hover handlers set this
		// cursor; it is released in the parent's dispose listener.
		CURSOR_MOVE = ResourceGetter.getCursor(SWT.CURSOR_SIZEALL);
		// One FillLayout instance is shared by the three section clients, so each viewer fills its
		// section with a 2 px vertical margin.
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 2;
		fillLayout.marginWidth = 0;
		// Sections are added to the sash in the order completed forms, favorites, available. That
		// order must match the indices 1, 2 and 3 passed to createMaximizeListener and the weight
		// positions in maximizeBodyPart.
		Section sectionEFormData = new FontAwareSection(bodySash,  Section.TITLE_BAR, toolkit);
		Composite clientEFormData = toolkit.createComposite(sectionEFormData);
		sectionEFormData.setClient(clientEFormData);
		sectionEFormData.setText(RELIE_AU_CLIENT);
		clientEFormData.setLayout(fillLayout);
		createMaximizeListener(sectionEFormData, toolkit, 1);

		treeEFormData = new TreeViewer(toolkit.createTree(clientEFormData, SWT.NONE));
		// Hash lookup maps elements to tree items through the data objects' equals and hashCode.
		treeEFormData.setUseHashlookup(true);
		treeEFormData.getTree().setLinesVisible(false);
		treeEFormData.getTree().setHeaderVisible(false);
		treeEFormData.getTree().setFont(ResourceGetter.getFontNormal());
		// The provider starts from a copy of the controller's current completed forms. Later loads
		// and filters replace the content through setInput.
		treeEFormDataContentProvider = new EFormDataContentProvider(new ArrayList<>(controller.getFormDatas()));
		treeEFormData.setContentProvider(treeEFormDataContentProvider);

		TreeViewerColumn column = new TreeViewerColumn(treeEFormData, SWT.NONE);
		column.getColumn().setMoveable(false);
		column.getColumn().setWidth(700);
		column.setLabelProvider(new GenericLabelProvider<XBaseEformData>(new ProviderAR<XBaseEformData, String>() {
			@Override
			public String get(XBaseEformData data) {
				// Builds "date time (form name) [summary]", for example a form named Consent with
				// a summary gives "<date time> (Consent) [<summary>]". A blank summary leaves the
				// bracket part empty, and other summaries are shortened by abbreviateToWordExtra
				// with a limit of 30.
				String datetime = datetimeFormatter.format(data.getDatetime().getTime());
				String s = String.format("%s (%s) %s", datetime, data.getForm().getName(),
						StringUtils.isBlank(data.getResumeValue()) ? "" : (" [" + StringUtils.abbreviateToWordExtra(data.getResumeValue(), 30) + "]"));
				// In debug mode the anchor id and the id are prefixed, as "(anchorId,id) ".
				if(Application.get().getGlobalInstances().inDebugMode()) {
					s = "(" + data.getIdAnchor() + "," + data.getId() + ") " + s;
				}
				return s;
			}
		}));
		// In tablet mode a non-right-button release on a selected item opens it; touchFormData
		// fetches the data first, and the editor is opened read-only. Failures are only logged,
		// with no message to the user.
		treeEFormData.getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (!UI.rightClick(e)) {
					ISelection selection = treeEFormData.getSelection();
					if(usingTabletPerspective && !selection.isEmpty()) {
						XBaseEformData data = (XBaseEformData) (((IStructuredSelection) selection)
							.getFirstElement());
						try{
							XEformData formData = controller.touchFormData(data);
							openEFormData(formData, true);
						}catch(Exception ex) {
							logger.log(Level.SEVERE,"Failed to open eform data " + data, ex);						
						}
					}
				}
			}
		});

		// The desktop-mode counterpart of the tablet click above: a double click opens the item
		// read-only, and failures are only logged.
		treeEFormData.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				if(!usingTabletPerspective) {
					ISelection selection = e.getSelection();
					if (!selection.isEmpty()) {
						XBaseEformData data = (XBaseEformData) (((IStructuredSelection) selection)
								.getFirstElement());
						try {
							XEformData formData = controller.touchFormData(data);
							openEFormData(formData, true);
						} catch (Exception ex) {
							logger.log(Level.SEVERE,"Failed to open eform data " + data, ex);
						}
					}
				}
			}
		});

		// Context menu for completed forms: modify the selected entry, or start a new form copied
		// from it.
		MenuManager popManagerFormData = new MenuManager();
		IAction menuActionModifyEform = new ModifyEFormSelection(treeEFormData);	
		popManagerFormData.add(menuActionModifyEform);
		IAction menuActionModifyEformCopy = new ModifyCopyEFormSelection(treeEFormData);	
		popManagerFormData.add(menuActionModifyEformCopy);
		Menu menuData = popManagerFormData.createContextMenu(treeEFormData.getTree());
		treeEFormData.getTree().setMenu(menuData);

		Section sectionEFormFavorites = new FontAwareSection(bodySash,  Section.TITLE_BAR, toolkit);
		Composite clientEFormFavorites = toolkit.createComposite(sectionEFormFavorites);
		sectionEFormFavorites.setClient(clientEFormFavorites);
		sectionEFormFavorites.setText(FAVORIS);
		clientEFormFavorites.setLayout(fillLayout);
		createMaximizeListener(sectionEFormFavorites, toolkit, 2);

		// SINGLE selection guarantees that getFirstElement, used by every action and click
		// handler, is the only selected form.
		tableEFormFavorite = new TableViewer(clientEFormFavorites, SWT.SINGLE |	 SWT.FULL_SELECTION | SWT.BORDER);
		tableEFormFavorite.getTable().setHeaderVisible(false);
		tableEFormFavorite.getTable().setLinesVisible(false);
		tableEFormFavorite.getTable().setFont(ResourceGetter.getFontNormal());
		tableEFormFavorite.setContentProvider(new GenericListToArrayContentProvider());
		tableEFormFavorite.setFilters(new ViewerFilter[] {filter });
		tableEFormFavorite.setLabelProvider(new GenericLabelProvider<XBaseEform>(new ProviderAR<XBaseEform, String>() {
			@Override
			public String get(XBaseEform form) {
				// Label is "name (language) " with a trailing space; debug mode adds the form id
				// in front.
				String text = String.format("%s (%s) ", form.getName(), form.getLanguage());
				
				if(Application.get().getGlobalInstances().inDebugMode()) {
					return form.getId() + " " + text;
				}else {
					return text;
				}
			}
		}));
	
		// Clicking a favorite creates a new completed form for the current patient. Unlike the
		// tree, errors here are both logged and shown in a dialog.
		tableEFormFavorite.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (!UI.rightClick(e)) {
					ISelection selection = tableEFormFavorite.getSelection();
					if(usingTabletPerspective && !selection.isEmpty()) {
						try {
							XBaseEform form = (XBaseEform) (((IStructuredSelection) selection).getFirstElement());
							newFormData(form);
						}catch(Exception ex) {
							logger.log(Level.SEVERE,"Failed to create new form data", ex);	
							MessageUtil.show(getSite().getShell(), ex);
						}
					}
				}
			}
		});
		tableEFormFavorite.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				if(!usingTabletPerspective) {
					ISelection selection = e.getSelection();
					if(!selection.isEmpty()) {
						try {
							XBaseEform form = (XBaseEform) (((IStructuredSelection) selection).getFirstElement());
							newFormData(form);
						}catch(Exception ex) {
							logger.log(Level.SEVERE,"Failed to create new form data", ex);	
							MessageUtil.show(getSite().getShell(), ex);
						}
					}
				}
			}
		});

		// Favorites menu: remove the form from favorites, or view the blank form.
		MenuManager popManagerFav = new MenuManager();
		IAction menuActionRetirerDesFavories = new RetirerDesFavoriesSelection(tableEFormFavorite);	
		popManagerFav.add(menuActionRetirerDesFavories);
		IAction menuActionVoirEForm = new VoirEFormSelection(tableEFormFavorite);	
		popManagerFav.add(menuActionVoirEForm);
		Menu menuFav = popManagerFav.createContextMenu(tableEFormFavorite.getTable());
		tableEFormFavorite.getTable().setMenu(menuFav);

		// Every edit of the search text reapplies the filter to all three viewers at once.
		txtSearch.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filterForms();
			}
		});

		Section sectionEForms = new FontAwareSection(bodySash,  Section.TITLE_BAR, toolkit);
		Composite clientEForms = toolkit.createComposite(sectionEForms);
		clientEForms.setLayout(fillLayout);
		sectionEForms.setClient(clientEForms);
		sectionEForms.setText(DISPONIBLES);
		// Index 3 makes the title label of this third sash child maximize or restore it.
		createMaximizeListener(sectionEForms, toolkit, 3);

		tableEForm = new TableViewer(clientEForms, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tableEForm.getTable().setHeaderVisible(false);
		tableEForm.getTable().setLinesVisible(false);
		tableEForm.getTable().setFont(ResourceGetter.getFontNormal());
		tableEForm.setContentProvider(new GenericListToArrayContentProvider());
		tableEForm.setFilters(new ViewerFilter[] {filter });
		tableEForm.setLabelProvider(new GenericLabelProvider<XBaseEform>(new ProviderAR<XBaseEform, String>() {
			@Override
			public String get(XBaseEform form) {
				String text = String.format("%s (%s) ", form.getName(), form.getLanguage());
				
				if(Application.get().getGlobalInstances().inDebugMode()) {
					return form.getId() + " " + text;
				}else {
					return text;
				}
			}
		}));
	
		tableEForm.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (!UI.rightClick(e)) {
					ISelection selection = tableEForm.getSelection();
					if(usingTabletPerspective && !selection.isEmpty()) {
						try {
							XBaseEform form = (XBaseEform) (((IStructuredSelection) selection).getFirstElement());
							newFormData(form);
						}catch(Exception ex) {
							logger.log(Level.SEVERE,"Failed to create new form data", ex);	
							MessageUtil.show(getSite().getShell(), ex);
						}
					}
				}
			}
		});
		tableEForm.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent e) {
				if(!usingTabletPerspective) {
					ISelection selection = e.getSelection();
					if(!selection.isEmpty()) {
						try {
							XBaseEform form = (XBaseEform) (((IStructuredSelection) selection).getFirstElement());
							newFormData(form);
						}catch(Exception ex) {
							logger.log(Level.SEVERE,"Failed to create new form data", ex);	
							MessageUtil.show(getSite().getShell(), ex);
						}
					}
				}
			}
		});

		// Available-forms menu: add the form to favorites, or view the blank form.
		MenuManager popManager = new MenuManager();
		IAction menuActionVoirAddToFavories = new AddToFavoriesSelection(tableEForm);	
		popManager.add(menuActionVoirAddToFavories);
		IAction menuActionVoirEForm2 = new VoirEFormSelection(tableEForm);	
		popManager.add(menuActionVoirEForm2);
		
		Menu menu = popManager.createContextMenu(tableEForm.getTable());
		tableEForm.getTable().setMenu(menu);
		// The tables are filled synchronously first. Then the patient is handed to the controller,
		// the cached full patient is cleared so getFullPatient fetches again, and completed forms
		// load in the background.
		refreshFavoritesSync();
		refreshEFormsSync();
		// Only the starting patient is set here; later patient changes arrive through
		// propertyChanged with id 1.
		controller.setPatient(PersonUiPlugin.getDefault().getCurrentPatient());
		fullPatient = null;
		loadEFormData();
		
		// Registers with the PersonUiPlugin default as source, so its property changes reach
		// propertyChanged.
		PropertyListenerManager.addListener(PersonUiPlugin.getDefault(), this);
		// When the part's controls go away, listener registrations of this view are dropped, the
		// cached patient is released and the move cursor is disposed.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				PropertyListenerManager.removeListener(EFormView.this);
				fullPatient = null;
				ResourceGetter.dispose(CURSOR_MOVE);
			}
		});
		
		// On every resize the last maximized section is maximized again, so weights are recomputed
		// for the new height.
		bodySash.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				maximizeBodyPart(lastMaxItem);
			}
		});
		// After one second the timer thread posts maximizeBodyPart(1) to the display thread with
		// asyncExec, because SWT widgets may only be touched there. dispose cancels both the task
		// and the timer.
		time = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						maximizeBodyPart(1);						
					}
				});
			}
		};
		time.schedule(task, 1000);
		MyButton btnSetClients = null;
		// Only users holding EFORM_MANAGE get the "..." button. When its dialog closes with OK,
		// the available and favorite lists are reloaded from the controller.
		if(manage) {
			btnSetClients = new MyButton(parent, SWT.PUSH);
			btnSetClients.setText("...");
			btnSetClients.setToolTipText(Messages.getString("GESTION_EFORMS_DU_CLIENT"));
			btnSetClients.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					EformManageDialog dialog = new EformManageDialog(new EformController());
					if(dialog.open() == Window.OK) {
						refreshEFormsSync();	
						refreshFavoritesSync();	
					}
				}
			});
			fd = new FormData();
			fd.top = new FormAttachment(0);
			// Spans from the refresh button to the right edge, filling the 40 px reserved above.
			fd.left = new FormAttachment(btnRefresh.getControl());
			fd.right = new FormAttachment(100);
			fd.bottom = new FormAttachment(txtSearch.getControl(), 3, SWT.BOTTOM);
			btnSetClients.setLayoutData(fd);
		}
		// Registers for font changes that call refreshFont; removed again in dispose.
		ResourceGetter.addListener(this);
	}

	/**
	 * Cette méthode filtre.
	 */
	private void filterForms() {
		// syncExec runs the update on the display thread and waits for it; the modify listener
		// already runs there, so the filtering applies at once. Each viewer is skipped once
		// disposed, and the tree also gets refresh(true) so labels are recomputed.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if(!tableEFormFavorite.getControl().isDisposed()) {
					tableEFormFavorite.setInput(getFilteredEformFavorite());
				}				
				if(!tableEForm.getControl().isDisposed()) {
					tableEForm.setInput(getFilteredEform());
				}		
				if(!treeEFormData.getControl().isDisposed()) {
					treeEFormData.setInput(getFilteredEformData());
					treeEFormData.refresh(true);
				}
			}
		});
	}
	
	/**
	 * Cette méthode retourne les eforms disponibles filtrés.
	 * @return eforms
	 */
	private List<XBaseEform> getFilteredEform(){
		// An empty or null query keeps every form. Otherwise both the query and each form name
		// pass through the same NormalizeToLowercase call before the substring test, so typing
		// "cons" keeps a form named "Consent". The result is a new list, sorted by name.
		String txt = txtSearch.getText();
		List<XBaseEform> eforms = new ArrayList<>();
		if (txt != null && txt.length()!=0) {
			txt = StringUtils.NormalizeToLowercase(txt);
			for (XBaseEform ef : controller.getForms()) {
				if(StringUtils.NormalizeToLowercase(ef.getName()).contains(txt)) {
					eforms.add(ef);
				}
			}
		}else{
			eforms.addAll(controller.getForms());
		}
		sortEForms(eforms);		
		return eforms;
	}
	
	/**
	 * Cette méthode retourne les eforms favoris filtrés.
	 * @return eforms
	 */
	private List<XBaseEform> getFilteredEformFavorite(){
		// Same filter as getFilteredEform, applied to the controller's favorites.
		String txt = txtSearch.getText();
		List<XBaseEform> eforms = new ArrayList<>();
		if (txt != null && txt.length()!=0) {
			txt = StringUtils.NormalizeToLowercase(txt);
			for (XBaseEform ef : controller.getFavorites()) {
				if(StringUtils.NormalizeToLowercase(ef.getName()).contains(txt)) {
					eforms.add(ef);
				}
			}
		}else{
			eforms.addAll(controller.getFavorites());
		}
		sortEForms(eforms);		
		return eforms;
	}
		
	/**
	 * Cette méthode retourne les formulaires complétés filtrés.
	 * @return eforms
	 */
	private List<XBaseEformData> getFilteredEformData(){
		// Matches on the name of the form each entry belongs to, not on its summary, and keeps the
		// controller's order instead of sorting.
		String txt = txtSearch.getText();
		List<XBaseEformData> eforms = new ArrayList<>();
		if (txt != null && txt.length()!=0) {
			txt = StringUtils.NormalizeToLowercase(txt);
			for (XBaseEformData efd: controller.getFormDatas()) {
				if(StringUtils.NormalizeToLowercase(efd.getForm().getName()) .contains(txt)) {
					eforms.add(efd);
				}
			}
		}else{
			eforms.addAll(controller.getFormDatas());
		}
		return eforms;
	}
		
	/** cette méthode charge les données */
	public void loadEFormData() {
		// controller.loadFormDatas runs on a Job worker thread, off the display thread.
		// refreshDatasSync then blocks the job until the tree shows the new list, so the job ends
		// only after the view is updated.
		logger.info("EFormView.loadEFormData()");
		Job job = new Job("Chargement des formulaires complétés") {
			protected IStatus run(final IProgressMonitor monitor) {
				controller.loadFormDatas();
				refreshDatasSync();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * trie les formulaires par nom
	 * @param list
	 */
	private void sortEForms(List<XBaseEform> list) {
		// A new Canadian French collator is built on each call. Tertiary strength keeps names that
		// differ only by accent or case in a stable distinct order rather than equal.
		final Collator collator = Collator.getInstance(Locale.CANADA_FRENCH);
		collator.setStrength(Collator.TERTIARY);
		
		// Sorts in place; every caller passes a freshly built list, so the controller's own lists
		// are not reordered.
		Collections.sort(list, new Comparator<XBaseEform>() {
			@Override
			public int compare(XBaseEform o1, XBaseEform o2) {
				return collator.compare(o1.getName(), o2.getName());
			}
		});
	}

	protected void removeFromFavorites(final XBaseEform form) {
		// The job name is built from the form name, for example RETRAIT_DE_ + "Consent" +
		// DES_FAVORIS. The favorites table refreshes only when the controller reports the removal
		// done, and the job returns OK either way.
		Job job = new Job(RETRAIT_DE_ + form.getName() + DES_FAVORIS) {
			protected IStatus run(final IProgressMonitor monitor) {
				boolean done = controller.removeFromFavorites(form);
				if (done) {
					refreshFavorites();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	protected void addToFavorites(final XBaseEform form) {		
		// Mirrors removeFromFavorites: the controller call runs on a job thread, and the favorites
		// table is refreshed asynchronously only when the call returns true.
		Job job = new Job(AJOUT_DE + form.getName() + AUX_FAVORIS) {
			protected IStatus run(final IProgressMonitor monitor) {
				boolean done = controller.addToFavorites(form);
				if (done) {
					refreshFavorites();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Focus goes to the available-forms table.
		tableEForm.getControl().setFocus();
	}

	/**
	 * Cette méthode rafraîchit la table des formulaires favoris.
	 */
	private void refreshFavorites() {
		// asyncExec because this is called from job threads and the job does not need to wait for
		// the table update.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(!tableEFormFavorite.getControl().isDisposed()) {
					tableEFormFavorite.setInput(getFilteredEformFavorite());
				}
			}
		});	
	}
	
	/**
	 * Cette méthode rafraîchit la table des formulaires favoris.
	 */
	private void refreshFavoritesSync() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if(!tableEFormFavorite.getControl().isDisposed()) {
					tableEFormFavorite.setInput(getFilteredEformFavorite());
				}
			}
		});	
	}
	
	/**
	 * Cette méthode rafraîchit l'arbre des formulaires complétés.
	 */
	private void refreshDatasSync() {
		// Unlike filterForms, this only replaces the tree input without an extra refresh(true) of
		// labels.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if(!treeEFormData.getControl().isDisposed()) {
					treeEFormData.setInput(getFilteredEformData());
				}
			}
		});	
	}
	
	/**
	 * Cette méthode rafraîchit les tables des formulaires disponibles et favoris.
	 */
	private void refreshEFormsSync() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// The disposal check covers tableEForm only; both tables are created in the same
				// createPartControl call.
				if(!tableEForm.getControl().isDisposed()) {
					tableEForm.setInput(getFilteredEform());
					tableEFormFavorite.setInput(getFilteredEformFavorite());
				}
			}
		});	
	}
	
	/**
	 * modifier l'eform selection
	 */
	private class ModifyEFormSelection extends Action {
		
		/** le viewer */
		final TreeViewer viewer;

		/**
		 * constructeur
		 * @param viewer
		 */
		public ModifyEFormSelection(TreeViewer viewer) {
			super(MODIFIER_LE_FORM);
			this.viewer = viewer;
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// With edit rights, the entry opens for editing only when it has an id, is the latest
			// version according to the tree's content provider, and is modifiable; any other case
			// does nothing. Without edit rights, the blank form opens for viewing instead.
			if(viewer == null) {
				return;
			}
			ISelection selection = viewer.getSelection();
			if(selection.isEmpty())
				return;
			XBaseEformData data = (XBaseEformData) ((IStructuredSelection) selection).getFirstElement();
			if(controller.isEditAllowed(data)) {
				// A null modifiable flag is treated as modifiable.
				boolean modifiable = data.getIsModifiable() == null ? true : data.getIsModifiable();
				if(data.getId() != null && treeEFormDataContentProvider.isLastVersion(data) && modifiable) {
					try {
						modifyFormData(data);
					}catch(Exception ex) {
						logger.log(Level.SEVERE,"Failed to get eform data for modify",ex);												
					}
				}
			}else{
				try {
					openEForm(data.getForm());
				}catch(Exception ex) {
					logger.log(Level.SEVERE,"Failed to open selected eform " + selection, ex);						
				}
			}
		}
	}

	/**
	 * modifier une copie du formulaire complété sélectionné
	 */
	private class ModifyCopyEFormSelection extends Action {
		
		/** le viewer */
		final TreeViewer viewer;

		/**
		 * constructeur
		 * @param viewer
		 */
		public ModifyCopyEFormSelection(TreeViewer viewer) {
			super(MODIFIER_COPIE_DU_FORM);
			this.viewer = viewer;
		}

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			if(viewer == null) {
				return;
			}
			ISelection selection = viewer.getSelection();
			if(selection.isEmpty())
				return;
			XBaseEformData data = (XBaseEformData) ((IStructuredSelection) selection).getFirstElement();
			// With rights to create, a new completed form is built from the selected one and
			// opened editable. Otherwise the blank form opens for viewing, and errors are only
			// logged.
			if(controller.isNewAllowed(data)) {
				try {
					newFormData(data);
				}catch(Exception ex) {
					logger.log(Level.SEVERE,"Failed to get eform data for copy",ex);												
				}
			}else{
				try {
					openEForm(data.getForm());
				}catch(Exception ex) {
					logger.log(Level.SEVERE,"Failed to open selected eform " + selection, ex);						
				}
			}
		}
	}
	
	/**
	 * retirer le formulaire sélectionné des favoris
	 */
	private class RetirerDesFavoriesSelection extends Action {
		
		/** le viewer */
		final TableViewer viewer;

		/**
		 * constructeur
		 * @param viewer
		 */
		public RetirerDesFavoriesSelection(TableViewer viewer) {
			super(RETIRER_DES_FAV);
			this.viewer = viewer;
		}
		
		/**
		 * @return le formulaire sélectionné ou null
		 */
		public XBaseEform getSelection() {
			// Returns null when the viewer is null or nothing is selected, and run then does
			// nothing.
			XBaseEform form = null;
			if(viewer != null) {
				ISelection selection = viewer.getSelection();
				if(!selection.isEmpty()) {
					form = (XBaseEform) ((IStructuredSelection) selection).getFirstElement();
				}
			}
			return form;
		}		

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			XBaseEform selection = getSelection();
			if (selection != null) {
				removeFromFavorites(selection);
			}
		}
	}	 	
	
	/**
	 * ajouter le formulaire sélectionné aux favoris
	 */
	private class AddToFavoriesSelection extends Action {
		
		/** le viewer */
		final TableViewer viewer;

		/**
		 * constructeur
		 * @param viewer
		 */
		public AddToFavoriesSelection(TableViewer viewer) {
			super(AJOUTER_AUX_FAVORIS);
			this.viewer = viewer;
		}
		
		/**
		 * @return le formulaire sélectionné ou null
		 */
		public XBaseEform getSelection() {
			XBaseEform form = null;
			if(viewer != null) {
				ISelection selection = viewer.getSelection();
				if(!selection.isEmpty()) {
					form = (XBaseEform) ((IStructuredSelection) selection).getFirstElement();
				}
			}
			return form;
		}		

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			XBaseEform selection = getSelection();
			// The form is added only when it is not already among the controller's favorites,
			// compared through contains and therefore equals.
			if (selection != null &&
					!controller.getFavorites().contains(selection)) {
				addToFavorites(selection);
			}
		}
	}	 

	/**
	 * gère la vision des eforms
	 */
	private class VoirEFormSelection extends Action {
		
		/** le viewer */
		final TableViewer viewer;

		/**
		 * constructeur
		 * @param viewer
		 */
		public VoirEFormSelection(TableViewer viewer) {
			super(VOIR_LE_FORM);
			this.viewer = viewer;
		}
		
		/**
		 * @return le formulaire sélectionné ou null
		 */
		public XBaseEform getSelection() {
			XBaseEform form = null;
			if(viewer != null) {
				ISelection selection = viewer.getSelection();
				if(!selection.isEmpty()) {
					form = (XBaseEform) ((IStructuredSelection) selection).getFirstElement();
				}
			}
			return form;
		}	

		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// Opens the blank form for consultation; a failure is logged and leaves nothing open.
			XBaseEform selection = getSelection();
			if (selection != null) {
				try {
					openEForm(selection);
				}catch(Exception ex) {
					logger.log(Level.SEVERE,"Failed to open selected eform " + selection, ex);						
				}
			}
		}
	}
	
	/**
	 * modifie les formulaire complété
	 * @param data
	 */
	protected void modifyFormData(XBaseEformData data) throws Exception{
		// The permission is checked again here, so callers other than the menu action still cannot
		// edit without rights. The editor opens editable (readonly false).
		if(controller.isEditAllowed(data)) {
			XEformData formData = controller.modifyFormData(data);
			openEFormData(formData,false);
		}
	}

	/**
	 * crée un nouveau à partir de données existantes
	 * @param data
	 */
	protected void newFormData(XBaseEformData data) throws Exception {
		// Builds a new completed form from existing data when allowed and opens it editable;
		// otherwise does nothing.
		if(controller.isNewAllowed(data)) {
			XEformData formData = controller.newFormData(data);
			openEFormData(formData,false);
		}
	}
	
	/**
	 * crée un nouveau à partir d'un existant
	 * @param form
	 */
	protected void newFormData(XBaseEform form) throws Exception {
		// Nothing happens when there is no patient or the patient has no id yet. With rights to
		// create, a new completed form opens editable; without them, the blank form opens for
		// viewing.
		if(controller.getPatient() == null || controller.getPatient().getId() == null) {
			return;
		}
		if(controller.isNewAllowed(form)) {
			XEformData data = controller.newFormData(form);
			openEFormData(data,false);
		}else{
			openEForm(form);
		}
	}
	
	/**
	 * ouvre un formulaire
	 * @param readonly formulaire de consultation
	 */
	protected void openEFormData(XEformData data,boolean readonly){
		// Every completed form opens with the freshly fetched full patient; readonly is true for
		// clicks in the tree and false for new or modified forms.
		SimpleEFormInput input = new SimpleEFormInput(data, getFullPatient(), readonly);
		BaseEditor.openEditorSafe(input, SimpleEFormEditor.class.getName());
	}

	/**
	 * ouvrire la vision du formulaire pour consultation
	 * @param form
	 */
	public void openEForm(XBaseEform form) throws Exception{
		// The full form is loaded by id. The editor gets the patient when one is available,
		// otherwise the form alone.
		XEform loadedForm = controller.viewEForm(form.getId());
		//find full patient
		XPatient patient = getFullPatient();
		if (patient == null) {
			BaseEditor.openEditorSafe(new SimpleEFormInput(loadedForm), SimpleEFormEditor.class.getName());
		} else {
			BaseEditor.openEditorSafe(new SimpleEFormInput(loadedForm,patient), SimpleEFormEditor.class.getName());
		}	
	}
	
	/**
	 * hack hack hack: this gets the current patient full of data
	 * @return full patient
	 */
	private XPatient getFullPatient() {
		//hack: this gets the current patient full of data
		XPatient patient = controller.getPatient();
		// No patient clears the cache, and a patient without id is used as is. A patient with an
		// id is fetched again through PatientUtil.getXPatient on every call: from the cached
		// object when its id matches, otherwise from the controller's patient. For example, after
		// switching from patient 5 to patient 8, the ids differ and patient 8 is fetched.
		if(patient == null) {
			fullPatient = null;
		}else if(patient.getId() == null) {
			fullPatient = patient;
		}else {
			if(fullPatient == null) {
				fullPatient = PatientUtil.getXPatient(patient);
			}else if(patient.getId().equals(fullPatient.getId())) {
				fullPatient = PatientUtil.getXPatient(fullPatient);
			}else {
				fullPatient = PatientUtil.getXPatient(patient);
			}
		}
		return fullPatient;
	}

	
	/**
	 * @see ca.ralvivio.ofys.mb.listener.property.IPropertyListener#propertyChanged(int)
	 */
	@Override
	public void propertyChanged(int propertyId) {
		// Id 1 reads the current patient on the display thread. Only when controller.setPatient
		// returns true are the cache cleared, the completed forms reloaded and the part title
		// updated, to FORMS alone when there is no saved patient. Id 2 only reloads, and any other
		// id is ignored.
		if (propertyId == 1) {
			EFormPlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					IPatient patient = PersonUiPlugin.getDefault().getCurrentPatient();
					if(controller.setPatient(patient)) {
						fullPatient = null;
						loadEFormData();
						if(patient == null || patient.getId() == null) {
							setPartName(FORMS);
						}else {
							// The title becomes FORMS followed by the patient's name, birthdate
							// and sex in " ( ... )".
							setPartName(FORMS +	 " ( " + patient.getNameBirthdateSex() +	 " )");
						}
					}
				}
			});
		}else if (propertyId == 2) {
			EFormPlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					loadEFormData();
				}
			});
		}
	}

	/**
	 * Public and assigned in createPartControl; the hover handlers read it and the dispose
	 * listener releases it.
	 */
	public Cursor CURSOR_MOVE;

	/**
	 * Takes the first Label child of the section, its title, as the handle. Hovering over it shows
	 * the move cursor on the whole sash. A left-button release toggles: clicking the section
	 * already maximized restores the default split, any other section is maximized.
	 */
	private Label createMaximizeListener(Section section, FormToolkit toolkit, int i) {
		Label label = null;
		for(Control ch : section.getChildren()) {
			if(ch instanceof Label) {
				label = (Label) ch;
				break;
			}
		}
		label.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
				bodySash.setCursor(CURSOR_MOVE);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				bodySash.setCursor(null);
			}
			@Override
			public void mouseEnter(MouseEvent e) {
				bodySash.setCursor(CURSOR_MOVE);
			}
		});
		label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					if (e.button == 1) {
						if(lastMaxItem == i) {
							restoreInitialBodyWeight();
						}else {
							maximizeBodyPart(i);
						}
					}
				}
			});
		return label;
	}

	/**
	 * lastMaxItem starts at 1, matching the section the startup timer maximizes. minHeight is the
	 * base weight of a collapsed section at a 300 px sash height.
	 */
	int lastMaxItem = 1;
	int minHeight = 9;

	/**
	 * Gives the same weights as maximizing section 1. min works out to minHeight * 300 / y, which
	 * keeps each collapsed section near 27 px. For y = 600: ratio 0.5, min 4.5, max 91, giving
	 * weights {91, 4, 4}.
	 */
	protected void restoreInitialBodyWeight() {
		int y = bodySash.getSize().y;
		double ratio = (y - 300.d)/(double)y;
		double min = (minHeight - minHeight * ratio);
		double max = 100 - 2 * min;
		int iMin = (int) min;
		int iMax = (int) max;
		// The guard skips sizes that give unusable weights. y = 0 yields infinities, y below about
		// 78 pushes iMin to 35 or more, and y above 2700 truncates iMin to 0; in those cases the
		// weights are left unchanged.
		if(iMax > 0 && iMax < 100 && iMin > 0 && iMin < 35) {
			bodySash.setWeights(new int[] {iMax, iMin, iMin});
			lastMaxItem = 1;
		}
	}

	/**
	 * Uses the same weight formula as restoreInitialBodyWeight, with the large weight at position
	 * i. For y = 300: ratio 0, min 9, max 82, so i = 2 gives {9, 82, 9}.
	 */
	protected void maximizeBodyPart(int i) {
		if(!bodySash.isDisposed()) {
			int y = bodySash.getSize().y;
			double ratio = (y - 300.d)/(double)y;
			double min = (minHeight - minHeight * ratio);
			double max = 100 - 2 * min;
			int iMin = (int) min;
			int iMax = (int) max;
			if(iMax > 0 && iMax < 100 && iMin > 0 && iMin < 35) {
				switch (i) {
				case 1:
					bodySash.setWeights(new int[] {iMax, iMin, iMin});
					break;
				case 2:
					bodySash.setWeights(new int[] {iMin, iMax, iMin});
					break;
				case 3:
					bodySash.setWeights(new int[] {iMin, iMin, iMax});
					break;						
				default:
					// An index outside 1..3 throws only when the size guard passes.
					throw new IllegalArgumentException("i must be in [1..3]");
				}
			
			}
			// Recorded even when the guard skipped the weights, so the next resize applies this
			// section once the size allows it.
			lastMaxItem = i;
		}
	}

	/** timer */
	Timer time;
	/** task */
	TimerTask task;
	
	@Override
	public void dispose() {
		// The pending one-second task and its timer are stopped first so nothing is posted after
		// teardown. Then the font listener, the notification handler and the self-registration are
		// removed.
		if(task != null) {
			task.cancel();
		}
		if(time != null) {
			time.cancel();
		}
		ResourceGetter.removeListener(this);
		Application.get().getGlobalInstances().getNotificationSystem().removeDataObjectNotificationHandler(handler);
		PropertyListenerManager.removeListener(this, this);
		super.dispose();
	}


	@Override
	public void refreshFont() {
		// Reapplies fonts below the part's parent, then layout(true, true) recomputes sizes for
		// every descendant, since new fonts change text extents.
		FontAwareComposite.refreshFont(parent);
		parent.layout(true,true);
	}
}
