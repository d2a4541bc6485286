/*
 * convert and inverse undo each other, and the two unit texts name each side.
 */
package ca.ralvivio.ofys.ui.controls.form;

/**
 * Converts a number between two units, both ways; null converts to null.
 */
public interface INumberConverter {

	Double convert(Double value);

	Double inverse(Double value);

	String getFromUnitText();

	String getToUnitText();
}
