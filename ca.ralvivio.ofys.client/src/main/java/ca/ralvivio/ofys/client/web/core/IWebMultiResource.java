/*
 * Web resource that groups child resources, which can be read, added one at a time or replaced as
 * a whole.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.List;

public interface IWebMultiResource extends IWebResource {

	List<IWebResource> getChildren();

	void addChildren(IWebResource child);

	void setChildren(List<IWebResource> children);

}
