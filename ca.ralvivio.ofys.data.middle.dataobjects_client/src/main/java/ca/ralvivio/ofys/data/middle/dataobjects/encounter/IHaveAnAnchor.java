package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

/**
 * an anchor so that informations may be linked together with it (rather than list of dependencies)
 */
public interface IHaveAnAnchor {

	/**
	 * In XAllergy, all versions of one allergy share this anchor.
	 */
	public abstract Integer getIdAnchor();

}
