/*
 * Served resource identified by a name and a URL, released through dispose.
 */
package ca.ralvivio.ofys.client.web.core;

public interface IWebResource {

	String getName();

	String getUrl();

	void dispose();

}
