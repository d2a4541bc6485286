/*
 * Base class for table column editing that reaches a row's property by reflection, holding a
 * getter name, a setter name and the setter's parameter type. canEdit allows editing only when a
 * setter name and a type are given and the row's class has a public setter taking exactly that
 * type. With the READ_ONLY_IF_NOT_NEW flag it also requires getId to return null. checkDirty
 * forwards to the owning editor.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.IBaseEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

public abstract class MyEditingSupport extends EditingSupport {

	protected final int style;

	public final static int NONE = 0;
	/**
	 * Bit flag tested against style with a bitwise AND, so it can be combined with other bits.
	 */
	public final static int READ_ONLY_IF_NOT_NEW = 1;
	
	IBaseEditor baseEditor;
	protected final String getMethodName;
	protected final String setMethodName;
	protected final Class<?> clazz;

	public MyEditingSupport(ColumnViewer viewer, IBaseEditor editor, String g, String s, Class<?> c, int style) {
		super(viewer);
		this.baseEditor = editor;
		this.getMethodName = g;
		this.setMethodName = s;
		this.clazz = c;
		this.style = style;
	}

	@Override
	protected boolean canEdit(Object element) {
		
		if (clazz == null || setMethodName == null) {
			return false;
		}
		
		Class<? extends Object> c = element.getClass();
		boolean canEdit = true;
		
		// Any failure to find or call getId makes the row read-only rather than editable.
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
		
		// getMethod matches only public methods with this exact parameter type, so an Integer
		// clazz does not match a setter declared with int.
		Class<?>[] paramTypes = new Class[]{clazz};
		try {
			c.getMethod(this.setMethodName, paramTypes);
		} catch (SecurityException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		}

		return canEdit;
	}
	
	public void checkDirty() {
		// The editor is asked to recompute its dirty state only while its last known status is
		// still clean.
		if (baseEditor != null && !baseEditor.getLastKnowDirtyStatus()) {
			baseEditor.checkDirty();
		}
	}
}
