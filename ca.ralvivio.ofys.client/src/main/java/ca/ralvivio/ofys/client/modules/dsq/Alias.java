/*
 * Mutable holder for a single alias string in a public field.
 */
package ca.ralvivio.ofys.client.modules.dsq;

public class Alias {
	public String alias;
}
