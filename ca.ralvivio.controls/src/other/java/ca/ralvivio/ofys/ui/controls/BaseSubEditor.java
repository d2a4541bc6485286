/*
 * Serves as one page of a BaseMultiEditor whose data is loaded lazily: the page borrows its editor
 * input and unique key from the parent, and calls the subclass's load() only when the page is the
 * parent's active page and the boolLoad flag is still set. The flag is cleared just before each
 * load and set again when the parent fires property id 300, so the next activation reloads.
 * Loading is tried from two paths, showDataObject() and the listener registered on the parent for
 * property id -2. After load(), showDataObject() leaves display work to showDataObjectOverride().
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public abstract class BaseSubEditor extends BaseEditor {
	public BaseSubEditor() {
		
	}
	
	/**
	 * The listener field is initialized before this body runs, so setParentEditor can register it
	 * right away.
	 */
	public BaseSubEditor(MultiPageEditorPart parentEditor) {
		this.setParentEditor(parentEditor);
	}
	
	@Override
	public void setFocus() {
		
	}
	@Override
	public IEditorInput getEditorInput() {
		return this.getParentEditor().getEditorInput();
	}
	protected ArrayList<IEditionListener> lstListener = new ArrayList<IEditionListener>();
	@Override
	public void init(IEditorSite site, IEditorInput p_input)
			throws PartInitException {
		setSite(site);
		this.setInput(p_input);
		generic = new EditorsGenericFunctions(this);
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// Keeps a reference to parent, then runs the numbered creation steps in sequence, with the
		// container composite built from parent first.
		parentComposite = parent;
		this.containerComposite = createPartControlCreateContainerComposite1(parent);
		this.createPartControlCreateMyControl2();
		this.createPartControlRefreshFont3();
		this.createPartControlSetUILoaded4();
	}

	@Override
	protected void setUILoaded() {
		
	}
	/**
	 * shoudLoad won't be set to false
	 */
	public abstract void load();
	
	
	/**
	 * Don't use this method
	 */
	@Override
	public void initDataOverride() {
		
	}
	
	@Override
	public boolean isDataDirty() {
		// Always clean: this page never makes the parent editor dirty through this method.
		return false;
	}

	@Override
	public void setToolBarStatus() {
		
	}
	@Override
	public IVariablesReplacer<IEditableDataObject> getVariablesReplacerNewInstance() {
		return null;
	}
	
	/**
	 * Lazy loading control
	 */
	protected boolean boolLoad = true;
	@Override
	public Image getEditorTitleImage() {
		return null;
	}
	@Override
	public int getUniqueKey() {
		return this.getParentEditor().getUniqueKey();
	}
	
	public boolean isShouldLoad() {
		return this.boolLoad;
	}
	public void setShouldLoad(boolean p_bool) {
		this.boolLoad = p_bool;
	}
	private boolean hasRecords = false;
	/**
	 * To know if we must load? If I have records, I'll need to load.
	 */
	public boolean hasRecords() {
		return hasRecords;
	}
	public void setHasRecords(boolean p_bool) {
		this.hasRecords = p_bool;
	}
	/**
	 * Privileged access to the parent multipage editor
	 */
	private BaseMultiEditor parentEditor;
	public BaseMultiEditor getParentEditor() { return parentEditor; }

	private final class IPropertyListenerImplementation implements IPropertyListener {
		public IPropertyListenerImplementation() {
			
		}
		@Override
		public void propertyChanged(Object source, int propId) {
			// Loads only if this page is active and has not loaded since the flag was last set;
			// clearing the flag before load() means a repeated -2 event does not load again.
			if (propId == -2) {
				if (parentEditor.isActivePage(BaseSubEditor.this) && isShouldLoad()) {
					setShouldLoad(false);
					load();
				}
			} else if (propId == 300) {
				// Arms the next load without doing it now; it waits for a later -2 event or a
				// showDataObject() call while this page is active.
				setShouldLoad(true);
			}
		}
	}
	
	/**
	 * Moving to a different parent first unregisters the listener from the old one so it stops
	 * receiving its events; passing the current parent again does nothing. A parent that is not a
	 * BaseMultiEditor fails with ClassCastException.
	 */
	public final void setParentEditor(MultiPageEditorPart parentEditor) {
		if (parentEditor == null) {
			throw new NullPointerException("parentEditor");
		}
		if (this.parentEditor != parentEditor) {
			if (this.parentEditor != null) {
				this.parentEditor.removePropertyListener(propertyListener);
			}
			this.parentEditor = (BaseMultiEditor) parentEditor;
			if (this.parentEditor != null) {
				this.parentEditor.addPropertyListener(propertyListener);
			}
		}
	}

	private final IPropertyListenerImplementation propertyListener = new IPropertyListenerImplementation();
	
	@Override
	public final void showDataObject()  {
		if (parentEditor.isActivePage(this) && isShouldLoad()) {
			setShouldLoad(false);
			this.load();
		}
		this.showDataObjectOverride();
	}
	
	protected abstract void showDataObjectOverride();
}
