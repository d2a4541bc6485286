/*
 * Keeps a base-date map in step with an appointment-date map, both filtered by the same predicate.
 * A listener registered on the appointment-date map copies adds and clears across and applies
 * conditional removals. This class writes the base map only through that listener. After dispose
 * detaches it, the two maps are no longer kept in step.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.util1.PredicateA;

import java.util.Collection;

public class XAppointmentDateTable {

	private XAppointmentDateMap appointmentDateMap;
	private XBaseAppointmentDateMap baseAppointmentDateMap;
	private IXAppointmentDateMapListener<XAppointmentDate> listener;

	public XAppointmentDateTable(PredicateA<Object> predicate) {
		this.appointmentDateMap = new XAppointmentDateMap(predicate);
		this.baseAppointmentDateMap = new XBaseAppointmentDateMap(predicate);

		this.listener = new IXAppointmentDateMapListener<XAppointmentDate>() {

			@Override
			public void add(XAppointmentDate e) {
				baseAppointmentDateMap.add(e);
			}

			@Override
			public void remove(XAppointmentDate o) {
				XBaseAppointmentDate xdate = baseAppointmentDateMap.get(
						o.getDate(), o.getProfessional());
				// A removal reaches the base map only when the appointment date is new or updated
				// and the matching base entry carries no statistic; otherwise the base entry
				// stays.
				if (o.isNewOrNewUpdated() || o.isUpdated()) {
					if (xdate != null && xdate.getStatistic() == null) {
						baseAppointmentDateMap.remove(o);
					}
				}
			}

			@Override
			public void addAll(Collection<? extends XAppointmentDate> c) {
				baseAppointmentDateMap.addAll2(c);
			}

			@Override
			public void clear() {
				baseAppointmentDateMap.clear();
			}

			@Override
			public void removeAll(Collection<? extends XAppointmentDate> c) {
				for (XAppointmentDate o : c) {
					// Each item goes through the single-item rule above, so a bulk removal keeps
					// the same conditions.
					this.remove(o);
				}
			}

		};

		this.appointmentDateMap.addListener(this.listener);
	}

	public XAppointmentDateMap getAppointmentDates() {
		return this.appointmentDateMap;
	}

	public XBaseAppointmentDateMap getBaseAppointmentDates() {
		return baseAppointmentDateMap;
	}

	public void dispose() {
		this.appointmentDateMap.removeListener(this.listener);
	}
}
