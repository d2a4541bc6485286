/*
 * Edits a numeric row property as text through a NumberTextCellEditor. getValue calls the getter
 * by reflection and turns the result into a string, so the text editor always works on strings.
 * setValue compares the old string with the new one, parses the text into clazz (Integer, Double
 * or BigDecimal), calls the setter, then refreshes the row and checks the editor's dirty state.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.NumberTextCellEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class NumberEditingSupport extends MyEditingSupport {

	private final TableViewer viewer;
	private final CellEditor editor;

	public NumberEditingSupport(TableViewer viewer, IBaseEditor ed, String g, String s, Class<?> c, int style) {
		
		super(viewer, ed, g, s, c, style);
		
		this.viewer = viewer;
		// One cell editor instance is created per column and returned for every row.
		this.editor = new NumberTextCellEditor(viewer.getTable(), SWT.NONE, 10);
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
			// A null argument array calls the no-argument getter.
			Object ret = m.invoke(element, (Object[]) null);
			// A null property shows as empty text, and 42 shows as "42".
			return ret == null ? "" : ret.toString();

		} catch (NoSuchMethodException e) {
			System.out.println(e.toString());
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}
		
		// Reflection failures are printed and yield null.
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		
		boolean error = true;
		
		try {
			Object old = getValue(element);
			
			// The comparison is string against string, so unchanged text skips the setter, the row
			// refresh and the dirty check.
			if (old.equals(value)) {
				return;
			}
			
			Class<? extends Object> c = element.getClass();
			Class<?>[] paramTypes = new Class[]{this.clazz};
			Method m = c.getMethod(this.setMethodName, paramTypes);
			
			// For any clazz other than the three handled below, castVal stays null and the setter
			// receives null.
			Object castVal = null;
			
			if (this.clazz.equals(Integer.class)) {
				if (value == null) {
					castVal = null;
				}
				castVal = Integer.valueOf((String)value);
			}
			else if (this.clazz.equals(Double.class)) {
				if (value == null) {
					castVal = null;
				}
				castVal = Double.valueOf((String)value);
			}
			else if (this.clazz.equals(BigDecimal.class)) {
				if (value == null) {
					castVal = null;
				}
				// The text is parsed as a double first, so "12.5" becomes 12.5 and then a
				// BigDecimal built from that double's string form.
				castVal = BigDecimal.valueOf(Double.valueOf((String)value));
			}
			
			m.invoke(element, castVal);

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
