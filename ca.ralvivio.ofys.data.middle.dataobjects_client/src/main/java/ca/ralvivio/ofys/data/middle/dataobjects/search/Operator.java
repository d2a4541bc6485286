/*
 * Enum of the nine comparison operators, each carrying its display symbol.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

/**
 * Comparison applied by a search criterion (ServerCriteria) between a field and its value. The
 * search dialogs list the values in this order and preselect the third one (EQ). toString gives
 * the symbol shown to the user.
 */
public enum Operator {
	LT("<"),
	LE("<="),
	EQ("="),
	GE(">="),
	GT(">"),
	NE("<>"),
	LIKE("~"),
	IN("in"),
	IS_NULL("null");

	private final String symbol;

	private Operator(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		// Returns the symbol, not the constant name, so valueOf(toString()) fails; name() is the
		// value to store or parse.
		return symbol;
	}
}
