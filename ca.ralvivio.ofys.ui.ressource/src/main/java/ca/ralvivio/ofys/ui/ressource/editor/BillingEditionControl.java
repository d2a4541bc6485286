/*
 * Builds and runs an SWT billing editor: a site combo, a list of open billing resources, a
 * resource-definition search field with a detail control beside it, and a patient tab with its own
 * search field and patient detail. All editing state lives in a BillingRessourceController set
 * after the widgets exist. This control registers as that controller's listener and redraws
 * through refresh, which listener callbacks queue with asyncExec. The two search fields hand their
 * results to two inner reference controls. These parse a single result, a list or an array, then
 * either open a search view for an ambiguous match or add a billing resource or switch the
 * patient. Choosing a patient reloads that patient's billing resources from the server in a
 * background callback. Call order matters: createPartControl before setController, and the three
 * search providers before any search view opens.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.DelegateSearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.search.PatientSearchComposite;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.person.simple.PatientController;
import ca.ralvivio.ofys.ui.ressource.BillingRessourceFormatter;
import ca.ralvivio.ofys.ui.ressource.FakeEditor;
import ca.ralvivio.ofys.ui.ressource.RessourceSearchText;
import ca.ralvivio.ofys.ui.ressource.search.RessourceDefDataSearchComposite;
import ca.ralvivio.ofys.ui.site.ContextSiteProvider;
import ca.ralvivio.ofys.ui.site.WorkSiteCombo;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.ProviderR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Serves as the controller's listener for billing-resource and patient events, and as the
 * context-site provider, answering from the current controller's site.
 */
public class BillingEditionControl
	implements IRefreshFont, BillingRessourceController.IBillingRessourceControllerListener, ContextSiteProvider
{
	private static final Logger logger = Logger.getLogger(BillingEditionControl.class.getName());
	/**
	 * Localized labels are fetched once, when the class loads, not per instance.
	 */
	private static final String AUCUN_TROUVE = Messages.getString("AUCUNE_RESSOURCE_TROUVE");
	private static final String RECHERCHE = Messages.getString("RECHERCHE");
	private static final String RAPPELS_RDV = Messages.getString("RAPPELS_RDV");
	private static final String FERMER = Messages.getString("CLOSE");
	private static final String BILLS = Messages.getString("FACTURE");
	
	/**
	 * The identity hash of this instance, passed to setGroup on both search fields so they carry
	 * the same per-instance value.
	 */
	private final Integer id;
	/**
	 * Shows controller.getActiveLstBillingRessources(), ordered newest start first by the
	 * comparator set in createPartControl; entries with unsaved changes get a "* " prefix.
	 */
	private MyList<XBillingRessource> myListBillingRessource;
	/**
	 * Shown in red when a resource lookup finds nothing; each parse of a new response hides it
	 * again first.
	 */
	public MyLabel lblRessourceNotFoundText;
	private RessourceSearchText txtRessourceDefData;
	private PatientSearchText txtPatient;
	
	private BillingSimplePatientControl patientControl;
	private BillingRessourceControl billingRessourceControl;
    /**
     * The radio buttons inside carry a "do" data value (search, billed, appt, nil) and are public
     * fields, as is the group.
     */
    public FontAwareGroup grpShowRight;
	public MyButton btnShowRightSearch;
	public MyButton btnShowRightBilled;
	public MyButton btnShowRightAppt;
	public MyButton btnShowRightNil;
	
	private WorkSiteCombo siteCombo;
	/**
	 * Wraps the billing list and is handed to the detail controls and EditorModifyListeners;
	 * refresh and setPatient wrap their programmatic widget updates in setIgnore(true) and
	 * setIgnore(false).
	 */
	private FakeEditor fakeEditor;
	
	/**
	 * Null until setController runs; most event handlers call getController() without a null
	 * check, so a controller must be set before the user interacts.
	 */
	private BillingRessourceController controller;
	
	/**
	 * Becomes true only at the end of createPartControl; until then setController throws and
	 * refresh returns without doing anything.
	 */
	private boolean guiCreated;
	
	private FormToolkit toolkit;
	private FontAwareComposite main;
	
	/**
	 * Supplied through the setters; get() is called each time a search view opens, so a missing
	 * provider ends in a NullPointerException at that point.
	 */
	private ProviderR<RessourceDefDataSearchComposite> ressourceDefDataSearchProvider;
	private ProviderR<PatientSearchComposite> patientSearchProvider;
	private ProviderR<ProfessionnalSearchComposite> professionalSearchProvider;
	
	/**
	 * Obtained in createPartControl and released in dispose; the red label color is instead tied
	 * to its widget's life.
	 */
	private Color white;
	
	private TabFolder tabFolder;
	private TabItem tabPatient;

	/**
	 * Receives resource-definition results from the search field and from the search composite,
	 * narrows them to the definitions to add, and adds each to the controller.
	 */
	private final class TxtRessourceDefDataReferenceControl implements
		IReferenceControl {
		/**
		 * A null parse result means there is nothing to add: either a search view was opened or
		 * the not-found label is shown.
		 */
		public void callback(Object response) {
			XRessourceDefData[] rdd = parseResponse(response);
			if (rdd != null) {
				processToGui(rdd);
			}
		}
		
		/**
		 * A trailing "+" in the search text means "add every match" instead of opening a selection
		 * view. For example, "ab+" with three matches returns all three, so all three are added.
		 */
		private XRessourceDefData[] parseResponse(Object response) {
			String searchText = txtRessourceDefData.getMyText().getText();
			final boolean addAll = searchText.endsWith("+");
			
			// Hides any earlier not-found message before the new response is judged.
			lblRessourceNotFoundText.setVisible(false);
			if (response instanceof XRessourceDefData) {
				return new XRessourceDefData[] { (XRessourceDefData) response };
			}
			
			if (response instanceof List) {
				List<XRessourceDefData> list = (List<XRessourceDefData>) response;
				if (list.size() == 1) {
					return new XRessourceDefData[] { list.get(0) };
				} else if (list.size() > 1) {
					XRessourceDefData[] arr = new XRessourceDefData[list.size()];
					// Sorts in descending name order (o2 compared to o1), so a list holding names
					// A and B comes out as B, A.
					Collections.sort(list, new Comparator<XRessourceDefData>() {
						public int compare(XRessourceDefData o1,
								XRessourceDefData o2) {
							return (o2.getNameLocal().compareTo(o1
									.getNameLocal()));
						}
					});
					// The array is presized to the list, so toArray fills arr in place and the
					// returned copy can be ignored.
					list.toArray(arr);
					
					if (addAll) {
						return arr;
					} else {
						openRessourceDefDataSearchView(arr);
					}
				} else {
					lblRessourceNotFoundText.setVisible(true);
				}
				
				// Reached after opening the selection view or showing not-found; in both cases the
				// caller adds nothing.
				return null;
			}
			
			if (response instanceof XRessourceDefData[]) {
				XRessourceDefData[] array = (XRessourceDefData[]) response;
				// With addAll set, even an empty array is returned as is, so processToGui loops
				// zero times and the not-found label stays hidden.
				if (array.length == 1 || addAll) {
					return array;
				} else if (array.length > 1) {
					openRessourceDefDataSearchView(array);
				} else {
					lblRessourceNotFoundText.setVisible(true);
				}
				
				return null;
			}
			
			// Any other response type, null included, adds nothing and leaves the label hidden.
			return null;
		}
		
		/**
		 * For each definition the controller creates a billing resource. A non-null result becomes
		 * current, the field clears, the list reloads and selects it, and the detail shows it.
		 * With several definitions, the last one added stays selected, but a later null result
		 * still disables the detail.
		 */
		private void processToGui(XRessourceDefData[] rdds) {
			for (XRessourceDefData rdd : rdds) {
				XBillingRessource br = getController().addNewBillingRessource(rdd);
				if (br != null) {
					getController().setCurrentBillingRessource(br);
					txtRessourceDefData.getMyText().clear();
					myListBillingRessource.setItems(getController().getActiveLstBillingRessources());
					myListBillingRessource.refresh();
					myListBillingRessource.select(br);
					billingRessourceControl.setBillingRessource(br);
					billingRessourceControl.showDataObject();
					billingRessourceControl.setEnabled(true);
				} else {
					billingRessourceControl.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Receives patient results from the patient search field and search composite and switches the
	 * controller to the chosen patient.
	 */
	private final class TxtPatientReferenceControl implements IReferenceControl {
		public void callback(Object response) {
			XPatient patient = parseResponse(response);
			if (patient != null) {
				processToGui(patient);
			}
		}

		/**
		 * Single-element arrays and XPatientListText wrappers recurse down to one XPatient. An
		 * XPatientListText whose patient is null falls through every instanceof check and yields
		 * null. Several patients open the search view, and none shows the not-found label.
		 */
		private XPatient parseResponse(Object response) {
			patientControl.lblPatientNotFoundText.setVisible(false);
			if (response instanceof XPatient) {
				return (XPatient) response;
			}
			if (response instanceof XPatient[]) {
				XPatient[] array = (XPatient[]) response;
				if (array.length == 1) {
					return parseResponse(array[0]);
				} else if (array.length > 1) {
					openPatientSearchView(array);
				} else {
					patientControl.lblPatientNotFoundText.setVisible(true);
				}
				
				return null;
			}
			
			if (response instanceof XPatientListText) {
				return parseResponse(((XPatientListText) response).patient);
			}
			return null;
		}

		/**
		 * If the controller rejects the change as it stands, the pending edits are saved first.
		 * The patient is switched only when no save was needed or the save returned OK; otherwise
		 * the current patient and the typed text remain.
		 */
		private void processToGui(XPatient patient) {
			boolean ok = getController().validPatientChange(patient);
			IStatus s = null;
			if (!ok) {
				s = doSave(null);
			}
			
			if (s == null || s.isOK()) {
				getController().setPatient(patient);
				txtPatient.getMyText().clear();
				setPatient(patient);
			}
		}
	}

	/**
	 * Builds no widgets; createPartControl must run before setController or refresh do anything
	 * useful.
	 */
	public BillingEditionControl() {
		super();
		this.id = System.identityHashCode(this);
		this.guiCreated = false;
	}
	
	/**
	 * Stops listening to the previous controller so it no longer triggers refreshes here. It then
	 * hands the new controller, which may be null, to the detail control and redraws.
	 */
	public void setController(BillingRessourceController newController) {
		Log.log(logger, Level.FINE, "setController", new String[] { "newController" }, new Object[] { newController });
		if (!guiCreated) {
			throw new IllegalStateException("gui must be created to set controller");
		}
		
		if (this.controller != null) {
			this.controller.removeListener(this);
		}
		this.controller = newController;
		if (this.controller != null) {
			this.controller.addListener(this);
		}
		
		PropertyListenerManager.firePropertyChanged(this, 1);
		this.billingRessourceControl.setController(controller);
		refresh();
	}
	
	public BillingRessourceController getController() {
		return controller;
	}
	
	/**
	 * Used for save, bill-all and confirm-payment; returns HANDLED in both branches, so statuses
	 * are never left for another handler.
	 */
	private static class StatusHandlerExtension implements IStatusHandler {
		public StatusHandlerExtension() {
		}

			public IStatusHandler.State handle(IStatus status) {
				// Duplicate-patient statuses are not passed to the default handler
				if (status != null && status.getStatus("DUPLICATE_PATIENT") != null) {
				} else {
					BaseAccessorClient.defaultStatusHandler.handle(status);
				}

			return IStatusHandler.State.HANDLED;
		}
	}
	
	/**
	 * A missing controller, or a null status from it, is reported as OK, so callers such as
	 * patient switching treat it as success.
	 */
	public IStatus doSave(IProgressMonitor monitor) {
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		if (getController() != null) {
			status[0] = getController().save(monitor, true, new StatusHandlerExtension());
		}
		if (status[0] == null) {
			status[0] = Status.OK_STATUS;
		}
		
		return status[0];
	}
	
	/**
	 * Same null-to-OK rule as doSave, applied to billing every resource.
	 */
	public IStatus doBillAll(IProgressMonitor monitor) {
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		if (getController() != null) {
			status[0] = getController().billAll(monitor, true, new StatusHandlerExtension());
		}
		if (status[0] == null) {
			status[0] = Status.OK_STATUS;
		}
		
		return status[0];
	}
	
	/**
	 * Same null-to-OK rule as doSave, applied to payment confirmation.
	 */
	public IStatus doConfirmPayment(IProgressMonitor monitor) {
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		if (getController() != null) {
			status[0] = getController().doConfirmPayment(monitor, true, new StatusHandlerExtension());
		}
		if (status[0] == null) {
			status[0] = Status.OK_STATUS;
		}
		
		return status[0];
	}
	
	/**
	 * Always returns OK; the controller's cancel result, if any, is not reported.
	 */
	public IStatus doCancel(IProgressMonitor monitor) {
		if (getController() != null) {
			getController().cancel();
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * Requires a controller; with none set this throws a NullPointerException.
	 */
	public boolean isDirty() {
		return getController().isDirty();
	}

	/**
	 * Creates every widget under one FormLayout composite, wires events through createEvents, then
	 * marks the GUI as created. Meant to be called once, before setController.
	 */
	public void createPartControl(Composite parent) {
		// The left column (site combo, label, list) spans from the left edge to 25% of the width.
		int iSiteComboPc = 25;
		int marge = 3;
		this.main = new FontAwareComposite(parent, SWT.NONE);
		this.toolkit = UI.createToolKit(this.main);
		
		this.white = ResourceGetter.getColor(255, 255, 255);
		
		// Subtracted from the base size, so the group grows away from Mac: elsewhere it is
		// 116-(-5)=121 wide and 87-(3*-5)=102 high, while on Mac it stays 116 by 87.
		int macAdjust = Util.isMac() ? 0 : -5;
		
		this.grpShowRight = new FontAwareGroup(main, SWT.SHADOW_NONE);
		this.grpShowRight.setSize(116 - macAdjust, 87 - (3 * macAdjust));
		this.grpShowRight.setBackground(white);
		// Lets the radio buttons inherit the white group background.
		this.grpShowRight.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.btnShowRightSearch = new MyButton(grpShowRight, RECHERCHE + "...",
				SWT.RADIO, toolkit);
		this.btnShowRightSearch.setData("do", "search");
		this.btnShowRightBilled = new MyButton(grpShowRight, BILLS, SWT.RADIO, toolkit);
		this.btnShowRightBilled.setData("text", "Factures");
		this.btnShowRightBilled.setData("do", "billed");
		this.btnShowRightAppt = new MyButton(grpShowRight, RAPPELS_RDV, SWT.RADIO, toolkit);
		this.btnShowRightAppt.setData("text", RAPPELS_RDV);
		this.btnShowRightAppt.setData("do", "appt");
		this.btnShowRightNil = new MyButton(grpShowRight, FERMER, SWT.RADIO, toolkit);
		this.btnShowRightNil.setData("do", "nil");
		
		FillLayout grpLayout = new FillLayout(SWT.VERTICAL);
		grpShowRight.setLayout(grpLayout);
		
		siteCombo = new WorkSiteCombo(main, 4096, toolkit);
		
		final MyLabel lblFacturesOuvertes = new MyLabel(main, Messages.getString("SERVICES_COURANTS"), SWT.NONE, toolkit);
		
		myListBillingRessource = new MyList<XBillingRessource>(main, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		fakeEditor = new FakeEditor(myListBillingRessource);
		
		// Marks a resource with "* " when it has never been saved (null id) or when it or its
		// children are updated. A brand-new resource shows "* " plus its formatted text.
		myListBillingRessource.setLabelProvider(new ProviderAR<XBillingRessource, String>() {
			public String get(XBillingRessource p) {
				String n = "";
				if (p.getId() == null || p.isUpdated() || p.isChildrenUpdated()) {
					n = "* ";
				} 
				return n + BillingRessourceFormatter.format(p);
			}
		});
		// Descending start time, so the most recent resource is listed first.
		myListBillingRessource.setComparator(new Comparator<XBillingRessource>() {
			public int compare(XBillingRessource o1, XBillingRessource o2) {
				return o2.getDateTimeStart().compareTo(o1.getDateTimeStart());
			}
		});
		
		lblRessourceNotFoundText = new MyLabel(main, AUCUN_TROUVE, SWT.CENTER, toolkit);
		lblRessourceNotFoundText.setFont(SWT.BOLD, 1);
		// The red color is freed with the label's widget, unlike white, which dispose frees.
		final Color red = ResourceGetter.getColor(255, 0, 0);
		ResourceGetter.linkResourceWithWidgetLife(red, lblRessourceNotFoundText.getControl());
		lblRessourceNotFoundText.setForeground(red);
		lblRessourceNotFoundText.setVisible(false);
		
		// Opening the search from the field copies any non-blank typed text into the search
		// composite. The reference control field it reads is assigned later, in createEvents,
		// which runs before any user action.
		this.txtRessourceDefData = new RessourceSearchText(main, 172032, toolkit) {
			@Override
			protected void showRessourceSearch() {
				RessourceDefDataSearchComposite search = ressourceDefDataSearchProvider
						.get();
				search.setReferenceControl(listRessourceDefDataReferenceControl);
				String text = txtRessourceDefData.getMyText().getText();
				if (StringUtils.isNotBlank(text)) {
					search.setSearchText(text);
				}
				search.setFocus();
			}
		};
		this.txtRessourceDefData
				.setSearchTextAccessor(new DelegateSearchTextAccessor(
						RessourceAccessorClient.class));
		this.txtRessourceDefData
				.setSpecialSearchCase(1);
		// Searches start from Enter or the search button, as wired in createEvents, rather than
		// when focus leaves the field.
		this.txtRessourceDefData.setSearchOnFocusLost(false);
		this.txtRessourceDefData.getMyText().setMessage(
				"#" +
				Messages.getString("CODE_OU_NOM")
				);
		this.txtRessourceDefData.setGroup(id);
		
		// The professional search opened from the detail control returns its selection into that
		// control's treating-professional field.
		this.billingRessourceControl = new BillingRessourceControl(main, toolkit, fakeEditor) {
			public ProfessionnalSearchComposite getProfessionnalSearch() {
				ProfessionnalSearchComposite professionnalSearch = professionalSearchProvider
						.get();
				if (professionnalSearch != null) {
					professionnalSearch
							.setSelectionReferenceControl(billingRessourceControl
									.getTxtTreatingProfessionnal());
				}
				return professionnalSearch;
			}
		};
		
		this.tabFolder = new TabFolder(main, 256);

		// The tab folder holds a single Patient tab containing the patient search field and the
		// patient detail.
		this.tabPatient = new TabItem(this.tabFolder, -1);
		this.tabPatient.setText("Patient");

		Composite tabPatientControl = toolkit
				.createComposite(this.tabFolder, SWT.NONE);
		this.tabPatient.setControl(tabPatientControl);
		

		this.txtPatient = new PatientSearchText(tabPatientControl,
				172032, toolkit) {
			protected void showPatientSearch() {
				PatientSearchComposite search = patientSearchProvider.get();
				search.setReferenceControl(listPatientReferenceControl);
				String text = txtPatient.getMyText().getText();
				if (StringUtils.isNotBlank(text)) {
					search.setSearchText(text);
				}
				search.setFocus();
			}
		};
		this.txtPatient
				.setSearchTextAccessor(new DelegateSearchTextAccessor(
						PatientAccessorClient.class));
		this.txtPatient
				.setSpecialSearchCase(1);
		this.txtPatient.setSearchOnFocusLost(false);
		this.txtPatient.getMyText().setMessage(
				Messages.getString("NOMPRENOMNO_DE_DOSSIER"));
		this.txtPatient.setGroup(id);
		
		this.patientControl = new BillingSimplePatientControl(tabPatientControl, toolkit, fakeEditor) {
			public ProfessionnalSearchComposite getProfessionnalSearch() {
				ProfessionnalSearchComposite professionnalSearch = professionalSearchProvider
						.get();
				if (professionnalSearch != null) {
					professionnalSearch
							.setSelectionReferenceControl(patientControl
									.getTxtTreatingProfessionnal());
				}
				return professionnalSearch;
			}
		};
		// The patient detail starts disabled. Its PatientController reads the current patient
		// through the provider at each call, so it follows later controller and patient changes.
		this.patientControl.setEnabled(false);
		this.patientControl
				.setController(new PatientController(new ProviderR<XPatient>() {
					public XPatient get() {
						return getController().getCurrentPatient();
					}
				}));

		// Tab traversal goes from the patient search field to the patient detail.
		tabPatientControl.setTabList(new Control[] { txtPatient,
				patientControl });
		FormLayout tabLayout = new FormLayout();
		tabLayout.marginHeight = 3;
		tabLayout.marginWidth = 3;
		tabLayout.spacing = 1;
		tabPatientControl.setLayout(tabLayout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtPatient.setLayoutData(data);
		
		data = new FormData();
		// The negative offset pulls the patient detail 13 pixels up over the search field's bottom
		// edge; its height is fixed at the size computed now.
		data.top = new FormAttachment(txtPatient.getControl(), -13);
		data.left = new FormAttachment(0);
		Point defPt = patientControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		data.height = defPt.y;
		data.right = new FormAttachment(100);
		patientControl.setLayoutData(data);
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = marge;
		layout.marginWidth = marge;
		layout.spacing = 1;
		main.setLayout(layout);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(iSiteComboPc);
		siteCombo.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(siteCombo.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(iSiteComboPc);
		lblFacturesOuvertes.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFacturesOuvertes.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(iSiteComboPc);
		data.height = 220;
		myListBillingRessource.getControl().setLayoutData(data);

		// The resource search field sits between the list and the radio group at the top.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(myListBillingRessource.getControl());
		data.right = new FormAttachment(grpShowRight);
		txtRessourceDefData.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtRessourceDefData.getControl(), -1);
		data.left = new FormAttachment(myListBillingRessource.getControl());
		data.right = new FormAttachment(grpShowRight);
		// Ends the detail control at the list's bottom edge so both columns line up.
		data.bottom = new FormAttachment(myListBillingRessource.getControl(),
				0, SWT.BOTTOM);
		billingRessourceControl.setLayoutData(data);

		data = new FormData();
		// Attached one pixel higher than the detail control, so the not-found label lies over the
		// detail control's top area rather than pushing it down.
		data.top = new FormAttachment(txtRessourceDefData.getControl(), -2);
		data.left = new FormAttachment(myListBillingRessource.getControl());
		data.right = new FormAttachment(grpShowRight);
		lblRessourceNotFoundText.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		grpShowRight.setLayoutData(data);
		
		data = new FormData();
		// The tab folder fills everything below the list, with a 5-pixel gap.
		data.top = new FormAttachment(myListBillingRessource.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		tabFolder.setLayoutData(data);

		createEvents();

		main.pack();
		toolkit.adapt(main);
		// Set last, so a failure while building widgets leaves setController and refresh blocked.
		guiCreated = true;
	}

	/**
	 * Selecting a list entry makes it the controller's current resource and shows it. Releasing
	 * Delete or Backspace with a selection marks the selected entries deleted.
	 */
	private void createEvents() {
		myListBillingRessource.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) {
				XBillingRessource selection = myListBillingRessource.getSelection3();
				getController().setCurrentBillingRessource(selection);
				setBillingRessource(selection);
			}
		});	

		myListBillingRessource.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent e) {
				if ((e.keyCode == SWT.DEL || e.keyCode == SWT.BS) && myListBillingRessource.getSelectionCount() > 0)
				{
					deleteBillingRessourceFromGroup(myListBillingRessource.getSelectionIndices());
				}
			}
		});	
		
		// The reference controls are created here. showRessourceSearch, showPatientSearch and the
		// open*SearchView methods read these fields, so all of them rely on createEvents having
		// run.
		this.listRessourceDefDataReferenceControl = new TxtRessourceDefDataReferenceControl();
		txtRessourceDefData
				.setReferenceControl(this.listRessourceDefDataReferenceControl);

		txtRessourceDefData
				.addSearchTextListener(new ISearchTextListener() {
					public void objectReceived(IDataObject o) {
						System.out.println(o);
					}
				});
		// Enter in the resource field starts the lookup, whose result reaches the reference
		// control's callback.
		txtRessourceDefData.getMyText().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (UI.CR(e)) {
					txtRessourceDefData.doSearch();
				}
			}
		});
		// Unlike showRessourceSearch, the search button opens the composite without copying the
		// typed text into it.
		txtRessourceDefData.getBtnSearch().addSelectionListener(
				new EditorModifyListener(fakeEditor) {
					public void edited(Event event) {
						RessourceDefDataSearchComposite ressourceDefDataSearch = ressourceDefDataSearchProvider
								.get();
						ressourceDefDataSearch
								.setReferenceControl(listRessourceDefDataReferenceControl);
						ressourceDefDataSearch.setFocus();
					}
				});

		this.listPatientReferenceControl = new TxtPatientReferenceControl();
		txtPatient.setReferenceControl(this.listPatientReferenceControl);
		
		// Applies the same validate-then-save rule as TxtPatientReferenceControl.processToGui, but
		// then calls refresh instead of setPatient.
		txtPatient.addSearchTextListener(new ISearchTextListener() {
			public void objectReceived(IDataObject objectReceived) {
				boolean ok = getController().validPatientChange((XPatient) objectReceived);
				IStatus s = null;
				if (!ok) {
					s = doSave(null);
				}
				
				if (s == null || s.isOK()) {
					getController().setPatient((XPatient) objectReceived);
					txtPatient.getMyText().clear();
					refresh();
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
		
		// Copies the chosen site into the controller and its id into the controller's billing
		// resource, which must not be null here.
		siteCombo.addListener(SWT.Selection, new EditorModifyListener(fakeEditor) {
			public void edited(Event event) {
				getController().setSite(siteCombo.getSelection());
				getController().getBillingRessource().setIdSite(getController().getSite().getId());
			}
		});
	}
	
	/**
	 * The indices are only checked for length; the selected objects themselves are taken from
	 * getSelection2 and copied out before being marked deleted. billingRessourceChanged queues an
	 * asynchronous refresh, while the current resource is cleared and the detail disabled right
	 * away.
	 */
	protected void deleteBillingRessourceFromGroup(int[] selectionIndices) {
		if (selectionIndices.length > 0)
		{
			List<XBillingRessource> lstToDelete = new ArrayList<XBillingRessource>();
			for (XBillingRessource xx : myListBillingRessource.getSelection2())
			{
				lstToDelete.add(xx);
			}
			for (XBillingRessource b : lstToDelete)
			{
				b.setDeleted();
			}
			
			billingRessourceChanged();
			getController().setCurrentBillingRessource(null);
			setBillingRessource(null);

			txtRessourceDefData.getMyText().setFocus();
		}
	}

	/**
	 * With blank search text the composite only gets focus. Otherwise a null array makes it run
	 * its own search, and a non-null array is shown as the results; parseResponse always passes a
	 * non-null array.
	 */
	private void openRessourceDefDataSearchView(XRessourceDefData[] array) {
		RessourceDefDataSearchComposite search = ressourceDefDataSearchProvider
				.get();
		search.setReferenceControl(listRessourceDefDataReferenceControl);
		search.setFocus();
		String text = txtRessourceDefData.getMyText().getText();
		if (StringUtils.isNotBlank(text)) {
			search.setSearchText(text);
			if (array == null) {
				search.doSearch();
			} else {
				search.searchResponse(array);
			}
		}
	}
	
	/**
	 * Same rules as openRessourceDefDataSearchView, applied to patients.
	 */
	private void openPatientSearchView(XPatient[] array) {
		PatientSearchComposite search = patientSearchProvider.get();
		search.setReferenceControl(listPatientReferenceControl);
		search.setFocus();
		String text = txtPatient.getMyText().getText();
		if (StringUtils.isNotBlank(text)) {
			search.setSearchText(text);
			if (array == null) {
				search.doSearch();
			} else {
				search.searchResponse(array);
			}
		}
	}
	
	/**
	 * Sends focus to the patient field while no patient is chosen, otherwise to the resource
	 * field; requires a controller.
	 */
	public void setFocus() {
		if (getController().getCurrentPatient() == null) {
			this.txtPatient.getControl().setFocus();
		} else {
			this.txtRessourceDefData.getControl().setFocus();
		}
	}
	
	public PatientSearchComposite getPatientSearch() {
		return this.patientSearchProvider.get();
	}
	
	public ProfessionnalSearchComposite getProfessionnalSearch() {
		return this.professionalSearchProvider.get();
	}
	
	public RessourceDefDataSearchComposite getRessourceDefDataSearch() {
		return this.ressourceDefDataSearchProvider.get();
	}
	
	public void setPatientSearchProvider(
			ProviderR<PatientSearchComposite> provider) {
		this.patientSearchProvider = provider;
	}

	public void setProfessionalSearchProvider(
			ProviderR<ProfessionnalSearchComposite> provider) {
		this.professionalSearchProvider = provider;
	}

	public void setRessourceDefDataSearchProvider(
			ProviderR<RessourceDefDataSearchComposite> provider) {
		this.ressourceDefDataSearchProvider = provider;
	}

	/**
	 * Frees only the white color; widgets are left to their parent's disposal.
	 */
	public void dispose() {
		ResourceGetter.dispose(white);
	}
	
	public Control getControl() {
		return main;
	}

	/**
	 * Does nothing before the GUI exists, or when main is disposed or no controller is set. The
	 * fakeEditor ignore flag is set for the whole update and cleared on every path.
	 */
	public void refresh() {
		logger.fine("AppointmentEditionControl.refresh()");
		if (! this.guiCreated) {
			return;
		}
		
		fakeEditor.setIgnore(true);
		if (!getControl().isDisposed() && getController() != null) {
			fakeEditor.checkDirty();
			BillingRessourceController currentController = getController();


			siteCombo.select(currentController.getSite());
			
			List<XBillingRessource> lstBillingRessources = controller.getLstBillingRessources();
			List<XBillingRessource> lstModel = new ArrayList<XBillingRessource>();
			for (XBillingRessource xbr : lstBillingRessources)
			{
				if (xbr.billedRessource == null && ! xbr.isStatusDeleted())
				{
					lstModel.add(xbr);
				}
			}
			
			myListBillingRessource.setItems(controller.getActiveLstBillingRessources());
			// Re-shows the controller's current resource, enabling the detail only when that
			// resource is non-null.
			setBillingRessource(controller.getCurrentBillingRessource());
			myListBillingRessource.refresh();
		}
		
		fakeEditor.setIgnore(false);
	}
	
	/**
	 * Clears the controller's list and the widget list, then starts a fill that may finish later
	 * in a background callback. It resets the detail and moves focus to the resource field when a
	 * patient is set. The finally block clears the ignore flag even if a step throws.
	 */
	private void setPatient(XPatient patient) {
		try {
			fakeEditor.setIgnore(true);
			patientControl.showDataObject();
			getController().getLstBillingRessources().clear();
			myListBillingRessource.removeAll();
			fillPatientBillingRessources();
			billingRessourceControl.setBillingRessource(null);
			billingRessourceControl.showDataObject();
			
			boolean hasPt = (patient != null);
			if (hasPt) {
				this.txtRessourceDefData.setFocus();
			} else {
				this.txtPatient.setFocus();
			}
		} finally {
			fakeEditor.setIgnore(false);
		}
	}

	private void setBillingRessource(XBillingRessource br) {
		billingRessourceControl.setBillingRessource(br);
		billingRessourceControl.showDataObject();
		billingRessourceControl.setEnabled(br != null);
	}

	/**
	 * One shared Runnable that listener callbacks queue with asyncExec, so the redraw runs on the
	 * display thread after the callback returns.
	 */
	private final Runnable refresh = new Runnable() {
		public void run() {
			refresh();
		};
	};
	private IReferenceControl listRessourceDefDataReferenceControl;
	private IReferenceControl listPatientReferenceControl;
	
	/**
	 * Skips queuing once main is disposed or before it exists.
	 */
	@Override
	public void billingRessourceChanged() {
		if (this.main != null && ! this.main.isDisposed()) {
			this.main.getDisplay().asyncExec(refresh);
		}
	}
	
	@Override
	public void billingRessourceModified() {
		System.out.println("billingRessourceModified called");
		if (this.main != null && ! this.main.isDisposed()) {
			this.main.getDisplay().asyncExec(refresh);
		}
	}
	
	@Override
	public void billedRessourceChanged() {
		System.out.println("billedRessourceChanged called");
		if (this.main != null && ! this.main.isDisposed()) {
			this.main.getDisplay().asyncExec(refresh);
		}
	}
	
	/**
	 * Calls setPatient directly, touching widgets, unlike the other callbacks that queue refresh;
	 * SWT requires this call to arrive on the display thread.
	 */
	@Override
	public void patientChanged() {
		System.out.println("BillingEditionControl.patientChanged() patient = " + getController().getCurrentPatient());
		setPatient(getController().getCurrentPatient());
	}
	
	@Override
	public void patientModified() {
		System.out.println("BillingEditionControl.patientModified() patient = " + getController().getCurrentPatient());
	}
	
	public final RessourceSearchText getTxtRessourceDefData() {
		return txtRessourceDefData;
	}

	public MySearchText getTxtPatient() {
		return this.txtPatient;
	}
	
	public MySearchText getTxtTreatingProfessionnal() {
		return patientControl.getTxtTreatingProfessionnal();
	}
	
	/**
	 * Null when no controller is set.
	 */
	public XSite getContextSite() {
		return controller == null ? null : controller.getSite();
	}
	
	/**
	 * A missing or unsaved patient (null id) fills an empty list at once. Otherwise resources are
	 * requested by patient id, with the billed-not-null flag set to false. The response is applied
	 * with syncExec on the default display, skipped if the control is disposed, and a null
	 * response or payload gives an empty list. On a connection error or any other exception the
	 * callback is killed; other exceptions are also logged.
	 */
	public void fillPatientBillingRessources() {
		if (controller != null) {
			final XPatient patient = controller.getCurrentPatient();
			if (patient == null || patient.getId() == null) {
				fillPatientBillingRessources(Collections.<XBillingRessource> emptyList());
				return;
			}
			
			JobCallback callback = new JobCallback(
					Messages.getString("RECHERCHE")) {
				public void responseReceived(final ReturnObject response) {
					Display display = Display.getDefault();
					display.syncExec(new Runnable() {
						public void run() {
							if (!BillingEditionControl.this.isDisposed()) {
								if (response != null && response.getObj() != null) {
									BillingEditionControl.this.fillPatientBillingRessources((List<XBillingRessource>) response.getObj());
								} else {
									BillingEditionControl.this.fillPatientBillingRessources(Collections
											.<XBillingRessource> emptyList());
								}
							}
						}
					});
				}
			};
			try {
				XBillCriteria criteria = new XBillCriteria();
				criteria.idPatientAnchor = patient.getId();
				criteria.idBilledNotNull = Boolean.FALSE;

				RessourceAccessorClient.getInstance()
						.getBillingRessourceByCriteria(
								criteria,
								Application.get().getGlobalInstances().getSession(),
								callback);
			} catch (CannotConnectToServerException e) {
				if (callback != null && !callback.killed()) {
					callback.kill();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to fillPatientRecalls, patient " + patient, e);
				if (callback != null && !callback.killed()) {
					callback.kill();
				}
			}
		}
	}

	/**
	 * Replaces the controller's list contents, enables listeners on each resource and its data
	 * objects, and registers the controller as object listener of each data object. It then shows
	 * only the active resources and notifies the controller's listeners through its proxy.
	 */
	private void fillPatientBillingRessources(List<XBillingRessource> list) {
		controller.getLstBillingRessources().clear();
		for (XBillingRessource x : list) {
			controller.getLstBillingRessources().add(x);
			x.setListenerEnabled(true);
			for (EditableDataObject e : x.getBillingRessourceDatas()) {
				ObjectListenerManager.addListener(e, getController());
				if (e != null)
				{
					e.setListenerEnabled(true);
				}
			}
		}
		this.myListBillingRessource.setItems(this.controller.getActiveLstBillingRessources());
		this.myListBillingRessource.refresh();
		getController().getProxy().billingRessourceChanged();
	}

	/**
	 * Reports the detail control's state, which the fetch callback checks before touching widgets.
	 */
	public boolean isDisposed() {
		return billingRessourceControl.isDisposed();
	}

	/**
	 * After fonts change, re-lays out main and all its descendants so sizes follow the new fonts.
	 */
	public void refreshFont() {
		if (!main.isDisposed()) {
			main.refreshFont();
			main.layout(true, true);
		}
	}
}
