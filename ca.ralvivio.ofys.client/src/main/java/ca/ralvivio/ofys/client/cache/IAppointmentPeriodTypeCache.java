/*
 * Lookup of appointment period types: one by id, or a stream of them for an id.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;

import java.util.stream.Stream;

public interface IAppointmentPeriodTypeCache {

	public XAppointmentPeriodType get(Integer id);

	public Stream<XAppointmentPeriodType> getList(Integer id);

}
