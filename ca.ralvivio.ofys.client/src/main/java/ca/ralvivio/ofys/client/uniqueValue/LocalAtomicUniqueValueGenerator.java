/*
 * Hands out increasing integers per context, each context owning an AtomicInteger in a concurrent
 * map, plus random UUIDs. Three contexts are registered at construction; any other one must be
 * registered before nextInt or nextString can use it.
 */
package ca.ralvivio.ofys.client.uniqueValue;

import ca.ralvivio.util1.StringUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalAtomicUniqueValueGenerator implements IAtomicUniqueValueGenerator {

    private final ConcurrentHashMap<String, AtomicInteger> map;
    /**
     * Shared counter for null or blank contexts, which need no registration.
     */
    private final AtomicInteger nullContext = new AtomicInteger(0);

    private static final String websocket_context = "ws";
    private static final String cformdata_context = "cformdata";
    private static final String temp_context = "temp";

    public LocalAtomicUniqueValueGenerator()
    {
        this.map = new ConcurrentHashMap<>();
        registerContext(websocket_context);
        registerContext(cformdata_context);
        registerContext(temp_context);
    }

    @Override
    public void registerContext(final String context) {
        if(StringUtils.isBlank(context))
            throw new IllegalArgumentException("context cant be null or blank");
        // Registering twice only prints a notice; the existing counter keeps its value.
        if(this.map.containsKey(context))
        {
            System.out.println(context + "already configured in LocalAtomicUniqueValueGenerator!");
            return;
        }
        this.map.put(context,new AtomicInteger(0));
    }

    @Override
    public String nextString(final String context) {
        return String.valueOf(this.nextInt(context));
    }

    @Override
    public int nextInt(final String context) {
        if(StringUtils.isBlank(context))
            return nullContext.incrementAndGet();

        final AtomicInteger counter = this.map.get(context);
        if(counter==null)
            throw new IllegalStateException("context "+context+" was not registered with this generator");

        // Counters start at 0, so the first value for a context is 1, then 2, and so on;
        // nextString gives "1", "2".
        return counter.incrementAndGet();
    }

    @Override
    public String nextUUID(String context) {
        // The context is ignored; each call returns a new random UUID.
        return UUID.randomUUID().toString();
    }
}
