/*
 * Declares one accessor that exposes a client's Integer identifier.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public interface IClient {
	Integer getIdClient();
}
