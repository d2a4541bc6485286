/*
 * Export formats with display text and an optional row cap; the config page rejects patient counts
 * at or above the cap.
 */
package ca.ralvivio.ofys.ui.person.patient.search.export;

public enum ExportFormat {
	XLSX2007(65535, "Microsoft Excel 2007 (.xlsx)"),
	XLS97(65535, "Microsoft Excel 97-2000 (.xls)"),
	CSV(null, "Texte structuré (.csv)"),	
	;
	public final Integer nbRowsLimit;
	public final String description;
	
	ExportFormat(Integer nbRowsLimit, String description) {
		this.nbRowsLimit = nbRowsLimit;
		this.description = description;
	}
	
};
