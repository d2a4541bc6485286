/*
 * Search criterion for one diagnosis code: it gives a display label and an SQL condition on the
 * diag alias that must match both the id and the classification's id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;

public class CodeSearchElement implements ISearchElement {

	private static final long serialVersionUID = 3119815442047152348L;
	private final Integer id;
	private final XCodeClassification classification;
	private final String code;
	public CodeSearchElement(Integer id, XCodeClassification classification, String code) {
		this.id = id;
		this.classification = classification;
		this.code = code;
	}
	
	@Override
	public String getSearchName() {
		// The label joins the classification's enum name and the code with " - " between them.
		return classification.name() + " - " + code ;
	}

	@Override
	public String getConditionString() {
		// The numeric id is placed unquoted, while the classification id is quoted as a string
		// literal.
		String sql = " diag.id_diagnostic = " + id + " AND diag.classification_diagnostic = '" + classification.id +"' ";
		return sql;
	}

	@Override
	public SearchElementType getSearchType() {
		return SearchElementType.DIAG;
	}

}
