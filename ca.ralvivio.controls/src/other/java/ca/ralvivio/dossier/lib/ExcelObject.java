/*
 * Writes rows of strings into one sheet named "Feuille" of an in-memory HSSF workbook and saves
 * the workbook when closed. The constructor opens the output stream and creates the workbook.
 * addRowToFile appends one row per call, and close or closeWorkbook writes the whole workbook and
 * closes the stream, so nothing reaches the file before then. createFileExample builds a separate
 * sample workbook with its own local stream.
 */
package ca.ralvivio.dossier.lib;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Ce n'est pas une classe singleton. Elle sert a l'ecriture d'un fichier Excel a l'aide de
 * POI (le projet d'Apache). Elle implemente IWriteObject et n'est pas un objet SWT.
 */

public class ExcelObject implements IWriteObject {

	private FileOutputStream out = null;

	private HSSFWorkbook wb;

	private HSSFSheet s;

	/**
	 * Index of the next row to create; it starts at 0 and grows by one per addRowToFile call, so
	 * the third call fills row 2.
	 */
	private int rowNum = 0;

	public ExcelObject(String fileName) {
		createWorkbook(fileName);
	}

	@Override
	public void addRowToFile(String[] row) {
		HSSFRow r = null;
		HSSFCell c = null;
		r = s.createRow(rowNum);
		// Each array element goes into the cell with the same index; an empty array still creates
		// an empty row and advances rowNum.
		for (short i = 0; i < row.length; i++) {
			String v = row[i];
			c = r.createCell(i);
			c.setCellValue(new HSSFRichTextString(v));
		}
		rowNum++;
	}

	@Override
	public void createWorkbook(String fileName) {
		try {
			out = new FileOutputStream(fileName);
		} catch (FileNotFoundException e1) {
			// A failed open is only logged. out stays null, rows still pile up in memory, and
			// closeWorkbook later returns without writing anything.
			LibPlugin.log("CreateWorkbook " + fileName, e1);

		}
		wb = new HSSFWorkbook();
		s = wb.createSheet("Feuille"); //$NON-NLS-1$
	}

	@Override
	public void close() throws IOException {
		closeWorkbook();
	}

	@Override
	public void closeWorkbook() {
		if (out == null) {
			return;
		}

		try {
			wb.write(out);
			out.close();
		} catch (IOException e) {
			LibPlugin.log("closeWorkbook ", e);
		}
	}

	@Override
	public void createFileExample(String fileName) {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(fileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet s = wb.createSheet();
		HSSFRow r = null;
		HSSFCell c = null;
		HSSFCellStyle cs = wb.createCellStyle();
		HSSFCellStyle cs2 = wb.createCellStyle();
		HSSFCellStyle cs3 = wb.createCellStyle();
		HSSFDataFormat df = wb.createDataFormat();
		HSSFFont f = wb.createFont();
		HSSFFont f2 = wb.createFont();

		f.setFontHeightInPoints((short) 12);
		f.setColor((short) 12);
		f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		f2.setFontHeightInPoints((short) 10);
		f2.setColor((short) HSSFFont.COLOR_RED);
		f2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		f2.setStrikeout(true);

		cs.setFont(f);
		cs.setDataFormat(df.getFormat("#,##0.0")); //$NON-NLS-1$
		cs2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		cs2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		cs2.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
		cs2.setFont(f2);

		wb.setSheetName(0, "Feuille");

		short rownum;
		for (rownum = 0; rownum < 30; rownum++) {
			r = s.createRow(rownum);

			if ((rownum % 2) == 0) {
				r.setHeight((short) 585);
			}

			for (short cellnum = 0; cellnum < 10; cellnum += 2) {
				c = r.createCell(cellnum);
				// Stores a number encoding the cell's position; for row 3, column 4 it is 30000 +
				// 4 + 0.003 + 0.0004 = 30004.0034.
				c.setCellValue(rownum * 10000 + cellnum + rownum / 1000d + cellnum / 10000d);

				c = r.createCell((short) (cellnum + 1));

				// Even rows use the bold 12-point style with "Test"; odd rows use the red,
				// struck-through text style with the other string.
				if ((rownum % 2) == 0) {
					c.setCellStyle(cs);
					c.setCellValue(new HSSFRichTextString("Test"));
				} else {
					c.setCellStyle(cs2);
					c.setCellValue(new HSSFRichTextString("\u0422\u0435\u0441\u0442"));
				}
				s.setColumnWidth((short) (cellnum + 1), (short) 8000);
			}

		}
		// The loop leaves rownum at 30, so these two steps put the bordered row at index 32, with
		// rows 30 and 31 left empty.
		rownum++;
		rownum++;
		r = s.createRow(rownum);
		cs3.setBorderBottom((short) 5);

		for (short cellnum = 0; cellnum < 50; cellnum++) {
			c = r.createCell(cellnum);
			c.setCellStyle(cs3);
		}

		// Adding, naming and then removing a second sheet leaves only the first sheet in the saved
		// workbook.
		s = wb.createSheet();
		wb.setSheetName(1, "DeletedSheet");
		wb.removeSheetAt(1);

		try {
			wb.write(out);

			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
