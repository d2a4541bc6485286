/*
 * Combines per-column string providers into one provider. It returns a row of strings, one per
 * added provider in the order they were added, with null mapped to "".
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;

public class LabelProviderAsList<E> implements ProviderAR<E, String[]> {

	private List<ProviderAR<E, String>> list = new ArrayList<ProviderAR<E, String>>();
	private String[] result;

	public void add(final ProviderAR<E, String> provider) {
		list.add(provider);
	}

	@Override
	public String[] get(final E e) {
		// The result array is reused between calls
		if (result == null) {
			// The array is sized on the first call, so all providers should be added before then.
			result = new String[list.size()];
		}
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).get(e);
			if (s == null) {
				result[i] = "";
			} else {
				result[i] = s;
			}
		}
		return result;
	}

}
