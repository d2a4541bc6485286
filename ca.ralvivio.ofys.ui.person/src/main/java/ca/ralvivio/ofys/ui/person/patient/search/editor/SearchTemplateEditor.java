/*
 * Edits one patient complex-search template in an Eclipse editor, using a name field and a
 * criteria grid. The template is read from the TemplateInput editor input. showDataObject copies
 * it into the widgets while the ignore flag is raised, so loading it does not mark the editor
 * dirty. Later user edits set the editor's own dirty flag, either through the grid subclass or
 * through the name listener. The grid asks this editor, as its factory, for the criteria loaded
 * from the extension registry in getFields. Saving turns the grid into XML through XmlGetFactory
 * over the same criteria and stores it through TemplateAccessorClient.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import apple.finder.search.ui.AppleFinderGrid;
import apple.finder.search.ui.GroupRow;
import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaRowFactory;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.IDeleteablePart;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.IAppleFinderGridFactory2;
import ca.ralvivio.ofys.ui.person.patient.search.XmlGetFactory;
import ca.ralvivio.ofys.ui.person.patient.search.XmlSetFactory;
import ca.ralvivio.ofys.ui.person.patient.search.menu.TemplateInput;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;
import org.eclipse.ui.part.EditorPart;

public class SearchTemplateEditor extends EditorPart implements IAppleFinderGridFactory2,
                                                                IDeleteablePart, IReusableEditor {
    private final static Logger logger = Logger.getLogger(SearchTemplateEditor.class.getName());

    /**
     * Extension point read by getFields; the class named by each element's "factory" attribute
     * must be both an AbstractCriteria and an ICriteriaField, since it is cast to both.
     */
    public final static String PATIENT_SEARCH_CRITERIA_ID = "ca.ralvivio.ofys.ui.person.patientSearchCriteria";

    /**
     * Sorted by the field's text through compareAscii, so the key set lists criteria by label; two
     * fields whose texts compare equal count as one key here. It stays null until getFields first
     * runs.
     */
    private Map<ICriteriaField, ICriteriaRowFactory> fields;
    /**
     * Holds the same factories as fields but is keyed by the field's own equality; getCriteria and
     * doSave read it, and getFields creates it together with fields.
     */
    private Map<ICriteriaField, AbstractCriteria> fields2;
    private ScrolledForm form;
    private MyText txtName;
    private AppleFinderGrid grid;
    private MyButton btnUseOrder;
    private MyButton btnUseTemplate;
    private MyButton btnClear;

    @Override
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        final FormToolkit toolkit = UI.createToolKit(parent);
        form = toolkit.createScrolledForm(parent);
        form.getBody().setLayout(new FormLayout());
        // Scroll bars are always reserved, but the horizontal one is hidden, so content scrolls
        // only vertically.
        form.setAlwaysShowScrollBars(true);
        ScrollBar hor = form.getHorizontalBar();
        hor.setVisible(false);
        final Composite compMain = new Composite(form.getBody(), SWT.NONE);
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                toolkit.dispose();
            }
        });
        FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        // The division runs first on integers, so a shell 1000 wide gives 1000 / 4 = 250, then 250
        // * 3 = 750.
        data.width = form.getShell().getSize().x / 4 * 3;
        data.bottom = new FormAttachment(100);
        compMain.setLayoutData(data);
        toolkit.adapt(compMain);
        if (compMain != null) {
            parent.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e) {
                    FormData data = new FormData();
                    data.left = new FormAttachment(0);
                    data.top = new FormAttachment(0);
                    form.getVerticalBar().setVisible(true);
                    // Each resize swaps in fresh layout data whose width is the parent's width
                    // minus 18, so a parent 1000 wide gives 982, alongside the vertical bar forced
                    // visible just above.
                    data.width = parent.getSize().x - 18;
                    data.bottom = new FormAttachment(100);
                    compMain.setLayoutData(data);
                }
            });
        }
        createMyControl(compMain, toolkit);
    }

    public void createMyControl(Composite parent, FormToolkit toolkit) {
        MyLabel lblName = new MyLabel(parent, Messages.getString("NOM"), SWT.LEFT, toolkit);
        txtName = new MyText(parent, toolkit, SWT.BORDER | SWT.SINGLE);
        txtName.setFont(ResourceGetter.getFontNormal(5));
        ControlDecorator.decorateWithRequiredField(txtName.getControl());

        btnUseOrder = new MyButton(parent, "Utiliser une demande", SWT.PUSH, toolkit);
        btnUseOrder.setToolTipText("Utiliser une demande existante comme source");
        btnUseTemplate = new MyButton(parent, "Utiliser un modèle", SWT.PUSH, toolkit);
        btnUseTemplate.setToolTipText("Utiliser un modèle existant comme source");
        btnClear = new MyButton(parent, "Remettre à zéro", SWT.PUSH, toolkit);
        // Reflows the scrolled form after the rows are laid out, so its scroll range matches the
        // new rows; doClear defers row layout to skip this while it adds rows.
        grid = new AppleFinderGrid(parent, SWT.NONE) {
            @Override
            public void layoutRows() {
                super.layoutRows();
                if (isDeferRowLayout()) {
                    return;
                }
                getForm().reflow(true);
            }

            @Override
            public void setDirty(boolean dirty) {
                super.setDirty(dirty);
                // Only a change to dirty is passed on, and not while showDataObject is loading; a
                // grid that turns clean never clears the editor's flag.
                if (dirty
                    && !ignore) {
                    SearchTemplateEditor.this.setDirty(true);
                }
            }
        };
        // From here on the grid calls back into this editor for its fields, row factories and
        // criteria.
        grid.setFactory(this);

        btnUseOrder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                querySourceFromOrders();
            }
        });
        btnUseTemplate.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                querySourceFromTemplates();
            }
        });
        btnClear.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                doClear();
                // doClear leaves the grid clean, so the editor is marked dirty here instead.
                setDirty(true);
            }
        });
        txtName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // showDataObject calls txtName.setText with ignore raised; without this check,
                // loading would rename the template and mark it dirty.
                if (ignore) {
                    return;
                }
                // The trimmed name is written straight onto the input's template object, so the
                // change is there before any save.
                getTemplate().setName(txtName.getText().trim());
                setDirty(true);
            }
        });

        // Lays out the label at the top and the name field below it at full width. The order
        // button spans 0 to 25 percent and the template button runs from its right edge to 50
        // percent. The clear button spans 75 percent plus 2 pixels to 100, which leaves 50 to 75
        // empty. The grid fills everything below the buttons.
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
        txtName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtName.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(25);
        btnUseOrder.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtName.getControl());
        data.left = new FormAttachment(btnUseOrder.getControl());
        data.right = new FormAttachment(50);
        btnUseTemplate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtName.getControl());
        data.left = new FormAttachment(75, 2);
        data.right = new FormAttachment(100);
        btnClear.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseOrder.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        grid.setLayoutData(data);

        // Fills the new widgets from the current input; setInput cannot do this before the form
        // exists.
        showDataObject(getTemplate());
    }

    /**
     * Lists every template of type PATIENT_COMPLEX_SEARCH. On OK it replaces only the grid with
     * the chosen template's XML; the name and the edited template's id stay unchanged. Cancel
     * changes nothing, and errors are logged and shown to the user.
     */
    protected void querySourceFromTemplates() {
        try {
            List<XTemplate> list = TemplateAccessorClient.getInstance().find(XCompletionProposalType.PATIENT_COMPLEX_SEARCH,
                null);
            ChooseTemplateDialog dialog = new ChooseTemplateDialog(getSite().getShell(), -1);
            dialog.setModel(list);
            if (dialog.open() == Window.OK) {
                XTemplate template = dialog.getSelectedTemplate();
                updateGrid(template);
                setDirty(true);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur", e);
            MessageUtil.unexpectedExceptionMsg(getSite().getShell(), e);
        }
    }

    /**
     * Wraps each search order of the current session in a temporary XTemplate, so the same dialog
     * can list orders. It copies the name, XML and template id, but updateGrid reads only the XML.
     */
    protected void querySourceFromOrders() {
        try {
            List<XSearchOrder> list = CommonAccessorClient.getInstance().findSearchOrderSync(
                Application.get().getGlobalInstances().getSession());
            List<XTemplate> templates = new ArrayList<XTemplate>();
            for (XSearchOrder order : list) {
                XTemplate template = new XTemplate();
                template.setName(order.getName());
                template.setText(order.getTemplateXml());
                template.setId(order.getTemplateId());
                templates.add(template);
            }
            ChooseTemplateDialog dialog = new ChooseTemplateDialog(getSite().getShell(), -1);
            dialog.setModel(templates);
            if (dialog.open() == Window.OK) {
                XTemplate template = dialog.getSelectedTemplate();
                updateGrid(template);
                setDirty(true);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur", e);
            MessageUtil.unexpectedExceptionMsg(getSite().getShell(), e);
        }
    }

    private void updateGrid(XTemplate template) {
        // A null selection leaves the grid as it is.
        if (template == null) {
            return;
        }
        try {
            grid.setGroup(new XmlSetFactory(this, template.getText()));
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                "Failed to update grid with template "
                + StringUtils.safeToString(logger, template));
            MessageUtil.show(getSite().getShell(), e);
        }
    }

    public XTemplate getTemplate() {
        // Fails with ClassCastException if the input is not a TemplateInput.
        TemplateInput input = (TemplateInput) getEditorInput();
        return input.getTemplate();
    }

    @Override
    public Set<ICriteriaField> getFields() {
        if (fields == null) {
            fields2 = new HashMap<ICriteriaField, AbstractCriteria>();
            fields = new TreeMap<ICriteriaField, ICriteriaRowFactory>(new Comparator<ICriteriaField>() {
                @Override
                public int compare(ICriteriaField o1, ICriteriaField o2) {
                    return StringUtils.compareAscii(o1.getText(), o2.getText());
                }
            });

            IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
                PATIENT_SEARCH_CRITERIA_ID);
            try {
                for (IConfigurationElement e : config) {
                    AbstractCriteria factory = (AbstractCriteria)e.createExecutableExtension("factory");
                    ICriteriaField field = (ICriteriaField) factory;
                    fields.put(field, factory);
                    fields2.put(field, factory);
                }

            } catch (CoreException ex) {
                logger.log(Level.WARNING,
                    "Failed to load patient search criteria extensions for " + getClass().getName(), ex);
            }
        }
        return fields.keySet();
    }

    /**
     * Returns the same factory object that getCriteria returns for this field, seen as a row
     * factory.
     */
    public ICriteriaRowFactory get(ICriteriaField field) {
        return fields.get(field);
    }

    @Override
    public AbstractCriteria getCriteria(ICriteriaField field) {
        return fields2.get(field);
    }

    /**
     * Leaves one empty group holding one criteria row. Row layout is deferred while they are
     * added, so the form reflows once, and the finally block turns layout back on even if adding
     * fails.
     */
    protected void doClear() {
        grid.deleteAll();
        try {
            grid.setDeferRowLayout(true);
            GroupRow g = grid.addGroup(null);
            grid.addCriteria(g);
        } finally {
            grid.setDeferRowLayout(false);
        }
        // The grid subclass passes on only true, so this clears the grid's flag without touching
        // the editor's.
        grid.setDirty(false);
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void doDelete(IProgressMonitor monitor) {
        // The editor closes only if this delete call returns without throwing.
        TemplateAccessorClient.getInstance().delete(getTemplate().getId());
        // Closes without a save prompt, since the template no longer exists; on the UI thread, as
        // the delete runs in a progress dialog's thread.
        Display.getDefault().syncExec(() -> getEditorSite().getPage().closeEditor(this, false));
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            // The factory walks the grid's groups through getGroup, using fields2 to reach each
            // field's criteria, then produces one XML string.
            XmlGetFactory xmlFactory = new XmlGetFactory(fields2);
            grid.getGroup(xmlFactory);
            String xml = xmlFactory.toXml();
            XTemplate template = getTemplate();
            template.setText(xml);
            // Both the typed value and its numeric id are set on the template before it is stored.
            template.setType2(XCompletionProposalType.PATIENT_COMPLEX_SEARCH);
            template.setType(XCompletionProposalType.PATIENT_COMPLEX_SEARCH.id);
            XTemplate saved = TemplateAccessorClient.getInstance().save(template);
            // The returned id is copied back, so a template saved for the first time gets an id,
            // which isDeleteAllowed requires.
            template.setId(saved.getId());
            setDirty(false);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "failed to save template", e);
            // On failure the dirty flag stays true and the error reaches the caller as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
    throws PartInitException {
        // rejects inputs that are not template inputs
        TemplateInput templateInput = (TemplateInput) input;
        // setInput does not refresh the widgets here, because the form is built later in
        // createPartControl.
        setSite(site);
        setInput(input);
        setTitleImage(ResourceGetter.getImage("images/search-icon32.png"));
    }

    /**
     * The editor's own dirty state, reported by isDirty and changed only through setDirty.
     */
    private boolean dirty;
    /**
     * True only while showDataObject runs, so listeners can tell a programmatic change from a user
     * edit.
     */
    private boolean ignore;

    /**
     * A null template empties and disables both the name field and the grid. Otherwise it fills
     * them, and ignore is lowered in finally even on failure.
     */
    public void showDataObject(XTemplate template) {
        try {
            ignore = true;
            if (template == null) {
                setPartName("Modèle --- ");
                txtName.clear();
                txtName.setEnabled(false);
                grid.deleteAll();
                grid.setEnabled(false);
            } else {
                // A null name gives the title "Modèle --- " with nothing after it.
                setPartName("Modèle --- " + StringUtils.defaultString(template.getName(), ""));
                txtName.setEnabled(true);
                txtName.setText(template.getName());
                try {
                    grid.setEnabled(true);
                    XmlSetFactory factory = new XmlSetFactory(this, template.getText());
                    grid.setGroup(factory);
                } catch (Exception e) {
                    logger.log(Level.SEVERE,
                        "Failed to load xml into grid for template " + StringUtils.safeToString(logger, template));
                    MessageUtil.bugMsg(getSite().getShell(), "Échec du chargement de la grille de recherche");
                    // If the XML cannot be loaded, both controls are disabled, so a partly built
                    // grid cannot be edited.
                    grid.setEnabled(false);
                    txtName.setEnabled(false);
                }
            }
        } finally {
            ignore = false;
        }
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    private void setDirty(boolean dirty) {
        // The XOR is true only on a real change, so PROP_DIRTY fires once per change; setting true
        // twice fires one event.
        boolean diff = dirty ^ this.dirty;
        this.dirty = dirty;
        if (diff) {
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * The grid subclass calls this to reflow the form after laying out its rows.
     */
    protected SharedScrolledComposite getForm() {
        return form;
    }

    /**
     * The workbench can swap the input of this reusable editor; once the widgets exist, they are
     * refilled from the new template.
     */
    @Override
    public void setInput(IEditorInput input) {
        super.setInput(input);
        if (form != null) {
            showDataObject(getTemplate());
        }
    }

    /**
     * Deleting needs a saved template (one with an id) and no unsaved changes; a new template or a
     * dirty one gives false.
     */
    @Override
    public boolean isDeleteAllowed() {
        XTemplate template = getTemplate();
        if (template != null
            && template.getId() != null
            && !isDirty()) {
            return true;
        }
        return false;
    }
}
