/*
 * Orders table rows by the text of one column, comparing the two items' cell text with
 * StringUtils.compareAscii. The column index is fixed at construction.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.StringUtils;

import java.util.Comparator;

import org.eclipse.swt.widgets.TableItem;

/**
 * Comparateur automatique qui utilise le text de la colonne de l'item
 *
 */
public class TableItemComparator implements Comparator<TableItem> {
    private int column;

    public TableItemComparator(int column) {
        this.column = column;
    }
    @Override
    public int compare(TableItem o1, TableItem o2) {
        return StringUtils.compareAscii(o1.getText(this.column), o2.getText(this.column));
    }

}
