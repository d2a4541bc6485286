/*
 * The two chart languages, each mapped to its own template layout.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

public enum Language {
	EN, FR;
}
