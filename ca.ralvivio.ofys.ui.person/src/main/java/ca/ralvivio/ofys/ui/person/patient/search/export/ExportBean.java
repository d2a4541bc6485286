/*
 * Holds the export settings that the wizard pages share and the outcome the done page shows, and
 * builds a default output path.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.filechooser.FileSystemView;

public class ExportBean {
	public ExportFormat format = ExportFormat.XLS97;
	public File toFile = null;	
	public final Set<XExportableField> fields = new HashSet<XExportableField>();	
	public List<Integer> patientIds;
	public boolean exportResult;
	public String exportResultMessage;
	
	public static File getDefaultTargetFile(ExportFormat format) {
		File desktop = FileSystemView.getFileSystemView().getHomeDirectory();
		String extension = format == ExportFormat.XLS97 ? ".xls" : ".csv";
		File file = new File(desktop, "patients" + extension);
		int i = 2;
		// Picks the first free name: patients.xls, then patients 2.xls, then patients 3.xls; any
		// format other than XLS97 gets .csv.
		while(file.exists()) {
			file = new File(desktop, "patients" + " " + i + extension);
			++i;
		}		
		return file;
	}	
}
