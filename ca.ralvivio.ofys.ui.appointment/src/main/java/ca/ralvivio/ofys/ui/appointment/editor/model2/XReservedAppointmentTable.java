/*
 * Keeps reserved appointments in memory under three indexes: a set of all entries, a map by id,
 * and a multi-valued map keyed by a pair of professional id and date. Inserts go through add,
 * which updates all three together, and the removal methods drop entries from all three. Callers
 * read by id, by professional and date, or all at once. A timer started in the constructor runs a
 * task every second that flags each expired or invalidated reservation, sends an update
 * notification for it and removes it; dispose cancels that task.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.util1.ConcurrentHashSet;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.MultiValueMap;

public class XReservedAppointmentTable {

	private static final Logger logger = Logger.getLogger(XReservedAppointmentTable.class.getName());

	/**
	 * Each key is a Pair of professional id and date, and its value is a collection, so several
	 * reservations can share one key.
	 */
	private MultiValueMap reserverdAppointmentByProfDate;
	private HashMap<Integer, XReservedAppointment> reservedAppointmentById;
	/**
	 * Membership in this set decides whether add treats an entry as new, and the timer task scans
	 * it for expiry.
	 */
	private ConcurrentHashSet<XReservedAppointment> reservedAppointmentSet;
	private TimerTask delayedTask;

	public XReservedAppointmentTable() {
		// The task is kept in a field so dispose can cancel it; the Timer itself is not kept.
		this.delayedTask = new TimerScheduleDelay();
		this.reserverdAppointmentByProfDate = new MultiValueMap();
		this.reservedAppointmentSet = new ConcurrentHashSet<>(1000, 8);
		this.reservedAppointmentById = new HashMap<Integer, XReservedAppointment>(1000);
		final Timer timer = new Timer();
		// The first run is one second after construction, then once every second.
		timer.schedule(this.delayedTask, 1000, 1000);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized IEditableDataObjectList<XReservedAppointment> get(final Integer idProf, final LocalDate date) {
		final Pair<Integer, LocalDate> key = Pair.newPair(idProf, date);
		// getCollection returns null when nothing was put under this key, which gives the empty
		// list below.
		final Collection coll = this.reserverdAppointmentByProfDate.getCollection(key);
		if (coll == null) {
			return EditableDataObjectList.emptyList();
		}
		final IEditableDataObjectList<XReservedAppointment> List = new EditableDataObjectList<>(
				coll);
		return List;
	}

	public synchronized boolean add(final XReservedAppointment reservedAppointment) {
		if (reservedAppointment == null) {
			return false;
		}
		// If the set already holds an equal entry, the other indexes are left unchanged and false
		// is returned.
		final boolean added = this.reservedAppointmentSet.add(reservedAppointment);
		if (added) {
			final Integer mainIdProf = reservedAppointment.getIdProfessional();
			final Pair<Integer, LocalDate> key = Pair.newPair(mainIdProf, reservedAppointment.getDate());
			// put adds to the collection under this key rather than replacing it.
			this.reserverdAppointmentByProfDate.put(key, reservedAppointment);
			this.reservedAppointmentById.put(reservedAppointment.getId(), reservedAppointment);
		}
		return added;
	}

	public synchronized void addAll(final Collection<XReservedAppointment> c) {
		if (c == null) {
			return;
		}
		final long now = System.currentTimeMillis() - 50L;
		for (final XReservedAppointment appointment : c) {
			// For example, with 30 seconds to expire and the clock at T, the expiration becomes T
			// - 50 + 30000. It is set on every element, including one that add then rejects as a
			// duplicate.
			appointment.setTimeOfExpiration(now + appointment.getNumberOfSecToExpire() * 1000);
			add(appointment);
		}
	}

	public synchronized boolean replace(final XReservedAppointment reservedAppointment) {
		if (reservedAppointment == null) {
			return false;
		}
		// Removing first lets a new version of an entry take the stored one's place; an entry
		// flagged invalidateMe is only removed, and true is still returned.
		remove(reservedAppointment);
		if (reservedAppointment.isInvalidateMe()) {
			return true;
		}
		return add(reservedAppointment);
	}

	private synchronized void remove(final XReservedAppointment reservedAppointment) {
		if (reservedAppointment == null) {
			return;
		}
		this.reservedAppointmentSet.remove(reservedAppointment);
		this.reservedAppointmentById.remove(reservedAppointment.getId());
		// The entry's collection is found by scanning every key's collection rather than by
		// rebuilding its key.
		final Iterator<Map.Entry<Integer, Collection<XReservedAppointment>>> iterator = this.reserverdAppointmentByProfDate
				.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Integer, Collection<XReservedAppointment>> entry = iterator.next();
			entry.getValue().remove(reservedAppointment);
		}
	}

	public synchronized void remove(final Integer idProf, final LocalDate date) {
		final Pair<Integer, LocalDate> key = Pair.newPair(idProf, date);
		// The collection is read before its key is removed so its entries can still be dropped
		// from the other two indexes.
		final Collection<XReservedAppointment> collection = this.reserverdAppointmentByProfDate.getCollection(key);
		this.reserverdAppointmentByProfDate.remove(key);
		if (collection == null) {
			return;
		}
		for (final XReservedAppointment appointment : collection) {
			this.reservedAppointmentSet.remove(appointment);
			this.reservedAppointmentById.remove(appointment.getId());
		}
	}

	public synchronized Collection<XReservedAppointment> getAll() {
		return this.reservedAppointmentSet;
	}

	public synchronized XReservedAppointment get(final Integer id) {
		return this.reservedAppointmentById.get(id);
	}

	public synchronized void clear() {
		this.reserverdAppointmentByProfDate.clear();
		this.reservedAppointmentById.clear();
		this.reservedAppointmentSet.clear();
	}

	/**
	 * Only stops the periodic task; the stored entries stay.
	 */
	public void dispose() {
		this.delayedTask.cancel();
	}

	// Periodically drops invalidated or expired reservations and notifies about them
	class TimerScheduleDelay extends TimerTask {

		@Override
		public void run() {
			// One timestamp per run, so every entry in the run is compared with the same instant.
			final long now = System.currentTimeMillis();
			if (XReservedAppointmentTable.this.reservedAppointmentSet.isEmpty()) {
				return;
			}
			final Iterator<XReservedAppointment> iterator = XReservedAppointmentTable.this.reservedAppointmentSet
					.iterator();
			while (iterator.hasNext()) {
				final XReservedAppointment x = iterator.next();
				if (x.isInvalidateMe() || now > x.getTimeOfExpiration()) {
					// The entry is flagged before the notification goes out, so receivers see it
					// as invalidated.
					x.setInvalidateMe(true);
					try {
						Application.get().getGlobalInstances().getNotificationSystem()
								.sendDataObjectUpdatedNotification(x);
					} catch (final Exception e) {
						// A failed notification is logged and the entry is still removed below.
						XReservedAppointmentTable.logger.log(Level.SEVERE,
								"Failed to sendDataObjectUpdatedNotification for invalided or expired XReservedAppointment",
								e);
					}
					// Calls the outer remove, which drops the entry from all three indexes.
					XReservedAppointmentTable.this.remove(x);
				}
			}
		}
	}

}
