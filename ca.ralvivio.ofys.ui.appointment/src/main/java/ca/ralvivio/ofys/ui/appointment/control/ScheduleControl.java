/*
 * An abstract SWT composite that lists appointment week templates in its upper half and day
 * templates in its lower half, each list with New and Remove buttons and a drag source. Subclasses
 * supply the lists and do the creating and deleting, and they are told which template was chosen.
 * Two fields hold the current day and week templates. refresh rebuilds both tables, each sorted by
 * note, and reselects those templates while the lists still hold them. A drag puts the first
 * selected template into a keyed transfer registry. As an object listener, the class relabels the
 * row of the current template when that object is modified.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.dnd.DayTransfert;
import ca.ralvivio.ofys.ui.controls.dnd.WeekTransfert;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TouchEvent;
import org.eclipse.swt.events.TouchListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ScheduleControl extends Composite implements IObjectListener<Object> {
	/**
	 * Builds the single-column text of a day row from the note, with the id in front when the
	 * application reports debug mode. The mode is read again on each call.
	 */
	private static final ProviderAR<XAppointmentDateTemplate, String[]> dayLabelProvider = new ProviderAR<XAppointmentDateTemplate, String[]>() {
		@Override
		public String[] get(XAppointmentDateTemplate day) {
			final String[] labels;
			if (Application.get().getGlobalInstances().inDebugMode()) {
				labels = new String[] {day.getId() + " " + day.getNote()};
			} else {
				labels = new String[] {day.getNote()};
			}
			return labels;
		}
	};
	/**
	 * Builds the text of a week row by the same rule as day rows.
	 */
	private static final ProviderAR<XAppointmentWeekTemplate, String[]> weekLabelProvider = new ProviderAR<XAppointmentWeekTemplate, String[]>() {
		@Override
		public String[] get(XAppointmentWeekTemplate week) {
			final String[] labels;
			if (Application.get().getGlobalInstances().inDebugMode()) {
				labels = new String[] {week.getId() + " " + week.getNote()};
			} else {
				labels = new String[] {week.getNote()};
			}
			return labels;
		}
	};
	private FontAwareTable tblWeeks;
	private FontAwareTable tblDays;
	private MyButton btnNewDay;
	private MyButton btnDeleteDay;
	private MyButton btnNewWeek;
	private MyButton btnDeleteWeek;

	/**
	 * The day template made current by New or a double-click. fillTableDay selects its row and
	 * sets it to null once getLstTemplates no longer contains it, and objectModified compares
	 * modified objects with it.
	 */
	private XAppointmentDateTemplate internal_dateTemplate;
	/**
	 * The current week template, kept by fillTableWeek and read by objectModified in the same way
	 * as the day field.
	 */
	private XAppointmentWeekTemplate internal_weekTemplate;

	public ScheduleControl(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style);
		createMyControl(this, toolkit);
	}

	/**
	 * Creates the week widgets, then the day widgets, and wires their listeners. A FormLayout puts
	 * each table under its New button and ends the week table at half the height, so the day block
	 * fills the lower half. Last, the composite is adapted to the toolkit and every control is
	 * enabled.
	 */
	private void createMyControl(final Composite parent, final FormToolkit toolkit) {

		btnNewWeek = new MyButton(parent, Messages.getString("NOUVEAU"), SWT.PUSH, toolkit);
		btnDeleteWeek = new MyButton(parent, Messages.getString("RETIRER"), SWT.PUSH, toolkit);
		MyLabel lblWeeks = new MyLabel(parent, Messages.getString("SEMAINES"), SWT.NONE, toolkit);
		lblWeeks.setFont(3, 0);
		tblWeeks = new FontAwareTable(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER, toolkit);
		btnNewDay = new MyButton(parent, Messages.getString("NOUVEAU"), SWT.PUSH, toolkit);
		btnDeleteDay = new MyButton(parent, Messages.getString("RETIRER"), SWT.PUSH, toolkit);
		MyLabel lblDays = new MyLabel(parent, Messages.getString("JOURS"), SWT.NONE, toolkit);
		lblDays.setFont(3, 0);
		tblDays = new FontAwareTable(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);

		btnNewWeek.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The new week becomes current before refresh, so fillTableWeek selects its row if
				// the subclass list holds it. The subclass is notified only after that.
				final XAppointmentWeekTemplate week = createNewAppointmentWeekTemplate();
				internal_weekTemplate = week;
				refresh();
				weekTemplateChanged(week);
			}
		});

		btnDeleteWeek.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The index is read before deleteWeekSelected rebuilds the table. Afterwards the
				// same position is selected again, or the last row when rows were removed from the
				// end. For example, with 5 rows and row 4 removed, 4 rows remain and row 3 gets
				// selected. This moves only the table selection: the current week and the subclass
				// are not updated.
				final int selectionIndex = tblWeeks.getSelectionIndex();
				deleteWeekSelected();
				if (tblWeeks.getItemCount() > 0) {
					if (tblWeeks.getItemCount() > selectionIndex) {
						tblWeeks.select(selectionIndex);
					} else {
						tblWeeks.select(tblWeeks.getItemCount() - 1);
					}
				}
			}
		});

		// A touch is handled like a double-click
		tblWeeks.addTouchListener(new TouchListener() {
			@Override
			public void touch(final TouchEvent e) {
				// Sends an event built by UI.toEvent to the MouseDoubleClick listeners, which
				// include the mouse listener added next.
				tblWeeks.notifyListeners(SWT.MouseDoubleClick, UI.toEvent(e));
			}
		});
		tblWeeks.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				// Only the first selected row is used, even with several selected. The day table
				// is deselected, so only one table shows a chosen template.
				if (tblWeeks.getSelectionCount() > 0) {
					tblDays.deselectAll();
					final XAppointmentWeekTemplate week = (XAppointmentWeekTemplate) tblWeeks.getSelection()[0].getData();
					internal_weekTemplate = week;
					weekTemplateChanged(week);
				}
			}
		});

		btnNewDay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The same order as New week: set the current day, refresh so its row is selected,
				// then notify the subclass.
				final XAppointmentDateTemplate day = createNewAppointmentDateTemplate();
				internal_dateTemplate = day;
				refresh();
				dateTemplateChanged(day);
			}
		});

		btnDeleteDay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Reselects by position after deletion, by the same rule as the Remove week
				// button.
				final int selectionIndex = tblDays.getSelectionIndex();
				deleteDaySelected();
				if (tblDays.getItemCount() > 0) {
					if (tblDays.getItemCount() > selectionIndex) {
						tblDays.select(selectionIndex);
					} else {
						tblDays.select(tblDays.getItemCount() - 1);
					}
				}
			}
		});
		// A touch is handled like a double-click
		tblDays.addTouchListener(new TouchListener() {
			@Override
			public void touch(final TouchEvent e) {
				tblDays.notifyListeners(SWT.MouseDoubleClick, UI.toEvent(e));
			}
		});
		tblDays.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(final MouseEvent e) {
				// Mirrors the week double-click: the week table is deselected and the first
				// selected day becomes current.
				if (tblDays.getSelectionCount() > 0) {
					tblWeeks.deselectAll();
					final XAppointmentDateTemplate day = (XAppointmentDateTemplate) tblDays.getSelection()[0].getData();
					internal_dateTemplate = day;
					dateTemplateChanged(day);
				}
			}
		});

		// A drag from the day table offers default, move and copy, with DayTransfert as its only
		// transfer type.
		DragSource source = new DragSource(tblDays, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] {DayTransfert.getInstance()});
		source.addDragListener(new DragSourceListener() {
			// The first selected day, captured at dragStart and handed over when the drop side
			// asks for data.
			private XAppointmentDateTemplate selection;

			@Override
			public void dragStart(final DragSourceEvent event) {
				// The local list hides the field. When nothing in the table maps to a template,
				// doit is false and the drag does not start.
				List<XAppointmentDateTemplate> selection = getAppointmentDateTemplateSelection();
				if (selection.size() > 0) {
					event.doit = true;
					this.selection = selection.get(0);
				} else {
					event.doit = false;
					this.selection = null;
				}
			}

			@Override
			public void dragSetData(final DragSourceEvent event) {
				if (DayTransfert.getInstance().isSupportedType(event.dataType)) {
					if (this.selection != null) {
						// The object itself is not serialized. It is stored in DayTransfert under
						// its hash code as a string, and only that key goes into event.data; a
						// hash code of 12345 gives the key "12345".
						final String key = String.valueOf(selection.hashCode());
						DayTransfert.getInstance().put(key, selection);
						event.data = key;
					}
				}
			}

			@Override
			public void dragFinished(final DragSourceEvent event) {}
		});

		// Week drag source, built like the day one but using WeekTransfert.
		source = new DragSource(tblWeeks, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] {WeekTransfert.getInstance()});
		source.addDragListener(new DragSourceListener() {
			private XAppointmentWeekTemplate selection;

			@Override
			public void dragStart(final DragSourceEvent event) {
				List<XAppointmentWeekTemplate> selection = getAppointmentWeekTemplateSelection();
				if (selection.size() > 0) {
					event.doit = true;
					this.selection = selection.get(0);
				} else {
					event.doit = false;
					this.selection = null;
				}
			}

			@Override
			public void dragSetData(final DragSourceEvent event) {
				if (WeekTransfert.getInstance().isSupportedType(event.dataType)) {
					if (this.selection != null) {
						final String key = String.valueOf(selection.hashCode());
						WeekTransfert.getInstance().put(key, selection);
						event.data = key;
					}
				}
			}

			@Override
			public void dragFinished(final DragSourceEvent event) {}
		});

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 90;
		btnNewWeek.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnNewWeek.getControl());
		data.width = 90;
		btnDeleteWeek.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnDeleteWeek.getControl());
		lblWeeks.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnNewWeek.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// A bottom at 50% gives the week table the upper half of the composite; the day buttons
		// attach below it.
		data.bottom = new FormAttachment(50);
		tblWeeks.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(tblWeeks);
		data.left = new FormAttachment(0);
		data.width = 90;
		btnNewDay.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(tblWeeks);
		data.left = new FormAttachment(btnNewDay.getControl());
		data.width = 90;
		btnDeleteDay.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(tblWeeks);
		data.left = new FormAttachment(btnDeleteDay.getControl());
		lblDays.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnNewDay.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// The day table stretches to the bottom edge, so it takes whatever height the window
		// gains.
		data.bottom = new FormAttachment(100);
		tblDays.setLayoutData(data);


		toolkit.adapt(this);
		enable(true);
	}

	public void deselectAll() {
		tblWeeks.deselectAll();
		tblDays.deselectAll();
	}

	/**
	 * Has the same effect as deselectAll; neither one clears the current templates.
	 */
	public void clearSelections() {
		tblDays.deselectAll();
		tblWeeks.deselectAll();
	}

	/**
	 * Rebuilds the day table from getLstTemplates. The row equal to the current template is
	 * selected, and the field takes the list's own instance of it.
	 */
	private void fillTableDay() {
		tblDays.clearAll();
		// clearAll only empties the rows' contents; setting the count to 0 removes the rows
		// themselves.
		tblDays.setItemCount(0);
		final List<XAppointmentDateTemplate> lstTemplates = getLstTemplates();
		// Sorts the subclass's list object in place with ASCII comparison of notes, so the new
		// order is also visible to anyone else who holds that list.
		Collections.sort(lstTemplates, new Comparator<XAppointmentDateTemplate>() {
			@Override
			public int compare(final XAppointmentDateTemplate o1, final XAppointmentDateTemplate o2) {
				return StringUtils.compareAscii(o1.getNote(), o2.getNote());
			}
		});
		for (final XAppointmentDateTemplate date : lstTemplates) {
			final TableItem item = new TableItem(tblDays, SWT.NONE);
			item.setText(dayLabelProvider.get(date));
			item.setData(date);
			if (date.equals(internal_dateTemplate)) {
				internal_dateTemplate = date;
				tblDays.setSelection(item);
			}
		}
		// Drops the current day once it is gone from the list, for example after it was deleted.
		if (!lstTemplates.contains(internal_dateTemplate)) {
			internal_dateTemplate = null;
		}
	}

	/**
	 * Rebuilds the week table the same way as fillTableDay, sorting getLstWeekTemplates in place
	 * by note.
	 */
	private void fillTableWeek() {
		tblWeeks.clearAll();
		tblWeeks.setItemCount(0);
		final List<XAppointmentWeekTemplate> lstWeekTemplates = getLstWeekTemplates();
		Collections.sort(lstWeekTemplates, new Comparator<XAppointmentWeekTemplate>() {
			@Override
			public int compare(final XAppointmentWeekTemplate o1, final XAppointmentWeekTemplate o2) {
				return StringUtils.compareAscii(o1.getNote(), o2.getNote());
			}
		});
		for (final XAppointmentWeekTemplate week : lstWeekTemplates) {
			final TableItem item = new TableItem(tblWeeks, SWT.NONE);
			item.setText(weekLabelProvider.get(week));
			item.setData(week);
			if (week.equals(internal_weekTemplate)) {
				internal_weekTemplate = week;
				tblWeeks.setSelection(item);
			}
		}

		if (!lstWeekTemplates.contains(internal_weekTemplate)) {
			internal_weekTemplate = null;
		}
	}

	private void enable(final boolean enable) {
		tblDays.setEnabled(enable);
		tblWeeks.setEnabled(enable);
		btnDeleteDay.setEnabled(enable);
		btnNewDay.setEnabled(enable);
		btnDeleteWeek.setEnabled(enable);
		btnNewWeek.setEnabled(enable);
	}

	/**
	 * Forgets both current templates first; the tables are cleared only while the composite is not
	 * yet disposed.
	 */
	private void clearAll() {
		internal_dateTemplate = null;
		internal_weekTemplate = null;
		if (!isDisposed()) {
			tblDays.clearAll();
			tblWeeks.clearAll();
		}
	}

	/**
	 * Templates are gathered from all selected rows before any deletion, so every index refers to
	 * the table as it was. The table is then rebuilt once. With nothing selected, nothing is
	 * deleted and no refresh runs.
	 */
	private void deleteDaySelected() {
		final int[] selectionIndices = tblDays.getSelectionIndices();
		if (selectionIndices != null && selectionIndices.length > 0) {
			final ArrayList<XAppointmentDateTemplate> templates = new ArrayList<XAppointmentDateTemplate>(selectionIndices.length);
			for (final int index : selectionIndices) {
				templates.add((XAppointmentDateTemplate) tblDays.getItem(index).getData());
			}
			for (final XAppointmentDateTemplate template : templates) {
				deleteDateTemplate(template);
			}
			refresh();
		}
	}

	/**
	 * Week version of deleteDaySelected: it collects first, deletes each week, then refreshes
	 * once.
	 */
	private void deleteWeekSelected() {
		final int[] selectionIndices = tblWeeks.getSelectionIndices();
		if (selectionIndices != null && selectionIndices.length > 0) {
			final ArrayList<XAppointmentWeekTemplate> weeks = new ArrayList<XAppointmentWeekTemplate>(selectionIndices.length);
			for (final int index : selectionIndices) {
				weeks.add((XAppointmentWeekTemplate) tblWeeks.getItem(index).getData());
			}
			for (final XAppointmentWeekTemplate week : weeks) {
				deleteWeekTemplate(week);
			}
			refresh();
		}
	}

	/**
	 * A linear search by equals over the item data. It returns null for null data or when no row
	 * matches.
	 */
	private final TableItem getTableItem(final Table table, final Object data) {
		if (data == null) {
			return null;
		}
		final TableItem[] items = table.getItems();
		for (TableItem item : items) {
			if (data.equals(item.getData())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Clears the current templates before the widgets themselves are disposed.
	 */
	@Override
	public void dispose() {
		clearAll();
		super.dispose();
	}

	/**
	 * Refills days, then weeks. Each refill keeps its current template selected while its list
	 * still holds it.
	 */
	public void refresh() {
		fillTableDay();
		fillTableWeek();
	}


	/**
	 * Called after a day becomes current through New or a double-click.
	 */
	protected abstract void dateTemplateChanged(XAppointmentDateTemplate dateTemplate);

	protected abstract void weekTemplateChanged(XAppointmentWeekTemplate weekTemplate);

	/**
	 * Called by the New button. The returned week becomes current before the tables are refreshed.
	 */
	protected abstract XAppointmentWeekTemplate createNewAppointmentWeekTemplate();

	protected abstract XAppointmentDateTemplate createNewAppointmentDateTemplate();

	/**
	 * The returned list is sorted in place by fillTableDay and searched with indexOfByTag for the
	 * drag selection.
	 */
	protected abstract EditableDataObjectList<XAppointmentDateTemplate> getLstTemplates();

	protected abstract EditableDataObjectList<XAppointmentWeekTemplate> getLstWeekTemplates();

	/**
	 * Called once for each selected row on Remove, before a single refresh.
	 */
	protected abstract void deleteDateTemplate(XAppointmentDateTemplate template);

	protected abstract void deleteWeekTemplate(XAppointmentWeekTemplate template);

	/**
	 * Maps each selected row back to the list's element through indexOfByTag and skips rows the
	 * list no longer holds, so the result can be shorter than the selection.
	 */
	protected List<XAppointmentDateTemplate> getAppointmentDateTemplateSelection() {
		TableItem[] selection = tblDays.getSelection();
		if (selection != null) {
			final EditableDataObjectList<XAppointmentDateTemplate> lstTemplates = getLstTemplates();
			List<XAppointmentDateTemplate> list = new ArrayList<XAppointmentDateTemplate>(selection.length);
			int index;
			for (int i = 0; i < selection.length; i++) {
				index = lstTemplates.indexOfByTag((XAppointmentDateTemplate) selection[i].getData());
				if (index >= 0) {
					list.add(lstTemplates.get(index));
				}
			}
			return list;
		} else {
			return Collections.emptyList();
		}
	}

	protected List<XAppointmentWeekTemplate> getAppointmentWeekTemplateSelection() {
		TableItem[] selection = tblWeeks.getSelection();
		if (selection != null) {
			final EditableDataObjectList<XAppointmentWeekTemplate> lstTemplates = getLstWeekTemplates();
			List<XAppointmentWeekTemplate> list = new ArrayList<XAppointmentWeekTemplate>(selection.length);
			int index;
			for (int i = 0; i < selection.length; i++) {
				index = lstTemplates.indexOfByTag((XAppointmentWeekTemplate) selection[i].getData());
				if (index >= 0) {
					list.add(lstTemplates.get(index));
				}
			}
			return list;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Only the row of the current day template, or else of the current week template, gets new
	 * text; any other modified object is ignored. The cast relies on the object matching that
	 * template.
	 */
	@Override
	public void objectModified(final Object object) {
		if (MiscUtil.areObjectsEquals(object, internal_dateTemplate)) {
			// getTableItem returns null for a null current template, so no row is touched.
			final TableItem item = getTableItem(tblDays, internal_dateTemplate);
			if (item != null) {
				item.setText(dayLabelProvider.get((XAppointmentDateTemplate) object));
			}
		} else if (MiscUtil.areObjectsEquals(object, internal_weekTemplate)) {
			final TableItem item = getTableItem(tblWeeks, internal_weekTemplate);
			if (item != null) {
				item.setText(weekLabelProvider.get((XAppointmentWeekTemplate) object));
			}
		}
	}
}
