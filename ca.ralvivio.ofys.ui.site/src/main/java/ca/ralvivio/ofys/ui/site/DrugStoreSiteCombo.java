/*
 * Narrows the site combo to drug-store sites by wrapping the inherited display predicate in a
 * stricter one.
 */
package ca.ralvivio.ofys.ui.site;

import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.PredicateA;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DrugStoreSiteCombo extends SiteCombo {

	public DrugStoreSiteCombo(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, toolkit);
		PredicateA<XSite> old = getDisplayPredicate();
		setDisplayPredicate(new PredicateA<XSite>() {

			@Override
			public boolean evaluate(XSite site) {
				if (old.evaluate(site)) {
					// A site must pass the inherited filter and also have its drug-store flag
					// exactly TRUE.
					if (site == null || Boolean.TRUE.equals(site.getIsDrugStore())) {
						return true;
					}
				}
				return false;
			}
		});
		// The base constructor has already filled the combo, so refresh is called after the
		// predicate is swapped.
		refresh();

	}

}
