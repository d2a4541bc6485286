package ca.ralvivio.ofys.ui.controls;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider to be used when the input is a simple List<T>
 */
public final class GenericListToArrayContentProvider extends ArrayContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// A null input yields null; any other non-List input throws ClassCastException.
		if (inputElement == null) return null;
		return ((List<?>)inputElement).toArray();
	}

	

}
