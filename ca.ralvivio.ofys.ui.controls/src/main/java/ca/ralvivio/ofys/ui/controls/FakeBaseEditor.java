/*
 * Implements IBaseEditor without any behaviour. Every void method returns at once, every boolean
 * query answers false, getUniqueKey answers 0 and every object getter answers null. Code holding
 * an IBaseEditor can use this object where no real editor exists. It must then handle null from
 * getEditorTitle, getEditorInput, getAccessor, getVariablesReplacer, getEditorPart and
 * getLastSaveOrDeleteStatus. The only method with a body is initData, which passes control to
 * initDataOverride, whose body is empty.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

public class FakeBaseEditor implements IBaseEditor
{

	@Override
	public boolean isDisposed() {
		// Always false, so a disposal check never treats this object as gone.
		return false;
	}


	public boolean isDataLocked() {
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		
	}

	@Override
	public void setToolBarStatus() {
		
	}

	public void redrawControls() {
		
	}

	@Override
	public int getUniqueKey() {
		// Every instance answers 0, so two instances cannot be told apart by this key.
		return 0;
	}

	@Override
	public boolean getLastKnowDirtyStatus() {
		return false;
	}

	@Override
	public String getEditorTitle() {
		// Null rather than an empty string, so code that builds a title from this value must test
		// for null first.
		return null;
	}

	@Override
	public String getTitleToolTip() {
		return null;
	}

	@Override
	public String getSuperTitleToolTip() {
		return null;
	}

	@Override
	public Image getEditorTitleImage() {
		return null;
	}

	@Override
	public boolean isDirty() {
		// isDirty, isDataDirty and getLastKnowDirtyStatus all answer false, so this object never
		// reports unsaved changes.
		return false;
	}

	@Override
	public void registerSwitchTable(ISwitchTable switchTable) {
		
	}

	@Override
	public void checkDirty() {
		
	}

	@Override
	public void setTitleImage(Image image) {
		
	}

	@Override
	public void setPartName(String name) {
		
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public void initializeCompleteDataObject(EditableDataObject dataObject) {
		
	}

	public void refreshFont() {
		
	}

	@Override
	public void firePropertyChange(int propertyId) {
		
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		
	}

	@Override
	public boolean isDataDirty() {
		return false;
	}

	public void setCloseEditorAfterSave() {
		
	}

	@Override
	public void saved() {
		
	}

	@Override
	public void saveFailed() {
		
	}

	@Override
	public void doDelete(IProgressMonitor monitor) {
		
	}

	@Override
	public void changeEditorInput(IEditorInput editorInput) {
		
	}

	@Override
	public void doRefresh(IProgressMonitor monitor) {
		
	}

	@Override
	public BaseAccessorClient getAccessor() {
		// No accessor is returned, so nothing can be loaded or saved through this object.
		return null;
	}

	@Override
	public void doCancel(IProgressMonitor monitor) {
		
	}

	@Override
	public void initDataOverride() {
		
	}

	@Override
	public void showAllDataObject() {
		
	}

	@Override
	public void showDataObject() {
		
	}

	@Override
	public IVariablesReplacer getVariablesReplacer() {
		return null;
	}

	@Override
	public IVariablesReplacer getVariablesReplacerNewInstance() {
		return null;
	}

	@Override
	public boolean mustEditDataObject() {
		return false;
	}

	@Override
	public void addPropertyListener(IPropertyListener listener) {
		
	}

	@Override
	public void removePropertyListener(IPropertyListener listener) {
		
	}

	@Override
	public IEditorPart getEditorPart() {
		return null;
	}

	@Override
	public void justBeforeSaving() {
		
	}

	@Override
	public void doCancel() {
		
	}

	@Override
	public void doDelete(Runnable delegate) {
		
	}

	@Override
	public void doRefresh() {
		
	}

	@Override
	public void doSave(Runnable delegate) {
		
	}

	@Override
	public IStatus getLastSaveOrDeleteStatus() {
		// Null, because no save or delete ever runs here to leave a status.
		return null;
	}

	@Override
	public void doSave(Runnable delegate, SaveCallback callbackDelegate, boolean displayErrorStatus) {
		
	}

	/**
	 * initData is final, so a subclass can hook into initialisation only by overriding
	 * initDataOverride.
	 */
	@Override
	public final void initData() {
		// Here the call has no effect, since initDataOverride has an empty body.
		initDataOverride();
		
	}

}
