/*
 * Offers a read-only combo of time zones, limited to IDs that begin with "Canada" or "America" and
 * ordered by raw UTC offset. getIDMapDisplay builds an ID-to-label map once per chooser, and
 * getDisplayName formats each label from the zone's standard offset and its ID. The combo holds
 * the IDs as its items, and a label provider looks each one up in the map for display. Most other
 * methods pass straight through to the wrapped MyCombo. main shows two choosers that print their
 * selected ID on each selection.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.util1.ProviderAR;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TimeZoneChooser {

	private final MyCombo<String> control;
	/**
	 * Initialised before either constructor body runs, so the map is ready when the label provider
	 * and setItems use it.
	 */
	private final Map<String, String> IDmapDisplay = getIDMapDisplay(Locale.getDefault(), false);

	public static String getDisplayName(String ID, Locale locale, boolean dst) {
		TimeZone tz = TimeZone.getTimeZone(ID);
		// The raw offset leaves out daylight saving, and integer division of milliseconds gives
		// whole minutes.
		int offset = tz.getRawOffset() / 60000; // Convert to minutes

		// Example: an offset of -210 minutes gives hours -3, because division truncates toward
		// zero, and minutes 30, so hrStr becomes "-03".
		int hours = offset / 60;
		final int minutes = Math.abs(offset) % 60;
		String hrStr = "";
		if (Math.abs(hours) < 10) {
			if (hours < 0)
				hrStr = "-0" + Math.abs(hours);
			else
				hrStr = "0" + Math.abs(hours);
		} else
			hrStr = Integer.toString(hours);
		final String minStr = (minutes < 10) ? "0" + Integer.toString(minutes) : Integer.toString(minutes);
		// "+" is added only for non-negative offsets, since a negative hrStr already carries its
		// sign; underscores become spaces, so -210 minutes for "America/St_Johns" reads "(UTC
		// -03:30) America/St Johns".
		final String str = "(UTC " + ((tz.getRawOffset() >= 0) ? "+" : "") + hrStr + ":" + minStr + ") "
				+ tz.getID().replace('_', ' ');
		return str;
	}

	public static Map<String, String> getIDMapDisplay(Locale locale, boolean dst) {
		// Never returns 0 so that zones sharing an offset are all kept
		Map<String, String> IDmapDisplay = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String id1, String id2) {
				// Orders by ascending raw offset; equal offsets return -1, so no two keys are ever
				// treated as equal.
				return TimeZone.getTimeZone(id1).getRawOffset() - TimeZone.getTimeZone(id2).getRawOffset() - 1;
			}

		});
		for (String ID : TimeZone.getAvailableIDs()) {
			if (ID.startsWith("Canada") || ID.startsWith("America"))
				IDmapDisplay.put(ID, getDisplayName(ID, locale, dst));
		}
		// Copying into a LinkedHashMap keeps the sorted order and lets get find IDs by equals; the
		// TreeMap would look them up through a comparator that never returns 0 and so could not
		// find them.
		IDmapDisplay = new LinkedHashMap<String, String>(IDmapDisplay);
		return IDmapDisplay;
	}

	public TimeZoneChooser(Composite parent, int style, FormToolkit toolkit) {

		// READ_ONLY is always added, so users can only pick a listed zone.
		this.control = new MyCombo<String>(parent, style | SWT.READ_ONLY, toolkit);
		this.control.setLabelProvider(new ProviderAR<String, String>() {

			@Override
			public String get(String ID) {
				// The items are the IDs, and the map supplies the text shown for each one.
				return TimeZoneChooser.this.IDmapDisplay.get(ID);
			}
		});
		this.control.setItems(IDmapDisplay.keySet());
		this.control.setVisibleItemCount(25);

	}

	public TimeZoneChooser(Composite parent, int style) {

		this.control = new MyCombo<String>(parent, style | SWT.READ_ONLY);
		this.control.setLabelProvider(new ProviderAR<String, String>() {

			@Override
			public String get(String ID) {
				return TimeZoneChooser.this.IDmapDisplay.get(ID);
			}
		});
		this.control.setItems(IDmapDisplay.keySet());
		this.control.setVisibleItemCount(25);

	}

	public void setDefaultSelection(String ID) {
		try {
			// Any exception from the combo is dropped here, so callers never receive it.
			this.control.setDefaultSelection(ID);
		} catch (Exception e) {

		}
	}

	public void addListener(int eventType, Listener listener) {
		this.control.addListener(eventType, listener);
	}

	public Control getControl() {
		return this.control.getControl();
	}

	public Object getData() {
		return this.control.getData();
	}

	public Object getData(String key) {
		return this.control.getData(key);
	}

	public int getItemCount() {
		return this.control.getItemCount();
	}

	/**
	 * Returns the selected item, which is the zone ID rather than its label.
	 */
	public String getSelectedID() {
		return this.control.getSelection();
	}

	public String getText() {
		return this.control.getText();
	}

	public boolean getVisible() {
		return this.control.getVisible();
	}

	public boolean isAutoComplete() {
		return this.control.isAutoComplete();
	}

	public void notifyListeners(int eventType, Event event) {
		this.control.notifyListeners(eventType, event);
	}

	public void removeListener(int eventType, Listener listener) {
		this.control.removeListener(eventType, listener);
	}

	public void selectID(String ID) {
		this.control.select(ID);
	}

	public void selectNone() {
		this.control.selectNone();
	}

	public void setAutoComplete(boolean enable) {
		this.control.setAutoComplete(enable);
	}

	public void setData(Object obj) {
		this.control.setData(obj);
	}

	public void setData(String key, Object obj) {
		this.control.setData(key, obj);
	}

	public boolean setFocus() {
		return this.control.setFocus();
	}

	public void setText(String text) {
		this.control.setText(text);
	}

	public void setTextLimit(int limit) {
		this.control.setTextLimit(limit);
	}

	public void setVisible(boolean visible) {
		this.control.setVisible(visible);
	}

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new MigLayout("wrap 1, fillx"));

		final TimeZoneChooser chooser = new TimeZoneChooser(shell, SWT.READ_ONLY);
		chooser.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				System.out.println("chooser1 : " + chooser.getSelectedID());
			}
		});

		final TimeZoneChooser chooser2 = new TimeZoneChooser(shell, SWT.READ_ONLY);
		chooser2.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				System.out.println("chooser2 : " + chooser2.getSelectedID());
			}
		});

		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

}
