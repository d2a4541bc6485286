/*
 * Edits a SelectionCriteria through a popup table of check boxes, one row per entry of the items
 * map, with the key stored as row data and the value shown as the label. setItems must be called
 * before the popup builds its content, otherwise the table is empty. On OK, the keys of the
 * checked rows replace the criterion's list.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.ui.person.patient.search.criteria.SelectionCriteria;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class SelectionCriteriaControl extends
	CriteriaControl<SelectionCriteria> {

    private Table checkList;
    private Map<EnumWithValue, String> items;

    public SelectionCriteriaControl(Composite parent,
	    SelectionCriteria criteria,
	    SearchController controller) {
	super(parent, criteria, controller);
    }

    @Override
    protected Control createDialogContent(Composite parent) {
	this.checkList = new Table(parent, SWT.CHECK | SWT.V_SCROLL);
	if (this.items != null) {
	    for (Map.Entry<EnumWithValue, String> e : this.items.entrySet()) {
		TableItem item = new TableItem(this.checkList, SWT.NONE);
		item.setData(e.getKey());
		item.setText(e.getValue());
	    }
	}

	return this.checkList;
    }

    @Override
    protected void updateDialogContent() {

    }

    @Override
    protected void okSelected() {
	this.getCriteria().clear();

	// Rows follow the map's iteration order, and a row whose data is null is skipped even when
	// checked.
	List<EnumWithValue> chekedItems = new ArrayList<>();
	for (TableItem item : this.checkList.getItems()) {
	    if (item.getChecked()) {
		EnumWithValue data = (EnumWithValue) item.getData();
		if (data != null) {
		    chekedItems.add(data);
		}
	    }
	}

	this.getCriteria().list = chekedItems;

	this.updateText();
    }

    public Map<EnumWithValue, String> getItems() {
	return this.items;
    }

    public void setItems(Map<EnumWithValue, String> items) {
	this.items = items;
    }
}
