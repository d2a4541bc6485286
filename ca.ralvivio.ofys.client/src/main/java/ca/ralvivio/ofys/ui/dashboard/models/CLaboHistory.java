/*
 * Builds the history of previous results for one field in two forms: a pipe-separated display
 * string of at most nine results plus an overflow marker, and a bracketed array of [millis,value]
 * pairs for charting.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.DateUtil;

import java.util.List;

public class CLaboHistory {
	
	public String idField;
	public String values;
	public String valArray;
	
	public CLaboHistory(String idField, List<PreviousLabResults> list){
		String ret = "";
		long time;
		float val;
		JoinList lstArray = new JoinList(",");
		int ii = 0;
		if (list!=null){
			for (PreviousLabResults p : list) {
				// Example with 12 results: the first nine go into the text, "...|...|" is added
				// once at the tenth, and results ten to twelve appear only in the chart array.
				if (ii < 9)
					ret+= p+"|";
				else if (ii == 9)
					ret += "...|...|";
				ii++;
				try {
					// Rows dated "Pt X" or "..." stay in the text but get no chart point.
					if ("Pt X".equalsIgnoreCase(p.getDate())||"...".equals(p.getDate())) continue;
					time = DateUtil.ctod(p.getDate()).getTimeInMillis();
					// A comma decimal separator is accepted by turning it into a dot.
					val = Float.parseFloat(p.getVal().replace(',', '.'));
					lstArray.add("["+(time)+","+(val)+"]");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// For a null or empty list all three fields stay null.
			if (ret.length()>0){
				StringBuilder dataArray = new StringBuilder("["	).append(lstArray.toString()).append("]");
				this.idField = idField;
				this.values = ret.substring(0, ret.length()-1); // remove last separator
				this.valArray = dataArray.toString();
			}
		}
	}
	
}
