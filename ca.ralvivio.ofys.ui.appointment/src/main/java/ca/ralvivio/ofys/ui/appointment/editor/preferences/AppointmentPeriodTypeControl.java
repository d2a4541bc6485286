/*
 * Binds one appointment period type to a row of widgets: a color swatch, a can-have-appointment
 * check box, code, French and English fields, an active check box and a delete button. All of them
 * are created on the parent composite, so the parent's grid layout places them. setType stores the
 * type and calls showDataObject, which copies the type into the widgets. Listeners copy user edits
 * back into the type. The ignore flag is raised while widgets are filled, so those listeners do
 * not write the displayed values back.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class AppointmentPeriodTypeControl extends ColorRow {

	private MyButton btnCanHaveAppointment;
	private MyText code;
	private MyText french;
	private MyText english;
	private MyButton chkActive;
	private MyButton btnDelete;
	private XAppointmentPeriodType type;

	/**
	 * True only while showDataObject fills the widgets, because setText and setSelection there
	 * fire the listeners below, which must return early. It is not private because the owning list
	 * tests it in its own delete listener.
	 */
	protected boolean ignore;
	private final IBaseEditor editor;

	/**
	 * Every widget is owned by parent rather than by this control, so each becomes a cell of the
	 * parent's layout and the parent's layout data decides its position.
	 */
	public AppointmentPeriodTypeControl(IBaseEditor editor, final Composite parent, final int style,
			final FormToolkit toolkit) {
		super(parent, style);
		this.editor = editor;

		if (editor == null)
			throw new NullPointerException("editor");
		if (toolkit == null)
			throw new NullPointerException("toolkit");

		cvsColor = createLabel(parent, SWT.BORDER, "");

		btnCanHaveAppointment = new MyButton(parent, null, SWT.CHECK, toolkit);

		code = new MyText(parent, null, SWT.NONE, toolkit);
		code.setTextLimit(MyMasks.SMALL_TEXT_LIMIT);

		french = new MyText(parent, null, SWT.NONE, toolkit);
		french.setTextLimit(MyMasks.STANDARD_TEXT_LIMIT);

		english = new MyText(parent, null, SWT.NONE, toolkit);
		english.setTextLimit(MyMasks.STANDARD_TEXT_LIMIT);

		chkActive = new MyButton(parent, null, SWT.CHECK, toolkit);

		btnDelete = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDelete.setImage(ResourceGetter.getImage("images/delete_edit.gif"));
		btnDelete.setToolTipText(Messages.getString("SUPPRIMER", new String[0]));

		// A mouse press on the swatch runs changeColor. If an RGB is then found under the "rgb"
		// data key, it is stored in the type as a three-element red, green, blue array. The
		// swatch's paint listeners are then swapped and it is redrawn.
		cvsColor.addMouseListener(new EditorModifyListener(editor, SWT.MouseDown) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				changeColor();

				if (type != null && cvsColor.getData("rgb") != null) {
					final RGB rgb = (RGB) cvsColor.getData("rgb");
					type.setColor(new int[] { rgb.red, rgb.green, rgb.blue });
				}

				cvsColor.removePaintListener(drawSelectedRect);
				cvsColor.addPaintListener(drawRect);
				cvsColor.redraw();
			}
		});

		code.addModifyListener(new EditorModifyListener(editor, SWT.Modify) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				type.setCode(code.getText());
			}
		});

		french.addModifyListener(new EditorModifyListener(editor, SWT.Modify) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				// French and Spanish both receive the French text, so the two stay equal; the row
				// has no Spanish field of its own.
				type.setFrench(french.getText());
				type.setSpanish(french.getText());
			}
		});

		english.addModifyListener(new EditorModifyListener(editor, SWT.Modify) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				type.setEnglish(english.getText());
			}
		});

		btnCanHaveAppointment.addSelectionListener(new EditorModifyListener(editor, SWT.Selection) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				type.setCanHaveAppointment(btnCanHaveAppointment.getSelection());
			}
		});

		chkActive.addSelectionListener(new EditorModifyListener(editor, SWT.Selection) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				// The box shows active, the inverse of deleted, so unchecking it marks the type
				// deleted; showDataObject then refreshes the whole row from the changed type.
				type.setIsDeleted(!chkActive.getSelection());
				showDataObject();
			}
		});

		btnDelete.addSelectionListener(new EditorModifyListener(editor, SWT.Selection) {

			@Override
			public void edited(final Event e) {
				if (type == null || ignore)
					return;

				// Marks the type deleted and refreshes the row; the owning list adds a second
				// listener on this same button that may also remove the row.
				type.setIsDeleted(true);
				showDataObject();
			}
		});

		// The color and cursor are released with the parent, since the row's widgets live on the
		// parent rather than on this control.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				ResourceGetter.dispose(color);
				cursor.dispose();
			}
		});
	}

	public XAppointmentPeriodType getType() {
		return type;
	}

	/**
	 * A null type clears every field and disables the row.
	 */
	public void setType(final XAppointmentPeriodType type) {
		this.type = type;

		showDataObject();
	}

	public void showDataObject() {
		ignore = true;

		final boolean enabled = type != null;
		final RGB typeColor = getTypeColor();

		// The current color is reused when its RGB already matches the type's color. Otherwise it
		// is disposed before a new one is fetched, so changing types does not keep stale colors
		// alive.
		if (color == null)
			color = ResourceGetter.getColor(typeColor);
		else if (!typeColor.equals(color.getRGB())) {
			ResourceGetter.dispose(color);
			color = ResourceGetter.getColor(typeColor);
		}
		cvsColor.setBackground(color);
		cvsColor.setEnabled(enabled);

		if (type != null) {
			btnCanHaveAppointment.setSelection(type.getCanHaveAppointment());
			code.setText(type.getCode());
			french.setText(type.getFrench());
			english.setText(type.getEnglish());
			// Boolean.FALSE.equals treats null as not false, so a null IsDeleted shows as
			// inactive. A null or true IsDefault disables the active box, so a default type cannot
			// be deactivated from this row.
			chkActive.setSelection(Boolean.FALSE.equals(type.getIsDeleted()));
			// Delete is shown only when isNewOrNewUpdated returns true.
			btnDelete.setVisible(type.isNewOrNewUpdated());
			chkActive.setEnabled(Boolean.FALSE.equals(type.getIsDefault()));
		} else {
			btnCanHaveAppointment.setSelection(false);
			code.setText(null);
			french.setText(null);
			english.setText(null);
			chkActive.setSelection(false);
			btnDelete.setVisible(false);
			chkActive.setEnabled(false);
		}
		btnCanHaveAppointment.setEnabled(enabled);
		code.setEnabled(enabled);
		french.setEnabled(enabled);
		english.setEnabled(enabled);
		// chkActive is left out here because its enabled state was already set above from
		// IsDefault.
		btnDelete.setEnabled(enabled);

		// Listeners are re-armed only after every widget holds the type's values.
		ignore = false;
	}

	private RGB getTypeColor() {
		return getTypeColor(type == null ? null : type.getColor());
	}

	public Label getCvsColor() {
		return cvsColor;
	}

	public MyButton getBtnCanHaveAppointment() {
		return btnCanHaveAppointment;
	}

	public MyText getFrench() {
		return french;
	}

	public MyText getEnglish() {
		return english;
	}

	public MyText getCode() {
		return code;
	}

	public MyButton getBtnDelete() {
		return btnDelete;
	}

	/**
	 * @return the chkActive
	 */
	public MyButton getChkActive() {
		return chkActive;
	}

	@Override
	public void dispose() {
		if (!cvsColor.isDisposed()) {
			cvsColor.dispose();
		}
		if (!btnCanHaveAppointment.isDisposed()) {
			btnCanHaveAppointment.dispose();
		}
		if (!code.isDisposed()) {
			code.dispose();
		}
		if (!french.isDisposed()) {
			french.dispose();
		}
		if (!english.isDisposed()) {
			english.dispose();
		}
		if (!btnDelete.isDisposed()) {
			btnDelete.dispose();
		}
		if (!chkActive.isDisposed()) {
			chkActive.dispose();
		}
	}
}
