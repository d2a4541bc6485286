/*
 * Builds the form section for editing a professional's identifying data: a masked code field, type
 * and speciality combos, RAMQ agency, billing group and RAMQ user-id text fields, and an Rx
 * Vigilance licence combo. The constructor creates all widgets, lets the subclass fill the
 * speciality combo through fillCombos, wires the listeners and positions everything with a
 * FormLayout. Each listener reads the XProfessionnal from the parent editor at the moment of the
 * edit and writes the new value into it. The widgets therefore hold no copy of the model and
 * always act on whatever professional the editor currently holds.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.RxVigilanceLicenceType;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.FormCombo;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseProfessionnalControl extends Composite {
    /**
     * Only used in the required-field check on the code field; its value of 100 makes that check
     * true.
     */
    public static final int STANDARD_TEXT_LIMIT = 100;
    protected MyLabel lblCodeProfessionnal;
    public MyMaskedText txtCodeProfessionnal;
    protected MyLabel lblNoAgenceRamq;
    protected MyLabel lblNoGroup;
    public MyText txtNoAgenceRamq;
    public MyText txtNoGroup;
    protected MyLabel lblUserIdRamq;
    public MyText txtUserIdRamq;
    protected MyLabel lblTypeProfessionnal;
    protected MyCombo<XProfessionnalType> cmbTypeProfessionnal;
    protected MyCombo<RxVigilanceLicenceType> cmbRxvLicence;
    protected MyLabel lblSpeciality;
    protected MyLabel lblRxvLicence;
    protected FormCombo cmbSpeciality;
    protected String szErrors;
    /**
     * Set in the constructor before createMyControl runs, because every listener built there calls
     * getParentEditor().
     */
    private ProfessionnalMultiEditor parentEditor;
    private boolean ignore = false;

    // --------------------------------------------------------
    public BaseProfessionnalControl(final Composite parent, final ProfessionnalMultiEditor poParentEditor, final FormToolkit toolkit) {
        super(parent, SWT.NONE);
        this.parentEditor = poParentEditor;
        // This runs inside the base constructor, so the subclass's fillCombos override executes
        // before the subclass's own field initializers; it can safely rely only on fields of this
        // base class.
        createMyControl(this, toolkit);
    }

    // --------------------------------------------------------
    public void createMyControl(final Composite parent, final FormToolkit toolkit) {
        // The 5-pixel spacing is the gap SWT puts between every pair of widgets attached to each
        // other below, since those attachments give no explicit offset.
        FormLayout lFormLayout = new FormLayout();
        lFormLayout.marginHeight = 5;
        lFormLayout.marginWidth = 5;
        lFormLayout.spacing = 5;
        parent.setLayout(lFormLayout);
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Professional code
        lblCodeProfessionnal = new MyLabel(parent, Messages.getString("CODE_PROFESSIONNEL"), SWT.NONE,toolkit); //$NON-NLS-1$
        txtCodeProfessionnal = new MyMaskedText(parent, toolkit);
        txtCodeProfessionnal.setMask(MyMasks.professionalNumber);
        // STANDARD_TEXT_LIMIT is 100, so this condition is always true and the code field is
        // always decorated as required.
        txtCodeProfessionnal.showRequiredFieldDecorator(BaseProfessionnalControl.STANDARD_TEXT_LIMIT > 0);
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Professional type
        lblTypeProfessionnal = new MyLabel(parent, Messages.getString("TYPE_PROFESSIONNEL"), SWT.NONE,toolkit); //$NON-NLS-1$
        cmbTypeProfessionnal = new MyCombo<XProfessionnalType>(parent, SWT.READ_ONLY, toolkit);
        cmbTypeProfessionnal.setItems(XProfessionnalType.valuesSorted());
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Label on speciality, if it exists
        lblSpeciality = new MyLabel(parent, Messages.getString("SPECIALITE"), SWT.NONE,toolkit); //$NON-NLS-1$
        // Created empty; the fillCombos call on the next line is where a subclass supplies the
        // speciality entries, whose positions become the stored speciality values.
        cmbSpeciality = new FormCombo(parent, SWT.READ_ONLY, toolkit);
        fillCombos();
        ///////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Label on RAMQ number
        lblNoAgenceRamq = new MyLabel(parent, Messages.getString("NUMERO_DAGENCE_ATTRIBUE_PAR_LA_RAMQ"), SWT.NONE, toolkit); //$NON-NLS-1$
        txtNoAgenceRamq = new MyText(parent, toolkit);
        ///////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Label on Facturations number
        lblNoGroup = new MyLabel(parent, Messages.getString("NUMERO_DE_GROUPE_FACT"), SWT.NONE, toolkit); //$NON-NLS-1$
        txtNoGroup = new MyText(parent, toolkit);
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // RAMQ identification
        lblUserIdRamq = new MyLabel(parent, Messages.getString("IDENTIFIANT_UTILISATEUR_RAMQ"), SWT.NONE, toolkit); //$NON-NLS-1$
        lblUserIdRamq.setToolTipText(Messages.getString("IDENTIFIANT_UTILISATEUR_RAMQ_AIDE"));
        txtUserIdRamq = new MyText(parent, toolkit);
        ///////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // RxVigilance licence
        lblRxvLicence = new MyLabel(parent, "Rx Vigilance", SWT.NONE, toolkit); //$NON-NLS-1$
        cmbRxvLicence = new MyCombo<RxVigilanceLicenceType>(parent, SWT.READ_ONLY, toolkit);
        cmbRxvLicence.setItems(RxVigilanceLicenceType.values());
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Rx Vigilance is only shown in debug mode
        lblRxvLicence.setVisible(Application.get().getGlobalInstances().inDebugMode());
        cmbRxvLicence.setVisible(Application.get().getGlobalInstances().inDebugMode());
        // Tab order
        parent.setTabList(new Control[] { txtCodeProfessionnal.getControl(), //
                                          cmbTypeProfessionnal.getControl(),//
                                          cmbSpeciality,//
                                          txtNoAgenceRamq.getControl(),//
                                          txtNoGroup.getControl(),//
                                          cmbRxvLicence.getControl()
        });
        // Listener ***************************************************
        txtCodeProfessionnal.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                // The professional is looked up on every edit rather than cached, so the value
                // always lands on the editor's current object; it is stored trimmed, e.g. " 12345
                // " becomes "12345".
                final XProfessionnal current = BaseProfessionnalControl.this.getParentEditor().getProfessionnal();
                current.setCode(txtCodeProfessionnal.getText().trim()); 
            }
        });
        
        // Same trim-and-store pattern as the code field; the next three text listeners each write
        // to one field of the current professional.
        txtNoAgenceRamq.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                final String text = txtNoAgenceRamq.getText().trim();
                BaseProfessionnalControl.this.getParentEditor().getProfessionnal().setNoAgenceRamq(text);
            }
        });

        txtNoGroup.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                final String text = txtNoGroup.getText().trim();
                BaseProfessionnalControl.this.getParentEditor().getProfessionnal().setNoGroup(text);
            }
        });

        txtUserIdRamq.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                final String text = txtUserIdRamq.getText().trim();
                BaseProfessionnalControl.this.getParentEditor().getProfessionnal().setB2bUserIdRamq(text);
            }
        });

        // Combos
        cmbTypeProfessionnal.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                // This listener is added before the speciality listener below, and SWT calls
                // listeners in the order they were added, so the new type is stored before the
                // speciality is reset.
                BaseProfessionnalControl.this.getParentEditor().getProfessionnal().setProfessionnalType(cmbTypeProfessionnal.getSelection());
            }
        });

        cmbRxvLicence.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                BaseProfessionnalControl.this.getParentEditor().getProfessionnal().setRxvLicence(cmbRxvLicence.getSelection());
            }
        });

        cmbSpeciality.addSelectionListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                final XProfessionnal professionnal = BaseProfessionnalControl.this.getParentEditor().getProfessionnal();
                // The speciality is saved as the combo's selection index, not its label, so the
                // item order supplied by fillCombos defines the saved values; reordering those
                // items changes the meaning of data already stored.
                professionnal.setSpeciality(new Integer(cmbSpeciality.getSelectionIndex()));
            }
        });

        // The speciality only applies to physicians
        cmbTypeProfessionnal.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                // Only MD_OMNIPRATICIEN and MD_SPECIALISTE keep the speciality editable. For any
                // other type, e.g. a switch from MD_SPECIALISTE to another type, item 0 is
                // selected, 0 is written to the professional as its speciality, and the combo is
                // disabled so the value stays at 0.
                if (cmbTypeProfessionnal.getSelection() == XProfessionnalType.MD_OMNIPRATICIEN || cmbTypeProfessionnal.getSelection() == XProfessionnalType.MD_SPECIALISTE) {
                    cmbSpeciality.setEnabled(true);
                } else {
                    cmbSpeciality.select(0);
                    BaseProfessionnalControl.this.getParentEditor().getProfessionnal().setSpeciality(new Integer(cmbSpeciality.getSelectionIndex()));
                    cmbSpeciality.setEnabled(false);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Form data
        ///////////////////////////////////////////////////////////////////////////////////////////////
        FormData formData = new FormData();
        // Professional code
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(0);
        lblCodeProfessionnal.setLayoutData(formData);
        formData = new FormData();
        formData.top = new FormAttachment(this.lblCodeProfessionnal.getControl());
        formData.left = new FormAttachment(0);
        // Columns are percentages of the composite width: code 0–22%, type 28–58%, speciality
        // 60–90%; each label sits on the top edge and its field hangs directly below it.
        formData.right = new FormAttachment(22);
        txtCodeProfessionnal.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(28);
        lblTypeProfessionnal.setLayoutData(formData);
        formData = new FormData();
        formData.top = new FormAttachment(this.lblTypeProfessionnal.getControl());
        formData.left = new FormAttachment(28);
        formData.right = new FormAttachment(58);
        cmbTypeProfessionnal.setLayoutData(formData);
        ///////////////////////////////////////////////////////////////////////////////////////////////
        // Speciality, if it exists

        formData = new FormData();
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(60);
        lblSpeciality.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(this.lblSpeciality.getControl());
        formData.left = new FormAttachment(60);
        formData.right = new FormAttachment(90);
        cmbSpeciality.setLayoutData(formData);

        ///////////////////////////////////////////////////////////////////////////////////////////////
        // RAMQ identification
        formData = new FormData();
        // The second row starts under the code field, and the agency number reuses the 0–22%
        // column.
        formData.top = new FormAttachment(txtCodeProfessionnal.getControl());
        formData.left = new FormAttachment(0);
        lblNoAgenceRamq.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(this.lblNoAgenceRamq.getControl());
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(22);
        txtNoAgenceRamq.setLayoutData(formData);

        formData = new FormData();
        // The group label and field attach to the right edge of the agency label, so their
        // horizontal position depends on that label's text width; the group field gets a fixed
        // 60-pixel width instead of a percentage.
        formData.left = new FormAttachment(this.lblNoAgenceRamq.getControl());
        formData.top = new FormAttachment(txtCodeProfessionnal.getControl());
        lblNoGroup.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(this.lblNoGroup.getControl());
        formData.left = new FormAttachment(this.lblNoAgenceRamq.getControl());
        formData.width = 60;
        txtNoGroup.setLayoutData(formData);

        formData = new FormData();
        // The third row puts the RAMQ user id under the agency field in the same column.
        formData.top = new FormAttachment(this.txtNoAgenceRamq.getControl());
        formData.left = new FormAttachment(0);
        lblUserIdRamq.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(this.lblUserIdRamq.getControl());
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(22);
        txtUserIdRamq.setLayoutData(formData);

        // FormData for the Rx Vigilance pair is attached only when its label reports itself
        // visible, which follows the debug flag set earlier; otherwise the hidden pair gets no
        // layout data.
        if (lblRxvLicence.isVisible()) {
            formData = new FormData();
            formData.top = new FormAttachment(this.txtUserIdRamq.getControl());
            formData.left = new FormAttachment(0);
            formData.right = new FormAttachment(40);
            lblRxvLicence.setLayoutData(formData);

            formData = new FormData();
            formData.top = new FormAttachment(this.lblRxvLicence.getControl());
            formData.left = new FormAttachment(0);
            formData.right = new FormAttachment(40);
            cmbRxvLicence.setLayoutData(formData);
        }

        // FormToolkit.adapt gives this composite the form's colours and standard form handling
        // once all children exist.
        toolkit.adapt(this);
    }

    //------------------------------------------------------------------------
    protected abstract void fillCombos();
    //------------------------------------------------------------------------
    public ProfessionnalMultiEditor getParentEditor() {
        return parentEditor;
    }

}
