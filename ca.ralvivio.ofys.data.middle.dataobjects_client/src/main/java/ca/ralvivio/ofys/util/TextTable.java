/*
 * Builds a plain-text table: headers are added one by one, each row is filled with newRow, then
 * addValue calls, then endRow, and toString pads every cell to its column's widest entry. The
 * column count comes from the headers, so each row needs at least that many values, and a row with
 * more values than headers fails during padding. Options set a line prefix and suffix, a column
 * separator, left or right padding, and whether the header line is printed.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TextTable {

	private List<String> headers = new ArrayList<>();
	private List<List<String>> rows = new ArrayList<>();

	/**
	 * Row being filled; endRow stores this same list, so calling endRow again without newRow adds
	 * it twice, and addValue before the first newRow throws NullPointerException.
	 */
	private List<String> row;

	private String linePrefix;

	private String lineSuffix;

	private boolean printHeader;

	private String columnSeparator;

	private boolean padLeft;

	public String getLinePrefix() {
		return linePrefix;
	}

	public void setLinePrefix(String linePrefix) {
		this.linePrefix = linePrefix;
	}

	public String getLineSuffix() {
		return lineSuffix;
	}

	public void setLineSuffix(String lineSuffix) {
		this.lineSuffix = lineSuffix;
	}

	public boolean isPadLeft() {
		return padLeft;
	}

	public void setPadLeft(boolean padLeft) {
		this.padLeft = padLeft;
	}

	public boolean isPrintHeader() {
		return printHeader;
	}

	public void setPrintHeader(boolean printHeader) {
		this.printHeader = printHeader;
	}

	public String getColumnSeparator() {
		return columnSeparator;
	}

	public void setColumnSeparator(String columnSeparator) {
		this.columnSeparator = columnSeparator;
	}

	public void addHeader(String s) {
		this.headers.add(s);
	}

	public void newRow() {
		row = new ArrayList<String>();
	}

	public void endRow() {
		rows.add(row);
	}

	public void addValue(String s) {
		// String.valueOf turns a null into the text "null", so cells are never null when widths
		// are measured.
		row.add(String.valueOf(s));
	}

	public void add(String s) {
		addValue(s);
	}

	/**
	 * Always counts header widths, whereas toString counts them only when printHeader is set.
	 */
	public int[] computeColumnWidth() {
		int[] widths = new int[headers.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = Math.max(widths[i], headers.get(i).length());
		}
		for (List<String> row : rows) {
			for (int i = 0; i < widths.length; i++) {
				widths[i] = Math.max(widths[i], row.get(i).length());
			}
		}
		return widths;

	}

	public String toString() {
		// Headers "Id","Name" with the row ["7","Alice"] give widths 2 and 5, so "7" is padded to
		// two characters.
		int[] widths = new int[headers.size()];
		if (printHeader) {
			for (int i = 0; i < widths.length; i++) {
				widths[i] = Math.max(widths[i], headers.get(i).length());
			}
		}
		for (List<String> row : rows) {
			for (int i = 0; i < widths.length; i++) {
				widths[i] = Math.max(widths[i], row.get(i).length());
			}
		}

		String prefix = (linePrefix == null ? "" : linePrefix);
		String suffix = (lineSuffix == null ? "" : lineSuffix);

		JoinList lines = new JoinList(prefix);

		if (printHeader) {
			JoinList line = new JoinList(getColumnSeparator() == null ? "" : getColumnSeparator());
			line.setTrim(false);
			line.setAllowBlank(true);
			line.setNoDuplicate(false);

			for (int i = 0; i < headers.size(); i++) {
				if (padLeft) {
					line.add(StringUtils.leftPad(headers.get(i), widths[i], ' '));
				} else {
					line.add(StringUtils.rightPad(headers.get(i), widths[i], ' '));
				}
			}
			lines.add(line.toString() + suffix);
		}

		for (List<String> row : rows) {
			JoinList line = new JoinList(getColumnSeparator() == null ? "" : getColumnSeparator());
			line.setTrim(false);
			line.setAllowBlank(true);
			line.setNoDuplicate(false);

			for (int i = 0; i < row.size(); i++) {
				if (padLeft) {
					line.add(StringUtils.leftPad(row.get(i), widths[i], ' '));
				} else {
					line.add(StringUtils.rightPad(row.get(i), widths[i], ' '));
				}
			}
			lines.add(line.toString() + suffix);
		}
		// lines uses the prefix as its separator, and it is added once more here for the first
		// line.
		return prefix + lines.toString();
	}

}
