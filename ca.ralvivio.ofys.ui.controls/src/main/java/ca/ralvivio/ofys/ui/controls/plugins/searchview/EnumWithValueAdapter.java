/*
 * Converts constants of an EnumWithValue enum to their integer value on store, and back on restore
 * through EnumWithValueFactory.fromInt2 with the class given at construction; null maps to null
 * both ways.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.EnumWithValueFactory;

public class EnumWithValueAdapter implements SearchControlAdapter {

	/**
	 * La classe pour l'énumère
	 */
	private Class<? extends Enum<?>> clazz;
	
	/**
	 * Le constructeur 
	 * @param clazz
	 */
	public EnumWithValueAdapter(Class<? extends Enum<?>> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public Integer store(Object anObject) {
		return anObject == null ? null : ((EnumWithValue)anObject).getValue();
	}

	@Override
	public Object restore(Integer anObject) {
		if (anObject == null) {
			return null;
		}
		return EnumWithValueFactory.fromInt2(clazz, anObject);
	}

}
