package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

/**
 * making the interface IEncounterRelatable also Versionable
 */
public interface IEncounterRelatedDelatableVersionnable {

	/**
	 * Boolean, so callers must handle null as well as true and false.
	 */
	public Boolean getIsDeleted();

	public Integer getIdNextModificationEntry();

}
