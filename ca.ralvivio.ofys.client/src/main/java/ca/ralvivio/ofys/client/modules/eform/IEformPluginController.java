/*
 * Marker interface for the eform plugin controller, declaring no members.
 */
package ca.ralvivio.ofys.client.modules.eform;

public interface IEformPluginController {
}
