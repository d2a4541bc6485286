/*
 * Builds a selection-list search widget for one CID. The item array and optional labels are
 * configured through the setters, and add reads them to fill the control. setItems must therefore
 * be called before add.
 */
package ca.ralvivio.ofys.ui.person.patient.search.factory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.control.SearchController;
import ca.ralvivio.ofys.ui.person.patient.search.control.SelectionCriteriaControl;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.SelectionCriteria;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SelectionCritFactory implements ECritControlFactory {
    private CID crit;

    /**
     * Values offered in the list, in display order. add dereferences this array, so it must be set
     * before add is called.
     */
    private EnumWithValue[] items;
    /**
     * Optional display texts parallel to items. When non-null, entry i labels items[i], so it
     * needs at least as many entries as items.
     */
    private String[] labels;

    public SelectionCritFactory(CID crit) {
        this.crit = crit;
    }

    /**
     * Registers a new SelectionCriteria, builds its control, then hands the control an ordered
     * value-to-label map built from items and labels.
     */
    public Control add(final Composite parent, final SearchController controller) {
        SelectionCriteria criteria = new SelectionCriteria(this.crit);
        controller.add(criteria);
        SelectionCriteriaControl control = new SelectionCriteriaControl(parent, criteria, controller);
        // LinkedHashMap keeps items in array order. If the same value appears twice, the later
        // label replaces the earlier one but the value keeps its first position.
        Map<EnumWithValue, String> map = new LinkedHashMap<EnumWithValue, String>();
        for(int i = 0; i < items.length; i++) {
            EnumWithValue o = items[i];
            // Without labels, the value's toString is shown. For example, items [A, B] with labels
            // null gives {A→"A", B→"B"} if toString returns the constant name.
            String label = (labels == null) ? o.toString() : labels[i];
            map.put(o, label);
        }
        control.setItems(map);
        return control;
    }

    public CID crit() {
        return crit;
    }

    public Object[] getItems() {
        return items;
    }

    public void setItems(EnumWithValue[] items) {
        this.items = items;
    }

    public String[] getLabels() {
        return labels;
    }

    /**
     * Varargs, so labels can be passed inline, for example setLabels("Yes", "No") for a two-item
     * array.
     */
    public void setLabels(String... labels) {
        this.labels = labels;
    }
}
