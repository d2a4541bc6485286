/*
 * Lets an object report and change the encounter it belongs to.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

public interface IEncounterRelated {

	public abstract XBaseEncounter getEncounter();

	public abstract void setEncounter(XBaseEncounter encounter);
	
}
