/*
 * Lets the user pick one location from a given list, shown in a single-column table inside its own
 * shell, with one button to confirm the choice. The constructor builds the whole shell and its
 * widgets at once. open() then only sizes, centres and shows the shell before handing it to
 * UI.waitForWindowToClose. Clicking a row stores that location through setSelection, and pressing
 * the button sets the ok flag and closes the shell. A caller should check isOk() after open()
 * before trusting getSelection(), because a row can be clicked before the window is closed some
 * other way.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChooseLocationDialog {
	private static final String TITRE = Messages.getString("ChooseLocationDialog.TITRE"); //$NON-NLS-1$

	/**
	 * Shell built in createDialog; ok() closes it and open() shows it.
	 */
	private Shell dialog;
	/**
	 * Becomes true only when the confirm button is pressed; closing the shell through its trim
	 * leaves it false.
	 */
	private boolean ok;
	/**
	 * Toolkit used to create the button; it is bound to the shell's display and disposed together
	 * with the shell.
	 */
	private FormToolkit toolkit;
	private TableViewer viewer;

	private List<ILocation> locations;
	/**
	 * Last location clicked in the table, or null if none was clicked; it is kept even when the
	 * dialog is not confirmed.
	 */
	private ILocation selection;

	/**
	 * The list is used directly as the table input, so it has to be assigned before createDialog
	 * builds the viewer.
	 */
	public ChooseLocationDialog(Shell parent, List<ILocation> list) {
		locations = list;
		createDialog(parent);
	}

	private void createDialog(Shell parent) {
		dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
		dialog.setText(TITRE);

		Color white = ResourceGetter.getColorForWidget(255, 255, 255, dialog);
		dialog.setBackground(white);

		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.spacing = 5;

		dialog.setLayout(layout);

		toolkit = new FormToolkit(dialog.getDisplay());

		// Releasing the toolkit on shell disposal covers every way the shell can close, whether
		// through ok() or the window trim.
		dialog.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				toolkit.dispose();
			}
		});

		createChilds(dialog);
	}

	private void createChilds(Shell parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new MyLabelProvider());
		// ArrayContentProvider makes one row per list element, and MyLabelProvider supplies each
		// row's text.
		viewer.setInput(this.locations);

		viewer.getTable().setHeaderVisible(false);

		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setResizable(true);
		column.getColumn().setMoveable(false);

		UI.autoAdjustColumnWidthToContent(viewer.getTable());

		MyButton btnClose = new MyButton(parent, "Sélectionner", SWT.PUSH, toolkit);

		// Only a non-empty selection updates the stored location, so an event with no element
		// keeps the previous choice.
		viewer.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection sel = (StructuredSelection)viewer.getSelection();
				if (sel != null && sel.getFirstElement() != null) {
					setSelection((ILocation)sel.getFirstElement());
				}
			}
		});

		btnClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				ok();
			}
		});

		// The table fills the shell with a 10-pixel margin and stops one standard button height
		// plus 5 pixels above the bottom, leaving room for the button.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -MyButton.getStandardButtonHeight() - 5);

		viewer.getTable().setLayoutData(data);

		// The button sits 5 pixels below the table, 10 pixels from the right edge, with a fixed
		// width of 100 pixels.
		data = new FormData();
		data.top = new FormAttachment(viewer.getTable(), 5);
		data.right = new FormAttachment(100, -10);
		data.width = 100;

		btnClose.setLayoutData(data);
	}

	private void ok() {
		ok = true;
		dialog.close();
	}

	/**
	 * The 600 by 400 size is set before centring so that UI.centerComposite works from the final
	 * dimensions.
	 */
	public void open() {
		dialog.setSize(600, 400);
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
		UI.waitForWindowToClose(dialog);
	}

	public final boolean isOk() {
		return ok;
	}

	/**
	 * Gives each row the text from DsqFormatter.formatLocation and no image; every element is cast
	 * to ILocation, so the input list must hold only locations.
	 */
	public class MyLabelProvider implements ITableLabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {}

		@Override
		public void dispose() {}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			ILocation location = (ILocation)element;
			return DsqFormatter.formatLocation(location);
		}
	}

	public ILocation getSelection() {
		return selection;
	}

	public void setSelection(ILocation selection) {
		this.selection = selection;
	}

}
