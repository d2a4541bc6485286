/*
 * Same five public fields as StatusFacture, with only the default constructor; its toString also
 * starts with StatusFacture.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

public class StatusFactureXacte {
	public int statusCode;
	public String statut;
	public String id;
	public String noFactureRAMQ;
	public Double montant;	

	@Override
	public String toString () {
        
		return String.format("StatusFacture: statusCode=%s, statut=%s, id=%s, noFactureRAMQ=%s, montant=%s", statusCode, statut,  id, noFactureRAMQ, montant);
    }
}
