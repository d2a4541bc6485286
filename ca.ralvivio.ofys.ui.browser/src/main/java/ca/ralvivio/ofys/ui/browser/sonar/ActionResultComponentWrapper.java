/*
 * Adapts an ActionResult to the IComponent interface by delegating every getter and setter to the
 * wrapped object, so identity, response map, data, skin, skin path and resource list all live in
 * the ActionResult. The wrapper holds no state of its own, so changes made through it are seen by
 * anyone else holding the same ActionResult.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import ca.ralvivio.ofys.client.web.core.ActionResult;

import java.util.List;
import java.util.Map;

public class ActionResultComponentWrapper implements IComponent {
    private final ActionResult actionResult;

    /**
     * Rejects null up front so no delegated call can fail on a missing target.
     */
    public ActionResultComponentWrapper(ActionResult actionResult) {
        if (actionResult == null) {
            throw new NullPointerException("actionResult");
        }
        this.actionResult = actionResult;
    }

    @Override
    public String getId() {
        return actionResult.getId();
    }

    @Override
    public void setId(String id) {
        actionResult.setId(id);
    }

    @Override
    public Map<String, Object> getResponse() {
        return actionResult.getResponse();
    }

    @Override
    public void setResponse(Map<String, Object> jsonResponse) {
        actionResult.setResponse(jsonResponse);
    }

    @Override
    public Map<String, Object> getData() {
        return actionResult.getData();
    }

    @Override
    public void setData(Map<String, Object> data) {
        actionResult.setData(data);
    }

    @Override
    public void addData(String key, Object value) {
        actionResult.addData(key, value);
    }

    @Override
    public String getSkinPath() {
        return actionResult.getSkinPath();
    }

    @Override
    public void setSkinPath(String skin) {
        actionResult.setSkinPath(skin);
    }

    @Override
    public String getSkin() {
        return actionResult.getSkin();
    }

    @Override
    public void setSkin(String skin) {
        actionResult.setSkin(skin);
    }

    @Override
    public List<String> getResources() {
        return actionResult.getResources();
    }

    @Override
    public void setResources(List<String> resources) {
        actionResult.setResources(resources);
    }

    @Override
    public void addResource(String resourcePath) {
        actionResult.addResource(resourcePath);
    }

    /**
     * In this module's request handler a true value makes the response JSON and sends the callback
     * result instead of the rendered skin.
     */
    @Override
    public boolean isJson() {
        return actionResult.isJson();
    }
}
