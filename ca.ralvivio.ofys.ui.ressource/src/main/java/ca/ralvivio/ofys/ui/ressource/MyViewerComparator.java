/*
 * Column sorter that remembers the sorted column and direction; subclasses compare by
 * propertyIndex and negate the result when direction is DESCENDING.
 */
package ca.ralvivio.ofys.ui.ressource;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public abstract class MyViewerComparator extends ViewerComparator {

  protected int                        propertyIndex;
  protected static final int           DESCENDING = 1;
  protected int                        direction  = DESCENDING;

  public MyViewerComparator() {
    this.propertyIndex = 0;
    this.direction = DESCENDING;
  }

  public int getDirection() {
    // Maps the internal 1/0 direction to SWT.DOWN/SWT.UP for the table header arrow.
    return this.direction == MyViewerComparator.DESCENDING ? SWT.DOWN : SWT.UP;
  }

  public void setColumn(int column) {
    if (column == this.propertyIndex) {
      // Same column as last sort; toggle the direction
      this.direction = 1 - this.direction;
    } else {
      // New column; start with a descending sort
      this.propertyIndex = column;
      // Example: starting at column 0, clicking column 0 flips direction to 0 (ascending);
      // clicking column 2 then resets it to 1.
      this.direction = MyViewerComparator.DESCENDING;
    }
  }

  @Override
  public abstract int compare(Viewer viewer, Object e1, Object e2);

}
