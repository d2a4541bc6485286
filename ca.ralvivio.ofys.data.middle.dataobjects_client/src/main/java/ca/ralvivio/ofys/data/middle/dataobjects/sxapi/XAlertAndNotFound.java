/*
 * Groups lists of alert, drug, allergy and intolerance items into one serializable result. Each
 * list is created empty and is final, and each getter returns that same list object, so callers
 * fill the result by adding to the list a getter returns.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XAlertAndNotFound implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<XAlertItem> alerts = new ArrayList<XAlertItem>();

	private final List<XDrugItem> drugs = new ArrayList<XDrugItem>();

	private final List<XAllergyItem> allergies = new ArrayList<XAllergyItem>();

	private final List<XIntoleranceItem> intolerances = new ArrayList<XIntoleranceItem>();

	public List<XAlertItem> getAlerts()
	{
		return alerts;
	}

	public List<XDrugItem> getDrugs()
	{
		return drugs;
	}

	public List<XAllergyItem> getAllergies()
	{
		return allergies;
	}

	public List<XIntoleranceItem> getIntolerances()
	{
		return intolerances;
	}

	@Override
	public String toString()
	{
		return String.format("XAlertAndNotFound [alerts=%s, drugs=%s, allergies=%s, intolerances=%s]", this.alerts, this.drugs, this.allergies, this.intolerances);
	}

	public boolean isEmpty()
	{
		// True only when all four lists are empty; one item in any single list makes the whole
		// result non-empty.
		return this.alerts.isEmpty() && this.drugs.isEmpty() && this.allergies.isEmpty() && this.intolerances.isEmpty();
	}

}
