/*
 * Edits a row property through a combo box whose choices are the items array, read and written by
 * reflection with the getter and setter names from the superclass. One ComboBoxViewerCellEditor is
 * shared by all rows. It uses the given label provider, or a plain LabelProvider if none is
 * passed. A changed value is written with a setter whose parameter type is the class passed in as
 * c. Success triggers a row update and checkDirty.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;

public class ComboBoxEditingSupport extends MyEditingSupport {

	private final TableViewer viewer;

	private final CellEditor editor;

	public ComboBoxEditingSupport(final TableViewer viewer, final IBaseEditor ed, final String g, final String s, final Class<?> c, final Object[] items,
			final LabelProvider labelProvider, final int style) {
		super(viewer, ed, g, s, c, style);
		this.viewer = viewer;
		this.editor = new ComboBoxViewerCellEditor(this.viewer.getTable(), 2);

		if( labelProvider == null)
			((ComboBoxViewerCellEditor) this.editor).setLabelProvider(new LabelProvider());
		else
			((ComboBoxViewerCellEditor) this.editor).setLabelProvider(labelProvider);

		((ComboBoxViewerCellEditor) this.editor).setContentProvider(ArrayContentProvider.getInstance());
		((ComboBoxViewerCellEditor) this.editor).setInput(items);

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

			System.out.println("method = " + m.toString());
			return m.invoke(element, null);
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
		// If the getter cannot be found or called, the row element itself is returned instead of
		// null.
		return element;
	}

	@Override
	protected void setValue(final Object element, final Object value) {
		boolean error = true;
		try {
			final Object old = getValue(element);
			if ((old != null) && old.equals(value)) {
				return;
			}

			final Class<? extends Object> c = element.getClass();
			// clazz, the class given to the constructor, must match the setter's declared
			// parameter type exactly for getMethod to find it.
			final Class<?>[] paramTypes = { clazz };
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
			this.viewer.update(element, null);
			checkDirty();
		}
	}

}
