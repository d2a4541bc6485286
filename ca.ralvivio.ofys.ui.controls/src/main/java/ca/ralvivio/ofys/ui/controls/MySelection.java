/*
 * Structured selection over the constructor's elements in argument order, with null as the first
 * element when it is empty. toList hands out a new ArrayList copy, while iterator and toArray work
 * from the list MiscUtil.asList built.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.util.MiscUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public final class MySelection <E> implements IStructuredSelection {
  private List<E> selection;
  
  public MySelection (E... selection) {
    this.selection = MiscUtil.asList(selection);
  }
  
  @Override
  public boolean isEmpty() {
    return selection.isEmpty();
  }

  @Override
  public Object getFirstElement() {
    return isEmpty() ? null : selection.get(0);
  }

  @Override
  public Iterator<E> iterator() {
    return this.selection.iterator();
  }

  @Override
  public int size() {
    return this.selection.size();
  }

  @Override
  public Object[] toArray() {
    return this.selection.toArray();
  }

  @Override
  public List<E> toList() {
    return new ArrayList<>(this.selection);
  }

}
