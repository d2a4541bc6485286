/*
 * Declares a tree of named settings sections, each holding typed values under string keys plus
 * child sections, which can be loaded from and saved to a Reader, a Writer or a file name.
 */
package ca.ralvivio.ofys.ui.controls.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

public interface IDialogSettings3 {
	
	IDialogSettings3 addNewSection(String name);
	
	void addSection(IDialogSettings3 section);
	
	String get(String key);
	
	Serializable getSerializable(String key);
	
	String[] getArray(String key);
	
	Boolean getBoolean(String key);
	
	/**
	 * defaultValue when the key is absent.
	 */
	boolean getBoolean(String key, boolean defaultValue);
	
	/**
	 * The number getters declare NumberFormatException for a stored value whose text does not
	 * parse as the requested type.
	 */
	Double getDouble(String key) throws NumberFormatException;
	
	Float getFloat(String key) throws NumberFormatException;
	
	Integer getInt(String key) throws NumberFormatException;
	
	Long getLong(String key) throws NumberFormatException;
	
	String getName();
	
	IDialogSettings3 getSection(String key);
	
	IDialogSettings3[] getSections();
	
	void load(Reader reader) throws IOException;
	
	void load(String fileName) throws IOException;
	
	void put(String key, String[] value);
	
	void put(String key, Double value);
	
	void put(String key, Float value);
	
	void put(String key, Integer value);
	
	void put(String key, Long value);

	void put(String key, String value);
	
	void put(String key, Boolean value);
	
	void put(String key, Serializable value);

	boolean hasKey(String key);
	
	void save(Writer writer) throws IOException;

	void save(String fileName) throws IOException;
	
	void clear();
	
	/**
	 * Each entry pairs a key with its stored value typed only as Object.
	 */
	Set<Map.Entry<String, Object>> items();
	
	void removeSection(String sectionName);
	
	void removeItem(String key);
	
}
