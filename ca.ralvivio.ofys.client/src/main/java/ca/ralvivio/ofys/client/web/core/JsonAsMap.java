/*
 * Wraps a string-keyed map built from decoded JSON and offers raw, typed, defaulted and required
 * reads. Typed reads convert through the converter of WebApplication.get(), so they need that
 * instance to be available. A key holding null counts as present for has, yet yields the default
 * in the defaulted reads and an error in the required reads.
 */
package ca.ralvivio.ofys.client.web.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class JsonAsMap {
	private final Map<String, Object> map = new HashMap<>();

	/**
	 * Copies the source entries into its own map, so later changes to the source are not seen
	 * here; a null source leaves the map empty.
	 */
	public JsonAsMap(Map<String, Object> source) {
		super();
		if (source != null) {
			this.map.putAll(source);
		}
	}

	public JsonAsMap() {
	}

	public void put(String key, Object value) {
		this.map.put(key, value);
	}

	public Object get(String key) {
		return this.map.get(key);
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public boolean has(String key) {
		return this.map.containsKey(key);
	}

	/**
	 * Returns null for a missing key; a failed conversion is rethrown as a RuntimeException naming
	 * the key, the value and the target type.
	 */
	public <T> T get(String key, Class<T> type) {
		if (this.has(key)) {
			Object value = this.get(key);
			try {
				return WebApplication.get().getConvertProcessor().convert(value, type);
			} catch (Exception e) {
				throw new RuntimeException("Failed to read key " + key + " with value " + value + " as " + type.getName(), e);
			}
		}

		return null;
	}

	/**
	 * Falls back when the key is missing or converts to null; for example get("n", 5,
	 * Integer.class) with no "n" returns 5. A conversion failure still throws rather than falling
	 * back.
	 */
	public <T> T get(String key, T defaultValue, Class<T> type) {
		if (this.has(key)) {
			T t = this.get(key, type);
			if (t != null) {
				return t;
			}
		}

		return defaultValue;
	}

	/**
	 * Same as the defaulted get, except the supplier is called only when a fallback is needed.
	 */
	public <T> T get2(String key, Supplier<T> defaultValueSupplier, Class<T> type) {
		if (this.has(key)) {
			T t = this.get(key, type);
			if (t != null) {
				return t;
			}
		}

		return defaultValueSupplier.get();
	}

	/**
	 * Separates a missing key from a key holding null, throwing IllegalArgumentException with a
	 * different message for each.
	 */
	public Object getRequired(String key) {
		if (this.has(key)) {
			Object value = this.get(key);
			if (value == null) {
				throw new IllegalArgumentException("Key" + key + " is required to be non null");
			}
			return value;
		}

		throw  new IllegalArgumentException("Key " + key + " is required");
	}

	/**
	 * Also fails when a present value converts to null.
	 */
	public <T> T getRequired(String key, Class<T> type) {
		if (this.has(key)) {
			T value = this.get(key, type);
			if (value == null) {
				throw new IllegalArgumentException("Key" + key + " is required to be non null");
			}
			return value;
		}

		throw  new IllegalArgumentException("Key " + key + " is required");
	}
}
