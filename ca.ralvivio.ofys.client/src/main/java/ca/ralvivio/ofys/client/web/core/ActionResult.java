/*
 * Holds the result of handling a request: an id, a skin and skin path, a data map and resource
 * list used for rendering, a lazily created response map, and a flag marking the result for JSON
 * output. Which collections exist depends on the constructor: the two-argument form creates empty
 * ones, the three- and four-argument forms take what they are given, and the no-argument and
 * id-only forms leave data and resources null.
 */
package ca.ralvivio.ofys.client.web.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String API_DATA_KEY = "data";

	private String id;
	private String skin;
	private String skinpath;
	private Map<String, Object> jsonResponse;
	private Map<String, Object> data;
	private List<String> resources;
  private boolean toJson = false;

	public ActionResult () {
	}

	public ActionResult ( String id) {
		this.id = id;
	}
	
	public ActionResult ( String id, String skinPath) {
		this.id = id;
		this.skinpath = skinPath;
		this.data = new HashMap<>();
		this.resources = new ArrayList<>();
	}

	public ActionResult ( String id, String skinPath, Map<String, Object> data) {
		this.id = id;
		this.skinpath = skinPath;
		this.data = data;
		this.resources = new ArrayList<>();
	}
	
	public ActionResult ( String id, String skinpath, Map<String, Object> data, List<String> resources) {
		this.id = id;
		this.data = data;
		this.skinpath = skinpath;
		this.resources = resources;
	}

	
	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}
	
	/**
	 * Created on first use so callers can put entries without a null check; after
	 * setResponse(null) the next call makes a fresh empty map.
	 */
	public Map<String, Object> getResponse () {
		if (jsonResponse==null) {
			jsonResponse = new HashMap<String, Object>();
		}
		return jsonResponse;
	}
	
	public void setResponse(Map<String, Object> jsonResponse) {
		this.jsonResponse = jsonResponse;
	}
	
	/**
	 * Returns an empty string in every state; no field is read.
	 */
	public String getHtml () {
		return "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public Map<String, Object> getData () {
		return this.data;
	}
	
	public void setData (Map<String, Object> data) {
		this.data = data;
	}
	
	/**
	 * Needs a non-null data map, which the id-only and no-argument constructors do not supply; the
	 * value goes into whatever map was passed in, so the caller's map sees it.
	 */
	public void addData ( String key, Object value) {
		this.data.put(key, value);
	}

	public String  getSkinPath () {
		return this.skinpath;
	}
	public void setSkinPath ( String skinpath) {
		this.skinpath = skinpath;
	}
	
	/** @return the resources */
	public List<String> getResources () {
		return resources;
	}
	
	/** @param resources the resources to set */
	public void setResources ( List<String> resources) {
		this.resources = resources;
	}
	
	/** @param resourcePath the resource to add */
	public void addResource ( String resourcePath) {
		// Same precondition as addData: resources must be non-null, which only the two-, three-
		// and four-argument constructors or setResources guarantee.
		this.resources.add(resourcePath);
	}

  /**
   * False until toJson(true) is called.
   */
  public boolean isJson () { return toJson; }
  public void toJson ( boolean isJson) { toJson = isJson; }
}
