/*
 * Wraps one lab report header with a uid from Utils.getNewAtomicInteger; timeOfDsqRequest is not
 * set here.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;

public class CLaboReportHeaderFlat {
	
	public String className = CLaboReportHeaderFlat.class.getSimpleName();
	public int uid;
	public String timeOfDsqRequest;
	public LaboReportHeaderFlat res;
	
	public CLaboReportHeaderFlat(LaboReportHeaderFlat labo) {
		this.res = labo;
		this.uid = Utils.getNewAtomicInteger();
		
	}

}
