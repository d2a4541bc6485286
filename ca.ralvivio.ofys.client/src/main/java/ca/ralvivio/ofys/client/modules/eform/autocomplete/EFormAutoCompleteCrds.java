/*
 * Builds an eForm autocomplete set bound to one patient. The constructor stores the patient,
 * creates a fresh list and fills it: first the superclass's list setup runs, then twenty-eight
 * more entries are added, each constructed with this object. The main method is a standalone
 * listing tool. It builds the set without a patient and prints every entry's toString2 text,
 * sorted case-insensitively, two to a row.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressCityAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressLine1APSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientAddressPostalAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientCamExpAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientDOB1APSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientEMaillAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientFirstNameAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientLastNameAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientNamAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhone1APSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhone2APSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhoneExt1APSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientPhoneExt2APSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientSexAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingFirstNameAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingLastNameAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingMdFamIndicateurAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientTreatingSiteNameOffAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderFirstNameAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderLastNameAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderNoAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderNoCollege;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ProviderNoRamq;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteFaxAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteIdAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SiteNameOffAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.SitePhoneAPSS;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.WorksitesCountAC;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EFormAutoCompleteCrds extends EFormAutoComplete {	

	public EFormAutoCompleteCrds(XPatient patient) {
		super();		
		// The patient is stored before the list is built, so entries that receive this are
		// constructed while the patient is already in place.
		this.patient = patient;
		// The list is created after super() returns, so anything the superclass constructor may
		// have put in autoCompletes is dropped; the list ends up holding what initAutoCompleteList
		// adds, superclass entries included.
		autoCompletes = new ArrayList<AutoComplete>();
		initAutoCompleteList();
	}

	protected void initAutoCompleteList() {
		// The superclass entries are added first, so they precede these in the list. The order
		// here is insertion order only; main sorts its copy of the descriptions, so the printed
		// listing does not follow it.
		super.initAutoCompleteList();
		autoCompletes.add(new PatientAddressCityAPSS(this));
		autoCompletes.add(new PatientAddressLine1APSS(this));
		autoCompletes.add(new PatientAddressPostalAPSS(this));
		autoCompletes.add(new PatientDOB1APSS(this));
		autoCompletes.add(new PatientFirstNameAPSS(this));
		autoCompletes.add(new PatientLastNameAPSS(this));
		autoCompletes.add(new PatientNamAPSS(this));
		autoCompletes.add(new PatientCamExpAPSS(this));
		autoCompletes.add(new PatientEMaillAPSS(this));
		autoCompletes.add(new PatientPhone1APSS(this));
		autoCompletes.add(new PatientPhone2APSS(this));
		autoCompletes.add(new PatientPhoneExt1APSS(this));
		autoCompletes.add(new PatientPhoneExt2APSS(this));
		autoCompletes.add(new PatientSexAPSS(this));
		autoCompletes.add(new PatientTreatingLastNameAPSS(this));
		autoCompletes.add(new PatientTreatingFirstNameAPSS(this));
		autoCompletes.add(new PatientTreatingSiteNameOffAPSS(this));
		autoCompletes.add(new PatientTreatingMdFamIndicateurAPSS(this));
		autoCompletes.add(new ProviderFirstNameAPSS(this));  
		autoCompletes.add(new ProviderLastNameAPSS(this));
		autoCompletes.add(new ProviderNoAPSS(this));
		autoCompletes.add(new ProviderNoRamq(this));
		autoCompletes.add(new ProviderNoCollege(this));
		autoCompletes.add(new SiteIdAC(this));
		autoCompletes.add(new SiteFaxAPSS(this));
		autoCompletes.add(new SiteNameOffAPSS(this));
		autoCompletes.add(new SitePhoneAPSS(this));
		autoCompletes.add(new WorksitesCountAC(this));

	}

	public static void main(String[] args) {
		// Built with a null patient, so this run lists the entries without any patient attached.
		EFormAutoCompleteCrds ef = new EFormAutoCompleteCrds(null);
		System.out.println(ef.autoCompletes.size() + " autocompletes");
		System.out.println("===========================");
		ArrayList<String> values = new ArrayList<String>();
		int maxLength = 0;
		// One pass collects each description and tracks the longest, so a single column width can
		// be used for every cell.
		for (AutoComplete ac : ef.autoCompletes) {
			String s = ac.toString2();
			// The cell width is five characters more than the longest description: with a longest
			// text of 40 characters, every cell is given width 45.
			maxLength = Math.max(maxLength, s.length());
			values.add(s);
		}
		// The comparison ignores case, so descriptions differing only in capitalization sort next
		// to each other.
		Collections.sort(values, new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}			
		});
		int count = 0;
		int nbCol = 2;
		for (String s : values) {
			String ns = normalizedString(s, maxLength + 5);
			// With nbCol at 2, a line break comes before every even-numbered item: items 0 and 1
			// share a row, and 2 and 3 the next. The output therefore starts with an empty line
			// after the separator line.
			if (count % nbCol == 0) {
				System.out.println();
			}
			System.out.print(ns);
			count++;
		}
	}
	


}
