/*
 * Lets an implementer drop whatever it has cached on request.
 */
package ca.ralvivio.ofys.util;

public interface Cacheable
{
    void clearCache();
}
