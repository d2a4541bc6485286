/*
 * Shows appointment period types as a grid. Row 0 holds bold column headers and an add button, and
 * each type gets one AppointmentPeriodTypeControl whose widgets sit in a later row of this
 * composite's MigLayout. items maps each type to its row control in insertion order, which is also
 * row order. setTypes rebuilds every row, the add button appends one, and a row's delete button
 * can remove it. Subclasses supply new types and handle deletion through the two abstract methods,
 * and every change ends in layoutChanged, which reflows this composite and its enclosing form.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public abstract class AppointmentPeriodTypeList extends Composite {

	/**
	 * Header texts are looked up once, when the class is first loaded.
	 */
	private static final String FRANCAIS = Messages.getString("FRANCAIS", new String[0]);
	private static final String ENGLISH = Messages.getString("ENGLISH", new String[0]);

	private static final String CAN_HAVE_APPOINTMENT = Messages.getString("PEUT_AVOIR_DES_RDV", new String[0]);
	private static final String CAN_HAVE_APPOINTMENT_TTT = Messages.getString("PEUT_AVOIR_DES_RDV_TTT", new String[0]);
	private static final String ACTIF = Messages.getString("ACTIF", new String[0]);

	private MyLabel lblColor;
	private MyLabel lblCanHaveAppointment;
	private MyLabel lblFrench;
	private MyLabel lblEnglish;
	private MyLabel lblCode;
	private MyLabel lblActive;
	private MyButton btnAddPeriodType;

	/**
	 * Keyed by type; LinkedHashMap iteration order is what removeTypeControl uses to renumber
	 * rows.
	 */
	private LinkedHashMap<XAppointmentPeriodType, AppointmentPeriodTypeControl> items;
	private final FormToolkit toolkit;
	private Image btnAddPeriodTypeImage;

	private final IBaseEditor editor;

	public AppointmentPeriodTypeList(IBaseEditor editor, final Composite parent, final int style,
			final FormToolkit toolkit) {

		super(parent, style);

		if (editor == null)
			throw new NullPointerException("editor");

		if (toolkit == null)
			throw new NullPointerException("toolkit");

		this.editor = editor;
		this.toolkit = toolkit;

		items = new LinkedHashMap<XAppointmentPeriodType, AppointmentPeriodTypeControl>();

		lblColor = new MyLabel(this, "", SWT.NONE, toolkit);
		lblColor.setFont(0, SWT.BOLD);

		lblCanHaveAppointment = new MyLabel(this, CAN_HAVE_APPOINTMENT, SWT.NONE, toolkit);
		lblCanHaveAppointment.setToolTipText(CAN_HAVE_APPOINTMENT_TTT);
		lblCanHaveAppointment.setFont(0, SWT.BOLD);

		lblCode = new MyLabel(this, AppointmentTypeListRow.CODE, SWT.NONE, toolkit);
		lblCode.setFont(0, SWT.BOLD);

		lblFrench = new MyLabel(this, FRANCAIS, SWT.NONE, toolkit);
		lblFrench.setFont(0, SWT.BOLD);

		lblEnglish = new MyLabel(this, ENGLISH, SWT.NONE, toolkit);
		lblEnglish.setFont(0, SWT.BOLD);

		lblActive = new MyLabel(this, ACTIF, SWT.NONE, toolkit);
		lblActive.setFont(0, SWT.BOLD);

		btnAddPeriodType = new MyButton(this, null, SWT.NONE, toolkit);
		btnAddPeriodTypeImage = ResourceGetter.getImage("images/nouveau.gif");
		btnAddPeriodType.setImage(btnAddPeriodTypeImage);
		btnAddPeriodType.setToolTipText(Messages.getString("APPOINTEMENT.BTN_AJOUTER", new String[0]));

		btnAddPeriodType.addSelectionListener(new EditorModifyListener(editor, SWT.Selection) {

			@Override
			public void edited(Event e) {
				// A null result from the subclass means no type was made, so no row is added.
				final XAppointmentPeriodType type = getNewXAppointmentPeriodType();
				if (type == null)
					return;

				items.put(type, addNewTypeControl(null, type));

				layoutChanged();
			}
		});

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				ResourceGetter.dispose(btnAddPeriodTypeImage);
			}
		});

		setLayoutData("grow");
		// Eight columns separated by 15-pixel gaps, the first fixed at 15 pixels and the last
		// fixed at 30 and centered. hidemode 3 makes invisible widgets, such as a hidden delete
		// button, take no space.
		setLayout(new MigLayout("fillx, gapy 5, hidemode 3",
				"[15!]15[min:pref:30]15[]15[]15[]15[]15[min:pref:30]15[center, 30!]"));

		lblColor.setLayoutData("cell 0 0, c");
		lblCanHaveAppointment.setLayoutData("cell 1 0, c");
		lblCode.setLayoutData("cell 2 0, c");
		lblFrench.setLayoutData("cell 3 0, c");
		lblEnglish.setLayoutData("cell 4 0, c");
		// The Active header and the add button share cell 6 of row 0, as each row's active box and
		// delete button share cell 6 of their row.
		lblActive.setLayoutData("cell 6 0, c");
		btnAddPeriodType.setLayoutData("cell 6 0, w 24!, h 24!, c");

		toolkit.adapt(this);
	}

	/**
	 * set new types that will display in the composite rows
	 * 
	 * @param types
	 */
	public final void setTypes(final List<XAppointmentPeriodType> types) {

		// Old row controls are disposed before the map is cleared, so their widgets leave this
		// composite before the new rows are built.
		if (types == null)
			throw new NullPointerException("types");

		for (final AppointmentPeriodTypeControl control : items.values()) {
			control.dispose();
		}
		items.clear();

		for (final XAppointmentPeriodType type : types) {
			// Each control is numbered from items.size() + 1 before it is put, so the types take
			// rows 1, 2, 3 in list order, under the header row 0.
			items.put(type, addNewTypeControl(null, type));
		}

		layoutChanged();
	}

	/**
	 * if this class already knows the datas as to be diplayed, we just ensure the composite rows are fill with the datas
	 */
	public final void showDataObject() {
		// Refreshes every row from its type without rebuilding widgets or renumbering rows.
		for (final Map.Entry<XAppointmentPeriodType, AppointmentPeriodTypeControl> item : items.entrySet()) {
			item.getValue().showDataObject();
		}
	}

	/**
	 * The row number comes from the map size before the caller puts the control, so with two rows
	 * present the new one goes in row 3. The delete listener is added after the control's own
	 * listener on the same button.
	 */
	private AppointmentPeriodTypeControl addNewTypeControl(final AppointmentPeriodTypeControl reusableControl,
			final XAppointmentPeriodType type) {

		final AppointmentPeriodTypeControl control = reusableControl != null ? reusableControl
				: new AppointmentPeriodTypeControl(editor, this, SWT.DEFAULT, toolkit);

		control.setType(type);

		setTypeControlLayout(control, items.size() + 1);

		control.getBtnDelete().addSelectionListener(new EditorModifyListener(editor, SWT.Selection) {

			@Override
			public void edited(final Event e) {

				if (control.ignore)
					return;

				// The row is removed only when the type is null, has deleted status or is
				// non-existing. Any other type stays listed, and the control's own listener shows
				// it as inactive.
				if (!(control.getType() == null || control.getType().isStatusDeleted() || control.getType()
						.isNonExisting()))
					return;

				removeTypeControl(control.getType());
			}
		});

		return control;
	}

	/**
	 * Adapts this composite with the toolkit again, then recomputes the layout through reflow.
	 */
	public void layoutChanged() {
		toolkit.adapt(this);
		reflow();
	}

	/**
	 * Walks from this composite up to, but not including, the nearest ScrolledForm ancestor, three
	 * times. The first walk turns redraw off, the second lays out each level and then reflows the
	 * form, and the third turns redraw back on, so intermediate layouts are not painted. With no
	 * ScrolledForm above, each walk goes to the top of the parent chain.
	 */
	protected void reflow() {
		Composite composite = this;
		while (composite != null) {
			composite.setRedraw(false);
			composite = composite.getParent();
			if (composite instanceof ScrolledForm) {
				break;
			}
		}
		composite = this;
		while (composite != null) {
			composite.layout(true);
			composite = composite.getParent();
			if (composite instanceof ScrolledForm) {
				((ScrolledForm) composite).reflow(true);
				break;
			}
		}
		composite = this;
		while (composite != null) {
			composite.setRedraw(true);
			composite = composite.getParent();
			if (composite instanceof ScrolledForm) {
				break;
			}
		}

	}

	private void removeTypeControl(final XAppointmentPeriodType type) {

		// The subclass hook runs first, while the type is still in items.
		deleteXAppointmentPeriodType(type);

		final AppointmentPeriodTypeControl control = items.remove(type);

		if (control != null) {
			control.dispose();
		}

		// Remaining rows are renumbered from 1 so no gap is left; removing row 2 of three moves
		// the former row 3 to row 2.
		int row = 1;
		for (final Map.Entry<XAppointmentPeriodType, AppointmentPeriodTypeControl> item : items.entrySet()) {
			setTypeControlLayout(item.getValue(), row);
			row++;
		}

		layoutChanged();
	}

	/**
	 * Puts the row number into each layout string. replaceFirst is enough because "row" appears
	 * once per string: irow 3 turns "cell 2 row, shp 30, growx" into "cell 2 3, shp 30, growx".
	 */
	private void setTypeControlLayout(final AppointmentPeriodTypeControl control, final int irow) {
		final String row = String.valueOf(irow);

		control.getCvsColor().setLayoutData("cell 0 row, w 15!, h 15!, shp 30, c".replaceFirst("row", row));
		control.getBtnCanHaveAppointment().setLayoutData("cell 1 row, shp 30, c".replaceFirst("row", row));
		control.getCode().setLayoutData("cell 2 row, shp 30, growx".replaceFirst("row", row));
		control.getFrench().setLayoutData("cell 3 row, shp 30, growx".replaceFirst("row", row));
		control.getEnglish().setLayoutData("cell 4 row, shp 30, growx".replaceFirst("row", row));
		control.getChkActive().setLayoutData("cell 6 row, shp 30, c".replaceFirst("row", row));
		control.getBtnDelete().setLayoutData("cell 6 row, w 24!, h 24!, shp 30, c".replaceFirst("row", row));
	}

	/**
	 * Called before the row is removed; what deleting a type means is left to the subclass.
	 */
	protected abstract void deleteXAppointmentPeriodType(XAppointmentPeriodType type);

	/**
	 * May return null, in which case the add button adds nothing.
	 */
	protected abstract XAppointmentPeriodType getNewXAppointmentPeriodType();

	@Override
	public void dispose() {
		// super.dispose disposes this composite's children, which include every row widget, so
		// each control's own dispose then finds its widgets already disposed and skips them.
		super.dispose();
		for (final AppointmentPeriodTypeControl control : items.values()) {
			control.dispose();
		}
	}
}
