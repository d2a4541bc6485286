/*
 * Two public fields with no behaviour; either may arrive null, since nothing here checks them.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

/**
 * Post body of the prescription-form link route (EncounterController): the link of the form and
 * the data to fill it with. The controller sets the prescriber and the site itself.
 */
public class PrescriptionPdfLinkInput {
	public String url;
	public CPrescriptionLinkUrlPdf data;
}
