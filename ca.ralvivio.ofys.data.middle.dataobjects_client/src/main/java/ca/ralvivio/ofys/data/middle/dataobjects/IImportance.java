/*
 * Exposes an Integer id and a Short importance that can be read and written.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public interface IImportance {
	Integer getId();
	Short getImportance();
	void setImportance(Short importance);
}
