/*
 * Mutable holder of five public fields; toString prints all of them, and null ones appear as the
 * text null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

public class StatusFacture {
	public int statusCode;
	public String statut;
	public String id;
	public String nofactureramq;
	public Double montant;	

	@Override
	public String toString () {
        
		return String.format("StatusFacture: statusCode=%s, statut=%s, id=%s, nofactureRamq=%s, montant=%s", statusCode, statut,  id, nofactureramq, montant);
    }
	
	/**
	 * Leaves statusCode at 0 and the other fields null.
	 */
	public StatusFacture() {
		
	}
	
	/**
	 * Arguments follow the field order used by toString.
	 */
	public StatusFacture (int statusCode, String statut, String id, String nofactureramq, Double montant) {
		
		this.statusCode = statusCode;
		this.statut = statut;
		this.id = id;
		this.nofactureramq = nofactureramq;
		this.montant = montant;
	}
}
