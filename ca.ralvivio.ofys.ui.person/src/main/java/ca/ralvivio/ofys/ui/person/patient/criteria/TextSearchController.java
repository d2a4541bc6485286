/*
 * Holds the criteria of a patient search in three parts: an optional treating-professional
 * criterion, an optional site criterion and a list derived from free text. The setters replace
 * these parts, and getCriterias merges them into a fresh list in a fixed order. Subclasses supply
 * doSearch to run a search with such a list. Free text is parsed by one reused TextSearchCriteria
 * configured with the client's record number length, which requires an active session when the
 * controller is created.
 */
package ca.ralvivio.ofys.ui.person.patient.criteria;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.TextSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

public abstract class TextSearchController {

	private Criteria cpatient;
	private Criteria csite;
	private List<Criteria> ctext = new ArrayList<Criteria>();
	private TextSearchCriteria textSearch = new TextSearchCriteria(Application.get().getGlobalInstances().getSession().getClientPreferences().getPatientRecordNumberLength());

	public boolean isFilterBySite()
	{
		if(csite != null)
			return true;
		return false;
	}

	public void setFilterBySite(boolean b)
	{
		// The checked context site is read at the moment of the call, so a later change of site is
		// not reflected until the filter is set again.
		if(b == true) {
			csite = new Criteria();
			csite.id = ECrit.SITE;
			csite.operator = Operator.EQ;
			csite.value = SitePlugin.getDefault().getContextSiteChecked().getId();
			csite.svalue = SitePlugin.getDefault().getContextSiteChecked().getNameCommon();
		} else {
			csite = null;
		}
	}

	public boolean isOnlyInMyPatient()
	{
		if(cpatient != null)
			return true;
		return false;
	}

	public void setOnlyInMyPatient(boolean b)
	{
		// Requires a session professional; the composite hides the matching check box when there
		// is none.
		if(b == true) {
			cpatient = new Criteria();
			cpatient.id = ECrit.TREATING_PROF;
			cpatient.operator = Operator.EQ;
			cpatient.value = PersonUiPlugin.getDefault().getSessionProfessionnal().getId();
			cpatient.svalue = PersonUiPlugin.getDefault().getSessionProfessionnal().getName();
		} else {
			cpatient = null;
		}
	}

	public void setText(String text)
	{
		// Each call replaces the text criteria rather than adding to them; blank text leaves only
		// the professional and site criteria.
		if(StringUtils.isBlank(text)) {
			ctext.clear();
		} else {
			ctext.clear();

			// Parse results are read back in a fixed order (birth date, identifier, NAM, phone,
			// record numbers, names), which is also their order in getCriterias and in the
			// description. Only the NAM uses LIKE, while record numbers and names use IN.
			textSearch.parse(text);
			LocalDate birthdate = textSearch.getBirthdate();
			if(birthdate != null)
			{
				Criteria c = new Criteria();
				c.id = ECrit.BIRTHDATE;
				c.operator = Operator.EQ;
				c.value = birthdate;
				c.svalue = birthdate.formatHyphen();
				ctext.add(c);
			}
			String identifier = textSearch.getIdentifier();
			if(StringUtils.isNotBlank(identifier))
			{
				Criteria c = new Criteria();
				c.id = ECrit.IDENTIFIER;
				c.operator = Operator.EQ;
				c.value = identifier;
				c.svalue = identifier;
				ctext.add(c);
			}
			String nam = textSearch.getNam();
			if(StringUtils.isNotBlank(nam))
			{
				Criteria c = new Criteria();
				c.id = ECrit.NAM;
				c.operator = Operator.LIKE;
				c.value = nam;
				c.svalue = nam;
				ctext.add(c);
			}
			String phone = textSearch.getPhone();
			if(StringUtils.isNotBlank(phone))
			{
				Criteria c = new Criteria();
				c.id = ECrit.PHONE;
				c.operator = Operator.EQ;
				c.value = phone;
				c.svalue = phone;
				ctext.add(c);
			}
			String[] recordNumber = textSearch.getRecordNumber();
			if(recordNumber != null && recordNumber.length > 0)
			{
				Criteria c = new Criteria();
				c.id = ECrit.RECORD_NUMBER;
				c.operator = Operator.IN;
				c.value = recordNumber;
				// The display text is the comma-joined list in parentheses, so record numbers 12
				// and 34 give (12, 34).
				c.svalue = "("+new JoinList(", ").add(recordNumber)+")";
				ctext.add(c);
			}
			List<String[]> names = textSearch.getNames();  
			if(names != null && names.size() > 0)
			{
				Criteria c = new Criteria();
				c.id = ECrit.NAME;
				c.operator = Operator.IN;
				c.value = names;

				// Each name is an array of words joined with spaces, then the names are joined
				// with commas, so [[a, b], [c]] gives (a b, c).
				JoinList joinList = new JoinList(", ");
				for (String[] strings : names) {
					joinList.add(new JoinList(" ", strings).toString());
				}

				c.svalue = "("+joinList+")";
				ctext.add(c);
			}
		}
	}


	public List<Criteria> getCriterias() {
		// A new list is built on every call, so callers can modify it without touching the
		// controller's state.
		ArrayList<Criteria> list = new ArrayList<>();
		
		if(cpatient != null)
			list.add(cpatient);
		if(csite != null)
			list.add(csite);
		if(ctext != null)
			list.addAll(ctext);
		
		return list;
	}

	public abstract void doSearch(List<Criteria> criterias);

}
