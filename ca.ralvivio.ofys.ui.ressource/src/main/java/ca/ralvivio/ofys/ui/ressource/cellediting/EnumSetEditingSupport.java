/*
 * Edits an EnumSet property of a table row through a check-list popup. Pressing the dialog button
 * copies the selected row's current set and reads the enum constants through the static values
 * method of clazz. It then builds an EnumSetPopupWindow over the dialog button. Each check toggle
 * writes the copied set back through setValue, which reflects the setter, refreshes the row and
 * calls checkDirty.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.BaseEditor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EnumSetEditingSupport<E extends Enum<E>> extends MyEditingSupport {

	private final TableViewer viewer;

	private final CellEditor editor;

	private FormToolkit toolkit;


	public EnumSetEditingSupport(final TableViewer viewer, final BaseEditor ed, final String g, final String s, final Class<?> c, final FormToolkit toolkit, final int style) {
		super(viewer, ed, g, s, c, style);

		this.viewer = viewer;
		this.toolkit = toolkit;

		this.editor = new MyDialogCellEditor(this.viewer.getTable()) {
			@Override
			protected Object openDialogBox(final Control cellEditorWindow) {

				cellEditorWindow.setFocus();
				if (EnumSetEditingSupport.this.viewer.getSelection() != null) {

					Object o = ((IStructuredSelection) EnumSetEditingSupport.this.viewer.getSelection()).getFirstElement();
					final Object def = o; // pour être "effectivement final" et utiliser dans la classe interne (dans dataSelectedInControl)
					// Works on a clone, so the toggles change a copy and not the set object the
					// getter returned. The getter must return an EnumSet, or this cast throws.
					EnumSet<?> enumSet = ((EnumSet<?>) EnumSetEditingSupport.this.getValue(def)).clone();

					// get the enum constants
					Enum<?>[] values = null;
					Class<?>[] paramTypes = new Class<?>[0];
					try {
						// values is static, so the def receiver passed to invoke is ignored. If
						// the reflective call fails, values stays null.
						Method m = EnumSetEditingSupport.this.clazz.getMethod("values", paramTypes);
						values = (Enum<?>[]) m.invoke(def, (Object[]) null);

					}
					catch (SecurityException e) {
						e.printStackTrace();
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

					new EnumSetPopupWindow(cellEditorWindow.getShell(), SWT.BORDER, getButton(), values, enumSet, EnumSetEditingSupport.this.toolkit) {
						@Override
						public void dataSelectedInControl(Enum<?> b, final boolean s) {
							// The superclass call updates the popup's set first, then the whole
							// current set is written to the row originally selected.
							super.dataSelectedInControl(b, s);
							if (getSelected() != null) {
								EnumSetEditingSupport.this.setValue(def, getSelected());
							}

						}
					};

				}

				return null;
			}
		};
	}

	@Override
	protected boolean canEdit(final Object element) {
		if ((clazz == null) || (setMethodName == null)) {
			return false;
		} else {
			final Class<? extends Object> c = element.getClass();
			final Class<?>[] paramTypes = { EnumSet.class };
			try {
				c.getMethod(setMethodName, paramTypes);
				return true;
			}
			catch (SecurityException e) {
				return false;
			}
			catch (NoSuchMethodException e) {
				return false;
			}
		}
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		return this.editor;
	}

	@Override
	protected Object getValue(final Object element) {
		try {
			final Class<? extends Object> c = element.getClass();
			final Class<?>[] paramTypes = new Class<?>[0];
			final Method m = c.getMethod(getMethodName, paramTypes);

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

	@Override
	protected void setValue(final Object element, final Object value) {
		boolean error = true;
		try {
			final Class<? extends Object> c = element.getClass();
			final Class<?>[] paramTypes = { EnumSet.class };
			final Method m = c.getMethod(setMethodName, paramTypes);
			System.out.println("method = " + m.toString() + " POUR " + value);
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
