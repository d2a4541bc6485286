package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.util.IntArrayList;
import ca.ralvivio.ofys.util.LogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Common Base for Multi-Editors.
 * 
 */
public abstract class BaseMultiEditor extends MultiPageEditorPart implements IBaseEditor, IMultiPageEditorPart {
	/**
	 * Logger shared by all multi-editors; it records page-creation failures and sub-editor
	 * contributions that fail to load.
	 */
	private final static Logger logger = Logger.getLogger(BaseMultiEditor.class.getName());
	
	@Override
	public IEditorPart getEditorPart() {
		return this;
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	
	/**
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/**
	 * @return the shell of the active editor.
	 */
	public Shell getShell() {
		// Requires the active page to be an editor page. If the active page is a plain control or
		// there is no active page, getActiveEditor() returns null and this call fails.
		return getActiveEditor().getEditorSite().getShell();
	}

	/**
	 * contain all the Generic code shared by some Editors.
	 */
	protected EditorsGenericFunctions generic;
	
	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#checkDirty()
	 */
	public void checkDirty() {
		generic.checkDirty();
	}
	
	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#firePropertyChange(int)
	 */
	public void firePropertyChange(int property) {
		super.firePropertyChange(property);
	}
	
	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#dispose()
	 */
	public void dispose() {
		
		// Marked disposed before the pages are torn down, so showDataObject and showAllDataObject
		// calls made during disposal return early.
		generic.setDisposed();
		super.dispose();
	}
	
	/**
	 * Property fired when the active page changes.
	 */
	public final static int PROP_PAGE = -2;
	
	/**
	 * @return <code>true</code> if the UI loaded
	 */
	public final boolean isUILoaded() {
		return generic.isUILoaded();
	}
	
	/**
	 * Sets that the data is loaded.
	 */
	protected final void setDataLoaded() {
		generic.setDataLoaded(true);
	}
	
	protected boolean canScroll = true;
	
	
	/**
	 * Enables or disables all the pages.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Does not call super. Only pages implementing IBaseEditor are toggled; other pages keep
		// their state.
		for (int i=0; i<getPageCount(); i++) {
			if (getEditor(i) instanceof IBaseEditor) {
				((IBaseEditor) getEditor(i)).setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Show the editor again for the given page only.
	 * @param page
	 */
	public final void showDataObject(int page) {
		if (isDisposed()) {
			return;
		}
		
		// Only the upper bound is checked here; a negative page is left to getEditor.
		if (page >= getPageCount()) {
			throw new IndexOutOfBoundsException("page : " + page + ", page count : " + getPageCount());
		}
		// The edit flag is cleared while controls are refilled and set back to true at the end. If
		// any step in between throws, it stays false.
		generic.setMustEditDataObject(false);
		((IBaseEditor) getEditor(page)).showDataObject();
		// The editor's own display, the dirty check and the toolbar update run only after the page
		// shows its data.
		showDataObject();
		checkDirty();
		generic.setAllToolBarStatus();
		generic.setMustEditDataObject(true);
		
	}
	
	
	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#showAllDataObject()
	 */
	public final void showAllDataObject() {
		if (isDisposed()) {
			return;
		}
		// Same flag protocol as showDataObject(int), applied to every IBaseEditor page.
		generic.setMustEditDataObject(false);
		for (int i=0; i<getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBaseEditor) {
				((IBaseEditor) editor).showDataObject();
			}
		}
		showDataObject();
		checkDirty();
		generic.setAllToolBarStatus();
		generic.setMustEditDataObject(true);
	}
	
	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#setFocus()
	 */
	public final void setFocus() {
		generic.setFocus();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getEditorTitle()
	 */
	public String getEditorTitle() {
		return generic.getEditorTitle();
	}
	
	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#changeEditorInput(org.eclipse.ui.IEditorInput)
	 */
	public void changeEditorInput(IEditorInput input) {
		setInput(input);
		// Only the data is reinitialised for the new input; the EditorsGenericFunctions instance
		// created in init is kept.
		initData();
	}

	
	/**
	 * @return the tool tip of the super class.
	 */
	public String getSuperTitleToolTip() {
		return super.getTitleToolTip();
	}
	
	
	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		// Almost every method delegates to generic, so it must exist before initData. Any call
		// before init throws NullPointerException.
		generic = initializeEditorsGeneric();
		// Runs before createPages, so no pages exist yet and only this editor's initDataOverride
		// is called.
		initData();
	}
	
	/**
	 * Hook for a subclass to supply its own EditorsGenericFunctions. It is called once, from init.
	 */
	protected EditorsGenericFunctions initializeEditorsGeneric() {
		return new EditorsGenericFunctions(this);
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getTitleToolTip()
	 */
	public String getTitleToolTip() {
		return generic.getTitleToolTip();
	}


	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#isDirty()
	 */
	public final boolean isDirty() {
		return generic.isDirty();
	}
	
	/**
	 * contains the code that will be executed when the editor must be closed.
	 * look also : {@link BaseMultiEditor#doDelete(Runnable)}
	 */
	public void doClose() {
		generic.doClose();
	}
	
	/**
	 * save the data.
	 * @param progress
	 */
	public void doSave(final IProgressMonitor progress) {
		// Pages prepare first. The progress monitor is not passed on, and the save runs with no
		// completion runnable.
		justBeforeSaving();
		generic.doSave(null);
	}
	
	/**
	 * cancel the editing of the data and change the UI to what it was before.
	 */
	public void doCancel() {
		generic.doCancel();
	}
	
	
	/**
	 * delete the current data.
	 * 
	 * Paramater run : contains the code that will be executed when the deletion is complete.
	 */
	public void doDelete(final Runnable run) {
		generic.doDelete(run);
	}

	

	/**
	 * refresh the data.
	 */
	public void doRefresh() {
		generic.doRefresh();
	}

	/**
	 * save the data.
	 * @param run
	 */
	public void doSave(final Runnable run) {	
		justBeforeSaving();
		generic.doSave(run);
	}


	public void doSave(final Runnable run, boolean askQuestion) {
		justBeforeSaving();
		generic.doSave(run, askQuestion);
	}


	@Override
	public void justBeforeSaving() {
		// Pages that do not implement IBaseEditor are skipped here, as in saveFailed and saved.
		for (int i=0; i<getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBaseEditor) {
				((IBaseEditor) editor).justBeforeSaving();
			}
		}
	}


	@Override
	public void saveFailed() {
		for (int i=0; i<getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBaseEditor) {
				((IBaseEditor) editor).saveFailed();
			}
		}
	}


	@Override
	public void saved() {
		for (int i=0; i<getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBaseEditor) {
				((IBaseEditor) editor).saved();
			}
		}
	}

	/**
	 * cancel the editing of the data and change the UI to what it was before.
	 * @see #doCancel()
	 */
	public void doCancel(final IProgressMonitor monitor) {
		generic.doCancel();
	}

	
	/**
	 * delete the current data.
	 * @see #doDelete(Runnable)
	 */
	public void doDelete(final IProgressMonitor monitor) {
		generic.doDelete(null);
	}

	/**
	 * refresh the data.
	 * @see #doRefresh()
	 */
	public void doRefresh(final IProgressMonitor monitor) {
		generic.doRefresh();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#initializeCompleteDataObject(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject)
	 */
	public void initializeCompleteDataObject(IEditableDataObject completeDataObject) {
		generic.initializeCompleteDataObject(completeDataObject);
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#mustEditDataObject()
	 */
	public boolean mustEditDataObject() {
		return generic.mustEditDataObject();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getVariablesReplacerNewInstance()
	 */
	public IVariablesReplacer<IEditableDataObject> getVariablesReplacerNewInstance() {
		// Returns null by default; a subclass must override it to supply a replacer.
		return null;
	}

	/**
	 * initialize data.
	 *
	 */
	public final void initData() {
		// The editor's own initialisation runs before that of its pages.
		initDataOverride();
		for (int i=0; i<getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBaseEditor) {
				((IBaseEditor) editor).initDataOverride();
			}
		}
	}

	/**
	 * Creates the pages of this editor.
	 * @throws PartInitException
	 */
	public abstract void createMyPages() throws PartInitException;

	/**
	 * Change the status of the ToolBar.
	 */
	public abstract void setToolBarStatus();
	
	
	/**
	 * initialize data.
	 *
	 */
	public abstract void initDataOverride();

	/**
	 * @return <code>false</code> if the data is NOT dirty.
	 */
	public abstract boolean isDataDirty();

	/**
	 * Recompute the size of the shell to force redraw.
	 * TODO find a better way to do this.
	 */
	public void redrawControls() {
		Composite comp = getSite().getShell();
        // The net size is unchanged. For example, 800x600 becomes 799x601, then 800x600 again.
        comp.setSize(comp.getSize().x - 1,comp.getSize().y + 1);
	    comp.setSize(comp.getSize().x + 1,comp.getSize().y - 1);
	}

	/**
	 * Show the filed-information again.
	 */
	public void showDataObject() {
		
	}
	
	/**
	 * @see MultiPageEditorPart#createPages()
	 */
	public final void createPages() {
		// On any exception, every page is dropped and replaced by one error page, and the editor
		// is disabled. setUILoaded is then never called, so isUILoaded stays false.
		try {
			createMyPages();
			createExtensionPages();
		} catch (Exception e) {
			if (getEditorInput() instanceof EditorInput) {
				String input = LogUtils.format(((EditorInput)getEditorInput()).getDataObject());
				logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + input, e);
			} else {
				logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + getEditorInput(), e);
			}
			// Pages are removed from the highest index down, so the indices still to be removed
			// stay valid.
			for (int i=getPageCount() - 1; i>=0; i--) {
				try {
					removePage(i);
				} catch (Exception e1) {
					logger.log(Level.FINE, "Failed to remove page " + i + " on editor " + getPartName());
					// Ignore this
				}
			}
			addPage(ControlsPlugin.newUnexpectedExceptionControl(getContainer()));
			setEnabled(false);
			return;
		}
		generic.setUILoaded();
	}
	
	
	private static final String SUB_EDITORS_ID = "ca.ralvivio.ofys.ui.controls.subeditors";
	/**
	 * Create the sub-editors.
	 * @throws PartInitException
	 */
	private void createExtensionPages() throws PartInitException{
        // Contributions to this extension point are all read; each applies only to the editor
        // whose id equals its targetID.
        IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(SUB_EDITORS_ID);
        for (IConfigurationElement e : config) {
        	String id = null;
        	try {
        		id = e.getAttribute("id");
        		String targetID = e.getAttribute("targetID");
        		// A contribution with a different or missing targetID is skipped.
        		if (!getConfigurationElement().getAttribute("id").equals(targetID)) {
        			// Not for this Part.
        			continue;
        		}
            	
	           	String factoryClass = e.getAttribute("factoryClass");
	           	// factoryClass takes priority over class. A factory may return null to add no
	           	// page.
	           	if (factoryClass != null) {
	        		Object factory = e.createExecutableExtension("factoryClass");
	        		if (factory instanceof IEditorPartFactory) {
	        			IEditorPartFactory editorPartFactory = (IEditorPartFactory) factory;
	        			IEditorPart page = editorPartFactory.newEditorPart(this, e);
	        			if (page != null) {
	        				int index = addPage(page, getEditorInput());
	        				setPageText(index, page.getTitle());
	        				setPageImage(index, page.getTitleImage());
	        			}
	        		}
	           	} else {
	        		// Without a factory, the class is instantiated directly and gets its tab text
	        		// from "name" and a fixed pen image.
	        		Object page = e.createExecutableExtension("class");
	        		if (page instanceof IEditorPart) {
	        			if (page instanceof BaseSubEditor) {
	        				((BaseSubEditor) page).setParentEditor(this);
	        			}
	    				int index = addPage((IEditorPart) page, getEditorInput());
	        			String name = e.getAttribute("name");
	    				setPageText(index, name);
	    				setPageImage(index, ResourceGetter.getImage("images/pen.gif"));
	        		}
	           	}
        		
        	} catch (CoreException ex) {
        		logger.log(Level.WARNING, "Failed to load subEditorExtention " + id + " for MultiEditor " + getConfigurationElement().getAttribute("id"), ex);
        	}

        }
	}


	@Override
	public void registerSwitchTable(ISwitchTable table) {
		generic.registerSwitchTable(table);
	}
	
	@Override
	public void registerAssistText(IAssistText text) {
		generic.registerAssistText(text);
	}

	/**
	 * @return the associated {@link IVariablesReplacer}.
	 */
	public final IVariablesReplacer<IEditableDataObject> getVariablesReplacer() {
		 return generic.getVariablesReplacer();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#isDisposed()
	 */
	public boolean isDisposed() {
		return generic.isDisposed();
	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setPartName(java.lang.String)
	 */
	// MakePublic :
	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}
	
	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setTitleImage(org.eclipse.swt.graphics.Image)
	 */
	// MakePublic :
	@Override
	public void setTitleImage(Image image) {
		super.setTitleImage(image);
	}

	@Override
	public boolean getLastKnowDirtyStatus() {
		return generic.getLastKnowDirtyStatus();
	}
	
	@Override
	public int getUniqueKey() {
		return generic.getUniqueKey();
	}
	
	/**
	 * The Exception that occurred during the last Save or Delete.
	 */
	@Override
	public IStatus getLastSaveOrDeleteStatus() {
		return generic.getLastSaveOrDeleteStatus();
	}
	

	public void print() {
		// The result of print2 is discarded.
		print2();
	}
	
	public boolean print2() {
		int activePage = getActivePage();
		// getActivePage returns -1 when there is no active page.
		if (activePage != -1) {
			return print(activePage);
		}
		return false;
	}

	public boolean print(int page)  {
		IEditorPart editor = getEditor(page);
		if (editor instanceof IPrintable) {
			((IPrintable) editor).print();
			return true;
		}
		return false;
	}
	

	// MakePublic :
	@Override
	public void setActivePage(int pageIndex) {
		super.setActivePage(pageIndex);
	}
	
	@Override
	public int addPage(IEditorPart editorPart, IEditorInput input) throws PartInitException {
		// Every page added through this method, including createMyPages pages, gets its parent
		// link before super.addPage.
		if (editorPart instanceof BaseSubEditor) {
			((BaseSubEditor) editorPart).setParentEditor(this);
		}
		return super.addPage(editorPart, input);
	}
	
	// MakePublic :
	@Override
	public void setPageImage(int page, Image image) {
		super.setPageImage(page, image);
	}
	
	// MakePublic :
	@Override
	public void setPageText(int page, String text) {
		super.setPageText(page, text);
	}

	/**
	 * Gets the {@link IEditorPart} for the given page.
	 * @param page
	 * @return
	 */
	public IEditorPart getPage(int page) {
		return super.getEditor(page);
	}

	/**
	 * @param editorClass
	 * @return all the pages that have the same Class.
	 */
	public int[] getPages(Class<?> editorClass) {
		if (editorClass == null) {
			throw new NullPointerException("editorClass");
		}
		IntArrayList list = new IntArrayList();
		int pageCount = getPageCount();
		for (int i=0; i<pageCount; i++) {
			IEditorPart part = getPage(i);
			// Class names must match exactly. Subclass instances are not included, and null pages
			// are skipped.
			if ((part != null) && (editorClass.getName().equals(part.getClass().getName()))) {
				list.add(i);
			}
		}
		return list.toArray();
	}
	
	/**
	 * @return Gets the active page.
	 */
	public int getActivePage() {
		return super.getActivePage();
	}

	/**
	 *
	 * @param part
	 * @return <code>true</code> if this part is the active page.
	 */
	public boolean isActivePage(IEditorPart part) {
		int activePage = getActivePage();
		if (activePage == -1) {
			return false;
		}
		IEditorPart activePart = getPage(activePage);
		if (part == activePart) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// Fired after super.pageChange, so listeners see the new active page.
		firePropertyChange(PROP_PAGE);
	}
}
