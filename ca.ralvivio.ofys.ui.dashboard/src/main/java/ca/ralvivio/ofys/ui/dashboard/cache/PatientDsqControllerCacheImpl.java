/*
 * Keeps patient DSQ controller sets in an in-memory Caffeine cache bounded to 30 entries. A
 * missing entry is computed through a caller-supplied function and stored only when that function
 * returns a value. Entries idle for an hour expire, and dispose empties the cache.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IPatientDsqControllerCache;
import ca.ralvivio.ofys.client.modules.dsq.PatientDsqControllers;
import ca.ralvivio.ofys.client.modules.dsq.PatientDsqControllersKey;
import ca.ralvivio.ofys.client.util.SupplierE;
import ca.ralvivio.util1.StringUtils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatientDsqControllerCacheImpl implements IPatientDsqControllerCache
{

	private static final Logger logger = Logger.getLogger(PatientDsqControllerCacheImpl.class.getName());
	/**
	 * With a size bound of 30 and a one-hour access expiry, an entry read within the hour stays
	 * unless a new distinct key pushes the count past 30.
	 */
	private Cache<PatientDsqControllersKey, PatientDsqControllers> cache = Caffeine.newBuilder().maximumSize(30)
			.expireAfterAccess(1, TimeUnit.HOURS).build();

	private PatientDsqControllers get(final PatientDsqControllersKey key)
	{
		return cache.getIfPresent(key);
	}

	private void put(final PatientDsqControllersKey key, final PatientDsqControllers value)
	{
		cache.put(key, value);
	}

	@Override
	public PatientDsqControllers get(final PatientDsqControllersKey key, final SupplierE<PatientDsqControllers> ifAbsent)
	{
		PatientDsqControllers value = get(key);

		if (value == null)
		{
			try
			{
				value = ifAbsent.get();
			}
			catch (final Exception e)
			{
				// A failing supplier is logged and the exception is swallowed, so the caller gets
				// null instead of an exception.
				logger.log(Level.SEVERE, new StringBuilder("Error getting value from ifAbsent supplier")
						.append(StringUtils.safeToString(logger, ifAbsent)).append(" and key ")
						.append(StringUtils.safeToString(logger, key)).toString(), e);
			}
			// Null results are never stored, so the next call for the same key runs the supplier
			// again.
			if (value != null)
			{
				put(key, value);
			}
		}
		return value;
	}

	@Override
	public void dispose()
	{
		cache.invalidateAll();
		// cleanUp carries out pending eviction maintenance at once, rather than waiting for a
		// later cache operation.
		cache.cleanUp();

	}

}
