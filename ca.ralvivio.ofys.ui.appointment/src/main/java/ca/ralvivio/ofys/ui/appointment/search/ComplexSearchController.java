/*
 * Holds the criteria of an appointment-availability search and runs that search asynchronously.
 * The list and set criteria are wrapped with interceptors, so any change made through their
 * getters fires a property-change event with one of the PROP_ codes through
 * PropertyListenerManager. The scalar setters fire events the same way. The date setters clear the
 * opposite style of date, so absolute bounds (fromDate/toDate) and relative offsets (inX…,
 * moreOrLessX…) are not normally set together. searchAsync flattens the criteria into an
 * XSearchPeriodCriteria of ids and sends it through AppointmentAccessorClient. Its callback
 * refills the results and fires code 10, and getResult hands out a copy.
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
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.Interceptor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ListWithInterceptor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.SetWithInterceptor;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.DayOfWeek;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComplexSearchController implements ISearchController {

	
	/**
	 * Codes passed to firePropertyChanged so listeners can tell which criterion changed; result
	 * changes are fired with the literal 10, which sits between these codes.
	 */
	static final int PROP_GROUP = 0;
	static final int PROP_PROF = 1;
	static final int PROP_SITE = 2;
	static final int PROP_HOUR = 3;
	static final int PROP_DATE = 4;
	
	static final int PROP_PERIOD_TYPE = 5;
	
	static final int PROP_DAY_OF_WEEK = 6;
	
	/**
	 * Fired by reset to announce that every criterion changed at once.
	 */
	static final int PROP_ALL = 11;
	
	static final int PROP_FAMILLY_SEARCH = 12;

	
	static final int DAYS = 7;
	static final int MONTHS = 8;
	static final int WEEKS = 9;
	
	private List<Integer> professionnalGroups;
	private List<XBaseProfessionnal> professionnals;
	private List<XSite> sites;
	private List<XAppointmentPeriodType> periodTypes;
	private Set<DayOfWeek> dayOfWeeks;
	
	private Integer beforeHour;
	private Integer afterHour;
	private LocalDate fromDate;
	/**
	 * Minutes since midnight, as produced by DateUtil.getMinutesFromMidnight; it refines only the
	 * first day of fromDate.
	 */
	private Integer fromDateAfterHour;
	
	private LocalDate toDate;
	
	/**
	 * Relative start offsets from today; each setter nulls the other two, so at most one is set.
	 */
	private Integer inXDays;
	private Integer inXMonths;
	private Integer inXWeeks;
	
	/**
	 * Tolerance around the start date; searchAsync converts whichever is set into a number of
	 * days.
	 */
	private Integer moreOrLessXDays;
	private Integer moreOrLessXMonths;
	private Integer moreOrLessXWeeks;
	
	private Boolean famillySearch;
	private Integer famillyReferencePatientId;
	
	/**
	 * Copy-on-write means that the copy made by getResult always sees either the old or the new
	 * contents, even if the callback clears and refills the list meanwhile.
	 */
	private CopyOnWriteArrayList<XSearchPeriodResult> results = new CopyOnWriteArrayList<XSearchPeriodResult>();
	
	
	public ComplexSearchController() {
		super();
		professionnalGroups = new ArrayList<Integer>();
		professionnals = new ArrayList<XBaseProfessionnal>(4);
		sites = new ArrayList<XSite>(3);
		periodTypes = new ArrayList<XAppointmentPeriodType>(2);
		dayOfWeeks = new HashSet<DayOfWeek>(7);
		
		// The plain collection is replaced by its decorated form, so the getters return objects
		// whose edits fire the matching PROP_ event.
		professionnalGroups = ListWithInterceptor.decorate(professionnalGroups, new Interceptor() {
			public void modified() {
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, PROP_GROUP);
			}
		});
		professionnals = ListWithInterceptor.decorate(professionnals, new Interceptor() {
			public void modified() {
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, PROP_PROF);
			}
		});
		sites = ListWithInterceptor.decorate(sites, new Interceptor() {
			public void modified() {
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, PROP_SITE);
			}
		});
		periodTypes = ListWithInterceptor.decorate(periodTypes, new Interceptor() {
			public void modified() {
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, PROP_PERIOD_TYPE);
			}
		});
		dayOfWeeks = SetWithInterceptor.decorate(dayOfWeeks, new Interceptor() {
			public void modified() {
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, PROP_DAY_OF_WEEK);
			}
		});
		
		
		
		// The search starts from now by default: today, after the current minute.
		fromDate = LocalDate.today();
		fromDateAfterHour = DateUtil.getMinutesFromMidnight();
	}
	
	/**
	 * Restores the constructor defaults and fires PROP_ALL, then empties the results and fires 10;
	 * famillySearch and famillyReferencePatientId are left as they are.
	 */
	public void reset() {
		professionnalGroups.clear();
		professionnals.clear();
		sites.clear();
		beforeHour = null;
		afterHour = null;
		periodTypes.clear();
		dayOfWeeks.clear();
		inXDays = null;
		inXMonths = null;
		inXWeeks = null;
		
		moreOrLessXDays = null;
		moreOrLessXMonths = null;
		moreOrLessXWeeks = null;
		
		fromDate = LocalDate.today();
		fromDateAfterHour = DateUtil.getMinutesFromMidnight();
		
		toDate = null;
		
		PropertyListenerManager.firePropertyChanged(this, PROP_ALL);
		
		results.clear();
		PropertyListenerManager.firePropertyChanged(this, 10);
	}
	
	public List<Integer> getProfessionnalGroups() {
		return professionnalGroups;
	}
	public List<XBaseProfessionnal> getProfessionnals() {
		return professionnals;
	}
	public List<XSite> getSites() {
		return sites;
	}
	public List<XAppointmentPeriodType> getPeriodTypes() {
		return periodTypes;
	}
	public Set<DayOfWeek> getDayOfWeeks() {
		return dayOfWeeks;
	}
	public Integer getBeforeHour() {
		return beforeHour;
	}
	/**
	 * Both hour bounds share PROP_HOUR, so listeners cannot tell which one changed.
	 */
	public void setBeforeHour(Integer beforeHour) {
		this.beforeHour = beforeHour;
		PropertyListenerManager.firePropertyChanged(this, PROP_HOUR);
	}
	public Integer getAfterHour() {
		return afterHour;
	}
	public void setAfterHour(Integer afterHour) {
		this.afterHour = afterHour;
		PropertyListenerManager.firePropertyChanged(this, PROP_HOUR);
	}
	public LocalDate getFromDate() {
		return fromDate;
	}
	/**
	 * Choosing an absolute start discards every relative offset and tolerance; a null date also
	 * drops the start hour.
	 */
	public void setFromDate(LocalDate fromDate) {
		this.fromDate = fromDate;
		this.inXDays = null;
		this.inXMonths  = null;
		this.inXWeeks  = null;
		
		this.moreOrLessXDays = null;
		this.moreOrLessXMonths  = null;
		this.moreOrLessXWeeks  = null;
		if (fromDate == null) {
			fromDateAfterHour = null;
		}
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
	}
	public LocalDate getToDate() {
		return toDate;
	}
	/**
	 * Like setFromDate, this discards the relative offsets but leaves fromDate and its hour
	 * untouched.
	 */
	public void setToDate(LocalDate toDate) {
		this.toDate = toDate;
		this.inXDays = null;
		this.inXMonths  = null;
		this.inXWeeks  = null;
		
		this.moreOrLessXDays = null;
		this.moreOrLessXMonths  = null;
		this.moreOrLessXWeeks  = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
	}
	/**
	 * Snapshots the criteria into a new XSearchPeriodCriteria so that later edits do not affect a
	 * search already sent; objects are reduced to their ids.
	 */
	@Override
	public void searchAsync() {
		XSearchPeriodCriteria c = new XSearchPeriodCriteria();
		c.professionnalGroups = new ArrayList<Integer>(professionnalGroups);
		c.professionnals = new ArrayList<Integer>(professionnals.size());
		for (XBaseProfessionnal p : professionnals) {
			c.professionnals.add(p.getId());
		}
		
		c.sites = new ArrayList<Integer>(sites.size());
		for (XSite s : sites) {
			c.sites.add(s.getId());
		}
		c.periodTypes = new ArrayList<Integer>(periodTypes.size());
		for (XAppointmentPeriodType p : periodTypes) {
			c.periodTypes.add(p.getId());
		}
		
		c.dayOfWeeks = new HashSet<Integer>(dayOfWeeks.size());
		for (DayOfWeek d : dayOfWeeks) {
			c.dayOfWeeks.add(d.id);
		}
		
		c.beforeHour = beforeHour;
		c.afterHour = afterHour;
		
		// Tolerance in days, checked days first: moreOrLessXWeeks = 2 gives 14, and
		// moreOrLessXMonths = 3 gives 90, since a month is counted as 30 days.
		if (moreOrLessXDays != null) {
			c.datePrecision = moreOrLessXDays;
		} else if (moreOrLessXWeeks != null) {
			c.datePrecision = moreOrLessXWeeks * 7;
		} else if (moreOrLessXMonths != null) {
			c.datePrecision = moreOrLessXMonths * 30;
		}
		
		//An explicit from date wins, then days, weeks and months from today.
		if (fromDate != null) {
			c.fromDate = fromDate;
			c.fromDateAfterHour = fromDateAfterHour;
		} else {
			// inXWeeks = 3 gives today + 21 days, while inXMonths uses plusMonth, a calendar step.
			// Only the final fallback also sets the current minute as the start hour.
			if (inXDays != null) {
				c.fromDate = LocalDate.today().plusDay(inXDays);
			} else if (inXWeeks != null) {
				c.fromDate = LocalDate.today().plusDay(inXWeeks * 7);
			} else if (inXMonths != null) {
				c.fromDate = LocalDate.today().plusMonth(inXMonths);
			} else {
				c.fromDate = LocalDate.today();
				c.fromDateAfterHour = DateUtil.getMinutesFromMidnight();
			}
		}
		c.toDate = toDate;
		
		c.famillySearch = famillySearch;
		c.famillyReferencePatientId = famillyReferencePatientId;
		
		// The callback's label is the localized "RECHERCHE" text, shown through the default status
		// handler.
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {

			@Override
			public void responseReceived(ReturnObject response) {
				List<XSearchPeriodResult> list = null;
				if (response != null) {
					// The response payload is cast unchecked to the result list type.
					list = (List<XSearchPeriodResult>)response.getObj();
				}
				
				// The list is cleared first, so a null response or null payload leaves the results
				// empty rather than stale.
				results.clear();
				if (list != null) {
					
					results.addAll(list);
				}
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, 10);
			}
			@Override
			public void exception(Exception e) {
				super.exception(e);
				results.clear();
				PropertyListenerManager.firePropertyChanged(ComplexSearchController.this, 10);
			}
			
		};
		// this.hashCode() is passed along with the session. If submitting throws, the callback is
		// killed and no result event is fired.
		try {
			AppointmentAccessorClient.getInstance().findAvailableAppointmentSpaces(c, this.hashCode(), Application.get().getGlobalInstances().getSession(), callback);
		} catch (Exception e) {
			callback.kill();
		}
	}
	@Override
	public List<XSearchPeriodResult> getResult() {
		// Returns a fresh list, so callers may change it without touching the stored results.
		return new ArrayList<XSearchPeriodResult>(results);
	}
	public Integer getInXDays() {
		return inXDays;
	}
	/**
	 * Switching to a relative start clears the other offsets and every absolute bound, including
	 * the start hour.
	 */
	public void setInXDays(Integer inXDays) {
		this.inXDays = inXDays;
		this.inXMonths  = null;
		this.inXWeeks  = null;
		
		fromDate = null;
		toDate = null;
		fromDateAfterHour = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
	}
	public Integer getInXMonths() {
		return inXMonths;
	}
	public void setInXMonths(Integer inXMonths) {
		this.inXMonths = inXMonths;
		this.inXDays  = null;
		this.inXWeeks  = null;
		
		fromDate = null;
		toDate = null;
		fromDateAfterHour = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
	}
	public Integer getInXWeeks() {
		return inXWeeks;
	}
	public void setInXWeeks(Integer inXWeeks) {
		this.inXWeeks = inXWeeks;
		this.inXDays = null;
		this.inXMonths = null;
		
		fromDate = null;
		toDate = null;
		fromDateAfterHour = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
	}
	
	public Integer getMoreOrLessXDays() {
		return moreOrLessXDays;
	}
	public void setMoreOrLessXDays(Integer moreOrLessXDays) {
		this.moreOrLessXDays = moreOrLessXDays;
		this.moreOrLessXWeeks = null;
		this.moreOrLessXMonths = null;
		
		// With no offset chosen, the tolerance is anchored at today through an offset of 0. The
		// week and month tolerance setters do not do this, so searchAsync then falls back to today
		// after the current minute.
		if (inXDays == null && inXWeeks == null && inXMonths == null) {
			inXDays = 0;
		}
		
		fromDate = null;
		toDate = null;
		fromDateAfterHour = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
		
	}
	public Integer getMoreOrLessXMonths() {
		return moreOrLessXMonths;
	}
	public void setMoreOrLessXMonths(Integer moreOrLessXMonths) {
		this.moreOrLessXMonths = moreOrLessXMonths;
		this.moreOrLessXDays = null;
		this.moreOrLessXWeeks = null;
		
		fromDate = null;
		toDate = null;
		fromDateAfterHour = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
		
	}
	public Integer getMoreOrLessXWeeks() {
		return moreOrLessXWeeks;
	}
	public void setMoreOrLessXWeeks(Integer moreOrLessXWeeks) {
		this.moreOrLessXWeeks = moreOrLessXWeeks;
		this.moreOrLessXDays = null;
		this.moreOrLessXMonths = null;
		
		fromDate = null;
		toDate = null;
		fromDateAfterHour = null;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
		
	}
	/**
	 * Replaces the decorated set without firing an event; the new set fires events only if the
	 * caller passes one that is already decorated.
	 */
	public void setDayOfWeeks(Set<DayOfWeek> dayOfWeeks) {
		this.dayOfWeeks = dayOfWeeks;
	}
	public Integer getFromDateAfterHour() {
		return fromDateAfterHour;
	}
	/**
	 * Fires PROP_DATE but, unlike the other date setters, clears no other date field.
	 */
	public void setFromDateAfterHour(Integer fromDateAfterHour) {
		this.fromDateAfterHour = fromDateAfterHour;
		PropertyListenerManager.firePropertyChanged(this, PROP_DATE);
		
	}
	public Boolean getFamillySearch() {
		return famillySearch;
	}
	/**
	 * The flag is copied into the criteria as is, so null is passed through unchanged.
	 */
	public void setFamillySearch(Boolean famillySearch) {
		this.famillySearch = famillySearch;
		PropertyListenerManager.firePropertyChanged(this, PROP_FAMILLY_SEARCH);
	}
	
	/**
	 * Fires no property event, unlike setFamillySearch; the id is only read by searchAsync.
	 */
	public void setFamillyReferencePatientId(Integer idPatient) {
		this.famillyReferencePatientId = idPatient;
	}
	
	
	

}
