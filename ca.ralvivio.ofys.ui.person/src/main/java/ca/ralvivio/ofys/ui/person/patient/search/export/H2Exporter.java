/*
 * Collects exported records in an encrypted temporary store kept in a file under the OFYS home
 * directory. Each record gets its own running row key. Subclasses read the store back in
 * appendDone, and close deletes it.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.h2cache.DynamicStringTableEncryptedFileSystem;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H2Exporter implements IExporter {

	protected DynamicStringTableEncryptedFileSystem h2;
	/**
	 * Row counter shared across append calls; the first record gets key 1.
	 */
	private int key = 0;
	public H2Exporter() throws Exception {
		// The current time in milliseconds makes the file name differ between exports.
		File file = new File(LibPlugin.OFYS_HOME_FILE, "export"+System.currentTimeMillis());
		
		String filePassword = MiscUtil.randomPassword( 16 );
		h2 = new DynamicStringTableEncryptedFileSystem(file, filePassword);
	}

	@Override
	public void append(List<HashMap<XExportableField, Serializable>> list) throws Exception {
		for(HashMap<XExportableField, Serializable> e : list){
			key++;
			for(XExportableField field : e.keySet()){
				Serializable value = e.get(field);
				if( value == null ){
					h2.put(key, field.toString(), "");
				}else if (value instanceof String){
					h2.put(key, field.toString(), ((String)value).trim());
				}else if (value instanceof LocalDate){
					h2.put(key, field.toString(), ((LocalDate)value).formatHyphen());
				}else if (value instanceof Map){
					@SuppressWarnings("unchecked")
					Map<String,String> map = (Map<String,String>)value;
					for(Map.Entry<String, String> e2 : map.entrySet()){
						h2.put(key, e2.getKey(), e2.getValue());
					}
				}
			}
		}
		
	}

	@Override
	public void appendDone() throws Exception {
	}

	@Override
	public void close() throws IOException {
		h2.closeAndDelete();
	}
}
