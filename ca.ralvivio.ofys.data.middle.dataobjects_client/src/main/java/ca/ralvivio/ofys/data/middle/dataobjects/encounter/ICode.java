/*
 * Read-only, serializable view of a code: its id, code text, classification and description.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import java.io.Serializable;

public interface ICode extends Serializable {

	public abstract Integer getId();

	public abstract String getCode();

	public abstract XCodeClassification getClassification();

	public abstract String getDescription();

}
