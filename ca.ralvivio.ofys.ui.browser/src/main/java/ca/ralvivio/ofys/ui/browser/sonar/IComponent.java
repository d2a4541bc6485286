/*
 * Contract for a view component: id, data and response maps, a skin path that JettySonar uses to
 * pick the MIME type, rendered skin text, a resource list, and a flag that makes JettySonar answer
 * with JSON.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.util.List;
import java.util.Map;

public interface IComponent
{

	public String getId();

	public void setId(String id);

	public Map<String, Object> getResponse();

	public void setResponse(Map<String, Object> response);

	public Map<String, Object> getData();

	public void setData(Map<String, Object> data);

	public void addData(String key, Object object);

	public String getSkinPath();

	public void setSkinPath(String skinPath);

	public String getSkin();

	public void setSkin(String skin);

	public List<String> getResources();

	public void setResources(List<String> resources);

	public void addResource(String resource);

	public boolean isJson();

}
