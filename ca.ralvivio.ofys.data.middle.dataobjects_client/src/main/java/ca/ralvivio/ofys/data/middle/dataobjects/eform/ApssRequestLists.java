/*
 * Groups eform entries into three lists: to complete, to check and missing a file.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;
import java.util.ArrayList;

public class ApssRequestLists implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<XBaseEformData> toBeCompleted;
	public ArrayList<XBaseEformData> toBeChecked;
	public ArrayList<XBaseEformData> missingFile;
}
