/*
 * Opens a professional's lab result in an editor and feeds the complete object to the viewer,
 * titles, patient lookup, message links, document association and printing. When the input already
 * holds the complete object, initDataOverride saves a copy stamped as seen, blocking until the
 * save returns, and then initializes from the input object. When the input holds only a base
 * object, it requests the complete object, and the response initializes the editor later on the
 * SWT display thread. Both paths end in initializeCompleteDataObject, which clears the
 * previous-results combo and records the note baseline. The two getters below read the input's
 * data object or its complete-data slot, depending on the input's type.
 */
package ca.ralvivio.ofys.ui.laboresults.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocumentType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.controls.windows.AskTextQuestionDialog;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.DateUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;

public class LaboResultsEditor extends BaseLaboResultsEditor implements IPrintable, IPatientRelated {
    
    private static final String MESSAGE_NULL_DOC = Messages.getString("MESSAGE_NULL_DOC"); //$NON-NLS-1$
    protected static final String LABO = Messages.getString("documenttype.LABO"); //$NON-NLS-1$
    private static final String ASSOCIER_DOCUMENT = Messages.getString("ASSOCIER_DOCUMENT"); //$NON-NLS-1$
    private static final String VEUILLER_ENTRER_DESCR = Messages.getString("VEUILLER_ENTRER_DESCR"); //$NON-NLS-1$
    private static final String DESCR_NE_PEUT_ETRE_NULL = Messages.getString("DESCR_NE_PEUT_ETRE_NULL"); //$NON-NLS-1$

    private static final Logger logger = Logger.getLogger(LaboResultsEditor.class.getName());
    
    
    public void load() {
    }
    
    public void print() {
        // Printing is driven by the base object taken from the input, not by the complete object;
        // isPrintAllowed gates it on that base object having an id.
        PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), getBaseLaboResultsProfessionnal());
        UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
        dialog.open();
    }
    
    @Override
    public void setToolBarStatus()
	{
	}

	@Override
	public void showDataObject() {
		// The viewer always receives the complete object, which may be null before an asynchronous
		// load has delivered it.
		XLaboResultsProfessionnal resultProfessionnal = getLaboResultsProfessionnal();
		laboViewer.setXlaboResultProfessionnal(resultProfessionnal);
	}

    @Override
    public Image getEditorTitleImage() {
        return ResourceGetter.getImage("images/pechere.gif"); //$NON-NLS-1$
    }
    
    @Override
    public void initDataOverride() {
        // The cast assumes the editor was opened with an EditorInput; other input types fail here.
        IDataObject dataObject = ((EditorInput) this.getEditorInput()).getDataObject();
        if (dataObject instanceof XLaboResultsProfessionnal) {
            XLaboResultsProfessionnal labo = (XLaboResultsProfessionnal) dataObject;
            // An id is required because the seen-save below and the load request both identify the
            // record by it.
            if (labo.getId() == null) {
                throw new IllegalArgumentException("LaboResultProfessional must have an id != null");
            }
            
            // The seen timestamp and status go on the clone, and the clone is what gets saved; the
            // input object itself is what is later handed to initializeCompleteDataObject.
            XLaboResultsProfessionnal laboToSave = labo.clone();
            laboToSave.setSeenDatetime(DateUtil.newCalendar().getTimeInMillis());
            // SEEN is added only when UNSEEN is present; this code does not remove UNSEEN itself.
            if (laboToSave.getStatus().contains(XLaboResultsProfessionnalStatus.UNSEEN)) {
                laboToSave.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
            }
            
//            La sauvegarde est synchrone...
            try {
                // The save blocks before initialization continues. A lost server connection is
                // ignored so the editor still opens; other errors are logged, and neither stops
                // the editor from opening.
                LaboResultsAccessorClient.getInstance().saveSync(
                        hashCode(),
                        Application.get().getGlobalInstances().getSession(),
                        laboToSave,
                        false);
            } catch (CannotConnectToServerException e) {
                // Pas grave.
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Erreur", e);
            }
            
            // This runs whether or not the seen-save succeeded.
            this.initializeCompleteDataObject((EditableDataObject) dataObject);
        }
        else if(dataObject instanceof XBaseLaboResultsProfessionnal){

            XBaseLaboResultsProfessionnal labo = (XBaseLaboResultsProfessionnal) dataObject;
            if (labo.getId() == null) {
                throw new IllegalArgumentException("LaboResultProfessional must have an id != null");
            }
            JobCallback callback = null;
            try {
                // Widgets may only be touched on the SWT display thread, so the response is handed
                // over with asyncExec rather than processed in the callback.
                callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$

                    @Override
                    public void responseReceived(final ReturnObject response) {
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                // The response object is assumed to be the complete
                                // XLaboResultsProfessionnal; any other type fails this cast.
                                XLaboResultsProfessionnal object = (XLaboResultsProfessionnal) response.getObj();
                                
                                initializeCompleteDataObject(object);
                                
                            }
                        });
                    }

                    
                };
                
                
                // The request is made with the base object, and the editor is initialized only
                // when the response arrives.
                LaboResultsAccessorClient.getInstance().getLaboResultsProfessionnal(Application.get().getGlobalInstances().getSession(), callback,labo);
                
            } catch (Exception e) {

                logger.log(Level.SEVERE, "Erreur", e);
            } finally {
                // The callback is killed in finally, as soon as the request call returns or
                // throws.
                if (callback != null)
                    callback.kill();
            }
      
       
        

        }
    }

    @Override
    public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
        return LaboResultsAccessorClient.getInstance();
    }

    @Override
    public boolean isDataDirty() {
        // A missing complete object counts as clean, so an editor whose load never finished
        // reports no unsaved changes.
        if (this.getLaboResultsProfessionnal() != null && this.getLaboResultsProfessionnal().isDirty()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected XLaboResultsProfessionnal getLaboResultsProfessionnal() {
        final IEditorInput input = this.getEditorInput();
        if (input != null){
    
            // A complete object held directly as the input's data object wins; otherwise the
            // input's complete-data slot is used.
            if(((EditorInput)input).getDataObject() instanceof XLaboResultsProfessionnal){
                return (XLaboResultsProfessionnal)(input == null ? null : ((EditorInput) input).getDataObject());
            }else{
                
                return (XLaboResultsProfessionnal)(input == null ? null : ((EditorInput) input).getCompleteDataObject());
            }      
        }
        
        return null;

    }
    
    protected XBaseLaboResultsProfessionnal getBaseLaboResultsProfessionnal(){
	final IEditorInput input = this.getEditorInput();
	if (input != null){
	// Null unless the input's data object is an XBaseLaboResultsProfessionnal.
	if(((EditorInput) input).getDataObject() instanceof XBaseLaboResultsProfessionnal){
	    return (XBaseLaboResultsProfessionnal)(input == null ? null : ((EditorInput) input).getDataObject());
	}
	}
	return null;
    }

    @Override
    public String getEditorTitle() {
        XLaboResultsProfessionnal p = getLaboResultsProfessionnal();
        if (p != null) {
            XLaboResultsText r = p.getLaboResults();
            if (r != null && r.getPatient() != null) {
                // In debug mode the title adds both ids, e.g. the patient name followed by ",
                // LaboProf=12, LabText=34".
                if (Application.get().getGlobalInstances().inDebugMode()) {
                    JoinList jl = new JoinList(", ", r.getPatient().getName(), "LaboProf=" + p.getId(), "LabText=" + r.getId());
                    return jl.toString();
                }
                return r.getPatient().getName();
            }
        }
        // The generic title is used when there is no complete object, no lab text, or no patient.
        return RESULTATS_DE_LABORATOIRE;
    }

    @Override
    public String getTitleToolTip() {
        XLaboResultsProfessionnal p = getLaboResultsProfessionnal();
        if(p!=null){
            XLaboResultsText r = p.getLaboResults();
            if (r != null) {
                return r.getName();
            }
        }
        return RESULTATS_DE_LABORATOIRE;
    }


    @Override
    public String getSuperTitleToolTip() {
        return this.getTitleToolTip();
    }
    
    @Override
    public IPatient getPatient() {
        // The patient comes from the complete object's lab text; only when there is no complete
        // object is the base object consulted, and the result is null if neither yields one.
        IPatient patient = null;
        XLaboResultsProfessionnal labo = this.getLaboResultsProfessionnal();
        if (labo != null) {
            XLaboResultsText laboResults = labo.getLaboResults();
            patient = (laboResults == null ? null : laboResults.getPatient()); 
        }else{
            XBaseLaboResultsProfessionnal baseLabo = this.getBaseLaboResultsProfessionnal();
            patient = (baseLabo == null ? null : baseLabo.getPatient()); 
        }
        
        return patient;
    }
    
    @Override
    public void initializeCompleteDataObject(EditableDataObject completeDataObject) {
        // The combo is cleared only while it exists and is not disposed, and
        // currentLaboResultsText is reset with it.
        if (laboViewer.getCmbPrevious() != null && !laboViewer.getCmbPrevious().isDisposed()) {
            laboViewer.getCmbPrevious().removeAll();
            currentLaboResultsText = null;
        }
        
        XLaboResultsProfessionnal labo = (XLaboResultsProfessionnal) completeDataObject;
        // The note is captured before the superclass call, as the baseline for later note changes;
        // it is null when no object is given.
        this.initialNote = (labo == null ? null : labo.getNote());    
        
        super.initializeCompleteDataObject(completeDataObject);
    }
    
    @Override
    public void saved() {
        XLaboResultsProfessionnal labo = this.getLaboResultsProfessionnal();
        // After a save, the saved note becomes the new baseline.
        this.initialNote = (labo == null ? null : labo.getNote());    
        
        super.saved();
    }
    
    @Override
    public MessageLink getMessageLink() {
        MessageLink ml = null;
        // A link exists only for a complete object that has an id; otherwise null is returned.
        if (this.getLaboResultsProfessionnal() != null && this.getLaboResultsProfessionnal().getId() != null) {
            ml = new MessageLink(this.getPatient(), LINK_TYPE.LABO, this.getLaboResultsProfessionnal().getId());
        }
        return ml;
    }

    @Override
    public XDocuments getDocuments(Integer idPatientAnchor) {
        XLaboResultsProfessionnal xlrp = getLaboResultsProfessionnal(); 
        // Documents are produced only for the complete object and only when its patient matches
        // the anchor patient id.
        if (xlrp == null || !this.getPatient().getId().equals(idPatientAnchor))
            return null;
        
        
        // The anonymous Runnable can only capture effectively-final locals, so it reports back
        // through this array: index 0 marks the first prompt and index 1 marks a cancel.
        final Boolean[] firstTryAndCanceled = new Boolean[]{Boolean.TRUE, Boolean.FALSE};
        final XDocuments doc = new XDocuments();
        
        // The user is re-prompted until the description is non-blank. For example, an answer of "
        // " trims to length 0 and loops again, and the second prompt adds the "cannot be empty"
        // message.
        while (doc.getDescription() == null || doc.getDescription().trim().length() == 0) {
            if (firstTryAndCanceled[1]) {
                break;
            }
            // syncExec blocks until the dialog closes, so the loop condition sees the answer that
            // was just given.
            Display.getDefault().syncExec(new Runnable() {
                
                @Override
                public void run() {
                    AskTextQuestionDialog diag = null;
                    if (firstTryAndCanceled[0]) {
                        diag = new AskTextQuestionDialog(
                            getShell(),
                            LABO,
                            ASSOCIER_DOCUMENT,
                            new String[]{
                                VEUILLER_ENTRER_DESCR
                            }
                        );
                        firstTryAndCanceled[0] = false;
                    }
                    else {
                        diag = new AskTextQuestionDialog(
                            getShell(),
                            LABO,
                            ASSOCIER_DOCUMENT,
                            new String[]{
                                VEUILLER_ENTRER_DESCR,
                                DESCR_NE_PEUT_ETRE_NULL
                            }
                        );
                    }
                    diag.open();
                    // Only button 0 is taken as an answer; any other button sets the cancel flag,
                    // which ends the loop and makes the method return null.
                    if (diag.getButtonClicked() == 0)
                        doc.setDescription(diag.getAnswer());
                    else
                        firstTryAndCanceled[1] = true;
                }
            });
        }
        
        if (!firstTryAndCanceled[1]) {
            // The document points at the lab result's id with type LABO and is marked as not
            // deleted.
            doc.setIdDocument(xlrp.getId());
            doc.setType(XDocumentType.LABO);
            doc.setIsDeleted(Boolean.FALSE);
            return doc;
        }
        return null;
    }
    
    @Override
    public Shell getShell() {
        return getSite().getShell();
    }

    @Override
    public String getMsgOnNullDocuments() {
        return MESSAGE_NULL_DOC;
    }
    @Override
    public boolean isPrintAllowed() {
	XBaseLaboResultsProfessionnal labo = this.getBaseLaboResultsProfessionnal();
        // Printing is allowed only for a base object that has an id.
        if(labo != null && labo.getId() != null){
        	return true;
        }
        return false;
    }
}
