package ca.ralvivio.ofys.util;

/**
 * An action with no argument and no result, run by execute().
 */
public interface Closure
{
    void execute();

}
