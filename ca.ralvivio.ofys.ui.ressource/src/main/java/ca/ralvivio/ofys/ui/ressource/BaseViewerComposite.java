/*
 * Base composite holding a TableViewer and a MyViewerComparator, with column-click sorting and a
 * helper that keeps rows added directly in the viewer's input.
 */
package ca.ralvivio.ofys.ui.ressource;

import java.util.Arrays;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public abstract class  BaseViewerComposite extends Composite {
  protected MyViewerComparator comparator;

  protected TableViewer         viewer;

  public BaseViewerComposite(Composite parent, int style) {
    super(parent, style);
  }

  protected SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
    SelectionAdapter selectionAdapter = new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A click updates the comparator first, then mirrors its column and arrow on the table and
        // refreshes the viewer to re-sort.
        comparator.setColumn(index);
        int dir = comparator.getDirection();
        viewer.getTable().setSortDirection(dir);
        viewer.getTable().setSortColumn(column);
        viewer.refresh();
      }
    };
    return selectionAdapter;
  }

  /**
   * Appends a row added with viewer.add to the viewer's input array, so later refreshes keep
   * showing it.
   */
  static void appendToInput(final StructuredViewer viewer, final Object element) {
    // A non-array or null input counts as empty; for example, a 3-element input becomes a
    // 4-element array ending with the new element.
    final Object[] shown = viewer.getInput() instanceof Object[] ? (Object[]) viewer.getInput() : new Object[0];
    final Object[] grown = Arrays.copyOf(shown, shown.length + 1);
    grown[shown.length] = element;
    viewer.setInput(grown);
  }



}
