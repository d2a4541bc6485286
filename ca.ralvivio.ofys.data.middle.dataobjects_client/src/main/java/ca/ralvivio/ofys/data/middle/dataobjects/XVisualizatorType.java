/*
 * Plain constants with no numeric value, so only their names and declaration order tell them
 * apart.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

/**
 * Which viewer shows a document or a request: an image, an e-form, a lab result, a consultation,
 * an encounter, or none (SO).
 */
public enum XVisualizatorType {
	SO,
	IMAGE,
	EFORM,
	LABO,
	CONSULTATION,
	ENCOUNTER
}
