/*
 * Holds the week templates that are not marked deleted; unlike the date-template set, there is no
 * reusability check. The copy-on-write list gives iterating callers a stable snapshot. The
 * returned iterator refuses removal, so the set changes only through its own methods.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections4.IteratorUtils;

public class XAppointmentWeekTemplateSet
		implements Iterable<XAppointmentWeekTemplate> {

	private CopyOnWriteArrayList<XAppointmentWeekTemplate> list = new CopyOnWriteArrayList<XAppointmentWeekTemplate>();

	@Override
	public Iterator<XAppointmentWeekTemplate> iterator() {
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

	public void replace(XAppointmentWeekTemplate o1,
			XAppointmentWeekTemplate o2) {
		// The old template is removed unconditionally, so passing a deleted replacement acts as a
		// plain removal.
		this.list.remove(o1);
		if (evaluate(o2))
			this.list.add(o2);
	}

	private static boolean evaluate(XAppointmentWeekTemplate o1) {
		if (o1 == null)
			return false;
		if (!o1.getIsDeleted())
			return true;
		return false;

	}

	public void addAll(Collection<XAppointmentWeekTemplate> c) {

		if (c == null)
			return;

		List<XAppointmentWeekTemplate> list2 = new ArrayList<XAppointmentWeekTemplate>();

		for (XAppointmentWeekTemplate o1 : c) {
			if (evaluate(o1)) {
				// contains compares by equals against the current contents, so templates already
				// held are skipped; the accepted ones are appended in one call so the array is
				// copied once.
				if (!this.list.contains(o1)) {
					list2.add(o1);
				}
			}
		}
		this.list.addAll(list2);
	}
}
