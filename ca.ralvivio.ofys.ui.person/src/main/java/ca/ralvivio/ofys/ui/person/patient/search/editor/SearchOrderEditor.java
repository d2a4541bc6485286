/*
 * Edits one search order: its name, a done flag and a criteria grid. initDataOverride stores a
 * clone of the editor input's order, and getOrder reads it back. showDataObject fills the name,
 * the flag and the grid, rebuilding the grid from the order's template XML through XmlSetFactory.
 * Three buttons fetch templates, saved orders or saved results, wrap each as an XTemplate, and
 * replace the grid with the one picked in ChooseTemplateDialog. The available criteria fields are
 * loaded lazily from the platform extension registry into two maps that the grid and the XML and
 * criteria factories share. Before saving, the grid is read twice, once into XML and once into a
 * Group, and both are written onto the order.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import apple.finder.search.ui.AppleFinderGrid;
import apple.finder.search.ui.GroupRow;
import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaRowFactory;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IDeleteablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaGetFactory;
import ca.ralvivio.ofys.ui.person.patient.search.IAppleFinderGridFactory2;
import ca.ralvivio.ofys.ui.person.patient.search.XmlGetFactory;
import ca.ralvivio.ofys.ui.person.patient.search.XmlSetFactory;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Serves as the grid's factory of criteria fields and rows, and as a saveable, cancelable and
 * deletable editor part over a single XSearchOrder.
 */
public class SearchOrderEditor extends BaseEditor implements IAppleFinderGridFactory2, ISaveablePart, ICancelablePart, IDeleteablePart {
    private static final Logger logger = Logger.getLogger(SearchOrderEditor.class.getName());
    /**
     * Extension point read by getFields; each contributed element must name a class in its
     * "factory" attribute that is an AbstractCriteria.
     */
    public static final String PATIENT_SEARCH_CRITERIA_ID = "ca.ralvivio.ofys.ui.person.patientSearchCriteria";
    /**
     * Criteria fields sorted by their text in ASCII order; each key is the same object as its
     * value. It stays null until getFields first runs.
     */
    private Map<ICriteriaField, ICriteriaRowFactory> fields;
    /**
     * Holds the same entries as fields, typed as AbstractCriteria, and is handed to the XML and
     * criteria factories when saving.
     */
    private Map<ICriteriaField, AbstractCriteria> fields2;

    private MyText txtName;

    private AppleFinderGrid grid;

    private MyButton btnUseOrder;

    private MyButton btnUseResult;

    private MyButton btnUseTemplate;

    private MyButton btnClear;

    private MyButton chkDone;

    @Override
    public void showDataObject() {
	// With no order every input is emptied and disabled. Otherwise the fields are filled from the
	// order, and the grid is loaded from the template XML, or emptied when that XML is blank (a new
	// order shown in an editor that held another).
	XSearchOrder order = getOrder();
	if (order == null) {
	    this.txtName.clear();
	    this.txtName.setEnabled(false);
	    this.grid.deleteAll();
	    this.grid.setEnabled(false);
	    this.chkDone.setSelection(false);
	    this.chkDone.setEnabled(false);
	} else {
	    this.chkDone.setEnabled(true);
	    // Boolean.TRUE.equals makes a null isDone show as unchecked.
	    this.chkDone.setSelection(Boolean.TRUE.equals(order.getIsDone()));
	    this.txtName.setEnabled(true);
	    this.txtName.setText(order.getName());
	    // If loading fails, the grid and the name are disabled, but the done checkbox stays
	    // enabled.
	    try {
		this.grid.setEnabled(true);
		if (StringUtils.isNotBlank(order.getTemplateXml())) {
		    XmlSetFactory factory = new XmlSetFactory(this, order.getTemplateXml());
		    this.grid.setGroup(factory);
		} else {
		    this.grid.deleteAll();
		}
	    } catch (Exception e) {
		logger.log(Level.SEVERE, "Failed to load xml into grid for order " + StringUtils.safeToString(logger, order));
		MessageUtil.bugMsg(getSite().getShell(), "Échec du chargement de la grille de recherche");
		this.grid.setEnabled(false);
		this.txtName.setEnabled(false);
	    }
	}
    }

    /**
     * The editor works on the value returned by order.clone(); getOrder later reads it back as the
     * complete data object, and every listener writes into it.
     */
    @Override
    public void initDataOverride() {
	EditorInput input = (EditorInput) getEditorInput();
	XSearchOrder order = (XSearchOrder) input.getDataObject();
	initializeCompleteDataObject(order.clone());
    }

    /**
     * Builds the controls, wires each button to its handler, and stacks everything with a
     * FormLayout: label, name, checkbox, a row of four buttons, then the grid.
     */
    public void createMyControl(Composite parent) {
	MyLabel lblName = new MyLabel(parent, Messages.getString("NOM"), SWT.LEFT, this.toolkit);
	this.txtName = new MyText(parent, this.toolkit, SWT.BORDER | SWT.SINGLE);
	this.txtName.setFont(ResourceGetter.getFontNormal(5));
	ControlDecorator.decorateWithRequiredField(this.txtName.getControl());
	
	this.btnUseOrder = new MyButton(parent, "Utiliser une demande", SWT.PUSH, this.toolkit);
	this.btnUseOrder.setToolTipText("Utiliser une demande existante comme source");
	this.btnUseTemplate = new MyButton(parent, "Utiliser un modèle", SWT.PUSH, this.toolkit);
	this.btnUseTemplate.setToolTipText("Utiliser un modèle existant comme source");
	this.btnUseResult = new MyButton(parent, "Utiliser un résultat", SWT.PUSH, this.toolkit);
	this.btnUseResult.setToolTipText("Utiliser un résultat existant comme source");
	this.btnClear = new MyButton(parent, "Remettre à zéro", SWT.PUSH, this.toolkit);
	this.chkDone = new MyButton(parent, "Exécuté? Décocher et sauvegarder pour demander une nouvelle exécution de la demande", SWT.CHECK, this.toolkit);

	// After each row layout the scrolled form is reflowed so it follows the grid's height, except
	// while the grid defers row layout, as doClear does during its rebuild.
	this.grid = new AppleFinderGrid(parent, SWT.NONE) {
	    @Override
	    public void layoutRows() {
		super.layoutRows();
		if (!isDeferRowLayout()) {
		    SearchOrderEditor.this.getForm().reflow(true);
		}
	    }
	};
	// The grid asks this editor for its fields, row factories and criteria through getFields, get
	// and getCriteria.
	this.grid.setFactory(this);

	this.btnUseOrder.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		querySourceFromOrders();
	    }
	});
	this.btnUseTemplate.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		querySourceFromTemplates();
	    }
	});
	this.btnUseResult.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		querySourceFromResults();
	    }
	});
	this.btnClear.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		doClear();
	    }
	});
	this.chkDone.addSelectionListener(new EditorModifyListener(this, SWT.Selection) {
	    @Override
	    public void edited(Event e) {
		// Unchecking and then saving stores isDone as false on the order, which the checkbox label
		// describes as asking for a new run.
		getOrder().setIsDone(SearchOrderEditor.this.chkDone.getSelection());
	    }
	});

	this.txtName.addModifyListener(new EditorModifyListener(this, SWT.Modify) {
	    @Override
	    public void edited(Event e) {
		// The name is stored trimmed: typing "  Diabète " stores "Diabète", while the text box
		// keeps the spaces.
		getOrder().setName(SearchOrderEditor.this.txtName.getText().trim());
	    }
	});

	FormLayout layout = new FormLayout();
	layout.spacing = 5;
	layout.marginHeight = 10;
	layout.marginWidth = 10;
	parent.setLayout(layout);
	FormData data = new FormData();
	data.top = new FormAttachment(0);
	data.left = new FormAttachment(0);
	lblName.setLayoutData(data);
	data = new FormData();
	data.top = new FormAttachment(lblName.getControl());
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(100);
	this.txtName.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(this.txtName.getControl());
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(100);
	this.chkDone.setLayoutData(data);
	
	// All four buttons attach their top to the checkbox, so they share one row, each spanning a
	// quarter of the width.
	Control control = this.chkDone.getControl();
	data = new FormData();
	data.top = new FormAttachment(control);
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(25); // 25 % of the composite
	this.btnUseOrder.setLayoutData(data);
	
	data = new FormData();
	data.top = new FormAttachment(control);
	data.left = new FormAttachment(this.btnUseOrder.getControl());
	data.right = new FormAttachment(50); // 25 % of the composite
	this.btnUseTemplate.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(control); 
	data.left = new FormAttachment(this.btnUseTemplate.getControl());
	data.right = new FormAttachment(75); // 25 % of the composite
	this.btnUseResult.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(control); 
	data.left = new FormAttachment(this.btnUseResult.getControl());
	data.right = new FormAttachment(100); // 25 % of the composite
	this.btnClear.setLayoutData(data);

	// The buttons share a top edge, so attaching the grid below the first one places it under the
	// whole row; its bottom at 100 lets it take the remaining height.
	data = new FormData();
	data.top = new FormAttachment(this.btnUseOrder.getControl());
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(100);
	data.bottom = new FormAttachment(100);
	this.grid.setLayoutData(data);
    }

    protected void querySourceFromTemplates() {
	try {
	    // Only templates of type PATIENT_COMPLEX_SEARCH are listed.
	    List<XTemplate> list = TemplateAccessorClient.getInstance().find(XCompletionProposalType.PATIENT_COMPLEX_SEARCH, null);
	    ChooseTemplateDialog dialog = new ChooseTemplateDialog(getSite().getShell(), -1);
	    dialog.setModel(list);
	    // A return of 0 is taken as confirmation; any other code leaves the grid unchanged.
	    // updateGrid also ignores a null selection.
	    if (dialog.open() == 0) {
		XTemplate template = dialog.getSelectedTemplate();
		updateGrid(template);
	    }
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "Erreur", e);
	    MessageUtil.unexpectedExceptionMsg(getSite().getShell(), e);
	}
    }

    protected void querySourceFromOrders() {
	try {
	    List<XSearchOrder> list = CommonAccessorClient.getInstance().findSearchOrderSync(Application.get().getGlobalInstances().getSession());
	    List<XTemplate> list2 = new ArrayList<XTemplate>();
	    // Each saved order is wrapped as an XTemplate with the order's name, template XML and
	    // template id, so the same chooser dialog can list orders.
	    for (XSearchOrder order : list) {
		XTemplate template = new XTemplate();
		template.setName(order.getName());
		template.setText(order.getTemplateXml());
		template.setId(order.getTemplateId());
		list2.add(template);
	    }
	    ChooseTemplateDialog dialog = new ChooseTemplateDialog(getSite().getShell(), -1);
	    dialog.setModel(list2);
	    if (dialog.open() == 0) {
		XTemplate template = dialog.getSelectedTemplate();
		updateGrid(template);
	    }
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "Erreur", e);
	    MessageUtil.unexpectedExceptionMsg(getSite().getShell(), e);
	}
    }

    protected void querySourceFromResults() {
	try {
	    List<XSearchResult> list = CommonAccessorClient.getInstance().findSearchResultSync(Application.get().getGlobalInstances().getSession());
	    List<XTemplate> list2 = new ArrayList<XTemplate>();
	    // results carry no template id, so give each wrapper a sequential one
	    int id = 0;
	    for (XSearchResult r : list) {
		XTemplate template = new XTemplate();
		template.setName(r.getOrderName());
		template.setText(r.getOrderTemplateXml());
		// Ids run 0, 1, 2 in list order; three results get ids 0, 1 and 2.
		template.setId(id++);
		list2.add(template);
	    }
	    ChooseTemplateDialog dialog = new ChooseTemplateDialog(getSite().getShell(), -1);
	    dialog.setModel(list2);
	    if (dialog.open() == 0) {
		XTemplate template = dialog.getSelectedTemplate();
		updateGrid(template);
	    }
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "Erreur", e);
	    MessageUtil.unexpectedExceptionMsg(getSite().getShell(), e);
	}
    }

    /**
     * Returns early for null. Otherwise the template text is parsed as grid XML against this
     * editor's fields, and a parse failure is logged and shown to the user.
     */
    private void updateGrid(XTemplate template) {
	if (template == null) {
	    return;
	}
	try {
	    this.grid.setGroup(new XmlSetFactory(this, template.getText()));
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "Failed to update grid with template " + StringUtils.safeToString(logger, template));
	    MessageUtil.show(getSite().getShell(), e);
	}
    }

    public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
	return CommonAccessorClient.getInstance();
    }

    /**
     * Returns null when the editor has no input; showDataObject handles that case by emptying and
     * disabling the controls.
     */
    public XSearchOrder getOrder() {
	EditorInput input = (EditorInput) getEditorInput();
	return input == null ? null : (XSearchOrder) input.getCompleteDataObject();
    }

    public void setToolBarStatus() {
    }

    public boolean isDataDirty() {
	return getOrder().isDirty();
    }

    public Image getEditorTitleImage() {
	return ResourceGetter.getImage("images/search-icon32.png");
    }

    /**
     * The order's name becomes the title only once the order has an id; before that, the
     * NOUVELLE_DEMANDE message is used.
     */
    public String getEditorTitle() {
	XSearchOrder order = getOrder();
	if ((order != null) && (order.getId() != null)) {
	    return order.getName();
	}
	return Messages.getString("NOUVELLE_DEMANDE");
    }

    /**
     * The maps are built only on the first call, and get and getCriteria read them, so this method
     * must run first. The returned set follows the TreeMap order by field text.
     */
    @Override
    public Set<ICriteriaField> getFields() {
	if (this.fields == null) {
	    this.fields2 = new HashMap<ICriteriaField, AbstractCriteria>();
	    // Two fields whose text compares equal collapse into one TreeMap entry, the later
	    // replacing the earlier value, while fields2, a HashMap, keeps both: two contributions
	    // both labelled "Âge" leave one sorted entry but two in fields2.
	    this.fields = new TreeMap(new Comparator<ICriteriaField>() {
		public int compare(ICriteriaField o1, ICriteriaField o2) {
		    return StringUtils.compareAscii(o1.getText(), o2.getText());
		}
	    });
	    IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(PATIENT_SEARCH_CRITERIA_ID);
	    try {
		for (IConfigurationElement e : config) {
		    // A contributed class that is not an AbstractCriteria fails this cast with a
		    // ClassCastException, which the catch below does not handle.
		    AbstractCriteria factory = (AbstractCriteria) e.createExecutableExtension("factory");
		    ICriteriaField field = factory;
		    this.fields.put(field, factory);
		    this.fields2.put(field, factory);
		}
	    } catch (CoreException ex) {
		logger.log(Level.WARNING, "Failed to load patient search criteria extensions for " + getClass().getName(), ex);
	    }
	}
	return this.fields.keySet();
    }

    public ICriteriaRowFactory get(ICriteriaField field) {
	return this.fields.get(field);
    }

    @Override
    public AbstractCriteria getCriteria(ICriteriaField field) {
	return this.fields2.get(field);
    }

    /**
     * Resets the grid to one empty group holding one empty criteria row, then marks the grid
     * clean.
     */
    protected void doClear() {
	this.grid.deleteAll();
	try {
	    // Row layout is deferred while the group and criteria are added, and the finally block
	    // turns it back on even if adding throws.
	    this.grid.setDeferRowLayout(true);
	    GroupRow g = this.grid.addGroup(null);
	    this.grid.addCriteria(g);
	} finally {

	    this.grid.setDeferRowLayout(false);
	}
	this.grid.setDirty(false);
    }

    @Override
    public void justBeforeSaving() {
	// syncExec runs the export on the UI thread and blocks the caller until it finishes, since the
	// grid's widgets are read here.
	Display.getDefault().syncExec(new Runnable() {
	    @Override
	    public void run() {
		try {
		    // The grid is walked twice: into XML that showDataObject can later load back through
		    // XmlSetFactory, and into a Group that is stored as the order's criteria.
		    XmlGetFactory xmlFactory = new XmlGetFactory(fields2);
		    grid.getGroup(xmlFactory);
		    String xml = xmlFactory.toXml();
		    CriteriaGetFactory groupFactory = new CriteriaGetFactory(fields2);
		    grid.getGroup(groupFactory);
		    Group group = groupFactory.toGroup();
		    XSearchOrder order = getOrder();
		    order.setCriteria(group);
		    order.setTemplateXml(xml);
		} catch (Exception e) {
		    logger.log(Level.SEVERE, "failed to export grid to order ", e);
		    // Rethrowing makes the failure leave this method instead of only being logged.
		    throw new RuntimeException(e);
		}
	    }
	});
    }
}
