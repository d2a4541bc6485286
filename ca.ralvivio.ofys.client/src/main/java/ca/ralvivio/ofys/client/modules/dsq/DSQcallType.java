/*
 * Lists the four kinds of DSQ call the client distinguishes.
 */
package ca.ralvivio.ofys.client.modules.dsq;

public enum DSQcallType {
	DMMedication, DMPrescription, OEPrescription, Dispensed;
}
