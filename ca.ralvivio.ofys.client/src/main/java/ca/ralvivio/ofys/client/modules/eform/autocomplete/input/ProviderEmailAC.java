/*
 * Fills inputs under the "doctor_email" prefix with one email address of the current professional.
 * complete streams the professional's contact list and keeps only entries of the two email contact
 * types. It orders them with the comparator field and returns the first contact. It returns an
 * empty string when the list is null or empty or has no email entry.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;

import java.util.Comparator;

public class ProviderEmailAC extends AutoCompletePrefix {
	
	//TRIER PAR TYPE ET PAR IMPORTANCE
	private final Comparator<XContactInformation> sortByTypeContactAndByImportanceAsc = new Comparator<XContactInformation>() {
		@Override
		public int compare(XContactInformation o1, XContactInformation o2) {
			// Entries without a contact type sort after those that have one; entries of equal type
			// are then ordered by the importance comparator below, which places a null importance
			// last in the same way.
			if(o1.getTypeContact() == null) {
				return 1;
			}
			
			if(o2.getTypeContact() == null) {
				return -1;
			}
			
			return o1.getTypeContact().compareTo(o2.getTypeContact());
		}
	}.thenComparing(new Comparator<XContactInformation>() {
		@Override
		public int compare(XContactInformation o1, XContactInformation o2) {
			if(o1.getImportance() == null) {
				return 1;
			}
			
			if(o2.getImportance() == null) {
				return -1;
			}
			
			// Ascending importance: two email entries of the same type with importance 2 and 1 put
			// the one with 1 first, so its contact is returned.
			return o1.getImportance().compareTo(o2.getImportance());
		}
	});

	
	public ProviderEmailAC(EFormAutoComplete eformAutoComplete) {
		super("doctor_email",  eformAutoComplete);
	}

	@Override
	public String complete() {
		
		// The professional is read without a check, so toComplete must have passed first.
		EditableDataObjectList<XContactInformation> list =  this.eformAutoComplete.professionnal.getLstContactInformation();
		
		if(list == null || list.isEmpty()) {
			return "";
		}
		String contact = list.stream()
					.filter(x -> x != null)
					.filter(x -> XContactInformation.CONTACT_TYPE_EMAIL.equals(x.getTypeContact()) || XContactInformation.CONTACT_TYPE_EMAILS_AUTRES.equals(x.getTypeContact()))
					.sorted(this.sortByTypeContactAndByImportanceAsc)
					.map(x -> x.getContact())
					.findFirst()
					.orElse("");
		
		return contact;
		
	}
	

	@Override
	public String getDescription() {
		return "Met le courriel du professionnel de la session à n'importe quel input ayant le name et le id";
	}
	
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName) ;
		return complete && this.eformAutoComplete.professionnal != null;
	}
	
}
