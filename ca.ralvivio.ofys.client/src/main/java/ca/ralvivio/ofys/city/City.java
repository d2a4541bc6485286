/*
 * Holds one row of the local city index in public fields, with value equality over all five of
 * them and a short display form.
 */
package ca.ralvivio.ofys.city;

import java.util.Objects;

/**
 * A place of the local city index (table ca_cities): name, province code, census division,
 * postal code area (first characters of the postal code) and type (City, Town, Village ...).
 * Two rows with the same values are equal.
 */
public class City {
	public String name;
	public String province;
	public String censusDivision;
	public String postcodeArea;
	public String type;

	@Override
	public int hashCode() {
		// hashCode and equals use the same five fields, so a field added to one must be added to
		// the other, or equal cities could land in different hash buckets.
		return Objects.hash(name, province, censusDivision, postcodeArea, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof City))
			return false;
		City other = (City) obj;
		// Objects.equals counts two null fields as equal, so rows with the same missing values
		// still match.
		return Objects.equals(name, other.name) && Objects.equals(province, other.province)
				&& Objects.equals(censusDivision, other.censusDivision) && Objects.equals(postcodeArea, other.postcodeArea)
				&& Objects.equals(type, other.type);
	}

	@Override
	public String toString() {
		// Only name and province are shown, so two unequal cities can print the same text.
		return name + " (" + province + ")";
	}
}
