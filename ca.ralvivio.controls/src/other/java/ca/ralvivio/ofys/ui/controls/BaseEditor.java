/*
 * Serves as a base Eclipse editor part that hands dirty tracking, save, cancel, delete, refresh
 * and load state to one shared EditorsGenericFunctions helper. It also builds a scrolled form
 * container for the controls that subclasses draw. The lifecycle runs in order: init sets the site
 * and input and then loads data, and createPartControl builds the container, calls
 * createMyControl, refreshes fonts and marks the UI loaded. Any failure on the way replaces the
 * editor content with an error control. Static helpers open, reuse, find and activate editors on
 * the first page of the first workbench window, including sub-editors hosted as pages of an
 * IMultiPageEditorPart.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.MessageUtil;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.file.IDialogSettings3;
import ca.ralvivio.ofys.ui.library.file.MyDialogSettings;
import ca.ralvivio.ofys.util.LogUtils;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.ofys.util.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

public abstract class BaseEditor extends EditorPart implements IBaseEditor {

	/**
	 * Predicate over editor references; the constructor chosen decides whether the reference id,
	 * the editor input, or both must match.
	 */
	public final static class EditorNameAndInputFilter implements Predicate<IEditorReference> {
			
		private final boolean filterByName, filterByInput;
		private String name;
		private IEditorInput input;
		
		

		/**
		 * Both checks are active, so a reference must have this id and an equal input.
		 */
		public EditorNameAndInputFilter(String name, IEditorInput input) {
			this.name = name;
			this.input = input;
			this.filterByInput = true;
			this.filterByName = true;
		}

		/**
		 * Only the id is checked; input stays null and is never compared.
		 */
		public EditorNameAndInputFilter(String name) {
			this.name = name;
			this.filterByName = true;
			this.filterByInput = false;
		}

		/**
		 * Only the input is checked; name stays null and is never compared.
		 */
		public EditorNameAndInputFilter(IEditorInput input) {
			this.input = input;
			this.filterByName = false;
			this.filterByInput = true;
		}

		/**
		 * 
		 * @see ca.ralvivio.ofys.util.Predicate#evaluate(java.lang.Object)
		 */
		@Override
		public boolean evaluate(IEditorReference r) {
			try {
				// A disabled check counts as passed. For example, new
				// EditorNameAndInputFilter("x") matches every reference whose id equals "x",
				// whatever its input. A PartInitException from reading the input is rethrown
				// unchecked.
				return (!filterByName || r.getId().equals(name)) && (!filterByInput || r.getEditorInput().equals(input));
			} catch (PartInitException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Used by openSubEditor to decide whether an existing page of the requested class is reused or
	 * a new page is added.
	 */
	public enum REUSE_STRATEGY {
		/**
		 * Reuses only a page whose current input equals the requested one; otherwise a new page is
		 * added.
		 */
		REUSE_EDITOR_ON_SAME_INPUT,
		/**
		 * Prefers a page with an equal input, and otherwise retargets the first page of the class
		 * to the new input.
		 */
		REUSE_EDITOR_ON_DIFFERENT_INPUT,
		/**
		 * A new page is added on every call; this is also the default when the strategy is null.
		 */
		DONT_REUSE_EDITOR;
	}


	private static final Logger logger = Logger.getLogger(BaseEditor.class.getName());
	/**
	 * Read on every resize of the parent. When true, the vertical bar is shown and the width
	 * leaves 18 pixels for it. When false, the bar is hidden and the container fills the parent
	 * exactly.
	 */
	protected boolean canScroll = true;
	/**
	 * Holds the shared state behind most public methods: dirty flag, loaded and disposed flags,
	 * and last save status.
	 */
	protected EditorsGenericFunctions generic = new EditorsGenericFunctions(this);
	protected FormToolkit toolkit;
	protected Composite containerComposite, parentComposite;
	/**
	 * Written back in dispose when non-null; getDialogSettings returns it or null.
	 */
	protected MyDialogSettings myDialogSettings;

	public IEditorPart getEditorPart() {
		return this;
	}


	public boolean isSaveAsAllowed() {
		return false;
	}


	public void doSaveAs() {}


	public void checkDirty() {
		generic.checkDirty();
	}


	public void setEnabled(boolean enabled) {
		// Needs createPartControl to have run first, because containerComposite is assigned there.
		containerComposite.setEnabled(enabled);
	}


	public void dispose() {
		// Settings are saved before the helper is marked disposed and before the workbench part
		// tears down.
		if (myDialogSettings != null)
			myDialogSettings.save();
		generic.setDisposed();
		super.dispose();
	}


	public final boolean isUILoaded() {
		return generic.isUILoaded();
	}


	protected final void setDataLoaded() {
		generic.setDataLoaded(true);
	}


	public void setFocus() {
		generic.setFocus();
	}

	/**
	 * setSite and setInput must come before initData so that initDataOverride can read the site
	 * and input.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		//getEditorInput() returns null here.
		setSite(site);
		setInput(input);
		initData();
	}

	public void changeEditorInput(IEditorInput input) {
		try {
			// Data is reloaded only when the input really changes; an equal input leaves the
			// editor as it is. Failures are shown through processException.
			if (!MiscUtil.areObjectsEquals(getEditorInput(), input)) {
				setInput(input);
				initData();
			}
		} catch (Exception e) {
			processException(e);
		}
	}

	/**
	 * Kept final so every load goes through this single entry point while subclasses supply the
	 * body.
	 */
	public final void initData() {
		initDataOverride();
	}

	public abstract void initDataOverride();

	public String getTitleToolTip() {
		return generic.getTitleToolTip();
	}

	public String getSuperTitleToolTip() {
		return getEditorTitle();
	}

	public String getEditorTitle() {
		return generic.getEditorTitle();
	}

	public boolean isDirty() {
		return generic.isDirty();
	}

	public void justBeforeSaving() {}

	/**
	 * The progress monitor is not used; this saves with no completion callback.
	 */
	public void doSave(IProgressMonitor progress) {
		justBeforeSaving();
		generic.doSave(null);
	}

	public void doCancel(IProgressMonitor progress) {
		generic.doCancel();
	}

	/**
	 * Final, so subclasses cannot bypass the helper's delete; no callback is passed.
	 */
	public final void doDelete(IProgressMonitor progress) {
		generic.doDelete(null);
	}

	public void doRefresh(IProgressMonitor monitor) {
		generic.doRefresh();
	}


	public void doCancel() {
		generic.doCancel();
	}


	public void doDelete(Runnable callback) {
		generic.doDelete(callback);
	}


	public void doRefresh() {
		generic.doRefresh();
	}


	public void doSave(Runnable callback) {
		justBeforeSaving();
		generic.doSave(callback);
	}


	public void doSave(Runnable callback, boolean askQuestion) {
		justBeforeSaving();
		generic.doSave(callback, askQuestion);
	}


	public void initializeCompleteDataObject(IEditableDataObject completeDataObject) {
		generic.initializeCompleteDataObject(completeDataObject);
	}


	public boolean mustEditDataObject() {
		return generic.mustEditDataObject();
	}


	/** 
	 * Needs to be overriden
	 */
	public abstract void createMyControl(Composite container);


	public abstract boolean isDataDirty();


	public abstract void setToolBarStatus();


	/**
	 * The must-edit flag stays false only while showDataObject fills the controls and dirty state
	 * and toolbars are refreshed, and it is then set back to true. Nothing runs once the editor is
	 * disposed.
	 */
	public void showAllDataObject() {
		if (!isDisposed()) {
			generic.setMustEditDataObject(false);
			showDataObject();
			checkDirty();
			generic.setAllToolBarStatus();
			generic.setMustEditDataObject(true);
		}
	}

	/**
	 * The numbered steps depend on each other in order. The container must exist before
	 * createMyControl, and fonts are refreshed once controls exist. The UI is marked loaded last,
	 * so an exception in any earlier step skips it and goes to processException.
	 */
	public void createPartControl(Composite editorParent) {
		editorParent.setLayout(new FillLayout());
		this.parentComposite = editorParent;
		try {
			containerComposite = createPartControlCreateContainerComposite1(editorParent);
			createPartControlCreateMyControl2();
			createPartControlRefreshFont3();
			createPartControlSetUILoaded4();
		} catch (Exception e) {
			processException(e);
		}
	}

	protected void createPartControlSetUILoaded4() {
		setUILoaded();
	}

	protected void createPartControlRefreshFont3() {
		refreshFont();
	}


	/** 
	 * Abstract createMyControl method calls can be overriden
	 */
	protected void createPartControlCreateMyControl2() {
		createMyControl(containerComposite);
	}


	/**
	 * Builds a scrolled form whose body uses FormLayout, with compMain pinned to left, top and
	 * bottom. The first width is the parent width minus 18 pixels for the vertical bar, for
	 * example 600 gives 582, whatever canScroll holds.
	 */
	protected Composite createPartControlCreateContainerComposite1(Composite parent) {
		parent.setLayout(new FillLayout());
		toolkit = UI.createToolKit(parent);
		final ScrolledForm form = toolkit.createScrolledForm(parent);
		form.getBody().setLayout(new FormLayout());
		form.setAlwaysShowScrollBars(false);
		form.getHorizontalBar().setVisible(false);
		final Composite compMain = new Composite(form.getBody(), SWT.NONE);
		toolkit.adapt(compMain);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		data.width = parent.getSize().x - 18;
		data.bottom = new FormAttachment(100);
		compMain.setLayoutData(data);
		// Layout data is rebuilt on each resize so canScroll changes take effect on the next
		// resize.
		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				FormData data = new FormData();
				data.left = new FormAttachment(0);
				data.top = new FormAttachment(0);
				form.getVerticalBar().setVisible(canScroll);
				if (canScroll) {
					data.width = parent.getSize().x - 18;
					data.bottom = new FormAttachment(100);
				} else {
					data.width = parent.getSize().x;
					data.height = parent.getSize().y;
				}
				compMain.setLayoutData(data);
				compMain.layout(true);
			}
		});
		return compMain;
	}



	/**
	 * Logs the failure, formatting the data object when the input is an EditorInput. It then marks
	 * the data unloaded, hides and disables every existing child, and puts an error control at the
	 * top left of the parent.
	 */
	protected void processException(Exception e) {
		if (getEditorInput() instanceof EditorInput) {
			String input = LogUtils.format(((EditorInput) getEditorInput()).getDataObject());
			logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + input , e);
		} else
			logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + getEditorInput() , e);

		generic.setDataLoaded(false);

		// FormLayout replaces the FillLayout so the error control is placed by its FormData rather
		// than stretched over the parent.
		parentComposite.setLayout(new FormLayout());
		for (Control element : parentComposite.getChildren()) {
			element.setVisible(false);
			element.setEnabled(false);
			// Cleared layout data keeps the hidden children's old data from clashing with the new
			// FormLayout.
			element.setLayoutData(null);
		}
		Control message = ControlsPlugin.newUnexpectedExceptionControl(parentComposite);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		message.setLayoutData(data);
		parentComposite.layout(true, true);
	}


	protected void setUILoaded() {
		generic.setUILoaded();
	}


	public final Composite getCompMain() {
		return containerComposite;
	}


	/**
	 * pack lays the children out again at their preferred size for the new fonts. Restoring the
	 * saved size afterwards keeps the container's outer size unchanged.
	 */
	public void refreshFont() {
		ResourceGetter.refreshFontRecursively(containerComposite);
		Point p = containerComposite.getSize();
		containerComposite.pack();
		containerComposite.setSize(p);
	}


	public void registerSwitchTable(ISwitchTable table) {
		generic.registerSwitchTable(table);
	}


	public void registerAssistText(IAssistText text) {
		generic.registerAssistText(text);
	}

	public final IVariablesReplacer<IEditableDataObject> getVariablesReplacer() {
		return generic.getVariablesReplacer();
	}

	/**
	 *  Retourne un nouveau garant ou null si le garant partagé doit être conservé 
	 */
	public IVariablesReplacer<IEditableDataObject> getVariablesReplacerNewInstance() {
		return null;
	}

	public boolean isDisposed() {
		return generic.isDisposed();
	}

	/**
	 * Overridden only to make the workbench part's protected setter public.
	 */
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	/**
	 * Overridden only to make the workbench part's protected setter public.
	 */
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

	@Override
	public void saved() {
	}


	@Override
	public void saveFailed() {
	}

	/**
	 * The tree element's editor class name is used as the editor id.
	 */
	public static IEditorPart openEditor(ITreeElements treeElement) throws PartInitException {
		final IEditorPart theEditor = openEditor(treeElement.getEditorInput(), treeElement.getEditorClass());
		return theEditor;
	}


	/**
	 * Locates the multi-page editor that hosts the source sub-editor and opens the new page there.
	 * Any exception, including a source with no host, is logged and null is returned.
	 */
	public static SubEditorInfo openSubEditorFromSubEditorSafe(IEditorPart sourceSubEditor, IEditorInput input, String editor, REUSE_STRATEGY strategy) {
		try {
			IMultiPageEditorPart multiPageEditorPart = BaseEditor.getMultiPageEditorPartFromSubEditor(sourceSubEditor);
			if (multiPageEditorPart == null) 
				throw new IllegalArgumentException("sourceSubEditor is not part of an IMultiPageEditorPart");
			return BaseEditor.openSubEditorSafe(multiPageEditorPart, input, editor, strategy);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to open subeditor " + editor + " in from subEditor " + sourceSubEditor + " with input " + input, e);
			return null;
		}
	}


	/**
	 * Scans only editors already instantiated on the sub-editor's page, because getEditor(false)
	 * does not restore them. For each multi-page editor it compares the pages of the sub-editor's
	 * class by identity. Returns null when none hosts it.
	 */
	public static IMultiPageEditorPart getMultiPageEditorPartFromSubEditor(IEditorPart subEditorPart) {
		if (subEditorPart == null) throw new NullPointerException("subEditorPart");
		IEditorReference[] editorReferences = subEditorPart.getEditorSite().getPage().getEditorReferences();
		for (IEditorReference editorReference : editorReferences) {
			IEditorPart editor = editorReference.getEditor(false);
			if (editor != null && (editor instanceof IMultiPageEditorPart)) {
				IMultiPageEditorPart multiPageEditorPart = (IMultiPageEditorPart) editor;
				int[] pages = multiPageEditorPart.getPages(subEditorPart.getClass());
				if (pages != null)
					for (int page : pages) {
						if (multiPageEditorPart.getPage(page) == subEditorPart)
							return multiPageEditorPart;
					}
			}
		}
		return null;
	}


	/**
	 * Wraps openSubEditor so that every exception is logged and turned into a null result.
	 */
	public static SubEditorInfo openSubEditorSafe(IMultiPageEditorPart source, IEditorInput input, String editor, REUSE_STRATEGY strategy) {
		try {
			return openSubEditor(source, input, editor, strategy);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to open subeditor " + editor + " in mainEditor " + source + " with input " + input, e);
			return null;
		}
	}

	/**
	 * editor is a fully qualified class name, loaded with Class.forName and created through its
	 * no-argument constructor when a new page is needed.
	 */
	public static SubEditorInfo openSubEditor(IMultiPageEditorPart source, IEditorInput input, String editor, REUSE_STRATEGY strategy) throws Exception {
		if (strategy == null) strategy = REUSE_STRATEGY.DONT_REUSE_EDITOR;
		if (editor == null) throw new NullPointerException("editor");
		if (source == null) throw new NullPointerException("source");
		if (input == null) throw new NullPointerException("input");
		IMultiPageEditorPart multiPageEditorPart = source;
		@SuppressWarnings("unchecked")
		Class<IEditorPart> editorClass = (Class<IEditorPart>) Class.forName(editor);
		IEditorPart editorInstance = null;
		int page = -1;

		int[] pages = source.getPages(editorClass);
		if (pages != null && pages.length != 0) {
			if (strategy == REUSE_STRATEGY.REUSE_EDITOR_ON_SAME_INPUT || strategy == REUSE_STRATEGY.REUSE_EDITOR_ON_DIFFERENT_INPUT) {
				// Example: pages [2, 5] with an equal input only at page 5 leaves page 5; with no
				// match, page returns to -1 and the instance to null.
				for (int pageIndex : pages) {
					page = pageIndex;
					editorInstance = source.getPage(page);
					if (MiscUtil.areObjectsEquals(input, editorInstance.getEditorInput()))
						break;
					page = -1;
					editorInstance = null;
				}
			}
			// The fallback retargets the first page of the class, for example page 2 of [2, 5].
			if (page == -1 && strategy == REUSE_STRATEGY.REUSE_EDITOR_ON_DIFFERENT_INPUT) {
				page = pages[0];
				editorInstance = source.getPage(page);
			}
		}
		// A reused editor that is not an IReusableEditor keeps its old input; that is only logged,
		// and its page is still returned.
		if (editorInstance != null && strategy != REUSE_STRATEGY.DONT_REUSE_EDITOR) {
			if (editorInstance instanceof IReusableEditor)
				((IReusableEditor) editorInstance).setInput(input);
			else logger.info(editorInstance + " does not implement IReusableEditor so its input could not be changed");
		} else {
			// New pages take their tab text and image from the input, and a new Image is created
			// for each added page.
			editorInstance = editorClass.newInstance();
			page = multiPageEditorPart.addPage(editorInstance, input);
			multiPageEditorPart.setPageImage(page, input.getImageDescriptor().createImage());
			multiPageEditorPart.setPageText(page, input.getName());
		}
		return new SubEditorInfo(page, editorInstance, multiPageEditorPart);
	}


	/**
	 * Never throws. Failures are logged with the input's string form, which is guarded separately
	 * in case toString itself throws, and null is returned.
	 */
	public static IEditorPart openEditorSafe(IEditorInput input, String editorId) {
		IEditorPart editor;
		try {
			editor = openEditor(input, editorId);
		} catch (Exception e) {
			String s;
			try {
				s = String.valueOf(input);
			} catch (Exception e2) {
				s = e2.getMessage();
			}
			logger.log(Level.SEVERE, "Failed to open editor " + editorId + " with input " + s, e);
			editor = null;
		}
		return editor;
	}


	/**
	 * @param input
	 * @param editorId 
	 * @throws PartInitException 
	 */
	public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
		// Works on the first page of the first window and returns null when there is none. The
		// steps run in order: trim the open editors, then reuse a matching clean editor, then open
		// a new one.
		IEditorPart editor = null;

		IWorkbench workbench = ca.ralvivio.controls.ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			final IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			// Trimming starts at 9 references but closes only while more than 9 remain. Clean,
			// instantiated editors are closed from the front, and i advances only past dirty or
			// unrestored ones because a close shifts the list. For example, with 12 open and the
			// first two dirty, i stops at 2 and three editors are closed there.
			if (page.getEditorReferences().length >= 9) {
				int i = 0;

				while ((page.getEditorReferences().length > 9) && (i < page.getEditorReferences().length)) {
					editor = page.getEditorReferences()[i].getEditor(false);

					if ((editor != null) && !editor.isDirty()) {
						workbench.getWorkbenchWindows()[0].getPages()[0].closeEditor(editor, true);
					} else {
						i++;
					}
				}
				// The editors examined while closing are not the one to open
				editor = null;

				// Left over only when dirty or unrestored editors keep the count above 9.
				if (page.getEditorReferences().length > 9) {
					MessageUtil.warningMsg(page.getWorkbenchWindow().getShell(),
							Messages
							.getString("UN_GRAND_NOMBRE_DEDITEURS_SONT_OUVERTS_ET_NON_SAUVEGARDES"));
				}
			}

			// Reuse applies only when editorId equals the editor's class name. The first clean
			// match is taken; if it is neither an IBaseEditor nor an IReusableEditor, the loop
			// stops with editor still null and a new editor is opened.
			if (editor == null) {
				// Reuse the same editor of the same type, if possible
				for (int i = 0; i < page.getEditorReferences().length; i++) {
					IEditorPart theEditor = page.getEditorReferences()[i].getEditor(false);
					if (theEditor != null && editorId.equals(theEditor.getClass().getName()) && !theEditor.isDirty()) {
						if (theEditor instanceof IBaseEditor) {
							editor = theEditor;
							((IBaseEditor) theEditor).changeEditorInput(input);
							page.activate(theEditor);
						} else {
							if (theEditor instanceof IReusableEditor) {
								editor = theEditor;
								((IReusableEditor) theEditor).setInput(input);
							}
						}
						break;
					}
				}
			}

			if (editor == null) {
				editor = workbench.getWorkbenchWindows()[0]
				                                         .getPages()[0].openEditor(input, editorId);
			}
		}
		return editor;
	}


	public static IEditorPart openEditorSafePlain(IEditorInput input, String editorId) {
		IEditorPart editor;
		try {
			editor = openEditorPlain(input, editorId);
		} catch (Exception e) {
			String s;
			try {
				s = String.valueOf(input);
			} catch (Exception e2) {
				s = e2.getMessage();
			}
			logger.log(Level.SEVERE, "Failed to open editor " + editorId + " with input " + s, e);
			editor = null;
		}
		return editor;
	}


	/**
	 * Opens with no trimming and no reuse; returns null when no window or page exists.
	 */
	public static IEditorPart openEditorPlain(IEditorInput input, String editorId) throws PartInitException {
		IEditorPart editor = null;
		IWorkbench workbench = ca.ralvivio.controls.ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			editor = workbench.getWorkbenchWindows()[0].getPages()[0].openEditor(input, editorId);
		}
		return editor;
	}


	public String getDefaultDialogSettingsSectionName() {
		return "editor_info";
	}

	public IDialogSettings3 getDialogSettings() {
		if (myDialogSettings != null)
			return myDialogSettings;
		return null;
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	@Override
	public void firePropertyChange(int property) {
		super.firePropertyChange(property);
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInputWithNotify(input);		
	}

	@Override
	public IStatus getLastSaveOrDeleteStatus() {
		return generic.getLastSaveOrDeleteStatus();
	}

	/**
	 * A null filter matches every reference; the list is empty when there is no window or page.
	 */
	public static List<IEditorReference> findOpenEditorReferences(Predicate<IEditorReference> filter) {
		List<IEditorReference> list = new ArrayList<IEditorReference>(5);
		IWorkbench workbench = ca.ralvivio.controls.ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			final IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			for (IEditorReference r : page.getEditorReferences()) {
				if (filter == null || filter.evaluate(r))
					list.add(r);
			}
			return list;
		} else {
			return list;
		}
	}



	/**
	 * @param part
	 */
	public static void setActiveEditor(final IEditorPart part) {
		IWorkbench workbench = ca.ralvivio.controls.ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			final IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			IEditorPart activeEditor = page.getActiveEditor();
			// Activation is skipped when the part is already active.
			if (activeEditor == part) return;				
			page.activate(part);
		}
	}


	/**
	 * Returns an overview of open editors
	 */
	public static String getOpenEditorsLog() {
		StringBuilder b = new StringBuilder("OpenEditors\n");
		IWorkbench workbench = ca.ralvivio.controls.ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			final IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			for (IEditorReference er : page.getEditorReferences()) {
				String input = "unknown";
				String dirty = "unknown";
				try { input = String.valueOf(er.getEditorInput()); } catch (Exception e) {}
				try { dirty = String.valueOf(er.isDirty()); } catch (Exception e) {}
				b.append(String.format("OpenEditor [id=%s, name=%s, dirty=%s, input=%s]", er.getId(), er.getName(), dirty, input));
				b.append('\n');
			}
		}
		return b.toString();
	}

}
