/*
 * Serves appointment period types straight from the shared appointment plugin instance. It keeps
 * no state of its own, so lookups by id and list requests both reflect whatever the plugin
 * currently holds.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IAppointmentPeriodTypeCache;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;

import java.util.stream.Stream;

public class AppointmentPeriodTypeCacheImpl implements IAppointmentPeriodTypeCache
{

	@Override
	public XAppointmentPeriodType get(final Integer id)
	{
		return AppointmentPlugin.getDefault().getPeriodType(id);
	}

	@Override
	public Stream<XAppointmentPeriodType> getList(final Integer idClient)
	{
		// The client id argument is not used, so every caller gets the plugin's full list of
		// period types.
		return AppointmentPlugin.getDefault().getPeriodTypes().stream();
	}

}
