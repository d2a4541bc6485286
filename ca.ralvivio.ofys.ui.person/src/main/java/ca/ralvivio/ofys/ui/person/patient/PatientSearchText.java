/*
 * Provides a patient-specific search field. The constructor sets up the inherited search control
 * so it searches on tab and not on focus loss, and it fetches matches through a
 * DelegateSearchTextAccessor over PatientAccessorClient. The field shows the name, birth date and
 * sex as the label and the record number as the editable text. The open button opens the patient
 * editor. The search button opens either a modal shell holding a PatientSearchComposite or the
 * PatientSearchView, depending on useSearchDialog. Received objects are narrowed to an IPatient,
 * unwrapping IPatientRelated, before they reach the optional IPatientSearchTextListener.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.DelegateSearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.NoSessionWarningComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.search.PatientSearchComposite;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientSearchText extends MySearchText
{
    
    
    
    /**
     * When true, the search button opens the modal shell from showPatientSearchDialog; it starts
     * false, so by default the search view is opened instead.
     */
    private boolean                     useSearchDialog;
    /**
     * The single optional receiver of narrowed patients; when null, the adapter registered in the
     * constructor forwards nothing, and setting a new one replaces the previous one.
     */
    private IPatientSearchTextListener  patientSearchTextListener;
    
    
    public PatientSearchText(Composite parent, int style, FormToolkit toolkit)
    {
        // Delegates to the full constructor with a null message.
        this(parent, style, toolkit, null);
    }
    public PatientSearchText(Composite parent, int style, FormToolkit toolkit, String message)
    {
        super(parent, style, toolkit, message);
        
        setSearchOnFocusLost(false);
        setSearchOnTab(true);
        getMyText().setValidStyle(MyMaskedText.VALID_NOT_SET_TEXT);
        setSearchTextAccessor(new DelegateSearchTextAccessor(PatientAccessorClient.class));
        getBtnOpen().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The instanceof test already rules out null, and any non-patient object,
                // including an IPatientRelated, leaves the button without effect.
                if (getDataObject() != null && getDataObject() instanceof IPatient)
                {
                    IPatient p = (IPatient) getDataObject();
                    // The editor input is built from getBasePatient, which returns an XBasePatient
                    // directly, copies one from an XPatient or loads one by id; a null editor from
                    // openEditorSafePlain is tolerated below.
                    PatientMultiEditor editor = (PatientMultiEditor) BaseEditor.openEditorSafePlain(
                            new EditorInput(PatientUtil.getBasePatient(p)),
                            PatientMultiEditor.class.getName());
                    if (editor != null)
                    {
                        // The editor is always switched to its general page after opening,
                        // whichever page it showed before.
                        editor.setActivePage(editor.getiGeneralPage());
                    }
                }
            }
        });
        getBtnSearch().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                showPatientSearch();
            }
        });
        // The sentinel types are tested before IPatient, so a NotFoundPatient gets the fixed
        // not-found label and a NullPatient an empty one rather than name formatting; an
        // IPatientRelated recurses on its wrapped patient, and any other object yields an empty
        // label.
        setLabelProvider(new ProviderAR<IDataObject, String>()
        {
            @Override
            public String get(IDataObject object)
            {
                if (object instanceof NotFoundPatient)
                {
                    return "Patient non trouvé";
                }
                if (object instanceof NullPatient)
                {
                    return "";
                }
                if (object instanceof IPatient)
                {
                    return ((IPatient) object).getNameBirthdateSex();
                }
                if (object instanceof IPatientRelated)
                {
                    return get(((IPatientRelated) object).getPatient());
                }
                return "";
            }
        });
        // The editable text is the record number, so both sentinels and unknown types produce an
        // empty field; the tests follow the same order as in the label provider.
        setTextProvider(new ProviderAR<IDataObject, String>()
        {
            @Override
            public String get(IDataObject object)
            {
                if (object instanceof NotFoundPatient)
                {
                    return "";
                }
                if (object instanceof NullPatient)
                {
                    return "";
                }
                if (object instanceof IPatient)
                {
                    return ((IPatient) object).getPatientRecordNumber();
                }
                if (object instanceof IPatientRelated)
                {
                    return get(((IPatientRelated) object).getPatient());
                }
                return "";
            }
        });
        addSearchTextListener(new ISearchTextListener()
        {
            @Override
            public void objectReceived(IDataObject dataObject)
            {
                if (patientSearchTextListener != null)
                {
                    if (dataObject instanceof IPatient)
                    {
                        IPatient patient = (IPatient) dataObject;
                        patientSearchTextListener.objectReceived(patient);
                    }
                    else if (dataObject instanceof IPatientRelated)
                    {
                        IPatientRelated patientRelated = (IPatientRelated) dataObject;
                        patientSearchTextListener.objectReceived(patientRelated.getPatient());
                    }
                    else
                    {
                        // Any other object, including null, reaches the listener as null.
                        patientSearchTextListener.objectReceived(null);
                    }
                }
            }
        });
    }
    
    /**
     * This control is passed as the reference control to whichever search UI is opened, and
     * useSearchDialog is read at click time.
     */
    protected void showPatientSearch()
    {
        if (useSearchDialog)
        {
            showPatientSearchDialog(getShell(), PatientSearchText.this);
        }
        else
        {
            BaseSearchView.openView(PatientSearchView.class, PatientSearchText.this);
        }
    }
    
    /**
     * Returns the opened shell at once without waiting for it to close. Without a current session,
     * a warning composite fills the shell instead of the search composite, and no reference
     * control is attached.
     */
    public static Shell showPatientSearchDialog(Shell parent, final IReferenceControl referenceControl)
    {
        final Shell shell = new Shell(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setLayout(new FillLayout());
        if (Application.get().getGlobalInstances().getSession() == null)
        {
            new NoSessionWarningComposite(shell, SWT.NONE);
        }
        else
        {
            PatientSearchComposite searchComposite = new PatientSearchComposite(shell, SWT.NONE)
            {
                @Override
                protected void createMyControl(Composite parent, FormToolkit toolkit)
                {
                    // These settings are applied before super.createMyControl builds the widgets,
                    // so the built composite uses the simple mode without the new button or the
                    // active message label.
                    setSimpleSearchMode(true);
                    setIsWithButtonNew(false);
                    setLblMessageActif(false);
                    super.createMyControl(parent, toolkit);
                }
                // Closing the composite closes the hosting modal shell.
                public void close()
                {
                    shell.close();
                }
            };
            searchComposite.setReferenceControl(referenceControl);
        }
        // A fixed 600 by 400 size is set before centring, so the centring uses the final size.
        shell.setSize(600, 400);
        UI.centerComposite(shell, shell.getParent());
        shell.open();
        return shell;
    }
    
    public boolean isUseSearchDialog()
    {
        return useSearchDialog;
    }
    public void setUseSearchDialog(boolean useSearchDialog)
    {
        this.useSearchDialog = useSearchDialog;
    }
    public IPatientSearchTextListener getPatientSearchTextListener()
    {
        return patientSearchTextListener;
    }
    public void setPatientSearchTextListener(IPatientSearchTextListener patientSearchTextListener)
    {
        this.patientSearchTextListener = patientSearchTextListener;
    }
    
}
