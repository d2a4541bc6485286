/*
 * Builds an Excel 97 file from the inherited encrypted store. Batches pile up there through the
 * inherited append. appendDone then writes a header row of column names in a fixed order, followed
 * by one row per stored record, and saves the workbook to the bean's target file. close deletes
 * the store and drops the workbook.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.util1.ClosureA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class Xls97Exporter extends H2Exporter {

	private File file;
	private HSSFWorkbook workBook;
	private HSSFSheet sheet; 
	private List<String> fields;
	/**
	 * Starts at -1 so the first increment puts the header at row 0.
	 */
	private int rowNum = -1;
	
	public Xls97Exporter(ExportBean bean) throws Exception {
		super();
		this.file = bean.toFile;
	}

	@Override
	public void appendDone() throws Exception {
		workBook = new HSSFWorkbook();
		sheet = workBook.createSheet();
		fields = this.h2.getCallerFields();
		final List<String> fieldOrder = Arrays.asList(
				XExportableField.FIRST_NAME.toString(),
				XExportableField.LAST_NAME.toString(),
				XExportableField.SEX.toString(),
				XExportableField.BIRTH_DATE.toString(),
				XExportableField.HIN.toString(),
				XExportableField.RECORDNUMBER.toString(),
				XExportableField.MOTHER_NAME.toString(),
				XExportableField.FATHER_NAME.toString(),
				XExportableField.TUTOR_NAME.toString(),
				XExportableField.IS_SCANNED.toString(),
				XExportableField.TREATING_PROFESSIONNAL.toString(),
				XExportableField.ADDRESSES.toString(),
				"Adresse",
				"Adresse Note",
				"Rue",
				"Ville",
				"Province",
				"Pays",
				"Code Postal", 
				XExportableField.CONTACTS.toString(),
				"Téléphone", 
				"Téléphone Note",
				"Téléphone 2", 
				"Téléphone 2 Note",
				"Téléavertisseur", 
				"Téléavertisseur Note",
				"Télécopieur", 
				"Télécopieur Note",
				"Cellulaire/Texto", 
				"Cellulaire/Texto Note",
				"Autre(s) cellulaire(s)", 
				"Autre(s) cellulaire(s) Note",
				"Courriel principal", 
				"Courriel principal Note",
				"Autre(s) courriel(s)", 
				"Autre(s) courriel(s) Note",
				XExportableField.LAST_APPOINTMENT_DATE.toString(),
				XExportableField.NEXT_APPOINTMENT_DATE.toString(),
				XExportableField.NEXT_PATIENT_RECALL_DATE.toString(),
				XExportableField.SITE.toString(),
				XExportableField.NOTE.toString(),
				XExportableField.IDENTIFIERS.toString()
				);
		// Known names are ordered by their position in fieldOrder, and unknown names go after them
		// in string order. For example, "Rue" (position 14) comes before "Ville" (position 15),
		// and a name not in the list goes after both.
		Collections.sort(fields, new Comparator<String>(){
			public int compare(String o1, String o2) {
				int i1 = fieldOrder.indexOf(o1);
				int i2 = fieldOrder.indexOf(o2);
				
				if( i1 < 0 && i2 < 0){
					return o1.compareTo(o2);
				}else if (i1 < 0){
					return  1;
				}else if (i2 < 0){
					return  -1;
				}else{
					return i1 - i2;
				}
			}
		});
		
		{
			rowNum++;
			HSSFRow row = sheet.createRow( rowNum );
			for(int c=0;c<fields.size();c++){
				HSSFCell cell = row.createCell(c);
				cell.setCellValue(fields.get(c));
			}
		}
		// Each stored record fills one row under the header. The column order is the sorted fields
		// list, so each cell lines up with its header.
		h2.iterate(new ClosureA<Map<String, String>>() {
			@Override
			public void execute(Map<String, String> data) {
				try{
					rowNum ++;
					HSSFRow row = sheet.createRow( rowNum );
					for(int c=0;c<fields.size();c++){
						HSSFCell cell = row.createCell(c);
						String field = fields.get(c);
						String value = data.get(field);
						if( value != null){
							// Line feeds become CR LF inside cell text.
							value = value.replace("\n", "\r\n");
						}
						cell.setCellValue(value);
					}
				}catch(Exception e){
					// execute cannot throw checked exceptions, so any failure is wrapped and
					// propagates out of iterate.
					throw new RuntimeException(e);
				}
			}
		});
		
		FileOutputStream fos = new FileOutputStream( this.file );
		workBook.write(fos);
		fos.flush();
		fos.close();
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		workBook = null;
	}
}
