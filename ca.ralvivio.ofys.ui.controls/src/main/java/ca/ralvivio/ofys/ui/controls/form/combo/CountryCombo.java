/*
 * An auto-completing combo of XCountry items filled from a fixed local list that holds one
 * country, "CANADA", with no server request. Only non-null active countries pass the display
 * predicate. fill rebuilds the list while keeping the selection or typed text. select treats null
 * as the default selection, and selectCanada looks up a Canada entry by name.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CountryCombo extends MyCombo<XCountry> {
    private static final int STANDARD_TEXT_LIMIT = 100;

    public CountryCombo(Composite parent, int style, FormToolkit toolKit) {
        super(parent, style, toolKit);

        setAutoComplete(true);
        setLabelProvider(new ProviderAR<XCountry, String>() {

            @Override
            public String get(XCountry country) {
                return country == null || country.getName() == null? "": country.getName();
            }
        });
        setDisplayPredicate(new PredicateA<XCountry>() {
            @Override
            public boolean evaluate(XCountry c) {
                // Unlike the city combo, null is rejected here as well as inactive countries.
                return c != null && c.isActive();
            }
        });
        setTextLimit(STANDARD_TEXT_LIMIT);

        fill();
    }

    /**
     * Replaces the items with the fixed list, then restores the earlier selection, or the typed
     * text when nothing was selected.
     */
    protected void fill() {
        final String text = getText();
        final XCountry selection = getSelection();
        removeAllNoNotify();

        List<XCountry> fixedList = new ArrayList<XCountry>(2);
        fixedList.add(new XCountry("CANADA"));
        setItems(fixedList);
        if (selection != null) {
            selectNoNotify(selection);
        } else {
            setTextNoNotify(text);
        }
    }

    @Override
    public void select(XCountry item) {
        // Null falls back to the default selection, or to no selection when none is set.
        if (item == null) {
            if (getDefaultSelection() != null) {
                select(getDefaultSelection());
            } else {
                selectNone();
            }
        } else if (contains(item)) {
            super.select(item);
        } else {
            add(item);
            super.select(item);
        }
    }

    /**
     * Looks first for an item named "canada", then for one named "ca", both ignoring case; the
     * first match becomes the default selection and is selected. If neither is found, nothing
     * changes.
     */
    public void selectCanada() {
        for (XCountry canada: getItems()) {
            if ("canada".equalsIgnoreCase(canada.getName())) {
                setDefaultSelection(canada);
                select(canada);
                return;
            }
        }
        for (XCountry canada: getItems()) {
            if ("ca".equalsIgnoreCase(canada.getName())) {
                setDefaultSelection(canada);
                select(canada);
                return;
            }
        }
    }

}
