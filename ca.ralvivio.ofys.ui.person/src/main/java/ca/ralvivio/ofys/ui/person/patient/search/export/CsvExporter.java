/*
 * Writes the rows gathered by the inherited h2 store to the chosen file as semicolon-separated
 * UTF-8 text. When appending is done, the column names reported by h2 are sorted into a fixed
 * patient-oriented order and written as a header. Each stored row is then looked up column by
 * column and written in that same order. The writer stays open after appendDone, so close must
 * follow it to flush and release the file.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.util1.ClosureA;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

public class CsvExporter extends H2Exporter {

	/**
	 * Holds the target file; only toFile is read here.
	 */
	private ExportBean bean;
	private CsvWriter csvWriter;
	private List<String> fields;
	/**
	 * Reusable row buffer sized to the column count and refilled for every row.
	 */
	private String[] records;
	
	public CsvExporter(ExportBean bean) throws Exception {
		this.bean = bean;
	}

	@Override
	public void appendDone() throws Exception {
		File file = bean.toFile;
		// The output stream is owned by csvWriter and released in close.
		csvWriter = new CsvWriter(new FileOutputStream(file), ';', Charset.forName("utf8"));
		fields = h2.getCallerFields();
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
		// Known columns come first in the order above, unknown ones follow alphabetically
		Collections.sort(fields, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// Example: FIRST_NAME has index 0 and "Rue" index 14, so FIRST_NAME sorts first; a
				// name absent from the list gets -1 and falls after every listed one.
				int i1 = fieldOrder.indexOf(o1);
				int i2 = fieldOrder.indexOf(o2);
				if(i1 < 0 && i2 < 0) {
					return o1.compareTo(o2);
				} else if(i1 < 0) {
					return 1;
				} else if(i2 < 0) {
					return -1;
				} else {
					return i1 - i2;
				}
			}
		});
		// Sized after sorting, so the header and the rows share one column order.
		this.records = new String[this.fields.size()];
		this.csvWriter.writeRecord(this.fields.toArray(this.records));
		this.csvWriter.flush();
		final MutableInt count = new MutableInt(0);
		h2.iterate(new ClosureA<Map<String,String>>(){

			@Override
			public void execute(Map<String, String> data) {
				try {
					for(int i = 0; i < records.length; ++i) {
						records[i] = "";
					}
					for(int c = 0; c < fields.size(); ++c) {
						// A column missing from the row map yields null here.
						records[c] = data.get(fields.get(c));
					}
					csvWriter.writeRecord(records, true);
					count.add(1);
					// Flushes every 100 rows, for example after rows 100 and 200; the remainder is
					// flushed in close.
					if(count.intValue() % 100 == 0) {
						csvWriter.flush();
					}
				} catch (Exception e) {
					// execute cannot throw checked exceptions, so write failures are rethrown
					// unchecked.
					throw new RuntimeException(e);
				}				
			}
			
		});
		
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		csvWriter.flush();
		csvWriter.close();
	}

}
