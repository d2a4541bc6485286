/*
 * Read-only contract for identifier types: a numeric id, a display name and a deletion flag.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.identifiers;

public interface IIdentifierType {
	Integer getId();
	String getName();
	Boolean getIsDeleted();
}
