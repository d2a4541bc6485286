/*
 * Like Runnable, but returns a value and may throw checked exceptions.
 */
package ca.ralvivio.ofys.ui.library;

public interface RunnableR<T> {
    public T run() throws Exception;
}
