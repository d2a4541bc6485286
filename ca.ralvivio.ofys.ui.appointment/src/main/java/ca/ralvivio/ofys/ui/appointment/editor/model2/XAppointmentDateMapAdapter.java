/*
 * Turns every listener event into a call of one closure. The closure receives the element, the
 * collection, or null for clear, so it sees the payload but not which event fired. Without a
 * closure every event is ignored.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import java.util.Collection;

import org.apache.commons.collections4.Closure;

public class XAppointmentDateMapAdapter<E> implements IXAppointmentDateMapListener<E> {

	private Closure closure;

	XAppointmentDateMapAdapter(Closure closure) {
		this.closure = closure;
	}

	XAppointmentDateMapAdapter() {
		this(null);
	}

	@Override
	public void add(E e) {
		if (this.closure != null) {
			this.closure.execute(e);
		}

	}

	@Override
	public void addAll(Collection<? extends E> c) {
		if (this.closure != null) {
			this.closure.execute(c);
		}

	}

	@Override
	public void clear() {
		if (this.closure != null) {
			this.closure.execute(null);
		}

	}

	@Override
	public void remove(E e) {
		if (this.closure != null) {
			this.closure.execute(e);
		}

	}

	@Override
	public void removeAll(Collection<? extends E> c) {
		if (this.closure != null) {
			this.closure.execute(c);
		}

	}

}
