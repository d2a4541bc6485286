/*
 * Wraps a closure so it runs only if the context read at construction is non-null and still equals
 * the context read at execution; for example, a context of 7 at construction and 9 at execution
 * drops the call.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.ProviderR;

public class ContextClosureA<C, E> implements ClosureA<E> {

    private C initialContext;
    private ClosureA<E> inner;
    private ProviderR<C> contextProvider;

    public ContextClosureA(ClosureA<E> inner, ProviderR<C> contextProvider) {
        this.inner = inner;
        this.contextProvider = contextProvider;
        this.initialContext = contextProvider.get();
    }

    @Override
    public void execute(E parameter) {
        if ((this.initialContext != null) && this.initialContext.equals(this.contextProvider.get())) {
            this.inner.execute(parameter);
        }
    }

}
