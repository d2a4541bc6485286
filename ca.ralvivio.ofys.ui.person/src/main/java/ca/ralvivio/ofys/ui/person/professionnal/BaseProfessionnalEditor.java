/*
 * Builds the professional part of a person editor: an expandable section holding
 * ProfessionnalControl, four check boxes for appointment, treating, manual-seen and on-call flags,
 * an optional DSQ search section, a hidden signature-management section and the replacements list.
 * createSubControl creates the widgets and listeners and then calls layoutSubControl, which stacks
 * them top to bottom with a FormLayout. Each listener writes into the XProfessionnal obtained
 * through the parent editor. That editor must be a ProfessionnalMultiEditor, because
 * getProfessionnal, getPerson and the child controls all cast it.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.BasePersonEditor;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.user.UserSignaturesDialog;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public abstract class BaseProfessionnalEditor extends BasePersonEditor {
    /**
     * Looked up once when the class loads and shared by all instances.
     */
    private final static String PROFESSIONNEL_DE_GARDE = Messages.getString("PROFESSIONNEL_DE_GARDE");
    //----------------------------------------------
    // Variables
    //----------------------------------------------
    protected ProfessionnalControl professionnalControl;
    private FontAwareSection sectionProfessionnal;
    private FontAwareSection sectionDsq;
    protected FontAwareSection sectionSignatures;
    protected MyButton chkOnCallProfessionnal;
    protected MyButton chkAppointment;
    protected MyButton chkIsTreating;
    protected MyButton chkIsSetSeenManual;
    protected ProfessionnalReplacementsControl replacementControl;
    private MyButton btnManageSignatures;
    private MyButton btnSearchDSQ;
    /**
     * Kept so that layoutSubControl, which takes no argument, can rebuild the layout of the same
     * parent later, for example after a subclass shows the signatures section.
     */
    private Composite subControlParent;

    //------------------------------------------------------------------------
    public BaseProfessionnalEditor(final BaseMultiEditor parentEditor) {
        super(parentEditor);
    }
    
    //------------------------------------------------------------------------
    @Override
    public void createSubControl(final Composite parent) {
        this.subControlParent = parent;
        // Passes these six roles, in this order, to the inherited user control.
        userControl.setTblRoles(Arrays.asList(new XUserRole[] {XUserRole.USER_MANAGEMENT,XUserRole.ADMIN, XUserRole.HEALTHCARE_PROVIDER,XUserRole.STAGIAIRE, XUserRole.SECRETARY, XUserRole.BILLING}));

        // Professional
        sectionProfessionnal = new FontAwareSection(parent,ExpandableComposite.EXPANDED|ExpandableComposite.TWISTIE, toolkit );
        sectionProfessionnal.setText(Messages.getString("PROFESSIONNEL")); //$NON-NLS-1$
        toolkit.createCompositeSeparator(sectionProfessionnal);
        // The parent editor is cast to ProfessionnalMultiEditor here; any other editor type fails
        // with a ClassCastException.
        professionnalControl = new ProfessionnalControl(sectionProfessionnal, //
                                                        (ProfessionnalMultiEditor) getParentEditor(), //
                                                        toolkit);
        sectionProfessionnal.setClient(professionnalControl);
        sectionProfessionnal.addFocusListener(new FocusAdapter() {
             public void focusGained(final FocusEvent e) {
                 // When the section gains focus, focus is forwarded to the professional control's
                 // first field.
                 professionnalControl.setFirstFocus();
             }
        });
        // Appointment permission
        chkAppointment = new MyButton(parent, Messages.getString("RENDEZVOUS"), SWT.CHECK, toolkit);
        // Treating professional
        chkIsTreating = new MyButton(parent, Messages.getString("TRAITANT"), SWT.CHECK, toolkit);
        // Does it set seen the results manually
        chkIsSetSeenManual = new MyButton(parent, Messages.getString("MUST_SET_SEEN_MANUALLY"), SWT.CHECK, toolkit);
        // On call professional 
        chkOnCallProfessionnal = new MyButton(parent, PROFESSIONNEL_DE_GARDE, SWT.CHECK, toolkit);
        // Section DSQ
        if (Boolean.TRUE.equals(UI.genericExecuteCommandSafe(PersonUiPlugin.getDefault(),"ca.ralvivio.ofys.ui.dsq.IsDSQEnabled", Boolean.TRUE))) { //$NON-NLS-1$
            // Built only when the DSQ command returns Boolean.TRUE; otherwise sectionDsq and
            // btnSearchDSQ stay null, and layoutSubControl checks sectionDsq before placing them.
            sectionDsq = new FontAwareSection(parent,ExpandableComposite.EXPANDED|ExpandableComposite.TWISTIE, toolkit );
            sectionDsq.setText(Messages.getString("DOSSIER_SANTE_QUEBEC")); //$NON-NLS-1$
            toolkit.createCompositeSeparator(sectionDsq);
            final Composite sectionDsqControl = toolkit.createComposite(sectionDsq);
            sectionDsqControl.setLayout(UI.newFormLayout(5, 5));
            sectionDsq.setClient(sectionDsqControl);
            // Button DSQ
            btnSearchDSQ = new MyButton(sectionDsqControl, Messages.getString("RECHERCHER_LE_PROFESSIONNEL_AU_DSQ"), SWT.PUSH, toolkit); //$NON-NLS-1$
            btnSearchDSQ.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    try {
                        UI.genericExecuteCommand(PersonUiPlugin.getDefault(),"ca.ralvivio.ofys.ui.dsq.FindProviderAction"); //$NON-NLS-1$
                    } catch (final Exception e2) {
                        // An exception from running the DSQ search command is shown to the user on
                        // the editor's shell instead of escaping the click handler.
                        MessageUtil.show(getSite().getShell(), e2);
                    }
                }
            });
        }
        // Signature management
        sectionSignatures = new FontAwareSection(parent,2, toolkit );
        // Hidden at creation. layoutSubControl only places this section while it is visible, so
        // showing it later needs another layoutSubControl call to give it a position.
        sectionSignatures.setVisible(false);
        sectionSignatures.setText(Messages.getString("GESTION_DES_SIGNATURES")); //$NON-NLS-1$
        toolkit.createCompositeSeparator(sectionSignatures);
        final Composite sectionSignaturesControl = toolkit.createComposite(sectionSignatures);
        sectionSignaturesControl.setLayout(UI.newFormLayout(5, 5));
        sectionSignatures.setClient(sectionSignaturesControl);
        // Button signatures
        btnManageSignatures = new MyButton(sectionSignaturesControl, Messages.getString("GERER"), SWT.PUSH, toolkit); //$NON-NLS-1$
        btnManageSignatures.addSelectionListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                // Opens the signatures dialog for the user account linked to the current
                // professional.
                final UserSignaturesDialog dialog = new UserSignaturesDialog(getSite().getShell(),getProfessionnal().getUser());
                dialog.open();
            }
        });

        // Controle with the list of remplacements
        replacementControl =  new ProfessionnalReplacementsControl(parent,(ProfessionnalMultiEditor) getParentEditor(),toolkit);

        // Each check box writes its selection straight into the matching flag of the current
        // professional on every toggle.
        chkAppointment.addSelectionListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                getProfessionnal().setUseAppointment(chkAppointment.getSelection());
            }
        });

        chkIsTreating.addSelectionListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                getProfessionnal().setIsProfTx(chkIsTreating.getSelection());
            }
        });
        
        chkIsSetSeenManual.addSelectionListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                getProfessionnal().setIsSetSeenManual(chkIsSetSeenManual.getSelection());
            }
        });
        
        chkOnCallProfessionnal.addSelectionListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(final Event event) {
                getProfessionnal().setIsOnCallProfessionnal(chkOnCallProfessionnal.getSelection());
            }
        });
        // Layout
        layoutSubControl(); 
    }
    
    //------------------------------------------------------------------------
    protected void layoutSubControl() {
        // Create a layout
        final Composite parent = subControlParent;
        // Each call installs a fresh FormLayout and gives every widget new FormData, so calling
        // this again fully rebuilds the arrangement.
        parent.setLayout(new FormLayout());
        FormData data = new FormData();
        // Professional
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment( 100, 0);
        sectionProfessionnal.setLayoutData(data);
        // treating
        data = new FormData();
        // The check boxes form one row 5 pixels below the professional section: treating, then
        // appointment, then on-call, each attached to the right edge of the previous one;
        // set-seen-manually starts a second row under treating.
        data.top = new FormAttachment(sectionProfessionnal,5);
        data.left = new FormAttachment(0,5);
        chkIsTreating.setLayoutData(data);
        // Appointment
        data = new FormData();
        data.top = new FormAttachment(sectionProfessionnal,5);
        data.left = new FormAttachment(chkIsTreating.getControl(),5);
        chkAppointment.setLayoutData(data);
        // On call professionnal
        data = new FormData();
        data.top = new FormAttachment(sectionProfessionnal,5);
        data.left = new FormAttachment( chkAppointment.getControl(),5);
        chkOnCallProfessionnal.setLayoutData(data);
        // Set seen manually
        data = new FormData();
        data.top = new FormAttachment(chkIsTreating.getControl(),5);
        data.left = new FormAttachment(0,5);
        chkIsSetSeenManual.setLayoutData(data);
        // oLastControl tracks the bottom of the stack built so far. Each optional section attaches
        // below it and then replaces it, so the replacements control always ends up under the last
        // widget placed; with DSQ on and signatures hidden, for example, replacements sit 10
        // pixels under sectionDsq.
        Control oLastControl = chkIsSetSeenManual.getControl();
        // Section DSQ 
        if (sectionDsq != null) {
            // DSQ
            data = new FormData();
            data.top = new FormAttachment(oLastControl,5);
            data.left = new FormAttachment( 0, 0);
            data.right = new FormAttachment( 100, 0);
            sectionDsq.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0);
            data.left = new FormAttachment(0);
            // The DSQ button sits at the top-left corner of the section's inner composite.
            btnSearchDSQ.setLayoutData(data);
            oLastControl = sectionDsq;
        }
        // Signatures
        if (sectionSignatures != null && sectionSignatures.getVisible()) {
            // Signatures
            data = new FormData();
            data.top = new FormAttachment(oLastControl,5);
            data.left = new FormAttachment( 0, 0);
            data.right = new FormAttachment( 100, 0);
            sectionSignatures.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0);
            data.left = new FormAttachment(0);
            btnManageSignatures.setLayoutData(data);
            oLastControl = sectionSignatures;
        }
        // Remplacements
        data = new FormData();
        data.top = new FormAttachment(oLastControl,10);
        data.left = new FormAttachment( 0, 0);
        data.right = new FormAttachment( 100, 0);
        replacementControl.setLayoutData(data);
        // Asks SWT to lay the parent out again so the new attachments take effect.
        parent.requestLayout();
    }

    //------------------------------------------------------------------------
    @Override
    public void createSubControlEx(final Composite parent) {
        // Void
    }

    //------------------------------------------------------------------------
    public XProfessionnal getProfessionnal() {
        // Casts the parent editor and returns its professional, the object that all listeners in
        // this editor write to.
        return ((ProfessionnalMultiEditor) getParentEditor()).getProfessionnal();
    }

    //------------------------------------------------------------------------
    @Override
    protected XPerson getPerson() {
        // Same cast as getProfessionnal; it supplies the person object that the inherited person
        // editor works on.
        return ((ProfessionnalMultiEditor) getParentEditor()).getPerson();
    }

}
