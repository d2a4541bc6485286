/*
 * Element categories a name search can be limited to, passed as a set to searchElements.
 */
package ca.ralvivio.rxdrugref;

public enum SEARCH_ELEMENT_TYPECODE {
	DRUG_CLASSES,
	INGREDIENTS,
	GENERIC_NAMES,
	BRAND_NAMES
}
