/*
 * Mutable holder of the search text, row limit and province ordering that ICityIndex.findCities
 * reads; every field starts null or zero until it is set.
 */
package ca.ralvivio.ofys.city;

/**
 * Search of ICityIndex.findCities: the typed text, the most rows to return and the province
 * ordering (the user's province first).
 */
public class FindCityCriteria {
	private String text;
	private int limit;
	private ICityIndex.ORDERING ordering;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * The limit is stored as given; zero or a negative value is not checked here.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public ICityIndex.ORDERING getOrdering() {
		return ordering;
	}

	public void setOrdering(ICityIndex.ORDERING ordering) {
		this.ordering = ordering;
	}
}
