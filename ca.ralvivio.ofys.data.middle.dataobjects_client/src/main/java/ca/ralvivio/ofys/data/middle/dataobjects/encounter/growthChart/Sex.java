/*
 * Two chart sexes; MeasurementGraph maps FEMININ to GIRLS and every other gender to BOYS.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

public enum Sex {
  BOYS, GIRLS;
}
