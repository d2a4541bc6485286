/*
 * Links a table column to a property that is read and written by reflection, with getMethodName
 * and setMethodName from the superclass naming the getter and setter. JFace calls getCellEditor
 * for the one shared dialog editor, getValue to fill it and setValue to store the result. setValue
 * reuses getValue to skip unchanged values, and reflection failures are printed and swallowed.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.BaseEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Control;

/**
 * Edits a property through a dialog cell editor; the element's setter must declare an EnumSet
 * parameter.
 */
public class DialogEditingSupport extends MyEditingSupport {

	private final TableViewer viewer;

	private final CellEditor editor;

	public DialogEditingSupport(final TableViewer viewer, final BaseEditor ed, final String g, final String s, final int style) {
		// EnumSet.class is passed as the property type, matching the exact parameter type setValue
		// looks up.
		super(viewer, ed, g, s, EnumSet.class, style);

		this.viewer = viewer;
		this.editor = new DialogCellEditor(this.viewer.getTable()) {
			@Override
			protected Object openDialogBox(final Control cellEditorWindow) {
				// Returning null tells DialogCellEditor to apply nothing, so this button alone
				// never reaches setValue.
				System.out.println("clicked on the button");
				return null;
			}
		};
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		return this.editor;
	}

	/**
	 * Calls the no-argument getter by name; a failure is printed and gives null.
	 */
	@Override
	protected Object getValue(final Object element) {
		final Class<?> c = element.getClass();
		try {
			// An empty parameter list makes getMethod find only a public no-argument getter,
			// inherited ones included.
			final Class<?>[] paramTypes = new Class[0];
			final Method m = c.getMethod(getMethodName, paramTypes);

			System.out.println("method = " + m.toString());
			return m.invoke(element, (Object[]) null);

		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Equal values skip the setter. Only a successful invoke refreshes the row and runs
	 * checkDirty.
	 */
	@Override
	protected void setValue(final Object element, final Object value) {
		boolean error = true;
		try {
			final Object old = getValue(element);
			if (old == null ? value == null : old.equals(value)) {
				return;
			}
			final Class<? extends Object> c = element.getClass();
			// The setter must declare its parameter exactly as EnumSet; a setter taking Set is not
			// found.
			final Class<?>[] paramTypes = { EnumSet.class };
			final Method m = c.getMethod(setMethodName, paramTypes);
			System.out.println("method = " + m.toString());
			m.invoke(element, value);
			error = false;
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (!error) {
			// A null property array refreshes every column of the row.
			this.viewer.update(element, null);
			checkDirty();
		}
	}

}
