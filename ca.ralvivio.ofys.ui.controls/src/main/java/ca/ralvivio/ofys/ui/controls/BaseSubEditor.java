/*
 * Base class for one editor page hosted inside a BaseMultiEditor; it takes its editor input and
 * unique key from that parent. A property listener registered on the parent sets the load-pending
 * flag when property 300 fires. When property -2 fires, the listener calls load() only if this
 * page is the parent's active page and a load is pending. showDataObject applies the same check
 * before calling showDataObjectOverride, and the flag is cleared before each load() call. Several
 * BaseEditor hooks are stubbed here, returning null or false or doing nothing.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;

public abstract class BaseSubEditor extends BaseEditor {
	private final class IPropertyListenerImplementation implements
			IPropertyListener {
		@Override
		public void propertyChanged(Object source, int propId) {
			if (propId == -2) {
				// Don't load when not visible
				if (getParentEditor().isActivePage(BaseSubEditor.this)
						&& isShouldLoad()) {
					setShouldLoad(false);
					load();
				}
			} else if (propId == 300) {

				setShouldLoad(true);
			}
		}
	}

	protected ArrayList<IEditionListener> lstListener = new ArrayList<IEditionListener>();
	/**
	 * Starts true, so the first time the page is active, either trigger loads it.
	 */
	protected boolean boolLoad = true;

	private BaseMultiEditor parentEditor;
	/**
	 * Kept as one instance so the same listener object can be removed from a previous parent in
	 * setParentEditor.
	 */
	private IPropertyListenerImplementation propertyListener = new IPropertyListenerImplementation();

	/**
	 * Leaves parentEditor null; getEditorInput, getUniqueKey, showDataObject and the property
	 * listener dereference it, so setParentEditor must be called before any of them.
	 */
	public BaseSubEditor() {

	}

	public BaseSubEditor(BaseMultiEditor parentEditor) {
		setParentEditor(parentEditor);
	}

	protected EditorsGenericFunctions initializeEditorsGeneric() {
		return new EditorsGenericFunctions(this, false);
	}

	public void setFocus() {
	}

	public IEditorInput getEditorInput() {
		return getParentEditor().getEditorInput();
	}

	/**
	 * Stores site and input only; getEditorInput still returns the parent's input rather than the
	 * one stored here.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		// Order matters: container first, then this page's controls, then the UI-loaded step, and
		// only then registration with ResourceGetter.
		parentComposite = parent;
		containerComposite = createPartControlCreateContainerComposite1(parent);
		createPartControlCreateMyControl2();
		// Do this after UI is created
		createPartControlSetUILoaded4();
		ResourceGetter.addListener(this);
	}
	
	protected void setUILoaded() {
		
	}

	/**
	 * Loads the editor's data. Implementations don't need to update the
	 * shouldLoad flag.
	 */
	public abstract void load();

	public boolean isShouldLoad() {
		return boolLoad;
	}

	public void setShouldLoad(boolean boolLoad) {
		this.boolLoad = boolLoad;
	}

	public BaseMultiEditor getParentEditor() {
		return parentEditor;
	}

	@Override
	public BaseAccessorClient getAccessor() {
		return null;
	}

	@Override
	public void initDataOverride() {

	}

	public boolean isDataDirty() {
		return false;
	}

	public void setToolBarStatus() {

	}

	@Override
	public IVariablesReplacer<EditableDataObject> getVariablesReplacerNewInstance() {
		return null;
	}
	
	public Image getEditorTitleImage() {
		return null;
	}

	public int getUniqueKey() {
		return getParentEditor().getUniqueKey();
	}

	/**
	 * A null parent is rejected. Passing the current parent again does nothing, so the listener is
	 * never added twice, and a previous parent loses its listener before the new one gets it.
	 */
	public final void setParentEditor(BaseMultiEditor parentEditor) {
		if (parentEditor == null) {
			throw new NullPointerException("parentEditor");
		}
		if (this.parentEditor != parentEditor) {
			if (this.parentEditor != null) {
				this.parentEditor.removePropertyListener(propertyListener);
			}
			this.parentEditor = parentEditor;
			if (this.parentEditor != null) {
				this.parentEditor.addPropertyListener(propertyListener);
			}
		}
	}

	public final void showDataObject() {
		// Don't load when not visible
		if (getParentEditor().isActivePage(this) && isShouldLoad()) {
			setShouldLoad(false);
			load();
		}
		// Runs on every call, whether or not a load was performed just before.
		showDataObjectOverride();
	}

	protected abstract void showDataObjectOverride();
}
