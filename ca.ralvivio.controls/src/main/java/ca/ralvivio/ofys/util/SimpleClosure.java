package ca.ralvivio.ofys.util;

/**
 * <p>Defines a functor interface implemented by classes that perform a predefined
 * action without taking an arguments nor returning one.
 *
 */
public interface SimpleClosure {

    /**
     * Performs an action method.
     */
    public void execute();

}
