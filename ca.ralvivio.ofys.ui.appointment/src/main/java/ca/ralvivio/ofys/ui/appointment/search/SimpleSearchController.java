/*
 * Holds the professional and site criteria for a simple appointment search, and tells listeners of
 * any change through PropertyListenerManager. Every search builds an XSearchPeriodCriteria from
 * those fields, starting today at the current time of day. It sends the criteria to
 * AppointmentAccessorClient with a JobCallback. When the callback gets an answer or an error, it
 * replaces the shared results list and fires property 10, and getResult then hands out a copy. The
 * filtered variant also limits the criteria to the period types not excluded by preference.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.control.StatisticCellRenderer;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * La partie controleur qui traite les changements de propriétés du modèle et qui envoie ceux de l'UI au modèle.
 *
 */
public class SimpleSearchController implements ISearchController {
	/**
	 * Property ids passed to firePropertyChanged; a listener compares against them to know which
	 * criterion changed, while a results change uses the separate id 10.
	 */
	public final static int PROP_PROF = 0;
	public static final int PROP_SITE = 1;
	
	private XBaseProfessionnal professionnal;
	private XSite site;
	/**
	 * Le résultat des recherches de rendez-vous disponibles. 
	 */
	private List<XSearchPeriodResult> results = new CopyOnWriteArrayList<XSearchPeriodResult>();

	public XBaseProfessionnal getProfessionnal() {
		return professionnal;
	}

	/**
	 * The event fires on every call, even when the same professional is set again.
	 */
	public void setProfessionnal(XBaseProfessionnal professionnal) {
		this.professionnal = professionnal;
		PropertyListenerManager.firePropertyChanged(this, PROP_PROF);
	}

	public XSite getSite() {
		return site;
	}

	public void setSite(XSite site) {
		this.site = site;
		PropertyListenerManager.firePropertyChanged(this, PROP_SITE);
	}

	@Override
	public void searchAsync() {
		XSearchPeriodCriteria c = getSearchPeriodCriteria();
		searchAsync(c);
	}

	/**
	 * Starts with the ids of every known period type and removes those in the excluded preference.
	 * For example, types 1, 2 and 3 with excluded {2} give periodTypes [1, 3]. An excluded id that
	 * matches no known type changes nothing.
	 */
	public void searchAsyncFiltre() {
		XSearchPeriodCriteria c = getSearchPeriodCriteria();
		int[] excludedPeriodTypesPref = StatisticCellRenderer.getExcludedPeriodTypesPref();
		List<XAppointmentPeriodType> types = AppointmentPlugin.getDefault().getPeriodTypes();
		c.periodTypes = new ArrayList<Integer>(types.size());
		for (XAppointmentPeriodType p : types) {
			c.periodTypes.add(p.getId());
		}
		for (XAppointmentPeriodType type : types) {
			for (int i : excludedPeriodTypesPref) {
				if (type.getId().intValue() == i) {
					// Boxing i picks remove(Object), so the id value is deleted rather than the
					// entry at index i.
					c.periodTypes.remove(new Integer(i));
				}
			}
		}
		searchAsync(c); 
	}

	/**
	 * The request carries this controller's hashCode and the current session, and its outcome
	 * arrives later in the callback, not in the return.
	 */
	public void searchAsync(XSearchPeriodCriteria c) {
		JobCallback callback = new JobCallback(
				Messages.getString("RECHERCHE"),
				DefaultStatusHandler
				.getInstance())  {

			@Override
			public void responseReceived(
					ReturnObject response) {
				// A null response or null payload leaves list null, so results end up empty, yet
				// listeners are still notified.
				List<XSearchPeriodResult> list = null;
				if (response != null) {
					list = (List<XSearchPeriodResult>) response.getObj();
				}
				// Results are replaced, not appended, so each search shows only its own answer.
				results.clear();
				if (list != null) {
					results.addAll(list);
				}
				// 10: search results changed
				PropertyListenerManager.firePropertyChanged(
						SimpleSearchController.this,
						10);
			}
			@Override
			public void exception(Exception e) {
				super.exception(e);
				// On error, the old results are cleared and listeners notified, so no view keeps
				// showing the previous search.
				results.clear();
				PropertyListenerManager.firePropertyChanged(
						SimpleSearchController.this,
						10);
			}
		};
		try {
			AppointmentAccessorClient.getInstance()
					.findAvailableAppointmentSpaces(
							c,hashCode(),Application.get()
							.getGlobalInstances().getSession(),
											callback);
		}
		catch (Exception e1) {
			// If the request cannot be submitted, the callback is killed and no property event
			// fires, so the previous results stay in place.
			callback.kill();
		}
	}

	private XSearchPeriodCriteria getSearchPeriodCriteria() {
		XSearchPeriodCriteria c = new XSearchPeriodCriteria();
		// An unset professional or site leaves that criteria list unassigned instead of an empty
		// list.
		if (this.professionnal != null) {
			c.professionnals = new ArrayList<Integer>(1);
			c.professionnals.add(professionnal.getId());
		}
		if (this.site != null) {
			c.sites = new ArrayList<Integer>(1);
			c.sites.add(site.getId());
		}
		c.fromDate = getFromDate();
		c.fromDateAfterHour = DateUtil.getMinutesFromMidnight();
		return c;
	}

	@Override
	public List<XSearchPeriodResult> getResult() {
		// A copy is returned so callers can neither change the controller's results nor see them
		// change while iterating.
		return new ArrayList<XSearchPeriodResult>(results);
	}
	
	public LocalDate getFromDate() {
		return LocalDate.today();
	}

}
