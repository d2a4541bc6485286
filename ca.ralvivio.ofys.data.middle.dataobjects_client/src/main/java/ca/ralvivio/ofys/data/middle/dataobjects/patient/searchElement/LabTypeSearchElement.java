/*
 * Search criterion for one lab type, with an optional value range, producing an SQL condition on
 * the labs alias.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement;

import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;

public class LabTypeSearchElement implements ISearchElement {

	private static final long serialVersionUID = 4002526883085011323L;
	private Integer id;
	private String code;
	private final Float min;
	private final Float max;
	public LabTypeSearchElement(XLabType labType, Float min, Float max) {
		this.min = min;
		this.max = max;
		// A null lab type leaves id and code null, so the label becomes " - - - ".
		if (labType != null) {
			this.id = labType.id;
			this.code = labType.code;
		}
	}
	
	@Override
	public String getSearchName() {
		return code == null ? " - - - " : ("LAB - " + code);
	}

	@Override
	public String getConditionString() {
		StringBuilder sql = new StringBuilder()
			.append(" labs.id_lab_type = ").append(id).append(" ");
		// Both bounds are optional and strict: min 4.0 and max 6.5 add "> 4.0" and "< 6.5" against
		// lab_val converted by to_number, so a value of exactly 4.0 is excluded.
		if (min != null) {
			sql.append(" AND to_number(labs.lab_val, '9999999999.999999999999') > ").append(min).append(" ");
		}
		if (max != null) {
			sql.append(" AND to_number(labs.lab_val, '9999999999.999999999999') < ").append(max).append(" ");
		}
		return sql.toString();
	}

	@Override
	public SearchElementType getSearchType() {
		return SearchElementType.LAB;
	}

}
