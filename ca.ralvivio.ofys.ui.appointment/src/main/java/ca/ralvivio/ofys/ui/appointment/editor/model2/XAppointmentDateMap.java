/*
 * Indexes appointment dates three ways at once: by day, by professional and by the (day,
 * professional) pair. It reports each accepted change to registered listeners. The pair index is
 * the authority, since membership, lookup, size, values and toString all read it. A date is
 * accepted only when the optional predicate passes and its pair is not yet present, so each pair
 * holds at most one date. internal_add and internal_remove keep the three maps in step, and the
 * public methods wrap them and report the change through the listener manager's proxy.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.mb.listeners.GenListenerManager;

public class XAppointmentDateMap {

	private final static Logger logger = Logger
			.getLogger(XAppointmentDateMap.class.getName());

	private final GenListenerManager<IXAppointmentDateMapListener<XAppointmentDate>> manager;
	/**
	 * The add, remove, clear and bulk methods report their changes by calling this proxy, which
	 * the manager builds for IXAppointmentDateMapListener.
	 */
	private final IXAppointmentDateMapListener<XAppointmentDate> proxy;

	/**
	 * The day and professional indexes may hold several dates per key; the pair index holds
	 * exactly one.
	 */
	private final MultiValueMap mapAppointmentDateByDate;
	private final MultiValueMap mapAppointmentDateByProfessional;
	private final MultiKeyMap mapAppointmentDateByDateProfessional;

	private final PredicateA predicate;

	public XAppointmentDateMap(PredicateA<Object> predicate) {
		this.predicate = predicate;
		this.mapAppointmentDateByDate = new MultiValueMap();
		this.mapAppointmentDateByProfessional = new MultiValueMap();
		this.mapAppointmentDateByDateProfessional = new MultiKeyMap();
		this.manager = new GenListenerManager<IXAppointmentDateMapListener<XAppointmentDate>>(
				IXAppointmentDateMapListener.class);
		this.proxy = this.manager.getProxy();
	}

	private boolean isValid(Object object) {
		// A null predicate accepts everything.
		if (this.predicate != null) {
			if (!this.predicate.evaluate(object))
				return false;
		}
		return true;
	}

	private boolean internal_add(XAppointmentDate date) {
		// Rejection happens before any map is touched, so a refused date leaves all three indexes
		// unchanged and returns false.
		boolean added = isValid(date) && !contains(date);

		if (added) {
			this.mapAppointmentDateByDate.put(date.getDate(), date);
			this.mapAppointmentDateByProfessional.put(date.getProfessional(),
					date);
			this.mapAppointmentDateByDateProfessional.put(date.getDate(),
					date.getProfessional(), date);

		}
		return added;
	}

	private boolean internal_remove(XAppointmentDate date) {
		// The stored entry is found by its pair key, so an argument that is a different object
		// with the same day and professional still removes it. removeMapping then drops that
		// stored instance from the multi-value indexes.
		XAppointmentDate xdate = get(date.getDate(), date.getProfessional());

		boolean removed = xdate != null;

		if (removed) {
			this.mapAppointmentDateByDate.removeMapping(xdate.getDate(), xdate);
			this.mapAppointmentDateByProfessional.removeMapping(
					xdate.getProfessional(), xdate);
			this.mapAppointmentDateByDateProfessional.remove(new MultiKey(date
					.getDate(), date.getProfessional()));
		}

		return removed;

	}

	public boolean add(XAppointmentDate date) {
		boolean added = internal_add(date);

		if (added) {
			this.proxy.add(date);
		}
		// Logs the outcome at FINER whether or not anything was added.
		logger.exiting("XAppointmentDateMap", "add" + date, added);
		return added;
	}

	public boolean addAll(Collection<? extends XAppointmentDate> lstDate) {
		ArrayList<XAppointmentDate> list = new ArrayList<XAppointmentDate>();
		for (XAppointmentDate date : lstDate) {
			if (internal_add(date)) {
				list.add(date);
			}
		}
		boolean added = list.size() > 0;
		if (added) {
			// Listeners get only the items that were added, not those rejected as invalid or
			// duplicate.
			this.proxy.addAll(list);
		}
		return added;
	}

	public void clear() {
		this.mapAppointmentDateByDate.clear();
		this.mapAppointmentDateByProfessional.clear();
		this.mapAppointmentDateByDateProfessional.clear();

		// Listeners are told of the clear even when the map was already empty.
		this.proxy.clear();
	}

	public boolean contains(XAppointmentDate date) {
		XAppointmentDate other = get(date.getDate(), date.getProfessional());
		if (other != null)
			return true;
		else
			return false;
	}

	public Collection<XAppointmentDate> get(LocalDate date) {

		// Returns null, not an empty collection, when no date is stored for that day.
		return (Collection<XAppointmentDate>) this.mapAppointmentDateByDate
				.get(date);
	}

	public XAppointmentDate get(LocalDate date, Integer professional) {

		return (XAppointmentDate) this.mapAppointmentDateByDateProfessional
				.get(new MultiKey(date, professional));

	}

	public Collection<XAppointmentDate> get(Integer professional) {

		// Returns null, not an empty collection, when that professional has no stored date.
		return (Collection<XAppointmentDate>) this.mapAppointmentDateByProfessional
				.get(professional);
	}

	public boolean remove(XAppointmentDate date) {
		boolean removed = internal_remove(date);

		if (removed) {
			// The listener receives the argument, not the stored instance taken out of the
			// indexes.
			this.proxy.remove(date);
		}
		logger.exiting("XAppointmentDateMap", "remove " + date, removed);
		return removed;
	}

	public boolean removeAll(Collection<? extends XAppointmentDate> lstDate) {
		boolean removed = false;
		for (XAppointmentDate date : lstDate) {
			// internal_remove is written first so that it runs for every element; with removed on
			// the left, the || would skip the call once any removal had succeeded.
			removed = internal_remove(date) || removed;
		}

		if (removed) {
			// Listeners receive the whole input collection, including items that were not present,
			// whereas addAll passes on only the items it stored.
			this.proxy.removeAll(lstDate);
		}

		return removed;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(1000);
		b.append("XAppointmentDateMap");
		MapIterator mapIterator = this.mapAppointmentDateByDateProfessional
				.mapIterator();
		while (mapIterator.hasNext()) {
			b.append("\n");
			b.append(mapIterator.next().toString());
		}
		return b.toString();
	}

	public void addListener(IXAppointmentDateMapListener<XAppointmentDate> listener) {
		this.manager.addListener(listener);
	}

	public void removeListener(IXAppointmentDateMapListener<XAppointmentDate> listener) {
		this.manager.removeListener(listener);
	}

	public Collection<? extends XAppointmentDate> values() {
		// Copies the values into a new list, so later changes to the map do not alter the returned
		// collection.
		return new ArrayList(this.mapAppointmentDateByDateProfessional.values());
	}

	public int size() {
		// Counts pairs, which equals the number of stored dates because each pair holds one.
		return this.mapAppointmentDateByDateProfessional.size();
	}

}
