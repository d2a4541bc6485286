/*
 * Checks that the patient import reads an .xls with its header row and returns number cells as the
 * text shown in the sheet. POI writes a sheet with three header names and one data row, with
 * column 0 left empty. readFileAsString reads it back, and the result must be one map per data
 * row, keyed by header name, with the numeric cell given as "10452", not "10452.0". The file sits
 * in a temporary folder that the rule deletes after the test.
 */
package ca.ralvivio.ofys.ui.library.file;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Patient import (preferences, "import from XLS"): the file chosen in the dialog is read with its
 * header row, and number cells such as a record number come back as the text shown in the sheet.
 */
public class ReadExcelFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void numberCellsOfTheChosenFileAreReadAsText() throws Exception
	{
		final HSSFWorkbook workbook = new HSSFWorkbook();
		final HSSFRow header = workbook.createSheet("patients").createRow(0);
		header.createCell(0).setCellValue("qwerty");
		header.createCell(1).setCellValue("lastname");
		header.createCell(2).setCellValue("recordnumber");
		final HSSFRow row = workbook.getSheet("patients").createRow(1);
		row.createCell(1).setCellValue("Tremblay");
		// POI stores a number cell as a double, so the reader has to render 10452 without a
		// decimal part.
		row.createCell(2).setCellValue(10452);
		// The file name contains '+', so the path is passed through as given.
		final File file = new File(folder.getRoot(), "patients+2026.xls");
		try (OutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}

		final List<Map<String, String>> items = ReadExcelFile.readFileAsString(file.getPath());

		// The header row gives the keys and does not count as an item.
		assertEquals(1, items.size());
		assertEquals("Tremblay", items.get(0).get("lastname"));
		assertEquals("10452", items.get(0).get("recordnumber"));
	}
}
