/*
 * Generic interface for objects that expose a wrapped delegate of type T.
 */
package ca.ralvivio.ofys.ui.menu;

public interface IDelegate<T> {
    public T getDelegate();
}
