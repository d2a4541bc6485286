/*
 * Shows a blocking modal window that lists possibly duplicate patients and offers three choices:
 * use a selected existing patient, create a new patient anyway, or cancel. The constructor builds
 * the widgets, opens the shell and stays in UI.waitForWindowToClose until the shell closes. When
 * it returns, the caller reads the outcome through the getters. Each button handler sets all three
 * outcome flags before closing, with exactly one of them true. Closing through the window's close
 * control runs no handler, so all flags stay false and no patient is selected. The layout places
 * the message at the top, stacks the three buttons up from the bottom, and lets the table group
 * fill the space between.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.DateUtil;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ShowPossibleDuplicatePatientDialog
{
    
    /**
     * Localized texts read from the Messages bundle once, when the class loads.
     */
    private static final String  AVERTISSEMENT                      = Messages.getString("ShowPossibleDuplicatePatientDialog.AVERTISSEMENT");      //$NON-NLS-1$
    private static final String  PATIENT_EXISTANT                   = Messages.getString("ShowPossibleDuplicatePatientDialog.PATIENT_EXISTANT");   //$NON-NLS-1$
    private static final String  COCHER_LIGNE                       = Messages.getString("ShowPossibleDuplicatePatientDialog.COCHER_LIGNE");       //$NON-NLS-1$
    private static final String  POUR_SELECTIONNER                  = Messages.getString("ShowPossibleDuplicatePatientDialog.POUR_SELECTIONNER");  //$NON-NLS-1$
    private static final String  CE_PATIENT                         = Messages.getString("ShowPossibleDuplicatePatientDialog.CE_PATIENT");         //$NON-NLS-1$
    private static final String  SELECTIONNER_UN_PATIENT_DANS_LA_LISTE_AVANT = Messages.getString("ShowPossibleDuplicatePatientDialog.SELECTIONNER_UN_PATIENT_DANS_LA_LISTE_AVANT"); //$NON-NLS-1$
    
    private static final String  SI_NOUVEAU_PATIENT                 = Messages.getString("ShowPossibleDuplicatePatientDialog.SI_NOUVEAU_PATIENT"); //$NON-NLS-1$
    private static final String  POUR_AJOUTER                       = Messages.getString("ShowPossibleDuplicatePatientDialog.POUR_AJOUTER");       //$NON-NLS-1$
    private static final String  ANNULER                           = Messages.getString("ShowPossibleDuplicatePatientDialog.ANNULER");            //$NON-NLS-1$
    
    /**
     * Enabled only while a table row is selected; the table's selection listener keeps it in step.
     */
    protected MyButton           btnSelect;
    private MyTable<IPatient>    list;
    /**
     * Set only by onSelectPatient; it stays null after the new-patient or cancel paths.
     */
    private IPatient             selectedPatient;
    /**
     * The three outcome flags start false and stay false if the shell is closed without pressing a
     * button.
     */
    private boolean              canceled;
    private boolean              addNewPatient;
    private boolean              useSelectedPatient;
    private final Shell          shell;
    /**
     * The caller's list is kept by reference and handed to the table as its rows.
     */
    protected List<IPatient>     lstPatient;
    
    /**
     * Does not return until the shell is closed, so the getters are meaningful only after
     * construction completes.
     */
    public ShowPossibleDuplicatePatientDialog(Shell parent, List<IPatient> lst)
    {
        super();
        
        this.lstPatient = lst;
        
        // APPLICATION_MODAL blocks input to the application's other windows while the choice is
        // pending.
        shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
        shell.setText(AVERTISSEMENT);
        createControls(shell);
        shell.setSize(650, 600);
        UI.centerComposite(shell, parent);
        shell.open();
        // Runs the event loop here until the shell is disposed, which is what makes the
        // constructor blocking.
        UI.waitForWindowToClose(shell);
    }
    
    
    private void createControls(Composite parent)
    {
        
        FormLayout layout = new FormLayout();
        layout.marginBottom = 5;
        layout.marginHeight = 5;
        layout.spacing = 5;
        parent.setLayout(layout);
        
        FormToolkit toolkit = UI.createToolKit(parent);
        // One white color is shared by all three buttons and linked through ResourceGetter to the
        // parent shell's life.
        Color white = ResourceGetter.getColor(255, 255, 255);
        ResourceGetter.linkResourceWithWidgetLife(white, parent);
        toolkit.adapt(parent);
        
        // The message joins the bundle texts with carriage returns: the existing-patient notice, a
        // blank line, the instruction, then two lines that reuse the select and new-patient button
        // labels after a "<<" marker.
        StringBuilder builder = new StringBuilder(100);
        builder.append(PATIENT_EXISTANT);
        builder.append('\r');
        builder.append('\r');
        builder.append(COCHER_LIGNE);
        builder.append('\r');
        builder.append("<< ").append(CE_PATIENT).append(POUR_SELECTIONNER);
        builder.append('\r');
        builder.append("<< ").append(SI_NOUVEAU_PATIENT).append(POUR_AJOUTER);
        
        FontAwareLabel lblTitle = new FontAwareLabel(parent, builder.toString(), SWT.WRAP,
                toolkit);
        
        
        FontAwareGroup grpChoice = new FontAwareGroup(parent, SWT.NONE, toolkit);
        grpChoice.setLayout(new FormLayout());
        list = new MyTable<IPatient>(grpChoice, SWT.BORDER | SWT.FULL_SELECTION);
        list.setHeaderVisible(true);
        list.setLinesVisible(true);
        
        // Every column starts 200 wide; UI.autoAdjustColumnWidthToContent later resizes them to
        // their content.
        list.addColumn(200, Messages.getString("NOM"), SWT.LEFT, new ProviderAR<IPatient, String>()
        {
            @Override
            public String get(IPatient object)
            {
                return object.getName();
            }
        });
        
        list.addColumn(200, Messages.getString("DDN"), SWT.LEFT, new ProviderAR<IPatient, String>()
        {
            @Override
            public String get(IPatient object)
            {
                return DateUtil.format(object.getBirthDate());
            }
        });
        
        list.addColumn(200, Messages.getString("SEXE"), SWT.LEFT, new ProviderAR<IPatient, String>()
        {
            @Override
            public String get(IPatient object)
            {
                return object.getGender();
            }
        });
        
        list.addColumn(200, Messages.getString("NAM"), SWT.LEFT, new ProviderAR<IPatient, String>()
        {
            @Override
            public String get(IPatient object)
            {
                return object.getHealthInsuranceNumber();
            }
        });
        
        
        list.addColumn(200, Messages.getString("DOSSIER"), SWT.LEFT, new ProviderAR<IPatient, String>()
        {
            @Override
            public String get(IPatient object)
            {
                return object.getFormatedPatientRecordNumber();
            }
        });
        
        // Items must be set before the width adjustment so that the widths reflect real row
        // contents.
        list.setItems(lstPatient);
        UI.autoAdjustColumnWidthToContent(list.getControl());
        
        
        // btnSelect is assigned further down, but this listener runs only on user selection after
        // construction, so the field is set by then.
        list.addSelectionListener(new SelectionListener()
        {
            
            
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                btnSelect.setEnabled(list.getSelection3() != null);
            }
            
            
            // A double-click or Enter on a row does nothing; a choice needs the select button.
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        
        btnSelect = new MyButton(parent, CE_PATIENT, SWT.PUSH, toolkit);
        btnSelect.setBackground(white);
        // Starts disabled because no row is selected when the table is first shown.
        btnSelect.setEnabled(false);
        btnSelect.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onSelectPatient();
            }
        });
        
        
        MyButton btnNewPatient = new MyButton(parent, SI_NOUVEAU_PATIENT, SWT.PUSH, toolkit);
        btnNewPatient.setBackground(white);
        btnNewPatient.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onNewPatient();
            }
        });
        
        MyButton btnCancel = new MyButton(parent, ANNULER, SWT.PUSH, toolkit);
        btnCancel.setBackground(white);
        btnCancel.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                onCancel();
            }
        });
        
        
        // Pins the message to the top edge and stretches it across the width with 5-pixel insets.
        FormData data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, 5);
        lblTitle.setLayoutData(data);
        
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(lblTitle.getControl(), 5);
        // Attaching the group's bottom to btnSelect makes the table take all the height left
        // between the message and the button stack.
        data.bottom = new FormAttachment(btnSelect.getControl(), 0);
        grpChoice.setLayoutData(data);
        
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        // Each button's bottom attaches to the top of the next one, and btnCancel sits on the
        // form's bottom, so the buttons stack upward as select, new patient, then cancel.
        data.bottom = new FormAttachment(btnNewPatient.getControl());
        btnSelect.setLayoutData(data);
        
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        data.bottom = new FormAttachment(btnCancel.getControl());
        btnNewPatient.setLayoutData(data);
        
        data = new FormData();
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        data.bottom = new FormAttachment(100, 0);
        btnCancel.setLayoutData(data);
        
        
        // The table fills the group completely.
        data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100, 0);
        list.setLayoutData(data);
        
        
    }
    
    
    /**
     * Chooses to create a new patient: only addNewPatient ends true, and selectedPatient is left
     * unchanged.
     */
    void onNewPatient()
    {
        addNewPatient = true;
        useSelectedPatient = false;
        canceled = false;
        shell.close();
    }
    
    void onSelectPatient()
    {
        // The selection is read again at click time. With no selection, a warning is shown and the
        // shell stays open; the flags are still updated, and a later button press overwrites them.
        selectedPatient = list.getSelection3();
        if (selectedPatient == null)
            MessageUtil.warningMsg(shell, SELECTIONNER_UN_PATIENT_DANS_LA_LISTE_AVANT);
        addNewPatient = false;
        useSelectedPatient = true;
        canceled = false;
        if (selectedPatient != null)
        {
            shell.close();
        }
    }
    
    
    /**
     * Only canceled ends true, and the shell closes.
     */
    void onCancel()
    {
        addNewPatient = false;
        useSelectedPatient = false;
        canceled = true;
        shell.close();
    }
    
    
    
    
    
    /**
     * Null unless a row was chosen with the select button.
     */
    public IPatient getSelectedPatient()
    {
        return selectedPatient;
    }
    
    
    public boolean isAddNewPatient()
    {
        return addNewPatient;
    }
    
    
    public boolean isCanceled()
    {
        return canceled;
    }
    
    
    public boolean isUseSelectedPatient()
    {
        return useSelectedPatient;
    }
    
}
