/*
 * Mirrors a collection's add, addAll, remove, removeAll and clear as callbacks on elements of type
 * E.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import java.util.Collection;

public interface IXAppointmentDateMapListener<E> {
    
    void add(E e);
    void addAll(Collection<? extends E> c);
    void remove(E e);
    void removeAll(Collection<? extends E> c);
    void clear();
}
