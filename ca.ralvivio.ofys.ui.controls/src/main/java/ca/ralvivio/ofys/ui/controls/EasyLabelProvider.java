/*
 * Maps elements to display labels, defaulting each label to String.valueOf of the element, and
 * serves them through get; the insertion-ordered map keeps getKeys in the order elements were
 * first added.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EasyLabelProvider<E> implements ProviderAR<E, String>
{
	/**
	 * A LinkedHashMap keeps first-insertion order, so re-adding an element replaces its label
	 * without moving it in getKeys.
	 */
	private Map<E, String> labels = new LinkedHashMap<E, String>();

	public EasyLabelProvider(Collection<E> c)
	{
		this();
		for (E e : c)
		{
			// A null element gets the label "null" from String.valueOf.
			labels.put(e, String.valueOf(e));
		}
	}

	public EasyLabelProvider(E[] c)
	{
		this();
		for (E e : c)
		{
			labels.put(e, String.valueOf(e));
		}
	}

	public EasyLabelProvider()
	{

	}

	public EasyLabelProvider<E> addWithToString(E... e)
	{
		for (E _e : e)
		{
			labels.put(_e, String.valueOf(_e));

		}
		return this;
	}

	public EasyLabelProvider<E> add(E e, String label)
	{
		labels.put(e, label);
		return this;
	}

	@Override
	public String get(E e)
	{
		// Returns null for an element that was never added.
		return labels.get(e);
	}

	public List<E> getKeys()
	{
		// Returns a fresh list, so changing it does not touch the map.
		return new ArrayList<E>(labels.keySet());
	}

	@Override
	public String toString()
	{
		return String.format("EasyLabelProvider [labels=%s]", this.labels);
	}

}
