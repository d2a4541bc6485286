/*
 * Three-state choice criterion for the authorization field: "not defined", "yes" and "no" map to
 * null, true and false. Only the equals operator is offered. A null choice is written to XML and
 * read back as the text "null".
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SofyAuthorizedCriteria extends AbstractChoiceCriteria {

    /**
     * Raw-type bridge that lets the Boolean item list be passed where the superclass expects an
     * EasyLabelProvider of Object.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static EasyLabelProvider<Object> getObjectItems() {
        final EasyLabelProvider items = getItems();
        return items;
    }

    public SofyAuthorizedCriteria() {
        super(CID.SOFY_AUTHORIZED, getObjectItems(), null);
        // Allows the null entry, labelled "not defined", to count as a selectable value.
        setAllowNullValue(true);
    }

    @Override
    public List<? extends ICriteriaOperator> getOperators() {
        final List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.EQ);
        return list;
    }

    public static EasyLabelProvider<Boolean> getItems() {
        final EasyLabelProvider<Boolean> values = new EasyLabelProvider<Boolean>();
        // Labels are lower-cased and then capitalized, so a message text in capitals such as "OUI"
        // would show as "Oui".
        values.add(null, StringUtils.capitalize(Messages.getString("NONDEFINI").toLowerCase()));
        values.add(true, StringUtils.capitalize(Messages.getString("OUI").toLowerCase()));
        values.add(false, StringUtils.capitalize(Messages.getString("NON").toLowerCase()));
        return values;
    }

    @Override
    protected String xmlValueOf(final Object e) {
        return String.valueOf(e);
    }

    @Override
    protected Object objectValueOf(final String xmlValue) {
        // String.valueOf(null) gives "null", so that text maps back to null. Any other text goes
        // through Boolean.valueOf, which yields false for every string except a case-insensitive
        // "true".
        if ("null".equals(xmlValue)) {
            return null;
        }
        return Boolean.valueOf(xmlValue);
    }

}
