package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApssRequestListCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer idPatient;
	public Integer pageNumber = 0; // start at zero, 0 (zero) is the default value
	public Integer pageLength = 25; // the number of elements to select per page, 25 (twenty-five) is the default value
	/**
	 * Both collections start empty, not null, so callers can add to them without a check.
	 */
	public List<String> columns = new ArrayList<String>();
	public Map<String, String> parameters = new HashMap<String, String>();
	public String encodedUrlParameters;

	@Override
	public String toString() {
		// columns, parameters and encodedUrlParameters are left out of the output.
		return "ApssRequestListCriteria [idPatient=" + idPatient + ", pageNumber=" + pageNumber + ", pageLength=" + pageLength + "]";
	}
}
