/*
 * Plain holder of CRDS search filter values with public fields and no behaviour; only id is
 * primitive and defaults to 0.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CSearchCRDSCriteria {
	
	public String title; 
	public Integer formId;
	public Integer idProf;
	public Boolean deleted; 
	public Short stat;
	public Short sStat;
	public Short aStat; 
	public String start;
	public String end;
	public Short lastint; 
	public String lastunit;
	
	public int id;
	
}
