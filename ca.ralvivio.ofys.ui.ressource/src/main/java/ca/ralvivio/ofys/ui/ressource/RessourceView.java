/*
 * Shows the current patient's billed services in an Eclipse view, and lets the user print bills,
 * cancel them as a loss, or reverse their payments. Loading runs in background jobs. Each job
 * captures the patient, sends an XBillCriteria request through RessourceAccessorClient, and its
 * callback refills one shared list (lstEnCours, lstTermine or lstFacture). The callback then
 * pushes a filtered, sorted list into the matching table on the UI thread with syncExec. The
 * search field re-filters those same lists locally, with no server call. Property 1 from the
 * person plugin reloads all three lists, and property 2, fired by the data-object notification
 * handler for updated bills, reloads only the bills. Because useOneStepBilling stays true, only
 * the bills table and its context-menu actions are built; the cancel actions change bills in
 * memory, save them with saveSync, then reload the bills.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XModePaiement;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.ressource.cellediting.ComboBoxEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.menu.OpenBillingAction;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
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
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * Registered with PropertyListenerManager both as a listener of itself and of the person plugin,
 * so propertyChanged receives the patient-change id 1 and the bill-update id 2. As IRefreshFont,
 * its refreshFont re-applies fonts and lays out the whole view again.
 */
public class RessourceView extends ViewPart implements IPropertyListener, IRefreshFont {
    private static final Logger logger = Logger.getLogger(RessourceView.class.getName());
	
	/**
	 * These labels are looked up once, when the class is initialised, so each stays fixed for the
	 * life of the class; a later change of message bundle is not reflected in them.
	 */
	static final String VIEW_RESSOURCE = Messages.getString("VIEW_RESSOURCE");
	static final String RECHERCHER = Messages.getString("RECHERCHER");
	
	static final String CODE= Messages.getString("CODE");
	static final String GO= Messages.getString("GO");
	
	static final String SERVICES_EN_COURS = Messages.getString("SERVICES_EN_COURS");
	static final String TERMINES = Messages.getString("TERMINES");
	static final String FACTURES = Messages.getString("FACTURES");
	
	static final String AJOUT_DE = Messages.getString("AJOUT_DE");
	static final String AUX_FAVORIS = Messages.getString("AUX_FAVORIS");
	static final String RETRAIT_DE_ = Messages.getString("RETRAIT_DE_");
	static final String DES_FAVORIS = Messages.getString("DES_FAVORIS");
	static final String AJOUTER_AUX_FAVORIS = Messages.getString("AJOUTER_AUX_FAVORIS");
	static final String MODIFIER_COPIE_DU_FORM = Messages.getString("MODIFIER_COPIE_DU_FORM");
	static final String SUPPRIMER_LE_FORM = Messages.getString("SUPPRIMER_LE_FORM");
	/**
	 * Placeholder text for the empty search field; the constant is named FILTER_FORM but reads the
	 * key RECHERCHE_FORM.
	 */
	static final String FILTER_FORM = Messages.getString("RECHERCHE_FORM");
	static final String RELIE_AU_CLIENT = Messages.getString("RELIE_AU_CLIENT");
	static final String CANCEL_PMT_ONLY_ONE_BILL = Messages.getString("CANCEL_PMT_ONLY_ONE_BILL");
	static final String CANCEL_PMT_ENTREE_COMPTABLE = Messages.getString("CANCEL_PMT_ENTREE_COMPTABLE");
	static final String PLEASE_CONFIRM_CANCEL_PMT = Messages.getString("PLEASE_CONFIRM_CANCEL_PMT");
	static final String CANCEL_BILL_CREE_PERTE = Messages.getString("CANCEL_BILL_CREE_PERTE");
	static final String CANCEL_FOLLOWING_BILLS = Messages.getString("CANCEL_FOLLOWING_BILLS");
	
	/**
	 * Each viewer's input is whatever the matching getFiltered method returns. With an empty
	 * search text that is the shared backing list itself, not a copy.
	 */
	private TableViewer tableEnCours;
	private TableViewer tableTermine;
	private TableViewer tableFacture;
	
	/**
	 * Backing lists for the three tables. They are never reassigned: the load callbacks clear and
	 * refill them off the UI thread, while the filter methods read and sort them on the UI thread.
	 */
	private List<XBillingRessource> lstEnCours = new ArrayList<XBillingRessource>();
	private List<XBillingRessource> lstTermine = new ArrayList<XBillingRessource>();
	private List<XBilledRessource>	lstFacture = new ArrayList<XBilledRessource>();
	/**
	 * All three filter methods read its text, and every modification re-runs filterForms, so the
	 * tables follow the field keystroke by keystroke.
	 */
	private MyText txtSearch;
	
	/**
	 * Built once from the date-format preference plus " HH:mm" and shared by every date column.
	 */
	private FastDateFormat datetimeFormatter = FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString()+" HH:mm");
	
	/**
	 * The patient whose data is shown. It is set in createPartControl and on property 1, and
	 * cleared on dispose. Each load method captures it, and the load's callback drops the response
	 * unless the captured patient still equals this field.
	 */
	private IPatient patient;
	
	/**
	 * dispose removes each entry from PropertyListenerManager. Entries compare through the
	 * hashCode of IPropertyListenerImplementation.
	 */
	private List<IPropertyListenerImplementation> listeners = new ArrayList<IPropertyListenerImplementation>();
	
	/**
	 * Created and registered in the constructor and removed in dispose, so it lives for the whole
	 * life of the view object, not only while its controls exist.
	 */
	private DataObjectNotificationHandler handler;

	/**
	 * Vertical sash holding one section per built table. maximizeBodyPart and
	 * restoreInitialBodyWeight change its weights only when it has more than one child.
	 */
	private SashForm bodySash;
	
	/**
	 * Hand cursor put on the sash while the pointer is over a section title. It is released
	 * through ResourceGetter.dispose when the parent is disposed.
	 */
	public Cursor CURSOR_MOVE;
	
	/**
	 * Listener wrapper whose propertyChanged does nothing. Its identity is the outer view,
	 * lstTermine and the editor, all folded into hashCode, and dispose removes every instance held
	 * in listeners.
	 */
	private final class IPropertyListenerImplementation implements IPropertyListener {
		private IEditorPart editor;
		
		public void propertyChanged(int propertyId) {
		}
		
		/**
		 * Combines the outer view's hashCode with the identity hashes of lstTermine and editor,
		 * using the usual multiply-by-31 scheme. Identity hashes make the result independent of
		 * how those objects define equals; a null editor adds 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((lstTermine == null) ? 0 : System.identityHashCode(lstTermine));
			result = prime * result + ((editor == null) ? 0 : System.identityHashCode(editor));
			return result;
		}
		
		/**
		 * Two instances of this class count as equal whenever their hashCode values match, so
		 * equality follows hashCode exactly instead of comparing fields one by one.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			if (hashCode() == obj.hashCode())
				return true;
			return false;
		}
		
		private RessourceView getOuterType() {
			return RessourceView.this;
		}
	}
	
	/**
	 * Any updated data object of class XBilledRessource fires property 2 on this view, which
	 * reloads the bills. The handler is removed in dispose.
	 */
	public RessourceView() {
		// Runs for every data-object notification. Only a DataObject whose class name is exactly
		// the fully qualified name of XBilledRessource is acted on; a null notification, another
		// payload type or another class is ignored. It fires property 2 instead of reloading
		// directly, so propertyChanged posts the reload to the UI thread.
		handler = new DataObjectNotificationHandler() {

			@Override
			public void handle(DataObjectUpdatedNotification notification) {
				if (notification != null) {
					if (notification.getObject() instanceof DataObject) {
						DataObject dto = (DataObject) notification.getObject();
						if (XBilledRessource.class.getName().equals(dto.getClazz())) {
							PropertyListenerManager.firePropertyChanged(RessourceView.this, 2);
						}
					}
				}
			}
		};
		// Registered before any control exists. A bill notification that arrives before
		// createPartControl reaches loadfacture while patient is still null, so loadfacture
		// returns without scheduling a job.
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(handler);
		// The view listens to its own property events; this is how the notification handler
		// reaches propertyChanged.
		PropertyListenerManager.addListener(this, this);
	}
	
	/**
	 * 1-based index, in sash order, of the part last maximized. A title click toggles against it,
	 * and the sash resize listener re-applies it.
	 */
	int lastMaxItem = 1;
	/**
	 * Base weight of a collapsed part when the sash is 300 px high. The weight formulas scale it
	 * by 300 divided by the actual height.
	 */
	int minHeight = 9;

	/**
	 * Kept so refreshFont can reach the whole control tree after createPartControl has returned.
	 */
	private Composite parent;
	
	/**
	 * Shared warning colour, fetched once before the tables are built. The balance column's update
	 * paints unpaid rows with it.
	 */
	private Color red;
	@Override
	public void createPartControl(Composite parent) {
		red = ResourceGetter.getRedWarningColor();
		
		this.parent = parent;
		// Gives the parent the forms look. The same toolkit creates every section and section
		// composite below.
		FormToolkit toolkit = UI.createToolKit(parent);
		toolkit.adapt(parent);
		
		FormLayout layout;
		FormData fd;
		
		// With zero margins and spacing, the search field and the two buttons form the top row and
		// the sash fills everything below it.
		layout = new FormLayout();
		layout.marginBottom=0;
		layout.marginTop=0;
		layout.marginLeft=0;
		layout.marginRight=0;
		layout.spacing=0;
		parent.setLayout(layout);
		
		//COMPOSE SEARCH BAR
		txtSearch = new MyText(parent,SWT.BORDER);
		// Sections are added to the sash in order in-progress, terminated, bills. The weight
		// arrays in maximizeBodyPart index the parts by that order.
		bodySash = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		
		// The hint is shown only while the field is empty.
		txtSearch.setMessage(FILTER_FORM);
		
        // Its selection listener is added further down, once the print action exists, so the
        // button and the menu share the same checked-or-selected logic.
        MyButton btnPrint = new MyButton(parent,SWT.PUSH);
		Image print =ResourceGetter.getImage("images/print-icon16.png");
		btnPrint.setToolTipText(Messages.getString("IMPRIMER"));
		btnPrint.setImage(print);

		// Reloads all three lists. Each load method returns at once when no patient is set.
		MyButton btnRefresh = new MyButton(parent, SWT.PUSH);
		btnRefresh.setImage(ResourceGetter.getImage("images/refresh.png"));
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadData();
			}
		});

		
        // Refresh sits at the right edge. Its bottom is attached to the search field's bottom plus
        // 3 px, so the buttons stretch to the field's height.
        fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.right = new FormAttachment(100);
        fd.bottom = new FormAttachment(txtSearch.getControl(), 3, SWT.BOTTOM);
        btnRefresh.setLayoutData(fd);
        
        // Print sits immediately to the left of refresh, with the same top and bottom attachments.
        fd = new FormData();
        fd.top = new FormAttachment(0);
        fd.right = new FormAttachment(btnRefresh.getControl());
        fd.bottom = new FormAttachment(txtSearch.getControl(), 3, SWT.BOTTOM);
        btnPrint.setLayoutData(fd);

		// The search field stretches from the left edge to the print button and keeps its natural
		// height.
		fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(btnPrint.getControl());
		txtSearch.setLayoutData(fd);
		
		// The sash starts under the search field and fills the rest of the view.
		fd = new FormData();
		fd.top = new FormAttachment(txtSearch.getControl());
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		bodySash.setLayoutData(fd);
		
		CURSOR_MOVE = ResourceGetter.getCursor(SWT.CURSOR_HAND);
		FillLayout fillLayout;
		
		// One FillLayout with a 2 px vertical margin is set on every section composite, so each
		// table fills its section.
		fillLayout = new FillLayout();
		fillLayout.marginHeight = 2;
		fillLayout.marginWidth = 0;
		
		Section sectionEnCours;
		Composite compEnCours;
		// Column widths in pixels, shared by the three tables so that matching columns line up.
		int iSect = 60;
		int iNom = 70;
		int iDebut = 110;
		int iFin = 110;
		int iDisp = 130;
		int iDate = 135;
		int iMontant = 80;
		int iStat = 125;
		
		// useOneStepBilling is initialised to true and not reassigned, so only the bills section
		// is built and tableEnCours and tableTermine stay null. Every later use of those two
		// tables is behind the same flag check.
		if (!useOneStepBilling) {
			sectionEnCours = new FontAwareSection(bodySash, Section.TITLE_BAR, toolkit);
			compEnCours = toolkit.createComposite(sectionEnCours);
			sectionEnCours.setClient(compEnCours);
			sectionEnCours.setText(SERVICES_EN_COURS);
			compEnCours.setLayout(fillLayout);
			// Part index 1 must match this section's position in the sash, because the weight
			// arrays are indexed by position.
			createMaximizeListener(sectionEnCours, toolkit, 1);
			
			
			tableEnCours = new TableViewer(compEnCours, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
			tableEnCours.getTable().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					// The scroll to row 0 runs only when the table has rows, since getElementAt(0)
					// needs at least one.
					if (tableEnCours.getTable().getItemCount() > 0) {
						// scroll back to the first row shortly after the resize, without keeping it selected
						Timer t = new Timer();
						// The timer runs on its own thread, so the table is only touched through
						// asyncExec on the UI thread. The 100 ms delay lets the resize finish
						// first.
						TimerTask tt = new TimerTask() {
							@Override
							public void run() {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										tableEnCours.setSelection(new StructuredSelection(tableEnCours.getElementAt(0)), true);
										tableEnCours.setSelection(null);
									}
								});
							}
						};
						t.schedule(tt, 100);
					}
				}
			});
			// Double-click builds an OpenBillingAction from the current patient only; the clicked
			// row is not passed.
			tableEnCours.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(DoubleClickEvent e) {
						new OpenBillingAction(patient);
				}
			});

			// Hash lookup makes the viewer find rows by the elements' equals and hashCode.
			tableEnCours.setUseHashlookup(true);
			tableEnCours.getTable().setHeaderVisible(true);
			tableEnCours.getTable().setLinesVisible(true);
			tableEnCours.getTable().setFont(ResourceGetter.getFontNormal());
			tableEnCours.setContentProvider(ArrayContentProvider.getInstance());
			// Orders rows by name in the current language, and this viewer order is what is
			// displayed, whatever order sortFact gave the input list. When the first element's
			// name is empty, that element is placed first. In French the English-name check still
			// applies, so a row with a French name and an empty English name also sorts first.
			tableEnCours.setComparator(new ViewerComparator() {
				public int compare(Viewer viewer, Object o1, Object o2) {
					XBillingRessource e1 = (XBillingRessource) o1;
					XBillingRessource e2 = (XBillingRessource) o2;
					int s;
					if (LocaleProvider.isFrench() && StringUtils.isEmpty(e1.getRessourceDefData().getNameFr())) {
						s = -1;
					}
					else if (StringUtils.isEmpty(e1.getRessourceDefData().getNameEn())) {
						s = -1;
					}
					else if (LocaleProvider.isFrench()) {
						s = e1.getRessourceDefData().getNameFr().compareTo(e2.getRessourceDefData().getNameFr());
					}
					else {
						s = e1.getRessourceDefData().getNameEn().compareTo(e2.getRessourceDefData().getNameEn());
					}
					return s;
				}
			});
			
			// The sector label is an empty string when the row has no definition or its definition
			// has no sector.
			TableViewerColumn tcS = new TableViewerColumn(tableEnCours, SWT.NONE);
			tcS.getColumn().setWidth(iSect);
			tcS.getColumn().setText(Messages.getString("SECTEUR"));
			tcS.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getRessourceDefData() == null || p.getRessourceDefData().getSecteur() == null) {
						return "";
					}
					
					if (LocaleProvider.isFrench()) {
						return p.getRessourceDefData().getSecteur().getNameFr();
					}
					return p.getRessourceDefData().getSecteur().getNameEn();
				}
			});
			// The choice list is copied to an array once, when the column is created; sectors
			// added later do not appear in the editor.
			tcS.setEditingSupport(new ComboBoxEditingSupport(tableEnCours, null, "getSecteur",
					null, XSecteur.class,
					RessourcePlugin.getDefault().getSecteurs().toArray(), null,
					MyEditingSupport.NONE));

			// Shows the definition's name in the current language, or an empty string when the row
			// has no definition.
			TableViewerColumn tc0 = new TableViewerColumn(tableEnCours, SWT.NONE);
			tc0.getColumn().setWidth(iNom);
			tc0.getColumn().setText(Messages.getString("NOM"));
			tc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getRessourceDefData() == null) {
						return "";
					}
					
					if (LocaleProvider.isFrench()) {
						return p.getRessourceDefData().getNameFr();
					}
					return p.getRessourceDefData().getNameEn();
				}
			});
			
			// The getter name is fixed by the locale at creation time, like the label provider's
			// locale check at each call.
			String getName = "";
			if (LocaleProvider.isFrench()) {
				getName = "getNameFr";
			}
			else {
				getName = "getNameEn";
			}
			tc0.setEditingSupport(new StringEditingSupport(
					tableEnCours,
					null,
					getName,
					null, MyEditingSupport.NONE));

			// The start time is a millisecond value turned into a Date and formatted with the
			// shared date-plus-HH:mm pattern; a null start shows as empty.
			tc0 = new TableViewerColumn(tableEnCours, SWT.NONE);
			tc0.getColumn().setWidth(iDebut);
			tc0.getColumn().setText(Messages.getString("DEBUT"));
			tc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getDateTimeStart() == null) {
						return "";
					}
					return datetimeFormatter.format(new Date(p.getDateTimeStart()));
				}
			});
			tc0.setEditingSupport(new StringEditingSupport(
					tableEnCours,
					null,
					"getDateTimeStart",
					null, MyEditingSupport.NONE));

			// End time, with the same formatting and null rule as the start column.
			tc0 = new TableViewerColumn(tableEnCours, SWT.NONE);
			tc0.getColumn().setWidth(iFin);
			tc0.getColumn().setText(Messages.getString("FIN"));
			tc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getDateTimeEnd() == null) {
						return "";
					}
					return datetimeFormatter.format(new Date(p.getDateTimeEnd()));
				}
			});
			tc0.setEditingSupport(new StringEditingSupport(
					tableEnCours,
					null,
					"getDateTimeEnd",
					null, MyEditingSupport.NONE));

			// Looks up the professional by the definition's anchor id through PersonUiPlugin. A
			// null id and an unknown professional both show an empty string.
			tc0 = new TableViewerColumn(tableEnCours, SWT.NONE);
			tc0.getColumn().setWidth(iDisp);
			tc0.getColumn().setText(Messages.getString("DISPENSATEUR"));
			tc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
					
					if (p.getRessourceDefData().getIdProfessionnalAnchor() != null) {
						XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(p.getRessourceDefData().getIdProfessionnalAnchor());
						return (prof==null) ? "" : prof.getName();
					}
					return "";
				}
			});
			// Renders each combo choice by the professional's name; a null choice shows as empty.
			LabelProvider labelProviderProf = new LabelProvider() {
				public String getText(Object element) {
					if(element!=null){
						XBaseProfessionnal prof = (XBaseProfessionnal) element;
						return (prof==null) ? "" : prof.getName();
					}
					return "";
				}
			};
			// The choices are the treating professionals known when the column is created, copied
			// to an array once.
			tc0.setEditingSupport(new ComboBoxEditingSupport(tableEnCours,null,"getProfessionnal",null, XBaseProfessionnal.class, PersonUiPlugin.getDefault().getTreatingProfessionnals().toArray(), labelProviderProf, MyEditingSupport.NONE));
			
			Section sectionTermines;
			Composite compTermines;
			// Second sash child, so its maximize index is 2.
			sectionTermines = new FontAwareSection(bodySash, Section.TITLE_BAR, toolkit);
			compTermines = toolkit.createComposite(sectionTermines);
			sectionTermines.setClient(compTermines);
			sectionTermines.setText(TERMINES);
			compTermines.setLayout(fillLayout);
			createMaximizeListener(sectionTermines, toolkit, 2);
			tableTermine = new TableViewer(compTermines, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
			tableTermine.getTable().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					if (tableTermine.getTable().getItemCount() > 0) {
						Timer t = new Timer();
						TimerTask tt = new TimerTask() {
							@Override
							public void run() {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										tableTermine.setSelection(new StructuredSelection(tableTermine.getElementAt(0)), true);
										tableTermine.setSelection(null);
									}
								});
							}
						};
						t.schedule(tt, 100);
					}
				}
			});
			tableTermine.setUseHashlookup(true);
			tableTermine.getTable().setHeaderVisible(true);
			tableTermine.getTable().setLinesVisible(true);
			tableTermine.getTable().setFont(ResourceGetter.getFontNormal());
			tableTermine.setContentProvider(ArrayContentProvider.getInstance());
			// Same name ordering, including the empty-name cases, as the in-progress table.
			tableTermine.setComparator(new ViewerComparator() {
				public int compare(Viewer viewer, Object o1, Object o2) {
					XBillingRessource e1 = (XBillingRessource) o1;
					XBillingRessource e2 = (XBillingRessource) o2;
					int s;
					if (LocaleProvider.isFrench() && StringUtils.isEmpty(e1.getRessourceDefData().getNameFr())) {
						s = -1;
					}
					else if (StringUtils.isEmpty(e1.getRessourceDefData().getNameEn())) {
						s = -1;
					}
					else if (LocaleProvider.isFrench()) {
						s = e1.getRessourceDefData().getNameFr().compareTo(e2.getRessourceDefData().getNameFr());
					}
					else {
						s = e1.getRessourceDefData().getNameEn().compareTo(e2.getRessourceDefData().getNameEn());
					}
					return s;
				}
			});
			
			TableViewerColumn ttcS = new TableViewerColumn(tableTermine, SWT.NONE);
			ttcS.getColumn().setWidth(iSect);
			ttcS.getColumn().setText(Messages.getString("SECTEUR"));
			ttcS.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getRessourceDefData() == null || p.getRessourceDefData().getSecteur() == null) {
						return "";
					}
					
					if (LocaleProvider.isFrench()) {
						return p.getRessourceDefData().getSecteur().getNameFr();
					}
					return p.getRessourceDefData().getSecteur().getNameEn();
				}
			});
			ttcS.setEditingSupport(new ComboBoxEditingSupport(tableTermine, null, "getSecteur",
					null, XSecteur.class,
					RessourcePlugin.getDefault().getSecteurs().toArray(), null,
					MyEditingSupport.NONE));
			TableViewerColumn ttc0 = new TableViewerColumn(tableTermine, SWT.NONE);
			ttc0.getColumn().setWidth(iNom);
			ttc0.getColumn().setText(Messages.getString("NOM"));
			ttc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getRessourceDefData() == null) {
						return "";
					}
					
					if (LocaleProvider.isFrench()) {
						return p.getRessourceDefData().getNameFr();
					}
					return p.getRessourceDefData().getNameEn();
				}
			});
			
			getName = "";
			if (LocaleProvider.isFrench()) {
				getName = "getNameFr";
			}
			else {
				getName = "getNameEn";
			}
			ttc0.setEditingSupport(new StringEditingSupport(
					tableTermine,
					null,
					getName,
					null, MyEditingSupport.NONE));
			
			ttc0 = new TableViewerColumn(tableTermine, SWT.NONE);
			ttc0.getColumn().setWidth(iDebut);
			ttc0.getColumn().setText(Messages.getString("DEBUT"));
			ttc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getDateTimeStart() == null) {
						return "";
					}
					return datetimeFormatter.format(new Date(p.getDateTimeStart()));
				}
			});
			
			ttc0.setEditingSupport(new StringEditingSupport(
					tableTermine,
					null,
					"getDateTimeStart",
					null, MyEditingSupport.NONE));
			
			ttc0 = new TableViewerColumn(tableTermine, SWT.NONE);
			ttc0.getColumn().setWidth(iFin);
			ttc0.getColumn().setText(Messages.getString("FIN"));
			ttc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
	
					if (p.getDateTimeEnd() == null) {
						return "";
					}
					return datetimeFormatter.format(new Date(p.getDateTimeEnd()));
				}
			});
			ttc0.setEditingSupport(new StringEditingSupport(
					tableTermine,
					null,
					"getDateTimeEnd",
					null, MyEditingSupport.NONE));
			
			ttc0 = new TableViewerColumn(tableTermine, SWT.NONE);
			ttc0.getColumn().setWidth(iDisp);
			ttc0.getColumn().setText(Messages.getString("DISPENSATEUR"));
			ttc0.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					XBillingRessource p = (XBillingRessource) element;
					
					if (p.getRessourceDefData().getIdProfessionnalAnchor() != null) {
						XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(p.getRessourceDefData().getIdProfessionnalAnchor());
						return (prof==null) ? "" : prof.getName();
					}
					return "";
				}
			});
			LabelProvider labelTProviderProf = new LabelProvider() {
				public String getText(Object element) {
					if(element!=null){
						XBaseProfessionnal prof = (XBaseProfessionnal) element;
						return (prof==null) ? "" : prof.getName();
					}
					return "";
				}
			};
			ttc0.setEditingSupport(new ComboBoxEditingSupport(tableTermine,null,"getProfessionnal",null, XBaseProfessionnal.class, PersonUiPlugin.getDefault().getTreatingProfessionnals().toArray(), labelTProviderProf, MyEditingSupport.NONE));
	
			tableTermine.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent e) {
				}
			});

			tableTermine.getTable().addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}
				@Override
				public void mouseDown(MouseEvent e) {
				}
				@Override
				public void mouseUp(MouseEvent e) {
				}
			});
			
			// Same double-click behaviour as the in-progress table.
			tableTermine.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(DoubleClickEvent e) {
						new OpenBillingAction(patient);
				}
			});

		}
		
		// Added outside the flag, so filtering always applies to the bills table, and to the other
		// two tables when they exist.
		txtSearch.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filterForms();
			}
		});
		
		Section sectionFacture;
		Composite compFacture;
		// Under one-step billing this is the only sash child. The maximize methods then return
		// early, before they use its index 3.
		sectionFacture = new  FontAwareSection(bodySash, Section.TITLE_BAR, toolkit);
		compFacture = toolkit.createComposite(sectionFacture);
		compFacture.setLayout(fillLayout);
		sectionFacture.setClient(compFacture);
		sectionFacture.setText(FACTURES);
		createMaximizeListener(sectionFacture, toolkit, 3);
		
		// The CHECK style gives each row a checkbox. The print and cancel actions act on checked
		// rows and fall back to the first selected row only when none is checked.
		tableFacture = new TableViewer(compFacture, SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		tableFacture.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Same delayed scroll-to-first-row as the other tables; each resize with rows
				// schedules a new Timer.
				if (tableFacture.getTable().getItemCount() > 0) {
					Timer t = new Timer();
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									tableFacture.setSelection(new StructuredSelection(tableFacture.getElementAt(0)), true);
									tableFacture.setSelection(null);
								}
							});
						}
					};
					t.schedule(tt, 100);
				}
			}
		});

		tableFacture.setUseHashlookup(true);
		tableFacture.getTable().setHeaderVisible(true);
		tableFacture.getTable().setLinesVisible(true);
		tableFacture.getTable().setFont(ResourceGetter.getFontNormal());
		tableFacture.setContentProvider(ArrayContentProvider.getInstance());
		// Reads the dateBilled field directly; a null date on either bill throws.
		tableFacture.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object o1, Object o2) {
				XBilledRessource e1 = (XBilledRessource) o1;
				XBilledRessource e2 = (XBilledRessource) o2;
				// most recent bill first
				return e2.dateBilled.compareTo(e1.dateBilled);
			}
		});
		
		// The billing date uses the shared formatter; a null date shows as empty.
		TableViewerColumn ftcDd = new TableViewerColumn(tableFacture, SWT.NONE);
		ftcDd.getColumn().setWidth(iDate);
		ftcDd.getColumn().setText(Messages.getString("DATE"));
		ftcDd.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XBilledRessource p = (XBilledRessource) element;
				if (p.getDateBilled() == null) {
					return "";
				}
				return datetimeFormatter.format(new Date(p.getDateBilled()));
			}
		});
		
		// The provider comes from the bill's own anchor id, not from a service definition.
		TableViewerColumn ftcP = new TableViewerColumn(tableFacture, SWT.NONE);
		ftcP.getColumn().setWidth(iDisp);
		ftcP.getColumn().setText(Messages.getString("DISPENSATEUR"));
		ftcP.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XBilledRessource p = (XBilledRessource) element;
				if(p.getIdProfessionnalAnchor()!=null){
					XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(p.getIdProfessionnalAnchor());
					return (prof==null) ? "" : prof.getName();
				}
				return "";
			}
		});
		
		// The grand total is shown through toString, so it has no currency symbol or grouping.
		TableViewerColumn tc6 = new TableViewerColumn(tableFacture, SWT.NONE);
		tc6.getColumn().setWidth(iMontant);
		tc6.getColumn().setAlignment(SWT.RIGHT);
		tc6.getColumn().setText("TOTAL");
		tc6.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XBilledRessource p = (XBilledRessource) element;
				return p.getGrandTotal().toString();
			}
		});

		// Balance column; its update override also colours the whole row.
		TableViewerColumn tcSolde = new TableViewerColumn(tableFacture, SWT.NONE);
		tcSolde.getColumn().setWidth(iMontant);
		tcSolde.getColumn().setAlignment(SWT.RIGHT);
		tcSolde.getColumn().setText("SOLDE");
		tcSolde.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XBilledRessource p = (XBilledRessource) element;
				return p.getSolde().toString();
			}
			@Override
			public void update(ViewerCell cell) {
				super.update(cell);
				Object e = cell.getElement();
				// After the normal text update, a balance above 0.01 paints every column of the
				// row red. Example: 0.02 is highlighted, while 0.01 and 0.00 are not.
				if (e instanceof XBilledRessource) {
					XBilledRessource m = (XBilledRessource) e;
					// highlight the whole row of an unpaid bill
					if (m.getSolde().doubleValue() > 0.01) {
						int cc = cell.getViewerRow().getColumnCount();
						for (int i = 0; i <= cc; i++){
							cell.getViewerRow().setBackground(i, red);
						}
					}
				}
			}
		});
		
		// Shows the status object's toString, or an empty string when the bill has no status.
		TableViewerColumn tcStatus = new TableViewerColumn(tableFacture, SWT.NONE);
		tcStatus.getColumn().setWidth(iStat);
		tcStatus.getColumn().setText("Status");
		tcStatus.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XBilledRessource q = (XBilledRessource) element;
				if(q.getStatus() != null){
					return q.getStatus().toString();
				}
				return "";
			}
		});
		
		
		tableFacture.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
			}
		});

		// Only mouse-up does anything here: the event is handed to UI.rightClick.
		tableFacture.getTable().addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}
			@Override
			public void mouseUp(MouseEvent e) {
				UI.rightClick(e);
			}
		});


		// Each action receives the bills viewer and reads its checked rows or selection when it
		// runs, not when the menu is built.
		MenuManager popManager = new MenuManager();
        IAction menuActionPrint = new PrintSelection(tableFacture);
        popManager.add(menuActionPrint);

		IAction menuActionCancel = new CancelBilledSelection(tableFacture);
        popManager.add(menuActionCancel);
			
		IAction menuActionCancelPmt= new AnnulerPmtSelection(tableFacture);
        popManager.add(menuActionCancelPmt);
			
		// Binds the menu to the table control, so a right-click on any bill shows it.
		Menu menu = popManager.createContextMenu(tableFacture.getTable());
		tableFacture.getTable().setMenu(menu);

		// The toolbar button shares the context-menu action, so it follows the same
		// checked-or-selected rule.
		btnPrint.addSelectionListener(new SelectionAdapter () {
			@Override
			public void widgetSelected(SelectionEvent e) {
                menuActionPrint.run();
			}
		});
		
		tableFacture.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent e) {
				ISelection selection = tableFacture.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				// A positive balance opens billing; a zero or negative balance prints.
				// BigDecimal.compareTo ignores scale, so 0.00 counts as zero.
				BigDecimal zero = new BigDecimal(0);
				XBilledRessource data = (XBilledRessource) ((IStructuredSelection) selection).getFirstElement();
				// compareTo returns a negative value when the balance is above zero. Example: 0.01
				// opens billing, while 0.00 or -5.00 prints the checked bills, or this row when
				// none is checked.
				if (zero.compareTo(data.getSolde()) < 0) {
					new OpenBillingAction(patient);
				}
				else {
					menuActionPrint.run();
				}
			}
		});
		
		// Read before loadData, which does nothing while patient is null.
		patient = PersonUiPlugin.getDefault().getCurrentPatient();
		loadData();
		
		// Property 1 from the person plugin signals a change of current patient.
		PropertyListenerManager.addListener(PersonUiPlugin.getDefault(), this);
		
		// Clearing patient makes requestedPatient.equals(patient) false, so responses arriving after
		// disposal are dropped instead of touching disposed tables.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Removes the view from PropertyListenerManager once its controls are gone.
				PropertyListenerManager.removeListener(RessourceView.this);
				patient = null;
				// The cursor is freed together with the controls that used it.
				ResourceGetter.dispose(CURSOR_MOVE);
			}
		});
		// After one second the first part is maximized. Later resizes re-apply whichever part was
		// last maximized.
		if (!useOneStepBilling) {
			bodySash.addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					maximizeBodyPart(lastMaxItem);
				}
			});
	
			
			Timer time = new Timer();
			TimerTask task = new TimerTask() {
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
			time.schedule(task , 1000);
			
			// Font refresh notifications are registered only in this branch; dispose removes the
			// listener either way.
			ResourceGetter.addListener(this);
		}
	}

	/**
	 * Cancels the checked bills, or the first selected one when none is checked, by writing each
	 * remaining balance off as a loss.
	 */
	private class CancelBilledSelection extends Action {
		/**
		 * The bills viewer this action reads from.
		 */
		final TableViewer viewer;
		public CancelBilledSelection(TableViewer viewer) {
			// The label is the ANNULER message, a space, the FACTURE message in lower case, then
			// "(s)".
			super(Messages.getString("ANNULER") + " " + Messages.getString("FACTURE").toLowerCase() + "(s)");
			this.viewer = viewer;
		}
		@Override
		public void run() {
			if (viewer == null)
				return;
			// Checked rows are gathered in the table's displayed order; each item's data is the
			// bill bound to it.
			TableItem[] children = viewer.getTable().getItems();
			ArrayList<XBilledRessource> lstData = new ArrayList<XBilledRessource>(children.length);
			for (int i = 0; i < children.length; i++) {
				final TableItem item = children[i];
				if (item.getChecked()) {
					lstData.add((XBilledRessource) item.getData());
				}
			}

			// With nothing checked, only the first selected bill is used. With no selection
			// either, the action does nothing.
			if (lstData.isEmpty()) {
				XBilledRessource data = null;
				ISelection selection = viewer.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				data = (XBilledRessource) ((IStructuredSelection) selection).getFirstElement();
				lstData.add(data);
			}

			// The sum is used only for the "anything to write off" test; the recorded amounts come
			// from each bill's BigDecimal balance. Once the total is positive, every listed bill
			// is cancelled, including one with a 0.00 balance, which gets a 0.00 loss entry.
			double perte = 0;
			// Example: balances 20.00 and -5.00 sum to 15, so both bills are cancelled and the
			// second one gets a -5.00 loss entry.
			for (XBilledRessource xb : lstData) {
				perte += xb.getSolde().doubleValue();
			}
			// When the combined balance is zero or less, nothing is changed and only a notice is
			// shown.
			if (perte > 0) {
				List<String > lstDataString = new ArrayList<String>();
				for (XBilledRessource xBilledRessource : lstData) {
					// One formatted line per bill, joined with newlines and appended to the
					// confirmation question.
					lstDataString.add(BilledRessourceFormatter.format(xBilledRessource));
				}
				String msg = new JoinList<String>("\n",lstDataString).toString();
				// The notice is shown first, then the confirmation. Declining leaves every bill
				// unchanged.
				MessageUtil.infoMsg(UI.getWorkbenchShell(), CANCEL_BILL_CREE_PERTE);
				if (!MessageUtil.askQuestion(UI.getWorkbenchShell(), CANCEL_FOLLOWING_BILLS + msg)) {
					return;
				}
				
				// the remaining balance of each bill is written off as a loss
				List<XBilledRessource> lstBR = new ArrayList<XBilledRessource>();
				// These bills are the same objects the bills table shows. They are changed here
				// before the save, and only a later load replaces them.
				for (XBilledRessource xBilledRessource : lstData) {
					// The loss entry is a PERTE payment dated now, linked back to its bill, with
					// an empty note, tagged and marked new.
					XBilledRessourcePaid paidPerte = new XBilledRessourcePaid();
					paidPerte.setBilledRessource(xBilledRessource);
					paidPerte.setCreatedDatetime(DateUtil.now());
					paidPerte.setModePaiement(XModePaiement.PERTE);
					// The balance is read into the loss entry here, before it is zeroed below.
					// Reversing the two would record a zero loss.
					paidPerte.setPaid(xBilledRessource.getSolde());
					paidPerte.setNote("");
					paidPerte.setTag();
					paidPerte.setNew();
					xBilledRessource.addBilledRessourcePaid(paidPerte);
					// The cancelled status and zero balance are set after the loss entry has
					// already taken the old balance.
					xBilledRessource.setStatus(XBilledStatus.ANNULE);
                    xBilledRessource.setSolde(new BigDecimal(0));
                  
					lstBR.add(xBilledRessource);
				}
				// All cancelled bills are saved together in one container.
				MultiStatus status = new MultiStatus();
				try {
					// One container and one synchronous call for all bills; the first argument is
					// this action's hashCode.
					XObjectContainer xObjectContainer = new XObjectContainer(lstBR);
					ReturnObject ret = null;
					try {
						ret = RessourceAccessorClient.getInstance()
                        .saveSync(hashCode(), Application.get().getGlobalInstances().getSession(), xObjectContainer, false);
						// The server's status is added to the MultiStatus that is checked below.
						status.add(ret.getStatus());
					}
					catch (CannotConnectToServerException e) {
						// A connection failure is recorded as an error and the standard
						// cannot-connect message is shown.
						status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "CannotConnectToServer", e));
						MessageUtil.cannotConnectToServerExceptionMsg();
					}
					catch (Exception e) {
						// Any other failure is recorded and logged; no dialog is shown for it
						// here.
						status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "save exception", e));
                        logger.log(Level.WARNING, "Failed to save", e);
					}
		
					// The bills are reloaded only when the save status allows it.
					if (status.isOkToProceed()) {
						loadfacture();
					}
				}
				catch (Exception e) {
                    // Anything thrown outside the save call, such as while building the container
                    // or scheduling the reload, leaves run as a RuntimeException.
                    throw new RuntimeException(e);
                }
			}
            else {
            	// Reached only when the combined balance of the listed bills is zero or less.
            	MessageUtil.infoMsg(UI.getWorkbenchShell(), Messages.getString("NO_BILL_TO_CANCEL"));
            }
		}
	}


	/**
	 * Reverses every payment on one bill with a single ANNUL_PMT entry and marks the bill unpaid
	 * again.
	 */
	private class AnnulerPmtSelection extends Action {
		/**
		 * The bills viewer this action reads from.
		 */
		final TableViewer viewer;
		public AnnulerPmtSelection(TableViewer viewer) {
			// The label is the ANNULER message, a space, the PAIEMENT message in lower case, then
			// "(s)".
			super(Messages.getString("ANNULER") + " " + Messages.getString("PAIEMENT").toLowerCase() + "(s)");
			this.viewer = viewer;
		}
		@Override
		public void run() {
			if (viewer == null)
				return;
			TableItem[] children = viewer.getTable().getItems();
			ArrayList<XBilledRessource> lstData = new ArrayList<XBilledRessource>(children.length);
			for (int i = 0; i < children.length; i++) {
				final TableItem item = children[i];
				if (item.getChecked()) {
					lstData.add((XBilledRessource) item.getData());
				}
			}

			if (lstData.isEmpty()) {
				XBilledRessource data = null;
				ISelection selection = viewer.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				data = (XBilledRessource) ((IStructuredSelection) selection).getFirstElement();
				lstData.add(data);
			}
			
			// Only one bill can have its payments cancelled at a time.
			if (lstData.size() > 1) {
				MessageUtil.infoMsg(UI.getWorkbenchShell(), CANCEL_PMT_ONLY_ONE_BILL);
				return;
			}
			
			// The confirmation lists the bill, then one dash-prefixed line for each payment entry
			// it already has.
			List<String> lstDataString = new ArrayList<String>();
			for (XBilledRessource xBilledRessource : lstData) {
				lstDataString.add(Messages.getString("FACTURE") + ": " + BilledRessourceFormatter.format(xBilledRessource));
				for (XBilledRessourcePaid pd: xBilledRessource.lstBilledRessourcePaid) {
					lstDataString.add("- " + BilledRessourcePaidFormatter.format(pd));
				}
			}
			String msg = new JoinList<String>("\n",lstDataString).toString();
			MessageUtil.infoMsg(UI.getWorkbenchShell(), CANCEL_PMT_ENTREE_COMPTABLE);
			if (!MessageUtil.askQuestion(UI.getWorkbenchShell(), PLEASE_CONFIRM_CANCEL_PMT + msg)) {
				return;
			}
			
			BigDecimal perte = BigDecimal.ZERO;
			// Safe to take the first element because more than one bill was rejected above.
			XBilledRessource xBilledRessource = lstData.get(0);
			// The total includes every earlier entry, including prior loss and cancellation
			// entries. After the entry added below, the bill's payment entries sum to zero.
			// Example: payments 50.00 and 30.00 with a balance of 20.00 give an entry of -80.00
			// and a new balance of 100.00.
			for (XBilledRessourcePaid pd: xBilledRessource.lstBilledRessourcePaid) {
				perte = perte.add(pd.getPaid());
			}
			
			// créer une entrée comptable pour annuler le paiement
			XBilledRessourcePaid paidPerte = new XBilledRessourcePaid();
			paidPerte.setBilledRessource(xBilledRessource);
			paidPerte.setCreatedDatetime(DateUtil.now());
			paidPerte.setModePaiement(XModePaiement.ANNUL_PMT);
			paidPerte.setPaid(perte.negate());
			paidPerte.setNote("");
			paidPerte.setTag();
			paidPerte.setNew();
			// With no earlier entries the total stays 0, so a 0.00 entry is still added and the
			// bill is still marked NON_PAYE.
			xBilledRessource.addBilledRessourcePaid(paidPerte);
			// The balance grows by the reversed total.
			xBilledRessource.setStatus(XBilledStatus.NON_PAYE);
			xBilledRessource.setSolde(xBilledRessource.getSolde().add(perte));
			
			// Same save and reload path as cancelling bills, with a container holding this one
			// bill.
			MultiStatus status = new MultiStatus();
			try {
				List<XBilledRessource> lstBR = new ArrayList<XBilledRessource>();
				lstBR.add(xBilledRessource);
				
				XObjectContainer xObjectContainer = new XObjectContainer(lstBR);
				ReturnObject ret = null;
				try {
					ret = RessourceAccessorClient.getInstance()
							.saveSync(hashCode(), Application.get().getGlobalInstances().getSession(), xObjectContainer, false);
					status.add(ret.getStatus());
				}
				catch (CannotConnectToServerException e) {
					status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "CannotConnectToServer", e));
					MessageUtil.cannotConnectToServerExceptionMsg();
				}
				catch (Exception e) {
					status.add(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, "save exception", e));
					logger.log(Level.WARNING, "Failed to save", e);
				}
				
				if (status.isOkToProceed()) {
					loadfacture();
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Prints the checked bills, or the first selected one when none is checked.
	 */
	private class PrintSelection extends Action {
		final TableViewer viewer;
		
		public PrintSelection(TableViewer viewer) {
			super(Messages.getString("IMPRIMER"));
			this.viewer = viewer;
		}
		
		@Override
		public void run() {
			if (viewer == null)
				return;
			// Checked bills are collected in display order, newest first, so the dialog receives
			// them in that order.
			TableItem[] children = viewer.getTable().getItems();
			ArrayList<XBilledRessource> lstData = new ArrayList<XBilledRessource>(children.length);
			for (int i = 0; i < children.length; i++) {
				final TableItem item = children[i];
				if (item.getChecked()) {
					lstData.add((XBilledRessource) item.getData());
				}
			}

			if (lstData.isEmpty()) {
				XBilledRessource data = null;
				ISelection selection = viewer.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				data = (XBilledRessource) ((IStructuredSelection) selection).getFirstElement();
				lstData.add(data);
			}
			// The dialog receives the collected list and opens on the workbench shell.
			PrintDialog2 dialog = new PrintDialog2(UI.getWorkbenchShell(), lstData);
			dialog.open();
		}
		
	}
	/**
	 * Called from the search field's modify listener on the UI thread, where syncExec runs the
	 * runnable at once.
	 */
	private void filterForms() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// The flag guards the two tables that are null under one-step billing.
				if (!useOneStepBilling) {
					if (!tableTermine.getControl().isDisposed()) {
						tableTermine.setInput(getFilteredTermine());
					}
					if (!tableEnCours.getControl().isDisposed()) {
						tableEnCours.setInput(getFilteredEnCours());
					}
				}
				// Each table is skipped once its control has been disposed.
				if (!tableFacture.getControl().isDisposed()) {
					tableFacture.setInput(getFilteredFacture());
					
					// Re-running the label providers re-evaluates the unpaid-row highlight.
					tableFacture.refresh(true);
				}
			}
		});
	}

	/**
	 * With an empty filter this returns lstEnCours itself, not a copy, and sortFact then sorts it
	 * in place, so the table input is the same list that loadEnCours clears and refills.
	 */
	private List<XBillingRessource> getFilteredEnCours() {
		String txt = txtSearch.getText();
		List<XBillingRessource> billingRess = new ArrayList<XBillingRessource>();

		// A null or empty filter takes the whole list. Otherwise a row is kept when its name in
		// the current language, passed through StringUtils.NormalizeToLowercase like the filter,
		// contains the filter text.
		if (txt == null || txt.length() == 0) {
			billingRess = lstEnCours;
		} else {
			txt = StringUtils.NormalizeToLowercase(txt);
			for (XBillingRessource ef : lstEnCours) {
				// The language is checked again for each row.
				String name = LocaleProvider.isFrench() ? ef.getRessourceDefData().getNameFr() : ef.getRessourceDefData().getNameEn();
				if (StringUtils.NormalizeToLowercase(name).contains(txt)) {
					billingRess.add(ef);
				}
			}
		}
		// Sorts by start time either the new filtered list or, with no filter, the shared list in
		// place.
		sortFact(billingRess);
		return billingRess;
	}

	/**
	 * Same rules as getFilteredEnCours, applied to lstTermine.
	 */
	private List<XBillingRessource> getFilteredTermine() {
		String txt = txtSearch.getText();
		List<XBillingRessource> billingRess = new ArrayList<XBillingRessource>();
		if (txt == null || txt.length() == 0) {
			billingRess = lstTermine;
		} else {
			txt = StringUtils.NormalizeToLowercase(txt);
			for (XBillingRessource ef : lstTermine) {
				String name = LocaleProvider.isFrench() ? ef.getRessourceDefData().getNameFr() : ef.getRessourceDefData().getNameEn();
				if (StringUtils.NormalizeToLowercase(name).contains(txt)) {
					billingRess.add(ef);
				}
			}
		}
		sortFact(billingRess);
		return billingRess;
	}

	/**
	 * With an empty filter this returns lstFacture itself, sorted in place.
	 */
	private List<XBilledRessource> getFilteredFacture() {
		String txt = txtSearch.getText();
		List<XBilledRessource> billedRess = new ArrayList<XBilledRessource>();
		if (txt == null || txt.length() == 0) {
			billedRess = lstFacture;
		}
		else {
			txt = StringUtils.NormalizeToLowercase(txt);
			// a bill matches when any of its billed services matches
			for (XBilledRessource ef : lstFacture) {
				// A bill is added at most once, because the break stops at its first matching
				// service.
				for (XBillingRessource xbr : ef.getLstBillingRessource()) {
					String name = LocaleProvider.isFrench() ? xbr.getRessourceDefData().getNameFr() : xbr.getRessourceDefData().getNameEn();
					if (StringUtils.NormalizeToLowercase(name).contains(txt)) {
						billedRess.add(ef);
						break;
					}
				}
			}
		}
		// Oldest first here; the table's own comparator still decides the displayed order.
		sortFactBilled(billedRess);
		return billedRess;
	}
	
	/**
	 * Three independent jobs; they can finish in any order.
	 */
	public void loadData() {
		// Each load captures the current patient itself, so calling this right after the patient
		// changes loads the new patient's data.
		loadEnCours();
		loadTermine();
		loadfacture();
	}
	
	/**
	 * Ascending by billing date; dateBilled must not be null or compareTo throws. The table's own
	 * comparator shows newest first, so this order affects lstFacture, not what the table
	 * displays.
	 */
	private void sortFactBilled(List<XBilledRessource> list) {
		Collections.sort(list, new Comparator<XBilledRessource>() {

			@Override
			public int compare(XBilledRessource o1, XBilledRessource o2) {
				return o1.dateBilled.compareTo(o2.dateBilled);
			}
		});
	}
	
	/**
	 * Ascending by start time; every element needs a non-null dateTimeStart or compareTo throws.
	 */
	private void sortFact(List<XBillingRessource> list) {
		Collections.sort(list, new Comparator<XBillingRessource>() {

			@Override
			public int compare(XBillingRessource o1, XBillingRessource o2) {
				// Reads the field on the left and the getter on the right; both must be non-null.
				return o1.dateTimeStart.compareTo(o2.getDateTimeStart());
			}
		});
	}

	private void loadEnCours() {
		// The patient is captured at request time so a response can be matched against whichever
		// patient is shown when it arrives.
		final IPatient requestedPatient = patient;
		if (requestedPatient == null) {
			return;
		}
		// The job runs on a worker thread; it touches the UI only through refreshEnCoursSync.
		Job job = new Job("Chargement des services en cours") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Without a session no request is sent, and the shared list and the table keep
					// their previous contents.
					final XSession session = Application.get().getGlobalInstances().getSession();
	
					final List<XBillingRessource> list = new ArrayList<XBillingRessource>();
	
					if (session != null) {
						XBillCriteria container = new XBillCriteria();
						// A patient without an id is sent as Integer.MIN_VALUE rather than null.
						container.idPatientAnchor = 
								(requestedPatient.getId() == null) ?
										Integer.MIN_VALUE :
									requestedPatient.getId().intValue();
						// FALSE selects services that are not yet terminated.
						container.isTermnated = Boolean.FALSE;
	
						JobCallback callback = null;
						try {
							callback =  new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
								@Override
								public void responseReceived(ReturnObject response) {
									// ignore responses for a patient that is no longer displayed
									if (requestedPatient.equals(patient)) {
										List<XBillingRessource> lst = (List<XBillingRessource>) response.getObj();
										// The local list belongs to this one request. If responses
										// arrive more than once for it, they accumulate here, and
										// the shared list receives all of them.
										list.addAll(lst);
										sortFact(list);
										// Clear followed by addAll keeps the same list object,
										// which a table may be holding as its input.
										lstEnCours.clear();
										lstEnCours.addAll(list);
										// Runs on the callback's thread; the refresh blocks until
										// the UI thread has applied the new input.
										refreshEnCoursSync();
								}
								}
								@Override
								public void exception(Exception e) {
									super.exception(e);
								}
							};
							// Sends the request with the callback; results come back through
							// responseReceived, not as a return value.
							RessourceAccessorClient.getInstance().getBillingRessourceByCriteria(container, session, callback);
							
						}
						catch (CannotConnectToServerException e) {
							MessageUtil.cannotConnectToServerExceptionMsg();
							// The callback is killed unless it already is, so it stops after the
							// failure.
							if (callback != null && !callback.killed()) {
								callback.kill();
							}
							// This is caught by the outer handler and logged. Load failures are
							// logged and never reported through the job status.
							throw new ErrorWhileSearchingException(e);
						}
						catch (Exception e) {
                            logger.log(Level.SEVERE, "Erreur", e);
							if (callback != null && !callback.killed()) {
								callback.kill();
							}
						}
					}
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error loading En cours list", e);
				}
	            return Status.OK_STATUS;
			}
		};
		// Returns at once; the job runs later.
		job.schedule();
	}

	private void loadTermine() {
		final IPatient requestedPatient = patient;
		if (requestedPatient == null) {
			return;
		}

		Job job = new Job("Chargement") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final XSession session = Application.get().getGlobalInstances().getSession();
	
					final List<XBillingRessource> list = new ArrayList<XBillingRessource>();
					if (session != null) {
						XBillCriteria container = new XBillCriteria();
						container.idPatientAnchor = 
								(requestedPatient.getId() == null) ?
										Integer.MIN_VALUE :
									requestedPatient.getId().intValue();
						// TRUE selects terminated services; the bills load adds a bill-id
						// condition on top.
						container.isTermnated = Boolean.TRUE;
						
						JobCallback callback = null;
						try {
							callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
								@Override
								public void responseReceived(ReturnObject response) {
									if (requestedPatient.equals(patient)) {
										List<XBillingRessource> lst = (List<XBillingRessource>) response.getObj();
										list.addAll(lst);
										sortFact(list);
										lstTermine.clear();
										lstTermine.addAll(list);
										refreshTermineSync();
									}
								}
								@Override
								public void exception(Exception e) {
									super.exception(e);
								}
							};
							RessourceAccessorClient.getInstance().getBillingRessourceByCriteria(container, session, callback);
						}
						catch (CannotConnectToServerException e) {
							MessageUtil.cannotConnectToServerExceptionMsg();
							if (callback != null && !callback.killed()) {
								callback.kill();
							}
							throw new ErrorWhileSearchingException(e);
						}
						catch (Exception e) {
                            logger.log(Level.SEVERE, "Erreur", e);
							if (callback != null && !callback.killed()) {
								callback.kill();
							}
						}
					}
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error loading Termines list", e);
				}
	            return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	private void loadfacture() {
		final IPatient requestedPatient = patient;
		if (requestedPatient == null) {
			return;
		}
		
		Job job = new Job("Factures") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final XSession session = Application.get().getGlobalInstances().getSession();

					final List<XBilledRessource> list = new ArrayList<XBilledRessource>();
					if (session != null) {
						XBillCriteria container = new XBillCriteria();
						container.idPatientAnchor = 
								(requestedPatient.getId() == null) ?
										Integer.MIN_VALUE :
									requestedPatient.getId().intValue();
						// Bills are the terminated services that already carry a bill id.
						container.isTermnated = Boolean.TRUE;
						container.idBilledNotNull = Boolean.TRUE;
						
						JobCallback callback = null;
						try {
							callback =  new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
								@Override
								public void responseReceived(ReturnObject response) {
									if (requestedPatient.equals(patient)) {
										List<XBilledRessource> lst = (List<XBilledRessource>) response.getObj();
										list.addAll(lst);
										// Sorted oldest first here; the table's comparator still
										// shows the newest first.
										sortFactBilled(list);
										lstFacture.clear();
										lstFacture.addAll(list);
										refreshFactureSync();
									}
								}
								@Override
								public void exception(Exception e) {
									super.exception(e);
								}
							};
							RessourceAccessorClient.getInstance().getBilledRessourceByCriteria(container, session, callback);
						}
						catch (CannotConnectToServerException e) {
							MessageUtil.cannotConnectToServerExceptionMsg();
							if (callback != null && !callback.killed()) {
								callback.kill();
							}
							throw new ErrorWhileSearchingException(e);
						}
						catch (Exception e) {
                            logger.log(Level.SEVERE, "Erreur", e);
							if (callback != null && !callback.killed()) {
								callback.kill();
							}
						}
					}
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error loading factures list", e);
				}
	            return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public void setFocus() {
		// The flag picks a table that exists, since under one-step billing only the bills table is
		// built.
		if (!useOneStepBilling) {
			tableEnCours.getControl().setFocus();
		}
		else {
			tableFacture.getControl().setFocus();
		}
	}

	/**
	 * A field initialiser, so it is set before createPartControl or any refresh reads it.
	 */
	private boolean useOneStepBilling = true;

	
	/**
	 * Does nothing under one-step billing, where tableTermine is null.
	 */
	private void refreshTermineSync() {
		if (!useOneStepBilling) {
			// syncExec blocks the calling thread until the UI thread has set the input.
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					if (!tableTermine.getControl().isDisposed()) {
						List<XBillingRessource> lst = getFilteredTermine();
						tableTermine.setInput(lst);
		
						// Scrolls to the first row only when the list has rows.
						if (lst != null && lst.size() > 0) {
							Timer t = new Timer();
							TimerTask tt = new TimerTask() {
								@Override
								public void run() {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											tableTermine.setSelection(new StructuredSelection(tableTermine.getElementAt(0)), true);
											tableTermine.setSelection(null);

										}
									});
								}
							};
							t.schedule(tt, 100);
						}
					}
				}
			});
		}
	}

	/**
	 * Any exception from syncExec, such as one raised when the display is already gone, is dropped
	 * here.
	 */
	private void refreshFactureSync() {
		try {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				if (!tableFacture.getControl().isDisposed()) {
					List<XBilledRessource> lst = getFilteredFacture();
					tableFacture.setInput(lst);

					if (lst != null && lst.size() > 0) {
						Timer t = new Timer();
						TimerTask tt = new TimerTask() {
							@Override
							public void run() {
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										tableFacture.setSelection(new StructuredSelection(tableFacture.getElementAt(0)), true);
	 									tableFacture.setSelection(null);
									}
								});
							}
						};
						t.schedule(tt, 100);
					}
				}
			}
		});
		}
		catch (Exception e) {
		}
	}

	/**
	 * Does nothing under one-step billing, where tableEnCours is null.
	 */
	private void refreshEnCoursSync() {
		if (!useOneStepBilling) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					if (!tableEnCours.getControl().isDisposed()) {
						List<XBillingRessource> lst = getFilteredEnCours();
						tableEnCours.setInput(lst);
		
						if (lst != null && lst.size() > 0) {
							Timer t = new Timer();
							TimerTask tt = new TimerTask() {
								@Override
								public void run() {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											tableEnCours.setSelection(new StructuredSelection(tableEnCours.getElementAt(0)), true);
	 										tableEnCours.setSelection(null);
										}
									});
								}
							};
							t.schedule(tt, 100);
						}
					}
				}
			});
		}
	}

	/**
	 * Property 1 reloads everything and retitles the view, but only when the current patient
	 * differs from the one shown. Property 2 reloads the bills only. Both run asynchronously on
	 * the UI thread.
	 */
	@Override
	public void propertyChanged(int propertyId) {
		if (propertyId == 1) {
			// Posted with asyncExec, so it runs on the UI thread after the firing code has
			// returned.
			RessourcePlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                	
                	IPatient currentPatient = PersonUiPlugin.getDefault().getCurrentPatient();
                	// MiscUtil.areObjectsEquals decides whether the patient changed; when it
                	// reports them equal, nothing is reloaded or retitled.
                	if (!MiscUtil.areObjectsEquals(currentPatient, patient)) {
                		// The field is updated before loadData, so the new jobs capture the new
                		// patient and responses for the old patient fail the equality check in
                		// their callbacks.
                		patient = currentPatient;
                		loadData();
                		// A patient without an id is titled like no patient at all.
                		if (patient == null || patient.getId() == null) {
                        	setPartName(VIEW_RESSOURCE);
                		}
                		else {
                        	setPartName(VIEW_RESSOURCE + " ( " + patient.getNameBirthdateSex() + " )");
                		}
                	}
                }
            });
		}
		else if (propertyId == 2) {
			RessourcePlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// loadfacture captures the current patient, so a bill update while no patient
					// is shown does nothing.
					loadfacture();
				}
			});
		}
	}
	
	/**
	 * The section must have a Label child, its title; with none, label stays null and the listener
	 * calls fail.
	 */
	private Label createMaximizeListener(Section parent, FormToolkit toolkit, final int bodyPart) {
		// Walks the section's children and takes the first Label it finds.
		Label label = null;
		// the section title label toggles the maximized part
		for (final Control c : parent.getChildren()) {
			if (c instanceof Label ) {
				label = (Label) c;
				break;
			}
		}
		// Hover and enter show the hand cursor over the whole sash; exit resets it to the default.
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
				// A left click on a part already maximized restores the default weights; on
				// another part it maximizes that part.
				if (e.button == 1) {
					if (lastMaxItem == bodyPart) {
						restoreInitialBodyWeight();
					}
					else {
						maximizeBodyPart(bodyPart);
					}
				}
			}
		});
		return label;
	}


	/**
	 * Restores the same weights as maximizing the first part, and marks it as the maximized one.
	 */
	protected void restoreInitialBodyWeight() {
		// Nothing to do once the sash is disposed, for instance when a resize or timer event
		// arrives after disposal.
		if (bodySash.isDisposed()) {
			return;
		}
		// When only the bills section exists (useOneStepBilling), the sash has one child and a
		// three-weight array would not match it, so nothing is resized.
		if (bodySash.getChildren().length == 1) {
			return;
		}
		if (bodySash.getChildren().length != 3) {
            // The mismatch is only logged; execution continues and the weight formula still runs.
            logger.log(Level.SEVERE, "ResourceView.bodySash should be containing 3 table controls but is not");
		}
		// Collapsed parts get weight minHeight*300/y, about 300 px worth for the two, and the open
		// part gets the rest. Example: y = 600 gives ratio 0.5, min 4.5, so weights {91, 4, 4}; y
		// = 300 gives {82, 9, 9}. The range check below accepts only heights of about 78 to 2700
		// px. A zero height makes min infinite, which casts to Integer.MAX_VALUE and is rejected,
		// so nothing throws.
		int y = bodySash.getSize().y;
		double ratio = (y - 300.0) / y;
		double min = minHeight - (minHeight * ratio);	// percentage de 100 en weight
		double max = 100 - (2 * min);
		// The casts truncate toward zero, so 4.5 becomes 4 and the weights can sum to less than
		// 100; SashForm uses them as proportions.
		int iMin = (int) min;
		int iMax = (int) max;
		// The checks keep each weight positive and the collapsed parts under 35 before they are
		// applied.
		if (iMax > 0 && iMax < 100 && iMin > 0 && iMin < 35) {
			bodySash.setWeights(new int[] {iMax, iMin, iMin});
			lastMaxItem = 1;
		}
	}

	/**
	 * Gives part i, counted from 1 in sash order, the large weight and the other two parts the
	 * small one, then records i in lastMaxItem.
	 */
	protected void maximizeBodyPart(int i) {
		if (bodySash.isDisposed()) {
			return;
		}
		if (bodySash.getChildren().length == 1) {
			return;
		}
		if (bodySash.getChildren().length != 3) {
			logger.log(Level.SEVERE, "ResourceView.bodySash should be containing 3 table controls but is not");
		}
		
		// Same weight formula as restoreInitialBodyWeight. With y = 600 the maximized part gets 91
		// and each other part gets 4.
		int y = bodySash.getSize().y;
		double ratio = (y - 300.0) / y;
		double min = minHeight - (minHeight * ratio);	// percentage de 100 en weight
		double max = 100 - (2 * min);
		int iMin = (int) min;
		int iMax = (int) max;
		if (iMax > 0 && iMax < 100 && iMin > 0 && iMin < 35) {
			switch (i) {
			case 1:
				// setWeights throws when the array length does not match the number of children,
				// as when the sash holds other than three. That exception is caught and logged
				// with the index and both weights.
				try {
					bodySash.setWeights(new int[] {iMax, iMin, iMin});
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, String.format("bodyPart=%s, %s %s", i, iMin, iMax), e);
				}
				break;
			case 2:
				try {
					bodySash.setWeights(new int[] {iMin, iMax, iMin});
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, String.format("bodyPart=%s, %s %s", i, iMin, iMax), e);
				}
				break;
			case 3:
				try {
					bodySash.setWeights(new int[] {iMin, iMin, iMax});
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, String.format("bodyPart=%s, %s %s", i, iMin, iMax), e);
				}
				break;
	
			default:
				// Reached only when the height passed the range check; otherwise an invalid index
				// is stored without error.
				throw new IllegalArgumentException("i must be in [1..3]");
			}
		}
		// Recorded even when the height fell outside the accepted range and no weights were set.
		// The sash resize listener re-applies this value.
		lastMaxItem = i;
	}
	
	
	/**
	 * Undoes the registrations made in the constructor and createPartControl.
	 */
	@Override
	public void dispose() {
		// Only entries of the listeners list are removed here; the dispose listener on the parent
		// removes the view's own registration.
		for (IPropertyListenerImplementation listener : listeners) {
			PropertyListenerManager.removeListener(listener);
		}
		// Removal is attempted even under one-step billing, where the view was never added.
		ResourceGetter.removeListener(this);
		// Stops bill notifications from firing property 2 on a disposed view.
		Application.get().getGlobalInstances().getNotificationSystem().removeDataObjectNotificationHandler(handler);
		// Superclass disposal comes last, after the external registrations are gone.
		super.dispose();
	}


	@Override
	public void refreshFont() {
		// Re-applies fonts across the parent's tree, then lays out every descendant again, since
		// new font sizes change preferred sizes.
		FontAwareComposite.refreshFont(parent);
		parent.layout(true, true);
	}
}
