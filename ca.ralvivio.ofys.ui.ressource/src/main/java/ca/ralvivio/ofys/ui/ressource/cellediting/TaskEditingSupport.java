/*
 * Gives each table row an actions cell whose dialog-style editor opens a TaskPopupWindow for the
 * viewer's first selected row. The chosen action is applied at once: DEACTIVATE and ACTIVATE
 * switch the row's deleted flag, and COPY_LINE adds a clone with a null id and a fresh creation
 * time. The cell's value is not used, since getValue returns null and setValue does nothing.
 * canEdit is overridden because no getter, setter or type is passed to the base class.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.data.middle.dataobjects.service.IEditableDataObjectDeleted;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TaskEditingSupport extends MyEditingSupport {

	private final TableViewer viewer;
	private final CellEditor editor;
	private FormToolkit toolkit;

	public TaskEditingSupport(TableViewer viewer, IBaseEditor ed, FormToolkit toolkit, int style) {
		
		// The base canEdit would refuse every row because clazz and the setter name are null,
		// hence the override below.
		super(viewer, ed, null, null, null, style);
		
		this.viewer = viewer;
		this.toolkit = toolkit;
		
		this.editor = new MyDialogCellEditor(viewer.getTable()) {

			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				
				cellEditorWindow.setFocus();
				
				// The action targets the viewer's first selected element, not the element given to
				// the cell editor, and that element must implement IEditableDataObjectDeleted.
				if (TaskEditingSupport.this.viewer.getSelection() != null) {
					final IEditableDataObjectDeleted def = (IEditableDataObjectDeleted) ((IStructuredSelection) TaskEditingSupport.this.viewer.getSelection()).getFirstElement();
					new TaskPopupWindow(cellEditorWindow.getShell(), SWT.BORDER, getButton(), TaskEditingSupport.this.toolkit) {
						
						@Override
						public void dataSelectedInControl(Tasks item, boolean selected) {
							// The superclass call stores the chosen action as the result and
							// closes the popup before the action is applied here.
							super.dataSelectedInControl(item, selected);
							
							if (this.getResult() != null) {
								if (Tasks.DEACTIVATE.equals(this.getResult())) {
									// The flag is changed, and the row redrawn and the dirty state
									// checked, only when the state actually changes.
									if (!def.getIsDeleted()) {
										def.setIsDeleted(Boolean.TRUE);
										TaskEditingSupport.this.viewer.update(def, null);
										TaskEditingSupport.this.checkDirty();
									}
								}
								else if (Tasks.ACTIVATE.equals(this.getResult())) {
									if (def.getIsDeleted()) {
										def.setIsDeleted(Boolean.FALSE);
										TaskEditingSupport.this.viewer.update(def, null);
										TaskEditingSupport.this.checkDirty();
									}
								}
								else if (Tasks.COPY_LINE.equals(this.getResult())) {
									// The clone has a null id, so under READ_ONLY_IF_NOT_NEW the
									// copy counts as new and stays editable.
									IEditableDataObjectDeleted newDef = (IEditableDataObjectDeleted) def.cloneSetIdNull();
									try {
										Class<? extends Object> c = newDef.getClass();
										Class<?>[] paramTypes = new Class[]{Long.class};
										// Row classes without setCreatedDatetime are silently
										// skipped: NoSuchMethodException is ignored while the
										// other reflection errors are printed.
										Method m = c.getMethod("setCreatedDatetime", paramTypes);
										m.invoke(newDef, new Long(Calendar.getInstance().getTimeInMillis()));

									} catch (NoSuchMethodException e) {
									} catch (IllegalArgumentException e1) {
										e1.printStackTrace();
									} catch (IllegalAccessException e1) {
										e1.printStackTrace();
									} catch (InvocationTargetException e1) {
										e1.printStackTrace();
									}
									
									TaskEditingSupport.this.viewer.add(newDef);
									TaskEditingSupport.this.checkDirty();
								}
							}
						}
					};
				}
				
				// All effects happen in the popup's callback, so no value is returned to the cell
				// editor.
				return null;
			}
		};
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return this.editor;
	}
	
	@Override
	protected boolean canEdit(Object element) {
		
		Class<? extends Object> c = element.getClass();
		boolean canEdit = true;
		
		// Same id rule as the base class, without the setter check that would fail here.
		if ((this.style & READ_ONLY_IF_NOT_NEW) != 0) {
			try {
				Method m = c.getMethod("getId");
				Object id = m.invoke(element);
				canEdit = id == null;
				
			} catch (SecurityException | NoSuchMethodException | IllegalArgumentException
					| IllegalAccessException | InvocationTargetException e) {
				canEdit = false;
			}
		}
		
		return canEdit;
	}

	@Override
	protected Object getValue(Object element) {
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Do nothing!!
	}
}
