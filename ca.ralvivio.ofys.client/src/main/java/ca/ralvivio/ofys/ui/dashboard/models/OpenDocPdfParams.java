/*
 * Request body of three public fields, with no behaviour or checks.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

/**
 * Post body of the route that opens the PDF document of a lab result: patient, year and lab
 * number.
 */
public class OpenDocPdfParams {
	public Integer idPatient;
	public Integer year;
	public String labNo;
}
