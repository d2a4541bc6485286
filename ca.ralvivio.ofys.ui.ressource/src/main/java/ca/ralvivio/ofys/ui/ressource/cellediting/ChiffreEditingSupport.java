/*
 * Edits a String property of a table row through reflection, using the getter and setter names
 * passed to the superclass. A ChiffreTextCellEditor is created once in read-only style and shared
 * by every row. After a successful write, the row is redrawn and checkDirty is called.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.ChiffreTextCellEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class ChiffreEditingSupport extends MyEditingSupport {

	private final TableViewer viewer;

	private final CellEditor editor;

	public ChiffreEditingSupport(final TableViewer viewer, final BaseEditor ed, final String g, final String s, final int style) {
		super(viewer, ed, g, s, String.class, style);
		this.viewer = viewer;
		this.editor = new ChiffreTextCellEditor(this.viewer.getTable(), SWT.READ_ONLY);
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		return this.editor;
	}

	@Override
	protected Object getValue(final Object element) {
		final Class<? extends Object> c = element.getClass();
		try {
			final Class<?>[] paramTypes = new Class<?>[0];
			final Method m = c.getMethod(getMethodName, paramTypes);
			return m.invoke(element, null);

		} catch (NoSuchMethodException e) {
			System.out.println(e.toString());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		boolean error = true;
		try {
			final Object old = getValue(element);
			// An unchanged value returns before any write, so the viewer update and checkDirty are
			// skipped. A null old value always proceeds to the setter.
			if (old != null && old.equals(value)) {
				return;
			}

			final Class<? extends Object> c = element.getClass();
			final Class<?>[] paramTypes = {String.class};
			// The setter must be public and take exactly a String parameter. A value of another
			// type fails in invoke, and that failure is caught.
			final Method m = c.getMethod(setMethodName, paramTypes);
			m.invoke(element, value);
			error = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}

		// error stays true on any caught exception, so the row refresh and dirty check happen only
		// after the setter actually ran.
		if (!error) {
			this.viewer.update(element, null);
			checkDirty();
		}
	}
}
