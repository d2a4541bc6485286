/*
 * Base behaviour shared by data-object editors: loading, dirty tracking, save, cancel, delete,
 * refresh and title, delegated to an IBaseEditor. A static DataObjectNotificationProcessor is
 * shared by every instance and is hooked to the application's notification system whenever a
 * session exists. Each instance feeds its complete data object into that processor when
 * PROP_COMPLETE_DATA_OBJECT fires, and gets update and replace callbacks that it compares with its
 * current object before refreshing or replacing it on the UI thread. The data object is shown only
 * once both setUILoaded and setDataLoaded(true) have been called, in either order.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.DeleteCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallbackWrapper;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesListener;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationProcessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.MutableBoolean;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;

/**
 * A centralized class for the editors' generic functions.
 */
public class EditorsGenericFunctions {
	
	private static final Logger logger = Logger.getLogger(EditorsGenericFunctions.class.getName());
	
	/**
	 * Warning text shown when a newer version arrives while the active editor holds unsaved
	 * changes.
	 */
	final private static String A_NEWER_VERSION = Messages.getString("UNE_VERSION_PLUS_RECENTE_DE_CET_ENREGISTREMENT_EXISTE_VOTRE_VERSION_SERA_REMPLACEE");
	
	/** Property id fired when the complete data object has been replaced. */
	private static final int PROP_COMPLETE_DATA_OBJECT = 300;
	
	/**
	 * Shared by all instances; each registered editor adds its own listener and feeds it the
	 * objects it edits.
	 */
	private static DataObjectNotificationProcessor donop = new DataObjectNotificationProcessor();
	
	private static GlobalInstancesListener globalInstancesListener = new GlobalInstancesAdapter(){

		// The handler is removed first and re-added only when a session exists, so repeated
		// session changes never register it twice and logging out leaves it detached.
		public void sessionChanged() {
			Application.get().getGlobalInstances().getNotificationSystem().removeDataObjectNotificationHandler(donop.handler);
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session != null) {
				Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(donop.handler);
			}
		}
		
	};
	
	static {		
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
		
		// Covers a session that already exists when the class is first loaded, since no
		// sessionChanged event will come for it.
		if (Application.get().getGlobalInstances().getSession() != null) {
			Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(donop.handler);
		}		
	}
	
	private IBaseEditor editor;
	private volatile boolean isUILoaded = false;
	private volatile boolean isDataLoaded = false;
	/**
	 * One-element array read through isDisposed and set by setDisposed; once true it is never
	 * reset.
	 */
	private volatile boolean[] isDisposed = new boolean[1];
	private boolean mustEditDataObject = true;
	private boolean lastKnowDirtyStatus = false;
	private ArrayList<ISwitchTable> lstSwitchTable = new ArrayList<ISwitchTable>();
	/**
	 * A switch table entering or leaving edition forces a dirty check so PROP_DIRTY and the
	 * toolbar are refreshed even if the computed dirty state is unchanged.
	 */
	private final ISwitchTableListener switchTableListener = new ISwitchTableListener(){
		public void editionStateChanged(){
			EditorsGenericFunctions.this.checkDirty(true);
		}
	};
	private IVariablesReplacer<EditableDataObject> replacer;
	private Image imageTitle;
	protected IStatus lastSaveOrDeleteStatus;
	/**
	 * True from just before the save request until its response is handled; while set, incoming
	 * update and replace notifications are ignored.
	 */
	protected volatile boolean saving;
	private DataObjectNotificationProcessor.DataObjectNotificationProcessorListener handlerListener;
	
	public EditorsGenericFunctions (IBaseEditor editor, boolean registerListener) {
		this.editor = editor;
		if (registerListener){
			// Each time the complete data object is replaced, it is handed to the shared
			// processor, so notifications about that object reach this editor's listener.
			this.editor.addPropertyListener(new IPropertyListener(){			
				public void propertyChanged(Object source, int propId){			
					if (propId == PROP_COMPLETE_DATA_OBJECT){
						if (getEditorInput().getCompleteDataObject() != null){
							donop.put(getEditorInput().getCompleteDataObject());
						}
					}
				}
			});
			
			handlerListener = new DataObjectNotificationProcessor.DataObjectNotificationProcessorListener() {
				
				@Override
				public void processed(Object obj, boolean replacedOrUpdated) {
				}
				
				@Override
				public void beforeUpdate(Object object, boolean majorUpdate) {
				}
				
				@Override
				public void beforeReplace(Object oldObj, Object newObj) {
				}
				
				@Override
				public void afterUpdate(final Object obj, final boolean majorUpdate) {
					// Only the after-hooks react; the before and processed hooks are no-ops.
					tryRefresh(obj, majorUpdate);
				}
				
				@Override
				public void afterReplace(Object oldObj, final Object newObj) {
					Log.log(Level.FINE, "EditorGenericFunctions", "afterReplace");
					tryReplace(oldObj, newObj, true);
				}
					
			}; 
			donop.addListener(handlerListener);
		}
	}	

	/**
	 * Update the data.
	 */
	private void tryRefresh(final Object obj, final boolean majorUpdate) {
		// The comparison runs later on the UI thread, so the editor may have changed between the
		// notification and the check.
		if (!isDisposed() && !saving) {
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					int result = compareWithCurrent(obj);
					
					switch (result) {
					case 0:  // in sync
						// A major update reloads the whole editor from its source and warns only
						// if the user has unsaved changes in the editor currently active; a minor
						// update just swaps in a copy of the notified object.
						if (majorUpdate) {
							logger.fine("isActiveEditor()" + isActiveEditor());
							if (isDirty() && isActiveEditor()){
								MessageDialog.openWarning(
									getShell(), 
									Messages.getString("AVERTISSEMENT"), 
									A_NEWER_VERSION);
							}
							
							doRefresh();
						} else {
							replaceBy(obj);
						}
						
						break;
					case 1:  // new tag
						break;
					case -1:  // not in sync
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Replace notifications are for objects that differ from the current one: if the old object
	 * does not match the current one by tag or equality, the event is for another record and is
	 * dropped before any UI work.
	 */
	private void tryReplace(final Object old, final Object obj, final boolean majorUpdate) {
		if (!isDisposed() && !saving) {
			if (compareWithCurrent(old) == -1) {
				return;
			}
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					int result = compareWithCurrent(obj);
					
					switch (result) {
					case 0:  
						// in sync
						if (isDirty() && majorUpdate && isActiveEditor()) {							
							// Here the warning is shown before the object is replaced, so the user
							// sees why their edits disappear.
							MessageDialog.openWarning(
									getShell(), 
									Messages.getString("AVERTISSEMENT"), 
									A_NEWER_VERSION);
						}
						
						replaceBy(obj);
					
						break;
					case 1: // new tag
						break;
					case -1: // not in sync
						break;
					}
				}
			});
		}
	}
	
	private boolean isActiveEditor() {
		// Identity comparison: true only when the page's active editor is this very part.
		IEditorPart activeEditor = editor.getEditorPart().getEditorSite().getPage().getActiveEditor(); 
		if (activeEditor == editor.getEditorPart()) {
			return true;
		} else {
			return false;
		}
	}

	private Shell getShell() {
		return editor.getEditorPart().getEditorSite().getShell();
	}
	
	/**
	 * @return 0 = same, 1 = same tag, -1=different
	 */
	private int compareWithCurrent(Object obj) {
		EditorInput editorInput = getEditorInput();
		EditableDataObject current = editorInput == null ? null : editorInput.getCompleteDataObject();
		if (current != null && obj instanceof EditableDataObject) {	
			boolean objectAreEqual = current.equals(obj);
			boolean tagsAreEqual = (current.getTag() == null ? false : MiscUtil.objectsAreEquals(current.getTag(), ((EditableDataObject)obj).getTag()));			
			
			if (tagsAreEqual) {
				return 1;
			} else if (objectAreEqual) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	private void replaceBy(Object obj) {
		if (obj == null) {
			setCompleteDataObject(null);
		} else {
			// A clone is stored so the editor does not share the notified instance; clearing its
			// tag means a later incoming object cannot match by tag and is judged by equals
			// instead.
			EditableDataObject clone = ((EditableDataObject)obj).clone();
			clone.setTag(null);
			
			setCompleteDataObject(clone);
		}
	}
	
	protected EditorInput getEditorInput(){
		return (EditorInput)editor.getEditorInput();
	}	

	public void checkDirty() {
		checkDirty(false);
	}
	
	/**
	 * PROP_DIRTY is fired only when the dirty state changed since the last check, or when forced;
	 * the toolbar status is refreshed in the same case.
	 */
	public void checkDirty(boolean force) {
		boolean newDirty = this.isDirty();
        if (force || getLastKnowDirtyStatus() != newDirty) {
        	this.lastKnowDirtyStatus = newDirty;
            editor.firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
            setAllToolBarStatus();
        }
	}
	
	public final boolean isUILoaded(){
		return this.isUILoaded;
	}

	public final void setUILoaded(){
		// Locks on the editor input, the same lock setCompleteDataObject uses, so the UI flag and
		// data arrival cannot interleave; whichever side finishes second shows the data and
		// enables the editor.
		synchronized (getEditorInput()) {
			try{
				this.isUILoaded = true;
				if(isDataLoaded){
					editor.showAllDataObject();
					editor.setEnabled(true);
				}
				
				editor.setPartName(editor.getEditorTitle());
				this.imageTitle = editor.getEditorTitleImage();
				editor.setTitleImage(editor.getEditorTitleImage());
			}catch(Exception e){
				this.isUILoaded = false;
				editor.setEnabled(false);
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				} else {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	public final void setDataLoaded(boolean value){
		isDataLoaded = value;
		// Before the UI is loaded only the flag is stored; setUILoaded later shows the data.
		if(isUILoaded()){
			if(isDataLoaded){
				editor.showAllDataObject();
			}
			editor.setEnabled(isDataLoaded);
		}

		// Fired unconditionally, since isDirty returns false until both the data and the UI are
		// loaded.
		editor.firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
	}

	public final void setFocus(){		
		ControlsPlugin.getDefault().getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				checkDirty(); // check again, in case things changed since setFocus because of an async operation
				setAllToolBarStatus();				
			}});		
	}
	
	public void setAllToolBarStatus(){
		editor.setToolBarStatus();
	}
	
	public String getTitleToolTip(){
		String tooltip = editor.getSuperTitleToolTip();
		if (tooltip == null) {
			tooltip = ""; 
		}
		return tooltip;
	}
	
	/**
	 * Rules: false before both loads or when there is no complete object; always true for a new or
	 * new-updated object, so it can be saved untouched; otherwise the editor's own data comparison
	 * decides.
	 */
	public final boolean isDirty(){
		if (this.isDataLoaded && isUILoaded()) {
			boolean dirty = true;
			if(getEditorInput().getCompleteDataObject()!=null){
				if (getEditorInput().getCompleteDataObject().isNewOrNewUpdated()) {
					dirty = true;
				} else {
					dirty = editor.isDataDirty();
				}
			} else {
				dirty = false;
			}
			
			return dirty;
		} else {
			return false;
		}
	}
	
	public final boolean isSaveAllowed(){
		// A switch table still in edition is saved first by doSave, so it does not refuse the save.
		if (isDirty()) {
			return true;
		}else {
			return false;
		}
	}
	
	public void doSave(final Runnable runnable){
		SaveCallback callbackDelegate = new SaveCallback(Application.get().getGlobalInstances().getSession()); 
		this.doSave(runnable, callbackDelegate, true);
	}
	
	/**
	 * Save sequence: switch tables still in edition are saved first on the UI thread; if any
	 * refuses, the whole save is skipped silently. A null complete data object also makes this a
	 * no-op.
	 */
	public void doSave(final Runnable runnable, SaveCallback callbackDelegate, final boolean askQuestion) {
		if (callbackDelegate == null)
			throw new NullPointerException("callbackDelegate");
		
		if (getEditorInput().getCompleteDataObject() != null){
			final MutableBoolean switchOk = new MutableBoolean(true);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					for (int i = 0; i < lstSwitchTable.size(); i++) {
						// The loop stops at the first switch table whose save fails.
						if (lstSwitchTable.get(i).isInEdition() && !lstSwitchTable.get(i).save()){
							switchOk.setFalse();
							break;
						}
					}
				}
			});
			
			if (switchOk.booleanValue()){
				SaveCallbackWrapper callback = null;
				
				try{
					EditableDataObject o = getEditorInput().getCompleteDataObject();
					// The object is tagged before sending; an incoming notification with this same
					// tag makes compareWithCurrent return 1, so it is ignored.
					o.setTag();
					// Holder that keeps the pictures of an XPatientImage so they can be put back
					// after the server response.
					final XPatientImage ptimgToHoldPict = new XPatientImage();
					if(o instanceof XPatientImage){
						ptimgToHoldPict.setPicture( ((XPatientImage)o).getPicture() );
						ptimgToHoldPict.setPictureToPrint(((XPatientImage)o).getPictureToPrint());
					
						// An object with an id already exists on the server, so its pictures are
						// stripped from the request and only new images carry them.
						if(o.getId()!=null){
							//don't send the image to the server if it's not a new element
							((XPatientImage)o).picture = null;
							((XPatientImage)o).pictureToPrint=null;
						}
					}					
					
					logger.log(Level.FINE, "o.getTag()=" + o.getTag());
					
					// Set before the request so notifications arriving during the save do not
					// overwrite the editor.
					saving = true;
					callback = new SaveCallbackWrapper(callbackDelegate){
						public void responseReceived(final ReturnObject response){
							super.responseReceived(response);
							
							// Recorded even when the editor has been disposed, so callers can read
							// the outcome through getLastSaveOrDeleteStatus.
							EditorsGenericFunctions.this.lastSaveOrDeleteStatus = response.getStatus();
							
							if (!isDisposed()) {							
								Display.getDefault().syncExec(new Runnable(){
									public void run(){
										if(response.getStatus().isOkToProceed()){
											Object oo = response.getObj();
											// The response may wrap the saved object in an array;
											// only its first element is used.
											if(oo instanceof Object[]){
												oo = ((Object[])oo)[0] ;
											}
											EditorInput editorInput = (EditorInput)editor.getEditorInput();
											EditableDataObject obj =(EditableDataObject) oo;
											// A newly created record receives the server-assigned
											// id on the input's data object, which getUniqueKey
											// and isRefreshAllowed rely on.
											if(editorInput.getDataObject().getId()==null){
												editorInput.getDataObject().setId(obj.getId());
											}
											
											//restore the image
											if(obj instanceof XPatientImage && getEditorInput().getCompleteDataObject() instanceof XPatientImage){
												if(((XPatientImage)obj).getPicture()==null){
													((XPatientImage)obj).picture = ptimgToHoldPict.getPicture();
												}
												if(((XPatientImage)obj).getPictureToPrint()==null){
													((XPatientImage)obj).pictureToPrint = ptimgToHoldPict.getPictureToPrint();
												}
											}
											
											// The server's object is stored as is, without
											// cloning, so it keeps the tag set before the save.
											setCompleteDataObject((EditableDataObject)oo);
											
											BaseView.refreshViews(editor.getEditorInput());
											saving = false;
											editor.saved();
											
											// Other listeners are told of the update; this editor
											// sees its own tag in the notification and ignores it.
											Application.get().getGlobalInstances().getNotificationSystem().sendDataObjectUpdatedNotification(obj, getSession());
										}else{
											saving = false;
											editor.saveFailed();
										}										
									}
								});
							}
							
							// The caller's runnable is posted after the response whatever its
							// status and even if the editor was disposed.
							if (runnable != null) {
								Display.getDefault().asyncExec(runnable);
							}
						}
					};
					
					editor.getAccessor().saveSync(getUniqueKey(), Application.get().getGlobalInstances().getSession(),
							callback, o, askQuestion);
				} catch(CannotConnectToServerException e){
					saving = false;
					MessageUtil.cannotConnectToServerExceptionMsg();
					
					if(callback != null){
						callback.kill();
					}
				} catch(Exception e){
					saving = false;
					logger.log(Level.SEVERE, "Erreur", e);
					
					if(callback != null){
						callback.kill();
					}
				}
			}			
		}
	}	

	public void initializeCompleteDataObject(EditableDataObject completeDataObject) {
		setCompleteDataObject(completeDataObject);
	}
	
	/**
	 * Lock shared with setUILoaded. Firing PROP_COMPLETE_DATA_OBJECT hands the new object to the
	 * shared processor; the variables replacer, if the editor provides one, is pointed at it with
	 * today's date.
	 */
	private void setCompleteDataObject(EditableDataObject completeDataObject) {
		synchronized (getEditorInput()) {
			getEditorInput().setCompleteDataObject(completeDataObject);
			editor.firePropertyChange(PROP_COMPLETE_DATA_OBJECT);
			editor.firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);
			
			if(getVariablesReplacer() != null){
				getVariablesReplacer().setDataObject(completeDataObject);
				getVariablesReplacer().setToday(LocalDate.today());
			}
			
			this.setDataLoaded(true);
		}
		editor.setPartName(editor.getEditorTitle());		
		editor.setEnabled(true);
	}
	
	public final void doClose(){
		editor.getEditorPart().getSite().getPage().closeEditor((IEditorPart) editor, false);
	}
	
	/**
	 * Pending switch-table edits are discarded first, then the input's initial object is reloaded
	 * and shown again, which fires the same property changes as a load.
	 */
	public final void doCancel(){
		for (int i = 0; i < lstSwitchTable.size(); i++) {
			if (lstSwitchTable.get(i).isInEdition()) {
				lstSwitchTable.get(i).cancel();
			}
		}
		if (getEditorInput().getCompleteDataObject() != null) {
			getEditorInput().reloadInitialCompleteDataObject();
			setCompleteDataObject(getEditorInput().getCompleteDataObject());
		}
	}
	
	public final void doDelete(final IProgressMonitor monitor){
		// With a null monitor no deletion is requested at all.
		if (monitor != null){
			doDelete(new Runnable() {				
				public void run() {
					monitor.done();
				}
			});
		}
	}
	
	public final void doDelete(final Runnable callback){
		// Pending switch-table edits are cancelled, not saved, since the object is being deleted.
		if (getEditorInput().getCompleteDataObject() != null){
			for (int i = 0; i < lstSwitchTable.size(); i++) {
				if (lstSwitchTable.get(i).isInEdition()){
					lstSwitchTable.get(i).cancel();
				}
			}
			
			DeleteCallback deleteCallback =	new DeleteCallback(Application.get().getGlobalInstances().getSession()) { 
				public void responseReceived(ReturnObject response){
					EditorsGenericFunctions.this.lastSaveOrDeleteStatus = response.getStatus();
					Display.getDefault().syncExec(new Runnable(){
						public void run(){
							if(!isDisposed()){
								// The editor is closed only when the status handler reports a
								// positive outcome; it is closed through the first workbench
								// window's first page.
								if(getHandlerStatusState() == IStatusHandler.State.HANDLED_POSITIVE){
									LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0].closeEditor((IEditorPart) editor, false);
								}
							}
						}
					});
					// The caller's callback is posted after every response, positive or not.
					if (callback != null){
						Display.getDefault().asyncExec(callback);
					}
				}
			};
			
			try{
				editor.getAccessor().delete(getUniqueKey(), Application.get().getGlobalInstances().getSession(), deleteCallback, getEditorInput().getCompleteDataObject(), true);
			} catch(CannotConnectToServerException e){
				MessageUtil.cannotConnectToServerExceptionMsg();
				if(deleteCallback != null && !deleteCallback.killed()){
					deleteCallback.kill();
				}
			} catch(Exception e){
				if(deleteCallback != null && !deleteCallback.killed()){
					deleteCallback.kill();
				}
			}
		}
	}	
	
	/**
	 * Refresh needs a live editor whose data object has a server id and no unsaved changes.
	 */
	public boolean isRefreshAllowed(){
		if(!isDisposed()){
			EditorInput input = getEditorInput();
			if (input != null) {
				IDataObject dataObject = input.getDataObject();
				if (dataObject != null) {
					if (dataObject.getId() != null && !isDirty()) {
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	public final void doRefresh(){
		if(!isDisposed()){
			// Clearing the complete object before initData makes the editor load it again rather
			// than reuse the cached one.
			getEditorInput().setCompleteDataObject(null);
			editor.initData();
		}
		editor.setPartName(editor.getEditorTitle());
	}

	public void redrawControls(){
		Composite comp = getShell();
		// Changing the shell size by one pixel and then restoring it leaves the size unchanged but
		// makes it lay out and redraw again.
		comp.setSize(comp.getSize().x -1 , comp.getSize().y +1);
		comp.setSize(comp.getSize().x +1 , comp.getSize().y -1);
	}

	public void setMustEditDataObject(boolean mustEditDataObject) {
		this.mustEditDataObject = mustEditDataObject;
	}
	
	public boolean mustEditDataObject() {
		return mustEditDataObject;
	}	

	/**
	 * Removing the listener stops shared notifications from reaching this instance; the title
	 * image is released here because this class stored it in setUILoaded.
	 */
	public void setDisposed(){
		if( this.imageTitle != null) {
			ResourceGetter.dispose(this.imageTitle);
		}
		
		if (handlerListener != null) {
			donop.removeListener(handlerListener);
			handlerListener = null;
		}
		
		isDisposed[0] = true;
	}	

	public void registerSwitchTable(ISwitchTable table) {
		lstSwitchTable.add(table);
		table.addListener(switchTableListener);
	}
	
	/**
	 * Created lazily by the editor on first use; it may stay null, which setCompleteDataObject
	 * checks for.
	 */
	public IVariablesReplacer<EditableDataObject> getVariablesReplacer(){
		if(replacer == null){
			replacer = editor.getVariablesReplacerNewInstance();
		}
		return replacer;
	}
	
	public boolean isDisposed() {
		return this.isDisposed[0];
	}

	public boolean getLastKnowDirtyStatus() {
		return this.lastKnowDirtyStatus;
	}

	/**
	 * Prefers the complete object when its text is non-empty, then the basic data object; in debug
	 * mode the id is prefixed, as in "12, Name". Returns an empty string when neither exists.
	 */
	public String getEditorTitle(){
		String title = "";
		if(getEditorInput().getCompleteDataObject()!=null && getEditorInput().getCompleteDataObject().toString().length()!=0){
			if (Application.get().getGlobalInstances().inDebugMode()){
				title = getEditorInput().getCompleteDataObject().getId() + ", " + getEditorInput().getCompleteDataObject().toString();
			}else{
				title = getEditorInput().getCompleteDataObject().toString();
			}
		}else{
			if(getEditorInput().getDataObject()!=null){
				if (Application.get().getGlobalInstances().inDebugMode()){
					title = getEditorInput().getDataObject().getId() + ", " + getEditorInput().getDataObject().toString();
				}else{
					title = getEditorInput().getDataObject().toString();
				}
			}
		}
		return title;
	}
	
	/**
	 * Key passed to the accessor's save and delete calls; it comes from the data object's
	 * hashCode, so it follows that object's equality rules.
	 */
	public int getUniqueKey(){
		return getEditorInput().getDataObject().hashCode();
	}

	public IStatus getLastSaveOrDeleteStatus() {
		return lastSaveOrDeleteStatus;
	}	

}
