/*
 * Wraps a City for the proposal popup: the label shows name and province, the content is the name
 * alone, and the cursor ends after it.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.city.City;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * One city offered in the autocomplete popup. Accepting it inserts the city name; the city itself
 * (with its province) stays available through getCity.
 */
public class CityProposal implements IContentProposal {

	private final City city;

	public CityProposal(City city) {
		this.city = city;
	}

	public City getCity() {
		return city;
	}

	@Override
	public String getContent() {
		return city.name;
	}

	@Override
	public int getCursorPosition() {
		// A null name puts the cursor at 0 instead of throwing.
		return city.name == null ? 0 : city.name.length();
	}

	@Override
	public String getLabel() {
		return city.name + " (" + city.province + ")";
	}

	@Override
	public String getDescription() {
		return null;
	}
}
