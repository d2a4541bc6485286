/*
 * Builds an untyped Event from a typed one so it can be passed to notifyListeners or to an untyped
 * Listener. The common fields are always copied. The rest depend on whether the event is a
 * SelectionEvent, MouseEvent or KeyEvent; any other TypedEvent subclass gives only the common
 * fields.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Turns a typed SWT event back into an untyped Event of the given type, with the fields the typed
 * event carries.
 */
public final class SWTEvents {

	private SWTEvents() {
	}

	public static Event convert(TypedEvent e, int type) {
		Event event = new Event();
		event.type = type;
		event.display = e.display;
		event.widget = e.widget;
		event.time = e.time;
		event.data = e.data;
		// doit is copied, but since this is a new Event, setting doit on it does not reach the
		// typed event.
		if (e instanceof SelectionEvent) {
			SelectionEvent s = (SelectionEvent) e;
			event.item = s.item;
			event.detail = s.detail;
			event.x = s.x;
			event.y = s.y;
			event.width = s.width;
			event.height = s.height;
			event.stateMask = s.stateMask;
			event.text = s.text;
			event.doit = s.doit;
		} else if (e instanceof MouseEvent) {
			MouseEvent m = (MouseEvent) e;
			event.button = m.button;
			event.stateMask = m.stateMask;
			event.x = m.x;
			event.y = m.y;
			event.count = m.count;
		} else if (e instanceof KeyEvent) {
			KeyEvent k = (KeyEvent) e;
			event.character = k.character;
			event.keyCode = k.keyCode;
			event.keyLocation = k.keyLocation;
			event.stateMask = k.stateMask;
			event.doit = k.doit;
		}
		return event;
	}
}
