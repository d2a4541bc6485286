/*
 * Serves appointment types to the intro cache by integer id, using the appointment plugin's
 * lookup; anchor-based lookup is not offered.
 */
package ca.ralvivio.ofys.ui.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.ui.intro.cache.ICacheProvider;
import ca.ralvivio.ofys.ui.intro.cache.NotAvailableWayOfGettingCacheException;

public class AppointmentTypeCacheProvider implements ICacheProvider<XAppointmentType> {

	@Override
	public CacheByType getCacheType() {
		return CacheByType.ID;
	}

	@Override
	public XAppointmentType getById(Integer id) throws NotAvailableWayOfGettingCacheException {
		// Returns null for a null or unknown id; an unknown id is also logged.
		return AppointmentPlugin.getDefault().getAppointmentType(id);
	}

	@Override
	public XAppointmentType getByIdAnchor(Integer id) throws NotAvailableWayOfGettingCacheException {
		// Anchor lookups are unsupported, and every call reports that through this exception.
		throw new NotAvailableWayOfGettingCacheException();
	}

	@Override
	public Class<XAppointmentType> getProvideClass() {
		return XAppointmentType.class;
	}

}
