/*
 * Four constants, each pairing a sex with a two-letter language code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

public enum SEX_N_LANGUAGE {
  BOYS_FR, BOYS_EN, GIRLS_FR, GIRLS_EN;
}
