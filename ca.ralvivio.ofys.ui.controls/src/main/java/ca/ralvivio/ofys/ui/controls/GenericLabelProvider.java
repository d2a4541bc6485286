/*
 * Cell label provider that sets each viewer cell's text from its element, either through a
 * supplied text provider or, when built with the no-argument constructor, through String.valueOf.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.ProviderAR;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class GenericLabelProvider<A> extends CellLabelProvider {

	private final ProviderAR<A, String> labelProvider;

	public GenericLabelProvider() {
		super();
		this.labelProvider = null;
	}

	public GenericLabelProvider(ProviderAR<A, String> labelProvider) {
		super();
		if (labelProvider == null)
			throw new NullPointerException("labelProvider");
		this.labelProvider = labelProvider;
	}

	protected String getText(A element) {
		if (this.labelProvider != null)
			return this.labelProvider.get(element);
		// With no provider, a null element shows as the text "null".
		return String.valueOf(element);
	}

	@Override
	public void update(ViewerCell cell) {
		cell.setText(getText((A) cell.getElement()));
	}

}
