/*
 * Keeps XBaseAppointmentDate wrappers in three indexes at once, with the (date, professional) pair
 * map deciding membership, lookup and size. Every public change goes through internal_add or
 * internal_remove, which update all three maps together, and only then fires one event through the
 * listener proxy. Batch methods gather the changed elements first and fire a single addAll or
 * removeAll. Additions must pass the optional predicate given at construction. Public methods
 * share the instance lock, except listener registration.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.mb.listeners.GenListenerManager;

/**
 * Indexes each XBaseAppointmentDate three ways: by date, by professional, and by the (date,
 * professional) pair. The pair is the identity: contains() and remove() decide by it alone.
 * Listeners are told only about changes that actually happened.
 */
public class XBaseAppointmentDateMap {

	/**
	 * Events go out through proxy, which is obtained once from this manager; addListener and
	 * removeListener change the manager's registrations.
	 */
	private final GenListenerManager<IXAppointmentDateMapListener<XBaseAppointmentDate>> manager;
	private final IXAppointmentDateMapListener<XBaseAppointmentDate> proxy;

	/**
	 * A MultiValueMap put adds to the key's collection rather than replacing it, so one date maps
	 * to every wrapper stored for that date, one per professional.
	 */
	@SuppressWarnings("rawtypes")
	private final MultiValueMap mapBaseAppointmentDateByDate;

	@SuppressWarnings("rawtypes")
	private final MultiValueMap mapBaseAppointmentDateByProfessional;

	/**
	 * A MultiKeyMap put replaces the value for a pair, so this map holds at most one wrapper per
	 * (date, professional).
	 */
	@SuppressWarnings("rawtypes")
	private final MultiKeyMap mapBaseAppointmentDateByDateProfessional;

	/**
	 * May be null; isValid then accepts everything.
	 */
	private final PredicateA<Object> predicate;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public XBaseAppointmentDateMap(final PredicateA<Object> predicate) {
		super();

		this.predicate = predicate;
		this.mapBaseAppointmentDateByDate = new MultiValueMap();
		this.mapBaseAppointmentDateByProfessional = new MultiValueMap();
		this.mapBaseAppointmentDateByDateProfessional = new MultiKeyMap();

		this.manager = new GenListenerManager(IXAppointmentDateMapListener.class);
		this.proxy = this.manager.getProxy();
	}

	/**
	 * A null predicate accepts everything.
	 */
	private boolean isValid(final Object object) {
		if (this.predicate != null && !this.predicate.evaluate(object)) {
			return false;
		}
		return true;
	}

	/**
	 * The predicate sees the raw XAppointmentDate, not the wrapper. Returns null when it is
	 * rejected or its (date, professional) pair is already present.
	 */
	private XBaseAppointmentDate internal_add(final XAppointmentDate date) {
		XBaseAppointmentDate base = null;
		// The pair test keeps a second XAppointmentDate for an existing pair from being added;
		// this call takes the same lock the caller already holds.
		if (isValid(date) && !contains(date)) {
			base = new XBaseAppointmentDate(date);
			this.mapBaseAppointmentDateByDate.put(date.getDate(), base);
			this.mapBaseAppointmentDateByProfessional.put(base.getProfessional(), base);
			this.mapBaseAppointmentDateByDateProfessional.put(base.getDate(), base.getProfessional(), base);
		}
		return base;
	}

	private boolean internal_add(final XBaseAppointmentDate base) {
		// an already known date is added again when it carries statistics
		boolean added = isValid(base) && (!contains(base) || base.getStatistic() != null);
		if (added) {
			// A replaced wrapper must leave both buckets, because bucket puts only append while
			// the pair map overwrites. For example, if A holds (D, 5) and B with a statistic
			// arrives, A leaves buckets D and 5, B joins both, and (D, 5) maps to B.
			final XBaseAppointmentDate old = get(base.getDate(), base.getProfessional());
			if (old != null) {
				this.mapBaseAppointmentDateByDate.removeMapping(old.getDate(), old);
				this.mapBaseAppointmentDateByProfessional.removeMapping(old.getProfessional(), old);
			}
			this.mapBaseAppointmentDateByDate.put(base.getDate(), base);
			this.mapBaseAppointmentDateByProfessional.put(base.getProfessional(), base);
			this.mapBaseAppointmentDateByDateProfessional.put(base.getDate(), base.getProfessional(), base);
		}
		return added;
	}

	/**
	 * The wrapper built here only carries the key. On success this new instance, not the stored
	 * one, is what listeners receive.
	 */
	private XBaseAppointmentDate internal_remove(final XAppointmentDate date) {
		// Only date and professional matter for removal, because internal_remove looks the pair up
		// and removes what is stored under it.
		final XBaseAppointmentDate base = new XBaseAppointmentDate(date);
		final boolean removed = internal_remove(base);
		if (removed) {
			return base;
		}
		return null;
	}

	/**
	 * The pair map drops its entry by key, whatever instance it holds.
	 */
	private boolean internal_remove(final XBaseAppointmentDate date) {
		final XBaseAppointmentDate old = get(date.getDate(), date.getProfessional());
		final boolean removed = old != null;
		if (removed) {
			this.mapBaseAppointmentDateByDate.removeMapping(old.getDate(), old);
			this.mapBaseAppointmentDateByProfessional.removeMapping(old.getProfessional(), old);

			// The key is built from the argument, which has the same pair as old.
			this.mapBaseAppointmentDateByDateProfessional.remove(new MultiKey(date.getDate(), date.getProfessional()));
		}
		return removed;
	}

	/**
	 * True only when a new wrapper was created; that wrapper is what listeners receive.
	 */
	public synchronized boolean add(final XAppointmentDate date) {
		final XBaseAppointmentDate base = internal_add(date);
		if (base != null) {
			this.proxy.add(base);
		}

		if (base != null)
			return true;
		else
			return false;
	}

	public synchronized boolean add(final XBaseAppointmentDate base) {
		final boolean added = internal_add(base);
		if (added) {
			// A replacement is reported as add(base) only; no remove event is fired for the
			// wrapper it displaced.
			this.proxy.add(base);
		}
		return added;
	}

	public synchronized boolean addAll(final Collection<XBaseAppointmentDate> lstDate) {
		final List<XBaseAppointmentDate> list = new ArrayList<>();
		// Duplicates inside lstDate are handled element by element. A second element with the same
		// pair is accepted only if it carries a statistic, and it is then reported as well.
		for (final XBaseAppointmentDate base : lstDate) {
			if (internal_add(base)) {
				list.add(base);
			}
		}
		// Listeners get only the accepted elements.
		final boolean added = list.size() > 0;
		if (added) {
			this.proxy.addAll(list);
		}
		return added;
	}

	/**
	 * Unlike addAll, listeners get only the wrappers that were newly created.
	 */
	public synchronized boolean addAll2(final Collection<? extends XAppointmentDate> lstDate) {
		final List<XBaseAppointmentDate> list = new ArrayList<>();
		// The predicate is applied to each raw XAppointmentDate, as in internal_add.
		for (final XAppointmentDate date : lstDate) {
			final XBaseAppointmentDate base = internal_add(date);
			if (base != null) {
				list.add(base);
			}
		}
		final boolean added = list.size() > 0;
		if (added) {
			this.proxy.addAll(list);
		}
		return added;
	}

	public synchronized void clear() {
		this.mapBaseAppointmentDateByDate.clear();
		this.mapBaseAppointmentDateByProfessional.clear();
		this.mapBaseAppointmentDateByDateProfessional.clear();
		// Listeners are told to clear even if the map was already empty.
		this.proxy.clear();
	}

	@SuppressWarnings("unchecked")
	public synchronized boolean contains(final XAppointmentDate date) {
		// Only the pair is compared, so a different instance with the same date and professional
		// counts as contained.
		if (get(date.getDate(), date.getProfessional()) != null)
			return true;
		else
			return false;
	}

	@SuppressWarnings("unchecked")
	public synchronized boolean contains(final XBaseAppointmentDate date) {
		if (get(date.getDate(), date.getProfessional()) != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns null when nothing is stored for the date.
	 */
	public synchronized Collection<XBaseAppointmentDate> get(final LocalDate date) {
		// The bucket holds one wrapper per professional stored for this date.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final Collection<XBaseAppointmentDate> coll = (Collection<XBaseAppointmentDate>) this.mapBaseAppointmentDateByDate
				.get(date);
		return coll;
	}

	/**
	 * Returns null when the pair is absent; the contains and internal methods rely on this as
	 * their membership test.
	 */
	public synchronized XBaseAppointmentDate get(final LocalDate date, final Integer professional) {
		return (XBaseAppointmentDate) this.mapBaseAppointmentDateByDateProfessional
				.get(new MultiKey(date, professional));
	}

	/**
	 * Like get(LocalDate), this returns null when nothing is stored for the professional.
	 */
	public synchronized Collection<XBaseAppointmentDate> get(final Integer professional) {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final Collection<XBaseAppointmentDate> coll = (Collection<XBaseAppointmentDate>) this.mapBaseAppointmentDateByProfessional
				.get(professional);
		return coll;
	}

	public synchronized boolean remove(final XAppointmentDate date) {
		final XBaseAppointmentDate base = internal_remove(date);
		final boolean removed = base != null;
		if (removed) {
			// Listeners receive the key-only wrapper from internal_remove, not the instance that
			// was stored.
			this.proxy.remove(base);
		}
		return removed;
	}

	public synchronized boolean remove(final XBaseAppointmentDate date) {
		final boolean removed = internal_remove(date);
		if (removed) {
			// Listeners receive the argument as given, which may be a different instance from the
			// stored one.
			this.proxy.remove(date);
		}
		return removed;
	}

	public synchronized boolean removeAll(final Collection<XBaseAppointmentDate> lstDate) {
		boolean removed = false;
		for (final XBaseAppointmentDate base : lstDate) {
			// internal_remove comes first so it runs for every element. With the operands swapped,
			// short-circuiting would skip every removal after the first success.
			removed = internal_remove(base) || removed;
		}
		if (removed) {
			// Once any removal succeeds, listeners get the whole lstDate, including elements that
			// were never present.
			this.proxy.removeAll(lstDate);
		}
		return removed;
	}

	public synchronized boolean removeAll2(final Collection<? extends XAppointmentDate> lstDate) {
		// Unlike removeAll, only pairs that were actually removed are reported, each as a key-only
		// wrapper.
		final List<XBaseAppointmentDate> list = new ArrayList<>();
		for (final XAppointmentDate date : lstDate) {
			final XBaseAppointmentDate base = internal_remove(date);
			if (base != null) {
				list.add(base);
			}
		}
		final boolean removed = list.size() > 0;
		if (removed) {
			this.proxy.removeAll(list);
		}
		return removed;
	}

	/**
	 * This is a copy with one entry per (date, professional) pair.
	 */
	public synchronized List<XBaseAppointmentDate> values() {
		// The pair map is the source because each stored wrapper appears in it exactly once.
		final List<XBaseAppointmentDate> lstDate = new ArrayList<>(this.mapBaseAppointmentDateByDateProfessional
				.values());
		return lstDate;
	}

	/**
	 * Not synchronized; registration is left to the manager.
	 */
	public void addListener(final IXAppointmentDateMapListener<XBaseAppointmentDate> listener) {
		this.manager.addListener(listener);
	}

	public void removeListener(final IXAppointmentDateMapListener<XBaseAppointmentDate> listener) {
		this.manager.removeListener(listener);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public synchronized String toString() {
		final StringBuilder b = new StringBuilder(1000);
		b.append("XBaseAppointmentDateMap");
		final MapIterator it = this.mapBaseAppointmentDateByDateProfessional.mapIterator();
		while (it.hasNext()) {
			b.append("\n");
			// MapIterator.next returns the key, so each line shows a MultiKey of date and
			// professional rather than the stored wrapper.
			b.append(it.next().toString());
		}
		return b.toString();
	}

	/**
	 * Counts (date, professional) pairs.
	 */
	public synchronized int size() {
		// The pair map is counted because a wrapper appears once in it but also sits in both a
		// date bucket and a professional bucket.
		return this.mapBaseAppointmentDateByDateProfessional.size();
	}

}
