/*
 * Serves appointment types straight from the shared appointment plugin instance. It holds no state
 * of its own, so both the id lookup and the list call read the plugin's current data.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IAppointmentTypeCache;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;

import java.util.stream.Stream;

public class AppointmentTypeCacheImpl implements IAppointmentTypeCache
{

	@Override
	public XAppointmentType get(final Integer id)
	{
		return AppointmentPlugin.getDefault().getAppointmentType(id);
	}

	@Override
	public Stream<XAppointmentType> getList(final Integer idClient)
	{
		// The client id is ignored, so every caller receives the plugin's complete list of
		// appointment types.
		return AppointmentPlugin.getDefault().getAppointmentTypes().stream();
	}

}
