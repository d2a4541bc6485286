/*
 * Provides the search panel for resources. createMyControl builds and lays out the filter fields
 * for name, code, date, professional, service type and payment responsible, and registers each one
 * with the base class through addSearchControl. search turns the current field values into an
 * XRessourceCriteria and sends it to RessourceAccessorClient with a JobCallback. The callback
 * later hands the result list to searchResponse, which fills the result table on the UI thread. A
 * chosen row opens RessourceEditorFactory, and the New action opens an empty XRessource in
 * RessourceEditor.
 */
package ca.ralvivio.ofys.ui.ressource.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.ofys.ui.ressource.RessourceEditor;
import ca.ralvivio.ofys.ui.ressource.RessourceEditorFactory;
import ca.ralvivio.ofys.ui.ressource.RessourceFormatter;
import ca.ralvivio.util1.StringUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RessourceSearchComposite extends BaseSearchComposite
{



    /**
     * One shared logger for the class; every caught failure below is logged here and then
     * swallowed.
     */
    private static final Logger logger = Logger.getLogger(RessourceSearchComposite.class.getName());

    private MyLabel lblName;

    private MyMaskedText txtName;

    private MyLabel lblCode;

    private MyMaskedText txtCode;

    private MyLabel lblResponsablePmt;

    private MyCombo<XResponsablePmt> cmbResponsablePmt;

    private MyLabel lblServiceType;

    private MyCombo<XServiceType> cmbServiceType;

    private MyLabel lblDate;

    private MyCalendarText txtDate;

    private MyLabel lblProfessionnal;

    /**
     * Professional filter; search puts the id of its selection into idProfessionnalAnchor, and
     * setProfessionnal lets outside code preset or clear it.
     */
    private ProfessionalBySiteCombo cmbProfessionnal;


    /**
     * Only forwards to the base class; every widget field is assigned in createMyControl, so
     * setFocus, reset and search need that method to have run first.
     */
    public RessourceSearchComposite(Composite parent, FormToolkit toolkit, int style)
    {
        super(parent, toolkit, style);
    }

    /**
     * Rend la composante visible et place le focus sur le champ du nom.
     */
    public void setFocus()
    {
        setVisible(true);

        txtName.setFocus();
    }

    /**
     * Creation de la vue, sans l'outil de gabarits
     * 
     * @param theParent
     *            L'objet parent de la vue
     */
    @Override
    public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style)
    {
        this.isWithTemplateTool = false;
        super.createMyPartControl(theParent, toolkit, style);
    }

    /**
     * Builds every filter widget, then attaches the layout data, because each FormAttachment
     * refers to a control that must already exist. Each field is registered under its own key, and
     * the combos are given an adapter so the base class can read and restore their values. It also
     * marks the view select as inactive and turns on the New button, whose action is createNew
     * below.
     */
    protected void createMyControl(Composite parent, FormToolkit toolkit)
    {
        this.setViewSelectInactive();
        this.setIsWithButtonNew(true);

        FormLayout layout = new FormLayout();
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        layout.spacing = 5;
        parent.setLayout(layout);

        lblDate = new MyLabel(parent, Messages.getString("DATE", new String[0]), SWT.LEFT, toolkit);
        txtDate = new MyCalendarText(parent, SWT.NONE, toolkit, true);
        addSearchControl("txtDate", txtDate);

        lblName = new MyLabel(parent, Messages.getString("NOM", new String[0]), SWT.LEFT, toolkit);
        txtName = new MyMaskedText(parent, SWT.SINGLE, toolkit);
        // Only the two text fields get the base class's enterCtrlEnterListener; the date field and
        // the combos do not.
        txtName.addKeyListener(this.enterCtrlEnterListener);
        this.addSearchControl("txtName", txtName);

        lblCode = new MyLabel(parent, Messages.getString("CODE", new String[0]), SWT.LEFT, toolkit);
        txtCode = new MyMaskedText(parent, SWT.SINGLE, toolkit);
        txtCode.addKeyListener(this.enterCtrlEnterListener);
        this.addSearchControl("txtCode", txtCode);

        lblResponsablePmt = new MyLabel(parent, Messages.getString("RESPONSABLE_PMT", new String[0]), SWT.LEFT, toolkit);
        cmbResponsablePmt = new MyCombo<XResponsablePmt>(parent, SWT.READ_ONLY, toolkit);
        // The item list includes a null entry, and search treats a null selection as no
        // payment-responsible filter.
        cmbResponsablePmt.setItemsWithNull(XResponsablePmt.values());
        // EnumWithValueAdapter is built for the enum's class, so the base class can convert the
        // selected constant to and from a value.
        this.addSearchControl("cmbResponsablePmt", cmbResponsablePmt, new EnumWithValueAdapter(XResponsablePmt.class));

        // Button with an image and no text; its listener below clears cmbResponsablePmt.
        MyButton btnDeleteRespPmt = new MyButton(parent, null, SWT.PUSH, toolkit);
        btnDeleteRespPmt.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

        lblServiceType = new MyLabel(parent, Messages.getString("TYPE_DE_SERVICE", new String[0]), SWT.LEFT, toolkit);
        cmbServiceType = new MyCombo<XServiceType>(parent, SWT.READ_ONLY, toolkit);
        cmbServiceType.setItemsWithNull(XServiceType.values());
        this.addSearchControl("cmbServiceType", cmbServiceType, new EnumWithValueAdapter(XServiceType.class));

        MyButton btnDeleteServiceType = new MyButton(parent, null, SWT.PUSH, toolkit);
        btnDeleteServiceType.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

        lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL", new String[0]), SWT.LEFT, toolkit);
        // cmbProfessionnal is filled before it is registered, so its items exist when the adapter
        // is built around it.
        cmbProfessionnal = new ProfessionalBySiteCombo(parent, 65544, toolkit);
        cmbProfessionnal.fill();
        this.addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(cmbProfessionnal));

        MyButton btnDeleteProf = new MyButton(parent, null, SWT.PUSH, toolkit);
        btnDeleteProf.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

        // Each of the three clear buttons calls selectNone on its own combo, which drops that
        // filter from the next search; double-click style default selection is ignored.
        btnDeleteRespPmt.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                cmbResponsablePmt.selectNone();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Does Nothing
            }
        });
        btnDeleteServiceType.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                cmbServiceType.selectNone();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Does Nothing
            }
        });
        btnDeleteProf.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                cmbProfessionnal.selectNone();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Does Nothing
            }
        });

        // Two-column FormLayout. The left column runs from 0 to 49 percent of the width. The right
        // column starts 5 pixels after the right edge of txtName, or of txtDate in the second row,
        // and runs to 100 percent. Rows from top to bottom: name/code, date/professional, service
        // type/payment responsible.
        int leftPercent = 49;
        int rightPercent = 100;
        FormData data = new FormData();

        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(leftPercent);
        lblName.setLayoutData(data);

        data = new FormData();
        // Each input's top is attached to the bottom of its label, so label and field stack as a
        // pair.
        data.top = new FormAttachment(lblName.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(leftPercent);
        txtName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(txtName.getControl(), 5);
        data.right = new FormAttachment(rightPercent);
        lblCode.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblCode.getControl());
        data.left = new FormAttachment(txtName.getControl(), 5);
        data.right = new FormAttachment(rightPercent);
        txtCode.setLayoutData(data);

        data = new FormData();
        // Second row starts 5 pixels below txtName, which keeps it under both first-row fields.
        data.top = new FormAttachment(txtName.getControl(), 5);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(leftPercent);
        lblDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDate.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(leftPercent);
        txtDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtName.getControl());
        data.left = new FormAttachment(txtDate.getControl(), 5);
        data.right = new FormAttachment(100);
        lblProfessionnal.setLayoutData(data);

        // The clear button is pinned to the right edge first; the combo's right side is then
        // attached to the button's left, so the button keeps its natural width and the combo takes
        // the rest.
        data = new FormData();
        data.top = new FormAttachment(lblProfessionnal.getControl());
        data.right = new FormAttachment(100);
        btnDeleteProf.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblProfessionnal.getControl());
        data.left = new FormAttachment(txtDate.getControl(), 5);
        data.right = new FormAttachment(btnDeleteProf.getControl());
        cmbProfessionnal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtDate.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(leftPercent);
        lblServiceType.setLayoutData(data);

        // Same pattern in the left column: the clear button ends at the 49 percent line and
        // cmbServiceType fills the space before it.
        data = new FormData();
        data.top = new FormAttachment(lblServiceType.getControl());
        data.right = new FormAttachment(leftPercent);
        btnDeleteServiceType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblServiceType.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(btnDeleteServiceType.getControl());
        cmbServiceType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtDate.getControl());
        // The right-hand third row lines up 5 pixels after btnDeleteServiceType, which ends at the
        // same 49 percent line as the other left-column fields.
        data.left = new FormAttachment(btnDeleteServiceType.getControl(), 5);
        data.right = new FormAttachment(100);
        lblResponsablePmt.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblResponsablePmt.getControl());
        data.right = new FormAttachment(100);
        btnDeleteRespPmt.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblResponsablePmt.getControl());
        data.left = new FormAttachment(btnDeleteServiceType.getControl(), 5);
        data.right = new FormAttachment(btnDeleteRespPmt.getControl());
        cmbResponsablePmt.setLayoutData(data);
    }


    /**
     * Builds the criteria from the fields and starts a request that does not block; results come
     * back through the callback into searchResponse. Optional filters are set only when their
     * field has a value. A connection failure is reported to the user, and the callback is killed
     * and rethrown as ErrorWhileSearchingException. Any other exception is logged and the callback
     * killed, but nothing is rethrown, so the caller sees no error and the table is not refreshed.
     */
    protected void search() throws ErrorWhileSearchingException
    {
        XRessourceCriteria container = new XRessourceCriteria();
        // The name is trimmed and passed through StringUtils.removeMultiSpace. The code is sent
        // exactly as typed, without trimming.
        container.name = StringUtils.removeMultiSpace(txtName.getText().trim());
        container.code = txtCode.getText();
        if (txtDate.getDate() != null)
        {
            // The date goes into the criteria as its dayFrom1970 count, not as a date object.
            container.date = txtDate.getDate().dayFrom1970;
        }
        if (cmbProfessionnal.getSelection() != null)
        {
            container.idProfessionnalAnchor = cmbProfessionnal.getSelection().getId();
        }
        if (cmbResponsablePmt.getSelection() != null)
        {
            // A single selected constant is wrapped in a one-element EnumSet; with no selection
            // the criteria field keeps its default.
            container.responsablePmt = EnumSet.of(cmbResponsablePmt.getSelection());
        }
        if (cmbServiceType.getSelection() != null)
        {
            container.serviceType = EnumSet.of(cmbServiceType.getSelection());
        }

        // Declared outside the try so both catch blocks can kill it. It stays null if creating the
        // JobCallback itself throws, hence the null checks below.
        JobCallback callback = null;
        try
        {
            callback = new JobCallback(Messages.getString("RECHERCHE", new String[0]), DefaultStatusHandler.getInstance())
            {
                public void responseReceived(ReturnObject response)
                {
                    // response.getObj() is cast without a check to a list of XRessource; a
                    // different type would fail inside searchResponse's loop, which catches only
                    // RuntimeException.
                    List<XRessource> list = (List<XRessource>) response.getObj();
                    searchResponse(list);
                }

                @Override
                public void exception(Exception e)
                {
                    // After the base class handles the error, searchResponse(null) runs so the
                    // table is emptied and the no-data message shown, rather than stale results
                    // left in place.
                    super.exception(e);
                    searchResponse(null);
                }

            };
            RessourceAccessorClient.getInstance().getRessourceByCriteria(container, Application.get().getGlobalInstances().getSession(),
                    callback);
        }
        catch (CannotConnectToServerException e)
        {
            MessageUtil.cannotConnectToServerExceptionMsg();
            if (callback != null && !callback.killed())
            {
                callback.kill();
            }
            throw new ErrorWhileSearchingException(e);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Erreur", e);
            if (callback != null && !callback.killed())
            {
                callback.kill();
            }
        }
    }

    private void searchResponse(List<XRessource> list)
    {
        // syncExec runs the update on the UI thread and makes the callback's thread wait until it
        // finishes, because widgets may only be touched from the display thread.
        Display.getDefault().syncExec(new Runnable()
        {

            public void run()
            {
                try
                {
                    // The search panel may have been disposed while the request was pending; in
                    // that case the response is dropped.
                    if (!RessourceSearchComposite.this.parent.isDisposed())
                    {

                        // A null list, as sent by the exception path, gives an empty array, so the
                        // loop never reads list.
                        SearchItem[] items = new SearchItem[(list == null) ? 0 : list.size()];
                        int i;
                        for (i = 0; i < items.length; i++)
                        {
                            XRessource ress = list.get(i);
                            items[i] = new SearchItem(ress, RessourceFormatter.format(ress, false));
                        }

                        // After the loop, i equals the number of items. If the preferred
                        // return-list length is 100 and 150 resources arrive, 100 < 150 and the
                        // too-much-data message is set, yet all 150 rows are still loaded below.
                        // With 0 rows the no-data message is shown and focus goes back to the name
                        // field. Otherwise the message is cleared.
                        if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength().intValue() < i)
                        {
                            RessourceSearchComposite.this.setMessage(BaseSearchComposite.MSG_TROP_DONNEES);
                        }
                        else
                        {
                            if (i == 0)
                            {
                                RessourceSearchComposite.this.setMessage(BaseSearchComposite.MSG_AUCUNES_DONNEES);
                                RessourceSearchComposite.this.txtName.setFocus();
                            }
                            else
                            {
                                RessourceSearchComposite.this.setMessage(null);
                            }
                        }

                        RessourceSearchComposite.this.loadSearchListInTable(items);
                        // Runs after the table is loaded, so it works on the new table items.
                        RessourceSearchComposite.this.callbackContainerReferenceControlFromTableItems();

                    }
                }
                catch (RuntimeException e)
                {
                    logger.log(Level.SEVERE, "Erreur", e);
                }
            }
        });
    }

    /**
     * A null item is ignored. The row's data is cast to XRessource and opened only when a session
     * exists; an ErrorWhileSearchingException from opening is logged and not passed on.
     */
    protected void processSelection(SearchItem item)
    {
        if (item != null)
        {
            XRessource x = (XRessource) item.getData();
            try
            {
                if (Application.get().getGlobalInstances().getSession() != null)
                {
                    RessourceEditorFactory.openRessource(x);
                }
            }
            catch (ErrorWhileSearchingException e)
            {
                logger.log(Level.SEVERE, "", e);
            }
        }

    }

    /**
     * Shows no context menu for result rows.
     */
    protected void showContextMenu(Control parent)
    {
    }


    /**
     * Clear all search controls to it initial value
     */
    @Override
    public void reset()
    {
        // The base reset runs first, then every filter field is cleared: the date set to null, the
        // two texts emptied and the three combos set to no selection.
        super.reset();
        txtDate.setDate(null);
        txtName.clear();
        txtCode.clear();
        this.cmbServiceType.selectNone();
        this.cmbResponsablePmt.selectNone();
        this.cmbProfessionnal.selectNone();
    }

    /**
     * Opens RessourceEditor on a new XRessource that has been initialized. Without a session
     * nothing opens; a PartInitException is logged.
     */
    protected void createNew()
    {

        try
        {
            XRessource ress = new XRessource();
            ress.initialize();
            if (Application.get().getGlobalInstances().getSession() != null)
            {
                BaseEditor.openEditor(new EditorInput(ress), RessourceEditor.class.getName());
            }
        }
        catch (PartInitException e)
        {
            logger.log(Level.SEVERE, "", e);
        }
    }

    /**
     * A null professional clears the combo's selection; otherwise the given professional is
     * selected, and search will then filter on its id.
     */
    public void setProfessionnal(XBaseProfessionnal professionnal)
    {
        if (professionnal == null)
        {
            this.cmbProfessionnal.selectNone();
        }
        else
        {
            this.cmbProfessionnal.select(professionnal);
        }
    }

    /**
     * Returns null, not an empty array, for the search column choices.
     */
    protected SearchColumnChoiceElement[] getSearchColumnChoiceElements()
    {
        return null;
    }

    /**
     * Returns null as the preferences key.
     */
    protected String getPreferencesKeys()
    {
        return null;
    }


}
