/*
 * Yes-or-no test on one item, used by Selection to filter additions.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public interface Predicate<T> {

    public boolean evaluate(T item);
}
