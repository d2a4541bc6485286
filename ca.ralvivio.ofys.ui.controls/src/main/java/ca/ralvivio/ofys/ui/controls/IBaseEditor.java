/*
 * Contract for a data-object editor built on an Eclipse editor part. It offers save, cancel,
 * delete and refresh both with a progress monitor and as direct calls, along with dirty tracking,
 * title and image access, and calls made around saving. It extends IBaseEditor2 and declares that
 * interface's methods again.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

public interface IBaseEditor extends IBaseEditor2 {

	/**
	 * Property id 300, named for the data object, for use with firePropertyChange and the
	 * registered property listeners.
	 */
	public static final int PROP_DATAOBJECT = 300;

	IEditorPart getEditorPart();

	boolean isDirty();

	void showDataObject();

	void doSave(IProgressMonitor m);

	void doCancel(IProgressMonitor m);

	void doDelete(IProgressMonitor m);

	void doRefresh(IProgressMonitor m);

	void doSave(final Runnable kill);

	/**
	 * Save variant that takes a kill runnable, a save callback and a manageDirty flag.
	 */
	void doSave(final Runnable kill, final SaveCallback callback, boolean manageDirty);

	void doCancel();

	void doDelete(final Runnable kill);

	void doRefresh();

	void checkDirty();

	void initData();

	void initDataOverride();

	BaseAccessorClient getAccessor() throws CannotConnectToServerException;

	void initializeCompleteDataObject(EditableDataObject dataObject);

	boolean mustEditDataObject();

	void firePropertyChange(int propId);

	void addPropertyListener(IPropertyListener listener);

	void removePropertyListener(IPropertyListener listener);

	IEditorInput getEditorInput();

	void showAllDataObject();

	void setToolBarStatus();

	String getTitleToolTip();

	String getEditorTitle();

	Image getEditorTitleImage();

	boolean isDataDirty();

	String getSuperTitleToolTip();

	void registerSwitchTable(ISwitchTable switchTable);

	IVariablesReplacer<EditableDataObject> getVariablesReplacer();

	IVariablesReplacer<EditableDataObject> getVariablesReplacerNewInstance();

	boolean isDisposed();

	void justBeforeSaving();

	void saved();

	void saveFailed();

	IStatus getLastSaveOrDeleteStatus();

	/**
	 * Declared here and in IBaseEditor2 with the same signature, so one implementation satisfies
	 * both.
	 */
	boolean getLastKnowDirtyStatus();

	void setPartName(String partName);

	void setTitleImage(Image image);

	int getUniqueKey();

	void changeEditorInput(IEditorInput editorInput);

	void setEnabled(boolean flag);

}
