/*
 * Caches resource bytes by name in memory, up to 100 entries. A missing resource is loaded through
 * a caller-supplied function and kept only when the result is non-null. Entries have no time-based
 * expiry, and dispose empties the cache.
 */
package ca.ralvivio.ofys.ui.dashboard.cache;

import ca.ralvivio.ofys.client.cache.IResourceCache;
import ca.ralvivio.ofys.client.util.SupplierE;
import ca.ralvivio.util1.StringUtils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceCacheImpl implements IResourceCache
{

	private static final Logger logger = Logger.getLogger(ResourceCacheImpl.class.getName());
	/**
	 * Only the entry count is bounded, not the total bytes, so a large resource counts the same as
	 * a small one.
	 */
	private Cache<String, byte[]> cache = Caffeine.newBuilder().maximumSize(100).build();

	@Override
	public byte[] get(final String resourceName, final SupplierE<byte[]> ifAbsent)
	{
		byte[] value = get(resourceName);

		if (value == null)
		{
			try
			{
				value = ifAbsent.get();
			}
			catch (final Exception e)
			{
				// Supplier errors are logged and swallowed, so the method returns null rather than
				// throwing.
				logger.log(Level.SEVERE, new StringBuilder("Error getting value from ifAbsent supplier")
						.append(StringUtils.safeToString(logger, ifAbsent)).append(" and key ")
						.append(StringUtils.safeToString(logger, resourceName)).toString(), e);
			}
			// Null is never cached, so a failed load is retried on the next request for the same
			// name.
			if (value != null)
			{
				put(resourceName, value);
			}
		}
		return value;
	}

	private void put(final String resourceName, final byte[] value)
	{
		cache.put(resourceName, value);
	}

	private byte[] get(final String resourceName)
	{
		return cache.getIfPresent(resourceName);
	}

	@Override
	public void dispose()
	{
		cache.invalidateAll();
		cache.cleanUp();

	}

}
