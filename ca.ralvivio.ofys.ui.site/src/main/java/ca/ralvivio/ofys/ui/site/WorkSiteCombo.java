/*
 * Combo box of sites whose constructor installs a work-site display filter and then refreshes, so
 * the new filter is in place before the refresh.
 */
package ca.ralvivio.ofys.ui.site;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.PredicateA;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WorkSiteCombo extends SiteCombo {

    public WorkSiteCombo(final Composite parent, final int style, final FormToolkit toolkit) {
        super(parent, style, toolkit);
        // Shows only active work sites, plus the empty entry and the site with id -1
        setDisplayPredicate(new PredicateA<XSite>() {
            @Override
            public boolean evaluate(final XSite t) {
                // Calling equals on the constant side keeps a null id or a null work-site flag
                // from throwing; a null flag counts as not a work site.
                return (t == null || Integer.valueOf(-1).equals(t.getId()) ||
                        (t.isActive() && Boolean.TRUE.equals(t.getIsWorkSite())));
            }
        });
        // Runs only after the predicate is set.
        refresh();
    }

}
