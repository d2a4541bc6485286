/*
 * A search operator as shown to the user: a stable id, a French label, and the server Operator it
 * maps to. equals and hashCode use only the id, so two instances with the same id are equal even
 * if their label or Operator differ. Criteria classes that compare with == still need these shared
 * static instances.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;

public class CriteriaOperator implements ICriteriaOperator {
	
	/**
	 * IS_NULL, LIKE and ILIKE all map to Operator.EQ, so getOperator alone cannot tell them apart
	 * from EQ.
	 */
	public static final CriteriaOperator IS_NULL = new CriteriaOperator("isnull", "est vide", Operator.EQ);
	public static final CriteriaOperator EQ = new CriteriaOperator("eq", "est =", Operator.EQ);
	public static final CriteriaOperator LT = new CriteriaOperator("lt", "est <", Operator.LT);
	public static final CriteriaOperator GT = new CriteriaOperator("gt", "est >", Operator.GT);
	public static final CriteriaOperator LE = new CriteriaOperator("le", "est <=", Operator.LE);
	public static final CriteriaOperator GE =  new CriteriaOperator("ge", "est >=", Operator.GE);
	public static final CriteriaOperator LIKE = new CriteriaOperator("like", "est ~", Operator.EQ);
	public static final CriteriaOperator ILIKE = new CriteriaOperator("ilike", "est ~~", Operator.EQ);
	public static final CriteriaOperator IN = new CriteriaOperator("in", "est l'un de", Operator.IN);
	
	public String id;
	public String text;
	public Operator operator;

	public CriteriaOperator( String id, String text, Operator operator) {
		this.id = id;
		this.text = text;
		this.operator = operator;
	}
	
	public String getText() {
		return this.text;
	}
	
	public Operator getOperator() {
		return this.operator;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from the id alone, matching equals; a null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CriteriaOperator other = (CriteriaOperator) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
}
