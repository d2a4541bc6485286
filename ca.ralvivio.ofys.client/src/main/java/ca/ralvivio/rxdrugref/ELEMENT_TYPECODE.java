/*
 * Drug reference element kinds, each carrying a numeric id from 8 to 14 and a display label; both
 * ATC levels share the label "ATC Class".
 */
package ca.ralvivio.rxdrugref;

public enum ELEMENT_TYPECODE {
	ANATOMICAL_CLASS(8, "ATC Class"),
	CHEMICAL_CLASS(9, "ATC Class"),
	THERAPEUTIC_CLASS(10, "AHFS Class"),
	GENERIC(11, "Generic Name"),
	COMPOSITE_GENERIC(12, "Compound"),
	BRANDED_PRODUCT(13, "Brand Name"),
	INGREDIENT(14, "Ingredient");
	
	public final int id;
	public final String desc;
	
	ELEMENT_TYPECODE(int id, String desc) {
		this.id = id;
		this.desc = desc;
	}
}
