/*
 * Search criterion that matches medications by a name prefix on the strength alias.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement;

public class MedicationSearchElement implements ISearchElement {

	private static final long serialVersionUID = -6210504191320849169L;
	private final String name;
	public MedicationSearchElement(String name) {
		this.name = name;
	}
	
	@Override
	public String getSearchName() {
		return "Rx - " + name;
	}

	@Override
	public String getConditionString() {
		// Single quotes are doubled so the name stays inside the literal, and the trailing % makes
		// this a prefix match; a null name gives '%'.
		return " strength.aname like '" + (name == null ? "" : name.replace("'", "''")) + "%' ";
	}

	@Override
	public SearchElementType getSearchType() {
		return SearchElementType.MEDIC;
	}

}
