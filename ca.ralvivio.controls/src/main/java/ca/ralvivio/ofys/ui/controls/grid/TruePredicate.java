/*
 * Predicate that accepts every item; Selection falls back to it when none is set.
 */
package ca.ralvivio.ofys.ui.controls.grid;

public final class TruePredicate<T> implements Predicate<T> {

    @Override
    public boolean evaluate(T t) {
        return true;
    }

}
