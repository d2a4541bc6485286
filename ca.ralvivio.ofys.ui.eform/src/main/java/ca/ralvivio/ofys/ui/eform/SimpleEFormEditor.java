/*
 * Shows an eform, or a submission of eform data, in an embedded browser and saves the browser's
 * field values back through EformController. Input arrives through setInput, and each PROP_INPUT
 * change after createPartControl calls refresh. The browser's load-completed callback then
 * prepares the page and sets formLoaded. The uiLoaded and formLoaded flags gate isDirty and the
 * save path, and a one-second timer turns changes in isDirty into PROP_DIRTY events. A
 * notification handler offers to reload when another user saves data with the same anchor, and a
 * successful save swaps in a read-only input.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.browsersetting.BrowserSetter;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.EFormPrepare;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalRequestAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocumentType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XProfessionnalRequest;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.middle.interfaces.IDocumentsEditor;
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.controls.windows.AskTextQuestionDialog;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.EditorPart;

public class SimpleEFormEditor extends EditorPart implements
		ISaveablePart, ICancelablePart, IPrintable, IReusableEditor, IDocumentsEditor, IPatientRelated {
	
	/**
	 * Message texts are looked up once, when the class is initialised, and reused by getDocuments
	 * and getMsgOnNullDocuments.
	 */
	private static final String MESSAGE_NULL_DOC = Messages.getString("MESSAGE_NULL_DOC"); 
	private static final String  ASSOCIER_DOCUMENT = Messages.getString("ASSOCIER_DOCUMENT");  
	private static final String VEUILLER_ENTRER_DESCR = Messages.getString("VEUILLER_ENTRER_DESCR"); 
	private static final String DESCR_NE_PEUT_ETRE_NULL = Messages.getString("DESCR_NE_PEUT_ETRE_NULL"); 

	private final static Logger logger = Logger.getLogger(SimpleEFormEditor.class.getName());
	private EFormBrowserComposite browser;
	private boolean uiLoaded;
	private boolean formLoaded;
	/**
	 * Copied from each SimpleEFormInput in setInput and passed on to the input built after a save,
	 * where it decides whether the push-to-encounter command runs.
	 */
	private boolean fromEncounter = false;
	private DataObjectNotificationHandler handler;
	/**
	 * Shared by the save paths; the notification handler builds its own EformController to fetch
	 * reloaded data.
	 */
	private final EformController controller = new EformController();

	public SimpleEFormEditor() {
		addPropertyListener(new IPropertyListener() {
			@Override
			public void propertyChanged(Object source, int propId) {
				// Input changes before createPartControl finishes are ignored because the browser
				// does not exist yet; createPartControl fires PROP_INPUT itself once it is ready.
				if (!uiLoaded) {
					return;
				}
				if (propId == IEditorPart.PROP_INPUT) {
					refresh();
				}
			}
		});
		handler = new DataObjectNotificationHandler() {
			@Override
			public void handle(DataObjectUpdatedNotification notification) {
				if (notification == null || !(notification.getObject() instanceof DataObject)) {
					return;
				}
				// get data for comp
				DataObject dto = (DataObject) notification.getObject();
				Integer basePerson = Application.get().getGlobalInstances().getSession()
						.getUser().getBasePerson();
				boolean isReadonly = getEditorInput().isReadonly();
				
				// check if need to reload form
				XEformData currentData = getEditorInput().getData();
				Integer inputIdAnchor = currentData != null ? currentData.getIdAnchor() : null;
				Integer objectIdAnchor = dto.getIdAnchor();
				Integer objectIdAuthor = dto.getIdAuthor();
				
				// Reloads only for XEformData with the editor's anchor that was saved by someone
				// else. With current base person 12, a notification authored by 12 is ignored,
				// while one authored by 34, or with no author, prompts the user.
				if (XEformData.class.getName().equals(dto.getClazz())
					&& inputIdAnchor != null && inputIdAnchor.equals(objectIdAnchor)
					&& (objectIdAuthor == null || !objectIdAuthor.equals(basePerson))) {
					// Read-only editors get no overwrite warning, since they hold no edits to
					// lose.
					String ecraseData = isReadonly ? "" : "\n"+Messages.getString("VOS_DATA_SERONT_ECRASEES");
					boolean rep = MessageUtil.askQuestion(UI.getWorkbenchShell(), 
							Messages.getString("AUTRE_UTILISATEUR_JUST_SAVED") + ecraseData);
					if (rep) {
						try {
							XEformData fullData = new EformController().getFormData(dto.getId(), true); 
							// The new input keeps the current patient and read-only mode; when
							// editable, its constructor stamps the current user as author.
							final SimpleEFormInput input = new SimpleEFormInput(fullData,
									getEditorInput().getPatient(),
									isReadonly);					
							// syncExec runs the swap on the display thread and waits for it.
							// Clearing formLoaded keeps dirty checks off the browser until the
							// reloaded page completes.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									formLoaded = false;
									setInput(input);
									browser.setBrowserDirty(true);
									firePropertyChange(IEditorPart.PROP_DIRTY);
								}
							});
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Failed to load eform data after receiving a notification", e);
						}
					}
				}
			}
		};
		// Registered for the editor's lifetime and removed again in dispose.
		Application.get().getGlobalInstances().getNotificationSystem()
				.addDataObjectNotificationHandler(handler);
	}

	protected void refresh() {
		// Clearing formLoaded first stops isDirty and saveBrowserToEFormData from reading the
		// browser until the completed callback sets it again. Data takes precedence over a bare
		// form.
		formLoaded = false;
		if (getEditorInput().getData() != null) {
			viewEFormData();
		} else if (getEditorInput().getForm() != null) {
			viewEForm(getEditorInput().getForm());
		}
	}

	protected void viewEFormData() {
		// zone d'affichage des donnees de la soumission
		XEformData data = getEditorInput().getData();
		browser.viewEFormData(data);
	}

	protected void viewEForm(XEform f) {
		// zone d'affichage du formulaire
		browser.viewEForm(f);
	}

	@Override
	public void doCancel(IProgressMonitor monitor) {
		// The input restores its data from the backup, and the browser then redisplays that
		// restored data.
		getEditorInput().doCancel();
		viewEFormData();
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Without data (a bare form) there is nothing to save, and a saved (read-only) copy is not
		// saved again.
		final XEformData data = getEditorInput().getData();
		// isSaveAllowed is isDirty, so this needs loaded, editable data that has browser changes
		// or has no id yet.
		if (data != null && isSaveAllowed()) {
			try {
				// Copies the browser fields into data with metadata checking on. A validation
				// failure surfaces as StatusException and a metadata cancel as
				// EFormIncompleteMetadatCancelException; both skip persisting.
				Object metaObj = saveBrowserToEFormData(true);
				//
				// Persist data
				//
				XEformData savedData = controller.save(data);
				// The saved result gets the form the edited data carried, because the input built
				// below takes its form from the data.
				savedData.setEform((XEform) data.getForm());
				
				// Handle Professionnal Request
				if (metaObj != null && metaObj instanceof XProfessionnalRequest) {
					XProfessionnalRequest xpr = (XProfessionnalRequest) metaObj;
					// The request is linked to the id of the data passed to save. A connection
					// failure is only logged, so the eform save still stands.
					xpr.setIdData(data.getId());
					try {
						ProfessionnalRequestAccessorClient.getInstance().saveSync(xpr.hashCode(), 
							Application.get().getGlobalInstances().getSession(), xpr, false);
					} catch (CannotConnectToServerException e) {
						logger.log(Level.SEVERE, "Unable to save ProfessionnalRequest form eform : "+xpr, e);
					}				
				}
				browser.setBrowserDirty(false);
				firePropertyChange(IEditorPart.PROP_DIRTY);
				// The replacement input is read-only, so isDirty turns false and further saves are
				// refused. setInput fires PROP_INPUT, which reloads the page.
				SimpleEFormInput newInput = new SimpleEFormInput(savedData,
						getEditorInput().getPatient(), true);
				newInput.setFromEncounter(fromEncounter);
				setInput(newInput);
				//Will be returned to encounter
				if(fromEncounter && this.getEditorInput().getPatient()!=null) {
					IHandlerService handlerService = getSite().getService(IHandlerService.class);  
					try{
						Event event = new Event();
						// The push command receives this editor as its event data.
						event.data=this;
						handlerService.executeCommand("ca.ralvivio.ofys.ui.encounter.documents.PushDocumentsAction",event);
					}catch(Exception ex){
						logger.log(Level.INFO, ex.getClass().getName() + " has been throwed.", ex);
					}
				}
			} catch(EFormIncompleteMetadatCancelException e){
				// Cancelling the metadata prompt is not an error, so it is only logged.
				logger.log(Level.INFO, e.getClass().getName() + " has been throwed.", e);
			} catch (StatusException e) {
				MessageUtil.show(getShell(), e.getStatus());
			} catch (Exception e) {
				logger.log(Level.SEVERE, String.valueOf(data), e);
				MessageUtil.show(getShell(), e);
			}
		}
	}
	
	private Object saveBrowserToEFormData() throws EFormIncompleteMetadatCancelException {
		return saveBrowserToEFormData(false);
	}
	
	private Object saveBrowserToEFormData(boolean mustCheckMetaData) throws EFormIncompleteMetadatCancelException {
		
		XEformData edata = getEditorInput().getData();
		Object metaObj = null;
		// Works only once the page has loaded, with data present and an editable input.
		// StatusException is thrown without being declared, so it is unchecked and reaches
		// doSave's handler.
		if (formLoaded && edata != null && isBrowserDirty()) {
			
			boolean isFormValid = true;
			isFormValid = browser.validate();
			if (!isFormValid){
				throw new StatusException(new Status(
						IStatus.Severity.ERROR,
						"Le formulaire n'est pas valide."));			
			}

			// Runs before the inputs are read, so the page can settle its values first.
			browser.preSaveForm();

			Map<String, Object> inputs = browser.listFormInputs();
			Object[] metas = browser.listMetadata();
			String value = browser.getResumeValue();
			// mustCheckMetaData is true from doSave and false from the close listener.
			controller.saveInputsToEFormData(edata, inputs, metas, mustCheckMetaData, value);
		}
		return metaObj;
	}

	@Override
	public void doSaveAs() {
		// nothing
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// uiLoaded is still false here, so setInput stores the input without notification and
		// nothing loads yet.
		super.setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		
		SimpleEFormInput input = getEditorInput();

		
		// For editable data with id 7, the result follows isBrowserDirty. New data (id null)
		// counts as dirty even when unchanged, so a fresh submission can be saved.
		if ( uiLoaded && formLoaded && input!= null && input.getData() != null && !input.isReadonly()){
			if (isBrowserDirty() || input.getData().getId() == null){
				return true;
			}
		}

		return false;
	}

	public boolean isBrowserDirty() {
		// Depends only on the read-only flag; any editable input counts as changed.
		if (getEditorInput().isReadonly()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = UI.createToolKit(parent);
		toolkit.adapt(parent);
		
		browser = new EFormBrowserComposite(parent, toolkit);
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent e) {
				// Builds an EFormPrepare from the patient, data, read-only flag and the page's
				// current inputs, then pushes any properties into the page. formLoaded is set
				// last, so dirty checks and saves see only a prepared page.
				SimpleEFormInput input = getEditorInput();
				EFormPrepare init = new EFormPrepare(input.getPatient());
				init.edata = input.getData();
				init.readonly = input.isReadonly();
				init.inputs = browser.listFormInputs();
				
				//Instantiate exchange properties
				init.doPropertyAndSavedStatusSetup();
				
				if(init.properties!=null)
					browser.setVariablesInBrowser(init.properties);
				
				browser.setBrowsertReadonly(input.isReadonly());
				browser.setLoadedInfo(init);
				browser.postLoadForm();
				formLoaded = true;
			}
		});
		
		// Save the browser content into the form data when the embedded browser
		// signals that its window is closing.
		//
		browser.getInnerBrowser().addCloseWindowListener(new CloseWindowListener() {
			@Override
			public void close(WindowEvent e) {
				try {
					// Metadata checking is off, so closing only copies the fields into the data
					// and does not persist them.
					saveBrowserToEFormData();
				} catch(EFormIncompleteMetadatCancelException ex){
					logger.log(Level.INFO, ex.getClass().getName() + " has been throwed.", ex);
				}
				
			}
		});

		// The timer thread is non-daemon. The task runs every 1000 ms after a 1000 ms delay and
		// uses syncExec because isDirty reads widget state. Inside the Runnable, cancel() resolves
		// to TimerTask.cancel.
		final Timer timer = new Timer("checkSimpleEformEditorTimer", false);
		timer.schedule(new TimerTask() {
			// Starts false, so the first event fires only when the editor becomes dirty.
			private boolean previousDirtyState = false;

			@Override
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (browser.isDisposed()) {
							cancel();
						} else {
							boolean dirty = isDirty();
							if (previousDirtyState != dirty) {
								previousDirtyState = dirty;
								// up-stream the evene
								firePropertyChange(IEditorPart.PROP_DIRTY);
							}
						}
					}
				});
			}
		}, 1000l, 1000l);

		/*
		 * Stop the Timer when the Editor Part is disposed.
		 */
		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Timer.cancel ends the timer thread itself; the task's own cancel only stops that
				// task.
				timer.cancel();
			}
		});

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		parent.setLayout(layout);

		// The browser is attached to all four edges, so it fills the parent.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		browser.setLayoutData(data);
		
		// Must be set before the PROP_INPUT below; otherwise the property listener returns early
		// and the first page never loads.
		uiLoaded = true;
		
		/* Activer les context-bindings ajoutes a cette fenetre.
		 */
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext("ca.ralvivio.ofys.ui.controls.EditorPart.keybinding.context");
		
		firePropertyChange(IEditorPart.PROP_INPUT);
	}

	@Override
	public void setInput(IEditorInput input) {
		// Any other input type is rejected, which keeps the cast in getEditorInput valid.
		if (input instanceof SimpleEFormInput) {
			fromEncounter = ((SimpleEFormInput)input).isFromEncounter();
			if (uiLoaded) {
				setInputWithNotify(input);
			} else {
				super.setInput(input);
			}
			setPartName(input.getName());
		} else {
			throw new IllegalArgumentException(
					"input must be of type SimpleEFormInput");
		}
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	public void setTitleImage(Image image) {
		super.setTitleImage(image);
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void print() {
		
		SimpleEFormInput editorInput = getEditorInput();
		if (editorInput != null){
			String keyContext = "form";
			PrintController printController = new PrintController(editorInput.getData(), keyContext);
			PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), printController); 
			UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
			dialog.open();
		}
	}

	/**
	 * Permet de changer la configuration de l'internet explorer quand l'impression
	 * uniquement le url.
	 * 
	 * @param type : activate ou finish.
	 * @return objet qui est permet de changer la configuration de l'internet explorer.
	 */
	public static BrowserSetter printSetup(String type)
	{
		// "activate" applies the best print settings and "finish" restores the defaults; any other
		// type returns the setting untouched. A failure to read the settings is logged, and null
		// is returned.
		BrowserSetter setting = null;
		try {
			setting = BrowserSetter.getBrowserSetting();
		} catch (Exception e) {
			logger.log(Level.INFO,
					"Couldn't access windows registery. " + e.getMessage());
		}
		if(setting!=null && type.equals("activate")) 
		{
			 setting.setBrowserToBestPrint();
		}
		if(setting!=null && type.equals("finish")) 
		{
			setting.resetBrowserSetting();   // To enable back the default value.
		}
		
		return setting;
	}
	
	
	@Override
	public SimpleEFormInput getEditorInput() {
		return (SimpleEFormInput) super.getEditorInput();
	}

	public XEform getEform() {
		SimpleEFormInput input_temp = getEditorInput();
		if (input_temp != null) {
			return input_temp.getForm();
		}
		return null;
	}

	@Override
	public void dispose() {
		// Removes the handler added in the constructor, so notifications stop reaching this
		// editor.
		Application.get().getGlobalInstances().getNotificationSystem()
				.removeDataObjectNotificationHandler(handler);
		super.dispose();
	}

	/**
	 * Cette methode va permetre d'obtenir un objet document a associer 
	 * a l'object appelant en passant le id de la patient anchor.
	 */
	public XDocuments getDocuments(Integer idPatientAnchor) {
		// Returns null unless the data is saved and belongs to idPatientAnchor. The dialog title
		// adds the summary value, abbreviated to about 30 characters, in brackets when it is not
		// blank.
		final SimpleEFormInput input = getEditorInput();
		if (input != null) {
			final XEformData edata = input.getData();
			if (edata != null && edata.getId() != null &&  edata.getIdPatient().equals(idPatientAnchor)) {
				final XDocuments doc = new XDocuments();
				//Creer un defaut dialog doc.
				final String resultante = (StringUtils.isBlank(edata.getResumeValue())) ? "" : (" [" + StringUtils.abbreviateToWordExtra(edata.getResumeValue(),30) + "]");
				// Arrays let the anonymous Runnable update flags: [0] marks the first attempt and
				// [1] a cancel. If the user clicks OK with empty text, the description stays blank
				// and the dialog reopens with the extra DESCR_NE_PEUT_ETRE_NULL line. Cancel sets
				// [1], which ends the loop and returns null.
				final Boolean firstTryAndCanceled[] = new Boolean[]{true, false};
				while (StringUtils.isBlank(doc.getDescription()) && firstTryAndCanceled[1] == false){
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							AskTextQuestionDialog diag = null;
							if (firstTryAndCanceled[0]){
								 diag =  new AskTextQuestionDialog(getShell(), 
										 input.getForm().getName() + resultante, 
										 ASSOCIER_DOCUMENT, new String[]{
												VEUILLER_ENTRER_DESCR
									});
								firstTryAndCanceled[0] = false;
							}
							else {
								diag =  new AskTextQuestionDialog(getShell(), 
										input.getForm().getName() + resultante, 
										ASSOCIER_DOCUMENT, new String[]{
												VEUILLER_ENTRER_DESCR,
												DESCR_NE_PEUT_ETRE_NULL
									});
							}	
							diag.open();
							// Button 0 accepts the answer; any other button counts as a cancel.
							if (diag.getButtonClicked() == 0){
								doc.setDescription(diag.getAnswer());
							}
							else {
								firstTryAndCanceled[1] = true;
							}
						}
					});
				}
				if (firstTryAndCanceled[1] == false){
					// The document points at the submission's id, typed as an eform.
					doc.setIdDocument(edata.getId());
					doc.setType(XDocumentType.EFORM);
					doc.setIsDeleted(Boolean.FALSE);	
					return doc;
				}
			}
		}	
	
		return null;
	}
	
	public Shell getShell() {
		return getSite().getShell();
	}

	public String getMsgOnNullDocuments() {
		return MESSAGE_NULL_DOC;
	}

	@Override
	public IPatient getPatient() {
		SimpleEFormInput input = getEditorInput();
		if (input != null) {
			return input.getPatient();
		}
		return null;
	}

	@Override
	public boolean isPrintAllowed() {
		SimpleEFormInput input = getEditorInput();
		// Printing needs saved data with no pending changes.
		if (input != null && input.getData() != null && input.getData().getId() != null 
				&& !isDirty()){
			return true;
		}
		return false;
	}
	
	@Override
	public MessageLink getMessageLink() {
		return null;
	}
	
	@Override
	public boolean isSaveAllowed() {
		// Save availability follows isDirty, so a read-only or unchanged saved input cannot be
		// saved.
		return isDirty();
	}

}
