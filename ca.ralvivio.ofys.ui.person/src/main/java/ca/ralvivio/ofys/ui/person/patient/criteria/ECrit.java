/*
 * Kinds of patient search criteria, each with a short label that is printed before the operator
 * and value.
 */
package ca.ralvivio.ofys.ui.person.patient.criteria;

public enum ECrit {

	NAME("Nom"), NAM("Nam"), TREATING_PROF("Prof"), SITE("Site"), BIRTHDATE("Ddn")
	, IDENTIFIER("Ident"), PHONE("Tel"), RECORD_NUMBER("No");
	
	private String text;	
	
	private ECrit(String text) {
		this.text = text;
	}
	
	public String text() {
		return this.text;
	}
	
}
