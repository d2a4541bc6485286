/*
 * Carries a single work site value in site.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CLoginWorkSiteSelection {

	public Integer site;
}
