/*
 * Bilingual name contract with two plain getters and no default behaviour.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

/**
 * A model with a French and an English name (resources, sectors, fee schedules), sorted by the
 * name of the current language.
 */
public interface IName {
	String getNameFr();

	String getNameEn();
}
