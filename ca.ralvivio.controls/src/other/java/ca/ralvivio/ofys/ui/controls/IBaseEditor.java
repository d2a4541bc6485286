/*
 * Declares what a base editor exposes to the controls around it: its workbench part and input,
 * dirty and data-dirty state, and save, cancel, delete and refresh in both monitor and Runnable
 * forms. It also covers property-change listeners, titles and tool tips, and registration of
 * switch tables and assist texts. Only constants and abstract methods appear here, so call order
 * and threading are left to implementations.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

/**
 * Define method to implements for BaseEditor
 * some method can not be used safely with AEditor which break the WorkBenchPart calling
 * sequence
 *
 */

public interface IBaseEditor {

	
	public IEditorPart getEditorPart();
	
	public boolean isDirty();
	
	/**
	 * Custom property id for firePropertyChange and property listeners; 300 differs from the
	 * workbench's own PROP_TITLE, PROP_DIRTY and PROP_INPUT ids.
	 */
	public static final int PROP_DATAOBJECT = 300;
	
	public void showDataObject();
	
	public void doSave(IProgressMonitor monitor);
	
	public void doCancel(IProgressMonitor monitor);
	
	public void doDelete(IProgressMonitor monitor);
	
	public void doRefresh(IProgressMonitor monitor);
	
	/**
	 * These overloads take a Runnable in place of a progress monitor; the two-argument form adds a
	 * flag that each implementation interprets.
	 */
	public void doSave(Runnable performSwitchWhenSaved);
	
	public void doSave(Runnable performSwitchWhenSaved, boolean onlyPerformSwitchWhesSaved);
	
	public void doCancel();
	
	public void doDelete(Runnable performSwitchWhenDeleted);
	
	public void doRefresh();
	
	public void checkDirty();
	
	public void initData();
	
	public void initDataOverride();
	
	public void initializeCompleteDataObject(IEditableDataObject dataObject);
	
	public boolean mustEditDataObject();
	
	public void firePropertyChange(int property);
	
	public void addPropertyListener(IPropertyListener listener);
	
	public void removePropertyListener(IPropertyListener listener);
	
	public IEditorInput getEditorInput();
	
	public void showAllDataObject();
	
	public void setToolBarStatus();
	
	public String getTitleToolTip();
	
	public String getEditorTitle();
	
	public Image getEditorTitleImage();
	
	public boolean isDataDirty();
	
	public String getSuperTitleToolTip();
	
	public void registerSwitchTable(ISwitchTable sw);
	
	public void registerAssistText(IAssistText at);
	
	public IVariablesReplacer<IEditableDataObject> getVariablesReplacer();	
	
	public IVariablesReplacer<IEditableDataObject> getVariablesReplacerNewInstance();
	
	public boolean isDisposed();
	
	public void justBeforeSaving();
	
	public void saved();
	
	public void saveFailed();
	
	public IStatus getLastSaveOrDeleteStatus();
	
	public boolean getLastKnowDirtyStatus();
	
	public void setPartName(String partName);
	
	public void setTitleImage(Image titleImage);
	
	public int getUniqueKey();
	
	public void changeEditorInput(IEditorInput newInput);
	
	public void setEnabled(boolean inEdition);
	
}
