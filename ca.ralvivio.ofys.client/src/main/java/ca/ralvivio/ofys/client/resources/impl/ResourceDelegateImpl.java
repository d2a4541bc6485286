/*
 * Maps resource names to byte suppliers and serves their bytes through the application's resource
 * cache, which is handed the supplier on each lookup. A name must be registered, either explicitly
 * or by a first supplier call that returns bytes, before the plain lookups succeed. readAsString
 * decodes those bytes. The registry map is the only state kept here; dispose clears it after
 * disposing the shared cache.
 */
package ca.ralvivio.ofys.client.resources.impl;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.cache.IResourceCache;
import ca.ralvivio.ofys.client.resources.IResourceDelegate;
import ca.ralvivio.ofys.client.util.SupplierE;
import ca.ralvivio.util1.StringUtils;

import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceDelegateImpl implements IResourceDelegate
{
    /**
     * Holds one supplier per name; register refuses a second one, and the concurrent map lets
     * several threads look up names.
     */
    private final ConcurrentHashMap<String,SupplierE<byte[]>> registry;

    public ResourceDelegateImpl()
    {
        this.registry = new ConcurrentHashMap<>();
    }

    @Override
    public byte[] get(final String resourceName) throws Exception
    {
        if(StringUtils.isBlank(resourceName))
            throw new IllegalArgumentException("resourceName cant be blank");

        return this.internalGet(resourceName);
    }

    private byte[] internalGet(final String resourceName) throws Exception {
        // An unregistered name throws IllegalArgumentException instead of returning null, so
        // readAsString fails the same way.
        if(registry.containsKey(resourceName))
        {
            final IResourceCache cache = getCache();
            return cache.get(resourceName, this.registry.get(resourceName));
        }
        throw new IllegalArgumentException("no resource registered with resourceName "+resourceName);
    }

    private IResourceCache getCache() {
        return Application.get().getCache().getResourceCache();
    }

    @Override
    public byte[] get(final String resourceName, final SupplierE<byte[]> resourceSupplier) throws Exception {
        if(StringUtils.isBlank(resourceName))
            throw new IllegalArgumentException("resourceName cant be blank");

        if(resourceSupplier==null)
        {
            //assume resourceName is registered
            return this.internalGet(resourceName);
        }
        else if(this.registry.containsKey(resourceName))
        {
            IResourceCache cache = getCache();
            // For a registered name the cache gets a wrapper that calls the registered supplier
            // and, if that throws, falls back to the supplier passed in; the registration itself
            // is not changed.
            return cache.get(resourceName, new SupplierE<byte[]>() {

                @Override
                public byte[] get() throws Exception {
                    try{
                        return registry.get(resourceName).get();
                    }
                    catch(Exception e)
                    {
                        return resourceSupplier.get();
                    }
                }

            });

        }
        else
        {
            // An unknown name skips the cache: the supplier is called directly and is registered
            // only when it returns non-null bytes, so a null result leaves the name unregistered
            // for the next call.
            final byte[] b = resourceSupplier.get();
            if(b!=null)
            {
                this.registry.put(resourceName,resourceSupplier);
            }
            return b;
        }
    }

    @Override
    public String readAsString(String resourceName, Charset charset) throws Exception {
        byte[] data = this.get(resourceName);
        return new String(data,charset);
    }

    @Override
    public void register(String resourceName, SupplierE<byte[]> resourceSupplier)
    {
        if(StringUtils.isBlank(resourceName))
            throw new IllegalArgumentException("resourceName cant be blank");
        if(resourceSupplier==null)
            throw new IllegalArgumentException("resourceSupplier cant be null");
        if(this.registry.containsKey(resourceName))
            throw new IllegalArgumentException("a resource has already been registered for resourceName " + resourceName);

        this.registry.put(resourceName,resourceSupplier);
    }

    @Override
    public void dispose() {
        if(getCache()!=null)
            getCache().dispose();
        this.registry.clear();
    }
}
