/*
 * Provides the abstract base for the application's workbench editors and a set of static helpers
 * for opening, reusing, finding and closing editors. Each instance hands dirty tracking, save,
 * cancel, delete, refresh and its loaded and disposed flags to an EditorsGenericFunctions object
 * built in the constructor. createPartControl builds a scrolled form container, lets the subclass
 * fill it through createMyControl, marks the UI as loaded and then calls initData, which runs the
 * subclass's initDataOverride. A failure while building the UI or changing input goes to
 * processException, which logs it and replaces the editor content with an error control. The
 * static helpers work on the first page of the first workbench window, map inputs to editor ids
 * through the editorInputMapping extension point, and add or reuse pages inside multi-page
 * editors.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.util.LogUtils;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

public abstract class BaseEditor extends EditorPart implements IBaseEditor, IRefreshFont, ISaveablePart, ICancelablePart,
		IDeleteablePart, IRefreshablePart {

	/**
	 * Chosen by openSubEditor: REUSE_EDITOR_ON_SAME_INPUT reuses a page of the requested class
	 * whose input equals the new one; REUSE_EDITOR_ON_DIFFERENT_INPUT also falls back to the first
	 * page of that class; DONT_REUSE_EDITOR always adds a new page, and a null strategy is treated
	 * the same way.
	 */
	public static enum REUSE_STRATEGY {
		REUSE_EDITOR_ON_SAME_INPUT, REUSE_EDITOR_ON_DIFFERENT_INPUT, DONT_REUSE_EDITOR
	}

	/**
	 * Predicate for findOpenEditorReferences that matches an editor reference by its id, its
	 * input, or both, depending on which constructor built it.
	 */
	public static final class EditorNameAndInputFilter implements PredicateA<IEditorReference> {
		private String name;

		private IEditorInput input;

		private boolean filterByName;

		private boolean filterByInput;

		public EditorNameAndInputFilter(String name, IEditorInput input) {
			this.name = name;
			this.input = input;
			this.filterByInput = true;
			this.filterByName = true;
		}

		/**
		 * Name-only filter: input stays null and is never compared.
		 */
		public EditorNameAndInputFilter(String name) {
			this.name = name;
			this.filterByName = true;
			this.filterByInput = false;
		}

		/**
		 * Input-only filter: any editor id is accepted.
		 */
		public EditorNameAndInputFilter(IEditorInput input) {
			this.input = input;
			this.filterByName = false;
			this.filterByInput = true;
		}

		@Override
		public boolean evaluate(IEditorReference r) {
			try {
				// A disabled criterion counts as passed, so a name-only filter built with "x"
				// accepts every reference whose id is "x", whatever its input.
				if ((!filterByName || r.getId().equals(name))
						&& (!filterByInput || r.getEditorInput().equals(input))) {

					return true;
				} else {
					return false;
				}
			} catch (PartInitException e) {
				// getEditorInput can throw PartInitException, which the predicate signature cannot
				// declare, so it is rethrown unchecked and reaches the caller of
				// findOpenEditorReferences.
				throw new RuntimeException(e);
			}
		}
	}

	private static final Logger logger = Logger.getLogger(BaseEditor.class.getName());

	/**
	 * Read on every resize of the parent: when false the vertical scroll bar is hidden and the
	 * main composite is given the parent's full width and height.
	 */
	protected boolean canScroll = true;

	/**
	 * Built from the BaseEditor constructor through the overridable initializeEditorsGeneric, so
	 * an override runs before the subclass's own field initializers and must not depend on them.
	 */
	protected EditorsGenericFunctions generic;

	/**
	 * Created in createPartControlCreateContainerComposite1, so it stays null until
	 * createPartControl runs.
	 */
	protected FormToolkit toolkit;

	/**
	 * The composite returned by createPartControlCreateContainerComposite1, which is the parent
	 * handed to createMyControl.
	 */
	protected Composite containerComposite;

	/**
	 * The composite the workbench passes to createPartControl; setEnabled, processException and
	 * refreshFont use it, so they need createPartControl to have run first.
	 */
	protected Composite parentComposite;

	private ScrolledForm form;

	/**
	 * Extension point read by getEditorIdMappingForInput; its "editor" elements carry inputClass
	 * and editorId, and its "delegate" elements carry a class implementing
	 * IEditorInputMappingDelegate.
	 */
	public static final String EDITOR_INPUT_MAPPING = "ca.ralvivio.ofys.ui.controls.editorInputMapping";

	/**
	 * called by {@link #BaseEditor()}
	 */
	protected EditorsGenericFunctions initializeEditorsGeneric() {
		return new EditorsGenericFunctions(this, true);
	}

	public BaseEditor() {
		this.generic = initializeEditorsGeneric();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getEditorPart()
	 */
	@Override
	public IEditorPart getEditorPart() {
		return this;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSaveAs() {		// nothing to do
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#checkDirty()
	 */
	@Override
	public void checkDirty() {
		generic.checkDirty();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Enables or disables the whole editor area; changeEditorInput turns it off before loading
		// new data.
		parentComposite.setEnabled(enabled);
	}

	@Override
	public void dispose() {
		// Stops font-change notifications first, then marks the helper disposed before the part
		// itself is torn down; the container's dispose listener also calls disposed, so both paths
		// set the same flag.
		ResourceGetter.removeListener(this);
		disposed();
		super.dispose();
	}

	public void disposed() {
		generic.setDisposed();
	}

	/**
	 * return <code>true</code> if the UI widgets were created. see {@link #createMyControl(Composite)}.
	 */
	public final boolean isUILoaded() {
		return generic.isUILoaded();
	}

	protected final void setDataLoaded() {
		generic.setDataLoaded(true);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#setFocus()
	 */
	@Override
	public void setFocus() {
		generic.setFocus();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// No type check is done on the input here; setInput sends a notification, so input-change
		// listeners are informed.
		setSite(site);
		setInput(input);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#changeEditorInput(org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void changeEditorInput(IEditorInput input) {
		try {
			// Reloading happens only when the new input differs by MiscUtil.areObjectsEquals;
			// passing the current input again does nothing.
			if (!MiscUtil.areObjectsEquals(getEditorInput(), input)) {
				setEnabled(false);
				setInput(input);
				initData();
			}
		} catch (Exception e) {
			// Any failure during reload replaces the editor content with the error control and
			// marks the data as not loaded.
			processException(e);
		}
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#initData()
	 */
	@Override
	public final void initData() {
		// Final so every load, whether from createPartControl or from changeEditorInput, goes
		// through the subclass's initDataOverride.
		initDataOverride();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#initDataOverride()
	 */
	@Override
	abstract public void initDataOverride();

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getTitleToolTip()
	 */
	@Override
	public String getTitleToolTip() {
		return generic.getTitleToolTip();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getSuperTitleToolTip()
	 */
	@Override
	public String getSuperTitleToolTip() {
		return getEditorTitle();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getEditorTitle()
	 */
	@Override
	public String getEditorTitle() {
		return generic.getEditorTitle();
	}

	@Override
	public boolean isDirty() {
		return generic.isDirty();
	}

	@Override
	public boolean isSaveAllowed() {
		return generic.isSaveAllowed();
	}

	/**
	 * called at the beginning of {@link #doSave(IProgressMonitor)} ...
	 */
	@Override
	public void justBeforeSaving() { // nothing to do
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doSave(IProgressMonitor progress) {
		justBeforeSaving();
		// The progress monitor is not passed on; the helper gets a null callback.
		generic.doSave(null);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#doCancel(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void doCancel(IProgressMonitor progress) {
		generic.doCancel();
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#doDelete(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public final void doDelete(IProgressMonitor progress) {
		// Final so every delete goes through the helper with the given monitor.
		generic.doDelete(progress);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#isRefreshAllowed()
	 */
	@Override
	public boolean isRefreshAllowed() {
		return generic.isRefreshAllowed();
	}

	@Override
	public void doRefresh(IProgressMonitor monitor) {
		generic.doRefresh();
	}

	@Override
	public void doCancel() {
		generic.doCancel();
	}

	@Override
	public void doDelete(Runnable callback) {
		generic.doDelete(callback);
	}

	@Override
	public void doRefresh() {
		generic.doRefresh();
	}

	@Override
	public void doSave(Runnable callback) {
		justBeforeSaving();
		generic.doSave(callback);
	}

	@Override
	public void doSave(Runnable callback, SaveCallback callbackDelegate, boolean askQuestion) {
		justBeforeSaving();
		generic.doSave(callback, callbackDelegate, askQuestion);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#initializeCompleteDataObject(ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject)
	 */
	@Override
	public void initializeCompleteDataObject(EditableDataObject completeDataObject) {
		generic.initializeCompleteDataObject(completeDataObject);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#mustEditDataObject()
	 */
	@Override
	public boolean mustEditDataObject() {
		return generic.mustEditDataObject();
	}

	abstract public void createMyControl(Composite parent);

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getAccessor()
	 */
	@Override
	abstract public BaseAccessorClient getAccessor() throws CannotConnectToServerException;

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#isDataDirty()
	 */
	@Override
	abstract public boolean isDataDirty();

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#setToolBarStatus()
	 */
	@Override
	abstract public void setToolBarStatus();

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#showAllDataObject()
	 */
	@Override
	public void showAllDataObject() {
		// Does nothing once the editor is disposed.
		if (!isDisposed()) {
			// mustEditDataObject is switched off while the widgets are filled, dirty state is
			// checked and toolbars are updated, then set back to true rather than to its earlier
			// value.
			generic.setMustEditDataObject(false);
			showDataObject();
			checkDirty();
			generic.setAllToolBarStatus();
			generic.setMustEditDataObject(true);
		}
	}

	@Override
	public void createPartControl(Composite editorParent) {
		// The workbench parent gets a FillLayout so the single scrolled form fills it.
		editorParent.setLayout(new FillLayout());
		parentComposite = editorParent;
		try {
			// Steps run in a set order: the container first so createMyControl has a parent, then
			// the UI-loaded flag, then font listening and the key-binding context, and initData
			// last so data loads into widgets that already exist.
			containerComposite = createPartControlCreateContainerComposite1(editorParent);
			// Disposing the container marks the helper disposed even if dispose() on the part is
			// not reached.
			containerComposite.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					disposed();
				}
			});
			createPartControlCreateMyControl2();
			createPartControlSetUILoaded4();
			ResourceGetter.addListener(this);
			// Activates the editor key-binding context through the site's context service.
			IContextService contextService = getSite().getService(IContextService.class);
			contextService.activateContext("ca.ralvivio.ofys.ui.controls.EditorPart.keybinding.context");
			initData();
		} catch (Exception e) {
			// On any failure the error control replaces the content and the font listener added
			// above is removed again.
			processException(e);
			ResourceGetter.removeListener(this);
		}
	}

	/**
	 * Hooks numbered by their position in createPartControl, so a subclass can override a single
	 * step.
	 */
	protected void createPartControlSetUILoaded4() {
		setUILoaded();
	}

	protected void createPartControlCreateMyControl2() {
		createMyControl(containerComposite);
	}

	/**
	 * Builds a toolkit-styled scrolled form whose body uses a FormLayout, hides the horizontal bar
	 * and adds a main composite attached at the top-left and stretched to the bottom. Its width is
	 * the parent width minus 18 pixels, which leaves room for the vertical bar: a parent 800 wide
	 * gives 782. Before the parent has a size (0 wide) this comes out as -18, and the resize
	 * listener recomputes it.
	 */
	protected Composite createPartControlCreateContainerComposite1(Composite parent) {
		parent.setLayout(new FillLayout());
		toolkit = UI.createToolKit(parent);
		form = toolkit.createScrolledForm(parent);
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
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Fresh layout data on each resize: with scrolling the composite is attached to
				// the bottom of the form body, without it the composite takes the parent's exact
				// size and the vertical bar is hidden; layout(true) discards cached sizes so the
				// change applies at once.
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
	 * Logs the failure with the editor id and the input (the formatted data object when the input
	 * is an EditorInput), marks the data as not loaded, and replaces the visible content with the
	 * plugin's unexpected-exception control pinned at the top-left.
	 */
	protected void processException(Exception exception) {
		if (getEditorInput() instanceof EditorInput) {
			String input = LogUtils.format(((EditorInput) getEditorInput()).getDataObject());
			logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + input,
					exception);
		} else {
			logger.log(Level.SEVERE,
					"Failed to open editor " + getEditorSite().getId() + " for input " + getEditorInput(), exception);
		}
		generic.setDataLoaded(false);
		// The parent switches from FillLayout to FormLayout so the error control can be placed
		// with FormData.
		parentComposite.setLayout(new FormLayout());
		Control[] children = parentComposite.getChildren();
		// hide the existing children before showing the error control
		for (int i = 0; i < children.length; i++) {
			children[i].setVisible(false);
			children[i].setEnabled(false);
			// Layout data is cleared so the new FormLayout does not read data that was set for the
			// earlier layout.
			children[i].setLayoutData(null);
		}
		Control message = ControlsPlugin.newUnexpectedExceptionControl(parentComposite);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		message.setLayoutData(data);
		// Lays out all descendants so the hidden children and the new message are applied
		// together.
		parentComposite.layout(true, true);
	}

	protected void setUILoaded() {
		generic.setUILoaded();
	}

	public final Composite getCompMain() {
		return containerComposite;
	}

	@Override
	public void registerSwitchTable(ISwitchTable table) {
		generic.registerSwitchTable(table);
	}

	@Override
	public final IVariablesReplacer<EditableDataObject> getVariablesReplacer() {
		return generic.getVariablesReplacer();
	}

	@Override
	public IVariablesReplacer<EditableDataObject> getVariablesReplacerNewInstance() {
		// Returns null here; a subclass can override it to supply its own replacer.
		return null;
	}

	@Override
	public boolean isDisposed() {
		return generic.isDisposed();
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	public void setTitleImage(Image titleImage) {
		super.setTitleImage(titleImage);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.IBaseEditor#getLastKnowDirtyStatus()
	 */
	@Override
	public boolean getLastKnowDirtyStatus() {
		return generic.getLastKnowDirtyStatus();
	}

	@Override
	public int getUniqueKey() {
		return generic.getUniqueKey();
	}

	@Override
	public void saved() {		// nothing to do
	}

	@Override
	public void saveFailed() {		// nothing to do
	}

	/**
	 * Passes the tree element's editor class as the editor id; openEditor's reuse check compares
	 * that id with the class names of open editors, so reuse only happens when they match.
	 */
	public static IEditorPart openEditor(ITreeElements treeElement) throws PartInitException {
		IEditorPart theEditor = BaseEditor.openEditor(treeElement.getEditorInput(), treeElement.getEditorClass());

		return theEditor;
	}

	/**
	 * open a subEditor safely
	 */
	public static SubEditorInfo openSubEditorFromSubEditorSafe(IEditorPart sourceSubEditor, IEditorInput input, String editor, REUSE_STRATEGY strategy) {
		try {
			IMultiPageEditorPart multiPageEditorPart = getMultiPageEditorPartFromSubEditor(sourceSubEditor);
			if (multiPageEditorPart == null) {
				throw new IllegalArgumentException("sourceSubEditor is not part of an IMultiPageEditorPart");
			}
			return openSubEditorSafe(multiPageEditorPart, input, editor, strategy);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to open subeditor " + editor + " in from subEditor " + sourceSubEditor + " with input " + input, e);
		}
		return null;
	}

	/** if we work with multiple page editors, each page is NOT accessible via editorReferences.
	 * However, they are "found" via getPages(aClass). so we iterate through all multiPageEditorPart to
	 * just find our multiPageEditorPart having our subEditorPart
	 */
	public static IMultiPageEditorPart getMultiPageEditorPartFromSubEditor(IEditorPart subEditorPart) {

		if (subEditorPart == null) {
			throw new NullPointerException("subEditorPart");
		}

		// Pages of a multi-page editor are not editor references, so each open multi-page editor
		// is asked for its pages of the sub-editor's exact class and checked by identity.
		IEditorReference[] editorReferences = subEditorPart.getEditorSite().getPage().getEditorReferences();
		for (int i = 0; i < editorReferences.length; i++) {
			// getEditor(false) does not restore editors that are not yet instantiated; those give
			// null and are skipped.
			IEditorPart editor = editorReferences[i].getEditor(false);
			if (editor != null && editor instanceof IMultiPageEditorPart) {
				IMultiPageEditorPart multiPageEditorPart = (IMultiPageEditorPart) editor;
				int[] pages = multiPageEditorPart.getPages(subEditorPart.getClass());
				if (pages != null) {
					for (int j = 0; j < pages.length; j++) {
						if (multiPageEditorPart.getPage(pages[j]) == subEditorPart) {
							return multiPageEditorPart;
						}
					}
				}
			}
		}
		// Null when no open multi-page editor holds this page.
		return null;
	}

	/**
	 * open a subEditor safely
	 */
	public static SubEditorInfo openSubEditorSafe(IMultiPageEditorPart source, IEditorInput input, String editor, REUSE_STRATEGY strategy) {
		// Wraps openSubEditor: every exception is logged and null is returned.
		try {
			return openSubEditor(source, input, editor, strategy);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to open subeditor " + editor + " in mainEditor " + source + " with input " + input, e);
		}
		return null;
	}

	/**
	 * The editor argument is a fully qualified class name loaded with Class.forName; a new page
	 * needs that class to have an accessible no-argument constructor. Example: pages [2, 5] of the
	 * class, strategy REUSE_EDITOR_ON_SAME_INPUT, page 5's input equals the new input, so page 5
	 * is returned unchanged in position with its input reset; if neither matches, a new page is
	 * added. With REUSE_EDITOR_ON_DIFFERENT_INPUT and no match, page 2 is reused instead.
	 */
	public static SubEditorInfo openSubEditor(IMultiPageEditorPart source, IEditorInput input, String editor, REUSE_STRATEGY strategy)
			throws Exception {
		if (strategy == null) {
			strategy = REUSE_STRATEGY.DONT_REUSE_EDITOR;
		}

		if (editor == null) {
			throw new NullPointerException("editor");
		}

		if (source == null) {
			throw new NullPointerException("source");
		}
		if (input == null) {
			throw new NullPointerException("input");
		}
		IMultiPageEditorPart multiPageEditorPart = source;
		Class<IEditorPart> editorClass = (Class<IEditorPart>) Class.forName(editor);

		IEditorPart editorInstance = null;
		int page = -1;
		int[] pages = source.getPages(editorClass);
		if (pages != null && pages.length != 0) {
			if (strategy == REUSE_STRATEGY.REUSE_EDITOR_ON_SAME_INPUT
					|| strategy == REUSE_STRATEGY.REUSE_EDITOR_ON_DIFFERENT_INPUT) {
				// Stops at the first page whose input equals the new one; otherwise both variables
				// are reset so that no match leaves page at -1.
				for (int i = 0; i < pages.length; i++) {
					page = pages[i];
					editorInstance = source.getPage(page);
					if (MiscUtil.areObjectsEquals(input, editorInstance.getEditorInput())) {
						break;
					}
					editorInstance = null;
					page = -1;
				}
			}

			// No equal input found: only the different-input strategy falls back to the first page
			// of the class.
			if (page == -1) {
				if (strategy == REUSE_STRATEGY.REUSE_EDITOR_ON_DIFFERENT_INPUT) {
					page = pages[0];
					editorInstance = source.getPage(page);
				}
			}
		}

		// editorInstance can only be set under one of the two reuse strategies, so this branch
		// reuses a page and the else branch adds one.
		if (editorInstance != null && strategy != REUSE_STRATEGY.DONT_REUSE_EDITOR) {
			if (editorInstance instanceof IReusableEditor) {
				((IReusableEditor) editorInstance).setInput(input);
				multiPageEditorPart
						.setPageImage(page, input.getImageDescriptor() == null ? null : input.getImageDescriptor().createImage());
				multiPageEditorPart.setPageText(page, input.getName());
			} else {
				logger.info(editorInstance + " does not implement IReusableEditor so its input could not be changed");
			}
		} else {
			editorInstance = editorClass.newInstance();

			page = multiPageEditorPart.addPage(editorInstance, input);
			multiPageEditorPart
					.setPageImage(page, input.getImageDescriptor() == null ? null : input.getImageDescriptor().createImage());
			multiPageEditorPart.setPageText(page, input.getName());
		}

		// Holds the page index, the editor on it and the multi-page editor that owns it.
		return new SubEditorInfo(page, editorInstance, multiPageEditorPart);
	}

	/**
	 * return {@link IEditorPart} or <code>null</code>.
	 * @see {@link #openEditor(ITreeElements)}
	 */
	public static IEditorPart openEditorSafe(IEditorInput input, String editorId) {
		// Same as the three-argument form with activation turned on.
		return openEditorSafe(input, editorId, true);
	}

	/**
	 * safe <code>openEditor(input, editor)</code>.
	 */
	public static IEditorPart openEditorSafe(IEditorInput input, String editor, boolean activate) {
		try {
			IEditorPart theEditor = BaseEditor.openEditor(input, editor, activate);
			// An editor whose class name contains "Error" is treated as a failed open, and null is
			// returned.
			if (theEditor != null && theEditor.getClass().getName().contains("Error")) {
				theEditor = null;
			}
			return theEditor;
		} catch (Exception e) {
			String s;
			try {
				// The input's toString is guarded so that a failure while building the log message
				// cannot replace the original exception.
				s = String.valueOf(input);
			} catch (Exception ex) {
				s = ex.getMessage();
			}
			logger.log(Level.SEVERE, "Failed to open editor " + editor + " with input " + s, e);
		}
		return null;
	}

	/**
	 * Open an editor for the specified input. The editor id will be found by finding its mapping in the plugin
	 * ca.ralvivio.ofys.ui.controls (ids of {@link IEditorInput}).
	 */
	public static IEditorPart openEditorSafe(IEditorInput input) {
		// The editor id is resolved from the editorInputMapping extension point; with no mapping
		// the call is logged and returns null.
		String editorId = getEditorIdMappingForInput(input);
		if (editorId != null) {
			return openEditorSafe(input, editorId);
		}
		logger.log(Level.SEVERE, "no editorId found for input " + (input == null ? null : input.getClass().getName()));
		return null;
	}

	/**
	 * Collects candidates to match: the input, and for an EditorInput also its data object and,
	 * for an IDDataObject, its referring class. Each "editor" element adds its editorId once for
	 * every candidate that matches, so one element can add the same id several times; each
	 * "delegate" element is instantiated on every call and asked about the original input. A
	 * failing element is logged and skipped. With zero ids the result is null; with several, the
	 * first in registry order wins and a warning is logged even when all of them are the same id.
	 */
	private static String getEditorIdMappingForInput(IEditorInput input) {
		List<Object> inputs = new ArrayList<Object>();
		inputs.add(input);
		if (input instanceof EditorInput) {
			IDataObject dataObject = ((EditorInput) input).getDataObject();
			inputs.add(dataObject);
			if (dataObject instanceof IDDataObject) {
				inputs.add(((IDDataObject) dataObject).getReferingClass());
			}
		}
		List<String> editorIds = new ArrayList<String>();
		IConfigurationElement[] config = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EDITOR_INPUT_MAPPING);
		for (IConfigurationElement e : config) {
			try {
				String name = e.getName();
				if ("editor".equals(name)) {
					String inputClassS = e.getAttribute("inputClass");
					ClassLoader loader = ResourceGetter.getNonNullClassLoader();
					Class<?> inputClass = loader.loadClass(inputClassS);
					String editorId = e.getAttribute("editorId");
					if (StringUtils.isBlank(editorId)) {
						throw new IllegalStateException("invalid editorId for inputClass " + inputClassS);
					}
					for (Object input2 : inputs) {
						// A Class candidate (the referring class) matches when it is inputClass or
						// one of its subtypes; for example a referring class that extends the
						// mapped class selects that editor.
						if (input2 instanceof Class && inputClass.isAssignableFrom((Class<?>) input2)) {
							editorIds.add(editorId);
							continue;
						}
						// An object candidate matches when its class is a supertype or a subtype
						// of the mapped class, so a mapping for a subclass of the input's class
						// also applies.
						if (input2.getClass().isAssignableFrom(inputClass)) {
							editorIds.add(editorId);
							continue;
						}
						if (inputClass.isAssignableFrom(input2.getClass())) {
							editorIds.add(editorId);
							continue;
						}
						if (inputClass.isInstance(input2)) {
							editorIds.add(editorId);
						}
					}

				} else if ("delegate".equals(name)) {
					String delegateClassS = e.getAttribute("class");
					ClassLoader loader = ResourceGetter.getNonNullClassLoader();
					Class<?> delegateClass = loader.loadClass(delegateClassS);
					IEditorInputMappingDelegate delegate = (IEditorInputMappingDelegate) delegateClass
							.newInstance();
					String editorId = delegate.getEditorId(input);
					if (editorId != null) {
						editorIds.add(editorId);
					}
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Failed to find editor input mapping for input "
						+ (input == null ? null : input.getClass().getName()), ex);
			}
		}
		if (editorIds.size() == 0) {
			return null;
		}
		if (editorIds.size() > 1) {
			String id = editorIds.get(0);
			logger.warning("More than 1 editorId found for input " + (input == null ? null : input.getClass().getName())
					+ ". returning " + id);
			return id;
		}
		return editorIds.get(0);
	}

	/**
	 * Throws an {@link Exception} if it was not successful.
	 * <p>
	 * if a non-dirty editor with the same editor id is found in the workbench, then this editor is reused and activated
	 * and no new Editor is opened
	 * @throws PartInitException
	 */
	public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
		return openEditor(input, editorId, true);
	}

	/**
	 * Throws an {@link Exception} if it was not successful.
	 * <p>
	 * If an existing non-dirty editor with the same editor id is found in the workbench,
	 * then there are following possible scenarios: <li>the existing editor implements {@link IReusableEditor}, then the input of
	 * this editor is simply set to the new {@link #setInput(IEditorInput)}</li> <li>if editor does not implement,
	 * {@link IReusableEditor}, then a new one is opened and the workbench editor save mechanism will discriminate the two
	 * editors</li> <li>the existing editor does implement {@link IBaseEditor}, then it is informed to use the new input by
	 * calling {@link IBaseEditor#changeEditorInput(IEditorInput)}</li>
	 *
	 */
	public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate) throws PartInitException {
		IEditorPart editor = null;
		IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			if (editor == null) {
				for (int i = 0; i < page.getEditorReferences().length; i++) {
					IEditorPart theEditor = page.getEditorReferences()[i].getEditor(false);
					if (theEditor != null && editorId.equals(theEditor.getClass().getName()) && !theEditor.isDirty()) {
						if (theEditor instanceof IBaseEditor) {
							editor = theEditor;
							((IBaseEditor) theEditor).changeEditorInput(input);
							if (activate) {
								page.activate(theEditor);
							}
							break;
						}

						if (theEditor instanceof IReusableEditor) {
							editor = theEditor;
							((IReusableEditor) theEditor).setInput(input);
							if (activate) {
								page.activate(theEditor);
							}
						}

						break;
					}
				}
			}
			if (editor == null) {
				// Reached when no open editor could be reused.
				editor = page.openEditor(input, editorId, activate, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
			}
		}

		return editor;
	}

	/**
	 * Wraps openEditorPlain: exceptions are logged with a guarded input string, and null is
	 * returned.
	 */
	public static IEditorPart openEditorSafePlain(IEditorInput input, String editorId) {
		try {
			return BaseEditor.openEditorPlain(input, editorId);
		} catch (Exception e) {
			String s;
			try {
				s = String.valueOf(input);
			} catch (Exception ex) {
				s = ex.getMessage();
			}
			logger.log(Level.SEVERE, "Failed to open editor " + editorId + " with input " + s, e);
		}
		return null;
	}

	/**
	 * Throws an {@link Exception} if it was not successful.
	 * <p>
	 * no check is done to find editor having the given input or not.
	 * @throws PartInitException
	 */
	public static IEditorPart openEditorPlain(IEditorInput input, String editorId) throws PartInitException {
		IEditorPart editor;
		IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			editor = page.openEditor(input, editorId, true, IWorkbenchPage.MATCH_NONE);
		} else {
			editor = null;
		}
		return editor;
	}

	/**
	 * Takes the first page of the first window rather than asking the workbench for its active
	 * page; null when none exists.
	 */
	private static IWorkbenchPage getActivePage() {
		IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			return workbench.getWorkbenchWindows()[0].getPages()[0];
		}
		return null;
	}

	/**
	 * guarantee no exception will be rethrow. (an exception will be logged though).
	 */
	public static void closeEditorsSafe(IEditorInput editorInput) {
		try {
			closeEditors(editorInput);
		} catch (Exception e) {
			// The exception is swallowed and not attached to the log record; only the input is
			// logged.
			logger.log(Level.WARNING, "Failed to close editors with input " + StringUtils.safeToString(logger, editorInput));
		}
	}

	/**
	 * Closes every editor on the page whose input equals the given one by
	 * MiscUtil.areObjectsEquals, passing false so nothing is saved and unsaved changes are dropped
	 * without asking; a PartInitException from reading an input stops the call.
	 */
	public static void closeEditors(IEditorInput editorInput) throws Exception {
		IWorkbenchPage page = getActivePage();
		if (page != null) {
			ArrayList<IEditorReference> list = new ArrayList<IEditorReference>(3);
			for (IEditorReference e : page.getEditorReferences()) {
				if (MiscUtil.areObjectsEquals(e.getEditorInput(), editorInput)) {
					list.add(e);
				}
			}
			if (list.size() > 0) {
				IEditorReference[] editorRefs = list.toArray(new IEditorReference[list.size()]);
				page.closeEditors(editorRefs, false);
			}
		}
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
		// Goes through setInputWithNotify so listeners hear about the input change, including the
		// reload done by changeEditorInput.
		super.setInputWithNotify(input);
	}

	/**
	 * return <code>null</code> if none performed.
	 */
	@Override
	public IStatus getLastSaveOrDeleteStatus() {
		return generic.getLastSaveOrDeleteStatus();
	}

	/**
	 * A null filter returns every editor reference on the first page; an exception from the filter
	 * ends the search and reaches the caller.
	 */
	public static List<IEditorReference> findOpenEditorReferences(PredicateA<IEditorReference> filter) {
		List<IEditorReference> list = new ArrayList<IEditorReference>(5);
		IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			for (IEditorReference r : page.getEditorReferences()) {
				if (filter == null || filter.evaluate(r)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	/**
	 * Ignores null and does nothing when the part is already the page's active editor.
	 */
	public static void setActiveEditor(IEditorPart part) {
		if (part == null) {
			return;
		}
		IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			IEditorPart activeEditor = page.getActiveEditor();
			if (activeEditor == part) {
				return;
			}
			page.activate(part);
		}
	}

	public static String getOpenEditorsLog() {
		StringBuilder b = new StringBuilder("OpenEditors" + "\n");
		IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
		if (workbench.getWorkbenchWindows().length > 0 && workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
			for (IEditorReference er : page.getEditorReferences()) {
				String input = "unknown";
				try {
					// Reading the input or dirty state of a reference can fail; a failure leaves
					// the field as "unknown" instead of ending the listing.
					input = String.valueOf(er.getEditorInput());
				} catch (Exception e) {
				}
				String isDirty = "unknown";
				try {
					isDirty = String.valueOf(er.isDirty());
				} catch (Exception e) {
				}

				b.append(String.format("OpenEditor [id=%s, name=%s, dirty=%s, input=%s]", er.getId(), er.getName(), isDirty,
						input));
				b.append('\n');
			}
		}
		return b.toString();
	}

	public ScrolledForm getForm() {
		return form;
	}

	@Override
	public void refreshFont() {
		// Called through the ResourceGetter listener registered in createPartControl; refreshes
		// fonts on the whole editor tree and lays out every descendant again.
		FontAwareComposite.refreshFont(parentComposite);
		parentComposite.layout(true, true);
	}

	/**
	 * Left, right and bottom margins are 5 pixels, the top margin is 15, and controls are spaced 5
	 * pixels apart.
	 */
	protected FormLayout getFormLayout() {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.spacing = 5;
		layout.marginLeft = 5;
		layout.marginTop = 15;
		layout.marginBottom = 5;
		layout.marginHeight = 0;
		layout.marginRight = 5;
		return layout;
	}

	/**
	 * Same margins as getFormLayout but with no spacing between controls.
	 */
	public FormLayout getFormLayoutNoSpacing() {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.spacing = 0;
		layout.marginLeft = 5;
		layout.marginTop = 15;
		layout.marginBottom = 5;
		layout.marginHeight = 0;
		layout.marginRight = 5;
		return layout;
	}

	@Override
	public boolean isDeleteAllowed() {
		EditorInput input = generic.getEditorInput();
		if (input != null) {
			EditableDataObject completeDataObject = input.getCompleteDataObject();
			if (completeDataObject != null) {
				if (completeDataObject.getId() != null) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

}
