/*
 * Popup shell that lists the search table's columns as checkable rows, with two buttons that move
 * the selected row up or down. The elements array is the shared model: the rows are rebuilt from
 * it, and checking or moving a row writes back into it. Each change ends in savePref, which
 * reorders baseTable's columns and stores every column's name, shown flag, position and width
 * under the preferences key. The constructor builds the shell hidden. open packs, shows and places
 * it, and a display-wide mouse-down filter closes it on any click outside it.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Classe représentant le petit popup pour la sélection des colonnes affichées.
 */
public class SearchColumnChoicePopup {

	/**
	 * Le popup en question
	 */
	private Shell popup;

	/**
	 * Rows are built from this array by index, and moves swap entries in the array itself, so the
	 * caller's array also sees the new order.
	 */
	private SearchColumnChoiceElement[] elements;

	/**
	 * Table de la liste des colonnes disponibles
	 */
	private Table table;

	private boolean isOpen;

	private FormToolkit toolkit;

	private Table baseTable;

	private String preferencesKey;


	/**
	 * La contruction du popup
	 * 
	 * @param elements
	 *            Les colonnes affichables
	 * @param baseTable
	 *            La table dont on choisit les colonnes
	 * @param preferencesKey
	 *            La clé des préférences
	 */
	public SearchColumnChoicePopup(final Event e,
			SearchColumnChoiceElement[] elements, Table baseTable, String preferencesKey) {
		setElements(elements);
		this.baseTable = baseTable;
		this.preferencesKey = preferencesKey;

		toolkit = UI.createToolKit(baseTable);

		// A child of the base table's shell with only a border, so it has no title bar; it stays
		// hidden until open is called.
		popup = new Shell(baseTable.getShell(), SWT.BORDER);

		FormLayout layout = new FormLayout();
		layout.marginBottom = 1;
		layout.marginTop = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.spacing = 1;
		popup.setLayout(layout);
		setOpen(false);

		Composite mainComp = new Composite(popup, SWT.NONE);
		FormLayout layout2 = new FormLayout();
		layout.marginBottom = 1;
		layout.marginTop = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.spacing = 5;
		mainComp.setLayout(layout2);

		table = new Table(mainComp, SWT.CHECK);
		table.setLayout(new FillLayout());
		table.setHeaderVisible(false);

		MyButton buUp = new MyButton(mainComp, "\u2191", SWT.NO_FOCUS, toolkit);
		MyButton buDw = new MyButton(mainComp, "\u2193", SWT.NO_FOCUS, toolkit);
		
		popup.setBackground(ResourceGetter.getColor(0, 0, 0));
		mainComp.setBackground(ResourceGetter.getColor(255, 255, 255));

		FormData data = new FormData();
		data.top = new FormAttachment(5);
		data.left = new FormAttachment(5);
		table.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(5);
		data.left = new FormAttachment(table, 5);
		data.right = new FormAttachment(100, -5);
		buUp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(buUp.getControl(), 5);
		data.left = new FormAttachment(table, 5);
		data.right = new FormAttachment(100, -5);
		buDw.setLayoutData(data);

		buUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDataObject(moveUp());
			}
		});

		buDw.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDataObject(moveDown());
			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A row selection or a checkbox toggle copies every row's checked state into the
				// elements, which shows or hides the columns, and then saves.
				updateElementsStatus();
			}
		});

		if (UI.OS_MAC) {
			popup.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					closePopup();
				}
			});
		}

		// The outside-click filter lives as long as the base table: the table's dispose listener
		// removes the filter and disposes the shell.
		setPopupListner(baseTable);

		showDataObject();
	}

	private void setPopupListner(final Control control) {

		// A display-wide filter: every mouse-down anywhere in the application is checked, and one
		// whose position, mapped into the popup, falls outside the popup's client area closes the
		// popup.
		final Listener popupCloseOnMouseDownListener = new Listener() {
			public void handleEvent(Event event) {
				int x = event.x;
				int y = event.y;
				if (event.widget instanceof Control && !event.widget.isDisposed()
						&& popup != null && !popup.isDisposed()) {
					// Event coordinates are relative to the clicked widget; map them into the
					// popup's coordinate space.
					Point p = popup.getDisplay().map((Control) event.widget, popup, x, y);
					// E.g. a click at (10, 10) in a widget whose origin lies 200 pixels left of
					// the popup's maps to x = -190, which is outside the client area, so the popup
					// closes.
					x = p.x;
					y = p.y;
				}

				if (!control.isDisposed() && popup != null && !popup.isDisposed()
						&& (!popup.getClientArea().contains(x, y))) {
					closePopup();
				}
			}
		};
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				control.getDisplay().removeFilter(SWT.MouseDown,
						popupCloseOnMouseDownListener);
				if (popup != null) {
					popup.dispose();
					popup = null;
				}
			}
		});
		control.getDisplay().addFilter(SWT.MouseDown,
				popupCloseOnMouseDownListener);

	}

	/**
	 * Permet de monter la colonne sélectionnée
	 * 
	 * @return le nouvel index de la sélection
	 */
	private int moveUp() {
		// Moves only when exactly one row other than the first is selected; checked states are
		// copied into the elements first so the swap carries them. E.g. selection 2 swaps elements
		// 2 and 1 and returns 1, while a selection of 0, or none (-1), comes back unchanged.
		int selectedIndex = table.getSelectionIndex();
		if (selectedIndex > 0 && table.getSelectionCount() == 1) {
			updateElementsStatus();
			
			SearchColumnChoiceElement o = getElements()[selectedIndex];
			getElements()[selectedIndex] = getElements()[selectedIndex - 1];
			getElements()[selectedIndex - 1] = o;
			selectedIndex -= 1;
			
			savePref();
		}
		return selectedIndex;
	}

	private int moveDown() {
		// Mirror of moveUp that needs one selected row other than the last; e.g. with three rows,
		// selection 0 swaps elements 0 and 1 and returns 1.
		int selectedIndex = table.getSelectionIndex();
		if (selectedIndex < getElements().length - 1
				&& table.getSelectionCount() == 1) {
			
			updateElementsStatus();
			
			SearchColumnChoiceElement o = getElements()[selectedIndex];
			getElements()[selectedIndex] = getElements()[selectedIndex + 1];
			getElements()[selectedIndex + 1] = o;
			selectedIndex += 1;
			
			savePref();
		}
		return selectedIndex;
	}
	
	private void updateElementsStatus(){
		// Row i is read as elements[i], which holds because showDataObject adds one row per
		// element in array order; setActive resizes each SWT column to hide or show it.
		for (int i = 0; i < table.getItemCount(); i++) {
			getElements()[i].setActive(table.getItem(i).getChecked());			
		}
		savePref();
	}
	
	
	private void savePref()
	{
		// Each element becomes name;active;position;width, e.g. {"Name", "true", "0", "120"},
		// where width is the element's stored width, not the live column width.
		String[][] prefs = new String[table.getItemCount()][];
		int[] order = new int[table.getItemCount()];
		for (int i = 0; i < table.getItemCount(); i++) {
			order[i] = getElements()[i].getOriginalOrder();
			prefs[i] = new String[] { getElements()[i].getColumnName(), getElements()[i].isActive() + "", i + "", getElements()[i].getWidth() + "" };
		}		
		// Each position takes the element's original order as a creation index; e.g. after the
		// first two of three columns are swapped the order is {1, 0, 2}. SWT rejects an array that
		// does not list every column exactly once.
		baseTable.setColumnOrder(order);
		SearchColumnPreferenceLoader.savePref(preferencesKey, prefs);
	}

	/**
	 * Positionne le popup à la position de l'événement
	 */
	private void positionPopup(Event e) {
		// A Shell's bounds are in display coordinates, so the event's x and y become the top-left
		// corner, and the packed size is kept.
		popup.setBounds(e.x, e.y, popup.getSize().x, popup.getSize().y);
	}


	/**
	 * Rebuild the list and select the first element
	 */
	private void showDataObject() {
		showDataObject(0);
	}

	/**
	 * Rebuild the list and select the given element
	 * 
	 * @param newIndexToSelect
	 */
	private void showDataObject(int newIndexToSelect) {

		if (table != null) {
			table.removeAll();

			for (SearchColumnChoiceElement scce : getElements()) {
				TableItem ti = new TableItem(table, SWT.NONE);
				ti.setText(scce.getColumnName());
				ti.setChecked(scce.isActive());
			}
		}

		// An index outside the rows, such as -1 from a move with nothing selected, leaves no row
		// selected.
		table.setSelection(newIndexToSelect);
	}

	private void closePopup() {
		// close normally disposes the shell as well, after which the isDisposed checks here and in
		// the mouse filter skip it.
		if (popup != null && !popup.isDisposed()) {
			popup.close();
			setOpen(false);
		}

	}

	/**
	 * Appelle permettant l'ouverture du popup en lui-même;
	 * 
	 * @param e
	 *            L'événement donnant la position du popup
	 */
	public void open(Event e) {
		popup.pack();
		popup.setVisible(true);
		popup.open();
		setOpen(true);
		positionPopup(e);
			
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * @return the elements
	 */
	public SearchColumnChoiceElement[] getElements() {
		return elements;
	}

	/**
	 * @param elements the elements to set
	 */
	public void setElements(SearchColumnChoiceElement[] elements) {
		this.elements = elements;
	}

}
