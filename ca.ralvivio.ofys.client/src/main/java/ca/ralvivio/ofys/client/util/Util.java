/*
 * Static helpers that run ClosureE callbacks and either discard or log any exception, plus a null
 * check that throws.
 */
package ca.ralvivio.ofys.client.util;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {

    private static final Logger logger = Logger.getLogger(Util.class.getName());

    public static <T> void executeAndIgnore(ClosureE c)
    {
        try
        {
            if(c!=null)
                c.execute();
        }
        catch(Exception e){}
    }

    /**
     * Each closure runs even if earlier ones failed; a null collection throws NullPointerException
     * in the loop.
     */
    public static <T> void executeAndLogOnError(Collection<ClosureE> c) {
        for(final ClosureE closureE : c) {
            executeAndLogOnError(closureE);
        }
    }

    public static <T> void executeAndLogOnError(ClosureE c)
    {
        try
        {
            if(c!=null)
                c.execute();
        }
        catch(Exception e){
            // Logged at SEVERE with the closure's toString, and the exception is not rethrown.
            logger.log(Level.SEVERE, "Error executing closure "+ c, e);
        }
    }

    public static <T> T checkNotNull(final T t) {
        if(t==null)
            throw new NullPointerException();
        return t;
    }
}
