/*
 * Holds three form-data lists: to complete, to check, and missing a file.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.List;

public class CApssRequestList {
	
	public List<CFormData> toBeCompleted;
	public List<CFormData> toBeChecked;
	public List<CFormData> missingFile;

	
}
