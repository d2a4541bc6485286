/*
 * Caches appointments under three indexes kept in step. These are a set of all appointments, a map
 * by id, and a multimap from each (professional id, day) pair to that day's appointments, where
 * one appointment appears under every professional it lists. All public methods synchronize on the
 * table, so the indexes change together. replace uses the id index to find the stored version,
 * clears that version's old keys through the private remove, and then indexes the new version.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.util1.ConcurrentHashSet;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Logger;

import org.apache.commons.collections4.SetValuedMap;
import org.apache.commons.collections4.multimap.HashSetValuedHashMap;

public class XAppointmentTable {

	private final static Logger logger = Logger
			.getLogger(XAppointmentTable.class.getName());

	private SetValuedMap<Pair<Integer, LocalDate>, XAppointment> appointmentByProfDate = new HashSetValuedHashMap<Pair<Integer, LocalDate>, XAppointment>();
	private HashMap<Integer, XAppointment> appointmentById;
	private ConcurrentHashSet<XAppointment> appointmentSet;

	public XAppointmentTable() {
		appointmentSet = new ConcurrentHashSet<XAppointment>(1000, 8);
		appointmentById = new HashMap<Integer, XAppointment>(1000);
	}

	/**
	 * Only logs: it reports the first problem found and stops scanning, and the caller goes on to
	 * add the appointment anyway.
	 */
	private void validNotCorrupted(String context,
			Collection<XAppointment> lstAppt) {

		for (XAppointment a : lstAppt) {
			if (a == null) {
				logger.severe(context
						+ " XAppointmentTable.corruption appointment is null");
				break;
			}
			if (a.getId() == null) {
				logger.severe(context
						+ " XAppointmentTable.corruption appointment.id is null "
						+ a);
				break;
			}
			if (a.isDirty()) {
				logger.severe(context
						+ " XAppointmentTable.corruption appointment.isDirty == true "
						+ a);
				break;
			}
		}

	}

	public synchronized IEditableDataObjectList<XAppointment> get(
			Integer idProf, LocalDate date) {
		Pair<Integer, LocalDate> key = Pair.newPair(idProf, date);
		Collection<XAppointment> c = appointmentByProfDate.get(key);

		if (c == null)
			return EditableDataObjectList.emptyList();

		// The wrapped collection holds each appointment once, because the multimap stores sets.
		EditableDataObjectList<XAppointment> list = new EditableDataObjectList<XAppointment>(
				c);
		return list;
	}

	public synchronized boolean add(XAppointment appointment) {
		if (appointment == null)
			return false;

		// Sanity check on the appointment before importing it
		validNotCorrupted("add", Arrays.asList(appointment));

		// If an equal appointment is already in the set, nothing is re-indexed and false is
		// returned; the set's equality decides.
		boolean b = appointmentSet.add(appointment);
		if (b) {
			// Indexed once per professional, so an appointment for professionals 4 and 7 on day D
			// is found under both (4, D) and (7, D).
			for (Integer idProf : appointment.getIdProfessionals()) {
				Pair<Integer, LocalDate> key = Pair.newPair(idProf,
						appointment.getDate());
				appointmentByProfDate.put(key, appointment);
			}
			appointmentById.put(appointment.getId(), appointment);
		}
		return b;

	}

	public synchronized void addAll(Collection<XAppointment> c) {
		if (c == null)
			return;

		for (XAppointment a : c) {
			this.add(a);
		}
	}

	public synchronized boolean replace(XAppointment appointment) {
		if (appointment == null)
			return false;

		this.remove(appointment);
		return add(appointment);
	}

	private synchronized void remove(XAppointment appointment) {
		if (appointment == null)
			return;

		// The stored copy from the id index, not the argument, supplies the professionals and day
		// to clear, so a replacement with a changed day or team still empties the old keys.
		XAppointment removedAppt = appointmentById.remove(appointment.getId());

		if (removedAppt != null) {
			appointmentSet.remove(removedAppt);

			for (Integer ii : removedAppt.getIdProfessionals()) {
				Pair<Integer, LocalDate> key = Pair.newPair(ii,
						removedAppt.getDate());
				appointmentByProfDate.get(key).remove(removedAppt);
			}
		}

	}

	public synchronized void remove(Integer idProf, LocalDate date) {

		Pair<Integer, LocalDate> key = Pair.newPair(idProf, date);
		// remove() hands back the detached values; a get() view would be empty after removal
		Collection<XAppointment> c = appointmentByProfDate.remove(key);

		if (c == null)
			return;

		// An appointment shared with another professional stays while that professional's day
		// still holds it, so a later replace finds it by id and updates every key.
		for (XAppointment a : c) {
			// Example: an appointment for professionals 1 and 2 on day D; after remove(1, D) the
			// pair (2, D) still maps it, so it stays in the set and the id index.
			boolean heldElsewhere = false;
			for (Integer ii : a.getIdProfessionals()) {
				heldElsewhere = heldElsewhere || appointmentByProfDate.containsMapping(
						Pair.newPair(ii, a.getDate()), a);
			}
			if (!heldElsewhere) {
				appointmentSet.remove(a);
				appointmentById.remove(a.getId());
			}
		}

	}

	public synchronized Collection<XAppointment> getAll() {
		// Returns the live internal set, not a copy, so callers see later changes; the method's
		// lock covers only the return, not the caller's later iteration.
		return appointmentSet;
	}

	public synchronized XAppointment get(Integer id) {
		return appointmentById.get(id);
	}

	public synchronized void clear() {
		appointmentById.clear();
		appointmentByProfDate.clear();
		appointmentSet.clear();
	}
}
