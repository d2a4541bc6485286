/*
 * Names seven modules; the constants carry no values or behaviour.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public enum XModule
{	LABO,
	SCAN,
	ENCOUNTER,
	APPOINTMENT,
	DSQ,
	BILLING,
	INDEX
}
