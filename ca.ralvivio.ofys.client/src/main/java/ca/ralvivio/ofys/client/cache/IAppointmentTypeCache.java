/*
 * Lookup of appointment types: one by id, or a stream for an id.
 */
package ca.ralvivio.ofys.client.cache;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;

import java.util.stream.Stream;

public interface IAppointmentTypeCache {

	public XAppointmentType get(Integer id);

	public Stream<XAppointmentType> getList(Integer id);

}
