/*
 * Wraps one patient as a data object for lab result reports. Its id is read from the patient, and
 * setId and initialize do nothing. clone copies the patient as well.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XLaboResultsReportData implements IDataObject {
	private static final long serialVersionUID = 1L;
	
	private XBasePatient patient;
	
	public XLaboResultsReportData(XBasePatient PATIENT){
		this.patient = PATIENT;
	}
	
	public XLaboResultsReportData(){}
	
	/**
	 * Returns null when no patient is set; calling setId does not change this value.
	 */
	@Override
	public Integer getId() {
		return this.patient == null ? null : this.patient.getId();
	}
	
	public XBasePatient getPatient(){
		return this.patient;
	}
	
	public void setPatient(XBasePatient patient) {
		this.patient = patient;
	}


	@Override
	@Deprecated
	public void setId(Integer id) {
		
	}

	@Override
	@Deprecated
	public void initialize() {
		
	}
	
	/**
	 * super.clone copies the reference, and the patient is then replaced by its own clone, so
	 * changes to the copy's patient do not reach the original.
	 */
	@Override
	public XLaboResultsReportData clone(){
		try{
			XLaboResultsReportData c = (XLaboResultsReportData) super.clone();
			c.patient = this.patient == null ? null : this.patient.clone();
			
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError( e.getMessage() );
		}
	}

	@Override
	public String toString() {
		return String.format( "XLaboResultsReportData [patient=%s]", patient );
	}
	
}
