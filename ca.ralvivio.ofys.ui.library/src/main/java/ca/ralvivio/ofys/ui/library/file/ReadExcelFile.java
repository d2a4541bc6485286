/*
 * Reads binary Excel workbooks through Apache POI's HSSF model. Two row loaders open a workbook,
 * one from a classpath resource and one from a file path, and return the non-null rows of a named
 * sheet, while parseSheetsInFile lists the sheet names in workbook order. readFileAsString
 * combines them: it reads the first sheet's rows, treats the first row as a header row that must
 * hold a marker cell, and turns each later row into a map from trimmed header text to the cell's
 * formatted value.
 */
package ca.ralvivio.ofys.ui.library.file;

import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.DataFormatter;

public class ReadExcelFile {
	public static List<HSSFRow> parseFileForSheet(final String xlsFile, final String sheetname) throws FileNotFoundException,
			IOException
			{
		final List<HSSFRow> list = new ArrayList<HSSFRow>();
		// The ".xls" extension is appended here, so callers pass the resource name without it.
		final InputStream in = ReadExcelFile.class.getClassLoader().getResourceAsStream(
				"ca/ralvivio/lib/jFreeChart/" + xlsFile + ".xls");
		final HSSFWorkbook workbook = new HSSFWorkbook(in);
		final HSSFSheet sheet = workbook.getSheet(sheetname);
		// getLastRowNum is inclusive, hence the <= bound. Rows never written come back null and
		// are skipped, so list positions can differ from sheet row numbers.
		for (int j = 0; j <= sheet.getLastRowNum(); j++) {
			final HSSFRow row = sheet.getRow(j);
			if (row != null) {
				list.add(row);
			}
		}
		return list;
	}

	public static List<HSSFRow> parseFileForSheet(final String path, final String xlsFile, final String sheetname)
			throws FileNotFoundException, IOException
			{
		final List<HSSFRow> list = new ArrayList<HSSFRow>();
		// Path and name are joined with no separator, so path must end with one or be empty, as it
		// is when readFileAsString passes "" with a full path.
		final InputStream in = new FileInputStream(path + xlsFile);
		final HSSFWorkbook workbook = new HSSFWorkbook(in);
		final HSSFSheet sheet = workbook.getSheet(sheetname);
		for (int j = 0; j <= sheet.getLastRowNum(); j++) {
			final HSSFRow row = sheet.getRow(j);
			if (row != null) {
				list.add(row);
			}
		}
		return list;
	}

	public static String[] parseSheetsInFile(final String path) throws FileNotFoundException, IOException {
		final List<String> list = new ArrayList<String>();
		final POIFSFileSystem poif_fs = new POIFSFileSystem(new FileInputStream(path));
		final HSSFWorkbook workbook = new HSSFWorkbook(poif_fs);
		final int numberSheets = workbook.getNumberOfSheets();
		for (int i = 0; i < numberSheets; i++) {
			list.add(workbook.getSheetName(i));
		}
		final String[] array = new String[list.size()];
		return list.toArray(array);
	}

	/**
	 * Read an Excel file contents into a list of Map<key, value> object. Each Map<key, value> represents a row in the
	 * Excel file. Map<key,value> items correspond to column header name -> column cell value
	 *
	 * @return List<Map<key,value>>
	 */
	public static List<Map<String, String>> readFileAsString(final String fullFillPath) throws FileNotFoundException,
	IOException
			{
		if (fullFillPath == null) {
			throw new NullPointerException("fullFillPath");
		}
		List<Map<String, String>> items = null;
		MiscUtil.showTime("1");
		final String xlsFile = fullFillPath;
		final String[] sheets = ReadExcelFile.parseSheetsInFile(xlsFile);
		// Only the first sheet is read, whatever the workbook holds.
		final List<HSSFRow> list = ReadExcelFile.parseFileForSheet("", xlsFile, sheets[0]);

		System.out.println(list.size());

		if (list.size() > 0) {
			final String headerIndicator = "qwerty";
			boolean headersArePresent = false;
			final Map<String, Integer> headers = new HashMap<String, Integer>();
			// This is the first non-null row, which need not be sheet row 0 because empty rows
			// were dropped.
			final HSSFRow firstRow = list.get(0);
			String text;
			final short firstCellNum = firstRow.getFirstCellNum();
			final short lastCellNum = firstRow.getLastCellNum();
			// getLastCellNum is one past the last cell index, so the loop uses a strict < bound.
			for (int i = firstCellNum; i < lastCellNum; i++) {
				final HSSFCell cell = firstRow.getCell(i);

				if (cell != null) {
					text = cell.getStringCellValue();
					// The marker cell never becomes a column. Headers that are equal after
					// trimming overwrite each other: "Name" at 1 and " Name " at 3 leave Name
					// mapped to 3.
					if (headerIndicator.equals(text)) {
						headersArePresent = true;
					} else if (StringUtils.isNotBlank(text)) {
						headers.put(text.trim(), i);
					}
				}
			}

			if (headersArePresent == false) {
				throw new IllegalArgumentException(
						"Le fichier spécifié ne spécifie pas les entetes de colonne dans la premère ligne. Ajoutez une colonne bidon avec l'entete "
								+ headerIndicator);
			}

			items = new ArrayList<Map<String, String>>();
			final DataFormatter formatter = new DataFormatter();
			// Index 0 is the header row. Every item gets one entry per header, null where the cell
			// is absent, and DataFormatter renders the value as text the way Excel shows it.
			for (int rowIndex = 1; rowIndex < list.size(); rowIndex++) {
				final HSSFRow row = list.get(rowIndex);
				final Map<String, String> item = new HashMap<String, String>(headers.size());

				for (final Map.Entry<String, Integer> column : headers.entrySet()) {
					final String key = column.getKey();
					final HSSFCell cell = row.getCell(column.getValue());
					final String value = cell == null ? null : formatter.formatCellValue(cell);
					item.put(key, value);
				}
				items.add(item);
			}
		} else {
			System.out.println("file is empty");
		}
		MiscUtil.showTime("read");
		// The result is null when the sheet has no rows; a missing marker has already thrown
		// IllegalArgumentException.
		return items;
	}
}
