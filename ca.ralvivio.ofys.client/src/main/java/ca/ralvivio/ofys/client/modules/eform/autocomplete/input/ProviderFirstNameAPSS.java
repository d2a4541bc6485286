/*
 * Fills inputs matched by the "_prenomRef" suffix matcher with the first name of either the
 * current professional or the supervisor. complete uses the professional only when its type equals
 * one of three XProfessionnalType constants. Otherwise it falls back to the supervisor's trimmed
 * first name, then to null. completeCrds wraps that result in a one-element array, and toComplete
 * requires at least one of the two people.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteMatch;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.MatchSuffix;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.util1.StringUtils;

/**
 * Met le <b>prénom</b> du Provider dans le name se terminant par le suffix.
 */
public class ProviderFirstNameAPSS extends AutoCompleteMatch implements ICrds {	
	
	/**
	 * Met le <b>prénom</b> du Provider dans le name se terminant par le suffix.
	 */
	public ProviderFirstNameAPSS(EFormAutoComplete eformAutoComplete) {
		super(eformAutoComplete, new MatchSuffix("_prenomRef"));
	}
	
	
	@Override
	public String complete() {
		if(this.eformAutoComplete.professionnal != null && 
				(XProfessionnalType.MD_OMNIPRATICIEN.equals(this.eformAutoComplete.professionnal.type) || 
						 XProfessionnalType.INFIRMIERE_PRATICIENNE.equals((this.eformAutoComplete.professionnal.type))||
						 		 XProfessionnalType.MD_SPECIALISTE.equals((this.eformAutoComplete.professionnal.type)))){
			
			// Returned untrimmed, unlike the supervisor's name below.
			return this.eformAutoComplete.professionnal.getFirstName();
		}
			
		// Sinon, on se rabat sur le superviseur
		if(this.eformAutoComplete.superviseur != null) {
			return StringUtils.trim(this.eformAutoComplete.superviseur.getFirstName());
		}
		
		// Reached when the professional is missing or of another type and no supervisor is set.
		return null;
	}


	@Override
	public String[] completeCrds() {
		String s = complete();
		// A name that isEmpty rejects yields null rather than an array holding it.
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return new String[] { s };
	}


	@Override
	public String getDescription() {
		return "Met le prénom du médecin à n'importe quel input ayant le name ou le id se terminant par le suffix.";
	}
	
	
	@Override
	public boolean toComplete(String inputName) {
		boolean completeParent = super.toComplete(inputName);
		// A professional of another type passes this check, so complete can still return null when
		// no supervisor is set.
		return (completeParent) && (this.eformAutoComplete.professionnal != null || this.eformAutoComplete.superviseur != null);
	}
}
