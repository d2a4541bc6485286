/*
 * Holds the appointment date templates offered for reuse, keeping only those that are not deleted
 * and are marked reusable. The copy-on-write list lets callers iterate a snapshot while the set
 * changes, and the returned iterator rejects removal.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections4.IteratorUtils;

public class XAppointmentDateTemplateSet
		implements Iterable<XAppointmentDateTemplate> {

	private CopyOnWriteArrayList<XAppointmentDateTemplate> list = new CopyOnWriteArrayList<XAppointmentDateTemplate>();

	@Override
	public Iterator<XAppointmentDateTemplate> iterator() {
		return IteratorUtils.unmodifiableIterator(this.list.iterator());
	}

	public void clear() {
		this.list.clear();
	}

	public void remove(Object o1) {
		if (o1 == null)
			return;

		this.list.remove(o1);
	}

	public void replace(XAppointmentDateTemplate o1, XAppointmentDateTemplate o2) {
		// o1 is dropped even if o2 fails the filter, so replacing with a deleted or non-reusable
		// template simply removes the old one.
		this.list.remove(o1);
		if (evaluate(o2))
			this.list.add(o2);
	}

	private boolean evaluate(XAppointmentDateTemplate o1) {
		if (o1 == null)
			return false;
		if (!o1.getIsDeleted() && o1.getIsReusable())
			return true;
		return false;

	}

	public void addAll(Collection<XAppointmentDateTemplate> c) {

		if (c == null)
			return;

		List<XAppointmentDateTemplate> list2 = new ArrayList<XAppointmentDateTemplate>();

		for (XAppointmentDateTemplate o1 : c) {
			if (evaluate(o1)) {
				if (!this.list.contains(o1)) {
					list2.add(o1);
				}
			}
		}
		// Accepted items are gathered first and appended in one call, so the copy-on-write array
		// is copied once instead of once per item.
		this.list.addAll(list2);
	}

}
