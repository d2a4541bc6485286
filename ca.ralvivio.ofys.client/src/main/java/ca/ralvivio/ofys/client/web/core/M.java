/*
 * Chainable builder for a string-keyed map; put, putList and putListItem return this, and add
 * merges another map in, overwriting existing keys.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class M {

	private Map<String, Object> data;

	public M() {
		this.data = new HashMap<String, Object>();
	}

	public Map<String, Object> get() {
		return data;
	}

	public M put(String key, Object value) {
		this.data.put(key, value);
		return this;
	}

	public void add(M other) {
		this.add(other.get());
	}

	public void add(Map<String, Object> other) {
		for (String key:other.keySet()) {
			this.data.put(key, other.get(key));
		}
	}

	public M putList(String key, ArrayList<Map<String, Object>> data) {
		this.data.put(key, data);
		return this;
	}

	/**
	 * Appends to the list under the key, creating it on first use; if the existing value is not an
	 * ArrayList, the cast fails, the stack trace is printed, the item is dropped and the chain
	 * continues.
	 */
	public M putListItem(String key, Map<String, Object> item) {
		try {
			if (this.data.containsKey(key)) {
				((ArrayList<Map<String, Object>>) this.data.get(key)).add(item);
			} else {
				ArrayList<Map<String,Object>> val = new ArrayList<>();
				val.add(item);
				this.data.put(key, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}


}
