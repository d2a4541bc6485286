/*
 * Value holder whose identity is the id alone. equals and hashCode ignore category, name, DIN and
 * ATC, so a HashSet keeps one element per id.
 */
package ca.ralvivio.rxdrugref;

/**
 * An element of the drug reference (ingredient, drug class, product ...) as found by
 * list_search_element_select_categories: its drug reference id, category (type code) and name,
 * plus the DIN and ATC code when known. Two elements are equal when their ids are.
 */
public class RxElement {
	public String id;
	public Integer category;
	public String name;
	public Integer din;
	public String atc;

	public RxElement(String id, Integer category, String name) {
		this.id = id;
		this.category = category;
		this.name = name;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0 and equals only another element with a null id, which keeps
		// hashCode consistent with equals.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RxElement))
			return false;
		RxElement other = (RxElement) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public String toString() {
		return "RxElement [id=" + id + ", category=" + category + ", name=" + name + ", din=" + din + ", atc=" + atc + "]";
	}
}
