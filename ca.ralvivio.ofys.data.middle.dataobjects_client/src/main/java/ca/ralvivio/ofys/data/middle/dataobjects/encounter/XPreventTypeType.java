/*
 * Categories for XPreventType; getPreventRefValues filters on PREVENT.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

public enum XPreventTypeType {
	PREVENT,
	VACCIN,
	DEMANDER,
	EXAMINER;
}
