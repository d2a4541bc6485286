/*
 * Presents the professionals assigned to a patient image as a one-column table, with an edition
 * panel holding a professional search field and two status checkboxes ("to resolve" and "open with
 * file") for the selected entry. The search-field listener and both checkbox listeners write
 * straight into currentImageProfessionnal, the entry currently being edited, and do nothing while
 * it is null. Subclasses set that field when an entry is shown and load the table through
 * fillProfessionnalList. When the control is not in edition format, the "to resolve" checkbox is
 * hidden and collapsed so the rest of the panel closes up.
 */
package ca.ralvivio.ofys.ui.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.IProposalListener;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseProfessionnalControl extends BaseSectionSwitchTable<XPatientImageProfessionnal>
{
    private static final String PROFESSIONNEL = Messages.getString("BaseProfessionnalControl.PROFESSIONNEL"); //$NON-NLS-1$

    private static final String A_REGLER = Messages.getString("A_REGLER"); //$NON-NLS-1$

    private static final String OPEN_WITH_FILE = Messages.getString("OPEN_WITH_FILE"); //$NON-NLS-1$

    private static final String OPEN_WITH_FILE_TTT = Messages.getString("OPEN_WITH_FILE_TTT"); //$NON-NLS-1$

    protected IProposalListener proposalListener;

    /**
     * Entry that the edition panel edits; ProfessionnalControl.showDataObject assigns it, and the
     * listeners in createEditionControl modify it.
     */
    protected XPatientImageProfessionnal currentImageProfessionnal;

    protected ProfessionnalSearchText txtTreatingProfessionnal;

    protected MyButton chkToResolve;

    protected MyButton chkOpenWithFile;

    /**
     * When false, chkToResolve is hidden and given zero height by setStatusGrpVisible.
     */
    protected boolean isEditionFormat;

    /**
     * Image whose professionals are listed; ProfessionnalControl.fillProfessionnalList assigns it,
     * including null.
     */
    protected XPatientImage currentImage;

    /**
     * Constructor for BaseProfessionnalControl.
     * @param parent
     * @param parentEditor
     * @param toolkit
     * @param isEditionFormat
     */
    public BaseProfessionnalControl(Composite parent, IBaseEditor parentEditor, FormToolkit toolkit, boolean isEditionFormat)
    {
        // The ListTable flags place the table at the bottom and hide its up/down buttons.
        // setStatusGrpVisible reads chkToResolve and txtTreatingProfessionnal, so
        // createEditionControl must already have built them when super returns.
        super(parent, parentEditor, ListTable.BOTTOM | ListTable.HIDE_UP_DOWN, toolkit);
        setStatusGrpVisible(isEditionFormat);
        this.isEditionFormat = isEditionFormat;
    }

    /**
     * S'il s'av\u00e8re \u00eatre un image qui a un status pour lecture, on ne va pas seulement cacher mais mettre sa hauteur \u00e0 z\u00e9ro premi\u00e8rement pour ne pas ne rien voir mais
     * vraiment cacher.
     * @param isEditionFormat
     */
    private void setStatusGrpVisible(boolean isEditionFormat)
    {
        // Only chkToResolve is hidden; chkOpenWithFile stays visible whatever the format.
        chkToResolve.setVisible(isEditionFormat);
        if (!isEditionFormat)
        {
            // The checkbox stays attached under the search field but gets a height of 0, so it
            // takes no room and chkOpenWithFile, attached below it, moves up under the search
            // field.
            FormData data = new FormData();
            data.top = new FormAttachment(txtTreatingProfessionnal.getControl());
            data.height = 0;
            chkToResolve.setLayoutData(data);
        }
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable#createEditionControl(org.eclipse.swt.widgets.Composite)
     */
    protected void createEditionControl(Composite parent)
    {
        // Margins and spacing of 5 are used between the stacked widgets of the edition panel.
        FormLayout layout = new FormLayout();
        layout.marginBottom = 5;
        layout.marginHeight = 5;
        layout.spacing = 5;
        parent.setLayout(layout);

        MyLabel lblTreatingProfessionnal = new MyLabel(parent, PROFESSIONNEL, SWT.NONE, toolkit);
        txtTreatingProfessionnal = new ProfessionnalSearchText(parent, 4096, toolkit, null);
        txtTreatingProfessionnal.addSearchTextListener(new ISearchTextListener()
        {
            // Stores the id of the professional picked in the search field on the entry being
            // edited. A null pick clears the entry's professional, and nothing is written when no
            // entry is shown yet.
            public void objectReceived(IDataObject dataObject)
            {
                XBaseProfessionnal prof = (XBaseProfessionnal) dataObject;
                XPatientImageProfessionnal x = BaseProfessionnalControl.this.currentImageProfessionnal;
                if (x != null) x.setProfessionnal(prof == null ? null : prof.getId());
            }
        });

        chkToResolve = new MyButton(parent, A_REGLER, SWT.CHECK, toolkit);
        // Each checkbox carries, as widget data, the status constant that it toggles.
        chkToResolve.setData(XPatientImageProfessionnalStatus.TO_RESOLVE);

        chkOpenWithFile = new MyButton(parent, OPEN_WITH_FILE, SWT.CHECK, toolkit);
        chkOpenWithFile.setToolTipText(OPEN_WITH_FILE_TTT);
        chkOpenWithFile.setData(XPatientImageProfessionnalStatus.OPEN_WITH_FILE);

        // A single column 240 wide, filled by the label provider below.
        addColumn(240); // name

        setLabelProvider(new ProviderAR<XPatientImageProfessionnal, String[]>()
        {
            @Override
            public String[] get(XPatientImageProfessionnal patientImageProfessionnal)
            {
                // A null row shows the literal text "null", and a row with no professional id
                // shows an empty cell. Otherwise the cell shows the name looked up through
                // PersonUiPlugin. The lookup runs before the id is checked, and its result is used
                // only when the id is set.
                if (patientImageProfessionnal == null) return new String[] { "null" };
                XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(patientImageProfessionnal.getProfessionnal());
                return new String[] { patientImageProfessionnal.getProfessionnal() == null ? "" : prof.getName() };
            }
        });

        addListSelectionChangeListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Delete stays enabled only while more than one entry is not deleted. With 2 live
                // entries it is enabled and with 1 it is disabled, so the button can't remove the
                // last professional.
                setBtnDeleteEnabled(getStatusList().getNotDeleted().size() > 1);
            }
        });

        chkToResolve.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                XPatientImageProfessionnal x = currentImageProfessionnal;
                if (x != null)
                {
                    // Mirrors the checkbox into the entry's status set: checked adds TO_RESOLVE
                    // and unchecked removes it. Without a current entry the click changes nothing.
                    if (chkToResolve.getSelection())
                        x.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.TO_RESOLVE);
                    else x.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.TO_RESOLVE);
                }
            }
        });

        chkOpenWithFile.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                XPatientImageProfessionnal x = currentImageProfessionnal;
                if (x != null)
                {
                    // Same mirroring as chkToResolve, for the OPEN_WITH_FILE status.
                    if (chkOpenWithFile.getSelection())
                        x.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.OPEN_WITH_FILE);
                    else x.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.OPEN_WITH_FILE);
                }
            }
        });

        // Layouts
        FormData data = new FormData();
        // The label sits at the top, 1% from the left. The search field under it runs from 1% to
        // the right edge, and the two checkboxes stack below it. chkOpenWithFile attaches to
        // chkToResolve, which is why collapsing chkToResolve pulls it up.
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(1);
        lblTreatingProfessionnal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTreatingProfessionnal.getControl());
        data.left = new FormAttachment(1);
        data.right = new FormAttachment(100);
        txtTreatingProfessionnal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTreatingProfessionnal.getControl());
        data.left = new FormAttachment(0);
        chkToResolve.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(chkToResolve.getControl());
        data.left = new FormAttachment(0);
        chkOpenWithFile.setLayoutData(data);

    }

    /**
     * Loads the given image's professionals into the table; ProfessionnalControl also accepts null
     * and then shows an empty list.
     */
    public abstract void fillProfessionnalList(XPatientImage xpatientImage);

    /**
     * Entry last shown in the edition panel, or null before any entry has been shown.
     */
    public XPatientImageProfessionnal getCurrentImageProfessionnal()
    {
        return currentImageProfessionnal;
    }

}
