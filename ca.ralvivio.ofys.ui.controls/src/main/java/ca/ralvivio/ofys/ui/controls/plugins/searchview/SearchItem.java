/*
 * Pairs a found object with its display texts, one per column; both fields can be replaced later.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

/**
 * One row of a search result: the found object and the texts shown for it, one per table column.
 */
public class SearchItem {
	private Object data;
	private String[] text;

	public SearchItem(Object data, String text) {
		// A single text becomes a one-column row.
		this(data, new String[] { text });
	}

	public SearchItem(Object data, String[] text) {
		this.data = data;
		this.text = text;
	}

	public Object getData() {
		return data;
	}

	public String[] getText() {
		return text;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setText(String[] text) {
		this.text = text;
	}
}
