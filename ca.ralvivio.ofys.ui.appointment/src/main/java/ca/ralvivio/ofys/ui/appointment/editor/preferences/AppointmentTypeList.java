/*
 * Shows editable appointment types as a grid of rows plus one edit form inside a scrolled form. A
 * map keyed by type, in insertion order, holds one row control per type and decides its grid row,
 * with row 0 for the headers. Adding, editing and deleting go through the rows' buttons and the
 * add button, which call showForm or removeRow. The form's Save and Undo buttons call save or
 * undo, which end by returning to the grid through showList. Any size change walks up to the
 * enclosing ScrolledForm and reflows it. Subclasses decide how a type is created and deleted.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Subclasses supply getNewXAppointmentType and deleteXAppointmentType; every other step of the
 * list is handled here.
 */
public abstract class AppointmentTypeList extends Composite {

	private final MyLabel lblColor;
	private final MyLabel lblCode;
	private final MyLabel lblDuree;
	private final MyLabel lblDescription;
	private final MyLabel lblProfessional;
	private final MyLabel lblSurveyId;
	private final MyLabel lblStatus;
	private final MyLabel lblActif;

	private final MyButton btnAddType;

	/**
	 * Always the same object as this composite, so the headers and every row's widgets are direct
	 * children sharing one MigLayout grid.
	 */
	private final Composite list;

	/**
	 * The single edit form, shared by all rows; its current type is null while the grid is shown.
	 */
	private final AppointmentTypeListForm form;

	/**
	 * Insertion order matters: removeRow renumbers rows by walking this map, so its order is the
	 * on-screen order.
	 */
	private LinkedHashMap<XAppointmentType, AppointmentTypeListRow> items;

	private final FormToolkit toolkit;

	private final Image btnAddTypeImage;

	private final IBaseEditor editor;	


	/**
	 * Create the composite.
	 * 
	 * @param i_parent
	 * @param i_style
	 */
	public AppointmentTypeList(IBaseEditor i_editor, Composite i_parent, int i_style, FormToolkit i_toolkit) {
		super(i_parent, SWT.NONE);
		// Both are required: the editor is passed to every row and listener, and the toolkit
		// styles every child.
		if (i_editor == null) {
			throw new NullPointerException("editor");
		}
		if (i_toolkit == null) {
			throw new NullPointerException("toolkit");
		}
		this.editor = i_editor;
		this.toolkit = i_toolkit;

		this.items = new LinkedHashMap<XAppointmentType, AppointmentTypeListRow>();
		this.form = new AppointmentTypeListForm(i_editor, this, SWT.NONE, i_toolkit);
		this.toolkit.adapt(this.form);
		this.list = this;
		this.toolkit.adapt(this.list);

		this.lblColor = new MyLabel(this.list, AppointmentTypeListRow.COULEUR, SWT.NONE, this.toolkit);
		this.lblColor.setFont(SWT.NONE, SWT.BOLD);
		this.lblCode = new MyLabel(this.list, AppointmentTypeListRow.CODE, SWT.NONE, this.toolkit);
		this.lblCode.setFont(SWT.NONE, SWT.BOLD);
		this.lblDuree = new MyLabel(this.list, AppointmentTypeListRow.DUREE_RDVS, SWT.NONE, this.toolkit);
		this.lblDuree.setFont(SWT.NONE, SWT.BOLD);
		this.lblDescription = new MyLabel(this.list, AppointmentTypeListRow.DESCRIPTION, SWT.NONE, this.toolkit);
		this.lblDescription.setFont(SWT.NONE, SWT.BOLD);
		this.lblProfessional = new MyLabel(this.list, AppointmentTypeListRow.PROFESSIONNEL, SWT.NONE, this.toolkit);
		this.lblProfessional.setFont(SWT.NONE, SWT.BOLD);
		// The header is kept short to fit its column; the full label is available as the tooltip.
		this.lblSurveyId = new MyLabel(this.list, "Q. ID", SWT.NONE, this.toolkit);
		this.lblSurveyId.setToolTipText(AppointmentTypeListRow.QUESTION_ID);
		this.lblSurveyId.setFont(SWT.NONE, SWT.BOLD);
		this.lblStatus = new MyLabel(this.list, AppointmentTypeListRow.STATUS, SWT.NONE, this.toolkit);
		this.lblStatus.setFont(SWT.NONE, SWT.BOLD);
		this.lblActif = new MyLabel(this.list, AppointmentTypeListRow.ACTIF, SWT.NONE, this.toolkit);
		this.lblActif.setFont(SWT.NONE, SWT.BOLD);
		this.btnAddType = new MyButton(this.list, null, SWT.NONE, this.toolkit);
		this.btnAddTypeImage = ResourceGetter.getImage("images/nouveau.gif");
		this.btnAddType.setImage(this.btnAddTypeImage);
		this.btnAddType.setToolTipText(Messages.getString("APPOINTEMENT.BTN_AJOUTER", new String[] {}));

		this.form.getBtnSave().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AppointmentTypeList.this.save();
			}
		});

		this.form.getBtnUndo().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				AppointmentTypeList.this.undo();
			}
		});

		// A null result from the subclass hook cancels the add. Otherwise the new row gets the
		// next grid row and the form opens on the new type at once.
		this.btnAddType.addSelectionListener(new EditorModifyListener(i_editor, SWT.Selection) {
			@Override
			public void edited(org.eclipse.swt.widgets.Event i_e) {
				XAppointmentType type = getNewXAppointmentType();
				if (type != null) {
					AppointmentTypeList.this.items.put(type, addNewRow(null, type));
					showForm(type);
				}
			}
		});

		// The add-button image is released when the composite is disposed.
		this.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				ResourceGetter.dispose(AppointmentTypeList.this.btnAddTypeImage);
			}
		});
		// The form starts hidden and is placed absolutely at the top-left at full width, so it
		// draws over the grid rather than taking a cell.
		this.form.setVisible(false);
		this.form.setLayoutData("pos 0 0 100% n");
		// hidemode 3 lets hidden children take no space. The column spec gives ten columns with 15
		// px gaps: a fixed 50 px color column first, then seven data columns, then a 30 px button
		// column.
		this.list.setLayout(new MigLayout("fillx, gapy 5, hidemode 3",
			"[50!, c]15[c]15[c]15[c]15[c]15[c]15[c]15[c]15[center, 30!]5[c, 30!]"));
		this.list.setVisible(true);
		this.list.setLayoutData("grow");
		this.lblColor.setLayoutData("cell 0 0, c");
		this.lblCode.setLayoutData("cell 1 0, c");
		this.lblDuree.setLayoutData("cell 2 0, c");
		this.lblDescription.setLayoutData("cell 3 0, c");
		this.lblProfessional.setLayoutData("cell 4 0, c");
		this.lblSurveyId.setLayoutData("cell 5 0, c");
		this.lblStatus.setLayoutData("cell 6 0, c");
		this.lblActif.setLayoutData("cell 7 0, c");
		this.btnAddType.setLayoutData("cell 8 0, w 24!, h 24!, c");


		this.toolkit.adapt(this);
	}

	/**
	 * After the form writes back, checkDirty lets the editor recompute its dirty state, and
	 * showList refreshes every row from its type.
	 */
	public void save() {
		this.form.save();
		this.editor.checkDirty();
		showList();
	}

	/**
	 * With no type open, Undo just returns to the grid. With unsaved changes, it only reverts them
	 * and keeps the form open, so a second press is needed to leave.
	 */
	public void undo() {
		if (this.form.getType() == null) {
			showList();
		}
		else {
			if (this.form.isModified()) {
				this.form.undo();
			}
			else {
				// An untouched new type is discarded entirely: removeRow also calls
				// deleteXAppointmentType, so the subclass drops it as well.
				if (this.form.getType().isNew()) {
					this.removeRow(this.form.getType());
					showList();
				} else {
					showList();
				}
			}
			
		}
		
	}
	
	/**
	 * Rebuilds the grid from scratch. A null list throws before any existing row is touched.
	 */
	public final void setTypes(List<XAppointmentType> types) {
		if (types == null) {
			throw new NullPointerException("types");
		}

		// Old rows are disposed before the map is cleared, because once cleared nothing here
		// refers to them any more.
		for (AppointmentTypeListRow control : this.items.values()) {
			control.dispose();
		}
		
		this.items.clear();
		for (XAppointmentType type : types) {
			// addNewRow reads the map size before this put runs, so the types get rows 1, 2, 3, …
			// in list order.
			this.items.put(type, addNewRow(null, type));
		}
		this.layoutChanged();
	}

	public final void showDataObject() {
		for (Map.Entry<XAppointmentType, AppointmentTypeListRow> item : this.items.entrySet()) {
			item.getValue().showDataObject();
		}
	}

	/**
	 * Reuses the given control if one is passed, otherwise creates a row, then binds its type,
	 * wires its buttons and places it in the grid.
	 */
	private AppointmentTypeListRow addNewRow(AppointmentTypeListRow i_reusableControl, XAppointmentType i_type) {
		final AppointmentTypeListRow control = i_reusableControl != null ? i_reusableControl : new AppointmentTypeListRow(this.editor, this.list, SWT.NONE, this.toolkit);
		control.setType(i_type);
		
		setRowEvent(control);
		
		// The new row goes just below the current last one: with three types already in the map,
		// it lands in grid row 4.
		setRowLayout(control, this.items.size() + 1);
		return control;
	}

	/**
	 * Each listener captures the row control and asks it for its type when clicked, so it acts on
	 * whatever type the row holds at that moment.
	 */
	private void setRowEvent(final AppointmentTypeListRow i_control) {
		i_control.getBtnDelete().addSelectionListener(new EditorModifyListener(this.editor, SWT.Selection) {
			@Override
			public void edited(org.eclipse.swt.widgets.Event i_e) {
				AppointmentTypeList.this.removeRow(i_control.getType());
			}
		});

		i_control.getBtnEdit().addSelectionListener(new EditorModifyListener(this.editor, SWT.Selection) {
			@Override
			public void edited(org.eclipse.swt.widgets.Event i_e) {
				showForm(i_control.getType());
			}
		});
	}

	/**
	 * replaceFirst swaps only the first "row" in each spec for the number, so for row 2 the code
	 * cell becomes "cell 1 2, shp 100, c".
	 */
	private void setRowLayout(final AppointmentTypeListRow i_control, int irow) {
		final String row = String.valueOf(irow);
		i_control.getCvsColor().setLayoutData("cell 0 row, w 15!, h 15!, shp 100, c".replaceFirst("row", row));
		i_control.getLblCode().setLayoutData("cell 1 row, shp 100, c".replaceFirst("row", row));
		i_control.getLblDuree().setLayoutData("cell 2 row, shp 100, c".replaceFirst("row", row));
		i_control.getLblDescription().setLayoutData("cell 3 row, shp 75, c".replaceFirst("row", row));
		i_control.getLblProfessional().setLayoutData("cell 4 row, shp 75, c".replaceFirst("row", row));
		i_control.getLblSurveyId().setLayoutData("cell 5 row, shp 75, c".replaceFirst("row", row));
		i_control.getLblStatus().setLayoutData("cell 6 row, shp 75, c".replaceFirst("row", row));
		i_control.getLblActif().setLayoutData("cell 7 row, shp 75, c".replaceFirst("row", row));
		i_control.getBtnDelete().setLayoutData("cell 8 row, w 24!, h 24!, shp 100, c".replaceFirst("row", row));
		// Delete and edit share cell 8, so both buttons sit side by side in the button column.
		i_control.getBtnEdit().setLayoutData("cell 8 row, w 24!, h 24!, shp 100, c".replaceFirst("row", row));
	}

	/**
	 * Calls the subclass hook first, then drops and disposes the row; an unknown type still
	 * reaches the hook but disposes nothing.
	 */
	private void removeRow(XAppointmentType i_type) {
		deleteXAppointmentType(i_type);
		AppointmentTypeListRow control = this.items.remove(i_type);
		if (control != null) {
			control.dispose();
		}
		
		// Renumbers the remaining rows from 1 so no gap is left: deleting row 2 of three moves the
		// third row up to row 2.
		int i = 1;
		for (Map.Entry<XAppointmentType, AppointmentTypeListRow> item : this.items.entrySet()) {
			setRowLayout(item.getValue(), i);
			i++;
		}
		layoutChanged();
		
	}

	/**
	 * The grid stays visible underneath; the absolutely placed form is drawn over it.
	 */
	public void showForm(XAppointmentType i_type) {
		this.form.setType(i_type);
		this.form.setVisible(true);
		layoutChanged();
	}

	/**
	 * Clearing the form's type marks that no type is open, which undo checks.
	 */
	public void showList() {
		this.form.setVisible(false);
		this.form.setType(null);
		layoutChanged();
		// Rows reread their types here, so changes saved through the form show up in the grid.
		showDataObject();
		this.list.setVisible(true);
		layoutChanged();
	}
	
	/**
	 * Lays out this composite and all its descendants, then pushes the size change up to the
	 * enclosing scrolled form.
	 */
	private void layoutChanged() {
		this.layout(true, true);
		reflow();
	}
	
	/**
	 * Three walks up the parent chain: one turns drawing off, one lays out each level, and one
	 * turns drawing back on. Each walk stops on reaching a ScrolledForm, or at the top of the
	 * chain if there is none.
	 */
	private void reflow() {
	    Composite c = this;

	    // Turn off drawing to avoid flicker
	    while (c != null) {
	      c.setRedraw(false);
	      c = c.getParent();
	      // The loop breaks after moving to the ScrolledForm, so the ScrolledForm's own redraw
	      // state is left unchanged.
	      if (c instanceof ScrolledForm) {
	        break;
	      }
	    }

	    c = this;
	    while (c != null) {
	      // Force the layout of the whole tree
	      c.layout(true);
	      c = c.getParent();
	      if (c instanceof ScrolledForm) {
	        // recompute the content area
	        ((ScrolledForm)c).reflow(true);
	        break;
	      }
	    }

	    // Turn on drawing
	    c = this;
	    while (c != null) {
	      c.setRedraw(true);
	      c = c.getParent();
	      if (c instanceof ScrolledForm) {
	        break;
	      }
	    }
	} 
	
	/**
	 * Returns the type to add, or null to add nothing; no row or form is created for null.
	 */
	protected abstract XAppointmentType getNewXAppointmentType();
	
	/**
	 * Called at the start of every removeRow, including when undo discards an unsaved new type,
	 * before the row is disposed.
	 */
	protected abstract void deleteXAppointmentType(XAppointmentType i_type);

}
