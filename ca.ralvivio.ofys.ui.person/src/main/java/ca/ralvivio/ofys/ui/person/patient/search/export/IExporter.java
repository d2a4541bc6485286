/*
 * ExportWizard calls append once per fetched batch and appendDone once after the batch loop. It
 * always calls close in its finally block, even when a step has failed.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

import ca.ralvivio.ofys.data.middle.dataobjects.export.XExportableField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface IExporter {
	void append( List<HashMap<XExportableField, Serializable>> list ) throws Exception;
	void appendDone() throws Exception;
	void close() throws Exception;
}
