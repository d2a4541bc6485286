/*
 * Edits a String row property through a plain TextCellEditor, using a getter and setter called by
 * reflection. getValue returns whatever the getter returns. setValue skips the update when the old
 * and new values are equal. Otherwise it calls a setter that takes a String, then refreshes the
 * row and checks the editor's dirty state.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class StringEditingSupport extends MyEditingSupport {

    private final TableViewer viewer;
    private final CellEditor editor;

	/**
	 * Uses style NONE, so rows are editable whatever their id.
	 */
	public StringEditingSupport(TableViewer viewer, IBaseEditor ed, String g, String s) {
		this(viewer, ed, g, s, NONE);
	}
	
	public StringEditingSupport(TableViewer viewer, IBaseEditor ed, String g, String s, final int style) {
		
		super(viewer, ed, g, s, String.class, style);
		this.viewer = viewer;
		this.editor = new TextCellEditor(viewer.getTable());
		
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return this.editor;
	}

	@Override
	protected Object getValue(Object element) {
		
		try {
			Class<? extends Object> c = element.getClass();
			Class<?>[] paramTypes = new Class[]{};
			Method m = c.getMethod(this.getMethodName, paramTypes);
			// The getter's result is returned as is, null included, and the text editor receives
			// it directly.
			return m.invoke(element, (Object[]) null);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		boolean error = true;
		
		try {
			Object old = getValue(element);
			
			// Objects.equals treats two nulls as equal, while null against "" counts as a change
			// and reaches the setter.
			if (Objects.equals(old, value)) {
				return;
			}
			
			Class<? extends Object> c = element.getClass();
			// The setter must declare exactly one String parameter.
			Class<?>[] paramTypes = new Class[]{String.class};
			Method m = c.getMethod(this.setMethodName, paramTypes);
			
			System.out.println("method = " + m.toString());
			
			m.invoke(element, value);

			error = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		
		// The row is redrawn and the dirty state checked only after the setter call succeeded.
		if (!error) {
			this.viewer.update(element, null);
			this.checkDirty();
		}
	}
}
